/*
 * Builds the main screen's status-bar state by joining the current profile stream with a
 * one-minute ticker. Each emission from either source rereads the battery level and the network
 * type from the application context and stamps the current time.
 */
package com.talnemex.v3.interactors.layout

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import com.talnemex.androidtv.mvp.contracts.ScreenState
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable
import java.util.Date
import java.util.concurrent.TimeUnit

/** The main screen's status bar: current profile, battery, connection and clock, read again every minute. */
object ScreenStateInteractors {
    fun create(): ObservableInteractor<ScreenState, NoParams>? = object : ObservableInteractor<ScreenState, NoParams> {
        // combineLatest waits until both sources have emitted; interval(0, ...) ticks at once, so
        // the first state comes as soon as the profile cache emits.
        override fun interact(params: NoParams): Observable<ScreenState> = Observable.combineLatest(
            ProfileCache.observeCurrentProfile(),
            Observable.interval(0, 1, TimeUnit.MINUTES)
        ) { profile, _ ->
            val context: Context = TvApplication.instance
            ScreenState(profile, batteryLevel(context), connectionStatus(context), Date())
        }
    }

    private fun batteryLevel(context: Context): Int {
        // A null receiver registers nothing and only returns the last sticky battery intent.
        val battery: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Gives -1 when the level is unknown; for example, level 45 of scale 50 gives 45 * 100 /
        // 50 = 90 percent.
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    @Suppress("DEPRECATION")
    private fun connectionStatus(context: Context): ConnectionStatus {
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            // No active network, or one not yet connected, counts as disconnected; any connected
            // type other than ethernet is reported as Wi-Fi.
            network == null || !network.isConnected -> ConnectionStatus.DISCONNECTED
            network.type == ConnectivityManager.TYPE_ETHERNET -> ConnectionStatus.CONNECTED_ETHERNET
            else -> ConnectionStatus.CONNECTED_WIFI
        }
    }
}
