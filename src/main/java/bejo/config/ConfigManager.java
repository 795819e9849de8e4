/*
 * Reads the shop's signing credentials from the settings in res/values/server.xml.
 */
package bejo.config;

import android.content.Context;

import ir.selsalor.ac.R;

public class ConfigManager {
    /**
     * The credential parts WcApi.init hands to Credentials: _1 and _2 are the shared secrets for a
     * plain and an SSL shop, _4 is the public key id.
     */
    public static class ServerCredentials {
        public String _1, _2, _4;
    }

    public static ServerCredentials getServerCredentials(Context context) {
        ServerCredentials server = new ServerCredentials();
        server._1 = context.getString(R.string.server_credential_1);
        server._2 = context.getString(R.string.server_credential_2);
        server._4 = context.getString(R.string.server_credential_4);
        return server;
    }
}
