/*
 * A data-free app event: the server reports that the shop's settings changed on its side.
 */
package me.melvinor.smsgateway.modules.gateway.events

import me.melvinor.smsgateway.modules.events.AppEvent

class SettingsUpdatedEvent : AppEvent("SettingsUpdatedEvent")
