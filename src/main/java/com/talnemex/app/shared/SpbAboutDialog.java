package com.talnemex.app.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnemex.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SpbAboutDialog {
	private static final String OLD_YEAR = "2008-2012";

	public static Dialog makeDialog(Context context) {
		// Both dialogs and the inflater use this wrapper, so the layout and buttons pick up the
		// SpbDialog style.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
				R.style.SpbDialog);
		final AlertDialog licenseDialog;
		CharSequence apacheLicense = IOHelper.readFile(context,
				R.raw.apache_license_2_0);
		CharSequence notice = IOHelper.readFile(context, R.raw.notice);
		String legalInfo = context.getResources().getString(
				R.string.license_and_notice, apacheLicense, notice);
		licenseDialog = new AlertDialog.Builder(themeWrapper).setIcon(
				android.R.drawable.ic_dialog_info).setTitle(R.string.legal)
				.setPositiveButton(android.R.string.ok, null).setMessage(
						legalInfo).create();

		final AlertDialog about;

		LayoutInflater inflater = (LayoutInflater) themeWrapper
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.about, null);
		final TextView copyright = (TextView) view.findViewById(R.id.copyright);
		Calendar calendar = new GregorianCalendar();
		String cpYear = new StringBuilder("2008-").append(
				calendar.get(Calendar.YEAR)).toString();
		copyright.setText(context.getString(R.string.copyright).replace(
				OLD_YEAR, cpYear));
		about = new AlertDialog.Builder(themeWrapper).setIcon(R.drawable.icon)
				.setTitle(R.string.app_name).setView(view).setNegativeButton(
						R.string.legal, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								licenseDialog.show();
							}
						}).setPositiveButton(android.R.string.ok, null)
				.create();
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		// If the package lookup fails, the stack trace is printed and the build view keeps its
		// layout text; the dialog is still returned.
		try {
			packageInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			TextView buildView = (TextView) view.findViewById(R.id.build);
			buildView.setText(context.getString(R.string.version,
					packageInfo.versionName, packageInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return about;
	}
}
