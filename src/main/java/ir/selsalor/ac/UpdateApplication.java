package ir.selsalor.ac;

import android.content.Context;

/**
 * Compares the server's version code with the app's and opens the new APK's link.
 */
public class UpdateApplication {
    /**
     * True when the server offers a version code above the installed one.
     */
    public static boolean checkExistUpdate(Context context, int serverVersionCode) {
        return serverVersionCode > Config.GetVersionCode(context);
    }

    /**
     * Opens the APK's URL, so the browser downloads it and the system installs it.
     */
    public static void Update(Context context, String apkUrl) {
        Config.OpenURL(context, apkUrl);
    }
}
