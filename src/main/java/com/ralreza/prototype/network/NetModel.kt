/*
 * Each request runs on a new thread of its own. The returned Cancelable only sets a flag, and that
 * flag is read after the reply arrives.
 */
package com.ralreza.prototype.network

import android.content.Context
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.data.proto.ResponseProto
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * POSTs protobuf bytes to the server named by R.string.base_url and hands the reply's envelope to
 * the callback, off the main thread. No cache is kept, so cacheKey is always null.
 */
class NetModel(context: Context) {

    private val baseUrl = context.getString(R.string.base_url)

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val call = object : Cancelable {
            // It is volatile because cancel runs on a different thread from the worker that reads
            // the flag.
            @Volatile
            var canceled = false

            override fun cancel() {
                canceled = true
            }
        }
        thread {
            try {
                // baseUrl and path are joined as they stand, with no slash added between them.
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                val response = connection.inputStream.use { ResponseProto.Response.parseFrom(it) }
                // This runs on the worker thread. Cancelling only skips this call, and the server
                // has already received and handled the request.
                if (!call.canceled) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
            } catch (e: Exception) {
                // Connection, HTTP and parse failures all end here; for example, a refused
                // connection when nothing is listening.
                if (!call.canceled) callback.onFailure(e)
            }
        }
        return call
    }
}
