/*
 * Exposes one field's text, error and visibility as observable values for data binding and
 * implements the view side of the text input contract. Every change to the text value goes to the
 * presenter's onTextChanged, whether it comes from the user through binding or from the presenter
 * via showText. Losing focus reports edit completion.
 */
package com.talnemex.v3.view;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.talnemex.v3.contract.TextInput;

/**
 * Common ui for text entering
 */
public class TextInputView extends ObservableView<TextInput.Presenter> implements TextInput.View {
    private ObservableField<String> mError = new ObservableField<>();
    /**
     * Kept in step with mError: true only for a non-empty message, so showError(null) or "" clears
     * both.
     */
    private ObservableBoolean mHasError = new ObservableBoolean();
    private ObservableField<String> mText = new ObservableField<>();
    /**
     * Starts false, so the field stays hidden until show() is called.
     */
    private ObservableBoolean mVisible = new ObservableBoolean();

    public ObservableField<String> getError() {
        return mError;
    }

    public ObservableField<String> getText() {
        return mText;
    }

    public ObservableBoolean hasError() {
        return mHasError;
    }

    @Override
    public void hide() {
        mVisible.set(false);
    }

    public ObservableBoolean isVisible() {
        return mVisible;
    }

    public void onLostFocus() {
        if (getPresenter() != null) {
            getPresenter().onEditComplete();
        }
    }

    @Override
    public void show() {
        mVisible.set(true);
    }

    @Override
    public void showError(String error) {
        mError.set(error);
        mHasError.set(!TextUtils.isEmpty(error));
    }

    @Override
    public void showText(String text) {
        mText.set(text);
    }

    @Override
    public void showError(@StringRes int textRes) {
        // Resolves the string resource through the view context, then takes the string path.
        showError(getString(textRes));
    }

    public TextInputView(ViewContext viewContext) {
        super(viewContext);

        // Fires for presenter-driven showText as well as user edits. TextInputPresenter ignores an
        // echo that equals its stored text.
        mText.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (getPresenter() != null) {
                    getPresenter().onTextChanged(mText.get());
                }
            }
        });

    }
}
