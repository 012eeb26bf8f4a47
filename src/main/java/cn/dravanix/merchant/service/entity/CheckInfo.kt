package cn.dravanix.merchant.service.entity

/**
 * Every field defaults to empty, 0 or false, but still accepts null.
 */
data class CheckInfo(

    /**
     * Android Package Name
     */
    var packageName: String? = "",
    /**
     * Android versionCode
     */
    var versionCode: Long? = 0,


    /**
     * 商店标识
     */
    var storeKey: String? = "",

    /**
     * 设备唯一标识
     */
    var uniqueDeviceId: String? = "",

    /**
     * human 标记
     */
    var human: Boolean? = false


)
