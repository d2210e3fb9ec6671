/*
 * Dialog for saving a stream to offline storage at a chosen video track. onStreamLoaded records
 * the stream and its id and calls init, which creates a media player on first use and prepares the
 * source asynchronously with this fragment as listener. onSourcePrepared fetches the tracks and
 * tells the Callback only when there is at least one. The tracks have to arrive before the view is
 * created, because initChoice only builds buttons from whatever mChooseElements holds in
 * onCreateView. Picking a new track asks the player to save that track index and dismisses;
 * releasePlayer frees the player and clears the stream data.
 */
package com.talnemex.baselib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.tv.states.MediaPlayerEventsLogger;
import com.talnemex.utils.LogTv;

public class FragmentPlayerStorage extends DialogFragment implements TalneMexMediaPlayer.OnSourcePreparedListener {

    public static final String FR_TAG_SAVE_TO_OFFLINE_STORAGE = "saveToOfflineStorage";

    public static FragmentPlayerStorage newInstance() {
        return new FragmentPlayerStorage();
    }

    public String getFragmentTag() {
        return FR_TAG_SAVE_TO_OFFLINE_STORAGE;
    }

    /**
     * Both values must be non-null, or init logs a warning and prepares nothing.
     */
    public void onStreamLoaded(String stream, String streamId) {
        mStream = stream;
        mStreamId = streamId;
        init();
    }

    /**
     * With no player this does nothing, and the stream fields keep their values.
     */
    public void releasePlayer() {
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
            mStream = null;
            mStreamId = null;
        }
    }

    public interface Callback {
        void onStoragePrepared();

        void onStorageReleased();
    }

    /**
     * Instance tag built from the runtime class name, used for log messages.
     */
    private final String TAG = getClass().getName();

    private static final int            RADIO_BUTTON_VERTICAL_MARGIN_PX = 10;
    public static final int             ID_SHIFT = 100;
    private TalneMexMediaPlayer mPlayer;

    private TalneMexMediaPlayer.PlayerTrackInfo[] mChooseElements;
    private RadioGroup                  mRadioGroup;
    /**
     * Array index of the last saved track, or -1; while this instance lives, reopening the dialog
     * checks that track again.
     */
    private int                         mLastSelectedIndex = -1;
    private Callback                    mCallback;
    private String mStream = null;
    private String mStreamId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Window window;
        window = this.getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final View root;
        root = inflater.inflate(R.layout.fragment_player_offline_storage_save,container,false);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.bandwidths_radio_group);
        initChoice();

        return root;
    }

    public void setListener(Callback listener) {
        mCallback = listener;
    }

    private void initChoice() {
        if (mChooseElements!=null && mChooseElements.length>0) {
            final RadioButton[] rb;
            final Context context;

            context = ApplicationBase.getInstance().getApplicationContext();
            if (context != null) {
                rb = new RadioButton[mChooseElements.length];
                // Buttons and ids use positions in the full array, so non-video entries leave null
                // slots in rb. For [audio, video] one button gets id 101, and selecting it passes
                // index 1 to selectElement.
                for(int i=0; i<mChooseElements.length; i++) {
                    // only video tracks are offered
                    if (1 == mChooseElements[i].getTrackType()) {
                        final String res;
                        final String size;
                        res = mChooseElements[i].getResolution();
                        size = mChooseElements[i].getSize()+"(Mb)";
                        rb[i] = new RadioButton(context);
                        rb[i].setText(res+" ~ "+size);
                        rb[i].setId(i + ID_SHIFT);
                        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(context, null);
                        // The margin is a fixed pixel count, not scaled by screen density.
                        params.setMargins(0, RADIO_BUTTON_VERTICAL_MARGIN_PX, 0, RADIO_BUTTON_VERTICAL_MARGIN_PX);
                        rb[i].setLayoutParams(params);
                        rb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.text_medium));
                        mRadioGroup.addView(rb[i]);
                    }
                }

                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        int index;
                        index = id-ID_SHIFT;
                        selectElement(index);
                    }
                });

                // This check calls the listener, but selectElement returns early because the index
                // equals mLastSelectedIndex, so nothing is saved again.
                if (mLastSelectedIndex >= 0) {
                    mRadioGroup.check(mLastSelectedIndex+ID_SHIFT);
                }
            }
        }
    }

    private void selectElement(int index) {
        // Choosing the same track again neither saves nor dismisses.
        if (mLastSelectedIndex != index) {
            if (null != mPlayer) {
                mPlayer.saveSourceToStorage(index);
            }
            mLastSelectedIndex = index;
            dismiss();
        }
    }

    private void init() {
        if (null == mStream || null == mStreamId) {
            LogTv.w(TAG, "Empty stream");
            return;
        }

        // Only a newly created player gets the event logger, so calling init again does not add a
        // second logger.
        boolean isNewPlayer = false;
        if (null == mPlayer) {
            mPlayer = ApplicationBase.getInstance().createMediaPlayer();
            isNewPlayer = true;
        }
        try {
            if (isNewPlayer && LogTv.isLogEnabled()) {
                mPlayer.addMediaPlayerEventsListener(new MediaPlayerEventsLogger());
            }
            mPlayer.setSourceOnPreparedListener(this);

            mPlayer.prepareSourceAsync();
        } catch (IllegalStateException e) {
            LogTv.w(TAG, "Source preparation failed: " + e.getMessage());
        }

    }

    @Override
    public void onSourcePrepared() {
        // This runs after prepareSourceAsync from init, so mPlayer is set by then.
        mChooseElements = mPlayer.getSourceTracks(mStream, mStreamId);
        if (null != mCallback) {
            // A null or empty track list is stored but not reported, so the caller gets no
            // onStoragePrepared.
            if (null != mChooseElements && mChooseElements.length > 0) {
                mCallback.onStoragePrepared();
            }
        }
    }
}
