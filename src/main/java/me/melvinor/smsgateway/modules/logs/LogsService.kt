/*
 * The app's log store, handed to MessagesService by MessagesServiceFactory. Sending writes to the
 * Android log only, so nothing calls it and it holds no members.
 */
package me.melvinor.smsgateway.modules.logs

class LogsService
