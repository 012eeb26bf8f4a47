package cn.dravanix.merchant.service.entity

/**
 * 网络请求返回内容类
 */
data class NetworkResult<T>(
    /** 状态码 */
    val code: Int? = null,
    /** 返回内容 */
    val data: T? = null,
    /** 消息 */
    val msg: String? = null,
)
