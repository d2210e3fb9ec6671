/*
 * Holds the text, visibility and error of one input field, keeps an optional view in step with
 * them and notifies listeners. Text from the view arrives through onTextChanged, is normalised by
 * formatText and stored. setText writes the stored text out to the view. Text and visibility are
 * replayed when a view attaches, while errors reach only a view that is already attached.
 */
package com.talnemex.v3.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.talnemex.mvp.MvpPresenter;
import com.talnemex.v3.contract.TextInput;

public class TextInputPresenter extends MvpPresenter<TextInput.View> implements TextInput.Presenter {
    @NonNull
    private String mText = "";
    private boolean mVisible = true;
    private final OnTextChangedListener mOnTextChangedListener;
    private OnEditCompleteListener mOnEditCompleteListener;

    public TextInputPresenter(OnTextChangedListener onTextChangedListener) {
        mOnTextChangedListener = onTextChangedListener;
    }

    private void updateViewVisibility() {
        if (getView() != null ) {
            if (mVisible) {
                getView().show();
            } else {
                getView().hide();
            }
        }
    }

    public void clean() {
        setText("");
    }

    public void cleanError() {
        if (getView() != null) {
            getView().showError(null);
        }
    }

    @NonNull
    public String getText() {
        return mText;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mText);
    }

    public boolean isNotEmpty() {
        return !TextUtils.isEmpty(mText);
    }

    @Override
    public void onEditComplete() {
        if (mOnEditCompleteListener != null) {
            mOnEditCompleteListener.onEditComplete();
        }
    }

    @Override
    public void onTextChanged(String text) {
        final String formattedText = formatText(text);
        // textChanged means formatting altered the input, so the view must be overwritten.
        // textUnchanged means the result equals the stored text.
        final boolean textChanged = !TextUtils.equals(text, formattedText);
        final boolean textUnchanged = TextUtils.equals(formattedText, mText);
        // Returns early only when formatting left the input alone and it equals the stored value.
        // Example: the view echoes back "abc" just pushed by setText. This keeps setText from
        // reaching the change listener through the view's echo.
        if (!textChanged && textUnchanged) {
            return;
        }

        mText = formattedText;
        if (getView() != null) {
            // Every accepted edit clears the error shown.
            getView().showError(null);
            if (textChanged) {
                getView().showText(formattedText);
            }
        }

        if (mOnTextChangedListener != null) {
            mOnTextChangedListener.onTextChanged();
        }
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Empty text is not pushed, so the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(mText)) {
            showText(mText);
        }
        updateViewVisibility();
    }

    public void setError(@StringRes int textRes) {
        if (getView() != null) {
            getView().showError(textRes);
        }
    }

    public void setError(String text) {
        if (getView() != null) {
            getView().showError(text);
        }
    }

    public void setOnEditCompleteListener(OnEditCompleteListener onEditCompleteListener) {
        mOnEditCompleteListener = onEditCompleteListener;
    }

    public void setText(String text) {
        // Unlike onTextChanged, this path never calls the text-changed listener. A null arriving
        // while the text is empty still pushes "" to the view, because null and "" are not equal
        // here.
        if (TextUtils.equals(text, mText)) {
            return;
        }
        mText = (text != null) ? text : "";
        showText(mText);
    }

    public void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            updateViewVisibility();
        }
    }

    protected void showText(String text) {
        if (getView() != null) {
            getView().showText(text);
        }
    }

    @NonNull
    protected String formatText(@Nullable String text) {
        return (text == null) ? "" : text;
    }

    public interface OnTextChangedListener {
        void onTextChanged();
    }

    public interface OnEditCompleteListener {
        void onEditComplete();
    }

}
