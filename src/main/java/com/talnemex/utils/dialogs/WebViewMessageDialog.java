/*
 * Shows an HTML message rendered in a WebView inside an AlertDialog, taking the text from the
 * MESSAGE argument and falling back to EXTRA_TEXT when that is empty. The theme's
 * textColorPrimaryNoDisable color is passed to the HTML renderer. onBuildDialog is a hook that
 * subclasses can override to change buttons; by default it makes the dialog non-cancelable with a
 * single OK button.
 */
package com.talnemex.utils.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import com.talnemex.baselib.R;
import com.talnemex.utils.Util;

import java.io.UnsupportedEncodingException;

public class WebViewMessageDialog extends DialogFragment implements DialogInterface.OnClickListener {
	public static final String MESSAGE = "message";
	public static final String TITLE = "title";

	/**
	 * A null title is not stored, so the later getString returns null and the dialog gets no title
	 * text.
	 */
	public static WebViewMessageDialog newInstance(String message, String title) {
		Bundle args = new Bundle();
		if (title != null) {
			args.putString(TITLE, title);
		}
		args.putString(MESSAGE, message);
		WebViewMessageDialog dialogMessage = new WebViewMessageDialog();
		dialogMessage.setArguments(args);
		return dialogMessage;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String customMessage = null;
		Bundle args = getArguments();
		customMessage = args.getString(MESSAGE);
		if (TextUtils.isEmpty(customMessage)) {
			customMessage = args.getString(Intent.EXTRA_TEXT);
		}

		String title = getArguments().getString(TITLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View viewMain = getActivity().getLayoutInflater().inflate(R.layout.custom_message, null);
		WebView webview = (WebView) viewMain.findViewById(android.R.id.message);
		TypedValue typedValue = new TypedValue();
		TypedArray attrs = getActivity().obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.textColorPrimaryNoDisable });
		// -1 is the fallback color when the theme does not resolve the attribute.
		int textColor = attrs.getColor(0, -1);
		attrs.recycle();
		try {
			Util.setHtmlAsText(customMessage, webview, textColor, -1);
		} catch (UnsupportedEncodingException e) {
		}
		builder.setView(viewMain).setTitle(title);
		onBuildDialog(builder);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Runs before create, so any builder changes here take effect; the fragment-level
	 * setCancelable is also needed because DialogFragment applies its own cancelable flag to the
	 * dialog.
	 */
	public void onBuildDialog(AlertDialog.Builder builder) {
		setCancelable(false);
		builder.setCancelable(false).setNeutralButton(android.R.string.ok, null);
	}
}
