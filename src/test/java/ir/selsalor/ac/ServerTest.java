package ir.selsalor.ac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.Res.ResAuthors;
import joapp.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), started in-process on
 * the address of res/values/server.xml and reset to its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StubServer server;
    protected Context context;

    @Before
    public void startServer() {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start(android.net.Uri.parse(context.getString(R.string.server_url)).getPort());
        server.reset();
        // Process-wide state of the app that a new process would not have.
        ApiUrls.api = null;
        RecyListFragment.listFragments.clear();
        MainActivity.showedSplash = true;
        ir.selsalor.ac.store.ShoppingBag.LastOrderId = "";
        ir.selsalor.ac.store.StoreActivity.AllCategories = null;
        bejo.woo.WcApi.AllowGuest = false;
    }

    /** Each Robolectric sandbox loads its own copy of the server class: free the port for the next. */
    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Lets the requests on AsyncTask's pool finish and runs their results on the main looper. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles for a while so that requests in flight end (for checks that something did not happen). */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** In full-screen video (shown by the web view's chrome client) Back leaves it; the next closes the page. */
    public static void assertBackLeavesFullScreenVideoFirst(Activity page, int webViewId) {
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(webViewId);
        // a secure page's plain-HTTP scripts are not run
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        // a device's web view names the page loaded from data "about:blank"
        web.loadDataWithBaseURL(null, "", "text/html", "UTF-8", "about:blank");
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(page), () -> { });
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** Turns the screen to landscape, as the system tells a screen that handles the change itself. */
    public static void turn(Activity screen) {
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(turned);
    }

        /** Stores a login as LoginActivity does after a successful answer. */
    protected void loginAs(String user, String pass, String authorJson) {
        Login.saveUSER(context, user, pass, new com.google.gson.Gson().fromJson(
                "{\"status\":\"ok\",\"error\":\"\",\"authors\":[" + authorJson + "]}", ResAuthors.class));
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Texts of the dialog shown last, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    public static boolean shows(View view, String text) {
        for (String t : texts(view)) if (t.contains(text)) return true;
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
