/*
 * Keeps an SMS-code form in step with a ConfirmUserBySmsScreenView model in both directions.
 * setModel, or a change in one of three observables (code text, code error, confirm-button
 * enabled), sets a dirty bit and requests a rebind. executeBindings then snapshots the bits,
 * re-registers the observables for the current model and pushes their values into the EditText,
 * its TextInputLayout error and the button. Typing in the EditText runs the inverse listener,
 * which writes into model.code.text; that write comes back through onFieldChange as another
 * rebind.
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
 * Dirty bits: 0x1 model, 0x2 modelCodeText, 0x4 modelCodeError, 0x8 modelConfirmUserEnabled, 0x10 full rebind.
 */
public class ActivityConfirmUserV3BindingImpl extends ActivityConfirmUserV3Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The bound views are tagged binding_1..3; the toolbar has only an id and comes after them.
        sViewsWithIds.put(R.id.toolbar, 4);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView1;
    @NonNull
    private final android.widget.EditText mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    private long mDirtyFlags = -1L;

    public ActivityConfirmUserV3BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityConfirmUserV3BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots. It must match the slot ids 0 to 2 used with
        // updateRegistration and the bound checked in onFieldChange.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Runs after every view field is assigned, so the first pass, which carries the 0x10 bit,
        // finds each view and installs the text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them: 0x10 alone is enough, because every
                // mask tested in executeBindings includes it.
                mDirtyFlags = 0x10L;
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
        // Only BR.model is recognised. A value of any other type for it fails the cast with a
        // ClassCastException.
        if (BR.model == variableId) {
            setModel((com.talnemex.v3.view.ConfirmUserBySmsScreenView) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.v3.view.ConfirmUserBySmsScreenView Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot is an observable registered in executeBindings; its dirty bit follows the
        // variables' bits.
        if (localFieldId >= 0 && localFieldId < 3 && fieldId == BR._all) {
            // Slot 0, 1 or 2 shifts to bit 0x2, 0x4 or 0x8. For example, a code-error change (slot
            // 1) sets 0x2 << 1 = 0x4. Notifications for a specific property id rather than BR._all
            // are ignored.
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
        com.talnemex.v3.view.ConfirmUserBySmsScreenView model = mModel;
        // Mask 0x1f covers every bit, so any single change refreshes all three views together.
        // With a null model or null code, each observable resolves to null, which also drops its
        // registration. The views then get null text, no error and a disabled button.
        if ((dirtyFlags & 0x1fL) != 0) {
            android.databinding.ObservableField<java.lang.String> modelCodeText = null;
            android.databinding.ObservableField<java.lang.String> modelCodeError = null;
            if (model != null && model.getCode() != null) {
                modelCodeText = model.getCode().getText();
                modelCodeError = model.getCode().getError();
            }
            updateRegistration(0, modelCodeText);
            updateRegistration(1, modelCodeError);
            android.databinding.ObservableBoolean modelConfirmUserEnabled = null;
            if (model != null && model.getConfirmUser() != null) {
                modelConfirmUserEnabled = model.getConfirmUser().isEnabled();
            }
            updateRegistration(2, modelConfirmUserEnabled);
            com.talnemex.utils.binding.EditTextBindingAdapter.setText(this.mboundView2, modelCodeText != null ? modelCodeText.get() : null);
            this.mboundView1.setError(modelCodeError != null ? modelCodeError.get() : null);
            this.mboundView3.setEnabled(modelConfirmUserEnabled != null && modelConfirmUserEnabled.get());
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The model's confirmUser object is itself the click listener. It is reassigned only
            // when the model bit or the full-rebind bit is set, since an enabled change does not
            // alter it.
            this.mboundView3.setOnClickListener(model != null ? model.getConfirmUser() : null);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The watcher carries only the inverse listener, which is a fixed field, so it is
            // installed once per full rebind.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
        }
    }
    // Pushes each edit of the code field back into model.code.text.
    private android.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg0 = com.talnemex.utils.binding.EditTextBindingAdapter.getTextString(mboundView2);
            com.talnemex.v3.view.ConfirmUserBySmsScreenView Model = mModel;
            // Writes only when the whole chain exists. With no model or code, the typed text stays
            // in the view alone.
            if (Model != null && Model.getCode() != null && Model.getCode().getText() != null) {
                Model.getCode().getText().set(callbackArg0);
            }
        }
    };
}
