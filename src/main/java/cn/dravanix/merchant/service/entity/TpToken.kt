package cn.dravanix.merchant.service.entity

/**
 * 设备认证内容内容类
 */
data class TpToken(
    val ak: String? = null,
    val sk: String? = null
)
