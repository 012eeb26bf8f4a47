/*
 * Carries one live-screen UI event: whether it asks for a restart.
 */
package cn.dravanix.merchant.ezviz

import cn.dravanix.merchant.extension.UiEvent

data class LiveUiEvent(
	val isRestart: Boolean = false
) : UiEvent
