package androidx.leanback.widget;

import android.content.Context;

/**
 * Guided action shown while a guided screen waits for data: a row holding a progress indicator in place of the
 * screen's actions.
 */
public class GuidedProgressAction extends GuidedAction {

    protected GuidedProgressAction() {
    }

    public static class Builder extends GuidedAction.BuilderBase<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public GuidedProgressAction build() {
            GuidedProgressAction action = new GuidedProgressAction();
            applyValues(action);
            return action;
        }
    }
}
