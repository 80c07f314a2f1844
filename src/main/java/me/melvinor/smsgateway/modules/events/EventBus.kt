/*
 * The app-wide event bus: one hot flow that every collector sees. Events emitted while nobody
 * collects are dropped, as a SharedFlow without replay does.
 */
package me.melvinor.smsgateway.modules.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class EventBus {
    /** The buffer keeps an emitter from waiting on a collector that is still busy with an earlier event. */
    private val flow = MutableSharedFlow<AppEvent>(extraBufferCapacity = 64)

    val events: SharedFlow<AppEvent> = flow.asSharedFlow()

    suspend fun emit(event: AppEvent) = flow.emit(event)
}
