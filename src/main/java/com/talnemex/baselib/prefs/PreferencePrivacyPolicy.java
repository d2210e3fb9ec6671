/*
 * Preference that, when clicked, shows a fixed privacy-policy AlertDialog in place of the usual
 * DialogPreference dialog. Whether that dialog is open survives recreation through a one-entry
 * Bundle used as the saved state.
 */
package com.talnemex.baselib.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.talnemex.baselib.R;

public class PreferencePrivacyPolicy extends DialogPreference {

	private static final String DIALOG_SHOWN = "DIALOG_SHOWN";
	private AlertDialog dialog;

	public PreferencePrivacyPolicy(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors build the dialog once, from this preference's context.
		initialize();
	}

	public PreferencePrivacyPolicy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.privacy_policy);
		builder.setMessage(R.string.privacy_policy_text);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
		dialog = builder.create();
	}

	@Override
	protected void showDialog(Bundle state) {
		dialog.show();
	}

	@Override
    protected void onRestoreInstanceState(Parcelable state){
        if(state instanceof Bundle) 
        {
        	// A missing flag reads as false, so the dialog is not reopened.
        	boolean isShowing = ((Bundle) state).getBoolean(DIALOG_SHOWN,false);
            if(isShowing)
            	dialog.show();
        }
        super.onRestoreInstanceState(null);
    }
	    
	@Override
    protected Parcelable onSaveInstanceState(){
    	super.onSaveInstanceState();
    	
		// The Bundle replaces the superclass state; it holds only the showing flag, which restore
		// reads back.
		final Bundle bundle = new Bundle(1);
        final boolean isShowing = dialog.isShowing();
        bundle.putBoolean(DIALOG_SHOWN, isShowing);
        // The dialog is closed when state is saved, and restore reopens it when the flag was true.
        if(isShowing) dialog.dismiss();
        return bundle;
	}
}
