package cn.dravanix.merchant.service.entity

/**
 * APK信息
 */
data class ApkInfo(

    /**
     * APK名称
     */
    var apkName: String? = "",
    /**
     * APK图标
     */
    var apkIcon: String? = "",
    /**
     * Android 包名
     */
    var packageName: String? = "",

    /**
     * Android versionCode
     */
    var versionCode: Long? = 0,

    /**
     * Android versionName
     */
    var versionName: String? = "",

    /**
     * 是否强制更新
     */
    var forceUpgrade: Boolean? = false,

    /**
     * 升级描述
     */
    var upgradeMsg: String? = "",

    /**
     * APK 状态
     */
    var apkStatus: String? = "",

    /**
     * APK下载路径
     */
    var url: String? = "",

    /**
     * APK下载名称
     */
    var originalName: String? = "",

    /**
     * APK大小
     */
    var size: String? = "",

    /**
     * APK MD5
     */
    var md5: String? = "",

    /**
     * APK版本信息
     */
    var comments: String? = ""


)
