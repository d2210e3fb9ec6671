package com.talnemex.tv.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

/**
 * Platform independend dialog fragment to be used in activityes and fragments.
 */
public class DialogMessage extends BaseDialog implements DialogInterface.OnClickListener {

	/**
	 * Key for icon id in passed Bundle to pass to {@link #Show(Fragment, Bundle)} 
	 */
	public static final String KEY_ICON = "i";
	/**
	 * Key for first button title id in passed Bundle to pass to {@link #Show(Fragment, Bundle)} 
	 */
	public static final String KEY_BTN1 = "b1";
	/**
	 * Key for second button title id in passed Bundle to pass to {@link #Show(Fragment, Bundle)} 
	 */
	public static final String KEY_BTN2 = "b2";
	/**
	 * Key for third button title id in passed Bundle to pass to {@link #Show(Fragment, Bundle)} 
	 */
	public static final String KEY_BTN3 = "b3";
	/**
	 * Key for dialog text id in passed Bundle to pass to {@link #Show(Fragment, Bundle)} 
	 */
	public static final String KEY_TEXT = "m";
	/**
	 * Key for dialog title id in passed Bundle to pass to {@link #Show(Fragment, Bundle)} 
	 */
	public static final String KEY_TITLE = "t";

	/**
	 * Show stores parent.getId() here; onClick looks the parent up by this id.
	 */
	public static final String KEY_PARENT = "p";
	
	/**
	 * Tag string used by dialog fragment
	 */
	public static final String TAG = "dlgmessage";
	
	/**
	 * Show dialog using passed parameters.
	 * @param parent Fragment that will receive "OnClick" event when user clicks in the dialog button.
	 * @param args Parameters to initialize message dialog look and behaviour.
	 */
	public static void Show(Fragment parent, Bundle args) {
		// The dialog uses the parent's fragment manager, so the lookup in onClick searches the
		// same manager.
		FragmentManager fMgr = parent.getFragmentManager();
		DialogFragment dlgMsg = (DialogFragment) fMgr.findFragmentByTag(TAG);
		// Only one dialog with TAG is kept; any earlier one is dismissed first.
		if (dlgMsg != null) {
			dlgMsg.dismiss();
		}
		// Writes into the caller's bundle, so args gains KEY_PARENT.
		args.putInt(KEY_PARENT, parent.getId());
		DialogFragment frag = new DialogMessage();
		frag.setArguments(args);
		frag.show(fMgr, TAG);
	}
	
	/**
	 * Show dialog with options specified by passed parameters.
	 * @param parent Fragment that will receive "OnClick" event when user clicks in the dialog button.
	 * @param idTitle Dialog title string resource id.
	 * @param idIcon Dialog icon drawable resource id.
	 * @param idText Dialog message string resource id.
	 * @param idBtn1 First button title string resource id.
	 * @param idBtn2 Second button title string resource id.
	 * @param idBtn3 Third button title string resource id.
	 */
	public static void Show(Fragment parent, int idTitle, int idIcon, int idText, int idBtn1, int idBtn2, int idBtn3) {
		// Capacity 8 covers six ids plus KEY_PARENT, which makes 7 entries.
		Bundle args = new Bundle(8);
		// Ids of zero or below are not stored, so that element is left out.
		putId(args, KEY_TITLE, idTitle);
		putId(args, KEY_ICON, idIcon);
		putId(args, KEY_TEXT, idText);
		putId(args, KEY_BTN1, idBtn1);
		putId(args, KEY_BTN2, idBtn2);
		putId(args, KEY_BTN3, idBtn3);
		Show(parent, args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle args = getArguments();
		CharSequence s;
		builder.setTitle(getBundleText(args, KEY_TITLE));
		builder.setMessage(getBundleText(args, KEY_TEXT));
		// A missing icon reads as 0 and no icon is set.
		int id = args.getInt(KEY_ICON);
		if (id > 0) {
			builder.setIcon(id);
		}
		// A button appears only with non-empty text: BTN1 is positive, BTN2 negative and BTN3
		// neutral.
		s = getBundleText(args, KEY_BTN1);
		if (!TextUtils.isEmpty(s)) {
			builder.setPositiveButton(s, this);
		}
		s = getBundleText(args, KEY_BTN2);
		if (!TextUtils.isEmpty(s)) {
			builder.setNegativeButton(s, this);
		}
		s = getBundleText(args, KEY_BTN3);
		if (!TextUtils.isEmpty(s)) {
			builder.setNeutralButton(s, this);
		}
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A missing parent or a parent without the listener is ignored; the dialog is dismissed
		// either way.
		Fragment parent = getFragmentManager().findFragmentById(getArguments().getInt(KEY_PARENT));
		if (parent instanceof DialogInterface.OnClickListener) {
			((DialogInterface.OnClickListener) parent).onClick(dialog, which);
		}
		dismiss();
	}
	
	/**
	 * An id above 0 is read as a string resource. Otherwise the same key is read as a
	 * CharSequence, so Show(Fragment, Bundle) callers may put text directly.
	 */
	private CharSequence getBundleText(Bundle b, String key) {
		int id = b.getInt(key);
		return (id > 0) ? getText(id) : b.getCharSequence(key);
	}

	private static void putId(Bundle b, String key, int id) {
		if (id > 0) {
			b.putInt(key, id);
		}
	}
}
