/*
 * Sender of MMS, handed to MessagesService by MessagesServiceFactory. The shop's texts are SMS
 * only, so nothing calls it and it holds no members.
 */
package me.melvinor.smsgateway.modules.mms

class MmsSender
