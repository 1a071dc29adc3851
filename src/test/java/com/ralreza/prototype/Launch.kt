/*
 * Holds the launcher and the top-level waitFor and texts that AppTest and PresenterTest share.
 * Every test waits on network replies through waitFor. The replies come from worker threads and
 * reach the views only as main-looper messages, which the looper must be idled to run.
 */
package com.ralreza.prototype

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * The start: `mvn -q test -Dtest=Launch` opens the reading list (`-Dscreen=groups`: the red-envelope
 * groups) against the stand-in server, waits for its requests and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val server = StubServer(RuntimeEnvironment.getApplication().getString(R.string.base_url)).start()
        try {
            val screen = if (System.getProperty("screen") == "groups") HongBaoGroupActivity::class.java else ReadTaskActivity::class.java
            val activity = Robolectric.buildActivity(screen).setup().get()
            // Either outcome ends the wait: an adapter on success or message text on failure. So a
            // refused connection prints its error instead of timing out.
            waitFor { activity.findViewById<ListView>(R.id.list).adapter != null || activity.findViewById<TextView>(R.id.message).text.isNotEmpty() }
            texts(activity.window.decorView).forEach { println(it) }
        } finally {
            server.stop()
        }
    }
}

/** Runs the main looper until the condition holds, for ten seconds at most. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // The condition is tested before each check and sleep, so one that is already true returns
        // at once, and one that never comes true throws IllegalStateException.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
        // This runs whatever worker threads have posted to the main looper, such as replies;
        // without it, those replies would never reach the views.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The visible texts under view, a list's rows included. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    // This test comes before the ViewGroup test, since an AdapterView is also a ViewGroup. As a
    // result, rows come from the adapter's items whether or not they are laid out.
    view is AdapterView<*> -> (0 until (view.adapter?.count ?: 0)).map { view.adapter.getItem(it).toString() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    // Empty texts are dropped, so a cleared message line adds nothing.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}
