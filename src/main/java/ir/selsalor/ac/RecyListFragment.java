/*
 * Shows a paged grid of posts for one category, or for all posts when no category is set, and
 * loads the next page when the user scrolls to the end. getData asks the API for page Page + 1,
 * and its callbacks hand each result to refreshList. refreshList builds the adapter on the first
 * page and appends later pages, while isBusy keeps one request in flight at a time. Root views are
 * cached per category id in a static map, so a recreated view reuses the list already loaded.
 * Pull-to-refresh resets the paging state and loads again from page 1.
 */
package ir.selsalor.ac;

import bejo.jsonapi.JConfig;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.Category;
import bejo.jsonapi.Res.ResPosts;

import ir.selsalor.ac.adapters.RecyAdapterPost;

import java.util.HashMap;

public class RecyListFragment extends Fragment {

    /**
     * Static cache of root views keyed by category id, with -1 for the list without a category. It
     * is shared by every instance and outlives any one fragment, so a later fragment for the same
     * id gets the earlier one's view and its loaded list.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, View> listFragments = new HashMap<>();
    public Category CATEGORY = null;
    /**
     * Number of pages already loaded. getData requests Page + 1, and refreshList increments it
     * when a page arrives.
     */
    public int Page = 0;
    RecyclerView gridView;
    /**
     * Total page count reported by the server in the last result; paging stops once Page reaches
     * it.
     */
    int CountTotal;
    /**
     * True from a request's onStart until its success, error or logout callback. getData and
     * pull-to-refresh do nothing while it is set.
     */
    boolean isBusy = false;
    private GridLayoutManager layoutManager;
    SwipeRefreshLayout refresh;
    View rootView;
    private View progress;
    private RecyAdapterPost adapter = null;
    /**
     * Clearing adapter, CountTotal and Page makes the next refreshList build a new adapter from
     * page 1 instead of appending. The refresh is ignored while a request runs, so it never
     * overlaps a page load.
     */
    private SwipeRefreshLayout.OnRefreshListener updateByRefresh
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isBusy) {
                adapter = null;
                CountTotal = 0;
                Page = 0;
                getData();
                refresh.setRefreshing(true);
            }
        }
    };
    /**
     * Layout name used to pick the columns_ resource and the adapter's item layout. It is replaced
     * by the category's post_view when the first page of a category arrives.
     */
    String layout = "one_news_large";

    /**
     * Sets the category and layout before the fragment is shown, and returns this so the call can
     * be chained. onCreateView reads CATEGORY to choose the cache key.
     */
    public RecyListFragment init(Category cat, String layout) {
        CATEGORY = cat;
        this.layout = layout;
        return this;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int id = (CATEGORY == null) ? -1 : CATEGORY.id;
        // A cached view is returned without inflating or loading anything. It is first detached
        // from its old parent, because Android refuses to add a view that already has one.
        if (listFragments.containsKey(id)) {
            rootView = listFragments.get(id);
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            }
            return listFragments.get(id);
        }
        // First view for this id: inflate it, wire pull-to-refresh, start loading page 1, then
        // cache the view.
        rootView = inflater.inflate(R.layout.fragment_cheese_recy, container, false);
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(updateByRefresh);
        progress = rootView.findViewById(R.id.fab);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setNestedScrollingEnabled(true);
        }
        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        getData();
        listFragments.put(id, rootView);
        return rootView;
    }


    private RecyclerView.LayoutManager setManager() {
        // Looks up the id of the integer resource named columns_ plus the layout, with
        // R.integer.columns passed as the default; getInteger then reads the column count from
        // that id.
        final int col = Config.getStringResourceByName(getContext(), "integer", "columns_" + layout, R.integer.columns);
        layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(col));
        // With sliders, the first item spans the whole row and every other item takes one column.
        // Example: with 3 columns, position 0 takes all 3 and positions 1 to 3 share the next row.
        if (CATEGORY != null && CATEGORY.sliders != null && CATEGORY.sliders.size() > 0) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int span = getContext().getResources().getInteger(col);
                    if (position != 0)
                        span = 1;
                    return span;
                }
            });
        }
        return layoutManager;
    }

    /**
     * Re-reads the column resource so orientation-specific values apply. layoutManager is null
     * until this fragment's first page arrives, and then there is nothing to update.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int col = Config.getStringResourceByName(getContext(), "integer", "columns_" + layout, R.integer.columns);
        int count = getContext().getResources().getInteger(col);
        if (layoutManager != null)
            layoutManager.setSpanCount(count);
    }

    private void getData() {

        if (isBusy)
            return;

        // Stops once all pages are loaded. Example: data.pages is 4 and four pages were appended,
        // so Page is 4 and 4 <= 4 returns. adapter is null before the first page or after a
        // refresh, so that case always loads.
        if (adapter != null && CountTotal <= Page)
            return;

        // With a network the response is fetched and written to the cache; without one, the
        // request reads the cache instead.
        CacheMode mode = CacheMode.OFFLINE_WRITE;

        if (!JConfig.isNetworkConnected(getContext()))
            mode = CacheMode.OFFLINE_READ;

        if (CATEGORY != null) {
            // Asks for the next page only; Page itself changes in refreshList, not here.
            ApiUrls.getApi(getContext()).GetCategoryPosts(Page + 1, CATEGORY.id, mode, new ApiCallback<ResPosts>(getContext()) {

                @Override
                public void onStart() {
                    isBusy = true;
                    MainActivity.showProgress(true);
                }

                @Override
                public void onProgress(int percent) {
                    // onProgress only stops the refresh spinner and leaves isBusy alone. Clearing
                    // the busy flag is left to the success, error and login callbacks.
                    refresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(ResPosts data) {
                    // refreshList runs while isBusy is still set, so a scroll it triggers cannot
                    // start another request before CountTotal is updated.
                    refreshList(data);
                    CountTotal = data.pages;
                    isBusy = false;
                    refresh.setRefreshing(false);
                    MainActivity.showProgress(false);
                }

                @Override
                public void onError(String Data, ApiError err) {
                    isBusy = false;
                    refresh.setRefreshing(false);
                    MainActivity.showProgress(false);
                    // The error is reported in a snackbar on this fragment's view, and the list
                    // keeps what was already loaded.
                    Config.showSnackbarDefault(getContext(), getView(), err.toString());
                }

                @Override
                public void onLogout(String RegisterURL) {
                    super.onLogout(RegisterURL);
                    isBusy = false;
                    MainActivity.showProgress(false);
                    refresh.setRefreshing(false);
                    // After a logout the user is sent to log in or leave. The paging state is
                    // kept, so nothing reloads here.
                    Login.showLOGINorEXIT(getContext());
                }
            });
        } else {

            // Same flow as the category branch, but for the unfiltered post list.
            ApiUrls.getApi(getContext()).GetPosts(Page + 1, mode, new ApiCallback<ResPosts>(getContext()) {
                @Override
                public void onStart() {
                    isBusy = true;
                    MainActivity.showProgress(true);
                }

                @Override
                public void onProgress(int percent) {
                    refresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(ResPosts data) {
                    refreshList(data);
                    CountTotal = data.pages;
                    isBusy = false;
                    refresh.setRefreshing(false);
                    MainActivity.showProgress(false);
                }

                @Override
                public void onError(String Data, ApiError err) {
                    isBusy = false;
                    refresh.setRefreshing(false);
                    MainActivity.showProgress(false);
                    Config.showSnackbarDefault(getContext(), getView(), err.toString());

                }

                @Override
                public void onLogout(String RegisterURL) {
                    super.onLogout(RegisterURL);
                    isBusy = false;
                    Login.showLOGINorEXIT(getContext());
                    refresh.setRefreshing(false);
                    MainActivity.showProgress(false);
                }
            });
        }
    }

    protected void refreshList(ResPosts res) {
        // Counts the page before building or appending, so Page matches the number of pages shown.
        Page++;
        if (adapter == null) {
            // The category's post_view overrides the layout given to init, and setManager reads it
            // to choose the column count.
            layout = (CATEGORY != null) ? CATEGORY.post_view : layout;
            gridView.setLayoutManager(setManager());
            adapter = new RecyAdapterPost(getContext(), layout, res.posts, (CATEGORY != null) ? CATEGORY.sliders : null);
            gridView.setAdapter(adapter);
        } else {
            adapter.addAll(res.posts);
        }
        // The listener of the previous page is replaced, so a scroll runs getData once.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end. Example: 20 items, first visible
                // position 14 and 6 on screen give 20 >= 20, so the next page is requested.
                // getData itself drops the call while busy or when no pages remain, and exceptions
                // from the layout manager are swallowed.
                if (dy > 0) {
                    try {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            getData();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

}
