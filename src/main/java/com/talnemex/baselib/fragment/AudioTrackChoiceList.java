/*
 * Shows the audio tracks of a player's track list as radio buttons in a dialog and reports the
 * chosen one. newInstance stores the track array and the selected track index in the arguments,
 * and sets the listener as a plain field, not as an argument. onCreate keeps only entries of track
 * type 2 and remembers each one's position in the full array. onCreateView and
 * initAudioTrackChoice build one button per kept entry. A change of the checked button goes
 * through selectElement, which notifies the listener and dismisses the dialog.
 */
package com.talnemex.baselib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnemex.baselib.R;
import com.talnemex.tv.player.TalneMexMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class AudioTrackChoiceList extends DialogFragment {
    public static final String TRACK_INFO_KEY = "trackInfo";
    public static final String SELECTED_INDEX_KEY = "selectedIndex";
    /**
     * Each button's view id is its position in mTrackInfo plus this offset, and the change handler
     * subtracts it back.
     */
    public static final int ID_SHIFT = 100;
    public static final String LANGUAGE_RUS = "rus";
    public static final String LANGUAGE_ENG = "eng";

    AudioTrackChoiceListener mAudioTrackChoiceListener;

    private List<TrackInfoData> mTrackInfo;
    private int mSelectedIndex = -1;
    private RadioGroup mRadioGroup;
    private static final int RADIO_BUTTON_VERTICAL_MARGIN_DP = 2;
    public static AudioTrackChoiceList newInstance(final TalneMexMediaPlayer.PlayerTrackInfo[] trackInfo, int selectedIndex, AudioTrackChoiceListener listener) {
        AudioTrackChoiceList listFragment = new AudioTrackChoiceList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRACK_INFO_KEY, trackInfo);
        bundle.putInt(SELECTED_INDEX_KEY, selectedIndex);
        listFragment.setArguments(bundle);
        listFragment.setAudioTrackListener(listener);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        TalneMexMediaPlayer.PlayerTrackInfo[] infoArr = (TalneMexMediaPlayer.PlayerTrackInfo[]) args.getSerializable(TRACK_INFO_KEY);

        if (infoArr != null) {
            // The selected index is a position in the full track array, not in the filtered list.
            mSelectedIndex = args.getInt(SELECTED_INDEX_KEY);
            mTrackInfo = new ArrayList<>();
            for (int i = 0; i < infoArr.length; i++) {
                TalneMexMediaPlayer.PlayerTrackInfo info = infoArr[i];
                // keep audio tracks only
                if (info.getTrackType() == 2) {
                    // For example, with tracks [video, eng audio, rus audio] and a selected index
                    // of 2, this keeps (1, eng, false) and (2, rus, true).
                    mTrackInfo.add(new TrackInfoData(i, info.getLanguage(), i == mSelectedIndex));
                }
            }
        }
    }

    public void setAudioTrackListener(AudioTrackChoiceListener listener) {
        mAudioTrackChoiceListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // do not set title
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View root = inflater.inflate(R.layout.audio_track_option_list, container, false);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.tracks_radio_group);
        // When the arguments held no track array, mTrackInfo stays null and the group is left
        // empty.
        if (mTrackInfo != null) {
            initAudioTrackChoice();
        }
        return root;
    }

    private void initAudioTrackChoice() {
        RadioButton rb[] = new RadioButton[mTrackInfo.size()];
        Context context = getActivity();
        for (int i = 0; i < mTrackInfo.size(); i++) {
            rb[i] = new RadioButton(context);
            String language = mTrackInfo.get(i).language;
            // Only the codes "eng" and "rus" map to localized labels; any other language code is
            // shown as it is.
            if (TextUtils.equals(language, LANGUAGE_ENG)) {
                rb[i].setText(R.string.english);
            } else if (TextUtils.equals(language, LANGUAGE_RUS)) {
                rb[i].setText(R.string.russian);
            } else {
                rb[i].setText(language);
            }
            rb[i].setId(i + ID_SHIFT);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(context, null);
            // The 2 dp margin is converted to pixels, for example 4 px above and below at density
            // 2.0.
            int margin =  (int) (RADIO_BUTTON_VERTICAL_MARGIN_DP * getResources().getDisplayMetrics().density);
            params.setMargins(0, margin, 0, margin);
            rb[i].setLayoutParams(params);
            rb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
            mRadioGroup.addView(rb[i]);
        }
        // The listener is attached before the initial check below, so that check also fires it.
        // selectElement ignores it because that entry is already selected.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // In the example above, a click on id 100 gives list position 0, which is the
                // entry with track index 1.
                int index = checkedId - ID_SHIFT;
                AudioTrackChoiceList.TrackInfoData info = mTrackInfo.get(index);
                selectElement(info);
            }

        });
        for (int i = 0; i < mTrackInfo.size(); i++) {
            if (mTrackInfo.get(i).selected) {
                mRadioGroup.check(i + ID_SHIFT);
            }
        }
    }

    private void selectElement(TrackInfoData element) {

        // Selecting the already-selected track does nothing. Otherwise the flags are reset so only
        // this entry is selected, the listener gets the full-array track index, and the dialog
        // closes.
        if (!element.selected) {
            for (AudioTrackChoiceList.TrackInfoData d : mTrackInfo) {
                d.selected = (element.index == d.index);
            }
            if (mAudioTrackChoiceListener != null) {
                mAudioTrackChoiceListener.onChooseAudioTrack(element.index);
            }
            dismiss();
        }
    }

    public interface AudioTrackChoiceListener {
        public void onChooseAudioTrack(int index);
    }

    /**
     * One audio track: its position in the full track array, its language code, and whether it is
     * currently checked.
     */
    public static class TrackInfoData {
        int index;
        String language;
        boolean selected;

        TrackInfoData(int index, String language, boolean selected) {
            this.index = index;
            this.language = language;
            this.selected = selected;
        }
    }
}
