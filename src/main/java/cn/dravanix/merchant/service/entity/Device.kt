/*
 * Holds a device's identifiers, names, flags and camera number, all nullable.
 */
package cn.dravanix.merchant.service.entity

/**
 * deviceId, name, code and pf are fixed; the other fields stay mutable.
 */
data class Device(
    val deviceId: String? = null,
    val name: String? = null,
    var displayName: String? = null,
    val code: String? = null,
    var sn: String? = null,
    val pf: String? = null,
    var isTp: Boolean? = null,
    var isEz: Boolean? = null,
    var cameraNo: Int? = null,
    var isSelected: Boolean? = null,
)
