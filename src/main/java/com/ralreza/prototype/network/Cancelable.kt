/*
 * NetModel.request returns this handle, and cancel only suppresses the pending callback.
 */
package com.ralreza.prototype.network

interface Cancelable {
    fun cancel()
}
