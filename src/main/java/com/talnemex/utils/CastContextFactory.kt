package com.talnemex.utils

import android.content.Context
import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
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
