/*
 * Pairs a presenter that loads groups and queries a group's right with a view that gets each
 * result; when the presenter below calls the view, exactly one argument is non-null.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {

    interface Presenter: BasePresenter<View> {
        fun getGroupList()
        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }

    interface View: BaseView<Presenter> {
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)
        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }
}
