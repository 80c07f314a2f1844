/*
 * A data-free app event: the website asks a closed shop to open again.
 */
package me.melvinor.smsgateway.ui.shop

import me.melvinor.smsgateway.modules.events.AppEvent

class ShopResumeRequestedEvent : AppEvent("ShopResumeRequestedEvent")
