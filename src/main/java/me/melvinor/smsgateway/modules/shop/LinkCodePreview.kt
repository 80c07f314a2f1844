package me.melvinor.smsgateway.modules.shop

/** Preview returned by the link-code endpoint. All fields optional. */
data class LinkCodePreview(
    val partner: PartnerInfo? = null,
    val agentName: String? = null,
    val shopName: String? = null,
    val expiresAt: String? = null,
)
