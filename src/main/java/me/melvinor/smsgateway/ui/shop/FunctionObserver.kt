/*
 * Adapts a Kotlin function into a LiveData `Observer` whose equality and hash follow the wrapped
 * function, so two wrappers of one function match.
 */
package me.melvinor.smsgateway.ui.shop

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Two wrappers of the same function are equal, so lookups keyed by observer treat them as one.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Uses the delegate's hash to stay consistent with `equals`.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
