/*
 * Resolves a ShopSettings from Koin each time it is invoked, which lets the object serve as a
 * deferred initializer; the component, qualifier and parameter supplier are fixed when it is
 * built.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.shop.ShopSettings
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the ShopSettings of ShopHomeFragment.
 */
internal class ShopHomeSettingsProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * The component's Koin scope is looked up at call time rather than at construction, and a null
   * qualifier picks the unnamed ShopSettings definition.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    ShopSettings::class,
    qualifier,
    parameters
  )
}
