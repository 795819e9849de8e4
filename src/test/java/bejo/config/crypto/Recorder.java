/*
 * Records every ApiCallback report: the last data, error and logout reason, and each retry as
 * "retry/max". ends counts success, error and logout calls together, so done() turns true at the
 * first end and a test can wait on it, while a count above one shows a second end.
 */
package bejo.config.crypto;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import bejo.jsonapi.ApiError;

/** Records what an ApiTask, or an API wrapper around one, reports. */
public class Recorder<T> extends ApiCallback<T> {
    public final List<String> retries = new ArrayList<>();
    public T data;
    public ApiError error;
    public String logout;
    public int ends;

    public Recorder(Context context) {
        super(context);
    }

    public boolean done() {
        return ends > 0;
    }

    @Override
    public void onSuccess(T data) {
        this.data = data;
        ends++;
    }

    @Override
    public void onError(String data, ApiError error) {
        this.error = error;
        ends++;
    }

    @Override
    public void onLogout(String reason) {
        logout = reason;
        ends++;
    }

    @Override
    public void onRetry(int retry, int maxRetries) {
        retries.add(retry + "/" + maxRetries);
    }
}
