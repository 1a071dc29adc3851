/*
 * Fetches reading items over the network and hands them to the attached view through a handler.
 * getItems posts a request to "reading/getItems". GetItemsCallback parses the reply, or wraps the
 * failure, and sends the result as a MSG_ITEMS message. handleMessage then forwards that message
 * to onItems. attach must run first, since it sets the view and registers this presenter as the
 * handler callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(
        val netModel: NetModel,
        val lHandler: YHandler
) : ReadTaskContact.Presenter {

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.removeCallback()
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive before any view is attached are dropped.
        if (view == null) {
            return
        }
        when (msg.what) {
            MSG_ITEMS -> {
                // The payload type picks the case: an Exception is passed as the error, a list as
                // the items, and any other payload is ignored.
                if (msg.obj is Exception) {
                    view!!.onItems(null, msg.obj as Exception)
                } else if (msg.obj is MutableList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    view!!.onItems(msg.obj as MutableList<ReadTaskProto.ReadingItem>, null)
                }
            }
        }
    }

    inner class GetItemsCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // code 1 means the request succeeded
            if (code == 1) {
                val items = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                lHandler.sendMessage(MSG_ITEMS, items.itemsList)
            } else {
                // A code other than 1 becomes a ResponseException with the code and message, so it
                // takes the same path as a network failure.
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            lHandler.sendMessage(MSG_ITEMS, e)
        }
    }

    companion object {
        private const val MSG_ITEMS = 1
    }

}
