package cn.dravanix.merchant.service.entity

/**
 * 设备状态类
 */
data class DevicesResult<T>(
    /** 状态码 */
    val code: Int? = null,
    /** 返回内容 */
    val data: T? = null,
    /** 消息 */
    val msg: String? = null,
    /** 权限认证令牌 */
    val token: String? = null,
    /** 设备连接令牌 */
    val trustToken: String? = null,
    /** 设备连接令牌 */
    val tpToken: String? = null,
)
