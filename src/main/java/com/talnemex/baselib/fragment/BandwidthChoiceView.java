/*
 * Lists the player's selectable tracks as radio buttons and draws a triangle progress indicator
 * beside them for the bandwidth actually playing. setTracks first rebuilds the option list from
 * the tracks and the bandwidth saved in SharedPrefs, then recreates the buttons from it. A check
 * change maps the button id back to an option and reports that option's original track index to
 * the listener. setActualBandwidth maps a bitrate to an option and moves the indicator, whose
 * geometry can only be computed after the buttons have been laid out. Only the playing position
 * survives instance-state saving.
 */
package com.talnemex.baselib.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.talnemex.app.Analytics;
import com.talnemex.baselib.R;
import com.talnemex.tv.player.PlayerControl;
import com.talnemex.tv.player.PlayerTrackInfo;
import com.talnemex.utils.SharedPrefs;
import com.talnemex.utils.StringUtils;
import com.talnemex.widgets.BandwidthProgressView;

import java.util.ArrayList;

public class BandwidthChoiceView extends FrameLayout {
    private ViewGroup triangleLayout;
    private BandwidthProgressView progressView;
    private RadioGroup radioGroup;

    private PlayerTrackInfo[] tracks;
    /**
     * Option position of the track now playing, or -1 while unknown; updateOptions only fills it
     * while it is still -1, so a known value carries over to later track lists.
     */
    private int actualIndex = -1;
    /**
     * Option position of the checked button, or -1 when nothing is checked.
     */
    private int selectedIndex = -1;
    /**
     * Position of the first auto track, used as the fallback selection.
     */
    private int autoIndex = -1;
    /**
     * Entries are added in order, so each option's position equals its index in this list.
     */
    private final ArrayList<BandwidthOption> options = new ArrayList<BandwidthOption>();
    private OnBandwidthSelectedListener bandwidthListener;

    public BandwidthChoiceView(Context context) {
        super(context);
        initView();
    }

