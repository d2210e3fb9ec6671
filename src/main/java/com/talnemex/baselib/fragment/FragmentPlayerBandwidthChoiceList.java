/*
 * Dialog where the user picks a video track by resolution from radio buttons. newInstance puts the
 * track array and the stored bandwidth index into the arguments. onCreate keeps only video tracks
 * (type 1) as ChooseElement entries, each remembering its position in the full array, and
 * onCreateView builds one RadioButton per entry and checks the stored choice. Picking a different
 * entry updates the selection flags, passes the track's array index to the listener and dismisses
 * the dialog. The listener lives in a field rather than in the arguments, so a dialog recreated
 * from saved state through the empty constructor has none.
 */
package com.talnemex.baselib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnemex.baselib.R;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentPlayerBandwidthChoiceList extends DialogFragment {

    public static final String SELECTED_INDEX_KEY = "selectedIndex";
    public static final String TRACK_BANDWIDTH_KEY = "trackBandwidth";

    public static FragmentPlayerBandwidthChoiceList newInstance (TalneMexMediaPlayer.PlayerTrackInfo[] trackInfo, BandwidthChoiceListener bandwidthChoiceListener){
        FragmentPlayerBandwidthChoiceList listFragment = new FragmentPlayerBandwidthChoiceList();

        Bundle args = new Bundle();
        args.putSerializable(TRACK_BANDWIDTH_KEY, trackInfo);
        // The stored index is a position in the full trackInfo array, and onCreate compares it
        // with i.
        args.putInt(SELECTED_INDEX_KEY, PreferenceUtil.getBandwidthIndex());

        listFragment.setArguments(args);
        listFragment.setBandwidthListener(bandwidthChoiceListener);
        return listFragment;
    }

    public interface BandwidthChoiceListener{
        public void onChooseBandwidth(int index);
    }

    public FragmentPlayerBandwidthChoiceList() {
    }

    private static final int RADIO_BUTTON_VERTICAL_MARGIN_DP = 2;

    /**
     * Radio button id is list position plus 100, which keeps ids positive and clear of View.NO_ID
     * (-1).
     */
    public static final int ID_SHIFT = 100;

    private List<ChooseElement> mChooseElements;
    private RadioGroup          mRadioGroup;

    BandwidthChoiceListener mChoiceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        TalneMexMediaPlayer.PlayerTrackInfo[] trackInfo =  (TalneMexMediaPlayer.PlayerTrackInfo[]) args.getSerializable(TRACK_BANDWIDTH_KEY);
        if (trackInfo != null) {
            // newInstance always writes this key; without it getInt would return 0.
            int selectedIndex = args.getInt(SELECTED_INDEX_KEY);
            mChooseElements = new ArrayList<ChooseElement>();
            for (int i = 0; i < trackInfo.length; ++i) {
                TalneMexMediaPlayer.PlayerTrackInfo info = trackInfo[i];
                // only video tracks are offered
                if (info.getTrackType() == 1) {
                    // mIndex keeps the position in the full array, not in the list: tracks [audio,
                    // 720p video, 1080p video] give list entries 0 and 1 with mIndex 1 and 2.
                    mChooseElements.add(new ChooseElement(i,
                            info.getResolution(), i == selectedIndex));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Window window;

        window = this.getDialog().getWindow();
        // requestFeature must come before the dialog's content is set, which is why it runs here
        // before the view is returned.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final View root;
        root = inflater.inflate(R.layout.bandwidth_option_list,container,false);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.bandwidths_radio_group);
        initChoice();
        return root;
    }

    private void initChoice() {
        // With no track info, or no video tracks, the group gets no buttons and no listener.
        if (mChooseElements!=null && mChooseElements.size()>0) {
            final RadioButton[] rb;
            final Context context;

            context = getActivity();
            if (context != null) {
                rb = new RadioButton[mChooseElements.size()];
                // List position of the preselected entry, or -1 when none matches the stored
                // index.
                int selected_id = -1;
                for(int i=0; i<mChooseElements.size(); i++) {
                    rb[i] = new RadioButton(context);
                    String value = mChooseElements.get(i).mValue;
                    // The value "auto" is shown with the localized R.string.auto text, and every
                    // other value as it is.
                    if (TextUtils.equals(value, "auto")){
                        rb[i].setText(R.string.auto);
                    }else {
                        rb[i].setText(value);
                    }
                    rb[i].setId(i+ID_SHIFT);
                    final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(context,null);
                    // Margin converted from dp to pixels: at density 2.0, 2dp becomes 4px.
                    final int margin = (int)(getResources().getDisplayMetrics().density * RADIO_BUTTON_VERTICAL_MARGIN_DP);
                    params.setMargins(0,margin,0,margin);
                    rb[i].setLayoutParams(params);
                    rb[i].setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_medium));
                    mRadioGroup.addView(rb[i]);
                    if (mChooseElements.get(i).mSelected) {
                        selected_id = i;
                    }
                }

                // The listener is attached before check(), so the preselection calls it too;
                // selectElement ignores an element that is already selected, so the dialog does
                // not dismiss itself on opening.
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        ChooseElement info = null;
                        final int index;

                        // The id maps back to a list position: id 101 gives list entry 1, whose
                        // mIndex may be a different track number.
                        index = id-ID_SHIFT;
                        info = mChooseElements.get(index);
                        selectElement(info);
                    }
                });

                if (selected_id>=0) {
                    mRadioGroup.check(selected_id+ID_SHIFT);
                }
            }
        }
    }

    public void setBandwidthListener(BandwidthChoiceListener bandwidthChoiceListener) {
        mChoiceListener = bandwidthChoiceListener;
    }

    private void selectElement(ChooseElement info) {
        // Choosing the current selection again does nothing and the dialog stays open.
        if (!info.mSelected) {
            boolean state;
            for (ChooseElement d : mChooseElements) {
                // Only the chosen element ends up selected, because each mIndex is a distinct
                // array position.
                state = (info.mIndex==d.mIndex);
                d.mSelected = state;
            }

            if (mChoiceListener!=null) {
                mChoiceListener.onChooseBandwidth(info.mIndex);
            }
            dismiss();
        }
    }

    /**
     * One offered video track: its array index, the resolution text and whether it is the current
     * choice.
     */
    public static class ChooseElement {
        int mIndex;
        String mValue;
        boolean mSelected;

        ChooseElement(int index, String value, boolean selected) {
            mIndex = index;
            mValue = value;
            mSelected = selected;
        }
    }
}
