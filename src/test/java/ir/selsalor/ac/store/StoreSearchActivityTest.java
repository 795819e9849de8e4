/*
 * Tests StoreSearchActivity opened by a store_search link; the link's q parameter is both put into
 * the SearchView and searched. The first test checks the first page of results, then submits two
 * queries back to back and expects a new adapter holding only the later query's results. The
 * second test submits a query while the shadowed ConnectivityManager reports no network, restores
 * the network, and scrolls to check that the earlier query is not paged any further.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import ir.selsalor.ac.R;
import ir.selsalor.ac.ServerTest;

import static ir.selsalor.ac.store.StoreActivityTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreSearchActivityTest extends ServerTest {

    @Test
    public void searchByLinkAndBySearchViewShowsProducts() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://store_search?q=phone"));
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class, link).setup().get();
        final RecyclerView grid = (RecyclerView) search.findViewById(R.id.recyclerview);
        SearchView box = (SearchView) search.findViewById(R.id.search_xml);
        // The query from the link is read back from the box before any results are awaited.
        assertEquals("phone", box.getQuery().toString());
        waitFor(() -> grid.getAdapter() != null);
        layout(grid, 5000);
        // The first page of the four matches, newest first.
        assertTrue(shows(grid, "Phone care e-book") && shows(grid, "Headphones"));
        // Worked through: at 2 results a page, the four matches for "phone" split into 2 + 2.
        // Charger, an older match, falls on page 2, so it must not be shown yet.
        assertFalse(shows(grid, "Charger"));

        // The first adapter is kept so a later one can be told apart by identity; the test expects
        // each finished search to install its own adapter.
        final RecyclerView.Adapter first = grid.getAdapter();
        box.setQuery("phone", true);
        // typed while the first page of "phone" still loads: "charger" replaces it
        box.setQuery("charger", true);
        waitFor(() -> grid.getAdapter() != first);
        settle();
        layout(grid, 5000);
        assertTrue(shows(grid, "Charger"));
        // A count of exactly 1 shows that the late answer for "phone" added nothing to the
        // "charger" list.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** A second search that can't run (offline) leaves no paging of the first query behind. */
    @Test
    public void scrollAfterAFailedSecondSearchDoesNotPageTheFirstQuery() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://store_search?q=phone"));
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class, link).setup().get();
        final RecyclerView grid = (RecyclerView) search.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back right after the submission; only
        // the "fast" search sees no network.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        ((SearchView) search.findViewById(R.id.search_xml)).setQuery("fast", true);
        network.setActiveNetworkInfo(online);
        // Worked through: "phone" has four matches at 2 a page. If it were still being paged, two
        // scrolls would raise the count to 4; it must stay at the 2 of its first page.
        for (int i = 0; i < 2; i++) {
            layout(grid, 100);
            grid.scrollBy(0, 5000);
            settle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
