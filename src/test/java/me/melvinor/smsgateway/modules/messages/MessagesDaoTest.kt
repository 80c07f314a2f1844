/*
 * Checks MessagesDao's live queries: a count of rows in given states created at or after a time,
 * and the state of the row updated last. Each value is read by observing the LiveData until it
 * first emits, then removing the observer.
 */
package me.melvinor.smsgateway.modules.messages

import androidx.lifecycle.LiveData
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.AppTest
import me.melvinor.smsgateway.data.dao.MessagesDao
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.domain.ProcessingState
import me.melvinor.smsgateway.domain.ProcessingState.Delivered
import me.melvinor.smsgateway.domain.ProcessingState.Failed
import me.melvinor.smsgateway.domain.ProcessingState.Pending
import me.melvinor.smsgateway.domain.ProcessingState.Sent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** MessagesDao's figures for the shop home: counts by state since a time, and the last state. */
class MessagesDaoTest : AppTest() {

    /** The first value [live] emits while observed. */
    private fun <T> value(live: LiveData<T>): T? {
        // LiveData computes its value only while observed, so an observer is attached until the
        // first emission arrives.
        var got = false
        val observer = androidx.lifecycle.Observer<T> { got = true }
        live.observeForever(observer)
        waitUntil { got }
        return live.value.also { live.removeObserver(observer) }
    }

    private fun insert(id: String, state: ProcessingState, createdAt: Long, updatedAt: Long = createdAt) =
        runBlocking { koin<MessagesDao>().insert(Message(id, "0241234567", "hi", 1, state, null, createdAt, updatedAt)) }

    @Test fun countsByStateSinceATimeAndReadsTheLastUpdatedState() {
        val dao = koin<MessagesDao>()
        assertNull(value(dao.lastState()))
        // Created before the 1000 boundary but updated last, so it tests both queries' edges.
        insert("old", Sent, createdAt = 999, updatedAt = 5000)
        insert("edge", Sent, createdAt = 1000)
        insert("delivered", Delivered, createdAt = 2000)
        insert("failed", Failed, createdAt = 3000)
        insert("pending", Pending, createdAt = 4000)

        // Created at 1000 or later in Sent or Delivered: "edge" (1000, inclusive) and "delivered"
        // (2000), so 2; "old" at 999 is left out.
        assertEquals(2, value(dao.countSince(listOf(Sent, Delivered), 1000)))
        assertEquals(1, value(dao.countSince(listOf(Failed), 1000)))
        // "failed" was created at 3000, below 3001, so nothing counts.
        assertEquals(0, value(dao.countSince(listOf(Failed), 3001)))
        // The row updated last wins, though it was created first.
        assertEquals("Sent", value(dao.lastState()))
        // Updated at 6000, later than "old" at 5000, so "failed" now gives the last state.
        runBlocking { dao.updateState("failed", Failed, "No service", 6000) }
        assertEquals("Failed", value(dao.lastState()))
    }
}
