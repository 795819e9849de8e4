package ir.selsalor.ac.adapters;

import android.app.Dialog;
import android.widget.EditText;

/**
 * Callbacks for Config.showInputDialog; every method is a no-op by default, so subclasses override
 * only what they need.
 */
public abstract class InputDialogEvent {
    /**
     * OK was pressed; the dialog stays open until the handler dismisses it.
     */
    public void onOK(Dialog dialog, String text, float rating) {
    }

    public void onShow(Dialog dialog) {
    }

    public void onChangeText(EditText editText, Dialog dialog) {
    }

}
