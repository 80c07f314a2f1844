/*
 * Holds optional order, sales, profit and currency totals, each defaulting to null.
 */
package me.melvinor.smsgateway.modules.shop

data class ShopSummary(
    val orders: Int? = null,
    val sales: Double? = null,
    val profit: Double? = null,
    val currency: String? = null,
)
