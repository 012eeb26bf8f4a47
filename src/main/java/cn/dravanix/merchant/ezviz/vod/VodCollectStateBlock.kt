package cn.dravanix.merchant.ezviz.vod

import cn.dravanix.merchant.extension.collectState

/**
 * This must be called from a coroutine: the collectors run as its children until it is cancelled.
 */
internal suspend fun VodActivity.collectStateBlock() {
    viewModel.container.uiStateFlow.collectState(this, collectState = VodCollectStateHandler(this))
}
