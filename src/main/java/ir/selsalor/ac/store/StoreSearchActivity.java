/*
 * Searches store products by text and shows the results as a grid that pages in more results while
 * the user scrolls down. A query can come from the search box, from a q value in a VIEW intent, or
 * from a barcode scanned with ZXing. searchFirst resets the paging state and calls doMySearch, and
 * its callback passes results to refreshGrid, which fills the adapter and adds a scroll listener
 * that calls doMySearch again. Page, CountPages, isBusy and adapter are shared by all of these.
 * Camera permission is requested before scanning, and onRequestPermissionsResult restarts the scan
 * once it is granted.
 */
package ir.selsalor.ac.store;

import bejo.jsonapi.JConfig;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.Res.ProductModels.ResProducts;
import bejo.woo.WcApi;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.PermissionsManager;
import ir.selsalor.ac.R;
import ir.selsalor.ac.store.adapters.StoreProductAdapter;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreSearchActivity extends AppCompatActivity {


    GridLayoutManager layoutManager;
    private View progress;
    RecyclerView gridView;
    private SearchView searchView;
    /**
     * Number of pages already shown. It starts at 0, and requests use Page + 1.
     */
    int Page = 0;


    /**
     * Set to 0 after a short page and to 10000 after a full one. doMySearch compares it with the
     * adapter's item count to decide whether to fetch more.
     */
    private int CountPages;

    /**
     * True while a search request is in flight. It keeps scroll events from starting overlapping
     * requests.
     */
    private boolean isBusy;
    /** Counts the searches started; an answer to an older one than the last is dropped. */
    private int SearchId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_search);
        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        searchView = (SearchView) findViewById(R.id.search_xml);
        // Opens the search box expanded, so the user can type at once.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count comes from a resource, so it can differ by screen configuration.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns_store_search));
        gridView.setLayoutManager(layoutManager);
        String q =  Config.getIntentPathString(this,Intent.ACTION_VIEW,"q");
        // A non-empty q value from the VIEW intent is placed in the box and searched at once,
        // without waiting for the user to submit.
        if(q!= null && q.length()>= 1)
        {
            searchView.setQuery(q, false);
            searchFirst(q);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                searchFirst(query);
                return true;

            }
            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone never searches; only submit, an intent query or a scan starts a
                // search.
                return true;

            }
        });




    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The span count is reset from the columns resource when the configuration changes.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private StoreProductAdapter adapter = null;

    /**
     * Starts a new search. It resets Page to 0 and drops the adapter, so doMySearch skips the
     * end-of-results check and refreshGrid builds a new adapter for the first page; dropping the
     * scroll listeners stops the old query's paging. A request still running for the old query
     * does not hold the new one back; its answer is dropped.
     */
    private void searchFirst(String q) {
        Page = 0;
        gridView.removeAllViews();
        gridView.clearOnScrollListeners();
        if (adapter != null) {
            adapter = null;
        }
        isBusy = false;
        SearchId++;
        doMySearch(q);
    }
    private void doMySearch(final String query) {
        if(!JConfig.isNetworkConnected(this))
        {
            Config.showSnackbarDefault(this,gridView,getString(R.string.connect_network));
            return;
        }
        if(isBusy)
            return;
        if(adapter != null) {
            // After the first page, fetching stops when CountPages <= the number of items shown.
            // For example, a full page sets it to 10000, which exceeds any shown count, so loading
            // continues. A short page sets it to 0, so every later call returns here.
            if(CountPages <= adapter.getItemCount())
                return;
        }
        // Requests page Page + 1 with caching turned off. The query is kept final so the callbacks
        // and the retry button reuse the same text.
        final int search = SearchId;
        ApiUrls.getApi(this).WO.getProductsSearch(query, Page + 1,CacheMode.OFF_CACHE,new ApiCallback<ResProducts>(this) {

            @Override
            public void onStart() {
                showProgress(true);
                isBusy = true;

            }

            @Override
            public void onProgress(int Percent) {



            }

            @Override
            public void onSuccess(ResProducts data) {
                if (search != SearchId) return;
                showProgress(false);
                // Fewer than WcApi.PAGE_SIZE results marks the last page.
                if(data.products.size() < WcApi.PAGE_SIZE) {
                    CountPages = 0;
                }
                else {
                    CountPages = 10000;
                }
                isBusy = false;
                refreshGrid(data.products, query);
            }

            @Override
            public void onError(String message, ApiError err) {
                if (search != SearchId) return;
                showProgress(false);

                isBusy = false;
                // Shows a retry snackbar that repeats the same query at the current Page.
                showLoadError(err, query);
            }
            @Override
            public void onLogout(String message) {
                super.onLogout(message);
                showProgress(false);
                isBusy = false;
                // Unlike the category screen, this shows only the login prompt and has no reload
                // path when login completes.
                Login.showLOGIN(getContext());
            }


        });



    }
    /**
     * Picks a load-error or connect-network message depending on the network state now. The
     * indefinite snackbar's retry button calls doMySearch with the same query.
     */
    protected void showLoadError(ApiError err,final String query) {
        int text = 0;
        if (JConfig.isNetworkConnected(this)) {
            text = R.string.error_load_data;
        } else {
            text = R.string.connect_network;
        }
        Config.showSnackbarDefault(this, this.findViewById(android.R.id.content), (getResources().getString(text)), getResources().getString(R.string.tryy), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMySearch(query);
            }
        }, null);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes 112 and 211 go on to the camera check; any other code returns. 211 is the
        // code qrcode uses when it asks for the camera.
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            case 211:
                break;
            default:
                return;
        }
        // If the camera permission is now held, the scan starts without a second tap.
        if (PermissionsManager.checkPermission(this, Manifest.permission.CAMERA)) {
            qrcode(null);
        }
    }
    protected void refreshGrid(List<Product> data,final String q) {
        // Only the first page of a search can report an empty result, as a snackbar under the
        // search view. Later empty pages add nothing and show no message.
        if (Page == 0) {
            if(data.size() == 0)
            {
                Config.showSnackbarDefault(this,searchView,"تعداد نتایج جستجو : 0");
            }
        }
        // Incremented before the items are shown, so the next doMySearch asks for page Page + 1.
        Page ++;
        if (adapter == null) {
            // The first page creates an adapter with the small wrapping product layout. Later
            // pages are appended to it.
            adapter = new StoreProductAdapter(this, R.layout.store_one_product_small_wrap, data);
            gridView.setAdapter(adapter);
        } else {

            adapter.addAll(data);
        }
        // Adds one more scroll listener for every page loaded. Each listener calls doMySearch with
        // the query of its own page.
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Fetches when the last item is visible. For example, 6 visible items
                        // starting at position 14 gives 20, which is at least a total of 20, so
                        // doMySearch runs.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {


                            doMySearch(q);

                        }

                    } catch (Exception ex) {

                    }
                }
            }
        });
    }




    void showProgress(boolean show) {
        if (!show)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Opens the FilterAttribiutes dialog over this activity.
     */
    public void show_filters(View view) {
        new FilterAttribiutes(StoreSearchActivity.this).show();


    }

    /**
     * Without camera permission, it only requests it under code 211, and the scan starts later
     * from onRequestPermissionsResult. With permission, it launches the ZXing scanner at once.
     */
    public void qrcode(View view) {
        if(!PermissionsManager.checkPermission(StoreSearchActivity.this, Manifest.permission.CAMERA))
        {
            PermissionsManager.setRequestPermission(StoreSearchActivity.this, Manifest.permission.CAMERA,211);

        }
        else {
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // ZXing returns null for results that are not from its scan. Those go to the superclass.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            if(scanningResult.getContents() != null) {


                // A scanned code is treated like a submitted query: it is shown in the box and
                // searched from the first page.
                String scanContent = scanningResult.getContents();
                searchView.setQuery(scanContent, false);
                searchFirst(scanContent);
            }
        }  else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
