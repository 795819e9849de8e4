/*
 * Lazily builds one JsonAPI shared by the whole process and fills it from ServerConfig, Extensions
 * and the stored Login user.
 */
package bejo.config.crypto;

import android.content.Context;

import bejo.config.ServerConfig;
import bejo.jsonapi.JsonAPI;

import ir.selsalor.ac.Extensions;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.R;

public class ApiUrls {
    public static String URL;
    public static JsonAPI api = null;

    public static JsonAPI getApi(Context context) {
        // After the first call the cached instance is returned unchanged, so a later context or
        // changed credentials have no effect until api is set back to null.
        if (api != null) {
            return api;
        }
        URL = ServerConfig.getBaseUrl(context);
        api = new JsonAPI(context.getCacheDir().getPath());
        api.PageCount = Extensions.getPAGE_COUNT();
        api.DateFormat = Extensions.getDATE_FORMAT();
        api.AK = ServerConfig.getApiKey(context);
        Login.USER userData = Login.getUSER(context);
        api.UN = userData.User;
        api.PW = userData.Pass;
        api.USER = userData.author;
        JsonAPI.ErrorLoadData = context.getString(R.string.error_load_data);
        return api;
    }
}
