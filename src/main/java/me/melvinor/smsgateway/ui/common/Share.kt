/*
 * Shares the shop's name and number as plain text through the system share chooser, so customers
 * learn where to send their orders.
 */
package me.melvinor.smsgateway.ui.common

import android.content.Context
import android.content.Intent
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.modules.shop.GhanaPhone

/** A missing or blank [name] falls back to the brand name, as the settings profile shows it. */
fun shareShopNumber(context: Context, name: String?, number: String?) {
    val text = context.getString(
        R.string.shop_share_text,
        name?.takeIf(String::isNotBlank) ?: context.getString(R.string.kasa_brand_name),
        GhanaPhone.format(number),
    )
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, context.getString(R.string.shop_share_chooser)))
}
