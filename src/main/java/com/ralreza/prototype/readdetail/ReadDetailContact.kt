/*
 * Defines the contract between the reading-detail screen and its presenter: the presenter fetches
 * or submits a task by id, and the view receives each outcome.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse

interface ReadDetailContact {

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)

        fun submit(id: Int)
    }

    interface View : BaseView<Presenter> {
        /**
         * Takes either the fetched task or the exception that stopped it.
         */
        fun onItem(item: ReadingTask?, exception: Exception?)

        /**
         * Takes either the submit response or the exception that stopped it.
         */
        fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?)
    }
}
