/*
 * Lets other threads hand results to the main thread: sendMessage(what, obj) queues a pooled
 * Message, and handleMessage passes it to whichever callback is set when it is delivered, not when
 * it was sent.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Delivers messages on the main thread to the one callback that is set; without one they are dropped.
 */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun removeCallback() {
        callback = null
    }

    fun sendMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
