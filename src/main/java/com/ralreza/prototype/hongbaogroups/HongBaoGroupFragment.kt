/*
 * Shows the group list in a ListView and, when a row is tapped, the result of queryRight for that
 * group in the message line. onViewCreated makes a new presenter with its own NetModel and
 * YHandler, attaches it and asks for the list at once. Replies arrive through onGroupList and
 * onQueryRight, and onDestroyView detaches the presenter before the views go.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    companion object {
        @JvmStatic
        fun create(route: RouteProto.Route?) = HongBaoGroupFragment().also {
            // The route is stored as its protobuf bytes under arg_base_route, and a null route
            // stores a null array.
            it.arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }

    private lateinit var presenter: HongBaoGroupContact.Presenter
    private lateinit var message: TextView
    private lateinit var list: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message = view.findViewById(R.id.message)
        list = view.findViewById(R.id.list)
        presenter = HongBaoGroupPresenter(NetModel(view.context), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        // This is set on every reply, so a success clears an earlier error, because a null message
        // shows as empty text.
        message.text = exception?.message
        if (groups == null) return
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, groups.map { getString(R.string.group, it.name, it.expireTime) })
        // The listener captures this reply's groups, so position indexes the same list the adapter
        // was built from.
        list.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        message.text = when {
            group == null -> exception?.message
            // A group that comes back without a response is shown as having no number, not as an
            // error.
            group.hasResponse() -> getString(R.string.number, group.name, group.response.number)
            else -> getString(R.string.no_number, group.name)
        }
    }
}
