/*
 * Every field defaults to null, so a response that lacks any section still constructs without
 * error.
 */
package me.melvinor.smsgateway.modules.shop

data class ShopProfileResponse(
    val deviceId: String? = null,
    val agent: AgentInfo? = null,
    val partner: PartnerInfo? = null,
    val paused: PausedInfo? = null,
) {
    data class AgentInfo(
        val ref: String? = null,
        val name: String? = null,
    )

    /**
     * Both pause details are optional, and since is kept as a plain string.
     */
    data class PausedInfo(
        val reason: String? = null,
        val since: String? = null,
    )
}
