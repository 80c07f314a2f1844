/*
 * Registers the event bus, the gateway, the orchestrator and the connection watcher with Koin,
 * each as a single instance shared by all of its users.
 */
package me.melvinor.smsgateway.modules.gateway

import me.melvinor.smsgateway.modules.connection.ConnectionService
import me.melvinor.smsgateway.modules.events.EventBus
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import org.koin.dsl.module

val gatewayModule = module {
    single { EventBus() }
    single { GatewayService(get(), get(), get()) }
    single { OrchestratorService(get(), get()) }
    single { ConnectionService(get()) }
}
