/*
 * Checks the static helpers in Config on activities whose intents are set by hand. It covers
 * reading extras with fallbacks, taking values from a deep link's query when no extra exists,
 * stripping and shortening HTML, formatting prices, and starting a screen named in JSON. These
 * helpers only read the intent, so the activities are built without being set up.
 */
package ir.selsalor.ac;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.selsalor.ac.store.StoreProductsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private static Activity with(Intent intent) {
        // Without setup the activity is only constructed, which is enough for helpers that read
        // getIntent.
        return Robolectric.buildActivity(Activity.class, intent).get();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void intentExtras() {
        Activity a = with(new Intent().putExtra("title", "News").putExtra("empty", "").putExtra("n", 5).putExtra("s", "5"));
        assertEquals("News", Config.getIntentString(a, "title"));
        assertEquals("", Config.getIntentString(a, "empty"));
        assertEquals("", Config.getIntentString(a, "none"));
        assertEquals(5, Config.getIntentInt(a, "n"));
        // A string extra is not parsed: "5" read as an int gives 0, the same as a missing key.
        assertEquals(0, Config.getIntentInt(a, "s"));
        assertEquals(0, Config.getIntentInt(a, "none"));
        // A missing key gives an empty array, not null.
        assertArrayEquals(new String[0], Config.getIntentStringArray(a, "none"));
        assertEquals(0, Config.getIntentInt(with(new Intent()), "n"));
    }

    /** A screen takes a value from its extra, else from the query of the deep link that opened it, else the default. */
    @Test
    public void intentAndDataFromExtraLinkOrDefault() {
        Activity extra = with(link("ir.selsalor.ac://post?id=12").putExtra("id", 7));
        // The extra wins over the link: 7 comes back, not the query's 12.
        assertEquals(7, Config.getIntentAndDataInt(extra, "id", -1));

        Activity view = with(link("ir.selsalor.ac://comments?id=12&allow=true&title=Hello%20world&bad=x"));
        assertEquals(12, Config.getIntentAndDataInt(view, "id", -1));
        // A query value that is not a number falls back to the default: "x" gives -1. The boolean
        // read of "x" in the same way keeps the default true.
        assertEquals(-1, Config.getIntentAndDataInt(view, "bad", -1));
        assertTrue(Config.getIntentAndDataBoolean(view, "allow", false));
        assertTrue(Config.getIntentAndDataBoolean(view, "bad", true));
        // Query values come back URL-decoded, so "%20" becomes a space.
        assertEquals("Hello world", Config.getIntentAndDataString(view, "title", ""));
        assertEquals("def", Config.getIntentAndDataString(view, "none", "def"));
        // The object read returns the raw query string "x" with no conversion.
        assertEquals("x", Config.getIntentAndDataObject(view, "bad", null));
        assertEquals("phones", Config.getIntentPathString(with(link("ir.selsalor.ac://store_search?q=phones")), Intent.ACTION_VIEW, "q"));

        Intent notView = new Intent(Intent.ACTION_SEND, Uri.parse("ir.selsalor.ac://post?id=12"));
        // The query is used only for ACTION_VIEW. Under ACTION_SEND every read gives its default.
        assertEquals(-1, Config.getIntentAndDataInt(with(notView), "id", -1));
        assertEquals("", Config.getIntentPathString(with(notView), Intent.ACTION_VIEW, "id"));
    }

    @Test
    public void shortString() {
        String html = "<p>Hello <b>world</b> &amp; more</p>";
        // Tags are removed and &amp; is decoded before the length is applied.
        assertEquals("Hello world & more", Config.getShortString(html, 0, "..."));
        assertEquals("Hello world & more", Config.getShortString(html, -1, "..."));
        // A length of 0, below 0, or at least the plain text's 18 characters keeps the whole text
        // with no suffix.
        assertEquals("Hello world & more", Config.getShortString(html, 18, "..."));
        // A length of 5 keeps "Hello" and then adds the suffix.
        assertEquals("Hello...", Config.getShortString(html, 5, "..."));
        // With the extra true argument the suffix is added even when nothing is cut.
        assertEquals("Hello world & more, ", Config.getShortString(html, 0, ", ", true));
        assertEquals("Hello, ", Config.getShortString(html, 5, ", ", true));
        assertEquals("", Config.getShortString(null, 5, "..."));
    }

    @Test
    public void feeFormat() {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals("1,200,000", Config.feeFormat(null, "1200000"));
        // Surrounding spaces are trimmed, thousands are grouped with commas, and the fee unit is
        // added only when a context is given.
        assertEquals("1,200,000 " + context.getString(R.string.fee), Config.feeFormat(context, " 1200000 "));
        assertEquals("90,000 " + context.getString(R.string.fee), Config.feeFormat(context, 90000));
        // A decimal loses its trailing zero, and a text that is not a number comes back unchanged.
        assertEquals("12.5", Config.feeFormat(null, "12.50"));
        assertEquals("free", Config.feeFormat(context, "free"));
        assertEquals("", Config.feeFormat(context, null));
    }

    /** The JSON a menu, slider or push message names a screen with (CONTRACT.md). */
    @Test
    public void openIntentFormat() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A name that is not fully qualified resolves under the app package. Each JSON extra keeps
        // its type: string, int or boolean.
        Config.OpenIntent("{\"activity\":\"store.StoreProductsActivity\",\"extras\":{\"CATEGORE\":\"phones\",\"page\":2,\"all\":true}}", from, null, true);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(StoreProductsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("phones", started.getStringExtra("CATEGORE"));
        assertEquals(2, started.getIntExtra("page", 0));
        assertTrue(started.getBooleanExtra("all", false));
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Application app = RuntimeEnvironment.getApplication();
        Config.OpenIntent("{\"activity\":\"ir.selsalor.ac.OnePageActivity\",\"extras\":{\"id\":12}}", app, null, false);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(OnePageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(12, started.getIntExtra("id", 0));
        // Started from the Application context with false as the last argument, the intent carries
        // FLAG_ACTIVITY_NEW_TASK. From the activity with true it does not.
        assertFalse((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);

        Config.OpenIntent("{\"activity\":\"NoSuchActivity\"}", from, null, true);
        Config.OpenIntent("not json", from, null, true);
        // An unknown class and text that is not JSON both start nothing and do not throw.
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
