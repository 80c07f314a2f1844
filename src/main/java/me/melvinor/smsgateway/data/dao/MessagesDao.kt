/*
 * Room access to the outgoing messages. Sending stores a row, looks it up by id and moves its
 * state; the Activity tab observes the latest rows, newest first; the shop figures count rows in
 * some states created since a time and read the state of the message changed last. The LiveData
 * queries emit again whenever the table changes.
 */
package me.melvinor.smsgateway.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import me.melvinor.smsgateway.data.entities.Message
import me.melvinor.smsgateway.domain.ProcessingState

@Dao
interface MessagesDao {
    @Insert
    suspend fun insert(message: Message)

    @Query("SELECT * FROM messages WHERE id = :id")
    suspend fun get(id: String): Message?

    @Query("UPDATE messages SET state = :state, error = :error, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateState(id: String, state: ProcessingState, error: String?, updatedAt: Long)

    @Query("SELECT * FROM messages ORDER BY createdAt DESC LIMIT :limit")
    fun selectLast(limit: Int): LiveData<List<Message>>

    /** Rows in one of [states] created at or after [from]. */
    @Query("SELECT COUNT(*) FROM messages WHERE state IN (:states) AND createdAt >= :from")
    fun countSince(states: List<ProcessingState>, from: Long): LiveData<Int>

    /** The state name of the most recently updated message; null while the table is empty. */
    @Query("SELECT state FROM messages ORDER BY updatedAt DESC LIMIT 1")
    fun lastState(): LiveData<String?>
}
