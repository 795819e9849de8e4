/*
 * Delivers Pushe messages to MyPushListener and checks which screen it opens: a named activity
 * with extras, a web address, or nothing. push starts the service with the JSON payload and a
 * message extra, then returns the next activity that the application started, or null when none
 * was started.
 */
package ir.selsalor.ac;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.ronash.pushe.PusheListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ServerTest {

    /** Delivers a push message as the Pushe service does, and returns the screen it started. */
    private Intent push(String json) {
        Intent message = new Intent(context, MyPushListener.class)
                .putExtra(PusheListenerService.EXTRA_JSON, json)
                .putExtra(PusheListenerService.EXTRA_MESSAGE, "{\"title\":\"News\"}");
        // create() followed by startCommand with flags 0 and start id 1 runs the listener's
        // handling once for this message.
        Robolectric.buildService(MyPushListener.class, message).create().startCommand(0, 1);
        // The listener starts its screen from outside any activity, so the started intent is read
        // from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushOpensItsScreen() throws Exception {
        // The "intent" value is itself a JSON string that names the activity and its extras. Post
        // 10 is the welcome post.
        String screen = "{\"activity\":\"OnePageActivity\",\"extras\":{\"id\":10}}";
        Intent started = push(new JSONObject().put("intent", screen).toString());
        assertEquals(OnePageActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The page is built from the started intent, which shows that the id 10 extra was carried
        // through.
        final OnePageActivity page = Robolectric.buildActivity(OnePageActivity.class, started).setup().get();
        waitFor(() -> page.findViewById(R.id.news_title) != null);
        assertEquals("Welcome to the test site", ((TextView) page.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void pushOpensItsUrl() throws Exception {
        // A plain address becomes an ACTION_VIEW intent on that address.
        Intent started = push(new JSONObject().put("intent", "https://example.com/sale").toString());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/sale", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pushWithoutALinkOpensNothing() throws Exception {
        // Neither a message without an "intent" key nor one with an empty value starts anything.
        assertNull(push(new JSONObject().put("title", "Hello").toString()));
        assertNull(push(new JSONObject().put("intent", "").toString()));
    }
}
