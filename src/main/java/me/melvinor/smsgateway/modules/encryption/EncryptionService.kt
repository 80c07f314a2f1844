/*
 * Encryption of message content, handed to MessagesService by MessagesServiceFactory. The shop's
 * texts travel in plain text, so nothing calls it and it holds no members.
 */
package me.melvinor.smsgateway.modules.encryption

class EncryptionService
