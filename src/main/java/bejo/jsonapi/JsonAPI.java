/*
 * Client for a JSON web API that serves post lists, single posts, categories, authors, date
 * archives, comments and user accounts. Each public request method fills a parameter map with one
 * of the private URL_ builders. The builder stamps in the shared UN, PW and AK settings and a
 * joapp action name from the JSON enum. The method then starts an ApiTask on AsyncTask's thread
 * pool against ApiUrls.URL, and an anonymous ApiCallback screens each successful result before
 * passing it on to the caller's callback. The constructor must run first because it fills the
 * static cache paths that ClearCashPost reads; getPostDataString turns a parameter map into the
 * encoded query text that ClearCashPost hashes into a cache file name.
 */
package bejo.jsonapi;

import android.os.AsyncTask;

import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiTask;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.Res.ResAuthors;
import bejo.jsonapi.Res.ResCategorys;
import bejo.jsonapi.Res.ResDates;
import bejo.jsonapi.Res.ResPost;
import bejo.jsonapi.Res.ResPosts;
import bejo.jsonapi.Res.Response;
import bejo.woo.WcApi;

import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances hold mutable request settings that each builder reads when a request method is called.
 * Changing PageCount or Order therefore affects the next request but not a task already started.
 * The cache path fields are static, so every instance shares them, and they hold whatever the most
 * recently constructed instance wrote.
 */
public class JsonAPI {
    /**
     * Sent as "api_version" with the category index.
     */
    final String API_VERSION = "4";

    /**
     * Root folder for the Images and Datas subfolders. It stays null until the constructor assigns
     * it, and CashRefresh builds both subpaths from it by plain string concatenation.
     */
    public static String CachePath = null;

    /**
     * Created last in the constructor and handed this instance, so by then the static cache paths
     * are already filled in.
     */
    public WcApi WO;

    public static boolean UsingWoocommerce = false;
    /* settings */
    public String AK = "", UN = "", PW = "";
    /**
     * Turned into the count parameter, e.g. 20 becomes "20". The posts, search, author, pages,
     * date and category list builders send it; the single-post, about and comment builders do not.
     */
    public int PageCount = 20;                                  // número de publicaciones por página
    /**
     * Sent as post_type by the posts, search, author, date and category list builders.
     * URL_GET_PAGES_INDEX always sends "page" instead, and URL_GET_POST sends "any" regardless of
     * this field.
     */
    public String PageType = "any";                             // tipo de publicación
    /**
     * Sent as date_format by nearly every builder. In the query text URLEncoder turns each slash
     * into %2F, so the default goes out as "Y%2Fm%2Fd".
     */
    public String DateFormat = "Y/m/d";                         // formato Date
    /**
     * Comma-separated field list sent as include by the list builders. Each comma is encoded as
     * %2C in the query text.
     */
    public String IncludePosts = "id,title,author,date,comment_count,thumbnail,type,excerpt,attachments,url,modified";                               // Params
    /**
     * ExcludePost and IncludePost are read only by URL_GET_POST and URL_GET_ABOUT. With
     * IncludePost left empty, those requests carry an include key with an empty value.
     */
    public String ExcludePost = "comments";                     // campos excluidos por publicación
    public String IncludePost = "";                             // Carga más información por publicación
    /**
     * Sent as order by the list builders only. Single-post, about, comment and index requests do
     * not carry it.
     */
    public String Order = "desc";                               // desc = decending (default), asc = ascending

    public Author USER = null;

    /**
     * Static and shared by all instances. CashRefresh writes DatasCachePath and ImagesCachePath
     * from CachePath, and ClearCashPost reads DatasCachePath to locate a post's cache file.
     */
    public static String
            ErrorLoadData = "Error Load Data",
            DatasCachePath,
            ImagesCachePath;

    /**
     * The order matters: CachePath must be set before CashRefresh derives the subfolders from it,
     * and WO is built only after both paths exist. A null cachePath concatenates to a relative
     * path that begins with the text "null".
     */
    public JsonAPI(String cachePath) {
        CachePath = cachePath;
        CashRefresh();
        WO=new WcApi(this);
    }

