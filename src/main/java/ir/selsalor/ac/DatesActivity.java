/*
 * Shows a grid of dates fetched from the API and loads more as the user scrolls. doLoad starts a
 * GetDateIndex request, and its callback does several things: it sets isBusy, toggles the progress
 * view and the refresh spinner, and passes the result to refreshGrid. refreshGrid creates or
 * extends the adapter. It then installs a scroll listener that calls doLoad again once the last
 * item is visible. Pull-to-refresh drops the adapter and reloads. A successful login reported to
 * onActivityResult also triggers a reload.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Res.ResDates;

import ir.selsalor.ac.adapters.RecyAdapterDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DatesActivity extends AppCompatActivity {
     /**
      * Stays null until the first successful response. onRefresh sets it back to null so the next
      * response builds a new adapter instead of appending.
      */
     private RecyAdapterDate adapter = null;
     private GridLayoutManager layoutManager;
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh;
     private RecyclerView gridView;
    /**
     * Total reported by the last response. doLoad compares it with the adapter's item count to
     * decide whether more items remain.
     */
    private int CountTotal;
    private SwipeRefreshLayout refresh;
    private View progress;
    /**
     * True from onStart until success, error or logout, so scroll and refresh triggers can't start
     * overlapping requests.
     */
    private boolean isBusy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);
        progress = findViewById(R.id.fab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab =getSupportActionBar();
        ab.setTitle(R.string.dates);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        gridView = findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView.setLayoutManager(layoutManager);
        refresh = findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        doLoad();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-reads the columns integer so the grid's span follows the resources for the new
        // configuration.
        layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    private void doLoad() {
        // OFFLINE_WRITE is passed while connected. Without a connection a snackbar is shown and
        // OFFLINE_READ is used instead.
        CacheMode mode=CacheMode.OFFLINE_WRITE;
        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this,gridView,getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }
        // Loads only when idle and either nothing is shown yet or more items exist. With
        // CountTotal 45 and 20 items loaded it requests again; with 45 loaded it stops.
        if (!isBusy && (adapter == null || CountTotal > adapter.getItemCount())) {
            ApiUrls.getApi(this).GetDateIndex(
                    mode,
                    new ApiCallback<ResDates>(DatesActivity.this) {
                        @Override
                        public void onStart() {
                            showProgress(true);
                            isBusy=true;

                        }

                        @Override
                        public void onProgress(int count) {
                            // Any progress report ends the pull-to-refresh spinner, while the
                            // separate progress view stays visible until success or failure.
                            refresh.setRefreshing(false);
                        }

                        @Override
                        public void onSuccess(ResDates data) {
                            showProgress(false);
                            refresh.setRefreshing(false);
                            // Stored before refreshGrid so the next doLoad guard compares against
                            // this response's total.
                            CountTotal = data.count_total;
                            isBusy=false;

                            refreshGrid(data);
                        }

                        @Override
                        public void onError(String url, ApiError err) {
                            refresh.setRefreshing(false);
                            // showedError is only ever set here and never reset, so at most one
                            // error toast appears per activity instance.
                            if (!showedError) {
                                showedError = true;
                                Config.showToastDefault(DatesActivity.this, err.ErrorMessage);
                            }
                            showProgress(false);
                            isBusy=false;
                        }

                        @Override
                        public void onLogout(String url) {
                            super.onLogout(url);
                            // After the base handling, the login-or-exit prompt is shown. A
                            // successful login comes back through onActivityResult, which reloads.
                            Login.showLOGINorEXIT(getContext());
                            showProgress(false);
                            isBusy=false;
                        }
                    }

            );
        }
    }


    boolean showedError = false;

    /**
     * Builds the adapter on the first response and appends later pages. It then clears the old
     * scroll listeners so only one paging listener stays attached.
     */
    protected void refreshGrid( ResDates data ) {

        if (adapter == null) {
            adapter = new RecyAdapterDate(DatesActivity.this, R.layout.one_date, data.Dates);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(data.Dates);
        }
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0)   {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Fires when the last item is on screen. For example, 6 visible children
                        // starting at position 14 of 20 gives 20 >= 20, so doLoad runs, and its
                        // own guard blocks overlapping or surplus requests.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount)
                            doLoad();
                    }
                    catch (Exception e){}
                }
            }
        });
    }



    private void showProgress(boolean show) {
        if (!show)
            progress.setVisibility(View.GONE);
        else
            progress.setVisibility(View.VISIBLE);
    }

    public DatesActivity() {
        super();
        // Built in the constructor so the listener already exists when onCreate hands it to the
        // SwipeRefreshLayout.
        updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request runs the pull is ignored. Otherwise dropping the adapter makes
                // the next response replace the list rather than extend it.
                if (!isBusy) {
                    if (adapter != null)
                        adapter = null;
                    doLoad();
                    refresh.setRefreshing(true);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                handled=true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only login results are handled. An OK result whose LOGIN extra equals RESULT_LOGIN_OK
        // clears isBusy so doLoad's guard lets the reload through. Any other outcome reopens the
        // login-or-exit prompt.
        if(requestCode==LoginActivity.REQUEST_CODE ){
            if(  resultCode == Activity.RESULT_OK   )
            {
                if(intent.hasExtra("LOGIN") && intent.getIntExtra("LOGIN",-1)==LoginActivity.RESULT_LOGIN_OK) {
                    isBusy=false;
                    doLoad();
                }else
                    Login.showLOGINorEXIT(DatesActivity.this);
            }
            else
                Login.showLOGINorEXIT(DatesActivity.this);
        }

    }
}
