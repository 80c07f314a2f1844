/*
 * The runtime permissions the shop asks for, grouped as the permission screens show them: SMS and
 * phone are required to run the shop, notifications (Android 13+) are recommended. granted and
 * missing check a group against what the app holds.
 */
package me.melvinor.smsgateway.ui.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object ShopPermissions {

    /** Notifications need a runtime permission only from Android 13. */
    val notificationsApplicable: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** Send the server's texts and receive customers' texts. */
    val sms: Array<String> = arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS)

    /** Read the SIM cards and, from Android 8, their own numbers. */
    val phone: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
    } else {
        arrayOf(Manifest.permission.READ_PHONE_STATE)
    }

    /** Empty where notifications need no permission, so such a group always counts as granted. */
    val notifications: Array<String> =
        if (notificationsApplicable) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

    /** What the shop cannot run without. */
    val required: Array<String> = sms + phone

    fun granted(context: Context, perms: Array<String>): Boolean = missing(context, perms).isEmpty()

    /** The members of [perms] not granted yet, in their order. */
    fun missing(context: Context, perms: Array<String>): Array<String> = perms.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }.toTypedArray()
}
