/*
 * Binds the item_episode_next layout and exposes its views as fields. These are a TextView named
 * next, a LinearLayout container, a BaseImageView preview, and TextViews for title and subtitle. A
 * PlayerController, the same model type as the fullscreen playback controls, is attached as this
 * binding's model. Instances come from inflate or bind; shorter overloads add DataBindingUtil's
 * default component and delegate to deprecated ones, which pass the layout id and cast. setModel
 * is implemented by a concrete subclass, and getModel returns the stored field.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnemex.smartphone.R;
import com.talnemex.viewmodel.player.PlayerController;
import com.talnemex.widgets.BaseImageView;

public abstract class ItemEpisodeNextBinding extends ViewDataBinding {

    @NonNull
    public final TextView next;

    @NonNull
    public final LinearLayout nextEpisodeLayout;

    @NonNull
    public final BaseImageView nextEpisodePreview;

    @NonNull
    public final TextView nextEpisodeSubtitle;

    @NonNull
    public final TextView nextEpisodeTitle;

    @Bindable
    protected PlayerController mModel;

    /**
     * Five views arrive by position, and three of them are TextViews. Swapping next,
     * nextEpisodeSubtitle or nextEpisodeTitle in a caller would compile but misassign fields. The
     * component cast throws ClassCastException for non-null objects that are not
     * DataBindingComponent.
     */
    protected ItemEpisodeNextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView next, LinearLayout nextEpisodeLayout, BaseImageView nextEpisodePreview,
        TextView nextEpisodeSubtitle, TextView nextEpisodeTitle) {
        super((android.databinding.DataBindingComponent) _bindingComponent, _root, _localFieldCount);
        this.next = next;
        this.nextEpisodeLayout = nextEpisodeLayout;
        this.nextEpisodePreview = nextEpisodePreview;
        this.nextEpisodeSubtitle = nextEpisodeSubtitle;
        this.nextEpisodeTitle = nextEpisodeTitle;
    }

    public abstract void setModel(@Nullable PlayerController model);

    @Nullable
    public PlayerController getModel() {
        return mModel;
    }

    @NonNull
    public static ItemEpisodeNextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component; the four-argument overload performs the inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemEpisodeNextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null root and attachToRoot false through the routed overload, so the
        // caller must attach the result, for example as a list item.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemEpisodeNextBinding bind(@NonNull View view) {
        // Reuses a view already inflated from item_episode_next.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemEpisodeNextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // Works because DataBindingUtil returns the binding class registered for this layout id.
        return (ItemEpisodeNextBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_episode_next, root, attachToRoot, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ItemEpisodeNextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return (ItemEpisodeNextBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_episode_next, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    @Deprecated
    public static ItemEpisodeNextBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ItemEpisodeNextBinding)ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.item_episode_next);
    }
}
