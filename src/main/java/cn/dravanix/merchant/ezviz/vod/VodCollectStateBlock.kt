package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.extension.collectState

/**
 * This suspends while it collects, so it must be launched from a coroutine.
 */
internal suspend fun VodActivity.collectStateBlock() {
    viewModel.container.uiStateFlow.collectState(this, collectState = VodCollectStateHandler(this))
}
