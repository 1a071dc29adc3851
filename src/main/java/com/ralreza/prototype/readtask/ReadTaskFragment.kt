/*
 * Lists reading items by title; a tapped item opens in ReadDetailActivity after the tips dialog.
 * onViewCreated creates and attaches a presenter and asks for the items straight away. Replies
 * arrive through onItems, and onDestroyView detaches the presenter.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {

    companion object {
        @JvmStatic
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment().also {
            it.arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }

    private lateinit var presenter: ReadTaskContact.Presenter
    private lateinit var message: TextView
    private lateinit var list: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message = view.findViewById(R.id.message)
        list = view.findViewById(R.id.list)
        presenter = ReadTaskPresenter(NetModel(view.context), YHandler())
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: MutableList<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // A success clears an earlier error, because a null message shows as empty text.
        message.text = exception?.message
        if (items == null) return
        // The rows show titles only, in the same order as items, so a row's position also indexes
        // its item.
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, items.map { it.title })
        // The dialog goes into this fragment's childFragmentManager, where it is found under the
        // tag ReadTaskTipsDialog.
        list.setOnItemClickListener { _, _, position, _ ->
            // The tips come first; only their read button opens the item.
            ReadTaskTipsDialog.show(childFragmentManager) { v ->
                if (v.id == R.id.btn2) {
                    // The whole ReadingItem is serialised into the route's payload.
                    // ReadDetailActivity.start turns it into the extras arg_reading_item_id,
                    // arg_reading_title and arg_basic_url.
                    val route = RouteProto.Route.newBuilder().setPayload(items[position].toByteString()).build()
                    ReadDetailActivity.start(v.context, route)
                }
            }
        }
    }
}
