/*
 * Drives MainActivity under Robolectric against the local server that ServerTest starts and resets
 * before each test. It checks the home screen's category tabs and paged post lists, the drawer
 * items, the update prompt, the login prompt and the retry after a server error. Most tests start
 * from home(), and waitFor lets background requests finish and runs their results on the main
 * looper before each check. click fires a drawer item through MenuBuilder as a tap would, and find
 * walks a view tree for a text view with an exact text, which is used to press buttons in dialogs
 * and screens.
 */
package ir.selsalor.ac;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import ir.selsalor.ac.adapters.CategoryAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    /**
     * setup() runs create, start and resume, but the tabs only appear once the category request
     * has answered. The method therefore waits for at least one tab and for the first post's title
     * before it hands back the activity.
     */
    private MainActivity home() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 0 && shows(main, "Welcome to the test site"));
        return main;
    }

    @Test
    public void homeShowsCategoryTabsAndTheirPostsPageByPage() {
        MainActivity main = home();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The server's data gives three tabs, and the first one is titled "News".
        assertEquals(3, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText().toString().trim());
        assertTrue(shows(main, "Demo User"));
        // the server's version code (1) is not above the app's: no update prompt
        assertFalse(shows(main, main.getString(R.string.update_alert)));

        // News (with its child Tech) has 10 posts, 9 a page, after its slider row
        final RecyclerView list = (RecyclerView) RecyListFragment.listFragments.get(2).findViewById(R.id.recyclerview);
        // The adapter holds one slider row plus the first page of 9 posts, so 1 + 9 = 10 rows. The
        // list is looked up under key 2 in RecyListFragment.listFragments, the static registry
        // that ServerTest clears before each test.
        assertEquals(1 + 9, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Brief 6"));
        // Scrolling far past the end asks for the next page. That page holds the one remaining
        // post, so the count becomes 1 + 10 = 11.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 10);
        // A row's text is only in the view tree once the row is laid out, so row 10 is brought
        // into view before looking for "Brief 6".
        list.scrollToPosition(10);
        waitFor(() -> shows(list, "Brief 6"));
        // the last page is loaded: scrolling on asks for no more
        list.scrollBy(0, 100000);
        // settle idles for 1.5 seconds, long enough for any further page request to answer. The
        // unchanged count of 11 shows that none was added.
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** A new list for a category on show takes over its cached view, and a turn of the screen passes over both. */
    @Test
    public void aSecondListOfAShownCategoryTakesItsViewAndTurns() {
        MainActivity main = home();
        // The view registered under key 2 is the list currently on show.
        View shown = RecyListFragment.listFragments.get(2);
        // getItem(0) of the pager's CategoryAdapter is the fragment for the first tab.
        RecyListFragment first = (RecyListFragment) ((CategoryAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        RecyListFragment again = new RecyListFragment().init(first.CATEGORY, first.layout);
        // commitNow attaches the fragment synchronously, so its view exists by the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        // assertSame proves the new fragment reused the cached view instead of inflating its own.
        assertSame(shown, again.getView());
        // The turn passes as long as the configuration change throws nothing.
        turn(main);
    }

    @Test
    public void drawerServerMenuAndCategoryItems() {
        MainActivity main = home();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        // The "Tech news" item opens IndexActivity for category "3", titled "Tech", rather than
        // switching tabs.
        click(menu, "Tech news");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("category_index", started.getStringExtra("type"));
        assertEquals("3", started.getStringExtra("value"));
        assertEquals("Tech", started.getStringExtra("title"));

        // The plain "Tech" item moves the pager to the Tech tab, at index 1, instead of starting
        // an activity.
        click(menu, "Tech");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(menuHas(menu, "Guides")); // not a menu category
    }

    @Test
    public void drawerAboutOpensTheAboutPage() {
        MainActivity main = home();
        // The About item is found by its string resource, so the check does not depend on the
        // locale's wording.
        click(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), main.getString(R.string.about));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OnePageActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 passed to getIntExtra means a missing "id" extra would fail this check,
        // because the page expects -1.
        assertEquals(-1, started.getIntExtra("id", 0));

        // The page is built from the intent that was actually started, so it receives exactly the
        // extras the drawer sent.
        final OnePageActivity page = Robolectric.buildActivity(OnePageActivity.class, started).setup().get();
        waitFor(() -> page.findViewById(R.id.news_title) != null);
        assertEquals("About us", ((TextView) page.findViewById(R.id.news_title)).getText().toString());
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.news_webview));
        // ShadowWebView records the last loadDataWithBaseURL call, and the About text must be
        // somewhere in that HTML.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("A test site for the app."));
        // This page shows neither an author line nor a comments button.
        assertEquals(View.GONE, page.findViewById(R.id.news_author).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_comments).getVisibility());
    }

    @Test
    public void higherServerVersionPromptsToUpdate() {
        // A server version one above the app's own version code is what makes the update prompt
        // appear.
        server.setVersionCode(Config.GetVersionCode(context) + 1);
        final MainActivity main = home();
        waitFor(() -> shows(main, main.getString(R.string.update_alert)));
        Button update = (Button) find(main.getWindow().getDecorView(), main.getString(R.string.update));
        update.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The update button opens a browser on server_url followed by "app.apk".
        assertEquals(context.getString(R.string.server_url) + "app.apk", started.getDataString());
    }

    @Test
    public void loginAnswerBringsUpLoginOrExit() {
        // The stored password differs from the one that later logs in successfully, and start-up
        // answers it with the login_should prompt.
        loginAs("demo", "changed-password", "{\"id\":1,\"name\":\"Demo User\",\"first_name\":\"Demo\",\"last_name\":\"User\"}");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialogTexts().contains(main.getString(R.string.login_should)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt cannot be cancelled, so the user must either log in or exit.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("", Login.getUSER(main).User); // the stale login is dropped

        // Pressing login closes the prompt and starts LoginActivity.
        find(dialog.getWindow().getDecorView(), main.getString(R.string.login)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // without a login the prompt comes back; after one the home screen loads
        main.onActivityResult(LoginActivity.REQUEST_CODE, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(dialogTexts().contains(main.getString(R.string.login_should)));
        // The prompt is dismissed and a working login is stored before an OK result with
        // RESULT_LOGIN_OK is delivered, which makes the home screen load.
        ShadowDialog.getLatestDialog().dismiss();
        loginAs("demo", "demo123", "{\"id\":1,\"name\":\"Demo User\"}");
        main.onActivityResult(LoginActivity.REQUEST_CODE, android.app.Activity.RESULT_OK, new Intent().putExtra("LOGIN", LoginActivity.RESULT_LOGIN_OK));
        waitFor(() -> shows(main, "Welcome to the test site"));
    }

    @Test
    public void exitFromTheLoginPromptClosesWithoutAskingAgain() {
        loginAs("demo", "changed-password", "{\"id\":1,\"name\":\"Demo User\"}");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialogTexts().contains(main.getString(R.string.login_should)));
        // Presses the exit_label button in the login prompt.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.exit_label)).performClick();
        settle();
        assertTrue(main.isFinishing());
        // The text of R.string.exit must not be on screen, so no further question was shown while
        // closing.
        assertFalse(shows(main, main.getString(R.string.exit)));
    }

    @Test
    public void serverErrorOffersARetry() {
        // ApiUrls.getApi hands out one shared instance, so a wrong AK here reaches every request,
        // and the server answers "bad API key" after the error_ prefix.
        bejo.config.crypto.ApiUrls.getApi(context).AK = "wrong-key";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows(main, main.getString(R.string.error_) + " bad API key"));
        // The key is restored before tryy is pressed, so the retry succeeds and the home screen
        // loads.
        bejo.config.crypto.ApiUrls.getApi(context).AK = context.getString(R.string.server_api_key);
        find(main.getWindow().getDecorView(), main.getString(R.string.tryy)).performClick();
        waitFor(() -> shows(main, "Welcome to the test site"));
    }

    /** Taps a drawer item as NavigationView does. */
    private static void click(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the String with the item's CharSequence title. Only top-level
            // items of the menu are searched.
            if (title.contentEquals(item.getTitle())) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        // A missing title fails the test instead of silently doing nothing.
        throw new AssertionError("no item " + title);
    }

    private static boolean menuHas(Menu menu, String title) {
        // Checks top-level items only, using the same title match as click.
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return true;
        return false;
    }

    /**
     * Searches depth-first and returns the first TextView, including a Button, whose whole text
     * equals the given text, or null if there is none. It is package-visible so other tests can
     * use it.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
