/*
 * Short text forms the shop screens show: how long ago something happened, and a name's initials
 * for the avatar.
 */
package me.melvinor.smsgateway.ui.common

import android.content.Context
import android.text.format.DateUtils
import me.melvinor.smsgateway.R

/** "Just now" under a minute ago (or in the future), else a relative span such as "5 min. ago". */
fun timeAgo(context: Context, millis: Long): String {
    val now = System.currentTimeMillis()
    if (now - millis < DateUtils.MINUTE_IN_MILLIS) return context.getString(R.string.time_just_now)
    return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString()
}

/** The first letters of the first two words, upper case: "ama's shop" gives "AS". */
fun String.initialsOf(): String =
    split(' ', '\t', '\n')
        .filter(String::isNotEmpty)
        .take(2)
        .joinToString("") { it.first().uppercase() }
