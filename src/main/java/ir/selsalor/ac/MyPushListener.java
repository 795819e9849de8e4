/*
 * Handles incoming Pushe messages by reading an "intent" string from the message-id object: text
 * wrapped in braces goes to Config.OpenIntent, anything else opens as a URL. A missing key is
 * caught and printed.
 */
package ir.selsalor.ac;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    @Override
    public void onMessageReceived(JSONObject jsonMessageId, JSONObject jsonMessage) {

        if(jsonMessageId.length() != 0){
            try {
                String intent = jsonMessageId.getString("intent");
                if (!intent.isEmpty()){
                    if (intent.startsWith("{") && intent.endsWith("}"))
                            Config.OpenIntent(intent, getApplicationContext(), null, false);
                    else    Config.OpenURL(getApplicationContext(), intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
