/*
 * Shows the saved shopping bag as a one-column list with a total-price line, and sends the user on
 * to checkout. onCreate finishes any earlier bag screen held in the static context, wires the
 * views and fills the list from ShoppingBag.getBag. Whenever the screen resumes with
 * ShoppingBag.LastOrderId set, it asks the order-status API and either clears the bag and reloads
 * the list, or just clears the id. The static context and total_fee_txt let the row adapter call
 * refreshPrice after a delete. pay sends logged-in users, guests or the login screen on to
 * StoreShippingActivity.
 */
package ir.selsalor.ac.store;

import bejo.jsonapi.JConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.WcApi;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.LoginActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.adapters.StoreBagAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreShoppingBagActivity extends AppCompatActivity {

    /**
     * Static so that refreshPrice can be called without an instance; both fields point at the
     * newest bag screen and stay null until onCreate has run.
     */
    static TextView total_fee_txt;
    static Context context=null;
    RecyclerView gridView;
    /**
     * Created on the first showProgress call and reused after that, so show and dismiss always act
     * on the same dialog.
     */
    ProgressDialog progress = null;
    private GridLayoutManager layoutManager;
    private StoreBagAdapter adapter = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_bag);

        // keep only one bag screen open at a time
        if(context!=null)
            ((Activity)context).finish();
        // Assigned only after the older screen is finished, so callbacks and refreshPrice use this
        // screen from here on.
        context=this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        total_fee_txt = (TextView) findViewById(R.id.bag_total_fee);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.shopping_bag);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, 1);
        gridView.setLayoutManager(layoutManager);

        // Must come after the findViewById calls, because doLoad needs gridView and total_fee_txt.
        doLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this screen use its
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void doLoad() {
        // Builds a new adapter from the current bag on each call; it runs from onCreate and again
        // after the bag has been cleared.
        adapter = new StoreBagAdapter(this, R.layout.store_one_bag, ShoppingBag.getBag(this));
        gridView.setAdapter(adapter);
        refreshPrice();
    }

    @Override
    protected void onResume() {
        // The id is checked every time the screen comes to the front, so a status check runs on
        // each return until the id is cleared.
        if(!ShoppingBag.LastOrderId.isEmpty())
            checkOrder();
        super.onResume();
    }

    @Override
    public void finish() {
        // Clearing the id here stops a later bag screen from checking the same order again, even
        // when this screen is closed by a newer one in onCreate.
        ShoppingBag.LastOrderId="";
        super.finish();
    }

    void checkOrder()
    {
        // The order status is fetched with caching turned off, so each check reads a fresh status.
        ApiUrls.getApi(this).WO.getStatusOrder(ShoppingBag.LastOrderId, CacheMode.OFF_CACHE, new ApiCallback<OrderStatusType>(this) {
            @Override
            public void onError(String data, ApiError err) {
                showProgress(false);
                showLoadError(err);
                super.onError(data, err);
            }

            @Override
            public void onSuccess(OrderStatusType data) {
                showProgress(false);
                Config.showToastDefault(context,OrderStatusType.toStr(context,data));
                // When the status allows it, the bag is emptied and the callback rebuilds the list
                // from the emptied bag, which also resets the total; in the other case only the id
                // is cleared.
                if(OrderStatusType.allowDeleteOrderInBag(data))
                {
                    ShoppingBag.Clear(new ShoppingBag.BagChange() {
                        @Override
                        public void OnBagChanges(List<ShoppingBag.ShoppType> bag) {
                            doLoad();
                        }
                    },StoreShoppingBagActivity.this);
                }else
                {
                    ShoppingBag.LastOrderId = "";
                }
                super.onSuccess(data);

            }

            @Override
            public void onStart() {
                showProgress(true);
                super.onStart();
            }
            @Override
            public void onLogout(String registerUrl) {
                super.onLogout(registerUrl);
                // onStart runs before any answer, so progress was made by showProgress(true).
                progress.dismiss();
                Login.showLOGIN(context);
            }
        });
    }
    protected void showLoadError(ApiError err) {
        // A connected device gets the load-error text and an offline one gets the connect-network
        // text; the snackbar stays up until its retry action runs checkOrder again.
        final int messageId = JConfig.isNetworkConnected(this) ? R.string.error_load_data : R.string.connect_network;
        Config.showSnackbarDefault(this, findViewById(android.R.id.content), getResources().getString(messageId), getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOrder();
            }
        }, null);
    }
    void showProgress(boolean show)
    {
        if(progress==null)
            progress=Config.getProgressDialog(this,R.string.update,false);
        if(show)
            progress.show();
        else progress.dismiss();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The label reads as total_fee_bag, a space, the formatted bag total, a space, and the fee
     * string; it needs onCreate to have set both static fields first.
     */
    public static void refreshPrice()
    {
        int total_fee=ShoppingBag.getPriceTotal(context);
        total_fee_txt.setText(context.getString(R.string.total_fee_bag)+" "+Config.feeFormat(null, total_fee)+" "+context.getString(R.string.fee));
    }

    /**
     * The View argument is never read, so onActivityResult can call pay(null). An empty bag only
     * shows a toast. A guest who is not allowed is sent to login or exit. An allowed guest chooses
     * between logging in and going on with customer id "0". A logged-in user goes on with their
     * author id.
     */
    public void pay(View v)
    {
        if(ShoppingBag.getCount(this)==0)
            Config.showToastDefault(this, getString(R.string.error_empty_bag));
        else {
            boolean is_login = Login.checkLogin(this);
            if (!is_login && !WcApi.AllowGuest) {
                Login.showLOGINorEXIT(this);
            } else if (!is_login) {
                List<Pair<String, View.OnClickListener>> btns = new ArrayList<Pair<String, View.OnClickListener>>();
                btns.add(new Pair(getResources().getString(R.string.no_guest), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Login.showLOGIN(StoreShoppingBagActivity.this);
                    }
                }));
                btns.add(new Pair(getResources().getString(R.string.yes_guest), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(StoreShoppingBagActivity.this, StoreShippingActivity.class);
                        intent.putExtra("CusttomerID", "0");
                        startActivity(intent);
                    }
                }));
                Config.showQuest(R.string.pay, R.string.payment_guest, this, btns);
            } else {
                Intent intent = new Intent(this, StoreShippingActivity.class);
                intent.putExtra("CusttomerID", Login.getUSER(this).author.id);
                startActivity(intent);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Checkout resumes by itself only when the login screen returns RESULT_OK with a LOGIN
        // extra equal to RESULT_LOGIN_OK.
        if(requestCode== LoginActivity.REQUEST_CODE&& resultCode== Activity.RESULT_OK)
        {
            if(data.hasExtra("LOGIN") && data.getIntExtra("LOGIN",-1)== LoginActivity.RESULT_LOGIN_OK)
            {
                pay(null);
            }
        }
    }
}
