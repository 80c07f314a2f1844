/*
 * Normalizes Ghana numbers through toLocal, which the other converters build on: format splits its
 * 10-digit result 3-3-4, and toInternational swaps the leading 0 for 233.
 */
package me.melvinor.smsgateway.modules.shop

/**
 * Ghana mobile-number helpers (offline, no libphonenumber): 10-digit local
 * numbers starting `0`, prefix `233` to go international.
 */
object GhanaPhone {

    /** Local 10-digit form (0XX-XXX-XXXX), or null if it isn't a plausible number. */
    fun toLocal(number: String?): String? {
        val digits = number?.filter { it.isDigit() } ?: return null
        return when {
            // Strips the country code, so 233241234567 becomes 0241234567.
            digits.length == 12 && digits.startsWith("233") -> "0" + digits.substring(3)
            digits.length == 10 && digits.startsWith("0") -> digits
            // Nine digits without a leading 0 gain one, so 241234567 becomes 0241234567; every
            // other length gives null.
            digits.length == 9 && !digits.startsWith("0") -> "0$digits" // leading 0 missing
            else -> null
        }
    }

    /** "0XX XXX XXXX"; falls back to the trimmed string if it isn't a Ghana number. */
    fun format(number: String?): String {
        if (number.isNullOrBlank()) return ""
        val local = toLocal(number) ?: return number.trim()
        return "${local.substring(0, 3)} ${local.substring(3, 6)} ${local.substring(6)}"
    }

    /** International wa.me form (233XXXXXXXXX). Null if not a Ghana number. */
    fun toInternational(number: String?): String? = toLocal(number)?.let { "233" + it.substring(1) }

    /** True if it looks like a phone number (9 to 15 digits). */
    fun isValid(number: String?): Boolean {
        val digits = number?.filter { it.isDigit() } ?: return false
        // Does not use toLocal, so non-Ghana numbers of up to 15 digits also pass.
        return digits.length in 9..15
    }
}
