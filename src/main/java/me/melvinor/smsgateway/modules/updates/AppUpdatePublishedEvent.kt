/*
 * A data-free app event, identified only by the name string passed to AppEvent.
 */
package me.melvinor.smsgateway.modules.updates

import me.melvinor.smsgateway.modules.events.AppEvent

class AppUpdatePublishedEvent : AppEvent("AppUpdatePublishedEvent")