    /**
     * Ensures both cache subfolders exist under CachePath. Each folder gets its own try block, so
     * a failure on Images still lets Datas be attempted.
     */
    private void CashRefresh(){
        try {
            // The static path is assigned before any disk work. It therefore keeps its value even
            // when the folder cannot be created later.
            ImagesCachePath = CachePath + File.separator + "Images";
            File appDir = new File(ImagesCachePath);
            // The folder is only created when nothing exists at that path. The boolean result of
            // mkdirs is not checked, so a failed creation is silent.
            if (!appDir.exists() && !appDir.isDirectory()) {
                appDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same steps as the Images folder. This is the folder whose files ClearCashPost
            // deletes.
            DatasCachePath = CachePath + File.separator + "Datas";
            File appDir = new File(DatasCachePath);
            if (!appDir.exists() && !appDir.isDirectory()) {
                appDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action names for the joapp parameter. Builders call toString on a constant, which for an
     * enum returns its declared name: get_posts becomes "get_posts". Renaming a constant therefore
     * changes the action sent to the server.
     */
    enum JSON {
        get_posts,
        get_post,
        get_date_posts,
        get_category_index,
        get_category_posts,
        get_author_index,
        get_author_posts,
        get_search_results,
        get_date_index,
        get_user,
        register_user,
        get_register_link,
        submit_comment,
        get_comment,
        get_about,
        set_user_nickname
    }


    /**
     * Requests one page of posts using the current list settings; PageIndex goes out unchanged as
     * page. With the defaults, GetPosts(2, …) sends count=20, page=2, post_type=any,
     * date_format=Y/m/d and order=desc. The caller's mode is passed through to ApiTask, and
     * results arrive only through getterInterface.
     */
    public void GetPosts(int PageIndex, final CacheMode chashMode, final ApiCallback<ResPosts> getterInterface) {
        // Raw Class of the expected response type, handed to ApiTask as the type to turn the reply
        // into.
        Class c = ResPosts.class;
        // Built at call time, so later changes to the settings fields do not alter this request.
        final HashMap<String, String> params = URL_GET_POSTS(PageIndex);
        // getterInterface must be non-null, since its context is read here to build the wrapper
        // callback. The wrapper forwards start, progress, logout and error events unchanged and
        // intercepts only onSuccess.
        ApiTask<ResPosts> task = new ApiTask<>(c, new ApiCallback<ResPosts>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPosts Data) {
                // Result screening is shared by nearly all request methods. A non-null result
                // without an error goes to onSuccess. An error result whose status is "login"
                // becomes onLogout with details. Any other error becomes ERROR_JSON_READ carrying
                // Data.error, and a null result becomes ERROR_PARSING_OR_PROCESSING.
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                // equals is called on status itself, so an error result with a
                                // null status throws. The catch below then reports it as a parsing
                                // error rather than a logout.
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            // A null result is reported with the log text that Response.getLog
                            // produces for it and the fixed message "ERROR PARS DATA".
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    // Catches any exception raised in this block, including one thrown by the
                    // caller's own onSuccess. A caller can therefore see onSuccess begin and then
                    // also receive onError.
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }
        }, chashMode, params);
        // THREAD_POOL_EXECUTOR lets several of these tasks run at once instead of queueing on
        // AsyncTask's default serial executor. ApiUrls.URL is passed as the task's single
        // argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Same flow and screening as GetPosts, with the search text added to the parameters.
     * URLEncoder encodes the text, so "red shoes" is sent as search=red+shoes. A null Search makes
     * the encoding step throw.
     */
    public void GetSearchResults(int PageIndex, String Search, final CacheMode mode, final ApiCallback<ResPosts> getterInterface) {
        Class c = ResPosts.class;
        final HashMap<String, String> params = URL_GET_SEARCH_RESULTS(PageIndex, Search);
        ApiTask<ResPosts> task = new ApiTask<>(c, new ApiCallback<ResPosts>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPosts Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Lists posts for one author: AuthorID goes out as id next to the usual paging, type, date,
     * include and order settings. The caller's cache mode is passed through.
     */
    public void GetAuthorPosts(int PageIndex, int AuthorID, CacheMode mode, final ApiCallback<ResPosts> getterInterface) {
        Class c = ResPosts.class;
        final HashMap<String, String> params = URL_GET_AUTHOR_POSTS(PageIndex, AuthorID);
        ApiTask<ResPosts> task = new ApiTask<>(c, new ApiCallback<ResPosts>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPosts Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Lists pages rather than posts. It uses the get_posts action but forces post_type to "page",
     * so PageType has no effect here.
     */
    public void GetPagesIndex(int page, final CacheMode mode, final ApiCallback<ResPosts> getterInterface) {
        Class c = ResPosts.class;
        final HashMap<String, String> params = URL_GET_PAGES_INDEX(page);
        ApiTask<ResPosts> task = new ApiTask<>(c, new ApiCallback<ResPosts>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPosts Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Fetches the category index with no paging. This is the only request that also sends
     * api_version, taken from API_VERSION.
     */
    public void GetCategorys(final CacheMode chashMode, final ApiCallback<ResCategorys> getterInterface) {
        Class c = ResCategorys.class;
        final HashMap<String, String> params = URL_GET_CATEGORY_INDEX();
        ApiTask<ResCategorys> task = new ApiTask<>(c, new ApiCallback<ResCategorys>(getterInterface.getContext()) {
            @Override
            public void onStart() {

                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResCategorys Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, chashMode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);

    }

    /**
     * Lists posts for one date value, which goes out unchanged as the date parameter beside the
     * paging settings. Its format is whatever the caller supplies; nothing here checks it.
     */
    public void GetDatePosts(int PageIndex, String date, CacheMode mode, final ApiCallback<ResPosts> getterInterface) {
        Class c = ResPosts.class;
        final HashMap<String, String> params = URL_GET_DATE_POSTS(PageIndex, date);
        ApiTask<ResPosts> task = new ApiTask<>(c, new ApiCallback<ResPosts>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPosts Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);

    }

    /**
     * Lists posts in one category: page becomes the page parameter and id the id parameter, plus
     * the same list settings as GetPosts.
     */
    public void GetCategoryPosts(int page, int id, final CacheMode mode, final ApiCallback<ResPosts> getterInterface) {
        Class c = ResPosts.class;
        final HashMap<String, String> params = URL_GET_CATEGORY_POSTS(page, id);
        ApiTask<ResPosts> task = new ApiTask<>(c, new ApiCallback<ResPosts>(getterInterface.getContext()) {
            @Override
            public void onStart() {

                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPosts Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Fetches the author index. The request carries only the credentials and the action, so it has
     * no paging.
     */
    public void GetAuthorIndex(CacheMode mode, final ApiCallback<ResAuthors> getterInterface) {
        Class c = ResAuthors.class;
        final HashMap<String, String> params = URL_GET_AUTHOR_INDEX();
        ApiTask<ResAuthors> task = new ApiTask<>(c, new ApiCallback<ResAuthors>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResAuthors Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Loads comments with the get_comment action, sending id as post_id. The reply is parsed as a
     * ResPost and screened like the other requests.
     */
    public void GetCommentsPost(int id, final CacheMode mode, final ApiCallback<ResPost> getterInterface) {
        Class c = ResPost.class;
        final HashMap<String, String> params = URL_GET_COMMENTS(id);
        ApiTask<ResPost> task = new ApiTask<>(c, new ApiCallback<ResPost>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPost Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }


        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Logs in with the given credentials, which replace UN and PW for this one request only.
     * Nothing here copies them into UN or PW, and the cache mode is always OFF_CACHE.
     */
    public void GetUserLogin(String USERNAME, String PASSWORD, final ApiCallback<ResAuthors> getterInterface) {
        Class c = ResAuthors.class;
        final HashMap<String, String> params = URL_GET_USER_LOGIN(USERNAME, PASSWORD);
        ApiTask<ResAuthors> task = new ApiTask<>(c, new ApiCallback<ResAuthors>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResAuthors Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }


        }, CacheMode.OFF_CACHE, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Registers an account with the given username, password and mail, always with OFF_CACHE. A
     * result without an error reaches onSuccess as a ResAuthors.
     */
    public void GetUserRegister(String USERNAME, String PASSWORD, String MAIL, final ApiCallback<ResAuthors> getterInterface) {
        Class c = ResAuthors.class;
        final HashMap<String, String> params = URL_GET_USER_REGISTER(USERNAME, PASSWORD, MAIL);
        ApiTask<ResAuthors> task = new ApiTask<>(c, new ApiCallback<ResAuthors>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResAuthors Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }


        }, CacheMode.OFF_CACHE, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Unlike the other requests, this one delivers a String and skips the hasError screening.
     * Success depends only on whether the reply's details text contains "http".
     */
    public void GetRegisterLink(final ApiCallback<String> getterInterface) {
        Class c = Response.class;
        final HashMap<String, String> params = URL_GET_REGISTER_LINK();
        ApiTask<Response> task = new ApiTask<>(c, new ApiCallback<Response>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(Response data) {
                try {
                    if (!data.details.contains("http")) {
                        getterInterface.onError(new Gson().toJson(data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, data.error));
                    } else {
                        getterInterface.onSuccess(data.details);

                    }
                } catch (Exception e) {
                    // A null reply or null details throws NullPointerException inside the try.
                    // That lands here, and Gson serialises a null reply as the text "null".
                    getterInterface.onError(new Gson().toJson(data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "Error Parsing Data..."));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }


        }, CacheMode.OFF_CACHE, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
    }

    /**
     * Fetches the date archive index with the caller's cache mode and the shared result screening.
     */
    public void GetDateIndex(CacheMode mode, final ApiCallback<ResDates> getterInterface) {
        Class c = ResDates.class;
        final HashMap<String, String> params = URL_GET_DATE_INDEX();
        ApiTask<ResDates> task = new ApiTask<>(c, new ApiCallback<ResDates>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResDates Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }


        }, mode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);

    }


    /**
     * Deletes the cached copy of one post, if present. Any exception is swallowed, so the call
     * never fails outward.
     */
    public void ClearCashPost(int id) {
        try {
            // Rebuilds the same query text a GetPost(id) request would use, from the current UN,
            // PW, AK, DateFormat, IncludePost and ExcludePost. If those settings change between
            // fetching and clearing, the hash differs and no file matches.
            String URLMAIN = ApiUrls.URL + "?" + getPostDataString(URL_GET_POST(id));
            // The file name is JConfig.md5 of the full URL plus "?" plus the query, placed inside
            // DatasCachePath.
            String cachePath = DatasCachePath + File.separator + JConfig.md5(URLMAIN);
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the started task so the caller holds a reference to it. The id -1 is reserved: it is
     * routed to GetAbout instead of a get_post request.
     */
    public ApiTask GetPost(int id, final CacheMode chashMode, final ApiCallback<ResPost> getterInterface) {

        ApiTask task;
        // With -1, GetAbout builds and starts its own task, and that task is what this method
        // returns.
        if (id == -1) {
            task = GetAbout(chashMode, getterInterface);
        } else {
            Class c = ResPost.class;
            final HashMap<String, String> params = URL_GET_POST(id);
            task = new ApiTask<>(c, new ApiCallback<ResPost>(getterInterface.getContext()) {
                @Override
                public void onStart() {
                    getterInterface.onStart();
                }

                @Override
                public void onProgress(int Line) {
                    getterInterface.onProgress(Line);
                }

                @Override
                public void onSuccess(ResPost Data) {
                    try {
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                    else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
                        }
                    } catch (Exception e) {
                        getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                    }
                }

                @Override
                public void onError(String data, ApiError err) {
                    getterInterface.onError(data, err);
                }

                @Override
                public void onLogout(String RegisterURL) {
                    getterInterface.onLogout(RegisterURL);
                }
            }, chashMode, params);
            // An explicit one-element array is the same as the varargs form the other methods use.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApiUrls.URL});
        }
        return task;
    }

    /**
     * Loads the about content with the get_about action, using the single-post include and exclude
     * settings. It returns the started task, which GetPost also hands back for id -1.
     */
    public ApiTask GetAbout(final CacheMode chashMode, final ApiCallback<ResPost> getterInterface) {
        Class c = ResPost.class;
        final HashMap<String, String> params = URL_GET_ABOUT();
        ApiTask<ResPost> task = new ApiTask<>(c, new ApiCallback<ResPost>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResPost Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, chashMode, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);
        return task;
    }


    /**
     * Posts a comment, always with OFF_CACHE. RATE is turned into text with Java float formatting,
     * so 4f is sent as rating=4.0 and 3.5f as rating=3.5. CONTENT is sent URL-encoded as
     * comment_content.
     */
    public void SubmitComment(int POST_ID, float RATE, String CONTENT, final ApiCallback<Response> getterInterface) {
        Class c = Response.class;
        final HashMap<String, String> params = URL_SUBMIT_COMMENT(POST_ID, RATE, CONTENT);
        ApiTask<Response> task = new ApiTask<>(c, new ApiCallback<Response>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(Response Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);

            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, CacheMode.OFF_CACHE, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);

    }


    /**
     * Sends a new nickname, always with OFF_CACHE. Nothing here changes local state; the updated
     * author data arrives only through onSuccess.
     */
    public void SetUserNickname(String NICKNAME, final ApiCallback<ResAuthors> getterInterface) {
        Class c = ResAuthors.class;
        final HashMap<String, String> params = URL_SET_USER_NICKNAME(NICKNAME);
        ApiTask<ResAuthors> task = new ApiTask<>(c, new ApiCallback<ResAuthors>(getterInterface.getContext()) {
            @Override
            public void onStart() {
                getterInterface.onStart();
            }

            @Override
            public void onProgress(int Line) {
                getterInterface.onProgress(Line);
            }

            @Override
            public void onSuccess(ResAuthors Data) {
                try {
                    if (getterInterface != null) {
                        if (Data != null) {
                            if (!Data.hasError()) {
                                getterInterface.onSuccess(Data);
                            } else {
                                if (Data.status.equals("login")) getterInterface.onLogout(Data.details);
                                else getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error));
                            }
                        } else {
                            getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                        }
                    }
                } catch (Exception e) {
                    getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                }
            }

            @Override
            public void onError(String data, ApiError err) {
                getterInterface.onError(data, err);
            }

            @Override
            public void onLogout(String RegisterURL) {
                getterInterface.onLogout(RegisterURL);
            }
        }, CacheMode.OFF_CACHE, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.URL);

    }

    /**
     * Parameters for a post list. With page 1 and the defaults, the map holds joapp=get_posts,
     * count=20, page=1, post_type=any, date_format=Y/m/d, the IncludePosts list and order=desc,
     * plus the three credential keys.
     */
    private HashMap<String, String> URL_GET_POSTS(int page) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_posts.toString());                // example => api?joapp=get_posts
        p.put("count", "" + PageCount);                           // example => api?joapp=get_posts&count=20
        p.put("page", "" + page);                                 // example => api?joapp=get_posts&page=1
        p.put("post_type", PageType);                             // example => api?joapp=get_posts&post_type=post
        p.put("date_format", DateFormat);                             // example => api?joapp=get_posts&date_format=Y-m-d
        p.put("include", IncludePosts);                                     // include = optional parameters naming API
        p.put("order", Order);                                    // order = desc = decending (default), asc = ascending
        return p;
    }

    /**
     * Same keys as URL_GET_POSTS, with get_search_results as the action and search added.
     */
    private HashMap<String, String> URL_GET_SEARCH_RESULTS(int page, String Search) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_search_results.toString());             // example => api?joapp=get_search_results
        p.put("search", Search);                             // example => api?joapp=get_search_results&search=search%20string
        p.put("count", "" + PageCount);                           // example => api?joapp=get_search_results&count=20
        p.put("page", "" + page);                                 // example => api?joapp=get_search_results&page=1
        p.put("post_type", PageType);                             // example => api?joapp=get_search_results&post_type=post
        p.put("date_format", DateFormat);                         // example => api?joapp=get_search_results&date_format=Y-m-d
        p.put("include", IncludePosts);                               // include = optional parameters naming API
        p.put("order", Order);                                    // order = desc = decending (default), asc = ascending
        return p;
    }

    /**
     * Same keys as URL_GET_POSTS, with get_author_posts as the action and the author's id added.
     */
    private HashMap<String, String> URL_GET_AUTHOR_POSTS(int page, int AuthorID) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_author_posts.toString());           // example => api?joapp=get_author_posts
        p.put("id", "" + AuthorID);                                 // example => api?joapp=get_author_posts&id=123
        p.put("count", "" + PageCount);                           // example => api?joapp=get_author_posts&count=20
        p.put("page", "" + page);                                 // example => api?joapp=get_author_posts&page=1
        p.put("post_type", PageType);                             // example => api?joapp=get_author_posts&post_type=post
        p.put("date_format", DateFormat);                             // example => api?joapp=get_author_posts&date_format=Y-m-d
        p.put("include", IncludePosts);                                     // include = optional parameters naming API
        p.put("order", Order);                                    // order = desc = decending (default), asc = ascending
        return p;
    }


    /**
     * Same as URL_GET_POSTS, except post_type is fixed to "page".
     */
    private HashMap<String, String> URL_GET_PAGES_INDEX(int page) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_posts.toString());                // example => api?joapp=get_posts
        p.put("page", "" + page);                                 // example => api?joapp=get_posts&page=1
        p.put("count", "" + PageCount);                           // example => api?joapp=get_posts&count=20
        p.put("post_type", "page");                               // example => api?joapp=get_posts&post_type=page
        p.put("date_format", DateFormat);                             // example => api?joapp=get_posts&date_format=Y-m-d
        p.put("include", IncludePosts);                                            // include = optional parameters naming API
        p.put("order", Order);                                    // order = desc = decending (default), asc = ascending
        return p;
    }

    /**
     * Like URL_GET_POSTS with get_date_posts as the action, plus the caller's date value.
     */
    private HashMap<String, String> URL_GET_DATE_POSTS(int page, String date) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_date_posts.toString());                // example => api?joapp=get_date_posts
        p.put("page", "" + page);                                 // example => api?joapp=get_date_posts&page=1
        p.put("count", "" + PageCount);                           // example => api?joapp=get_date_posts&count=20
        p.put("post_type", PageType);                             // example => api?joapp=get_date_posts&post_type=post
        p.put("date_format", DateFormat);                             // example => api?joapp=get_date_posts&date_format=Y-m-d
        p.put("include", IncludePosts);                                                // include = optional parameters naming API
        p.put("order", Order);                                    // order = desc = decending (default), asc = ascending
        p.put("date", date);
        return p;
    }


    /**
     * Single-post parameters. There is no count, page or order; post_type is fixed to "any";
     * include and exclude come from IncludePost and ExcludePost. ClearCashPost depends on this
     * exact map to find a post's cache file.
     */
    private HashMap<String, String> URL_GET_POST(int id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_post.toString());                     // example => api?joapp=get_post
        p.put("id", "" + id);                                         // example => api?joapp=get_post&id=123
        p.put("post_type", "any");                                    // example => api?joapp=get_post&post_type=any
        p.put("date_format", DateFormat);                             // example => api?joapp=get_post&date_format=Y-m-d
        p.put("include", IncludePost);                                                 // include = optional parameters naming API
        p.put("exclude", ExcludePost);                                                 // exclude = optional parameters naming API
        return p;
    }

    /**
     * Like URL_GET_POST but with no id or post_type, and get_about as the action.
     */
    private HashMap<String, String> URL_GET_ABOUT() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_about.toString());                     // example => api?joapp=get_about
        p.put("date_format", DateFormat);                             // example => api?joapp=get_about&date_format=Y-m-d
        p.put("include", IncludePost);                                                 // include = optional parameters naming API
        p.put("exclude", ExcludePost);                                                 // exclude = optional parameters naming API
        return p;
    }

    /**
     * A get_post request whose include is fixed to "comments" and which carries no exclude key.
     */
    private HashMap<String, String> URL_GET_COMMENTS_POST(int id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_post.toString());                     // example => api?joapp=get_post
        p.put("id", "" + id);                                         // example => api?joapp=get_post&id=123
        p.put("post_type", "any");                                    // example => api?joapp=get_post&post_type=any
        p.put("date_format", DateFormat);                             // example => api?joapp=get_post&date_format=Y-m-d
        p.put("include", "comments");                                                 // include = optional parameters naming API
        return p;
    }

    /**
     * Comment request keyed by post_id rather than id, with the current date format.
     */
    private HashMap<String, String> URL_GET_COMMENTS(int post_id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_comment.toString());                  // example => api?joapp=get_comment
        p.put("post_id", "" + post_id);                               // example => api?joapp=get_comment&post_id=123
        p.put("date_format", DateFormat);                             // example => api?joapp=get_comment&date_format=Y-m-d
        return p;
    }

    /**
     * The category index request takes no arguments. The version text is sent alongside the
     * credentials and action.
     */
    private HashMap<String, String> URL_GET_CATEGORY_INDEX() {
        HashMap<String, String> p = new HashMap<>();
        p.put("api_version", API_VERSION);
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_category_index.toString());           // example => api?joapp=get_category_index
        return p;
    }

