/*
 * Finds the Activity behind a Context by following getBaseContext through nested ContextWrappers.
 * It returns null when the context is null or the chain ends at a context that is neither an
 * Activity nor a wrapper.
 */
package com.solrilia.floatWindowPermission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class WindowUtil {

    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;

    }
}
