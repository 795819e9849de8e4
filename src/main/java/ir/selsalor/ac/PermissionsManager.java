/*
 * Static permission and package helpers. checkPermission reports whether PermissionChecker returns
 * PERMISSION_GRANTED. Both request overloads end in ActivityCompat.requestPermissions with the
 * caller's request code, which comes back in the activity's permission result. checkInstalledApp
 * reports whether a package can be found.
 */
package ir.selsalor.ac;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionsManager
{
    public static boolean checkPermission(Context context, String Permission_type)
    {
        int result = PermissionChecker.checkSelfPermission(context, Permission_type);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public static void setRequestPermission(Activity activity, String permission_type, int numberResult)
    {
        setRequestPermission(activity, new String[]{permission_type}, numberResult);
    }
    public static void setRequestPermission(Activity activity, String[] permission_type, int numberResult)
    {
        ActivityCompat.requestPermissions(activity, permission_type, numberResult);
    }
    /**
     * uri is used as a package name: any name PackageManager cannot resolve throws
     * NameNotFoundException, and the method returns false.
     */
    public static boolean checkInstalledApp(Context context, String uri)
    {
        boolean app_installed;
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }
}
