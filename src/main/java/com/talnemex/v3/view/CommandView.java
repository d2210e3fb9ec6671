/*
 * Exposes a command's enabled state as an observable boolean for data binding. Clicks from a
 * binding call or from a click listener are forwarded to the presenter and ignored when none is
 * set.
 */
package com.talnemex.v3.view;

import android.databinding.ObservableBoolean;
import android.view.View;

import com.talnemex.v3.contract.Command;

public class CommandView extends ObservableView<Command.Presenter> implements Command.View, View.OnClickListener {
    /**
     * Public and also returned by isEnabled(); starts false until the presenter calls enable().
     */
    public final ObservableBoolean mEnabled = new ObservableBoolean();

    public CommandView(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void disable() {
        mEnabled.set(false);
    }

    @Override
    public void enable() {
        mEnabled.set(true);
    }

    public ObservableBoolean isEnabled() {
        return mEnabled;
    }

    public void onClick() {
        if (getPresenter() != null) {
            getPresenter().onClick();
        }
    }

    @Override
    public void onClick(View v) {
        onClick();
    }
}
