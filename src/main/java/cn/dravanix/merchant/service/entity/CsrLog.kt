/*
 * Describes one log record: store, actor, user, action, credit and timestamps, all nullable.
 */
package cn.dravanix.merchant.service.entity

/**
 * Every property defaults to null; data-class equality includes the mutable isSelected flag.
 */
data class CsrLog (
    var _id: String? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null,
    var storeKey: String? = null,
    var storeName: String? = null,
    var action: String? = null,
    var actionDesc: String? = null,
    var comments: String? = null,
    var cscId: String? = null,
    var csrId: String? = null,
    var csrName: String? = null,
    var csrType: String? = null,
    var userId: String? = null,
    var phone: String? = null,
    var credit: Double? = null,
    var isSelected: Boolean? = null,
    var createdTime: Long? = null
)
