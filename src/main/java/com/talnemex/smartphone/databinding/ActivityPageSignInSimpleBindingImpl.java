/*
 * Ties a phone-and-password sign-in form to a SignInSimpleView model, binding both text fields
 * both ways. Both EditTexts and the fb button are found by id and held by the superclass; this
 * class tracks dirty bits for the model and for the two text observables it registers. A model
 * change or an observed text change leads to executeBindings, which writes both texts into the
 * fields. Only on a model change or full rebind does it also set the fb button's visibility from
 * isFbVisible. Edits in either field flow back into the model through the two inverse listeners.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.talnemex.smartphone.BR;
import com.talnemex.smartphone.R;

/**
 * Dirty bits: 0x1 model, 0x2 modelPhoneViewText, 0x4 modelPasswordViewText, 0x8 full rebind.
 */
public class ActivityPageSignInSimpleBindingImpl extends ActivityPageSignInSimpleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The layout tags only its root, so the other views are found by id; the root is index 0.
        sViewsWithIds.put(R.id.digitPassword, 1);
        sViewsWithIds.put(R.id.fb, 2);
        sViewsWithIds.put(R.id.password, 3);
        sViewsWithIds.put(R.id.phone, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ActivityPageSignInSimpleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 and five views at 1 to 5, in the order the private constructor
        // casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityPageSignInSimpleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots, matching updateRegistration ids 0 and 1 and the
        // bound in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.EditText) bindings[1]
            , (android.support.design.button.MaterialButton) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the 0x8 bit is needed, because it is part of every mask tested in
                // executeBindings.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.model is taken; any other id returns false without touching the binding.
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.view.SignInSimpleView) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.view.SignInSimpleView Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x1 reruns the text block and the visibility block but leaves the watchers in
            // place.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot is an ObservableField registered in executeBindings; its dirty bit follows the
        // variables' bits.
        if (localFieldId >= 0 && localFieldId < 2 && fieldId == BR._all) {
            // Slot 0 (phone text) sets 0x2 and slot 1 (password text) sets 0x2 << 1 = 0x4.
            // Notifications for a named property instead of BR._all are not acted on.
            synchronized(this) {
                mDirtyFlags |= 0x2L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talnemex.v3.view.SignInSimpleView model = mModel;
        // Any of the four bits rewrites both fields, so typing in phone, which sets 0x2, also
        // resets password from its observable. A null model or null sub-view leaves the observable
        // null, which drops its registration and clears that field's text.
        if ((dirtyFlags & 0xfL) != 0) {
            android.databinding.ObservableField<java.lang.String> modelPhoneViewText = null;
            if (model != null && model.getPhoneView() != null) {
                modelPhoneViewText = model.getPhoneView().getText();
            }
            updateRegistration(0, modelPhoneViewText);
            android.databinding.ObservableField<java.lang.String> modelPasswordViewText = null;
            if (model != null && model.getPasswordView() != null) {
                modelPasswordViewText = model.getPasswordView().getText();
            }
            updateRegistration(1, modelPasswordViewText);
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.phone, modelPhoneViewText != null ? modelPhoneViewText.get() : null);
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.password, modelPasswordViewText != null ? modelPasswordViewText.get() : null);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // isFbVisible is read but not observed, so a change in it shows only after setModel or
            // invalidateAll. A null model hides the button with GONE.
            this.fb.setVisibility(model != null && model.isFbVisible() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Both inverse listeners are fixed fields, so they are installed only on a full
            // rebind.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
        }
    }
    // Pushes each edit of phone back into model.phoneView.text.
    private android.databinding.InverseBindingListener phoneandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(phone);
            com.talnemex.v3.view.SignInSimpleView Model = mModel;
            // The write is skipped when the model, phoneView or its observable is missing. When it
            // is made, the observable's notification returns as a slot-0 change and a rebind.
            if (Model != null && Model.getPhoneView() != null && Model.getPhoneView().getText() != null) {
                Model.getPhoneView().getText().set(callbackArg0);
            }
        }
    };
    // Pushes each edit of password back into model.passwordView.text.
    private android.databinding.InverseBindingListener passwordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(password);
            com.talnemex.v3.view.SignInSimpleView Model = mModel;
            // Same guard for the password chain; a successful write comes back as a slot-1 change,
            // bit 0x4.
            if (Model != null && Model.getPasswordView() != null && Model.getPasswordView().getText() != null) {
                Model.getPasswordView().getText().set(callbackArg0);
            }
        }
    };
}
