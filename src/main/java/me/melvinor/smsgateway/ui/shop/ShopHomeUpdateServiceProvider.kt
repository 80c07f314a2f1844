/*
 * Resolves an UpdateService from Koin on demand using the captured component's scope, with any
 * qualifier and parameter supplier given at construction applied identically each time invoke is
 * called.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.updates.UpdateService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the UpdateService of ShopHomeFragment.
 */
internal class ShopHomeUpdateServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * No caching happens here, so every invoke performs a fresh Koin lookup, and a missing
   * UpdateService definition makes Koin throw at this call.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    UpdateService::class,
    qualifier,
    parameters
  )
}
