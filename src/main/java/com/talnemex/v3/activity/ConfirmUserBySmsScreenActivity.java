/*
 * Screen for confirming a sign-up with an SMS code. It inflates the confirm layout, binds a
 * ConfirmUserBySmsScreenView that navigates through a RouterImpl on this activity, and builds its
 * presenter from the arguments given by the starting screen. Back presses go to the presenter's
 * cancelRegistration.
 */
package com.talnemex.v3.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.talnemex.smartphone.R;
import com.talnemex.v3.contract.ConfirmUserBySmsScreen;
import com.talnemex.v3.navigation.RouterImpl;
import com.talnemex.v3.presenter.ConfirmUserBySmsScreenPresenter;
import com.talnemex.v3.view.ConfirmUserBySmsScreenView;
import com.talnemex.v3.view.ViewContext;

public class ConfirmUserBySmsScreenActivity extends MvpBindingActivity<ConfirmUserBySmsScreenPresenter, ConfirmUserBySmsScreen.View> {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_confirm_user_v3;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the activity by itself.
        getMvpPresenter().cancelRegistration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.sign_up);
    }

    @NonNull
    @Override
    protected ConfirmUserBySmsScreen.View createBindableView(ViewContext viewContext) {
        // The router is bound to this activity instance, so navigation from the view starts from
        // this screen.
        return new ConfirmUserBySmsScreenView(viewContext, new RouterImpl(this));
    }

    @NonNull
    @Override
    protected ConfirmUserBySmsScreenPresenter createMvpPresenter() {
        // Whoever starts this screen must pass these keys: phone_or_email (as the router does), password, and code_sent for
        // whether the SMS code was already sent.
        String phone = getArgumentsSafe().getString("phone_or_email");
        String password = getArgumentsSafe().getString("password");
        boolean isCodeSent = getArgumentsSafe().getBoolean("code_sent");
        // The presenter receives the raw values; whatever the argument bundle returns for an
        // absent key is passed through unchecked.
        return new ConfirmUserBySmsScreenPresenter(phone, password, isCodeSent);
    }
}
