/*
 * Shows one reading task: the title from the arguments, the task's HTML in a WebView, and a submit
 * button whose reward or error goes to the message line. onViewCreated reads the item id and the
 * base URL, attaches a new presenter, wires submit to presenter.submit(id) and requests the task.
 * Replies come back through onItem and onTaskResponse. Back presses walk the WebView's history
 * before they reach the host.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {

    companion object {
        @JvmStatic
        fun newInstance(route: RouteProto.Route?, basicUrl: String?, id: Int, title: String?) = ReadDetailFragment().also {
            it.arguments = Bundle().apply {
                putByteArray("arg_base_route", route?.toByteArray())
                putString("arg_basic_url", basicUrl)
                putInt("arg_reading_item_id", id)
                putString("arg_reading_title", title)
            }
        }
    }

    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var message: TextView
    private lateinit var web: WebView
    private var basicUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_read_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Precondition: the fragment comes from newInstance, which always sets the arguments;
        // without them, this line throws.
        val args = arguments!!
        // A missing id reads as 0.
        val id = args.getInt("arg_reading_item_id")
        basicUrl = args.getString("arg_basic_url")
        view.findViewById<TextView>(R.id.title).text = args.getString("arg_reading_title")
        message = view.findViewById(R.id.message)
        web = view.findViewById(R.id.web)
        presenter = ReadDetailPresenter(NetModel(view.context), YHandler())
        presenter.attach(this)
        // Each tap sends another submit for the same id, and nothing here blocks repeats.
        view.findViewById<View>(R.id.submit).setOnClickListener { presenter.submit(id) }
        presenter.getTask(id)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItem(item: ReadingTask?, exception: Exception?) {
        message.text = exception?.message
        if (item != null) {
            // Relative links and resources in the task HTML resolve against basicUrl, the item's
            // base URL from the arguments.
            web.loadDataWithBaseURL(basicUrl, item.content, "text/html", "utf-8", null)
        }
    }

    override fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?) {
        // A reward reply replaces whatever the message line showed; without a response, the error
        // text is shown instead.
        message.text = if (response != null) getString(R.string.reward, response.reward) else exception?.message
    }

    override fun onBackPressed(): Boolean {
        // Once the WebView has no earlier page, the press is left to the host.
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }
}
