package com.talnemex.app;

import com.talnemex.baselib.app.ApplicationBase;

/**
 * Keeps the user's answer to the agreement OfferActivity shows, per agreement title, in
 * ApplicationBase's offer acceptance.
 */
public final class AppController {
    private static final AppController sInstance = new AppController();

    public static AppController getInstance() {
        return sInstance;
    }

    public boolean isEulaAccepted(String title) {
        return ApplicationBase.getInstance().isOfferAccepted(title);
    }

    public void acceptEula(String title) {
        ApplicationBase.getInstance().setOfferAccepted(title);
    }

    /**
     * A decline withdraws any earlier acceptance.
     */
    public void onEulaDeclined() {
        ApplicationBase.getInstance().setOfferAccepted(null);
    }
}
