/*
 * Ties the main player layout to a PlayerController model and exposes nine of its views as final
 * fields. Among them are the advertisement container, the start and end time labels, the preview
 * image, the toolbar, the related content list and the subtitle text. Callers obtain it by
 * inflating R.layout.player through a static inflate overload or by wrapping an existing view with
 * bind. The controller is handed in through the abstract setModel and read back through getModel,
 * which returns the protected Bindable field.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnemex.smartphone.R;
import com.talnemex.viewmodel.player.PlayerController;
import com.talnemex.widgets.BaseImageView;

public abstract class PlayerBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout advertisementContainer;
    @NonNull
    public final TextView endAt;
    @NonNull
    public final FrameLayout imageProgress;
    @NonNull
    public final FrameLayout playerRoot;
    @NonNull
    public final Toolbar playerToolbar;
    @NonNull
    public final BaseImageView preview;
    @NonNull
    public final RecyclerView relatedContentList;
    @NonNull
    public final TextView startAt;
    @NonNull
    public final AppCompatTextView subtitlesText;
    @Bindable
    protected PlayerController mModel;
    protected PlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout advertisementContainer, TextView endAt, FrameLayout imageProgress,
        FrameLayout playerRoot, Toolbar playerToolbar, BaseImageView preview,
        RecyclerView relatedContentList, TextView startAt, AppCompatTextView subtitlesText) {
        // Only the base class sees the root and local field count; each view argument is stored
        // once into its final field, so a reference cannot be replaced later.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.advertisementContainer = advertisementContainer;
        this.endAt = endAt;
        this.imageProgress = imageProgress;
        this.playerRoot = playerRoot;
        this.playerToolbar = playerToolbar;
        this.preview = preview;
        this.relatedContentList = relatedContentList;
        this.startAt = startAt;
        this.subtitlesText = subtitlesText;
    }
    public abstract void setModel(@Nullable PlayerController model);
    @Nullable
    public PlayerController getModel() {
        // Returns the field as it stands; null while nothing has assigned it.
        return mModel;
    }
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot decides whether the inflated view is added to root or root only provides
        // layout parameters; with a null root it has no effect.
        return (PlayerBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (PlayerBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static PlayerBinding bind(@NonNull View view) {
        // Uses the default component, which is null unless DataBindingUtil.setDefaultComponent was
        // called.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PlayerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id is fixed to R.layout.player, so view has to come from that layout.
        return (PlayerBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.player);
    }
}
