/*
 * Holds app settings as fixed strings and exposes each through a static getter that turns it into
 * a boolean, an int or a format string. Boolean.parseBoolean returns true only for "true" in any
 * letter case, so "True" reads as true and "False" as false. Because it doesn't throw, the try
 * blocks around it never change the result. storeIsLuncher works differently: it asks the package
 * manager which activity launches this package.
 */
package ir.selsalor.ac;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class Extensions {


    public static boolean ShowLBLStoreParentCategore(){
        boolean b=false;
        try {
            b= Boolean.parseBoolean(ShowLBLStoreParentCategore);
        }catch ( Exception e ){}
        return b;
    }
    public static boolean ShowCountPost(){
        boolean b=false;
        try {
            b= Boolean.parseBoolean(ShowCountPost);
        }catch ( Exception e ){}
        return b;
    }
    /**
     * Parsed by getPAGE_COUNT, so "9" yields 9; a non-numeric value would make the getter fall
     * back to 20.
     */
    private static String PAGE_COUNT = "9";
    /**
     * Returned by getDATE_FORMAT; an empty value makes that getter return "Y/m/d" instead.
     */
    private static String DATE_FORMAT = "jS F Y";
    private static String AllowPushe = "True";
    private static String UssingSSLWooCommerce="False";
    private static String ShowAllPosts="False";
    private static String ShowCountPost="False";
    private static String  PaymentWebView="True";
    private static String ShowLBLStoreParentCategore="False";
    private static String AllowCacheVideos="True";

    public static boolean ShowAllPosts(){
        return Boolean.parseBoolean(ShowAllPosts) ;
    }
    public static boolean IsSSL(){
        boolean b=false;
        try {
            b= Boolean.parseBoolean(UssingSSLWooCommerce);
        }catch ( Exception e ){}
        return b;
    }

    public static boolean getAllowPushe() {
        boolean b=false;
        try {
            b= Boolean.parseBoolean(AllowPushe);
        }catch ( Exception e ){}
        return b;
    }
    public static int getPAGE_COUNT() {
        int b=20;
        try {
            b= Integer.parseInt(PAGE_COUNT);
        }catch ( Exception e ){}
        return b;
    }
    public static String getDATE_FORMAT(){
        if(DATE_FORMAT.isEmpty())
            return  "Y/m/d";
        // Returns a new String instance holding the same characters.
        return  new String( DATE_FORMAT);
    }
    public static boolean storeIsLuncher(Context context) {
        // Builds a launcher-category intent limited to this app's package. It then checks whether
        // the class name of the activity that resolves it ends in ".StoreActivity".
        Intent launcherIntent = new Intent();
        launcherIntent.setPackage(Config.getPackageName(context));
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager man = context.getPackageManager();
        ResolveInfo info = man.resolveActivity(launcherIntent, 0);
        return info.activityInfo.name.endsWith(".StoreActivity");

    }
    public static boolean isPaymentWebView(){
        boolean b=true;
        try {
            b= Boolean.parseBoolean(PaymentWebView);
        }catch ( Exception e ){}
        return b;

    }

    public static boolean getAllowCacheVideos() {
        boolean b=false;
        try {
            b= Boolean.parseBoolean(AllowCacheVideos);
        }catch ( Exception e ){}
        return b;
    }
}
