package cn.dravanix.merchant.service.entity

/**
 * check apk Version response Result
 */
data class ApkInfoResult(

    val code: Int? = null,
    /**
     * APK信息
     */
    val data: ApkInfo? = null,
    val msg: String? = null
)
