/*
 * Reads the shop's signing credentials from the settings in res/values/server.xml.
 */
package bejo.config;

import android.content.Context;

import ir.selsalor.ac.R;

public class ConfigManager {
    /**
     * The credential parts WcApi.init hands to Credentials: the shared secrets for a plain and an
     * SSL shop and the public key id.
     */
    public static class ServerCredentials {
        public String secret, sslSecret, keyId;
    }

    public static ServerCredentials getServerCredentials(Context context) {
        ServerCredentials server = new ServerCredentials();
        server.secret = context.getString(R.string.server_credential_1);
        server.sslSecret = context.getString(R.string.server_credential_2);
        server.keyId = context.getString(R.string.server_credential_4);
        return server;
    }
}
