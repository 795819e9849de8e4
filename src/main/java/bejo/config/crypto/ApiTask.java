/*
 * Runs one POST request to a JSON API in the background and delivers the result to an ApiCallback
 * on the UI thread, with an optional file cache and automatic retries. doInBackground either
 * returns a cached object or posts the form-encoded params. It then joins the response lines and
 * hands them to parseResponse. parseResponse trims the text to its JSON part, decrypts fresh text
 * when a secret is given, parses it with Gson and may write the cache. onPostExecute sends a
 * non-null result to onSuccess, and on null starts a new ApiTask that shares the same RetryState.
 */
package bejo.config.crypto;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;

import com.google.gson.Gson;

import ir.selsalor.ac.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ApiTask<T> extends AsyncTask<String, String, T> {
    /**
     * Holds the value given to onPostExecute, which may be null when fetching or parsing failed.
     */
    public T result = null;
    /**
     * This object is shared by every task in one retry chain, so its retries count keeps growing
     * from one attempt to the next.
     */
    public RetryState retryState;
    ApiCallback<T> callback = null;
    CacheMode cacheMode;
    HashMap<String, String> params;
    /**
     * Counts the response lines read so far, kept as a string because AsyncTask publishes progress
     * as String values.
     */
    String progress = "0";
    String secret = "";
    Class<T> type;
    String url;

    /**
     * All constructors route through this method, so the secret, callback, params and retry state
     * are always set before execute is called.
     */
    public void configure(Class<T> type, String secret, ApiCallback<T> callback, CacheMode cacheMode, HashMap<String, String> params, RetryState retryState) {
        this.cacheMode = cacheMode;
        this.callback = callback;
        this.params = params;
        this.type = type;
        this.secret = secret;
        this.retryState = retryState;
    }

    /**
     * Each constructor first assigns a new RetryState, which configure then overwrites with either
     * the passed retryState or another new one starting at zero retries.
     */
    public ApiTask(Class<T> type, ApiCallback<T> callback, CacheMode cacheMode, HashMap<String, String> params) {
        this.retryState = new RetryState();
        configure(type, "", callback, cacheMode, params, new RetryState());
    }

    public ApiTask(Class<T> type, ApiCallback<T> callback, CacheMode cacheMode, HashMap<String, String> params, RetryState retryState) {
        this.retryState = new RetryState();
        configure(type, "", callback, cacheMode, params, retryState);
    }

    public ApiTask(Class<T> type, String secret, ApiCallback<T> callback, CacheMode cacheMode, HashMap<String, String> params) {
        this.retryState = new RetryState();
        configure(type, secret, callback, cacheMode, params, new RetryState());
    }

    public ApiTask(Class<T> type, String secret, ApiCallback<T> callback, CacheMode cacheMode, HashMap<String, String> params, RetryState retryState) {
        this.retryState = new RetryState();
        configure(type, secret, callback, cacheMode, params, retryState);
    }

    @Override
    protected T doInBackground(String... urls) {
        // The URL is stored so that onPostExecute can retry the same endpoint.
        this.url = urls[0];
        String response = "";
        String postDataString = JsonAPI.getPostDataString(this.params);
        // The cache key covers both the URL and the POST body, so the same URL with different
        // params gets its own cache file named by the MD5 hex digest.
        String cachePath = JsonAPI.DatasCachePath + File.separator + JConfig.md5(urls[0] + "?" + postDataString);
        try {
            URL requestUrl = new URL(urls[0]);
            // Only ALWAYS and OFFLINE_READ read the cache, and an existing file skips the network
            // entirely.
            if (this.cacheMode == CacheMode.ALWAYS || this.cacheMode == CacheMode.OFFLINE_READ) {
                File file = new File(cachePath);
                if (file.exists()) {
                    return parseResponse(JConfig.getStringFromFile(cachePath), cachePath, true);
                }
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "JoApp");
            // Both the read and connect timeouts are 15000 ms, which is 15 seconds.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(postDataString);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            // Any status other than 200 leaves response empty, so parsing yields null and
            // onPostExecute treats the attempt as failed.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                int i = 0;
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    i++;
                    // Lines are joined with no separator, so newlines in the body are dropped
                    // before extractJson sees it.
                    response = response + readLine;
                    // Progress is the number of lines read, not bytes; a three-line body publishes
                    // 1, 2 and then 3.
                    this.progress = i + "";
                    if (this.callback != null) {
                        publishProgress(new String[]{this.progress});
                    }
                }
                bufferedReader.close();
            }
            return parseResponse(response, cachePath, false);
        } catch (Exception e) {
            // A network or I/O failure still goes through parseResponse with whatever text was
            // read, often empty, which gives null.
            return parseResponse(response, cachePath, false);
        }
    }

    // Cached data is stored already decrypted, so only fresh responses are decrypted.
    private T parseResponse(String response, String cachePath, boolean fromCache) {
        try {
            String json = extractJson(response);
            Gson gson = new Gson();
            if (!fromCache && this.secret != "") {
                json = AesCipher.decrypt(this.secret, json, true).getValue();
            }
            // Gson turns an empty string into null, so a failed or empty read ends as a null
            // result without raising an exception.
            T parsed = gson.fromJson(json, this.type);
            // The cache is written only after a successful parse, and it stores the re-serialized
            // object rather than the raw server text.
            if (parsed != null) saveCache(parsed, cachePath);
            return parsed;
        } catch (Exception e) {
            // Any decryption or parse exception is swallowed and returns null, which triggers the
            // retry logic.
            return null;
        }
    }

    private void saveCache(T data, String cachePath) {
        // Only ALWAYS and OFFLINE_WRITE write the cache; OFFLINE_READ reads the cache but never
        // refreshes it.
        if (this.cacheMode == CacheMode.ALWAYS || this.cacheMode == CacheMode.OFFLINE_WRITE) {
            try {
                String json = new Gson().toJson(data);
                File file = new File(cachePath);
                // An existing file is removed first, then the new JSON is written in the platform
                // default charset, and any write error is ignored.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(cachePath);
                try {
                    fileOutputStream.write(json.getBytes());
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The callback must be non-null here because it is used without a check; if it reports no
        // network, the task is cancelled and only onError is called, unless it reads the cache.
        if (!this.callback.isConnected() && this.cacheMode != CacheMode.OFFLINE_READ) {
            cancel(true);
            this.callback.onError("", new ApiError(ApiError.ErrorType.ERROR_CONNERCTION, this.callback.getContext().getString(R.string.connect_network)));
            return;
        }
        // The first attempt calls onStart and every retried attempt calls onRetry instead, for
        // example onRetry(1, 5) on the second attempt.
        if (this.retryState.retries == 0) {
            this.callback.onStart();
        } else {
            this.callback.onRetry(this.retryState.retries, this.retryState.maxRetries);
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (values.length > 0) {
            // The value is the line count from doInBackground, parsed back into an int.
            this.callback.onProgress(Integer.parseInt(values[0]));
        } else {
            this.callback.onProgress(0);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(T data) {
        this.result = data;
        if (this.callback != null) {
            if (this.result != null) {
                try {
                    // If onSuccess throws, the exception is turned into onError with the result
                    // serialized as JSON as the data string.
                    this.callback.onSuccess(this.result);
                } catch (Exception e) {
                    this.callback.onError(new Gson().toJson(this.result), new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "Error Finish Try"));
                }
            } else if (this.retryState.retries >= this.retryState.maxRetries) {
                this.callback.onError("", new ApiError(ApiError.ErrorType.ERROR_PARSING_OR_PROCESSING, "Empty Recived Data"));
            } else {
                this.retryState.retries++;
                cancel(true);
                // The new task gets the same RetryState object and uses only the first argument as
                // its URL.
                new ApiTask<>(this.type, this.secret, this.callback, this.cacheMode, this.params, this.retryState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.url, "" + this.retryState});
            }
        }
    }

    // Strips any leading and trailing text around the JSON object or array.
    private String extractJson(String text) {
        // Example: "x{\"a\":1}\ny" is trimmed to "{\"a\":1}"; text with no brackets is cut down to
        // its last character, which Gson then rejects.
        String json = text.trim();
        if (json.length() == 0) {
            json = "";
        } else {
            // The length > 1 guard keeps at least one character, so the loop ends even when no
            // bracket is present.
            while (json.length() > 1 && !json.startsWith("{") && !json.startsWith("[")) {
                json = json.substring(1);
            }
            if (json.length() == 0) {
                json = "";
            } else {
                // Trailing characters are dropped one by one until the text ends with } or ].
                while (json.length() > 1 && !json.endsWith("}") && !json.endsWith("]")) {
                    json = json.substring(0, json.length() - 1);
                }
            }
        }
        return json;
    }
}
