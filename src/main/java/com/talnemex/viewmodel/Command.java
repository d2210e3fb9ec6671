package com.talnemex.viewmodel;

import android.databinding.ObservableBoolean;
import android.view.View;

/**
 * Click listener that runs doAction only while the observable enabled flag is true. The
 * no-argument constructor starts it disabled.
 */
public abstract class Command extends BaseViewModel implements View.OnClickListener {
    private final ObservableBoolean mEnabled = new ObservableBoolean();

    public Command() {
        this(false);
    }

    public Command(final boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void onClick(final View v) {
        // Clicks that arrive while disabled are dropped, not queued.
        if (mEnabled.get()) {
            doAction();
        }
    }

    /**
     * Override this method to implement logic of action
     */
    protected abstract void doAction();

    /**
     * Returns enable status
     */
    public ObservableBoolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets enable status
     */
    public void setEnabled(boolean enabled) {
        mEnabled.set(enabled);
    }

    /**
     * Sets enabled status to true
     */
    public void enable() {
        setEnabled(true);
    }

    /**
     * Sets enabled status to false
     */
    public void disable() {
        setEnabled(false);
    }
}
