/*
 * Base class for receiving ApiTask events. Every hook is a no-op by default, and the stored
 * Context serves both the network check and the error messages.
 */
package bejo.config.crypto;

import android.content.Context;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.JConfig;

import ir.selsalor.ac.Login;

public abstract class ApiCallback<T> {
    private Context context = null;

    public Context getContext() {
        return this.context;
    }

    /**
     * A null context counts as connected, so the network check is skipped and the request is
     * always attempted.
     */
    public final boolean isConnected() {
        return this.context == null || JConfig.isNetworkConnected(this.context);
    }

    public void onStart() {
    }

    public void onSuccess(T data) {
    }

    public void onError(String data, ApiError error) {
    }

    public void onProgress(int progress) {
    }

    public void onLogout(String reason) {
        // The default logout action calls Login.LogOut with the stored context.
        Login.LogOut(this.context);
    }

    public void onRetry(int retry, int maxRetries) {
    }

    public ApiCallback(Context context) {
        this.context = context;
    }
}