    public BandwidthChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BandwidthChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BandwidthChoiceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The selection is not saved because the next setTracks derives it again from SharedPrefs.
        final Parcelable baseState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(baseState);
        savedState.actualIndex = actualIndex;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        actualIndex = savedState.actualIndex;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    private void initView() {
        // Inflated without attaching and then added explicitly below.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.bandwidth_choice_view, this, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.bandwidths_radio_group);
        progressView = (BandwidthProgressView) view.findViewById(R.id.triangle_progress);
        triangleLayout = (ViewGroup) view.findViewById(R.id.triangle_layout);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radio button ids are option positions shifted by 100
                onBandwidthChosen(checkedId - 100);
            }
        });
        addView(view);
    }

    public void setTracks(PlayerTrackInfo[] newTracks) {
        tracks = newTracks;
        // Must run before populateRadioButtons, which reads the options and selectedIndex this
        // call fills.
        updateOptions(tracks, SharedPrefs.getBandwidth());
        populateRadioButtons();
    }

    public void setOnBandwidthSelectedListener(OnBandwidthSelectedListener listener) {
        this.bandwidthListener = listener;
    }

    private void populateRadioButtons() {
        // clearCheck() fires onCheckedChanged with -1, so keep the selectedIndex set by updateOptions.
        final int selected = selectedIndex;
        radioGroup.clearCheck();
        selectedIndex = selected;
        radioGroup.removeAllViews();
        if (tracks != null) {
            for (final BandwidthOption option : options) {
                final RadioButton radioButton = (RadioButton) LayoutInflater.from(radioGroup.getContext())
                        .inflate(R.layout.item_bandwidth_radio, radioGroup, false);
                radioButton.setText(option.getTrackInfo().getName());
                // For example, option position 2 gets id 102, and the check listener subtracts 100
                // to get 2 back.
                radioButton.setId(option.getPosition() + 100);
                radioGroup.addView(radioButton);
            }
            // Stays registered across layout passes until updateProgressLayout returns true,
            // because the first pass after margins change only applies them and needs another
            // layout.
            radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    StringUtils.log(this, "onGlobalLayout");
                    if (updateProgressLayout()) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            radioGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            radioGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
            // selectedIndex already equals the checked position, so onBandwidthChosen ignores this
            // check and the listener is not notified just for restoring the saved choice.
            if (selectedIndex >= 0) {
                radioGroup.check(selectedIndex + 100);
            }
        }
    }

    public void setActualBandwidth(int bandwidth) {
        StringUtils.log(this, "setActualBandwidth, bitrate = ", bandwidth);
        if (tracks!=null) {
            // Looked up by track index because non-selectable tracks are skipped; if track 1 is
            // skipped, track 2 becomes option position 1.
            final BandwidthOption option = findOptionByTrackIndex(PlayerControl.findTrackIndex(tracks,bandwidth));
            if (option != null) {
                setActualIndex(option.getPosition());
            }
        }
    }

    private void setActualIndex(int index) {
        actualIndex = index;
        updateProgressLayout();
    }

    /**
     * Returns false only when it has just changed the layout params and must run again after the
     * next layout; otherwise it returns true.
     */
    private boolean updateProgressLayout() {
        if (!android.support.v4.view.ViewCompat.isLaidOut(this) || tracks == null || radioGroup == null || radioGroup.getChildAt(0) == null) {
            return true;
        }
        final int firstChildHeight = radioGroup.getChildAt(0).getHeight();
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) triangleLayout.getLayoutParams();
        // The indicator covers all rows except two: with 5 options of 60px it is 180px tall, sits
        // 90px plus padding from the top and 30px from the bottom.
        final int progressBarTotalHeight = (int) ((options.size() - 1.5f - 0.5f) * firstChildHeight);

        int topMargin = (int) (1.5f * firstChildHeight) + getResources().getDimensionPixelSize(R.dimen.bandwidth_select_padding);
        int bottomMargin = (int) (0.5f * firstChildHeight);

        // Only the top margin is compared, so progress is computed once the margins set on an
        // earlier pass are in place.
        if (topMargin != lp.topMargin) {
            lp.topMargin = topMargin;
            lp.bottomMargin = bottomMargin;
            lp.height = progressBarTotalHeight;
            triangleLayout.setLayoutParams(lp);
            return false;
        }
        int progressBarActiveHeight = firstChildHeight * (actualIndex - 1);

        StringUtils.log(this, " firstChildHeight = ", firstChildHeight, "progressBarTotalHeight = ", progressBarTotalHeight,
                " progressBarActiveHeight = ", progressBarActiveHeight);

        // With 5 rows of 60px and actualIndex 2, the active height is 60 and progress is 1 -
        // 60/180 ≈ 0.667, sent as 66; with only two options the total is 0 and progress is 0.
        float progress = progressBarTotalHeight != 0 ? 1f - (float) progressBarActiveHeight / progressBarTotalHeight : 0f;
        progressView.setProgress((int) (progress * 100));
        return true;
    }

    private void onBandwidthChosen(int number) {
        // The -1 produced by clearCheck clears selectedIndex, but getOption returns null for it,
        // so the listener is not called.
        if (tracks != null && number != selectedIndex) {
            selectedIndex = number;
            BandwidthOption option = getOption(number);
            if (option != null && bandwidthListener != null) {
                final PlayerTrackInfo trackInfo = option.getTrackInfo();
                if (trackInfo != null) {
                    Analytics.sendEvent("Player", "Set bandwidth", trackInfo.getName(), 0L);
                }
                // Passes the index into the tracks array, not the option position.
                bandwidthListener.onBandwidthSelected(option.getTrackIndex());
            }
        }
    }

    public BandwidthOption getOption(int number) {
        // Returns null for -1 or any position past the end.
        return number >= 0 && number < options.size() ? options.get(number) : null;
    }

    private void updateOptions(PlayerTrackInfo[] tracks, int defaultBit) {
        autoIndex = -1;
        // actualIndex is deliberately left as is; see its field.
        selectedIndex = -1;
        options.clear();
        if (tracks != null && tracks.length != 0) {
            StringUtils.log(this, "received selected bandwidth: " + defaultBit);
            for (int i = 0; i < tracks.length; i++) {
                final PlayerTrackInfo track = tracks[i];
                StringUtils.log(this, "has track with bandwidth: ", track.getBandwidth());
                if (track.isSelectable()) {
                    final int lastPosition = options.size();
                    if (track.isAuto()) {
                        if (autoIndex == -1) {
                            autoIndex = lastPosition;
                        }
                    } else if (actualIndex == -1 && track.isActive()) {
                        actualIndex = lastPosition;
                    }

                    // Only an exact bandwidth match selects a track here; the first match wins.
                    if (selectedIndex == -1 && track.getBandwidth() == defaultBit) {
                        selectedIndex = lastPosition;
                    }
                    options.add(new BandwidthOption(track, lastPosition, i));
                }
            }
            if (!options.isEmpty()) {
                chooseDefaultIndex(tracks, defaultBit);
            }
        }
    }

    private void chooseDefaultIndex(PlayerTrackInfo[] tracks, int defaultBit) {
        // Returns early when updateOptions already found an exact match.
        if (selectedIndex != -1) {
            return;
        }
        int preferableIndex = PlayerControl.findTrackIndex(tracks, defaultBit);
        if (preferableIndex != -1) {
            BandwidthOption option = findOptionByTrackIndex(preferableIndex);
            // Null when the track found is not selectable, and the selection then stays -1 without
            // falling back to auto.
            if (option != null) {
                selectedIndex = option.getPosition();
            }
        } else if (autoIndex != -1) {
            selectedIndex = autoIndex;
        }
    }

    private BandwidthOption findOptionByTrackIndex(int trackIndex) {
        for (BandwidthOption option : options) {
            if (option.getTrackIndex() == trackIndex) {
                return option;
            }
        }
        return null;
    }

    /**
     * Links a radio position to the index of its track in the full tracks array; the two differ
     * whenever tracks are skipped.
     */
    private static final class BandwidthOption {
        private final PlayerTrackInfo trackInfo;
        private final int position;
        private final int trackIndex;

        private BandwidthOption(PlayerTrackInfo trackInfo, int position, int trackIndex) {
            this.trackInfo = trackInfo;
            this.position = position;
            this.trackIndex = trackIndex;
        }

        public int getTrackIndex() {
            return trackIndex;
        }

        public PlayerTrackInfo getTrackInfo() {
            return trackInfo;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Writes actualIndex after the parent state, and the Parcel constructor reads it back in that
     * same order.
     */
    private static final class SavedState extends View.BaseSavedState {
        private int actualIndex;

        public SavedState(Parcel source) {
            super(source);
            actualIndex = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(actualIndex);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Receives the index of the chosen track in the array given to setTracks.
     */
    public interface OnBandwidthSelectedListener {
        void onBandwidthSelected(int number);
    }
}
