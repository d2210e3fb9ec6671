/*
 * Gives typed access to the views of the player_languages_list layout: an outer FrameLayout and
 * two pairs of a LinearLayout and a RecyclerView, one pair named for audios and one for subtitles.
 * It has no Bindable variable, so it serves only as a holder for these five views once the layout
 * is inflated or an existing hierarchy is bound. All factory methods resolve to the data binding
 * library with R.layout.player_languages_list.
 */
package com.talnemex.smartphone.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talnemex.smartphone.R;

public abstract class PlayerLanguagesListBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout audiosContainer;
    @NonNull
    public final RecyclerView audiosList;
    @NonNull
    public final FrameLayout languagesContainer;
    @NonNull
    public final LinearLayout subtitlesContainer;
    @NonNull
    public final RecyclerView subtitlesList;
    protected PlayerLanguagesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout audiosContainer, RecyclerView audiosList, FrameLayout languagesContainer,
        LinearLayout subtitlesContainer, RecyclerView subtitlesList) {
        // The component is cast from Object here; null is accepted, while an object of another
        // type throws ClassCastException.
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.audiosContainer = audiosContainer;
        this.audiosList = audiosList;
        this.languagesContainer = languagesContainer;
        this.subtitlesContainer = subtitlesContainer;
        this.subtitlesList = subtitlesList;
    }
    @NonNull
    public static PlayerLanguagesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Defaults the component, which stays null unless one was registered with DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerLanguagesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (PlayerLanguagesListBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_languages_list, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }
    @NonNull
    public static PlayerLanguagesListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PlayerLanguagesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent the attach flag is irrelevant, and the returned view has no container
        // yet.
        return (PlayerLanguagesListBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.player_languages_list, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }
    public static PlayerLanguagesListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PlayerLanguagesListBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binding uses the fixed layout id, so view has to be the root inflated from
        // player_languages_list.
        return (PlayerLanguagesListBinding)bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.player_languages_list);
    }
}
