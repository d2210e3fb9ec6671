/*
 * Builds a share chooser: it queries the activities that handle the share intent, wraps each with
 * its icon and label, sorts them by their position in a primary-provider resource list and shows
 * them in a grid inside an AlertDialog. Clicking an item either starts the intent restricted to
 * that package or, for packages in the custom-provider resource list, sends a local broadcast
 * carrying the package name and the intent. setArguments must supply the intent before show, since
 * the provider query uses mShareIntent. Both static lists are loaded on the first show and shared
 * by all instances; the comparator reads the primary list.
 */
package com.talnemex.utils.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogShare implements AdapterView.OnItemClickListener {
	private List<ShareProvider> mShareProviders;
	private Dialog mDialog;
	private Intent mShareIntent;
	private Context mContext;
	/**
	 * Loaded from resources on the first show and kept for the life of the process.
	 */
	private static List<String> sPrimaryProviders;
	private static List<String> sCustomProviders;

	/**
	 * Only EXTRA_INTENT is read from the bundle, through setArguments.
	 */
	public static DialogShare newInstance(Bundle args) {
		DialogShare fragment = new DialogShare();
		fragment.setArguments(args);
		return fragment;
	}

	public static DialogShare newInstance(Intent shareIntent) {
		Bundle args = new Bundle();
		args.putParcelable(Intent.EXTRA_INTENT, shareIntent);
		return newInstance(args);
	}

	public static DialogShare newInstance() {
		Bundle args = new Bundle();
		return newInstance(args);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The click position indexes mShareProviders directly because the adapter was given this
		// same list object.
		if (mShareProviders != null && !mShareProviders.isEmpty()) {
			ShareProvider item = mShareProviders.get(i);
			// A regular provider gets a copy of the share intent pinned to its package and started
			// directly. A custom provider is handed off through a local broadcast instead.
			if (!item.isCustom) {
				// Copies the intent so the pinned package never leaks into mShareIntent, which
				// later clicks and broadcasts reuse.
				Intent intent = new Intent(mShareIntent);
				intent.setPackage(item.resolveInfo.activityInfo.packageName);
				mContext.startActivity(intent);
			} else {
				customShareWith(item.resolveInfo.activityInfo.packageName);
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	@SuppressLint("InflateParams")
	public void show(Activity activity) {
		mContext = activity;
		if (sCustomProviders == null) {
			sCustomProviders = Arrays.asList(activity.getResources().getStringArray(R.array.custom_action_providers));
		}
		if (sPrimaryProviders == null) {
			sPrimaryProviders = Arrays.asList(activity.getResources().getStringArray(R.array.primary_action_providers));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		GridView providersList = (GridView) inflater.inflate(R.layout.share_dialog, null);
		// Assigned before the adapter and click listener are wired, because onItemClick looks
		// items up in this field.
		mShareProviders = getShareProviders(activity);
		ShareProviderAdapter adapter = new ShareProviderAdapter(inflater, mShareProviders);
		providersList.setAdapter(adapter);
		providersList.setOnItemClickListener(this);

		builder.setCancelable(true).setTitle(R.string.share_via).setView(providersList);

		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(true);
		// Does not show the dialog while the activity is finishing.
		if (!activity.isFinishing()) {
			mDialog.show();
		}
	}

	/**
	 * A bundle without EXTRA_INTENT leaves mShareIntent null.
	 */
	public void setArguments(Bundle args) {
		mShareIntent = args.getParcelable(Intent.EXTRA_INTENT);
	}

	private static final class ShareProviderAdapter extends BaseAdapter {
		private List<ShareProvider> items = new ArrayList<ShareProvider>();
		private final LayoutInflater inflater;

		public ShareProviderAdapter(LayoutInflater inflater, List<ShareProvider> items) {
			this.items = items;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ImageView icon = null;
			TextView name = null;
			// A new row is inflated and tagged with its views; a recycled row reuses the tagged
			// views instead of searching again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_item, viewGroup, false);
				icon = (ImageView) convertView.findViewById(android.R.id.icon);
				name = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(new ViewHolder(icon, name));
			} else {
				ViewHolder vh = ((ViewHolder) convertView.getTag());
				icon = vh.icon;
				name = vh.name;
			}
			ShareProvider item = items.get(i);
			icon.setImageDrawable(item.icon);
			name.setText(item.name);
			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	}

	private List<ShareProvider> getShareProviders(Context context) {
		List<ShareProvider> list = new ArrayList<ShareProvider>();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(mShareIntent, 0);
		for (ResolveInfo app : activityList) {
			// A provider is custom only when its package name exactly matches an entry in the
			// custom list.
			boolean isCustomActionNeeded = sCustomProviders.contains(app.activityInfo.packageName);
			list.add(new ShareProvider(pm, app, isCustomActionNeeded));
		}
		// Collections.sort is stable, so providers of equal rank, such as all unlisted ones, keep
		// the order the query returned.
		Collections.sort(list, new ShareProviderComparator());
		return list;
	}

	private void customShareWith(String packageName) {
		// Receivers of this action on the local broadcast manager get the chosen package in
		// EXTRA_TEXT and the original share intent in EXTRA_INTENT.
		Intent intent = new Intent(".custom_share");
		intent.putExtra(Intent.EXTRA_TEXT, packageName);
		intent.putExtra(Intent.EXTRA_INTENT, mShareIntent);
		ApplicationBase.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
	}

	public static Intent createShareIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * With a Uri the intent is typed image/jpeg and carries both the stream and the text; a null
	 * Uri falls back to the plain-text intent.
	 */
	public static Intent createShareIntent(String text, Uri uri) {
		Intent intent = null;
		if (uri != null) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, text);
		} else {
			intent = createShareIntent(text);
		}
		return intent;
	}

	private static final class ViewHolder {
		public final ImageView icon;
		public final TextView name;

		public ViewHolder(ImageView icon, TextView name) {
			this.icon = icon;
			this.name = name;
		}
	}

	private static final class ShareProvider {
		public Drawable icon;
		public CharSequence name;
		public ResolveInfo resolveInfo;
		public boolean isCustom;

		public ShareProvider(PackageManager pm, ResolveInfo resolveInfo, boolean isCustom) {
			// Icon and label are loaded once here rather than on each getView call.
			this.icon = resolveInfo.loadIcon(pm);
			this.name = resolveInfo.loadLabel(pm);
			this.resolveInfo = resolveInfo;
			this.isCustom = isCustom;
		}
	}

	private static final class ShareProviderComparator implements Comparator<ShareProvider> {

		@Override
		public int compare(ShareProvider lhs, ShareProvider rhs) {
			// Example with primary list [a, b]: a ranks 0, b ranks 1 and an unlisted c ranks
			// MAX_VALUE, so the order is a, b, c; two unlisted providers both get -1 and compare
			// equal.
			int result = 0;
			int lhsIndex = sPrimaryProviders.indexOf(lhs.resolveInfo.activityInfo.packageName);
			int rhsIndex = sPrimaryProviders.indexOf(rhs.resolveInfo.activityInfo.packageName);
			if (lhsIndex != rhsIndex) {
				// providers missing from the primary list go last
				if (lhsIndex == -1) {
					lhsIndex = Integer.MAX_VALUE;
				}
				if (rhsIndex == -1) {
					rhsIndex = Integer.MAX_VALUE;
				}
				// Compares instead of subtracting, since subtracting with MAX_VALUE could overflow
				// and flip the sign.
				result = lhsIndex < rhsIndex ? -1 : (rhsIndex < lhsIndex ? 1 : 0);
			}
			return result;
		}
	}
}
