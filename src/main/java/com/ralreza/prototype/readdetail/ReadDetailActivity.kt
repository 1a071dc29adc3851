/*
 * Opens the reading-detail screen for a route and hosts one ReadDetailFragment. The static start
 * method parses the route's payload as a ReadingItem and passes the serialized route plus the
 * item's URL, id and title as intent extras. onCreate reads those extras back to build the
 * fragment, and onBackPressed offers the back key to that fragment first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, route: Route?) {
            route?.let {
                try {
                    val item = ReadingItem.parseFrom(it.payload)
                    val intent = Intent(context, ReadDetailActivity::class.java)
                    // The whole route goes along as bytes, next to the three item fields the
                    // fragment is built from.
                    intent.putExtra("arg_base_route", it.toByteArray())
                    intent.putExtra("arg_basic_url", item.basicUrl)
                    intent.putExtra("arg_reading_item_id", item.id)
                    intent.putExtra("arg_reading_title", item.title)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    // A route whose payload cannot be parsed opens nothing.
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing item id reads as 0.
            addFragment(ReadDetailFragment.newInstance(baseRoute, intent.getStringExtra("arg_basic_url"), intent.getIntExtra("arg_reading_item_id", 0), intent.getStringExtra("arg_reading_title")))
        }
    }

    override fun onBackPressed() {
        var handle = false
        val fragment = supportFragmentManager?.findFragmentById(android.R.id.content)
        if (fragment is BaseFragment) {
            // A true result means the fragment consumed the back press; no fragment, or one that
            // is not a BaseFragment, falls through to the default handling.
            handle = fragment.onBackPressed()
        }
        if (!handle) {
            super.onBackPressed()
        }
    }
}
