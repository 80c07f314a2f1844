/*
 * Pairs a paused flag with a reason, which may be null.
 */
package me.melvinor.smsgateway.modules.shop

data class PauseState(
    val paused: Boolean,
    val reason: String?,
)
