/*
 * Lists four outcomes, Ok, Unlinked, Unsupported and Failed, which carry no extra data.
 */
package me.melvinor.smsgateway.modules.shop

enum class ProfileSync {
    Ok,
    Unlinked,
    Unsupported,
    Failed,
}
