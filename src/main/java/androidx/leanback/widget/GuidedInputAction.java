package androidx.leanback.widget;

import android.content.Context;

import com.talnemex.v3.view.input.type.InputTypeSpec;

/**
 * Editable guided action. Leanback stores the entered text as the action's title; when the user finishes the edit
 * (the guided screen's onGuidedActionEditedAndProceed), the screen calls {@link #submit()}, which hands that text to
 * the submit listener. An error set here is shown by the screen under the field until cleared with null.
 */
public class GuidedInputAction extends GuidedAction {

    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    private OnSubmitListener mOnSubmitListener;
    private String mError;

    protected GuidedInputAction() {
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mOnSubmitListener = listener;
    }

    public void submit() {
        if (mOnSubmitListener != null) {
            CharSequence text = getTitle();
            mOnSubmitListener.onSubmit(text == null ? null : text.toString());
        }
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    public static class Builder extends GuidedAction.BuilderBase<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public Builder inputTypeSpec(InputTypeSpec spec) {
            return inputType(spec.getInputType());
        }

        public GuidedInputAction build() {
            GuidedInputAction action = new GuidedInputAction();
            applyValues(action);
            return action;
        }
    }
}
