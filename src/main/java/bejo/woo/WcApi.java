/*
 * Sends requests for one shop back end's JSON actions, all to the single address ApiUrls.URL, and
 * runs each request as an ApiTask on the shared AsyncTask thread pool. Every public request method
 * follows the same path. A private URL_ builder fills a HashMap with values from the bound JsonAPI
 * and a joapp action name from WC_JSON. The map and a CacheMode go to a new ApiTask. An inner
 * ApiCallback relays start and progress events and sorts the parsed response into onSuccess,
 * onLogout or onError on the caller's callback. Builders that go through createSecure also return
 * a key for ApiTask and sign with the static credentials and timestamp, so init has to run before
 * any of those requests, because credentials stays null until it does.
 */
package bejo.woo;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Pair;

import bejo.config.ConfigManager;
import bejo.config.Credentials;
import bejo.config.crypto.ApiTask;
import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResAttribute;
import bejo.jsonapi.Res.ResCategorys;
import bejo.jsonapi.Res.ResShippings;
import bejo.jsonapi.Res.ResUserOrderShipping;
import bejo.jsonapi.Res.Response;
import bejo.woo.Helpers.TimeStamp;
import bejo.woo.Res.DownloadModels.ResDownloads;
import bejo.woo.Res.OrderModels.BillingModel;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.OrderResult;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.Res.OrderModels.ResOrderResult;
import bejo.woo.Res.OrderModels.ResOrdersResult;
import bejo.woo.Res.OrderModels.ShippingAddress;
import bejo.woo.Res.ProductModels.ResAttrebiuteTerms;
import bejo.woo.Res.ProductModels.ResProduct;
import bejo.woo.Res.ProductModels.ResProducts;

import com.google.gson.Gson;

