/*
 * Starts the hong bao group screen, optionally passing a route serialized to bytes, and on first
 * creation adds the group fragment created from baseRoute.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            context.startActivity(Intent(context, HongBaoGroupActivity::class.java).also {
                if (route != null) {
                    // A null route leaves the extra out entirely.
                    it.putExtra("arg_base_route", route.toByteArray())
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring from saved state, so the fragment is not added a second time on
        // recreation.
        if (savedInstanceState == null) {
            addFragment(FragmentFactory.hongBaoGroup.create(baseRoute))
        }
    }
}
