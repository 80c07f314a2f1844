/*
 * Lazily produces an EventBus by resolving it from the Koin scope of the held component, with the
 * optional qualifier and parameter supplier forwarded to Koin on each invocation.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.events.EventBus
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the EventBus of ShopHomeFragment.
 */
internal class ShopHomeEventBusProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * Scope lookup happens here, so calling invoke before the component's Koin scope is available
   * fails at that moment rather than when the provider is created.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    EventBus::class,
    qualifier,
    parameters
  )
}