import ir.selsalor.ac.Extensions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WcApi {
    public static int PAGE_SIZE = 2;
    /**
     * Set only by init and read by createSecure for the signature, sign_port and response key; it
     * is shared by every instance and stays null until init runs.
     */
    public static Credentials credentials;
    /**
     * Only init sets this to true, and nothing in this class sets it back to false.
     */
    public static boolean IsStart = false;
    /**
     * The clock behind every signed request, shared by all instances. It is filled lazily by
     * getTimeStamp from the device clock, seeded by init from a supplied nonzero value, or
     * replaced outright by setTimeStamp.
     */
    private static TimeStamp timeStamp = null;
    public static boolean AllowGuest=false;

    /**
     * Creates the shared TimeStamp on first use from the device clock in whole seconds, so
     * 5,432,100 ms gives 5,432. Later calls return that same object until setTimeStamp replaces
     * it.
     */
    public static TimeStamp getTimeStamp() {
        if (timeStamp == null) {
            timeStamp = new TimeStamp(System.currentTimeMillis() / 1000);
        }
        return timeStamp;
    }

    /**
     * Replaces the shared TimeStamp with no checks. Passing null makes the next getTimeStamp
     * rebuild it from the device clock.
     */
    public static void setTimeStamp(TimeStamp timeStamp) {
        WcApi.timeStamp = timeStamp;
    }

    /**
     * Supplies the UN, PW and AK values that the builders copy into request maps. It is per
     * instance, while credentials and timeStamp are static and shared.
     */
    private JsonAPI JAPI;

    /**
     * Rebuilds the shared credentials from the server's key id, secret and SSL secret plus the
     * current Extensions.IsSSL result, then marks the API as started. Calling it again replaces
     * the credentials for every instance.
     */
    public static final void init(ConfigManager.ServerCredentials server,long timestamp) {
        credentials = new Credentials(Extensions.IsSSL(), server.keyId, server.secret, server.sslSecret);
        IsStart = true;

        // An existing TimeStamp is kept, so an earlier getTimeStamp or setTimeStamp call takes
        // priority over this value. A zero timestamp leaves the field for getTimeStamp to fill
        // from the device clock.
        if(timeStamp==null&timestamp!=0)
        {
            timeStamp=new TimeStamp(timestamp);
        }
    }

    /**
     * Binds this instance to one JsonAPI whose fields the builders read each time a request is
     * built, not once at construction.
     */
    public WcApi(JsonAPI api) {
        this.JAPI = api;
    }

    /**
     * Requests the filter attributes of one category. Cache is always off here, and no response
     * key is passed to ApiTask, because URL_GET_FILTERS builds an unsigned map without
     * createSecure.
     */
    public void GetFilters(int ID_CAT, final ApiCallback<ResAttribute> getterInterface) {
        Class resClass = ResAttribute.class;
        HashMap<String, String> params = URL_GET_FILTERS(ID_CAT);
        String url = ApiUrls.URL;
        // The wrapper takes its context from the caller's callback and forwards onStart,
        // onProgress, onError and onLogout unchanged. Only onSuccess adds logic.
        ApiTask<ResAttribute> task = new ApiTask<ResAttribute>(resClass,
                new ApiCallback<ResAttribute>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResAttribute Data) {
                        // A parsed response without an error goes straight through. An error whose
                        // status is "login" becomes onLogout with the response details, and any
                        // other error becomes ERROR_JSON_READ carrying the server's error text.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);

                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                // A null response means nothing could be parsed, so it is reported
                                // as ERROR_PARSING_OR_PROCESSING with a fixed message and whatever
                                // log Response.getLog returns for null.
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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


        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing behind other
        // AsyncTasks on the default serial executor. The URL is passed as the task argument, while
        // the parameters travel inside the task.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);


    }

    /**
     * Asks for the shipping methods that match an address, with cache always off. Which address
     * fields are sent is decided in URL_GET_SHIPPINGS, where empty fields are left out.
     */
    public void GetShippings(ShippingAddress address, final ApiCallback<ResShippings> getterInterface) {
        Class resClass = ResShippings.class;
        HashMap<String, String> params = URL_GET_SHIPPINGS(address);
        String url = ApiUrls.URL;
        ApiTask<ResShippings> task = new ApiTask<ResShippings>(resClass,
                new ApiCallback<ResShippings>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResShippings Data) {
                        // Follows the same three outcomes as GetFilters: success, logout when
                        // status is "login", or a JSON read error with the server's text.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);

                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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


        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);


    }

    /**
     * Sends the caller's user name and password, a guest flag, an update_states value and the cart
     * lines, with cache always off. The lines are turned into JSON and Base64 in
     * URL_GET_USER_ORDER_SHIPPING before sending.
     */
    public void GetUserOrderShipping(String USERNAME, String PASSWORD, boolean isGust, String update_state, List<LineItem> lineitems, final ApiCallback<ResUserOrderShipping> getterInterface) {
        Class resClass = ResUserOrderShipping.class;
        HashMap<String, String> params = URL_GET_USER_ORDER_SHIPPING(USERNAME,PASSWORD,isGust,update_state,lineitems);
        String url = ApiUrls.URL;
        ApiTask<ResUserOrderShipping> task = new ApiTask<ResUserOrderShipping>(resClass,
                new ApiCallback<ResUserOrderShipping>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResUserOrderShipping Data) {
                        // Error handling matches the other wrappers; the response type is the only
                        // difference here.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);

                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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


        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Fetches the category list using the caller's cache mode. Like the three methods above, it
     * sends an unsigned map and passes no response key to ApiTask.
     */
    public void GetWooCategorys(CacheMode chashMode, final ApiCallback<ResCategorys> getterInterface) {

        Class resClass = ResCategorys.class;
        HashMap<String, String> params = URL_GET_CATEGORY_WOO();
        String url = ApiUrls.URL;
        ApiTask<ResCategorys> task = new ApiTask<ResCategorys>(resClass,
                new ApiCallback<ResCategorys>(getterInterface.getContext()) {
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
                        // A non-error response is delivered as is; an error with status "login"
                        // goes to onLogout, and other errors go to onError.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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


        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * The first of the signed requests. createSecure supplies the base map and a key, the product
     * id is added, and the key is passed to ApiTask ahead of the callback.
     */
    public void getOneProduct(int id, CacheMode chashMode, final ApiCallback<ResProduct> getterInterface) {
        Class resClass = ResProduct.class;
        Pair<HashMap<String, String>, String> action = URL_GET_ONE_PRODUCT_WOO(id);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        // The key comes from the current hour bucket of the shared timestamp, so requests built in
        // different hour blocks carry different keys.
        String key = action.second;
        ApiTask<ResProduct> task = new ApiTask<ResProduct>(resClass, key,
                new ApiCallback<ResProduct>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResProduct Data) {
                        // Error sorting is the same as in the unsigned requests; signing changes
                        // only the parameters and the key, not the outcome handling.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Lists one page of products in the category named by slug, through a signed request.
     */
    public void getProductsCategory(String slug, int Page, CacheMode chashMode, final ApiCallback<ResProducts> getterInterface) {
        // The slug is URL-decoded first, so "a%20b" or "a+b" is sent as "a b". A malformed escape
        // such as "%zz" or a null slug throws, and the catch keeps the slug exactly as it was
        // given.
        try {
            slug = URLDecoder.decode(slug);
        } catch (Exception e) {
        }
        Class resClass = ResProducts.class;
        Pair<HashMap<String, String>, String> action = URL_GET_PRODUCTS_CATEGORY_WOO(slug, Page);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResProducts> task = new ApiTask<ResProducts>(resClass, key,
                new ApiCallback<ResProducts>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResProducts Data) {
                        // Outcome handling matches getOneProduct, with ResProducts as the parsed
                        // type.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Lists one page of products in a category, filtered by one attribute term, through a signed
     * request.
     */
    public void getProductsTerms(String category_slug, String slug_attr, String slug_term, int Page, CacheMode chashMode, final ApiCallback<ResProducts> getterInterface) {

        // The term and attribute slugs are decoded in separate try blocks, so a failure on one
        // leaves it unchanged without blocking the other. category_slug is passed on without
        // decoding.
        try {
            slug_term = URLDecoder.decode(slug_term);
        } catch (Exception e) {
        }

        try {
            slug_attr = URLDecoder.decode(slug_attr);
        } catch (Exception e) {
        }

        Class resClass = ResProducts.class;
        Pair<HashMap<String, String>, String> action = URL_GET_PRODUCTS_TERM_WOO(category_slug, slug_attr, slug_term, Page);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResProducts> task = new ApiTask<ResProducts>(resClass, key,
                new ApiCallback<ResProducts>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResProducts Data) {
                        // Success, logout and error are sorted exactly as in getProductsCategory.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    /**
     * Searches products by q for one page. Unlike the slug methods, q is passed to the builder
     * without any decoding.
     */
    public void getProductsSearch(String q, int Page, CacheMode chashMode, final ApiCallback<ResProducts> getterInterface) {
        Class resClass = ResProducts.class;
        Pair<HashMap<String, String>, String> action = URL_GET_PRODUCTS_SEARCH_WOO(q, Page);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResProducts> task = new ApiTask<ResProducts>(resClass, key,
                new ApiCallback<ResProducts>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResProducts Data) {
                        // Same outcome handling as the other product listings.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);


    }

    /**
     * Fetches the terms of one attribute, identified by its numeric id, through a signed request.
     */
    public void getAttrebuteTerms(int attr_id, CacheMode chashMode, final ApiCallback<ResAttrebiuteTerms> getterInterface) {
        Class resClass = ResAttrebiuteTerms.class;
        Pair<HashMap<String, String>, String> action = URL_GET_TERMS_WOO(attr_id);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResAttrebiuteTerms> task = new ApiTask<ResAttrebiuteTerms>(resClass, key,
                new ApiCallback<ResAttrebiuteTerms>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResAttrebiuteTerms Data) {
                        // A "login" status turns into onLogout, other errors into ERROR_JSON_READ,
                        // and a null response into a parsing error.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Submits a BillingModel as an order, with the guest flag and the caller's cache mode. The
     * order body is encoded in URL_SET_ORDER_WOO, and the parsed reply arrives as ResOrderResult.
     */
    public void sendOrder(BillingModel order, boolean is_guest, CacheMode chashMode, final ApiCallback<ResOrderResult> getterInterface) {
        Class resClass = ResOrderResult.class;
        Pair<HashMap<String, String>, String> action = URL_SET_ORDER_WOO(order, is_guest);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResOrderResult> task = new ApiTask<ResOrderResult>(resClass, key,
                new ApiCallback<ResOrderResult>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResOrderResult Data) {
                        // The order reply is passed on untouched when it has no error; errors
                        // follow the usual login and JSON read split.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Fetches the downloads of one customer id through a signed request. The id is sent as the
     * text it was given.
     */
    public void getDownloads(String customer_id, CacheMode chashMode, final ApiCallback<ResDownloads> getterInterface) {
        Class resClass = ResDownloads.class;
        Pair<HashMap<String, String>, String> action = URL_GET_DOWNLOADS_WOO(customer_id);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResDownloads> task = new ApiTask<ResDownloads>(resClass, key,
                new ApiCallback<ResDownloads>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResDownloads Data) {
                        // Error sorting is identical to the other signed requests.
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    getterInterface.onSuccess(Data);
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Fetches one order but hands the caller only an OrderStatusType. The response is parsed as
     * ResOrderResult, while the caller's callback is typed to the status.
     */
    public void getStatusOrder(String order_id, CacheMode chashMode, final ApiCallback<OrderStatusType> getterInterface) {
        Class resClass = ResOrderResult.class;
        Pair<HashMap<String, String>, String> action = URL_GET_ORDER_WOO(order_id);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResOrderResult> task = new ApiTask<ResOrderResult>(resClass, key,
                new ApiCallback<ResOrderResult>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResOrderResult Data) {
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    // Any exception while reading the order, such as a null order
                                    // or null payment_details, is reported as
                                    // ERROR_PARSING_OR_PROCESSING with the exception's text, so
                                    // the caller always gets a callback.
                                    try {
                                        boolean paid = Data.order.payment_details.paid;
                                        // The paid flag overrides the status text, so an order
                                        // marked paid is reported as paid even when its status
                                        // reads "processing" or "on-hold".
                                        if (paid) {
                                            getterInterface.onSuccess(OrderStatusType.paid);
                                        } else {
                                            String status = Data.order.status;
                                            // Each known status string maps to one constant, with
                                            // "on-hold" going to on_hold. Any other text gives
                                            // none, while a null status makes the switch throw and
                                            // ends in the catch below.
                                            switch (status) {
                                                case "pending":
                                                    getterInterface.onSuccess(OrderStatusType.pending);
                                                    break;
                                                case "processing":
                                                    getterInterface.onSuccess(OrderStatusType.processing);
                                                    break;
                                                case "on-hold":
                                                    getterInterface.onSuccess(OrderStatusType.on_hold);
                                                    break;
                                                case "completed":
                                                    getterInterface.onSuccess(OrderStatusType.completed);
                                                    break;
                                                case "cancelled":
                                                    getterInterface.onSuccess(OrderStatusType.cancelled);
                                                    break;
                                                case "refunded":
                                                    getterInterface.onSuccess(OrderStatusType.refunded);
                                                    break;
                                                case "failed":
                                                    getterInterface.onSuccess(OrderStatusType.failed);
                                                    break;
                                                default:
                                                    getterInterface.onSuccess(OrderStatusType.none);
                                                    break;
                                            }
                                        }

                                    } catch (Exception e) {
                                        getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, e.toString()));

                                    }
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Fetches all orders of one customer and delivers a map from order id to a pair of its parsed
     * status and its line items, instead of the raw response.
     */
    public void getCustomerOrders(String customer_id, CacheMode chashMode, final ApiCallback<HashMap<Integer, Pair<OrderStatusType, List<LineItem>>>> getterInterface) {
        Class resClass = ResOrdersResult.class;
        Pair<HashMap<String, String>, String> action = URL_GET_CUSTOMER_ORDERS_WOO(customer_id);
        HashMap<String, String> params = action.first;
        String url = ApiUrls.URL;
        String key = action.second;
        ApiTask<ResOrdersResult> task = new ApiTask<ResOrdersResult>(resClass, key,
                new ApiCallback<ResOrdersResult>(getterInterface.getContext()) {
                    @Override
                    public void onStart() {
                        getterInterface.onStart();
                    }

                    @Override
                    public void onProgress(int Line) {
                        getterInterface.onProgress(Line);
                    }

                    @Override
                    public void onSuccess(ResOrdersResult Data) {
                        if (getterInterface != null) {
                            if (Data != null) {
                                if (!Data.hasError()) {
                                    try {
                                        // Orders that share an id collapse to the last one in the
                                        // list. An empty list gives an empty map, and a null
                                        // orders list throws into the catch.
                                        HashMap<Integer, Pair<OrderStatusType, List<LineItem>>> map = new HashMap<>();
                                        for (OrderResult order : Data.orders) {
                                            // Status here comes from OrderStatusType.Parse alone.
                                            // Unlike getStatusOrder, the paid flag is never
                                            // checked.
                                            OrderStatusType status = OrderStatusType.Parse(order.status);
                                            map.put(order.id, new Pair<>(status, order.line_items));
                                        }
                                        getterInterface.onSuccess(map);
                                    } catch (Exception e) {
                                        // Failures while building the map are reported with the
                                        // exception text, not passed up as a crash.
                                        getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, e.toString()));

                                    }
                                } else {
                                    if (Data.status.equals("login")) {
                                        getterInterface.onLogout(Data.details);
                                    } else {
                                        getterInterface.onError(
                                                Response.getLog(Data),
                                                new ApiError(ApiError.ErrorType.ERROR_JSON_READ, Data.error)
                                        );
                                    }
                                }
                            } else {
                                getterInterface.onError(Response.getLog(Data), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "ERROR PARS DATA"));
                            }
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


        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    /**
     * Builds an unsigned map that carries JAPI's AK but the caller's own user name and password
     * rather than JAPI's. The guest flag is sent as "1" or "0".
     */
    private HashMap<String, String> URL_GET_USER_ORDER_SHIPPING(String USERNAME, String PASSWORD, boolean isGust, String update_state, List<LineItem> lineItems) {
        HashMap<String, String> p = new HashMap<>();
        p.put("API_KEY", JAPI.AK);
        p.put("user", USERNAME);
        p.put("pass", PASSWORD);
        p.put("is_guest", isGust ? "1" : "0");
        p.put("update_states", update_state);
        p.put("joapp", WC_JSON.get_user_shipping.toString());
        // The line items go through Gson to JSON, then to Base64 with URL_SAFE, which uses - and _
        // in place of + and /. Without NO_WRAP, Android's encoder also inserts line breaks into
        // long output.
        String orders = Base64.encodeToString(new Gson().toJson(lineItems).getBytes(),Base64.URL_SAFE);
        p.put("orders", orders);
        return p;
    }

    /**
     * Builds an unsigned map with JAPI's UN, PW and AK sent as they are, plus the action name. No
     * timestamp or signature is involved.
     */
    private HashMap<String, String> URL_GET_CATEGORY_WOO() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", JAPI.UN);
        p.put("pass", JAPI.PW);
        p.put("API_KEY", JAPI.AK);
        p.put("joapp", WC_JSON.get_woo_categories.toString());
        return p;
    }

    /**
     * Adds the product id as decimal text to the signed base map; the key from createSecure is
     * returned unchanged.
     */
    private Pair<HashMap<String, String>, String> URL_GET_ONE_PRODUCT_WOO(int id) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_woo_one_product);
        HashMap<String, String> p = secure.first;
        p.put("id", "" + id);
        return new Pair<>(p, secure.second);
    }

    /**
     * Page is sent as decimal text, so 3 becomes "3". The slug arrives already decoded by
     * getProductsCategory.
     */
    private Pair<HashMap<String, String>, String> URL_GET_PRODUCTS_CATEGORY_WOO(String slug, int page) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_woo_one_products_category);
        HashMap<String, String> p = secure.first;
        p.put("slug", slug);
        p.put("page", "" + page);
        return new Pair<>(p, secure.second);
    }

    /**
     * Adds the category, attribute and term slugs plus the page. Only the attribute and term slugs
     * have been decoded by the caller.
     */
    private Pair<HashMap<String, String>, String> URL_GET_PRODUCTS_TERM_WOO(String category_slug, String slug_attr, String slug_term, int page) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_woo_products_term);
        HashMap<String, String> p = secure.first;
        p.put("slug_cat", category_slug);
        p.put("slug_attr", slug_attr);
        p.put("slug_term", slug_term);
        p.put("page", "" + page);
        return new Pair<>(p, secure.second);
    }

    /**
     * Adds the search text and the page to the signed map; the key passes through as is.
     */
    private Pair<HashMap<String, String>, String> URL_GET_PRODUCTS_SEARCH_WOO(String q, int page) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_woo_products_search);
        HashMap<String, String> p = secure.first;
        p.put("q", q);
        p.put("page", "" + page);
        return new Pair<>(p, secure.second);
    }

    /**
     * Sends the attribute id as decimal text, so 12 becomes "12".
     */
    private Pair<HashMap<String, String>, String> URL_GET_TERMS_WOO(int attr_id) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_woo_terms);
        HashMap<String, String> p = secure.first;
        p.put("attr_id", "" + attr_id);
        return new Pair<>(p, secure.second);
    }

    /**
     * Builds the order body in layers: Gson to JSON, then UTF-8 percent-encoding, then URL-safe
     * Base64. For example {"a":1} first becomes %7B%22a%22%3A1%7D and is then Base64-encoded, so
     * the receiver has to undo Base64 first and percent-encoding second.
     */
    private Pair<HashMap<String, String>, String> URL_SET_ORDER_WOO(BillingModel order, boolean is_guest) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.set_order_woo);
        HashMap<String, String> p = secure.first;
        p.put("is_guest", is_guest ? "1" : "0");
        String orderData = new Gson().toJson(order);
        // UTF-8 is a charset every Java runtime must support, so the catch only logs. If it ever
        // ran, the unencoded JSON would go on to Base64.
        try {
            orderData = URLEncoder.encode(orderData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With URL_SAFE alone, Android keeps padding and line breaks in the output, and getBytes
        // uses the platform default charset on the already ASCII text.
        orderData = Base64.encodeToString(orderData.getBytes(),Base64.URL_SAFE);
        p.put("order", orderData);

        return new Pair<>(p, secure.second);
    }

    /**
     * Adds the customer id to the signed map exactly as given.
     */
    private Pair<HashMap<String, String>, String> URL_GET_DOWNLOADS_WOO(String customer_id) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_customer_downloads_woo);
        HashMap<String, String> p = secure.first;
        p.put("customer_id", customer_id);
        return new Pair<>(p, secure.second);
    }

    /**
     * Same shape as the downloads builder, but with the customer orders action, so the signature
     * differs.
     */
    private Pair<HashMap<String, String>, String> URL_GET_CUSTOMER_ORDERS_WOO(String customer_id) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_customer_orders_woo);
        HashMap<String, String> p = secure.first;
        p.put("customer_id", customer_id);
        return new Pair<>(p, secure.second);
    }

    /**
     * Sends the order id under order_id; the key from createSecure goes back beside the map.
     */
    private Pair<HashMap<String, String>, String> URL_GET_ORDER_WOO(String order) {
        Pair<HashMap<String, String>, String> secure = createSecure(WC_JSON.get_order_woo);
        HashMap<String, String> p = secure.first;
        p.put("order_id", order);
        return new Pair<>(p, secure.second);
    }

    /**
     * Sends only the address fields that differ from the empty string. A null field does not equal
     * "", so it is put into the map as null.
     */
    private HashMap<String, String> URL_GET_SHIPPINGS(ShippingAddress address) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", JAPI.UN);
        p.put("pass", JAPI.PW);
        if (!"".equals(address.postcode))
            p.put("postcode", address.postcode);
        if (!"".equals(address.city))
            p.put("city", address.city);
        if (!"".equals(address.state))
            p.put("state", address.state);
        if (!"".equals(address.country))
            p.put("country", address.country);
        p.put("API_KEY", JAPI.AK);
        p.put("joapp", WC_JSON.get_shipping_methods_city.toString());
        return p;
    }

    /**
     * Sends the category id as decimal text under id, with JAPI's values sent as they are.
     */
    private HashMap<String, String> URL_GET_FILTERS(int CAT_ID) {
        HashMap<String, String> p = new HashMap<>();
        p.put("user", JAPI.UN);
        p.put("pass", JAPI.PW);
        p.put("API_KEY", JAPI.AK);
        p.put("id", "" + CAT_ID);
        p.put("joapp", WC_JSON.get_woo_filters.toString());
        return p;
    }

    // Builds the signed request parameters and the response key for the given action
    private Pair<HashMap<String, String>, String> createSecure(WC_JSON action) {
        // The shared timestamp is read once, so the day bucket, hour bucket, signature and key all
        // come from the same instant.
        Long timestamp = getTimeStamp().getLifeTime();
        // Rounds down to a multiple of 86400, so 100000 gives 86400. Date only carries the number
        // here, because getTime returns the same long that went in.
        Date date = new Date(timestamp - (timestamp % 86400L));
        // Rounds down to a multiple of 3600, so 100000 gives 97200. Every request built in the
        // same block gets the same signature input.
        Date date_sign = new Date(timestamp - (timestamp % 3600L));
        // The sent API_KEY is the md5 of JAPI.AK joined with the day value, so it changes only
        // when the day bucket changes. The raw AK appears only inside the sign hash.
        String AK = JConfig.md5(JAPI.AK + date.getTime());
        HashMap<String, String> p = new HashMap<>();
        p.put("user", JAPI.UN);
        p.put("pass", JAPI.PW);
        p.put("API_KEY", AK);
        // The signature hashes the secret, the raw AK, the action name and the hour value, joined
        // in that order. Changing any part, or its order, changes the hash.
        p.put("sign", JConfig.md5(credentials.getSecret() + JAPI.AK + action.toString() + date_sign.getTime()));
        p.put("sign_port", credentials.getKeyId());
        p.put("joapp", action.toString());
        // v is set to "2" only in signed requests; the unsigned builders do not send it.
        p.put("v", "2");
        // The key is the md5 of the hour value, secret and key id, cut to its first 16 characters
        // when it is longer. It is returned beside the map and never put into it.
        String key = JConfig.md5(date_sign.getTime() + credentials.getSecret() + credentials.getKeyId());
        if (key.length() > 16) {
            key = key.substring(0, 16);
        }
        return new Pair<>(p, key);
    }

    /**
     * The action names sent as joapp. toString gives the constant's name, so renaming a constant
     * changes the action sent and, for signed requests, the signature as well.
     */
    enum WC_JSON {get_user_shipping, get_shipping_methods_city, get_woo_categories, get_woo_filters, get_woo_one_product, get_woo_terms, get_woo_products_term, get_woo_products_search, set_order_woo, get_order_woo, get_customer_orders_woo, get_customer_downloads_woo, get_woo_one_products_category}

}
