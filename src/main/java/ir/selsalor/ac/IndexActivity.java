/*
 * Shows a paged grid of posts for one index: the pages index, or the posts of an author, a date or
 * a category. The index type, value and title are read when the activity starts. onCreate reads
 * those values, titles the action bar and calls doLoad, which asks the API for page Page + 1 and
 * passes the reply to refreshGrid. refreshGrid advances Page, builds the adapter for the first
 * page or appends later pages, and installs a scroll listener that calls doLoad again at the end
 * of the list. The fields isBusy, Page, CountPages and adapter are shared by these callbacks and
 * decide whether another load may start; pull-to-refresh clears adapter and Page to start over.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Post;
import bejo.jsonapi.Res.ResPosts;

import ir.selsalor.ac.adapters.RecyAdapterPost;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IndexActivity extends AppCompatActivity {
    RecyclerView gridView;
    SwipeRefreshLayout refresh;
    /**
     * Page counts the pages already shown, so the next request asks for Page + 1; it is 0 before
     * the first reply and again after a refresh.
     */
    int Page = 0;
    /**
     * IndexValue is the author or category id, parsed as an int, or the date string sent with the
     * date request; the pages index does not use it.
     */
    private String IndexValue = "0";
    private IndexActivity.TypeIndexs TypeIndex = IndexActivity.TypeIndexs.pages_index;
    boolean showedError = false;
    private String IndexTitle = "";
    private GridLayoutManager layoutManager;
    private View progress;
    /**
     * isBusy is set in each callback's onStart and cleared on success, error or logout; doLoad
     * does nothing while it is true, so repeated scroll events do not stack requests.
     */
    private boolean isBusy;
    /**
     * CountPages holds the total page count from the last reply; once Page reaches it, doLoad
     * stops requesting more.
     */
    private int CountPages;
    /**
     * A null adapter means the next reply is treated as the first page and builds a new grid.
     */
    private RecyAdapterPost adapter = null;
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh while a load is running is ignored. Otherwise clearing adapter and Page
            // lets doLoad's guard pass and makes refreshGrid replace the grid with page 1 instead
            // of appending to it.
            if (!isBusy) {
                if (adapter != null)
                    adapter = null;

                Page = 0;
                doLoad();
                refresh.setRefreshing(true);
            }
        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allnews);

        // Each value is read with a default; a type that cannot be read falls back to pages_index
        // through TypeIndexs.read.
        IndexValue = Config.getIntentAndDataString(this, IntentKeys.VALUE, "");
        TypeIndex = TypeIndexs.read(Config.getIntentAndDataObject(this, IntentKeys.TYPE, TypeIndexs.pages_index.toString()));
        IndexTitle = Config.getIntentAndDataString(this, IntentKeys.TITLE, "");

        progress = findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // Each type has a fixed title, but a non-empty IndexTitle replaces it just below; a
        // category without a title gets an empty title.
        if (TypeIndex == TypeIndexs.pages_index) {
            ab.setTitle(R.string.index_pages);
        } else if (TypeIndex == TypeIndexs.authors_index) {
            ab.setTitle(R.string.auther);
        } else if (TypeIndex == TypeIndexs.dates_index) {
            ab.setTitle(R.string.dates);
        } else if (TypeIndex == TypeIndexs.category_index) {
            ab.setTitle(IndexTitle);
        }
        if (!"".equals(IndexTitle)) {
            ab.setTitle(IndexTitle);
        }

        ab.setDisplayShowTitleEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        gridView = (RecyclerView) findViewById(R.id.recyclerview);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);

        // The first load runs here, after gridView and refresh are found, because the callbacks
        // use both.
        doLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /* =========================================================================
* Methods
* =========================================================================
*/

    private void doLoad() {

        // When online, replies are fetched and written to the cache; when offline, a snackbar
        // warns the user and the request reads only from the cache.
        CacheMode mode = CacheMode.OFFLINE_WRITE;
        if (!JConfig.isNetworkConnected(this)) {
            Config.showSnackbarDefault(this, gridView, getString(R.string.connect_network));
            mode = CacheMode.OFFLINE_READ;
        }

        // A load starts only when idle and either no grid exists yet or more pages remain. For
        // example, with CountPages 3 and Page 3 nothing is requested, while with Page 2 page 3 is
        // requested.
        if (!isBusy && (adapter == null || this.CountPages > this.Page)) {
            if (TypeIndex == TypeIndexs.pages_index) {
                // The four branches differ only in the API call. Each callback sets isBusy in
                // onStart and clears it on every outcome, so the branches must be kept in step.
                ApiUrls.getApi(this).GetPagesIndex(Page + 1, mode, new ApiCallback<ResPosts>(this) {
                    @Override
                    public void onStart() {
                        showProgress(true);
                        isBusy = true;
                    }

                    @Override
                    public void onProgress(int percent) {
                        // onProgress hides the pull-to-refresh spinner, since the progress view
                        // shown in onStart takes over.
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResPosts data) {
                        showProgress(false);
                        refresh.setRefreshing(false);
                        isBusy = false;
                        // CountPages is taken from each reply and refreshGrid then advances Page,
                        // so the guard in doLoad sees both values updated together.
                        CountPages = data.pages;

                        refreshGrid(data.posts, data.post_view);
                    }

                    @Override
                    public void onError(String rawresponse, ApiError apiError) {
                        refresh.setRefreshing(false);
                        // showedError is never reset, so only the first error during this
                        // activity's life shows a toast; later errors only stop the spinners.
                        if (!showedError) {
                            showedError = true;
                            Config.showToastDefault(IndexActivity.this, apiError.ErrorMessage);
                        }
                        showProgress(false);
                        isBusy = false;
                    }

                    @Override
                    public void onLogout(String Message) {
                        super.onLogout(Message);
                        showProgress(false);
                        isBusy = false;
                        // On logout the login-or-exit flow starts; its result comes back through
                        // onActivityResult, which reloads after a successful login.
                        Login.showLOGINorEXIT(this.getContext());
                    }
                });
            } else if (TypeIndex == TypeIndexs.authors_index) {
                // Here IndexValue must be a number, the author id.
                ApiUrls.getApi(this).GetAuthorPosts(Page + 1, Integer.parseInt(IndexValue), mode, new ApiCallback<ResPosts>(this) {
                    @Override
                    public void onStart() {
                        showProgress(true);
                        isBusy = true;
                    }

                    @Override
                    public void onProgress(int percent) {
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResPosts data) {
                        showProgress(false);
                        refresh.setRefreshing(false);

                        CountPages = data.pages;
                        isBusy = false;

                        refreshGrid(data.posts, data.post_view);
                    }

                    @Override
                    public void onError(String rawresponse, ApiError apiError) {
                        refresh.setRefreshing(false);
                        if (!showedError) {
                            showedError = true;
                            Config.showToastDefault(IndexActivity.this, apiError.ErrorMessage);
                        }
                        showProgress(false);
                        isBusy = false;
                    }

                    @Override
                    public void onLogout(String Message) {
                        super.onLogout(Message);
                        showProgress(false);
                        isBusy = false;
                        Login.showLOGINorEXIT(this.getContext());
                    }
                });
            } else if (TypeIndex == TypeIndexs.dates_index) {
                ApiUrls.getApi(this).GetDatePosts(Page + 1, IndexValue, mode, new ApiCallback<ResPosts>(this) {
                    @Override
                    public void onStart() {
                        showProgress(true);
                        isBusy = true;
                    }

                    @Override
                    public void onProgress(int percent) {
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResPosts data) {
                        showProgress(false);
                        refresh.setRefreshing(false);

                        CountPages = data.pages;
                        isBusy = false;

                        refreshGrid(data.posts, data.post_view);
                    }

                    @Override
                    public void onError(String rawresponse, ApiError apiError) {
                        refresh.setRefreshing(false);
                        if (!showedError) {
                            showedError = true;
                            Config.showToastDefault(IndexActivity.this, apiError.ErrorMessage);
                        }
                        showProgress(false);
                        isBusy = false;
                    }

                    @Override
                    public void onLogout(String Message) {
                        super.onLogout(Message);
                        showProgress(false);
                        isBusy = false;
                        Login.showLOGINorEXIT(this.getContext());
                    }
                });
            } else if (TypeIndex == TypeIndexs.category_index) {
                ApiUrls.getApi(this).GetCategoryPosts(Page + 1, Integer.parseInt(IndexValue), mode, new ApiCallback<ResPosts>(this) {
                    @Override
                    public void onStart() {
                        showProgress(true);
                        isBusy = true;
                    }

                    @Override
                    public void onProgress(int percent) {
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResPosts data) {
                        showProgress(false);
                        refresh.setRefreshing(false);

                        CountPages = data.pages;
                        isBusy = false;

                        refreshGrid(data.posts, data.post_view);
                    }

                    @Override
                    public void onError(String rawresponse, ApiError apiError) {
                        refresh.setRefreshing(false);
                        if (!showedError) {
                            showedError = true;
                            Config.showToastDefault(IndexActivity.this, apiError.ErrorMessage);
                        }
                        showProgress(false);
                        isBusy = false;
                    }

                    @Override
                    public void onLogout(String Message) {
                        super.onLogout(Message);
                        showProgress(false);
                        isBusy = false;
                        Login.showLOGINorEXIT(this.getContext());
                    }
                });
            }
        }
    }

    /**
     * Page is advanced before the grid is touched, so it counts pages received, including a page
     * with an empty post list.
     */
    protected void refreshGrid(List<Post> posts, String PostLayout) {
        Page++;

        if (adapter == null) {
            // The layout name sent by the server picks both the item layout and the column count;
            // an empty name falls back to one_news_large.
            if ("".equals(PostLayout))
                PostLayout = "one_news_large";

            // Looks up an integer resource named columns_ plus the layout, for example
            // columns_one_news_large, with R.integer.columns as the default; col is a resource id
            // that getInteger resolves below.
            int col = Config.getStringResourceByName(this, "integer", "columns_" + PostLayout, R.integer.columns);
            if (col <= 0)
                col = R.integer.columns;

            layoutManager = new GridLayoutManager(this, this.getResources().getInteger(col));
            gridView.setLayoutManager(layoutManager);
            adapter = new RecyAdapterPost(this, PostLayout, posts, null);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(posts);
        }

        // Old listeners are removed first, so only one listener remains rather than one per loaded
        // page.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // This fires at the bottom of the list. With 6 visible items, the first at
                        // position 14 and 20 items in all, 6 + 14 >= 20, so the next page is
                        // requested; doLoad's guard drops repeated calls.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            doLoad();
                        }
                    } catch (Exception ignored) {
                    }
            }
        });
    }

    /**
     * Toggles the view found as R.id.fab, which serves as the loading indicator.
     */
    public void showProgress(boolean show) {
        if (!show) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

/* =========================================================================
* Life cycle Event
* =========================================================================
*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow enabled in onCreate acts as the back button.
                IndexActivity.this.onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request is handled here. A successful login clears isBusy and reloads the
        // next page, while any other result shows the login-or-exit choice again.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
                    isBusy = false;
                    doLoad();
                } else {
                    Login.showLOGINorEXIT(this);
                }
            } else {
                Login.showLOGINorEXIT(this);
            }
        }
    }

    public enum TypeIndexs {
        pages_index,
        authors_index,
        dates_index,
        category_index;

        /**
         * Turns the value from the intent into a constant by name; null, or a name that matches no
         * constant, ends in the catch and yields pages_index.
         */
        public static TypeIndexs read(Object val) {
            TypeIndexs data;
            try {
                if (TextUtils.isDigitsOnly(val.toString()))
                    data = (TypeIndexs) val;
                else
                    data = TypeIndexs.valueOf(val.toString());
            } catch (Exception e) {
                data = pages_index;
            }
            return data;
        }
    }


    /**
     * Keys under which the launching intent passes the index value, type and title that onCreate
     * reads.
     */
    public class IntentKeys {
        public static final String VALUE = "value";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the span count is reset to the default columns resource,
        // not the per-layout value chosen in refreshGrid; before the first page there is no grid.
        if (layoutManager != null)
            layoutManager.setSpanCount(getResources().getInteger(R.integer.columns));
    }

}
