/*
 * Base of the long-lived collectors of the EventBus. start launches collect with the app's
 * EventBus on the receiver's own scope, so it runs until the process ends.
 */
package me.melvinor.smsgateway.modules.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

abstract class EventsReceiver : KoinComponent {
    private val receiverScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    abstract suspend fun collect(eventBus: EventBus)

    fun start() {
        val eventBus = get<EventBus>()
        receiverScope.launch { collect(eventBus) }
    }
}
