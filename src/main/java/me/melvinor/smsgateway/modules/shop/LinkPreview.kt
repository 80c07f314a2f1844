package me.melvinor.smsgateway.modules.shop

/** Client-side preview of a partner-link code. */
sealed class LinkPreview {
    /** Recognized code. Names are best-effort — any may be null. */
    data class Found(val partnerName: String?, val agentName: String?, val shopName: String?) : LinkPreview()

    /** The code isn't valid. */
    object Invalid : LinkPreview()

    /** The code couldn't be checked. */
    object Unknown : LinkPreview()
}
