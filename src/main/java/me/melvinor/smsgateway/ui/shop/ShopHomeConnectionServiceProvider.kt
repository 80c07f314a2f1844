/*
 * Defers fetching a ConnectionService until invoke, then resolves it through the Koin scope tied
 * to the stored component, passing along the optional qualifier and injection parameter supplier
 * captured at construction.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.connection.ConnectionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the ConnectionService of ShopHomeFragment.
 */
internal class ShopHomeConnectionServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * The return type is declared non-null while the interface allows null; Koin's get throws
   * instead of returning null when no matching ConnectionService definition exists in reach of
   * this scope.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    ConnectionService::class,
    qualifier,
    parameters
  )
}
