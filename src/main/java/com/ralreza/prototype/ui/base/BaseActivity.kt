/*
 * Base for screens that show one fragment over android.R.id.content and read their starting route
 * from the intent.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    /**
     * The route that started this screen, parsed from the "arg_base_route" extra; null without it.
     */
    val baseRoute: RouteProto.Route?
        get() = intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    fun addFragment(fragment: Fragment) {
        // This adds rather than replaces, so two calls stack two fragments, and commit is
        // asynchronous.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
