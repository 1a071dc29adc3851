/*
 * The default onBackPressed declines, so back presses fall to the host unless a subclass overrides
 * it.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Returns true when the fragment handled the back press itself.
     */
    open fun onBackPressed(): Boolean = false
}
