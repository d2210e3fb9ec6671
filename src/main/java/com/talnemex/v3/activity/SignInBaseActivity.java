/*
 * Base for sign-in screens. It sets the sign_in title, refills the phone input when the activity
 * is relaunched with a "phone" extra, and forwards results that carry data to the presenter.
 */
package com.talnemex.v3.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talnemex.smartphone.R;
import com.talnemex.v3.contract.SignInBase;
import com.talnemex.v3.presenter.SignInBasePresenter;

public abstract class SignInBaseActivity<TPresenter extends SignInBasePresenter<TView>, TView extends SignInBase.View>
        extends MvpBindingActivity<TPresenter, TView> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.sign_in);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, later getIntent calls would still return the original launch intent.
        setIntent(intent);

        // The view may not exist yet, in which case the extra is not shown.
        if (intent != null && intent.hasExtra("phone") && getMvpView() != null) {
            getMvpView().phoneInput().showText(intent.getStringExtra("phone"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with null data are dropped whatever the codes. requestCode and resultCode are
        // not passed on.
        if (getMvpPresenter() != null && data != null) {
            getMvpPresenter().handleActivityResult(data);
        }
    }
}
