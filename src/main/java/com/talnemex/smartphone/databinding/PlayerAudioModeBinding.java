/*
 * Binds the player_audio_mode layout to a PlayerController model and holds final references to
 * four of its views: the logo image, the container layout, the resizing text view and the
 * switchToAuto button. Instances come from the static inflate overloads or from bind on an
 * existing view, and all of them pass R.layout.player_audio_mode to the data binding library. The
 * forms without a component route to the deprecated forms with the default component. The model is
 * supplied through the abstract setModel and read back with getModel.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talnemex.smartphone.R;
import com.talnemex.viewmodel.player.PlayerController;
import com.talnemex.widgets.AutoResizeTextView;
import com.talnemex.widgets.BaseImageView;

public abstract class PlayerAudioModeBinding extends ViewDataBinding {
    @NonNull
    public final BaseImageView logo;
    @NonNull
    public final RelativeLayout playerAudioModeContainer;
    @NonNull
    public final AutoResizeTextView playerAudioModeText;
    @NonNull
    public final Button switchToAuto;
    @Bindable
    protected PlayerController mModel;
    protected PlayerAudioModeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        BaseImageView logo, RelativeLayout playerAudioModeContainer,
        AutoResizeTextView playerAudioModeText, Button switchToAuto) {
        // The base class receives the root view and the local field count; the four views are
        // stored afterwards and, since the fields are final, never change.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.logo = logo;
        this.playerAudioModeContainer = playerAudioModeContainer;
        this.playerAudioModeText = playerAudioModeText;
        this.switchToAuto = switchToAuto;
    }
    public abstract void setModel(@Nullable PlayerController model);
    @Nullable
    public PlayerController getModel() {
        return mModel;
    }
    @NonNull
    public static PlayerAudioModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerAudioModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With a non-null root and attachToRoot true, the inflated view is added to root; with
        // false, root only supplies layout parameters.
        return (PlayerAudioModeBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_audio_mode, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static PlayerAudioModeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerAudioModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is given, so the root view gets no layout parameters from a container until it
        // is added to one.
        return (PlayerAudioModeBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_audio_mode, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static PlayerAudioModeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PlayerAudioModeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (PlayerAudioModeBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.player_audio_mode);
    }
}
