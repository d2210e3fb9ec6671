package com.talnemex.push

import android.app.Activity
import android.os.Bundle
import com.talnemex.analytics.AnalyticsEvent
import com.talnemex.app.Analytics
import com.talnemex.baselib.recievers.BasePushMessageReceiver
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.RouterImpl

/**
 * The app's push receiver (ApplicationBase.createPushReceiver): acts on a push's data from the activity that
 * setContext gave, which a tapped notification opened with the data as KEY_INTENT_PUSH.
 */
class PushMessageReceiver : BasePushMessageReceiver() {
    private val router get() = RouterImpl(mContext as Activity)

    /** The push is acted on at once; nothing of the account is waited for. */
    override fun initDataFromAccount() = true

    override fun openURL(extra: Bundle) {
        extra.getString(KEY_BROWSER_URL)?.let { router.openUrl(it, true) }
    }

    override fun openMarketURL(url: String) = router.openUrl(url, true)

    override fun sendPushAnalytics(analyticsID: String) =
        Analytics.sendEvent(AnalyticsEvent("push_open", mapOf("id" to analyticsID)))

    /** The push's channel_id: the channel is played. */
    override fun switchChannel(url: String) = router.showContent(ContentIdentity.channel(url), false)
}
