/*
 * Holds one shop order as parsed data; every field is nullable with a null default, so records
 * with missing fields still build.
 */
package me.melvinor.smsgateway.modules.shop

data class ShopOrder(
    val id: String? = null,
    val item: String? = null,
    val detail: String? = null,
    val network: String? = null,
    val bundle: String? = null,
    val recipient: String? = null,
    val amount: Double? = null,
    val currency: String? = null,
    val status: String? = null,
    val createdAt: String? = null,
) {
    /**
     * Recomputed from createdAt by parseTimestamp on every read; nothing is cached.
     */
    val createdAtMillis: Long? get() = parseTimestamp(createdAt)
}
