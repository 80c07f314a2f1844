/*
 * The kinds of incoming message. Stored by name, so the DAO's literal 'SMS' matches SMS.
 */
package me.melvinor.smsgateway.modules.incoming.db

enum class IncomingMessageType {
    SMS,
    DATA_SMS,
    MMS,
}
