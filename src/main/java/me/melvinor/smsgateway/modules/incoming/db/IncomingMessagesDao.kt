/*
 * Room access to stored incoming messages, looked up by message_id and filtered or ordered by type
 * and sent_at. The paged select and count take the same type and inclusive BETWEEN range, so a
 * caller can page through results and get a matching total. For example, from=100 and to=200
 * include rows sent at exactly 100 or 200. The delete methods remove rows either by range and type
 * set or by cutoff. The queries that return LiveData emit again whenever the table changes.
 */
package me.melvinor.smsgateway.modules.incoming.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface IncomingMessagesDao {
    // Insert message
    @Insert
    fun insert(message: IncomingMessage)

    // Select by ID
    @Query("SELECT * FROM incoming_messages WHERE message_id = :id")
    fun selectById(id: String): IncomingMessage?

    // Select by type and period with pagination
    @Query("SELECT * FROM incoming_messages WHERE type = :type AND sent_at BETWEEN :from AND :to ORDER BY sent_at DESC LIMIT :limit OFFSET :offset")
    suspend fun select(type: IncomingMessageType, from: Long, to: Long, limit: Int, offset: Int): List<IncomingMessage>

    // Count by type and period
    @Query("SELECT COUNT(*) FROM incoming_messages WHERE type = :type AND sent_at BETWEEN :from AND :to")
    suspend fun count(type: IncomingMessageType, from: Long, to: Long): Int

    // Delete by period and types
    @Query("DELETE FROM incoming_messages WHERE sent_at BETWEEN :from AND :to AND type IN (:types)")
    fun delete(from: Long, to: Long, types: Set<IncomingMessageType>)

    // Delete before timestamp
    @Query("DELETE FROM incoming_messages WHERE sent_at < :until")
    suspend fun truncate(until: Long)

    /**
     * Rows come newest first by sent_at with no type filter, so all types are mixed; a limit of 5
     * yields at most five rows.
     */
    @Query("SELECT * FROM incoming_messages ORDER BY sent_at DESC LIMIT :limit")
    fun selectLast(limit: Int): LiveData<List<IncomingMessage>>

    // Last messages, optionally filtered by type
    @Query("SELECT * FROM incoming_messages WHERE (:type IS NULL OR type = :type) ORDER BY sent_at DESC LIMIT :limit")
    fun selectLastFiltered(limit: Int, type: String? = null): LiveData<List<IncomingMessage>>

    /**
     * Counts every row, whatever its type or time; the alias total must match the column name Room
     * maps into IncomingMessageTotals.
     */
    @Query("SELECT COUNT(*) AS total FROM incoming_messages")
    fun getStats(): LiveData<IncomingMessageTotals>

    // SMS count
    @Query("SELECT COUNT(*) FROM incoming_messages WHERE sent_at >= :from AND type = 'SMS'")
    fun countSmsSince(from: Long): LiveData<Int>

    // Unique senders
    @Query("SELECT COUNT(DISTINCT sender) FROM incoming_messages WHERE sent_at >= :from AND type = 'SMS'")
    fun countSendersSince(from: Long): LiveData<Int>
}
