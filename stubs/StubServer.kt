// Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine that
// answers the app's five paths from its own in-memory state, in the wire format NetModel speaks
// (request protobuf in the body, a ResponseProto.Response envelope in the reply).
package stubs

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.ResponseProto
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL

/** Listens at the host, port and path of baseUrl, the app's R.string.base_url. */
class StubServer(baseUrl: String) {

    private class Item(val id: Int, val title: String, val content: String, val reward: Int)

    private val items = listOf(
            Item(1, "Morning briefing", "<h1>Morning briefing</h1><p>Rain in the north, sun in the south.</p>", 10),
            Item(2, "Market report", "<h1>Market report</h1><p>Prices held steady this week.</p>", 20),
            Item(3, "Sports roundup", "<h1>Sports roundup</h1><p>The home team won 2 to 1.</p>", 15))
    private val submitted = mutableSetOf<Int>()

    // Group id to name and expiry in epoch seconds; group 3 is already past.
    private val now = (System.currentTimeMillis() / 1000).toInt()
    private val groups = mapOf(1 to Pair("Lucky morning", now + 600), 2 to Pair("Evening draw", now + 3600), 3 to Pair("Yesterday's draw", now - 600))
    private val lastNumbers = mutableMapOf<Int, Int>()

    private val url = URL(baseUrl)
    private val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)

    init {
        server.createContext(url.path) { exchange ->
            val body = exchange.requestBody.readBytes()
            val reply = synchronized(this) { answer(exchange.requestURI.path.removePrefix(url.path), body) }
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { reply.writeTo(it) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(path: String, body: ByteArray): ResponseProto.Response = when (path) {
        "reading/getItems" -> ok(1, ReadTaskProto.ReadingItem.ReadingItemList.newBuilder().addAllItems(items.map {
            ReadTaskProto.ReadingItem.newBuilder().setId(it.id).setTitle(it.title).setBasicUrl("https://news.example/read/${it.id}/").build()
        }).build())
        "reading/getTask" -> item(ReadTaskProto.GetTaskRequest.parseFrom(body).id) {
            ok(1, ReadTaskProto.ReadingTask.newBuilder().setContent(it.content).build())
        }
        "reading/submit" -> item(ReadTaskProto.SubmitTaskRequest.parseFrom(body).id) {
            if (submitted.add(it.id)) ok(1, ReadTaskProto.SubmitTaskResponse.newBuilder().setReward(it.reward).build())
            else error(2, "Already submitted")
        }
        "hongBao/getGroupList" -> ok(1, HongBaoProto.HongBaoGroupList.newBuilder().addAllGroups(groups.map { (id, group) ->
            HongBaoProto.HongBaoGroup.newBuilder().setId(id).setName(group.first).setExpireTime(group.second).build()
        }).build())
        "hongBao/qiangWenHao" -> {
            val id = HongBaoProto.QueryRightRequest.parseFrom(body).groupId
            val group = groups[id]
            when {
                group == null -> error(404, "No such group")
                group.second <= System.currentTimeMillis() / 1000 -> error(1, "Expired")
                else -> ok(0, HongBaoProto.QueryRightResponse.newBuilder().setNumber(lastNumbers.merge(id, 1, Int::plus)!!).build())
            }
        }
        else -> error(404, "No such path")
    }

    private fun item(id: Int, answer: (Item) -> ResponseProto.Response) =
            items.find { it.id == id }?.let(answer) ?: error(404, "No such task")

    private fun ok(code: Int, data: MessageLite) = ResponseProto.Response.newBuilder().setCode(code).setData(data.toByteString()).build()

    private fun error(code: Int, msg: String) = ResponseProto.Response.newBuilder().setCode(code).setMsg(msg).build()
}
