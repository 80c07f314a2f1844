/*
 * The one way an outgoing message changes state: setState stores the state and error on the row,
 * raises MessageStateChangedEvent on the event bus and reports the state to the server. A failed
 * report is logged and not retried here; the row and the event stand either way.
 */
package me.melvinor.smsgateway.modules.messages

import android.util.Log
import kotlinx.coroutines.CancellationException
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.messages.events.MessageStateChangedEvent

class MessageStateService(
    private val messagesDao: MessagesDao,
    private val eventBus: EventBus,
    private val messagesRepository: MessagesRepository,
) {
    suspend fun setState(id: String, state: ProcessingState, error: String? = null) {
        messagesDao.updateState(id, state, error, System.currentTimeMillis())
        eventBus.emit(MessageStateChangedEvent(id, state))
        try {
            messagesRepository.report(id, state, error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Reporting $state of $id failed", e)
        }
    }

    companion object {
        private const val TAG = "MessageStateService"
    }
}
