/*
 * An active SIM card as the phone reports it: its 1-based slot number, carrier and own number
 * (either may be unknown).
 */
package me.melvinor.smsgateway.modules.localserver.domain

data class SimCard(
    val simNumber: Int,
    val carrierName: String?,
    val phoneNumber: String?,
)
