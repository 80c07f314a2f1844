/*
 * Maps a carrier name, a network name or a phone number to one of four networks, each carrying a
 * display label and two color resources; anything unrecognized falls back to OTHER, shown as SMS.
 */
package me.melvinor.smsgateway.modules.shop

import me.melvinor.smsgateway.R

/**
 * The four networks the UI distinguishes, each with a color and an ink color.
 */
enum class MobileNetwork(val label: String, val color: Int, val ink: Int) {
    MTN("MTN", R.color.kasa_net_mtn, R.color.kasa_net_mtn_ink),
    TELECEL("Telecel", R.color.kasa_net_telecel, android.R.color.white),
    AT("AT", R.color.kasa_net_at, android.R.color.white),
    OTHER("SMS", R.color.kasa_net_other, android.R.color.white);

    /** Short badge text ("TEL" for Telecel, else the label). */
    val badge: String get() = if (this == TELECEL) "TEL" else label

    companion object {
        /** From an operator/carrier name. */
        fun fromCarrier(name: String?): MobileNetwork {
            // A null name gives OTHER, and matching tests substrings of the lowercased name in
            // order, so a name containing "mtn" resolves to MTN before the other checks run. The
            // AT branch accepts "at" only alone or followed by a space, because a plain substring
            // test would also match names such as "Data".
            val carrier = name?.trim()?.lowercase() ?: return OTHER
            return when {
                "mtn" in carrier -> MTN
                "telecel" in carrier || "vodafone" in carrier -> TELECEL
                "airtel" in carrier || "tigo" in carrier || carrier == "at" || carrier.startsWith("at ") -> AT
                else -> OTHER
            }
        }

        /** From a network name. */
        fun fromName(name: String?): MobileNetwork = when (name?.trim()?.uppercase()) {
            "TELECEL" -> TELECEL
            "VODAFONE", "VOD" -> TELECEL
            "AT", "ATL", "TIGO", "AIRTELTIGO", "AIRTEL" -> AT
            "MTN" -> MTN
            else -> OTHER
        }

        /** From a (Ghana) phone number's prefix. */
        fun fromNumber(number: String?): MobileNetwork {
            val local = GhanaPhone.toLocal(number) ?: return OTHER
            // Classifies by the first three digits of the local form: 0541234567 gives "054",
            // which is MTN.
            return when (local.take(3)) {
                "024", "054", "055", "059", "025", "053" -> MTN
                "020", "050" -> TELECEL
                "026", "056", "027", "057" -> AT
                else -> OTHER
            }
        }
    }
}
