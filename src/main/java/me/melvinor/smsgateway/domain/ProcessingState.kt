/*
 * The states an outgoing message passes through on this device. Pending when stored from the
 * server's queue, Processed once handed to the SIM's SmsManager, Sent and Delivered from the
 * radio's reports, Failed on any error. The names are stored in the messages table (Room stores
 * enums by name) and reported to the server as they are, so renaming a value changes both.
 */
package me.melvinor.smsgateway.domain

enum class ProcessingState {
    Pending,
    Processed,
    Sent,
    Delivered,
    Failed,
}
