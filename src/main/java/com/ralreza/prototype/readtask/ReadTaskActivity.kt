/*
 * Hosts the reading-task screen, adding a ReadTaskFragment built from the inherited baseRoute, and
 * offers start() to launch it with an optional route passed as protobuf bytes.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On a restore the system recreates the existing fragment, so adding another here would
        // stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(baseRoute))
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            if (route != null) {
                // A null route simply leaves this extra out.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context?.startActivity(intent)
        }
    }
}
