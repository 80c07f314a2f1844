/*
 * Describes one published app update; every field has a default, so incomplete data still builds
 * an instance.
 */
package me.melvinor.smsgateway.modules.updates

data class AppUpdate(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val notes: String? = null,
    val size: Long = 0L,
    val sha256: String? = null,
    val minSdk: Int = 1,
    val url: String? = null,
)
