package me.melvinor.smsgateway.modules.updates

/** Result of a version check. */
enum class UpdateCheck {
    /** A newer version is available. */
    Available,

    /** Already on the latest version. */
    UpToDate,

    /** Couldn't determine. */
    Failed,
}
