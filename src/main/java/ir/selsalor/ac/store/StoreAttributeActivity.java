/*
 * The product's details: one row per attribute with its options, set in Attrs by
 * StoreOneProductActivity just before it starts this screen.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import bejo.woo.Res.ProductModels.Attribute;

import ir.selsalor.ac.R;
import ir.selsalor.ac.store.adapters.StoreAttribiuteAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreAttributeActivity extends AppCompatActivity {

    /**
     * Static, so it keeps the last attributes set until something replaces them, and the screen
     * reads them as they stand when it is created.
     */
    public static List<Attribute> Attrs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no attributes there are no rows to show, so the screen closes before inflating its
        // layout, and the return keeps the rest from running.
        if (Attrs == null || Attrs.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.store_activity_attributes);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Not null here, because the toolbar was set as the action bar just above.
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.store_details);
        ab.setDisplayHomeAsUpEnabled(true);

        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StoreAttribiuteAdapter(this, R.layout.store_one_attribiute, Attrs));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets the default font set in App apply to this screen's text.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back and is consumed here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
