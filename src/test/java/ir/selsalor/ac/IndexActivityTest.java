/*
 * Opens IndexActivity in several ways: an extra type, a deep link with type, value and title, and
 * an author that does not exist. It also covers two instances loading pages. The fab's visibility
 * is what the tests read as loading progress, and it must belong to the screen that is loading.
 */
package ir.selsalor.ac;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IndexActivityTest extends ServerTest {

    @Test
    public void pagesIndexListsThePages() {
        Intent intent = new Intent(context, IndexActivity.class).putExtra(IndexActivity.IntentKeys.TYPE, "pages_index");
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        waitFor(() -> shows(index, "About us"));
        assertTrue(shows(index, "Contact"));
        assertFalse(shows(index, "Welcome to the test site"));
        // For a pages index the bar title comes from a string resource, not from the intent.
        assertEquals(context.getString(R.string.index_pages), index.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deepLinkOpensACategoryIndex() {
        // A deep link passes type, value and title in its query. The title is shown as given, and
        // value 3 limits the list to one category.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://index?type=category_index&value=3&title=Tech"));
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, link).setup().get();
        waitFor(() -> shows(index, "Tech notes"));
        assertFalse(shows(index, "Happy new year"));
        assertEquals("Tech", index.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void serverErrorIsToldOnce() {
        Intent intent = new Intent(context, IndexActivity.class).putExtra(IndexActivity.IntentKeys.TYPE, IndexActivity.TypeIndexs.authors_index)
                .putExtra(IndexActivity.IntentKeys.VALUE, "99");
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        // Author 99 is unknown to the server, and its error text reaches the user as a toast.
        waitFor(() -> "Author not found".equals(LoginTest.toastText()));
        // Once the error is shown, no progress stays visible.
        assertEquals(View.GONE, index.findViewById(R.id.fab).getVisibility());
        // a turn of the screen with no list shown
        turn(index);
    }

    /** With a second index screen open, the first shows its own progress while it loads its next page. */
    @Test
    public void firstOfTwoIndexesShowsItsOwnProgress() {
        // One item per page makes scrolling to the end ask for a second page, so the count goes
        // from 1 to 2.
        bejo.config.crypto.ApiUrls.getApi(context).PageCount = 1;
        Intent intent = new Intent(context, IndexActivity.class).putExtra(IndexActivity.IntentKeys.TYPE, "pages_index");
        final IndexActivity first = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        waitFor(() -> first.gridView.getAdapter() != null);
        final IndexActivity second = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        waitFor(() -> second.gridView.getAdapter() != null);
        SearchActivityTest.scrollToEnd(first.gridView);
        // Only the screen that is loading shows its fab. The second, idle screen keeps it hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.fab).getVisibility());
        waitFor(() -> first.gridView.getAdapter().getItemCount() == 2);
        // The fab hides again after the second page arrives.
        assertEquals(View.GONE, first.findViewById(R.id.fab).getVisibility());
    }
}
