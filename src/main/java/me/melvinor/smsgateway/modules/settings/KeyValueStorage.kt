/*
 * A small key-value store that the settings classes persist their properties through. Values are
 * typed by a reflection Type on read, so a Gson TypeToken describes what each key holds.
 */
package me.melvinor.smsgateway.modules.settings

import java.lang.reflect.Type

interface KeyValueStorage {
    /** The value stored under [key] read as [type], or null when the key is absent. */
    fun <T> get(key: String, type: Type): T?

    /** Stores [value] under [key]; a null value removes the key. */
    fun <T> set(key: String, value: T)

    fun remove(key: String)
}
