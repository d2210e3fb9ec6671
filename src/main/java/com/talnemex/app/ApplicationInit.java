package com.talnemex.app;

import android.content.IntentFilter;
import android.os.Bundle;

import com.talnemex.app.recievers.activitylaunch.MarketActivityLauncher;
import com.talnemex.baselib.app.ApplicationInitBase;

/**
 * The market app's own start step: keeps the last account page and opens the market screen for
 * market page requests.
 */
public class ApplicationInit extends ApplicationInitBase<TvApplication> {

    private static final String INTENT_ACTION_MARKET = ".page_market";

    private static Bundle sAccount;

    public static Bundle getAccount() {
        return sAccount;
    }

    /**
     * null forgets the account, so the next screen asks for it again.
     */
    public static void setAccount(Bundle account) {
        sAccount = account;
    }

    @Override
    protected void init(TvApplication app) {
        app.getLocalBroadcastManager().registerReceiver(
                new MarketActivityLauncher(app.getLastActivity()),
                new IntentFilter(INTENT_ACTION_MARKET));
    }
}
