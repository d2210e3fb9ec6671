/*
 * Runs a four-field sign-up form (phone, email, name, password) against a SignUpView model. Each
 * field's text is bound both ways, and each field's error text is shown in its own TextView. Every
 * bound view is found by id and held by the superclass, while this class tracks one dirty bit for
 * the model, one for each of the eight observables (four texts, four errors) and one for a full
 * rebind. Setting the model or any observable change requests a pass in which executeBindings
 * re-registers all eight observables and rewrites every field and error label. Edits typed into
 * the fields travel back through four inverse listeners into the model's text observables.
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
 * Dirty bits: 0x1 model, 0x2 modelPhoneViewText, 0x4 modelEmailViewText, 0x8 modelNameViewText, 0x10 modelPasswordViewText, 0x20 modelPhoneViewError, 0x40 modelEmailViewError, 0x80 modelNameViewError, 0x100 modelPasswordViewError, 0x200 full rebind.
 */
public class ActivitySignUpV3BindingImpl extends ActivitySignUpV3Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The layout tags only its root, so the other views are found by id; the root is index 0.
        sViewsWithIds.put(R.id.email, 1);
        sViewsWithIds.put(R.id.emailError, 2);
        sViewsWithIds.put(R.id.name, 3);
        sViewsWithIds.put(R.id.nameError, 4);
        sViewsWithIds.put(R.id.password, 5);
        sViewsWithIds.put(R.id.passwordError, 6);
        sViewsWithIds.put(R.id.passwordLayout, 7);
        sViewsWithIds.put(R.id.phone, 8);
        sViewsWithIds.put(R.id.phoneError, 9);
        sViewsWithIds.put(R.id.toolbar, 10);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts as all ones, so hasPendingBindings is true from construction; invalidateAll then
     * narrows the flags to 0x200.
     */
    private long mDirtyFlags = -1L;

    public ActivitySignUpV3BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root at 0 and the ten views found by id at 1 to 10, in the order cast
        // in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivitySignUpV3BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observable slots. Texts use slots 0 to 3 and errors 4 to 7 in
        // updateRegistration, and onFieldChange checks the same bound, so all three must change
        // together.
        super(bindingComponent, root, 8
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.support.design.widget.TextInputLayout) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[10]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last so the first pass, carrying 0x200, finds every view and installs the
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 alone suffices because both masks in executeBindings include it.
                mDirtyFlags = 0x200L;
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
        // Only BR.model is accepted. The value must be a SignUpView or null, otherwise the cast
        // throws.
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.view.SignUpView) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.view.SignUpView Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x1 reruns the main block only; the watchers stay as they are.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot is an ObservableField registered in executeBindings; its dirty bit follows the
        // variables' bits.
        if (localFieldId >= 0 && localFieldId < 8 && fieldId == BR._all) {
            // Slot n maps to bit 0x2 << n. The phone text (slot 0) sets 0x2, the email error (slot
            // 5) sets 0x2 << 5 = 0x40, and the password error (slot 7) sets 0x100, which keeps
            // 0x200 free for the full rebind. Notifications for any field id other than BR._all
            // are dropped.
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
        // Taking and zeroing the flags under one lock means a change arriving during the pass sets
        // a new bit and triggers another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talnemex.v3.view.SignUpView model = mModel;
        // Mask 0x3ff covers every bit, so a change to any one observable, say a new phone error,
        // rewrites all four fields and all four error labels.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // Each observable is looked up afresh from the current model. A null model or null
            // sub-view yields null, and registering null releases whatever that slot watched
            // before, so a replaced model's observables stop triggering rebinds.
            android.databinding.ObservableField<java.lang.String> modelPhoneViewText = null;
            if (model != null && model.getPhoneView() != null) {
                modelPhoneViewText = model.getPhoneView().getText();
            }
            updateRegistration(0, modelPhoneViewText);
            android.databinding.ObservableField<java.lang.String> modelEmailViewText = null;
            if (model != null && model.getEmailView() != null) {
                modelEmailViewText = model.getEmailView().getText();
            }
            updateRegistration(1, modelEmailViewText);
            android.databinding.ObservableField<java.lang.String> modelNameViewText = null;
            if (model != null && model.getNameView() != null) {
                modelNameViewText = model.getNameView().getText();
            }
            updateRegistration(2, modelNameViewText);
            android.databinding.ObservableField<java.lang.String> modelPasswordViewText = null;
            if (model != null && model.getPasswordView() != null) {
                modelPasswordViewText = model.getPasswordView().getText();
            }
            updateRegistration(3, modelPasswordViewText);
            android.databinding.ObservableField<java.lang.String> modelPhoneViewError = null;
            if (model != null && model.getPhoneView() != null) {
                modelPhoneViewError = model.getPhoneView().getError();
            }
            updateRegistration(4, modelPhoneViewError);
            android.databinding.ObservableField<java.lang.String> modelEmailViewError = null;
            if (model != null && model.getEmailView() != null) {
                modelEmailViewError = model.getEmailView().getError();
            }
            updateRegistration(5, modelEmailViewError);
            android.databinding.ObservableField<java.lang.String> modelNameViewError = null;
            if (model != null && model.getNameView() != null) {
                modelNameViewError = model.getNameView().getError();
            }
            updateRegistration(6, modelNameViewError);
            android.databinding.ObservableField<java.lang.String> modelPasswordViewError = null;
            if (model != null && model.getPasswordView() != null) {
                modelPasswordViewError = model.getPasswordView().getError();
            }
            updateRegistration(7, modelPasswordViewError);
            // A missing observable gives the field null text; the error labels below likewise
            // receive null when their observable is absent.
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.phone, modelPhoneViewText != null ? modelPhoneViewText.get() : null);
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.email, modelEmailViewText != null ? modelEmailViewText.get() : null);
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.name, modelNameViewText != null ? modelNameViewText.get() : null);
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.password, modelPasswordViewText != null ? modelPasswordViewText.get() : null);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phoneError, modelPhoneViewError != null ? modelPhoneViewError.get() : null);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailError, modelEmailViewError != null ? modelEmailViewError.get() : null);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameError, modelNameViewError != null ? modelNameViewError.get() : null);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordError, modelPasswordViewError != null ? modelPasswordViewError.get() : null);
        }
        // The inverse listeners are fixed fields, so they need installing only on a full rebind,
        // not on each model or value change.
        if ((dirtyFlags & 0x200L) != 0) {
            // Each watcher is given only the inverse listener; the before, on and after text
            // callbacks are passed as null.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.email, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.name, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
        }
    }
    // Pushes each edit of phone back into model.phoneView.text.
    private android.databinding.InverseBindingListener phoneandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The field's current text is read as a String and stored only when the model,
            // phoneView and its text observable all exist.
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(phone);
            com.talnemex.v3.view.SignUpView Model = mModel;
            if (Model != null && Model.getPhoneView() != null && Model.getPhoneView().getText() != null) {
                // This set fires the observable, which reaches onFieldChange as slot 0 and
                // schedules a pass that writes the text back into the field.
                Model.getPhoneView().getText().set(callbackArg0);
            }
        }
    };
    // Pushes each edit of email back into model.emailView.text.
    private android.databinding.InverseBindingListener emailandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(email);
            com.talnemex.v3.view.SignUpView Model = mModel;
            if (Model != null && Model.getEmailView() != null && Model.getEmailView().getText() != null) {
                // Stored into slot 1's observable, so the follow-up pass is marked by bit 0x4.
                Model.getEmailView().getText().set(callbackArg0);
            }
        }
    };
    // Pushes each edit of name back into model.nameView.text.
    private android.databinding.InverseBindingListener nameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(name);
            com.talnemex.v3.view.SignUpView Model = mModel;
            if (Model != null && Model.getNameView() != null && Model.getNameView().getText() != null) {
                // Slot 2 here, bit 0x8. When the name chain is incomplete, the guard leaves the
                // edit only in the view.
                Model.getNameView().getText().set(callbackArg0);
            }
        }
    };
    // Pushes each edit of password back into model.passwordView.text.
    private android.databinding.InverseBindingListener passwordandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(password);
            com.talnemex.v3.view.SignUpView Model = mModel;
            if (Model != null && Model.getPasswordView() != null && Model.getPasswordView().getText() != null) {
                // Slot 3, bit 0x10. The resulting pass also rewrites the other three fields from
                // their observables.
                Model.getPasswordView().getText().set(callbackArg0);
            }
        }
    };
}
