/*
 * Stand-in for the Pushe push SDK's listener service (co.ronash.pushe), which no package registry
 * serves. A message arrives as a started-service intent whose extras EXTRA_JSON ("json") and
 * EXTRA_MESSAGE ("message") hold JSON object texts; they are handed to onMessageReceived on the
 * main thread. A missing or malformed extra becomes an empty object.
 */
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public static final String EXTRA_JSON = "json";
    public static final String EXTRA_MESSAGE = "message";

    public abstract void onMessageReceived(JSONObject jsonMessageId, JSONObject jsonMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(read(intent, EXTRA_JSON), read(intent, EXTRA_MESSAGE));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static JSONObject read(Intent intent, String key) {
        String text = intent.getStringExtra(key);
        try {
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
