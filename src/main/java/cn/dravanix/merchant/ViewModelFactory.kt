/*
 * Creates the three video ViewModels for ViewModelProvider, each through its no-argument
 * constructor. The first branch whose class fits the request wins, and any other class throws
 * IllegalArgumentException.
 */
package cn.dravanix.merchant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.dravanix.merchant.ezviz.LiveViewModel
import cn.dravanix.merchant.ezviz.vod.VodMixViewModel
import cn.dravanix.merchant.ezviz.vod.VodViewModel

class ViewModelFactory : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // isAssignableFrom also accepts supertypes: a request for plain ViewModel matches the first
    // branch and returns a LiveViewModel.
    return when {
      modelClass.isAssignableFrom(LiveViewModel::class.java) -> {
        LiveViewModel() as T
      }
      modelClass.isAssignableFrom(VodViewModel::class.java) -> {
        VodViewModel() as T
      }
      modelClass.isAssignableFrom(VodMixViewModel::class.java) -> {
        VodMixViewModel() as T
      }
      else -> {
        throw IllegalArgumentException("Unknown ViewModel class")
      }
    }
  }
}
