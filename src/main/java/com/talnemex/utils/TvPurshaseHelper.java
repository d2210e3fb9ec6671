package com.talnemex.utils;

/**
 * An application's in-app purchase helper for an activity; ApplicationBase has none.
 */
public interface TvPurshaseHelper {
    void launchMarket();

    boolean savePurchase(String purchaseData, String url);

    boolean savePurchase(String purchaseData);

    void restorePurchase(String purchases);

    void showMessage(String message);
}
