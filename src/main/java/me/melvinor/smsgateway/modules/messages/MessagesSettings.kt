/*
 * Settings of outgoing messages, handed to MessagesService by MessagesServiceFactory. The shop's
 * texts need none of their own: the SIM comes from ShopSettings, so this class holds no members.
 */
package me.melvinor.smsgateway.modules.messages

class MessagesSettings
