/*
 * Settings of the local (on-device) server mode; linking a shop switches it off in favour of the
 * cloud gateway.
 */
package me.melvinor.smsgateway.modules.localserver

import com.google.gson.reflect.TypeToken
import me.melvinor.smsgateway.modules.settings.KeyValueStorage

class LocalServerSettings(private val storage: KeyValueStorage) {

    /** A missing entry reads as false. */
    var enabled: Boolean
        get() = storage.get(ENABLED, object : TypeToken<Boolean>() {}.type) ?: false
        set(value) = storage.set(ENABLED, value)

    private companion object {
        const val ENABLED = "enabled"
    }
}
