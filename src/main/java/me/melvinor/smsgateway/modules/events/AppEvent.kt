/*
 * The base of every event carried on the app's EventBus. The name tells events apart in logs;
 * collectors match on the event's class.
 */
package me.melvinor.smsgateway.modules.events

open class AppEvent(val name: String)
