/*
 * Wraps a Koin lookup of GatewayService in a Function0, deferring resolution until invoke; the
 * stored component decides which scope is searched, and the optional qualifier and parameter
 * supplier narrow the definition.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.gateway.GatewayService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the GatewayService of ShopHomeFragment.
 */
internal class ShopHomeGatewayServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * Each call repeats the lookup, so whether the same GatewayService comes back depends on how the
   * Koin definition is declared, single or factory, not on this class.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    GatewayService::class,
    qualifier,
    parameters
  )
}
