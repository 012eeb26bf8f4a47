package cn.dravanix.merchant.service.entity

/**
 * 网络请求空数据返回内容类
 */
data class NetworkEmptyDataResult(
    /** 状态码 */
    val code: Long? = null,
    /** 返回内容 */
    val msg: String? = null,
)
