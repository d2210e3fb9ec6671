package com.talnemex.activity

import com.talnemex.deeplink.Deeplink
import com.talnemex.v3.navigation.RouterImpl

/**
 * Target of the app's deep links (R.string.deeplink_scheme and web links).
 */
class DeeplinkStartActivity : DeeplinkStartActivityBase() {
    override fun onDeeplinkIntent() {
        intent.data?.let { Deeplink.handle(it, RouterImpl(this)) }
    }
}
