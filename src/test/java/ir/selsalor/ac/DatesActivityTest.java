/*
 * Walks from the list of months to one month's posts. It waits for the months to load, taps
 * February 2024, and opens IndexActivity from the intent the tap started. Only that month's posts
 * may appear there, with the month as the bar title.
 */
package ir.selsalor.ac;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DatesActivityTest extends ServerTest {

    @Test
    public void tappingAMonthOpensItsPosts() {
        final DatesActivity dates = Robolectric.buildActivity(DatesActivity.class).setup().get();
        waitFor(() -> shows(dates, "February 2024"));
        assertTrue(shows(dates, "March 2024"));
        assertTrue(shows(dates, "January 2024"));

        // Reuses the row search from the authors test, so only rows laid out at the moment can be
        // tapped.
        AuthorsActivityTest.clickRow(dates.findViewById(R.id.recyclerview), "February 2024");
        Intent open = shadowOf(dates).getNextStartedActivity();
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, open).setup().get();
        waitFor(() -> shows(index, "Tech notes"));
        assertTrue(shows(index, "Phone buying guide"));
        // A post from another month must be absent, which shows the list is filtered by date.
        assertFalse(shows(index, "Welcome to the test site"));
        assertEquals("February 2024", index.getSupportActionBar().getTitle().toString());
    }
}
