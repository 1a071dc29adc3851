/*
 * Presenters take a view on attach, drop it on detach, and handle YHandler messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<in T> : YHandler.Callback {
    fun attach(view: T)
    fun detach()
}
