package ir.selsalor.ac;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ServerTest {

    @Test
    public void homeShowsCategoryTabsAndTheirPosts() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 0 && shows(main, "Welcome to the test site"));
        assertEquals(3, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(0).getText().toString().trim());
        assertTrue(shows(main, "Demo User"));
    }
}
