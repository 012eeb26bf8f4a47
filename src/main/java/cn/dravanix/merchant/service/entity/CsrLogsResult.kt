/*
 * Wraps a code and message with logs and user maps, both keyed by string.
 */
package cn.dravanix.merchant.service.entity

data class CsrLogsResult(
    val code: Int? = null,
    val msg: String? = null,
    val logs: HashMap<String, MutableList<CsrLog>>? = null,
    val users: HashMap<String, Map<String, Any>>? = null
)
