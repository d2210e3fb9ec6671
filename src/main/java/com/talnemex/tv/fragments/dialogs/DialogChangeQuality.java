/*
 * Lets the user pick high or normal video quality from a single-choice list and saves the choice
 * in preferences. The list is preselected from the stored value, each tap saves at once and closes
 * the dialog, and an optional listener is told when it is dismissed.
 */
package com.talnemex.tv.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.talnemex.R;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.tv.fragments.dialogs.BaseDialog;

public class DialogChangeQuality extends BaseDialog implements DialogInterface.OnClickListener {

    private static final String TAG = "DialogChangeQuality";

    private static final String PREF_KEY_VIDEO_QUALITY = "videoQuality";

    /**
     * Stored values differ from list positions: HIGH_QUALITY (1) is shown at index 0 and
     * NORMAL_QUALITY (0) at index 1.
     */
    private static final int HIGH_QUALITY = 1;
    private static final int NORMAL_QUALITY = 0;
    
    private int mCurrentQuality;
    private OnDialogDismissListener mDismissListener;
    
    public static final DialogChangeQuality newInstance() {

        return new DialogChangeQuality();
    }
    
    public void setOnDismissListener (OnDialogDismissListener listener) {
        
        mDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // A missing preference counts as high quality.
        mCurrentQuality = PreferenceUtil.getInt(PREF_KEY_VIDEO_QUALITY, HIGH_QUALITY);
        
        int selectedIndex;
        // Any stored value other than NORMAL_QUALITY, unknown ones included, preselects the high
        // entry.
        if (mCurrentQuality == NORMAL_QUALITY) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.change_video_quality);

        Resources res = getResources();
        String[] choices = new String[] { res.getString(R.string.high_quality),
                res.getString(R.string.normal_quality) };
        
        builder.setSingleChoiceItems(choices, selectedIndex, this);
        
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
        // An index other than 0 or 1 leaves mCurrentQuality unchanged, and that value is still
        // written back below.
        switch (which) {
        case 0:
            mCurrentQuality = HIGH_QUALITY;
            break;
            
        case 1:
            mCurrentQuality = NORMAL_QUALITY;
            break;
        }
        
        PreferenceUtil.setInt(PREF_KEY_VIDEO_QUALITY, mCurrentQuality);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        
        super.onDismiss(dialog);
        
        // Fires after any dismissal, including the one a tap triggers.
        if (mDismissListener != null) {
            
            mDismissListener.onDismiss(this);
        }
    }

    public interface OnDialogDismissListener {

        public void onDismiss(BaseDialog dialog);
    }

}
