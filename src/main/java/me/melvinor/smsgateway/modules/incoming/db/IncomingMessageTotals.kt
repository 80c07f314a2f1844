/*
 * Result row of IncomingMessagesDao.getStats: the number of stored incoming messages, filled from
 * the query's column alias total.
 */
package me.melvinor.smsgateway.modules.incoming.db

data class IncomingMessageTotals(val total: Int)
