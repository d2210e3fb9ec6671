/*
 * Keeps the landscape sign-in screen in step with its SignInDefaultView model by recording pending
 * changes as bits in mDirtyFlags. setModel and the onChange handlers only set bits and ask for a
 * rebind. executeBindings later takes a snapshot of the bits, re-reads and re-registers just the
 * observables those bits cover, and pushes the values into the views. Text typed into the phone
 * and password fields flows the other way through the two InverseBindingListener fields, and taps
 * on five views reach _internalCallbackOnClick, which calls a model action. Every read and write
 * of the bitmask happens inside synchronized(this), because change notifications and the rebind
 * pass share it.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnemex.smartphone.BR;
import com.talnemex.smartphone.R;

/**
 * Binds the landscape sign-in layout to a SignInDefaultView. It also receives click callbacks from
 * com.talnemex.smartphone.generated.callback.OnClickListener through _internalCallbackOnClick.
 */
public class ActivityPageSignInBindingLandImpl extends ActivityPageSignInBinding implements com.talnemex.smartphone.generated.callback.OnClickListener.Listener {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that are found by id instead of by binding tag; only the toolbar is here, and it
     * lands in slot 13 of the bindings array, which the super constructor reads as bindings[13].
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 13);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Phone input layout; its error text follows model.phoneView.error under mask 0x1a01.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView1;
    /**
     * Receives model.msisdnAuth through ModelUtils.setTextOrHide.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Receives whyRegister only while signUpEnabled is true, otherwise null, and gets
     * LinkMovementMethod on a full rebind so links inside the Spanned text respond to taps.
     */
    @NonNull
    private final android.widget.TextView mboundView11;
    /**
     * Visibility follows model.isLoading.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView12;
    /**
     * Password input layout; its error text follows model.passwordView.error under mask 0x1051.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView3;
    /**
     * Reset-password tap target with click source 1; visibility follows resetPasswordEnabled.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    /**
     * Sign-up tap target with click source 2; visibility follows signUpEnabled.
     */
    @NonNull
    private final android.widget.Button mboundView6;
    /**
     * Sign-in tap target with click source 3; no model value changes its visibility here.
     */
    @NonNull
    private final android.widget.Button mboundView7;
    /**
     * Tap target with click source 4; hideIfEmpty receives msisdnAuth, the same value that
     * mboundView10 shows.
     */
    @NonNull
    private final android.widget.Button mboundView8;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    /**
     * Each callback wraps this binding together with a source id, and _internalCallbackOnClick
     * switches on that id: 1 resetPassword, 2 signUp, 3 signIn, 4 signInMsisdn, 5 signInVK.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the inflated tree into a 14-slot array, indices 0 to 13, which the private
     * constructor then unpacks.
     */
    public ActivityPageSignInBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityPageSignInBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the number of observable slots, matching localFieldId 0 to 11 in onFieldChange;
        // slots 4, 2, 13 and 9 are the password field, phone field, toolbar and vk button, which
        // the superclass holds as fields.
        super(bindingComponent, root, 12
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each view's tag is cleared once the view has been taken out of the array; setRootTag
        // then attaches this binding to the root view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.FrameLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.Button) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.Button) bindings[8];
        this.mboundView8.setTag(null);
        this.password.setTag(null);
        this.phone.setTag(null);
        this.vk.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 4);
        mCallback13 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 2);
        mCallback16 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 5);
        mCallback14 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 3);
        mCallback12 = new com.talnemex.smartphone.generated.callback.OnClickListener(this, 1);
        // This must run last, after every view and listener field is assigned, because the pass it
        // requests attaches mCallback12 to mCallback16 and both text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the flags instead of OR-ing into them. That is enough
                // because 0x1000, the full-rebind bit, is part of every mask that executeBindings
                // tests except the derived 0x4000 check. The next pass therefore re-reads every
                // model value, and it also reattaches the click listeners and text watchers, which
                // only happens on this bit.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This is true from construction on, since mDirtyFlags starts as all ones and
        // invalidateAll leaves 0x1000. It turns false only after executeBindings has zeroed the
        // flags and no change has arrived since.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.model is accepted; any other id returns false and leaves state untouched, and a
        // model of the wrong type fails with ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.view.SignInDefaultView) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel( @Nullable com.talnemex.v3.view.SignInDefaultView Model) {
        // Moves the slot-0 observer to the new model, so later whole-object notifications from it
        // reach onChangeModel; a null model drops that observer.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // Every read mask in executeBindings includes 0x1, so a new model makes the next pass
            // re-read all of its values; with a null model they fall back to null or false.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that updateRegistration was given: 0 model, 1 msisdnAuth, 2
        // signUpEnabled, 3 phoneView.text, 4 passwordView.error, 5 whyRegister, 6 passwordView, 7
        // passwordView.text, 8 isLoading, 9 phoneView, 10 resetPasswordEnabled, 11
        // phoneView.error. Slot n sets dirty bit 1 << n, so slot 5 sets 0x20. Returning true tells
        // the base class that a rebind is needed, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((com.talnemex.v3.view.SignInDefaultView) object, fieldId);
            case 1 :
                return onChangeModelMsisdnAuth((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeModelSignUpEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeModelPhoneViewText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeModelPasswordViewError((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeModelWhyRegister((android.databinding.ObservableField<android.text.Spanned>) object, fieldId);
            case 6 :
                return onChangeModelPasswordView((com.talnemex.v3.view.TextInputView) object, fieldId);
            case 7 :
                return onChangeModelPasswordViewText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeModelIsLoading((android.databinding.ObservableBoolean) object, fieldId);
            case 9 :
                return onChangeModelPhoneView((com.talnemex.v3.view.TextInputView) object, fieldId);
            case 10 :
                return onChangeModelResetPasswordEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 11 :
                return onChangeModelPhoneViewError((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(com.talnemex.v3.view.SignInDefaultView Model, int fieldId) {
        // Each handler reacts only to BR._all, the id sent when a whole observable changes; a
        // change reported under a single property id returns false and marks nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelMsisdnAuth(android.databinding.ObservableField<java.lang.String> ModelMsisdnAuth, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelSignUpEnabled(android.databinding.ObservableBoolean ModelSignUpEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPhoneViewText(android.databinding.ObservableField<java.lang.String> ModelPhoneViewText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPasswordViewError(android.databinding.ObservableField<java.lang.String> ModelPasswordViewError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelWhyRegister(android.databinding.ObservableField<android.text.Spanned> ModelWhyRegister, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPasswordView(com.talnemex.v3.view.TextInputView ModelPasswordView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPasswordViewText(android.databinding.ObservableField<java.lang.String> ModelPasswordViewText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelIsLoading(android.databinding.ObservableBoolean ModelIsLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPhoneView(com.talnemex.v3.view.TextInputView ModelPhoneView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelResetPasswordEnabled(android.databinding.ObservableBoolean ModelResetPasswordEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPhoneViewError(android.databinding.ObservableField<java.lang.String> ModelPhoneViewError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits 0x1 to 0x800 mirror slots 0 to 11, 0x1000 means full rebind, and 0x2000 and 0x4000
        // are set only in the local copy to record whether signUpEnabled was false or true.
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under the lock before any work, so a change that
            // arrives mid-pass sets a fresh bit for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<java.lang.String> modelMsisdnAuth = null;
        java.lang.String modelMsisdnAuthGet = null;
        android.databinding.ObservableBoolean modelSignUpEnabled = null;
        boolean modelSignUpEnabledGet = false;
        android.databinding.ObservableField<android.text.Spanned> modelWhyRegister = null;
        android.text.Spanned modelWhyRegisterGet = null;
        com.talnemex.v3.view.TextInputView modelPasswordView = null;
        android.databinding.ObservableField<java.lang.String> modelPasswordViewError = null;
        android.databinding.ObservableField<java.lang.String> modelPasswordViewText = null;
        android.databinding.ObservableField<java.lang.String> modelPhoneViewError = null;
        java.lang.String modelPhoneViewErrorGet = null;
        com.talnemex.v3.view.SignInDefaultView Model = mModel;
        android.databinding.ObservableField<java.lang.String> modelPhoneViewText = null;
        java.lang.String modelPhoneViewTextGet = null;
        boolean modelVkVisible = false;
        android.databinding.ObservableBoolean modelResetPasswordEnabled = null;
        boolean modelResetPasswordEnabledGet = false;
        com.talnemex.v3.view.TextInputView modelPhoneView = null;
        java.lang.String modelPasswordViewErrorGet = null;
        android.databinding.ObservableBoolean modelIsLoading = null;
        boolean modelIsLoadingGet = false;
        java.lang.String modelPasswordViewTextGet = null;

        // 0x1fff covers the thirteen low bits; if none is set, all reads are skipped, and every
        // view update below finds its mask clear as well.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Example: msisdnAuth fires and sets 0x2. Then 0x1003 matches, so the holder is
            // fetched again, registered in slot 1 and read. Its value goes to mboundView10 and
            // mboundView8 under the same mask.
            if ((dirtyFlags & 0x1003L) != 0) {

                    if (Model != null) {
                        // read model.msisdnAuth
                        modelMsisdnAuth = Model.msisdnAuth();
                    }
                    // Registering after the null check means that a missing model or holder passes
                    // null, which drops whatever that slot observed before.
                    updateRegistration(1, modelMsisdnAuth);

                    if (modelMsisdnAuth != null) {
                        // read model.msisdnAuth.get()
                        modelMsisdnAuthGet = modelMsisdnAuth.get();
                    }
            }

            // The mask includes whyRegister's bit 0x20 because the whyRegister text depends on
            // signUpEnabled. A whyRegister change must re-read signUpEnabled to decide whether the
            // text is shown at all.
            if ((dirtyFlags & 0x1025L) != 0) {

                    if (Model != null) {
                        // read model.signUpEnabled
                        modelSignUpEnabled = Model.signUpEnabled();
                    }
                    updateRegistration(2, modelSignUpEnabled);

                    if (modelSignUpEnabled != null) {
                        // read model.signUpEnabled.get()
                        modelSignUpEnabledGet = modelSignUpEnabled.get();
                    }
                if((dirtyFlags & 0x1025L) != 0) {
                    // The branch bit chooses the dependent expression; 0x4000 sends the pass into
                    // the whyRegister read further down.
                    if(modelSignUpEnabledGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
            }

            // passwordView is fetched again when it, its error or its text changed (0x40, 0x10,
            // 0x80), when the model changed, or on a full rebind. The nested masks then narrow the
            // work. Example: an edit to the password text sets 0x80, so 0x1051 fails and 0x10c1
            // matches, and only the text is re-read.
            if ((dirtyFlags & 0x10d1L) != 0) {

                    if (Model != null) {
                        // read model.passwordView
                        modelPasswordView = Model.getPasswordView();
                    }
                    updateRegistration(6, modelPasswordView);

                if ((dirtyFlags & 0x1051L) != 0) {

                        if (modelPasswordView != null) {
                            // read model.passwordView.error
                            modelPasswordViewError = modelPasswordView.getError();
                        }
                        updateRegistration(4, modelPasswordViewError);

                        if (modelPasswordViewError != null) {
                            // read model.passwordView.error.get()
                            modelPasswordViewErrorGet = modelPasswordViewError.get();
                        }
                }

                if ((dirtyFlags & 0x10c1L) != 0) {

                        if (modelPasswordView != null) {
                            // read model.passwordView.text
                            modelPasswordViewText = modelPasswordView.getText();
                        }
                        updateRegistration(7, modelPasswordViewText);

                        if (modelPasswordViewText != null) {
                            // read model.passwordView.text.get()
                            modelPasswordViewTextGet = modelPasswordViewText.get();
                        }
                }
            }

            // vkVisible is a plain boolean, not an observable, so nothing is registered for it; it
            // refreshes only on a new model or a full rebind.
            if ((dirtyFlags & 0x1001L) != 0) {

                    if (Model != null) {
                        // read model.vkVisible
                        modelVkVisible = Model.isVkVisible();
                    }
            }

            if ((dirtyFlags & 0x1101L) != 0) {

                    if (Model != null) {
                        // read model.isLoading
                        modelIsLoading = Model.isLoading();
                    }
                    updateRegistration(8, modelIsLoading);

                    if (modelIsLoading != null) {
                        // read model.isLoading.get()
                        modelIsLoadingGet = modelIsLoading.get();
                    }
            }

            // Example: a phone error change sets 0x800. Mask 0x1a09 matches and phoneView is
            // registered again in slot 9. Mask 0x1209 fails, so the text read is skipped, while
            // 0x1a01 matches, so the error is read and later set on mboundView1.
            if ((dirtyFlags & 0x1a09L) != 0) {

                    if (Model != null) {
                        // read model.phoneView
                        modelPhoneView = Model.getPhoneView();
                    }
                    updateRegistration(9, modelPhoneView);

                if ((dirtyFlags & 0x1209L) != 0) {

                        if (modelPhoneView != null) {
                            // read model.phoneView.text
                            modelPhoneViewText = modelPhoneView.getText();
                        }
                        updateRegistration(3, modelPhoneViewText);

                        if (modelPhoneViewText != null) {
                            // read model.phoneView.text.get()
                            modelPhoneViewTextGet = modelPhoneViewText.get();
                        }
                }

                if ((dirtyFlags & 0x1a01L) != 0) {

                        if (modelPhoneView != null) {
                            // read model.phoneView.error
                            modelPhoneViewError = modelPhoneView.getError();
                        }
                        updateRegistration(11, modelPhoneViewError);

                        if (modelPhoneViewError != null) {
                            // read model.phoneView.error.get()
                            modelPhoneViewErrorGet = modelPhoneViewError.get();
                        }
                }
            }

            if ((dirtyFlags & 0x1401L) != 0) {

                    if (Model != null) {
                        // read model.resetPasswordEnabled
                        modelResetPasswordEnabled = Model.resetPasswordEnabled();
                    }
                    updateRegistration(10, modelResetPasswordEnabled);

                    if (modelResetPasswordEnabled != null) {
                        // read model.resetPasswordEnabled.get()
                        modelResetPasswordEnabledGet = modelResetPasswordEnabled.get();
                    }
            }
        }

        // whyRegister is only read while sign up is enabled
        if ((dirtyFlags & 0x4000L) != 0) {

                if (Model != null) {
                    // read model.whyRegister
                    modelWhyRegister = Model.getWhyRegister();
                }
                updateRegistration(5, modelWhyRegister);

                if (modelWhyRegister != null) {
                    // read model.whyRegister.get()
                    modelWhyRegisterGet = modelWhyRegister.get();
                }
        }

        // The value is null whenever signUpEnabled is false, so mboundView11 receives null instead
        // of the whyRegister text.
        android.text.Spanned modelSignUpEnabledGetModelWhyRegisterGetJavaLangObjectNull = null;
        if ((dirtyFlags & 0x1025L) != 0) {

                // read model.signUpEnabled.get() ? model.whyRegister.get() : null
                modelSignUpEnabledGetModelWhyRegisterGetJavaLangObjectNull = ((modelSignUpEnabledGet) ? (modelWhyRegisterGet) : (null));
        }

        // Each view is written under the same mask as its read, or under a narrower one, so a
        // skipped read never pushes a default null or false into a view.
        if ((dirtyFlags & 0x1a01L) != 0) {

                this.mboundView1.setError(modelPhoneViewErrorGet);
        }
        if ((dirtyFlags & 0x1003L) != 0) {

                com.talnemex.utils.ModelUtils.setTextOrHide(this.mboundView10, modelMsisdnAuthGet);
                com.talnemex.utils.ModelUtils.hideIfEmpty(this.mboundView8, modelMsisdnAuthGet);
        }
        // This runs only on the full-rebind bit, so the movement method, the five click listeners
        // and the two text watchers are attached once and not on each model change. The watchers
        // hand edits to the inverse listeners below.
        if ((dirtyFlags & 0x1000L) != 0) {

            com.talnemex.utils.ModelUtils.setMovementMethod(this.mboundView11, android.text.method.LinkMovementMethod.getInstance());
            this.mboundView5.setOnClickListener(mCallback12);
            this.mboundView6.setOnClickListener(mCallback13);
            this.mboundView7.setOnClickListener(mCallback14);
            this.mboundView8.setOnClickListener(mCallback15);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneandroidTextAttrChanged);
            this.vk.setOnClickListener(mCallback16);
        }
        if ((dirtyFlags & 0x1025L) != 0) {

                com.talnemex.utils.ModelUtils.setTextOrHide(this.mboundView11, modelSignUpEnabledGetModelWhyRegisterGetJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

                com.talnemex.utils.ModelUtils.setVisibility(this.mboundView12, modelIsLoadingGet);
        }
        if ((dirtyFlags & 0x1051L) != 0) {

                this.mboundView3.setError(modelPasswordViewErrorGet);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

                com.talnemex.utils.ModelUtils.setVisibility(this.mboundView5, modelResetPasswordEnabledGet);
        }
        // 0x1005 leaves out whyRegister's 0x20, so a whyRegister change never touches the sign-up
        // button's visibility.
        if ((dirtyFlags & 0x1005L) != 0) {

                com.talnemex.utils.ModelUtils.setVisibility(this.mboundView6, modelSignUpEnabledGet);
        }
        if ((dirtyFlags & 0x10c1L) != 0) {

                com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.password, modelPasswordViewTextGet);
        }
        if ((dirtyFlags & 0x1209L) != 0) {

                com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.phone, modelPhoneViewTextGet);
        }
        if ((dirtyFlags & 0x1001L) != 0) {

                com.talnemex.utils.ModelUtils.setVisibility(this.vk, modelVkVisible);
        }
    }
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener passwordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Copies the field's current text into model.passwordView.text, walking model, then
        // passwordView, then text, and dropping the edit silently at the first null link. When the
        // value differs, ObservableField.set notifies the slot-7 observer, so bit 0x80 schedules a
        // pass that writes the text back through EditTextBindingAdapter.setText.
        @Override
        public void onChange() {
            // Inverse of model.passwordView.text
            //         is model.passwordView.text = callbackArg_0
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(password);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.passwordView.text
            android.databinding.ObservableField<java.lang.String> modelPasswordViewText = null;
            // model.passwordView
            com.talnemex.v3.view.TextInputView modelPasswordView = null;
            // model
            com.talnemex.v3.view.SignInDefaultView Model = mModel;


            modelJavaLangObjectNull = (Model) != (null);
            if (modelJavaLangObjectNull) {

                modelPasswordView = Model.getPasswordView();

                modelJavaLangObjectNull = (modelPasswordView) != (null);
                if (modelJavaLangObjectNull) {

                    modelPasswordViewText = modelPasswordView.getText();

                    modelJavaLangObjectNull = (modelPasswordViewText) != (null);
                    if (modelJavaLangObjectNull) {

                        modelPasswordViewText.set(((java.lang.String) (callbackArg0)));
                    }
                }
            }
        }
    };
    private android.databinding.InverseBindingListener phoneandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Does the same walk for the phone field, ending in model.phoneView.text; a changed value
        // comes back as bit 0x8 through slot 3.
        @Override
        public void onChange() {
            // Inverse of model.phoneView.text
            //         is model.phoneView.text = callbackArg_0
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(phone);
            // localize variables for thread safety
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.phoneView.text
            android.databinding.ObservableField<java.lang.String> modelPhoneViewText = null;
            // model.phoneView
            com.talnemex.v3.view.TextInputView modelPhoneView = null;
            // model
            com.talnemex.v3.view.SignInDefaultView Model = mModel;


            modelJavaLangObjectNull = (Model) != (null);
            if (modelJavaLangObjectNull) {

                modelPhoneView = Model.getPhoneView();

                modelJavaLangObjectNull = (modelPhoneView) != (null);
                if (modelJavaLangObjectNull) {

                    modelPhoneViewText = modelPhoneView.getText();

                    modelJavaLangObjectNull = (modelPhoneViewText) != (null);
                    if (modelJavaLangObjectNull) {

                        modelPhoneViewText.set(((java.lang.String) (callbackArg0)));
                    }
                }
            }
        }
    };
    // Callback Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number each OnClickListener was built with in the constructor. Each case
        // reads mModel once and does nothing while no model is set, so taps that come before
        // setModel are dropped.
        switch(sourceId) {
            // Source 4 is mboundView8.
            case 4: {
                    // model != null
                    boolean modelJavaLangObjectNull = false;
                    // model
                    com.talnemex.v3.view.SignInDefaultView Model = mModel;


                    modelJavaLangObjectNull = (Model) != (null);
                    if (modelJavaLangObjectNull) {
                        // read model.signInMsisdn()
                        Model.signInMsisdn();
                    }
                break;
            }
            // Source 2 is mboundView6, the view whose visibility follows signUpEnabled.
            case 2: {
                    // model != null
                    boolean modelJavaLangObjectNull = false;
                    // model
                    com.talnemex.v3.view.SignInDefaultView Model = mModel;


                    modelJavaLangObjectNull = (Model) != (null);
                    if (modelJavaLangObjectNull) {
                        // read model.signUp()
                        Model.signUp();
                    }
                break;
            }
            // Source 5 is the vk button, whose visibility follows model.isVkVisible().
            case 5: {
                    // model != null
                    boolean modelJavaLangObjectNull = false;
                    // model
                    com.talnemex.v3.view.SignInDefaultView Model = mModel;


                    modelJavaLangObjectNull = (Model) != (null);
                    if (modelJavaLangObjectNull) {
                        // read model.signInVK()
                        Model.signInVK();
                    }
                break;
            }
            // Source 3 is mboundView7.
            case 3: {
                    // model != null
                    boolean modelJavaLangObjectNull = false;
                    // model
                    com.talnemex.v3.view.SignInDefaultView Model = mModel;


                    modelJavaLangObjectNull = (Model) != (null);
                    if (modelJavaLangObjectNull) {
                        // read model.signIn()
                        Model.signIn();
                    }
                break;
            }
            // Source 1 is mboundView5, the view whose visibility follows resetPasswordEnabled.
            case 1: {
                    // model != null
                    boolean modelJavaLangObjectNull = false;
                    // model
                    com.talnemex.v3.view.SignInDefaultView Model = mModel;


                    modelJavaLangObjectNull = (Model) != (null);
                    if (modelJavaLangObjectNull) {
                        // read model.resetPassword()
                        Model.resetPassword();
                    }
                break;
            }
        }
    }
}
