/*
 * A data-free app event: the website asks the shop to close.
 */
package me.melvinor.smsgateway.ui.shop

import me.melvinor.smsgateway.modules.events.AppEvent

class ShopPauseRequestedEvent : AppEvent("ShopPauseRequestedEvent")
