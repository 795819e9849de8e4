/*
 * Stand-in for the Pushe push SDK (co.ronash.pushe), which no package registry serves. It
 * registers nothing with any push server: initialize only lets the app start. Messages reach the
 * app through PusheListenerService, started with an intent (see that class).
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    /**
     * Real registration is out of reach here, so nothing is sent and no dialog is shown.
     */
    public static void initialize(Context context, boolean showDialog) {
    }
}
