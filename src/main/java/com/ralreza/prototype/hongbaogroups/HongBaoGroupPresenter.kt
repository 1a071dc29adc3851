/*
 * Runs the two network requests for the group screen and delivers results to the attached view
 * through a YHandler. attach registers this presenter as the handler callback, and each request
 * stores a Cancelable that also blocks a duplicate request. The NetCallback inner classes turn a
 * response code and bytes into a result object or an exception and post it under the GetGroupList
 * or QueryRight code. handleMessage passes it to the view and clears the matching handle, while
 * detach cancels both requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel,
                            private val lHandler: YHandler):HongBaoGroupContact.Presenter {

    companion object {
        /**
         * Values for msg.what; each callback posts under one and handleMessage dispatches on it.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

    /**
     * Null until attach; handleMessage drops messages while it is null.
     */
    private var view: HongBaoGroupContact.View? = null
    /**
     * Non-null while the matching request is in flight, which is what the early returns check.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        // The callback is removed before cancelling, so late results reach no handler callback of
        // this presenter; the handles are cleared so that requests can start again once attached.
        lHandler.removeCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun getGroupList() {
        // A request already in flight is not repeated; the field is cleared once its result is
        // handled or the presenter detaches.
        if (getGroupCancelable != null) return

        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }


    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) return

        val request = HongBaoProto.QueryRightRequest.newBuilder()
                .setGroupId(group.id)
                .build()

        // The group is captured so the posted result carries it back with or without a parsed
        // response.
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        // With no view, the message is dropped before the handle below is cleared, so that request
        // stays blocked until detach resets it.
        val vi = view ?: return
        when (msg.what) {
            GetGroupList -> {
                // A null obj, from onFailure with a null exception, matches neither branch, so the
                // view gets no call but the handle is still cleared.
                when (msg.obj) {
                    is Exception -> {
                        vi.onGroupList(null, msg.obj as Exception)
                    }

                    is List<*> -> {
                        // The only list posted under this code is the ArrayList of groups built in
                        // GetGroupListCallback.
                        vi.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                    }
                }
                getGroupCancelable = null
            }

            QueryRight -> {
                when (msg.obj) {
                    is Exception -> {
                        vi.onQueryRight(null, msg.obj as Exception)
                    }

                    is HongBaoProto.HongBaoGroup -> {
                        vi.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                    }
                }
                queryRightCancelable = null
            }
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup): NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 attaches the parsed response to the group, code 1 sends the group back as
            // given, and any other code becomes a ResponseException.
            when(code) {
                0 -> {
                    val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                    lHandler.sendMessage(QueryRight, group.toBuilder()
                            .setResponse(response)
                            .build())
                }

                1 -> {
                    lHandler.sendMessage(QueryRight, group)
                }

                else -> onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(QueryRight, e)
        }

    }

    inner class GetGroupListCallback: NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Unlike the query, only code 1 counts as success here; any other code, including 0,
            // fails with ResponseException.
            if (code == 1) {
                try {
                    val list = arrayListOf<HongBaoProto.HongBaoGroup>()

                    val response = HongBaoProto.HongBaoGroupList.parseFrom(data)
                    // Example: an expireTime of 5000 read when this value is 4400 is stored as
                    // 600.
                    val systemTime = (System.currentTimeMillis() / 1000).toInt()

                    // Expire time becomes relative to the current time in seconds
                    for (group in response.groupsList) {
                        // Protobuf messages are immutable, so each group is rebuilt through
                        // toBuilder.
                        val item = group.toBuilder()
                                .setExpireTime(group.expireTime - systemTime)
                                .build()
                        list.add(item)
                    }

                    lHandler.sendMessage(GetGroupList, list)
                } catch (e: Exception) {
                    // Parse failures reach the view the same way as bad codes.
                    onFailure(e)
                }
            } else {
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            // A null e is still posted; handleMessage then clears the handle without calling the
            // view.
            lHandler.sendMessage(GetGroupList, e)
        }
    }
}
