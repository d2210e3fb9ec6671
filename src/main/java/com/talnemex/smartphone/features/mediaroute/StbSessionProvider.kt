/*
 * Registers sessions under the fixed category "stb_category", creating one StbSession for each
 * requested id and reporting them as recoverable to the Cast framework.
 */
package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionProvider

class StbSessionProvider(context: Context) : SessionProvider(context, CATEGORY) {
    override fun createSession(sessionId: String?): Session {
        return StbSession(context, category, sessionId)
    }

    override fun isSessionRecoverable(): Boolean = true

    companion object {
        val CATEGORY = "stb_category"
    }
}
