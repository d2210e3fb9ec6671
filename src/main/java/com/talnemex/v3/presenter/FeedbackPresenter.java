/*
 * Opens a feedback web page keyed by a random hash that belongs to this presenter. When the page
 * reaches a sent-ticket URL, the same hash is broadcast locally so a receiver can match it to this
 * page. Attaching also records an analytics event.
 */
package com.talnemex.v3.presenter;

import android.content.Intent;

import com.talnemex.analytics.AnalyticsManager;
import com.talnemex.app.TvApplication;
import com.talnemex.libfeedback.FeedbackHelper;
import com.talnemex.mvp.MvpPresenter;
import com.talnemex.utils.ConfigManager;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.contract.Feedback;

import java.util.UUID;

public class FeedbackPresenter extends MvpPresenter<Feedback.View> implements Feedback.Presenter {
    private static final String BUG_SENT_TICKET = "/bug/sent/ticket/";
    /**
     * Generated once per presenter, so the page URL and every broadcast carry the same value.
     */
    private final String mHash = UUID.randomUUID().toString();


    private String getUrl() {
        return FeedbackHelper.getFeedbackURL(ConfigManager.getInstance().getConfig().getFeedbackUrlTemplate(),
                mHash,
                TvApplication.getInstance().getStoreFront());
    }

    private void onTicketSent() {
        Intent intent = new Intent(".handle_send_log");
        intent.putExtra("value", mHash);
        TvLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onPageFinished(String url) {
        // Matches by substring, so every page finish under that path sends another broadcast,
        // repeats included.
        if (url != null && url.contains(BUG_SENT_TICKET)) {
            onTicketSent();
        }
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        AnalyticsManager.INSTANCE.showFeedback();
        getView().showPageByUrl(getUrl());
    }
}
