/*
 * Supplies a ShopRepository on demand by asking Koin through the captured component, so nothing is
 * resolved until invoke runs and any qualifier or parameters given up front apply to every lookup.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.shop.ShopRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the ShopRepository of ShopHomeFragment.
 */
internal class ShopHomeRepositoryProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * Koin's get throws when no ShopRepository definition matches the qualifier, so a missing
   * binding surfaces here rather than at construction; a null parameter supplier passes no
   * injection parameters.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    ShopRepository::class,
    qualifier,
    parameters
  )
}
