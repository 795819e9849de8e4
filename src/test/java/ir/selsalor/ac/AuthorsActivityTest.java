/*
 * Walks from the authors list to one author's posts. It waits for the list to load, taps a row,
 * then builds IndexActivity from the intent the tap started. Only that author's posts may appear
 * there, under the author's name as title.
 */
package ir.selsalor.ac;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthorsActivityTest extends ServerTest {

    @Test
    public void tappingAnAuthorOpensHisPosts() {
        final AuthorsActivity authors = Robolectric.buildActivity(AuthorsActivity.class).setup().get();
        // The rows arrive from the server after setup, so the test waits before it asserts or
        // clicks.
        waitFor(() -> shows(authors, "Sara Ahmadi"));
        assertTrue(shows(authors, "Demo User"));

        clickRow(authors.findViewById(R.id.recyclerview), "Sara Ahmadi");
        Intent open = shadowOf(authors).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), open.getComponent().getClassName());
        // Building the next screen from the captured intent carries the tap's extras into
        // IndexActivity.
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, open).setup().get();
        waitFor(() -> shows(index, "Tech notes"));
        assertTrue(shows(index, "Happy new year"));
        // A post of another author must be absent, which shows the list is filtered.
        assertFalse(shows(index, "Welcome to the test site"));
        assertEquals("Sara Ahmadi", index.getSupportActionBar().getTitle().toString());
    }

    /** Clicks the row of the list that shows text, as a tap on it would. */
    static void clickRow(android.view.View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        // Only the children laid out at the moment are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (shows(recycler.getChildAt(i), text)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
