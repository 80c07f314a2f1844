/*
 * Immutable row model for RecentAdapter, where id keys diffing and the status colors matter only
 * when status is non-null.
 */
package me.melvinor.smsgateway.ui.shop

data class RecentItem(
    val id: String,
    val badge: String,
    val badgeColor: Int,
    val badgeInk: Int,
    val title: String,
    val subtitle: String,
    val trailing: String,
    val trailingMuted: Boolean = false, // true = caption style, false = small title style
    val status: String? = null,
    val statusColor: Int = 0,
    val statusInk: Int = 0,
)
