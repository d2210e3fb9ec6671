/*
 * Keeps the IoT user in step with connectivity and the current profile, and publishes the IoT
 * navigation pages. bind watches connection status and, while connected, forwards each profile id
 * to IotApi.User.updateUser; on disconnect it clears the user. observeIotPages turns the IoT
 * availability stream into a fixed page list or none. The three pages are built when the object
 * initializes, which reads resources from IotFeatureProvider at that moment.
 */
package com.talnemex.features.iot

import android.content.res.Resources
import android.graphics.Color
import android.util.Log
import com.talnemex.leanback.R
import com.talnemex.app.PageKeys
import com.talnemex.cache.ProfileCache
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.iot.interfaces.IotApi
import com.talnemex.iot.interfaces.items.IotUserId
import com.talnemex.kotlin.extensions.rx.flowAsObservable
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.v3.items.PageItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import rx.Observable
import rx.functions.Func1

object IotManager {
    private val colors = listOf(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.WHITE, Color.CYAN)

    /**
     * Although lazy, this is read as soon as the object initializes, because the page fields below
     * use it.
     */
    val resources: Resources by lazy { IotFeatureProvider.resources }

    private val scenariosPage = PageItem.buildPageItem(
        PageKeys.SCENARIOS,
        PageKeys.SCENARIOS,
        PageKeys.SCENARIOS,
        resources.getString(R.string.nav_menu_automation),
        R.drawable.ic_iot_thing
    )

    private val smartDevicesPage = PageItem.buildPageItem(
        PageKeys.SMART_DEVICES,
        PageKeys.SMART_DEVICES,
        PageKeys.SMART_DEVICES,
        resources.getString(R.string.nav_menu_devices),
        R.drawable.ic_iot_thing
    )
    private val smartHomePage = PageItem.buildPageItem(
        PageKeys.SMART_HOME,
        PageKeys.SMART_HOME,
        PageKeys.SMART_HOME,
        resources.getString(R.string.nav_menu_smart_home),
        R.drawable.ic_iot_thing
    )

    /**
     * Each call creates its own scope on Dispatchers.Default and launches a separate collector.
     */
    fun bind() {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            ConnectionManager.observeConnection()
                .toFlow()
                .flatMapLatest { connectionStatus ->
                    Log.d("iot", "IotManager observeConnection: $connectionStatus")
                    // Every status except DISCONNECTED is treated as connected.
                    if (connectionStatus != ConnectionStatus.DISCONNECTED) {
                        // A null profile or a null id sends null to updateUser.
                        ProfileCache.observeCurrentProfile().toFlow()
                            .onEach { profile ->
                                IotApi.User.updateUser(
                                    profile?.id?.let { id -> IotUserId.create(id) }
                                )
                            }.retry { e ->
                                // Wait before retrying the failed user update
                                Log.e("iot", "IotManager, updateUser error: $e")
                                delay(TimeUnit.SECONDS.toMillis(30))
                                Log.e("iot", "IotManager, updateUser retry")
                                // Returning true makes retry unbounded: after each failure it
                                // waits 30 seconds and resubscribes to the profile cache.
                                true
                            }
                    } else {
                        IotApi.User.updateUser(null)
                        // A single-value flow that ends at once, so this branch finishes after
                        // clearing the user.
                        flowOf(Unit)
                    }
                }.collect()
        }
    }

    fun observeIotPages(): Observable<List<PageItem>> =
        flowAsObservable { IotApi.observeAvailability() }
            .map(IotPagesMapper)

    private object IotPagesMapper : Func1<Boolean, List<PageItem>> {
        // True gives smart home, scenarios, then devices in that order. False gives an empty list,
        // which removes the pages.
        override fun call(isAvailable: Boolean): List<PageItem> =
            if (isAvailable) listOf(smartHomePage, scenariosPage, smartDevicesPage)
            else emptyList()
    }
}
