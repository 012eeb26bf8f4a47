package cn.dravanix.merchant.service.entity

/**
 * 店铺认证请求内容类
 */
data class StoreAuthRequest(
    /** 商家密钥 */
    val key: String? = "",
    /** 商家密码 */
    val secret: String? = "",
    /** 设备名 */
    val device: String? = "",
    /** 刷新令牌 */
    val refreshToken: String? = "",
)