    /**
     * Comment submission. The rating is a float turned into text, and the content is passed as
     * given.
     */
    private HashMap<String, String> URL_SUBMIT_COMMENT(int POST_ID, float RATE, String CONTENT) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("post_id", "" + POST_ID);                       // example => api?joapp=submit_comment&post_id=123
        p.put("rating", "" + RATE);                              // example => api?joapp=submit_comment&rating=4.0
        p.put("comment_content", CONTENT);                    // example => api?joapp=submit_comment&comment_content=TEST
        p.put("joapp", JSON.submit_comment.toString());      // example => api?joapp=submit_comment
        return p;
    }

    /**
     * Nickname update. The nickname is passed as given and URL-encoded later by getPostDataString.
     */
    private HashMap<String, String> URL_SET_USER_NICKNAME(String NICKNAME) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("nickname", NICKNAME);                                  // example => api?joapp=set_user_nickname&nickname=Mytest
        p.put("joapp", JSON.set_user_nickname.toString());            // example => api?joapp=set_user_nickname
        return p;
    }

    /**
     * Same keys as URL_GET_POSTS, with get_category_posts as the action and the category id added.
     */
    private HashMap<String, String> URL_GET_CATEGORY_POSTS(int page, int id) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_category_posts.toString());        // example => api?joapp=get_category_posts
        p.put("count", "" + PageCount);                           // example => api?joapp=get_category_posts&count=20
        p.put("page", "" + page);                                 // example => api?joapp=get_category_posts&page=1
        p.put("post_type", PageType);                             // example => api?joapp=get_category_posts&post_type=post
        p.put("date_format", DateFormat);                             // example => api?joapp=get_category_posts&date_format=Y-m-d
        p.put("include", IncludePosts);                                     // include = optional parameters naming API
        p.put("id", "" + id);                                     // id = taxonomy id
        p.put("order", Order);                                    // order = desc = decending (default), asc = ascending
        return p;
    }

    /**
     * Author index: credentials and action only.
     */
    private HashMap<String, String> URL_GET_AUTHOR_INDEX() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_author_index.toString());             // example => api?joapp=get_author_index
        return p;
    }

    /**
     * Login parameters. The caller's username and password are used in place of UN and PW, with
     * the shared AK.
     */
    private HashMap<String, String> URL_GET_USER_LOGIN(String USERNAME, String PASSWORD) {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", AK);
        p.put("user", USERNAME);                                  // example => api?joapp=get_user&user=yourusername
        p.put("pass", PASSWORD);                                  // example => api?joapp=get_user&pass=yourpassword
        p.put("joapp", JSON.get_user.toString());                     // example => api?joapp=get_user
        return p;
    }

    /**
     * Registration parameters: AK, the caller's username, password and mail, and the register_user
     * action. UN and PW are not sent.
     */
    private HashMap<String, String> URL_GET_USER_REGISTER(String USERNAME, String PASSWORD, String MAIL) {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", AK);
        p.put("user", USERNAME);                                  // 例）user=youruserrname
        p.put("pass", PASSWORD);                                  // 例）pass=yourpassword
        p.put("mail", MAIL);                                  // 例）mail=youre-mail
        p.put("joapp", JSON.register_user.toString());            // 例）joapp=register_user
        return p;
    }

    /**
     * The smallest request here: only AK and the get_register_link action.
     */
    private HashMap<String, String> URL_GET_REGISTER_LINK() {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_register_link.toString());            // 例）joapp=get_register_link
        return p;
    }

    /**
     * Date index: credentials and action only.
     */
    private HashMap<String, String> URL_GET_DATE_INDEX() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", UN);
        p.put("pass", PW);
        p.put("API_KEY", AK);
        p.put("joapp", JSON.get_date_index.toString());                // 例）joapp=get_date_index
        return p;
    }

    // Parms String Hashmap
    public static String getPostDataString(HashMap<String, String> POST) {
        // Joins the map into key=value pairs separated by "&", encoding both sides with URLEncoder
        // as UTF-8. Pairs come out in HashMap iteration order, which is not insertion order.
        // Spaces become "+" and slashes become %2F. Every value must be non-null, because
        // URLEncoder.encode throws NullPointerException on null and only the encoding exception is
        // caught.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : POST.entrySet()) {
            // The first pair gets no leading "&". For {"id":"5","page":"1"} this yields
            // id=5&page=1 or page=1&id=5, depending on iteration order.
            if (first)
                first = false;
            else
                result.append("&");

            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // An empty map yields an empty string.
        return result.toString();
    }
}
