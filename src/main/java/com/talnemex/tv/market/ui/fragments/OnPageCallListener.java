package com.talnemex.tv.market.ui.fragments;

import android.os.Bundle;

/**
 * Opens the market page at url; extras travel with the request.
 */
public interface OnPageCallListener {

	void Navigate(String url, Bundle extras);
}
