/*
 * Holds a shop's name and number, with an optional SIM slot and carrier.
 */
package me.melvinor.smsgateway.modules.shop

data class ShopProfile(
    val name: String,
    val number: String,
    val simNumber: Int?,
    val carrier: String?,
)
