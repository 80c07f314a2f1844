/*
 * Holds optional partner identity and support contacts; every field defaults to null.
 */
package me.melvinor.smsgateway.modules.shop

data class PartnerInfo(
    val id: String? = null,
    val name: String? = null,
    val website: String? = null,
    val supportPhone: String? = null,
    val supportEmail: String? = null,
)
