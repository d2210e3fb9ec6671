/*
 * Backs the sign-up screen with observable fields for data binding and answers the sign-up
 * presenter contract. It owns four text inputs, for name, email, phone and password. The phone
 * input doubles as the username input, and its text feeds the password reset link. One observable
 * flag switches the screen between the registration form and EULA acceptance, and the same flag is
 * the consent answer. Button clicks reach the presenter only when one is set, and server errors
 * and duplicate registrations are shown as alert dialogs.
 */
package com.talnemex.v3.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;

import com.talnemex.smartphone.R;
import com.talnemex.utils.RxPhoneUtils;
import com.talnemex.utils.SentenceWithLinks;
import com.talnemex.utils.SuppressErrorSubscriber;
import com.talnemex.v3.contract.SignUpPresenterContract;
import com.talnemex.v3.items.AuthConfigItem;
import com.talnemex.v3.items.UserAvailabilityItem;
import com.talnemex.v3.navigation.Router;
import com.talnemex.v3.navigation.RouterImpl;
import com.talnemex.v3.utils.SmartLock;

/**
 * Ui for sign up
 */
public class SignUpView extends ObservableView<SignUpPresenterContract> implements com.talnemex.v3.contract.SignUpView {
    private final TextInputView mName;
    private final TextInputView mEmail;
    private final TextInputView mPhone;
    private final TextInputView mPassword;
    /**
     * True while the EULA acceptance step is shown: showEulaAcceptance sets it and
     * showUserRegistration clears it.
     */
    private final ObservableBoolean mIsEulaAcceptanceMode = new ObservableBoolean();
    private final ObservableBoolean mContinueButtonEnabled = new ObservableBoolean();
    private final ObservableField<Spanned> mEulaLinksLabel = new ObservableField<>();
    /**
     * Holds the built fixline-registration sentence, or null when none was given.
     */
    private final ObservableField<Spanned> mFixlineRegistration = new ObservableField<>();

    public ObservableField<Spanned> getEulaLinksLabel() {
        return mEulaLinksLabel;
    }

    public void onContinueClick() {
        if (getPresenter() != null) {
            getPresenter().continueToEula();
        }
    }

    public void onAcceptEula() {
        if (getPresenter() != null) {
            getPresenter().acceptEula();
        }
    }

    public ObservableField<Spanned> getFixlineRegistrationLabel() {
        return mFixlineRegistration;
    }

    public ObservableBoolean isContinueButtonEnabled() {
        return mContinueButtonEnabled;
    }

    public ObservableBoolean isEulaAcceptanceMode() {
        return mIsEulaAcceptanceMode;
    }

    public SignUpView(ViewContext context) {
        super(context);
        // All four inputs share this view's context; none of them gets a presenter here.
        mName = new TextInputView(context);
        mEmail = new TextInputView(context);
        mPhone = new TextInputView(context);
        mPassword = new TextInputView(context);
    }

    @Override
    public void disableContinueButton() {
        mContinueButtonEnabled.set(false);
    }

    @Override
    public void enableContinueButton() {
        mContinueButtonEnabled.set(true);
    }

    @Override
    public void showSmartLockResolution(SmartLock.Resolvable resolvable) {
        resolvable.resolve(getActivity());
    }

    @Override
    public TextInputView usernameInput() {
        // The phone input doubles as the username field, so anything that reads the username reads
        // the phone text.
        return mPhone;
    }

    @Override
    public TextInputView passwordInput() {
        return mPassword;
    }

    @Override
    public Router router() {
        // Builds a new router on each call, bound to the current activity.
        return new RouterImpl(getActivity());
    }

    @Override
    public boolean isConsentChecked() {
        // Consent counts as given whenever the EULA acceptance step is showing; this view keeps no
        // separate checkbox state.
        return mIsEulaAcceptanceMode.get();
    }

    @Override
    public void showCredentialsInput(String usernameFormat, AuthConfigItem.AuthType authType, int passwordMinLength, int passwordMaxLength) {
        // The format, auth type and length arguments are not used; the form is shown with no
        // fixline label.
        showUserRegistration(null);
    }

    @Override
    public void showUsernameAlreadyRegistered(UserAvailabilityItem.Type type) {
        // Every availability type gets the same phone-already-registered dialog.
        showPhoneAlreadyRegistered();
    }

    @Override
    public void showSignUpError() {
        showServerErrorDialog();
    }

    @Override
    public void showCancelRegistrationDialog() {
        final Activity activity = getActivity();
        RxPhoneUtils.isAllowedDialog(
                activity,
                null,
                activity.getString(R.string.cancel_registration_message)

        ).subscribe(new SuppressErrorSubscriber<Boolean>() {
            @Override
            protected void call(Boolean result) {
                // Only an explicit true result cancels, and only while a presenter is still set; a
                // false or null result leaves the screen as it is.
                if (result != null && result && getPresenter() != null) {
                    getPresenter().onCancel();
                }
            }
        });
    }

    @Override
    public void showEulaAcceptance(SentenceWithLinks eulaDescription) {
        mEulaLinksLabel.set(eulaDescription.buildSentenceText(getActivity()));
        mIsEulaAcceptanceMode.set(true);
    }

    public void showPhoneAlreadyRegistered() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.phone_already_registered)
                .setPositiveButton(R.string.sign_in_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sign in leaves sign-up through the presenter's cancel path.
                        getPresenter().onCancel();
                    }
                })
                .setNeutralButton(R.string.forgot_your_password_question, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens password reset prefilled with the current phone text, which is
                        // null if nothing was ever set.
                        router().showPasswordResetPage(mPhone.getText().get());
                    }
                })
                .show();
    }

    public void showServerErrorDialog() {
        final Activity activity = getActivity();
        // With no activity, the error is dropped without a dialog.
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.unknown_server_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public void showUserRegistration(SentenceWithLinks fixlineRegistration) {
        // A null sentence, or one that builds to null, clears the label.
        final Spanned str = (fixlineRegistration == null) ? null : fixlineRegistration.buildSentenceText(getActivity());
        if (str == null) {
            mFixlineRegistration.set(null);
        } else {
            mFixlineRegistration.set(str);
        }
        mIsEulaAcceptanceMode.set(false);
    }

    public TextInputView getEmailView() {
        return mEmail;
    }

    public TextInputView getNameView() {
        return mName;
    }

    public TextInputView getPasswordView() {
        return mPassword;
    }

    public TextInputView getPhoneView() {
        return mPhone;
    }

}
