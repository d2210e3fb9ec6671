package com.talnemex.utils

import android.content.Context
import castdevice.CastDeviceStandIn
import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import com.talnemex.app.TvApplication

object CastContextFactory {
    /**
     * Returns null instead of throwing when the cast context cannot be obtained; the failure is
     * only logged.
     */
    @JvmOverloads
    fun getSharedInstance(context: Context = TvApplication.getInstance()): CastContext? = try {
        CastContext.getSharedInstance(context)
    } catch (exception: Exception) {
        LogTv.e(this, exception)
        null
    }

    /**
     * The shared cast context's session manager; where Google Play services' cast module is absent (as under
     * Robolectric), the one of the Cast device stand-in (stubs/castdevice).
     */
    @JvmStatic
    fun getSessionManager(context: Context): SessionManager =
        getSharedInstance(context)?.sessionManager ?: CastDeviceStandIn.sessionManager(context)

    @JvmOverloads
    fun setUpMediaRouteButton(
        context: Context = TvApplication.getInstance(),
        menu: Menu,
        menuId: Int
    ) {
        // Failures are logged and swallowed, so menu setup goes on.
        try {
            CastButtonFactory.setUpMediaRouteButton(context, menu, menuId)
        } catch (exception: Exception) {
            LogTv.e(this, exception)
        }
    }
}
