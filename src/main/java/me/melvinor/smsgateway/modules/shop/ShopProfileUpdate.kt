/*
 * Carries new shop profile values, and every field, including name and number, is nullable.
 */
package me.melvinor.smsgateway.modules.shop

data class ShopProfileUpdate(
    val shopName: String?,
    val shopNumber: String?,
    val simNumber: Int?,
    val carrier: String?,
)
