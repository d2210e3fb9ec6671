/*
 * Combines a loading flag with a force-hide override into one show-or-hide decision. The decision
 * goes to the view when one is attached and to every registered listener. Each setter call and
 * each view attach recomputes it and notifies all listeners, even when the value did not change.
 */
package com.talnemex.v3.presenter;

import com.talnemex.mvp.MvpPresenter;
import com.talnemex.v3.contract.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class LoadingIndicatorPresenter extends MvpPresenter<LoadingIndicator.View> implements LoadingIndicator.Presenter {
    private boolean mForceHideLoading;
    private boolean mIsLoading = false;

    private final List<Action1<Boolean>> mLoadingListener = new ArrayList<>();

    public LoadingIndicatorPresenter() {
        setViewRequired(false);
    }

    /**
     * Force-hide wins: loading true with force-hide true yields false, so the view hides and
     * listeners receive false.
     */
    private boolean isNeedShowLoading() {
        return !mForceHideLoading && mIsLoading;
    }

    private void onStatusChanged() {
        updateView();

        for (Action1<Boolean> listener: mLoadingListener) {
            listener.call(isNeedShowLoading());
        }
    }

    private void updateView() {
        // With no view attached, listeners still receive the value, because onStatusChanged calls
        // them after this method returns.
        if (getView() == null) {
            return;
        }

        if (isNeedShowLoading()) {
            getView().show();
        } else {
            getView().hide();
        }
    }

    public void addLoadingListener(Action1<Boolean> listener) {
        mLoadingListener.add(listener);
        // Delivers the current effective value at once, so a new listener need not wait for the next
        // change.
        listener.call(isNeedShowLoading());
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        onStatusChanged();
    }

    public void setForceHideLoading(boolean forceHideLoading) {
        mForceHideLoading = forceHideLoading;
        onStatusChanged();
    }

    public void setStateLoading(boolean isStateLoading) {
        mIsLoading = isStateLoading;
        onStatusChanged();
    }
}
