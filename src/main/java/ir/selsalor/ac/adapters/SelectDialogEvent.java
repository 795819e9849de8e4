/*
 * Base class for select-dialog callbacks. Every hook is an empty no-op, so subclasses override
 * only the events they handle.
 */
package ir.selsalor.ac.adapters;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

public abstract class SelectDialogEvent<T> {
    public void onSelect(T index, Dialog dialog) {
    }

    public void onCancel(Dialog dialog) {
    }

    public void OnView(final int position, final ViewGroup parent, final View view, final AdapterSelectDialog.SelectHolder appHolder) {
    }

}
