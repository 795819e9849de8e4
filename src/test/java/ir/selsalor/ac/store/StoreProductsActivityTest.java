/*
 * Drives StoreProductsActivity under Robolectric through ServerTest, whose context, waitFor, shows
 * and settle these tests use. The activity is opened in one of two ways: by intent extras that
 * name a category, or by a store_products link. Each test builds the activity, waits until its
 * RecyclerView has an adapter, lays the grid out, then checks the action bar title and which
 * product names are shown. The paging test scrolls past the end twice and counts adapter items.
 * The link test ends with assertOfflineRefreshStopsTheSpinner, a static helper that other tests in
 * the package can call on any screen with an R.id.refresh view.
 */
package ir.selsalor.ac.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static ir.selsalor.ac.store.StoreActivityTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreProductsActivityTest extends ServerTest {

    @Test
    public void categoryProductsLoadPageByPageOnScroll() {
        // The category travels in the extras "CATEGORE" ("accessories") and "CATEGORENAME". The
        // assertion below expects the second one's text as the action bar title.
        Intent intent = new Intent(context, StoreProductsActivity.class)
                .putExtra("CATEGORE", "accessories").putExtra("CATEGORENAME", "Accessories");
        StoreProductsActivity screen = Robolectric.buildActivity(StoreProductsActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Right after setup() there is no adapter yet, so the test polls for one before it reads
        // the title or any items.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("Accessories", screen.getSupportActionBar().getTitle());
        layout(grid, 5000);
        // Page 1 of 3 accessories, newest first, WcApi.PAGE_SIZE (2) a page.
        assertTrue(shows(grid, "Phone care e-book") && shows(grid, "Charger"));
        assertFalse(shows(grid, "Headphones"));

        // Worked through: 3 accessories at 2 a page give page 1 with 2 items and page 2 with 1.
        // This scroll should therefore bring the adapter from 2 to 3, and Headphones, the oldest,
        // appears only now.
        layout(grid, 300);
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        layout(grid, 5000);
        assertTrue(shows(grid, "Headphones"));
        // A short page was the last: scrolling on asks for nothing more.
        layout(grid, 300);
        grid.scrollBy(0, 5000);
        // settle() is used here, not waitFor, because the expected outcome is that nothing
        // changes: once pending work has run, the count must still be 3.
        settle();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** Pulls the screen's list to refresh with no network: the spinner goes off again. */
    static void assertOfflineRefreshStopsTheSpinner(Activity screen) {
        // The shadow makes getActiveNetworkInfo() return null. Nothing here switches it back, so
        // the calling test stays offline from this point on.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.refresh);
        // As the gesture does: the spinner on, then the listener.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // No waitFor or settle comes between onRefresh() and this check, so the screen has to turn
        // the spinner off within the listener call itself.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void storeProductsLinkOpensTheNamedCategory() {
        // A store_products link. Its slug picks the category and its title becomes the action bar
        // title, as asserted below, without the extras the first test uses.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://store_products?slug=offers&title=Offers"));
        StoreProductsActivity screen = Robolectric.buildActivity(StoreProductsActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null);
        layout(grid, 5000);
        assertEquals("Offers", screen.getSupportActionBar().getTitle());
        assertTrue(shows(grid, "Phone X") && shows(grid, "Charger"));
        assertEquals(2, grid.getAdapter().getItemCount());
        // Called last because it leaves the network switched off for the rest of the test.
        assertOfflineRefreshStopsTheSpinner(screen);
    }
}
