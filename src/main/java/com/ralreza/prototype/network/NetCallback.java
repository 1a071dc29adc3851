/*
 * Receives the outcome of NetModel.request on its worker thread, not the main thread.
 */
package com.ralreza.prototype.network;

public interface NetCallback {
    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}
