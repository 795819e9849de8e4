/*
 * Shows a bottom-anchored, full-width dialog where the user picks a value for each product
 * variation attribute. After setVariation supplies the list, the OK button passes it to the
 * SelectDialogEvent set through setEvent, but only if every entry has a selection. setVariation
 * and setEvent must both be called before OK is pressed, because ok uses the adapter and the event
 * they set.
 */
package ir.selsalor.ac.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bejo.woo.Res.ProductModels.Attribute;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.R;
import ir.selsalor.ac.adapters.SelectDialogEvent;
import ir.selsalor.ac.store.adapters.StoreSelectAttribiuteAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoreSelectAttrDialog extends Dialog {
    public StoreSelectAttrDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public StoreSelectAttrDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected StoreSelectAttrDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    /**
     * Replaced by the list passed to setVariation; the adapter is built on that same list.
     */
    List<Attribute.JoAppVariation> datas = new ArrayList<>();
    /**
     * Callback that receives the completed selections and this dialog. It must be set before OK is
     * pressed.
     */
    SelectDialogEvent<List<Attribute.JoAppVariation>> event;
    public void setEvent(SelectDialogEvent<List<Attribute.JoAppVariation>> e)
    {
        event = e;
    }
    private void init() {


        // A transparent window background lets the layout's own background and shape show around
        // the content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Called before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.store_select_attr_dialog);


        // Makes the dialog span the screen width and only as tall as its content. The base
        // attributes are copied first, so other window settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);


        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Anchors the dialog to the bottom edge of the screen.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);


        TextView  title = (TextView) findViewById(R.id.select_dialog_title);
        title.setText(R.string.select_custom_feild);
        Button btn_ok = (Button) findViewById(R.id.store_select_dialog_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok(v);
            }
        });

    }
    StoreSelectAttribiuteAdapter adapter;
    /**
     * Builds a new adapter over the given list each time it is called. ok relies on this adapter,
     * so it must run before OK is pressed.
     */
    public void setVariation(List<Attribute.JoAppVariation> varrs)
    {
        datas = varrs;
        ListView listView = (ListView) findViewById(R.id.select_dialog_listview);
        adapter = new StoreSelectAttribiuteAdapter(getContext(), R.layout.store_select_attr, datas);
        listView.setAdapter(adapter);

    }
    public void ok(View v)
    {
        // Reads the entries from the adapter, so the check sees the current selections.
        List<Attribute.JoAppVariation> all = adapter.getAll();
        for(Attribute.JoAppVariation joapp : all)
        {
            // -1 in Selected marks an entry with no choice. One such entry shows a toast and
            // returns, so the event is not fired and the dialog stays open.
            if(joapp.Selected == -1)
            {
                Config.showToastDefault(getContext(),getContext().getString(R.string.select_custom_feild));
                return;
            }

        }


        // The list goes to the event only when every entry has a selection. The dialog is passed
        // as well, and this method never dismisses it.
        event.onSelect(all,this);
    }

}
