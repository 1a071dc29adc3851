/*
 * PresenterTest is itself the group view and records each reply in results, in arrival order: a
 * group list, a group or an exception. Each test builds a presenter with NetModel and YHandler
 * against a StubServer started in the field initialiser, so every test instance has its own
 * server. waitFor decides when a reply has come, and settle shows that no extra one follows.
 */
package com.ralreza.prototype

import android.os.Looper
import com.ralreza.library.base.YHandler
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.hongbaogroups.HongBaoGroupContact
import com.ralreza.prototype.hongbaogroups.HongBaoGroupPresenter
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readtask.ReadTaskContact
import com.ralreza.prototype.readtask.ReadTaskPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** The rules the presenters keep, each through the real NetModel and the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PresenterTest : HongBaoGroupContact.View {

    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer(app.getString(R.string.base_url)).start()
    private val results = mutableListOf<Any?>()

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        results.add(groups ?: exception)
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        results.add(group ?: exception)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Waits long enough for any late reply from the stand-in to have been handled. */
    private fun settle() {
        // 500 ms is taken to cover a local reply, and idle then delivers anything that has been
        // posted.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun groupListIsNotRequestedAgainWhileInFlight() {
        val presenter = HongBaoGroupPresenter(NetModel(app), YHandler())
        presenter.attach(this)
        // Two calls are made before any reply, and only one result may arrive, even after settle.
        presenter.getGroupList()
        presenter.getGroupList()
        waitFor { results.isNotEmpty() }
        settle()
        assertEquals(1, results.size)
        // Detached with a request in flight, then attached again: the list still loads.
        presenter.getGroupList()
        presenter.detach()
        presenter.attach(this)
        presenter.getGroupList()
        waitFor { results.size == 2 }
    }

    @Test
    fun unacceptedCodeReachesViewAsResponseException() {
        val presenter = HongBaoGroupPresenter(NetModel(app), YHandler())
        presenter.attach(this)
        // Group 99 does not exist on the server, which answers code 404 with No such group. The
        // code and the server's text must reach the view unchanged.
        presenter.queryRight(HongBaoProto.HongBaoGroup.newBuilder().setId(99).build())
        waitFor { results.isNotEmpty() }
        assertEquals(404, (results[0] as ResponseException).code)
        assertEquals("No such group", (results[0] as ResponseException).message)
    }

    @Test
    fun lateResultReachesNoViewAfterDetach() {
        val presenter = ReadTaskPresenter(NetModel(app), YHandler())
        presenter.attach(object : ReadTaskContact.View {
            override fun onItems(items: MutableList<ReadTaskProto.ReadingItem>?, exception: Exception?) {
                results.add(items ?: exception)
            }
        })
        presenter.getItems()
        // The presenter is detached right after the request, before its reply can come back.
        presenter.detach()
        settle()
        // The reply still arrives on the worker thread, but it must reach no view.
        assertEquals(0, results.size)
    }
}
