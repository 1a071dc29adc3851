/*
 * Shows a tips dialog with two buttons that both pass the tapped view to a caller-supplied
 * listener and then close it. show() creates the dialog, stores the listener and displays the
 * dialog under a fixed tag.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.xiamikx.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_task_tips
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The listener is optional; with none set, a tap only dismisses the dialog.
        listener?.invoke(v)
        dismiss()
    }

    private var listener: ((View) -> Unit)? = null

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: (View) -> Unit) {
            val f = ReadTaskTipsDialog()
            f.listener = listener
            f.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }
}
