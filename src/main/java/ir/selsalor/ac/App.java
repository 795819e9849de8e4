/*
 * The app's start: sets Calligraphy's default font and starts the shop API's signing once.
 */
package ir.selsalor.ac;

import android.app.Application;

import bejo.config.ConfigManager;
import bejo.woo.WcApi;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/1.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        // The server's clock is not known yet: the first category answer sets it.
        WcApi.init(ConfigManager.getServerCredentials(this), 0);
    }
}
