/*
 * App-wide settings that belong to no feature module, such as starting the shop after a reboot.
 */
package me.melvinor.smsgateway.helpers

import com.google.gson.reflect.TypeToken
import me.melvinor.smsgateway.modules.settings.KeyValueStorage

class SettingsHelper(private val storage: KeyValueStorage) {

    /** Whether the shop opens again after the phone boots; a missing entry reads as false. */
    var autostart: Boolean
        get() = storage.get(AUTOSTART, object : TypeToken<Boolean>() {}.type) ?: false
        set(value) = storage.set(AUTOSTART, value)

    private companion object {
        const val AUTOSTART = "autostart"
    }
}
