/*
 * Base fragment that forwards loading and toast requests to a host CommonBaseActivity. It derives
 * a visible-resume pair, onMyResume and onMyPause, from both the resume lifecycle and show/hide
 * changes. Subclasses override those hooks and the empty permission callbacks.
 */
package com.jaltatia.smbcloudbizcommon.base

import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.jaltatia.smbcloudbizcommon.PermissionsUtils
import com.jaltatia.smbcloudbizcommon.TPScreenUtil

import kotlinx.coroutines.CoroutineScope

open class CommonBaseFragment : Fragment(), PermissionsUtils.PermissionListener {

    val TAG: String = javaClass.simpleName

    /**
     * Bound to the view lifecycle, so its coroutines are cancelled at onDestroyView. Reading it
     * while the fragment has no view throws.
     */
    val mainScope: CoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    /**
     * No-op when the host is not a CommonBaseActivity or the fragment is detached. The same
     * applies to the other forwarding methods.
     */
    open fun showLoading(text: String?) {
        (activity as? CommonBaseActivity)?.showLoading(text)
    }

    open fun showLoading(text: String?, iResID: Int) {
        (activity as? CommonBaseActivity)?.showLoading(text, iResID)
    }

    open fun dismissLoading() {
        (activity as? CommonBaseActivity)?.dismissLoading()
    }

    open fun isLandscape(): Boolean {
        // Returns false when the fragment is detached.
        return activity?.let {
            TPScreenUtil.isLandscape(it)
        } ?: false
    }

    override fun onPermissionGranted(perms: MutableList<String>) {
    }

    override fun onPermissionDenied(deniedPermissions: MutableList<String>, alwaysDenied: Boolean) {
    }

    /**
     * Hiding a resumed fragment counts as a pause, and showing it counts as a resume. While the
     * fragment is not resumed, onResume and onPause handle the signal instead.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden){
            if (isResumed){
                onMyPause()
            }
        }else{
            if (isResumed){
                onMyResume()
            }
        }
    }

    open fun onMyResume() {
    }

    open fun onMyPause() {
    }

    override fun onResume() {
        super.onResume()
        // Skipped while hidden, so a hidden fragment never gets onMyResume. onPause applies the
        // same test, so a pause is only signalled if a resume was.
        if (!isHidden){
            onMyResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden){
            onMyPause()
        }
    }

    open fun showToast(toastText: String?){
        (activity as? CommonBaseActivity)?.showToast(toastText)
    }

    open fun showToast(toastText: String?, duration: Int){
        (activity as? CommonBaseActivity)?.showToast(toastText,duration)
    }

    open fun showToast(toastText: String?, duration: Int, parent: View?){
        (activity as? CommonBaseActivity)?.showToast(toastText,duration,parent)
    }
}
