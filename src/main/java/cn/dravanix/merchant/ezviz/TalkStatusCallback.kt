/*
 * Callback that reports talk status changes, with an optional finish reason.
 */
package cn.dravanix.merchant.ezviz

interface TalkStatusCallback {
    /**
     * @param talkStatus  语音对讲的-状态
     */
    fun onStatusChange(talkStatus: Int, finishReason: String? = null)
}
