/*
 * Loads the web sign-up page from the configured auth URL as soon as a view attaches; the
 * presenter keeps no state of its own.
 */
package com.talnemex.v3.presenter;

import com.talnemex.mvp.MvpPresenter;
import com.talnemex.utils.ConfigManager;
import com.talnemex.v3.contract.SignUpWeb;

public class SignUpWebPresenter extends MvpPresenter<SignUpWeb.View> implements SignUpWeb.Presenter {
    private String getUrl() {
        return ConfigManager.getInstance().getConfig().getWebAuthUrl();
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        getView().showPageByUrl(getUrl());
    }
}
