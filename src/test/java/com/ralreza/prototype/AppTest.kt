/*
 * Drives whole screens under Robolectric against a StubServer on base_url. Each test builds an
 * activity, waits with waitFor until replies reach the views, then checks the texts shown, the
 * intents started or the WebView's state. JUnit makes a new instance for each test, so every test
 * gets a fresh server whose submitted set and draw counts start empty; @Before starts it and
 * @After stops it.
 */
package com.ralreza.prototype

import android.app.Activity
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.protobuf.ByteString
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer(app.getString(R.string.base_url))

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun content(activity: FragmentActivity) = texts(activity.findViewById(android.R.id.content))

    private fun message(activity: FragmentActivity) = activity.findViewById<TextView>(R.id.message).text.toString()

    private fun readingList(): Pair<FragmentActivity, ListView> {
        val activity = Robolectric.buildActivity(ReadTaskActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        waitFor { list.adapter != null }
        return Pair(activity, list)
    }

    /** An activity to start others from, since the application context can't start one. */
    private fun caller() = Robolectric.buildActivity(Activity::class.java).create().get()

    private fun readDetail(id: Int, title: String): FragmentActivity {
        val item = ReadingItem.newBuilder().setId(id).setTitle(title).setBasicUrl("https://news.example/read/$id/").build()
        ReadDetailActivity.start(caller(), Route.newBuilder().setPayload(item.toByteString()).build())
        // nextStartedActivity pops the intent that start recorded, and the activity is built from
        // that intent, extras included.
        return Robolectric.buildActivity(ReadDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun readingListShowsTitles() {
        assertEquals(listOf("Morning briefing", "Market report", "Sports roundup"), content(readingList().first))
    }

    @Test
    fun readingListShowsFailure() {
        // With nothing listening, the connection is refused, and that exception's message is what
        // the screen shows.
        server.stop()
        val activity = Robolectric.buildActivity(ReadTaskActivity::class.java).setup().get()
        waitFor { message(activity).isNotEmpty() }
        assertTrue(message(activity), message(activity).contains("refused"))
    }

    @Test
    fun tipsBtn1ClosesAndBtn2StartsReading() {
        val (activity, list) = readingList()
        fun tapAndClick(button: Int) {
            // Position 1 is the second row, Market report, whose item id is 2.
            list.performItemClick(null, 1, 1)
            shadowOf(Looper.getMainLooper()).idle()
            // The list fragment is the activity's first fragment, and the tips dialog sits in that
            // fragment's child manager under this tag.
            val tips = activity.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("ReadTaskTipsDialog") as DialogFragment
            assertTrue(tips.dialog!!.isShowing)
            tips.view!!.findViewById<TextView>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        tapAndClick(R.id.btn1)
        // Reading the queue also empties it, so the intent read below can only come from btn2.
        assertNull(shadowOf(app).nextStartedActivity)
        tapAndClick(R.id.btn2)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ReadDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("arg_reading_item_id", 0))
        assertEquals("Market report", intent.getStringExtra("arg_reading_title"))
        assertEquals("https://news.example/read/2/", intent.getStringExtra("arg_basic_url"))
    }

    @Test
    fun readDetailLoadsTaskOnBasicUrlAndBackGoesBackInWebView() {
        val activity = readDetail(1, "Morning briefing")
        assertEquals("Morning briefing", activity.findViewById<TextView>(R.id.title).text.toString())
        val web = shadowOf(activity.findViewById<WebView>(R.id.web))
        waitFor { web.lastLoadDataWithBaseURL != null }
        assertEquals("https://news.example/read/1/", web.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Rain in the north"))

        // Two entries make canGoBack true. The first back press goes back in the WebView and keeps
        // the screen open; the second finds no earlier page and lets the activity finish.
        web.pushEntryToHistory("https://news.example/read/1/")
        web.pushEntryToHistory("https://news.example/read/1/more")
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unparseableRouteOpensNothing() {
        // These payload bytes are not a ReadingItem, and in that case start must open no screen.
        ReadDetailActivity.start(caller(), Route.newBuilder().setPayload(ByteString.copyFromUtf8("not a reading item")).build())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun submitShowsRewardThenRefusal() {
        val activity = readDetail(2, "Market report")
        // The task reply empties the message line, so it must land before submit, or it could wipe
        // out the reward.
        waitFor { shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL != null }
        activity.findViewById<TextView>(R.id.submit).performClick()
        // Item 2 carries reward 20. The second submit finds id 2 already in submitted and gets
        // code 2 with Already submitted.
        waitFor { message(activity) == "Reward: 20" }
        activity.findViewById<TextView>(R.id.submit).performClick()
        waitFor { message(activity) == "Already submitted" }
    }

    @Test
    fun groupsShowSecondsLeftAndDrawNumbers() {
        val activity = Robolectric.buildActivity(HongBaoGroupActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        waitFor { list.adapter != null }
        val rows = content(activity)
        // Group 1 expires 600 seconds after the server was built, so a moment later its row reads
        // between 500 and 600 seconds left. Group 3, 600 seconds past, reads about -600. The rows
        // therefore need seconds left, not the epoch seconds the server sends.
        assertTrue(rows[0], Regex("Lucky morning \\((5\\d\\d|600)s left\\)").matches(rows[0]))
        assertTrue(rows[2], Regex("Yesterday's draw \\(-6\\d\\ds left\\)").matches(rows[2]))

        list.performItemClick(null, 0, 1)
        // The first draw for group 1 yields 1 from lastNumbers. Group 3 is expired, so the server
        // answers code 1, and the screen must show no number rather than an error.
        waitFor { message(activity) == "Lucky morning: number 1" }
        list.performItemClick(null, 2, 3)
        waitFor { message(activity) == "Yesterday's draw: no number" }
    }
}
