/*
 * Yields an OrchestratorService from the component's Koin scope when invoked, keeping the
 * dependency lazy; the qualifier and the parameter supplier captured in the constructor are handed
 * to Koin unchanged on every call.
 */
package me.melvinor.smsgateway.ui.shop

import android.content.ComponentCallbacks
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin injector for the OrchestratorService of ShopHomeFragment.
 */
internal class ShopHomeOrchestratorServiceProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) :
  Function0<Any?> {
  /**
   * The parameter supplier, when present, is called by Koin during resolution, so parameter values
   * reflect the moment of invoke rather than construction, and a null supplier means none are
   * passed.
   */
  override fun invoke(): Any =
    callbacks.getKoinScope().get(
    OrchestratorService::class,
    qualifier,
    parameters
  )
}
