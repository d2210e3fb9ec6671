package com.talnemex.features.offlineDetection

import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.kotlin.extensions.rx.toFlow
import kotlinx.coroutines.flow.collectLatest

/** Runs screen loads with regard to the network: online work, and what to show while offline. */
object OfflineHandler {

    /**
     * Runs [onConnected] whenever the device goes online and [onDisconnected] whenever it goes
     * offline; a change of state cancels the block still running for the previous one. Suspends
     * until the calling coroutine is cancelled.
     */
    suspend fun observeOnline(
        onConnected: suspend () -> Unit,
        onDisconnected: suspend () -> Unit
    ) {
        ConnectionManager.observeConnection()
            .map { it != ConnectionStatus.DISCONNECTED }
            .distinctUntilChanged()
            .toFlow()
            .collectLatest { online -> if (online) onConnected() else onDisconnected() }
    }

    /** Runs [action] when the device is online; when it is offline runs [onOfflineDetected] instead. */
    suspend fun executeOrHandleOffline(
        onOfflineDetected: suspend () -> Unit,
        action: suspend () -> Unit
    ) {
        if (ConnectionManager.isOffline()) onOfflineDetected() else action()
    }

    /** Runs [action] only when the device is online. */
    suspend fun execute(action: suspend () -> Unit) = executeOrHandleOffline(onOfflineDetected = {}, action = action)
}
