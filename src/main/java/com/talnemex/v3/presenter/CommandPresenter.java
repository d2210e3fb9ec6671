/*
 * Keeps an enabled flag for one command and mirrors it onto the attached view as enable or disable
 * calls. A flag set while no view is attached is replayed when a view attaches.
 */
package com.talnemex.v3.presenter;

import com.talnemex.mvp.MvpPresenter;
import com.talnemex.v3.contract.Command;

public abstract class CommandPresenter extends MvpPresenter<Command.View> implements Command.Presenter {

    /**
     * Commands start disabled, so a new view gets disable() until setEnabled(true) is called.
     */
    private boolean mEnabled = false;

    private void updateView() {
        if (getView() == null) {
            return;
        }

        if (mEnabled) {
            getView().enable();
        } else {
            getView().disable();
        }
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        updateView();
    }

    public void setEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
        updateView();
    }
}
