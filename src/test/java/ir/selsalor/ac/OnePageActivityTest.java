/*
 * Opens OnePageActivity for a post id against the local server and checks the title, author,
 * comment count and custom-field panels with their counts. It also checks what choosing an entry
 * from a panel's popup starts. open waits for the title view, because the page's content is laid
 * out only after the post has been loaded. choose waits for a shown popup list, which popupList
 * finds by scanning every window root in WindowManagerGlobal, and clicks the entry with the
 * matching text.
 */
package ir.selsalor.ac;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import ir.selsalor.ac.store.StoreProductsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnePageActivityTest extends ServerTest {

    private OnePageActivity open(int id) {
        Intent intent = new Intent(context, OnePageActivity.class).putExtra("id", id);
        final OnePageActivity page = Robolectric.buildActivity(OnePageActivity.class, intent).setup().get();
        // news_title stays absent until the post's answer has been shown.
        waitFor(() -> page.findViewById(R.id.news_title) != null);
        return page;
    }

    private String text(OnePageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void postShowsItsCustomFieldPanelsAndAChoiceRunsIt() {
        OnePageActivity page = open(10);
        assertEquals("Welcome to the test site", text(page, R.id.news_title));
        assertEquals("Demo User", text(page, R.id.news_author));
        // Post 10 has two comments.
        assertEquals("2", text(page, R.id.panel_count_comment));
        // Each of the six media panels of post 10 holds one field.
        for (int count : new int[]{R.id.panel_count_download, R.id.panel_count_audio, R.id.panel_count_video,
                R.id.panel_count_image, R.id.panel_count_webview, R.id.panel_count_intent}) {
            assertEquals("1", text(page, count));
            // The count view's parent is the panel itself, and it must be visible.
            assertEquals(View.VISIBLE, ((View) page.findViewById(count).getParent()).getVisibility());
        }
        View texts = page.findViewById(R.id.lin_custom_field_text);
        assertTrue(shows(texts, "Note") && shows(texts, "Custom text shown under the post."));

        // Tapping the image panel opens a popup of its fields. Choosing "Gallery" starts
        // ImageViewerActivity.
        page.findViewById(R.id.panel_image).performClick();
        choose("Gallery");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        String site = context.getString(R.string.server_url);
        // Relative image paths are resolved against server_url, for example site + "img/g1.png".
        assertArrayEquals(new String[]{site + "img/g1.png", site + "img/g2.png"}, started.getStringArrayExtra(ImageViewerActivity.IntentKeys.IMAGES));
    }

    @Test
    public void backLeavesFullScreenVideoBeforeThePage() {
        OnePageActivity page = open(10);
        // Runs the shared full-screen video and Back check from ServerTest on this page's web
        // view.
        assertBackLeavesFullScreenVideoFirst(page, R.id.news_webview);
    }

    @Test
    public void fieldChoicesOpenByTheirType() {
        OnePageActivity page = open(10);
        // The intent field "Go to the shop" opens StoreProductsActivity with the CATEGORE extra
        // "phones".
        page.findViewById(R.id.btn_custom_field_intentjoapp).performClick();
        choose("Go to the shop");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(StoreProductsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("phones", started.getStringExtra("CATEGORE"));

        // The download field opens a VIEW intent on the file's full address under server_url.
        page.findViewById(R.id.btn_custom_field_download).performClick();
        choose("Download the guide");
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(context.getString(R.string.server_url) + "img/guide.png", started.getDataString());
    }

    @Test
    public void postWithoutMediaFieldsShowsNoPanels() {
        // Post 12 has only a text field, so every media panel and the image button are GONE while
        // its text is still shown.
        OnePageActivity page = open(12);
        for (int panel : new int[]{R.id.panel_download, R.id.panel_audio, R.id.panel_video, R.id.panel_image,
                R.id.panel_webview, R.id.panel_intent, R.id.btn_custom_field_image})
            assertEquals(View.GONE, page.findViewById(panel).getVisibility());
        assertTrue(shows(page.findViewById(R.id.lin_custom_field_text), "Compare prices in the shop."));
    }

    @Test
    public void missingPostOffersARetry() {
        // The server has no post 999, so the page shows error_load_data together with a tryy
        // button.
        Intent intent = new Intent(context, OnePageActivity.class).putExtra("id", 999);
        final OnePageActivity page = Robolectric.buildActivity(OnePageActivity.class, intent).setup().get();
        waitFor(() -> shows(page, page.getString(R.string.error_load_data)));
        assertTrue(shows(page, page.getString(R.string.tryy)));
    }

    /** Taps the entry of the popup menu shown last. */
    private static void choose(String title) {
        // The popup lives in its own window and appears after the tap, so the code waits until one
        // is shown.
        waitFor(() -> popupList() != null);
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are compared by String.valueOf, because the adapter's items need not be
            // strings.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // performItemClick needs a row view, so one is built from the adapter with no view
                // to recycle.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // The failure message lists the entries that were available.
        throw new AssertionError("no entry " + title + " in " + Arrays.toString(titles(list)));
    }

    private static String[] titles(ListView list) {
        String[] t = new String[list.getAdapter().getCount()];
        for (int i = 0; i < t.length; i++) t[i] = String.valueOf(list.getAdapter().getItem(i));
        return t;
    }

    private static ListView popupList() {
        ListView found = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView l = listIn(root);
            // Later roots replace earlier ones, so when several shown windows hold a list, the
            // last one found is used.
            if (l != null && root.isShown()) found = l;
        }
        return found;
    }

    private static ListView listIn(View v) {
        // Searches depth-first and returns the first ListView in the tree, or null.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
