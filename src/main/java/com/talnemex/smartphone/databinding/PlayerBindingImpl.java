/*
 * Binds the main player screen to a PlayerController. The PlayerHolder gets the local player's
 * surface callback, and the related-content list is shown or hidden from the model's Controls.
 * setModel ORs the model bit and requests a rebind. executeBindings takes and clears the flags,
 * sets the callback, and then registers the current Controls as observed field 0. A change on that
 * field reaches onFieldChange, which ORs the controls bit and brings another pass. The other nine
 * views are only looked up by id and handed to the superclass.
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
 * Dirty bits: 0x1 model.controls, 0x2 model, 0x4 full rebind. The player view (playerHolder) is bound to the model's local
 * player, the related list's visibility to the controls' relatedContentVisible.
 */
public class PlayerBindingImpl extends PlayerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The layout tags only its root, so the other views are found by id; the root is index 0.
        sViewsWithIds.put(R.id.advertisementContainer, 1);
        sViewsWithIds.put(R.id.endAt, 2);
        sViewsWithIds.put(R.id.imageProgress, 3);
        sViewsWithIds.put(R.id.playerRoot, 4);
        sViewsWithIds.put(R.id.playerToolbar, 5);
        sViewsWithIds.put(R.id.preview, 6);
        sViewsWithIds.put(R.id.relatedContentList, 7);
        sViewsWithIds.put(R.id.startAt, 8);
        sViewsWithIds.put(R.id.subtitlesText, 9);
        sViewsWithIds.put(R.id.playerHolder, 10);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.talnemex.widgets.PlayerHolder mboundView10;
    private long mDirtyFlags = -1L;

    public PlayerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root at 0 and the ten id-mapped views at 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field, slot 0, which updateRegistration fills with the model's Controls.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (com.talnemex.widgets.BaseImageView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (com.talnemex.widgets.PlayerHolder) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        if (BR.model == variableId) {
            setModel((com.talnemex.viewmodel.player.PlayerController) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.talnemex.viewmodel.player.PlayerController Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized(this) {
            // Any change reported for the Controls sets bit 0x1. Returning true makes the library
            // request a rebind, so the visibility is recomputed on the next pass.
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talnemex.viewmodel.player.PlayerController model = mModel;
        // model.localPlayer.surfaceCallback gets the surface of the player view
        if ((dirtyFlags & 0x6L) != 0) {
            // Mask 0x6 is the model bit (0x2) plus the full-rebind bit (0x4), so a Controls change
            // alone (0x1) leaves the callback as it is. A null model clears the callback.
            mboundView10.setCallback(model != null ? model.getLocalPlayer().getSurfaceCallback() : null);
        }
        com.talnemex.viewmodel.player.Controls modelControls = model != null ? model.getControls() : null;
        // Runs on every pass, so swapping the model moves the observation from the old Controls to
        // the new one; a null Controls drops it.
        updateRegistration(0, modelControls);
        // model.controls.relatedContentVisible ? View.VISIBLE : View.GONE
        if ((dirtyFlags & 0x7L) != 0 && modelControls != null) {
            // Mask 0x7 covers all three bits. After a Controls change the flags are 0x1, and 0x1 &
            // 0x7 is non-zero, so relatedContentVisible is read again. When Controls is null, the
            // visibility is left as it was.
            this.relatedContentList.setVisibility(modelControls.isRelatedContentVisible() ? View.VISIBLE : View.GONE);
        }
    }
}
