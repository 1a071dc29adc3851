/*
 * hongBaoGroup holds HongBaoGroupFragment's companion object, so hongBaoGroup.create(route) builds
 * the fragment.
 */
package com.ralreza.prototype.hongbaogroups

/**
 * The screens' fragment makers, each with create(route).
 */
object FragmentFactory {
    val hongBaoGroup = HongBaoGroupFragment
}
