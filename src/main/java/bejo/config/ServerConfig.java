/*
 * The site this app talks to and its plain API key, read from the settings in res/values/server.xml.
 */
package bejo.config;

import android.content.Context;

import ir.selsalor.ac.R;

public class ServerConfig {
    /**
     * The site's address; every API request is posted to it and the web views use it as base URL.
     */
    public static String getBaseUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    /**
     * The plain API key, sent as API_KEY and used as the base of the signed keys.
     */
    public static String getApiKey(Context context) {
        return context.getString(R.string.server_api_key);
    }
}
