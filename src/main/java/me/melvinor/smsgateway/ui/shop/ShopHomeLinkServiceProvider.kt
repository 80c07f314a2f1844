/*
 * Obtains a ShopLinkService from Koin only when invoked, so the object can be handed to a lazy
 * delegate; component, qualifier and parameter supplier stay fixed for the provider's lifetime.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.shop.ShopLinkService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the ShopLinkService of ShopHomeFragment.
 */
internal class ShopHomeLinkServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * Resolution goes through the component's own scope, letting scoped definitions be found as well
   * as global ones; a null qualifier requests the default, unnamed ShopLinkService binding.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    ShopLinkService::class,
    qualifier,
    parameters
  )
}
