/*
 * Fetches and submits reading tasks over NetModel and hands each outcome to the attached view.
 * Each request sends a protobuf message built from the task id and passes in a callback. The
 * callback turns the reply into either a parsed message or an Exception and posts it to lHandler
 * under GetItem or SubmitItem. handleMessage then maps that tag to the matching view method.
 * attach must run before results can reach handleMessage, since that is where the presenter
 * registers itself with lHandler.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.ReadTaskProto.GetTaskRequest
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskRequest
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(val netModel: NetModel, val lHandler: YHandler) : ReadDetailContact.Presenter {

    var view: ReadDetailContact.View? = null

    companion object {

        private const val TAG = "ReadDetailPresenter"

        /**
         * Message tags that mark which request a handler message answers; handleMessage switches
         * on them.
         */
        private const val GetItem = 1

        private const val SubmitItem = 2
    }


    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        // Registers this presenter as the handler's callback, so posted results arrive in
        // handleMessage.
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.removeCallback()
    }

    override fun getTask(id: Int) {
        val request = GetTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/getTask", request.toByteArray(), GetItemCallback())
    }

    inner class GetItemCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Response code 1 marks success.
            if (code == 1) {
                val item = ReadingTask.parseFrom(data)
                lHandler.sendMessage(GetItem, item)
            } else {
                // A code other than 1 becomes a ResponseException routed through onFailure, so the
                // view sees server rejections and transport failures the same way. For example,
                // code 0 with msg ends as onItem(null, ResponseException(0, msg)).
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            lHandler.sendMessage(GetItem, e)
        }
    }


    override fun submit(id: Int) {
        val request = SubmitTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/submit", request.toByteArray(), SubmitItemCallback())
    }

    inner class SubmitItemCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                val item = SubmitTaskResponse.parseFrom(data)
                // The parsed response is posted under SubmitItem and later reaches
                // onTaskResponse(response, null).
                lHandler.sendMessage(SubmitItem, item)
            } else {
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            lHandler.sendMessage(SubmitItem, e)
        }
    }

    /**
     * A message's obj holds either the parsed result or an Exception, so exactly one argument of
     * the view call is non-null. Messages are dropped while view is null, and an obj of any other
     * type is ignored.
     */
    override fun handleMessage(msg: Message) {
        view?.let { v ->
            when (msg.what) {
                GetItem -> {
                    val obj = msg.obj
                    if (obj is Exception) {
                        v.onItem(null, obj)
                    } else if (obj is ReadingTask) {
                        v.onItem(obj, null)
                    }
                }
                SubmitItem -> {
                    val obj = msg.obj
                    if (obj is Exception) {
                        v.onTaskResponse(null, obj)
                    } else if (obj is SubmitTaskResponse) {
                        v.onTaskResponse(obj, null)
                    }
                }
            }
        }
    }

}
