/*
 * Runs SearchActivity from a search intent, a search link, a scanned code or typed queries, and
 * checks the post titles in its gridView adapter. titles reads them directly from RecyAdapterPost
 * and gives an empty list before any adapter is set. Several tests lower ApiUrls' PageCount to 2,
 * so scrolling to the end must fetch a second page, and scrollToEnd lays the list out short so
 * that a scroll reaches the end and triggers that fetch.
 */
package ir.selsalor.ac;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bejo.config.crypto.ApiUrls;
import ir.selsalor.ac.adapters.RecyAdapterPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ServerTest {

    private static SearchActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static List<String> titles(SearchActivity search) {
        RecyAdapterPost adapter = (RecyAdapterPost) search.gridView.getAdapter();
        List<String> out = new ArrayList<>();
        // The null check in the loop condition returns an empty list while no adapter is set yet.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) out.add(adapter.getValueAt(i).title);
        return out;
    }

    @Test
    public void searchByTextShowsResults() {
        // "guide" matches two posts.
        final SearchActivity search = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "guide"));
        waitFor(() -> shows(search, "Phone buying guide"));
        assertEquals(Arrays.asList("Phone buying guide", "Phone care e-book"), titles(search));
        // The result count is shown as ": 2".
        waitFor(() -> shows(search, ": 2"));
    }

    @Test
    public void searchLinkSearchesItsId() {
        // A VIEW link carrying an id parameter searches for that id and puts it in the search box.
        final SearchActivity search = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://search?id=guide")));
        waitFor(() -> titles(search).size() == 2);
        assertEquals("guide", ((SearchView) search.findViewById(R.id.search_xml)).getQuery().toString());
    }

    @Test
    public void searchByScannedCode() {
        final SearchActivity search = open(new Intent());
        // CAMERA is granted first, so qrcode goes straight to starting the scanner for a result.
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.qrcode(search.findViewById(R.id.search_xml));
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("SCAN_RESULT", "Headphones").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // The scanner's result, with its SCAN_RESULT and SCAN_RESULT_FORMAT extras, is delivered
        // as if the scan had returned.
        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, result);
        waitFor(() -> titles(search).size() > 0);
        assertEquals(Arrays.asList("Headphones"), titles(search));
        assertEquals("Headphones", ((SearchView) search.findViewById(R.id.search_xml)).getQuery().toString());
    }

    @Test
    public void searchWithNoResultTellsTheUser() {
        final SearchActivity search = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra"));
        // No match is reported as ": 0", and the list stays empty.
        waitFor(() -> shows(search, ": 0"));
        assertEquals(0, titles(search).size());
    }

    /** A search typed in the box after another one pages its own results on scroll. */
    @Test
    public void typedSearchLoadsItsNextPageOnScroll() {
        // With 2 posts a page, "phone" gives two titles at first.
        ApiUrls.getApi(context).PageCount = 2;
        final SearchActivity search = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "phone"));
        waitFor(() -> titles(search).size() == 2);
        ((SearchView) search.findViewById(R.id.search_xml)).setQuery("fast", true);
        waitFor(() -> titles(search).contains("Phone X"));
        assertEquals(Arrays.asList("Tech notes", "Phone X"), titles(search));
        // Scrolling to the end fetches page 2 of "fast", which adds "Charger". settle then shows
        // that nothing more arrives.
        scrollToEnd(search.gridView);
        waitFor(() -> titles(search).size() > 2);
        settle();
        assertEquals(Arrays.asList("Tech notes", "Phone X", "Charger"), titles(search));
    }

    /** A turn of the screen before any result is fine; a search typed while another one's request runs replaces it. */
    @Test
    public void searchTypedDuringARequestReplacesIt() {
        ApiUrls.getApi(context).PageCount = 2;
        final SearchActivity search = open(new Intent());
        // Turning the screen before any search has run must not break the later searches.
        turn(search);
        SearchView box = (SearchView) search.findViewById(R.id.search_xml);
        // Two submits in a row leave only the results of "fast", with no "phone" titles mixed in.
        box.setQuery("phone", true);
        box.setQuery("fast", true);
        waitFor(() -> titles(search).contains("Phone X"));
        settle();
        assertEquals(Arrays.asList("Tech notes", "Phone X"), titles(search));
    }

    /** A second search that can't run (offline) leaves no paging of the first query behind. */
    @Test
    public void scrollAfterAFailedSecondSearchDoesNotPageTheFirstQuery() {
        ApiUrls.getApi(context).PageCount = 2;
        final SearchActivity search = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "phone"));
        waitFor(() -> titles(search).size() == 2);
        // The shared ConnectivityManager shadow allows the active network to be removed and put
        // back.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the "fast" search cannot run and shows connect_network instead.
        network.setActiveNetworkInfo(null);
        ((SearchView) search.findViewById(R.id.search_xml)).setQuery("fast", true);
        waitFor(() -> shows(search, context.getString(R.string.connect_network)));
        network.setActiveNetworkInfo(online);
        // Each of the two scrolls is followed by settle, and the list still holds the same two
        // titles afterwards.
        for (int i = 0; i < 2; i++) {
            scrollToEnd(search.gridView);
            settle();
        }
        assertEquals(Arrays.asList("Visit the shop", "Tech notes"), titles(search));
    }

    /** Lays the list out short and scrolls it down to its end, as a fling would. */
    static void scrollToEnd(RecyclerView list) {
        // Measuring and laying the list out at a fixed 320 by 40 pixels gives it a size, and
        // scrolling by 10000 then reaches its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 40);
        list.scrollBy(0, 10000);
    }
}
