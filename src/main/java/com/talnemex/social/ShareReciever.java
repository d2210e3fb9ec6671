/*
 * Handles a share broadcast by collecting a channel item, a cast and an image, then showing a
 * share dialog on the last started activity. onReceive creates a ShareRunnable and settles its
 * cast in one of three ways: from the intent's cast list, from a cast request sent over
 * LocalBroadcastManager and answered on ".casts", or as null for VOD items. The image comes from
 * the intent's URI or is settled as null. The runnable sends once both are settled and gives up
 * after DEFAULT_SHARE_TIMEOUT_MS, retrying on a Handler bound to the constructing thread's looper.
 */
package com.talnemex.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.ItemsUtils;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.utils.BaseDownload;
import com.talnemex.utils.ImageBuffer;
import com.talnemex.utils.dialogs.DialogShare;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ShareReciever extends BroadcastReceiver
{
	public final static String KEY_CHANNEL = "channel";
	public final static String KEY_IMAGE_URI = "imUri";
	public final static String KEY_CASTS = "casts";
	public final static String KEY_PROGRESS = "pgs";
	public final static String KEY_SELECTED_CAST_INDEX = "selCast";

	/**
	 * Serves both as the share deadline, counted from ShareRunnable creation, and as the delay
	 * between its retries.
	 */
	public static final int DEFAULT_SHARE_TIMEOUT_MS = 3000;
	private final LastActivityFoundCallback mLastActivity;
	private final DataTemplateReciever mTemplate;
	private final Context mContext;
	private final LocalBroadcastManager mLocal;
	private final Handler mHandler;
	private final Time mTime;

	private final ExecutorService mImageLoader = Executors.newFixedThreadPool(1);

	/**
	 * Holds one pending share until both a cast and an image are settled, either to a value or to
	 * null. setCast, setImage and run each try to send, and whichever sees both settled first does
	 * it.
	 */
	private class ShareRunnable implements Runnable
	{
		private final ItemUi mChannel;
		private final long mDeadLineTime;
		private Uri mImageUri;
		private Bitmap mImage;
		private boolean mWasSent = false;
		private boolean mWaitForImage = true;
		private boolean mWaitForCast = true;
		private Cast mCast;

		public ShareRunnable(ItemUi item)
		{
			mChannel = item;
			mDeadLineTime = System.currentTimeMillis() + DEFAULT_SHARE_TIMEOUT_MS;
			mWasSent = false;
			mWaitForImage = true;
			mWaitForCast = true;
		}
		public void setCast(Cast cast)
		{
			mCast = cast;
			mWaitForCast = false;
			trySend();
		}

		public void setImage(Uri image)
		{
			mImageUri = image;
			mWaitForImage = false;
			trySend();
		}

		@Override
		public void run()
		{
			// The deadline is creation plus 3000 ms and the delay is 3000 ms, so the repost runs
			// no earlier than the deadline and can send only if the clock has not yet passed it.
			// Later setCast or setImage calls still try until then.
			if (!trySend() && System.currentTimeMillis() <= mDeadLineTime)
			{
				// If the share is not ready yet, checks again every DEFAULT_SHARE_TIMEOUT_MS until the deadline.
				mHandler.postDelayed(this, DEFAULT_SHARE_TIMEOUT_MS);
			}
		}

		private boolean trySend()
		{
			if (System.currentTimeMillis() > mDeadLineTime || mWaitForImage || mWaitForCast)
				return false;
			if (!mWasSent)
			{
				// mWasSent stops a second dialog when several callers reach this point, and
				// removeCallbacks drops any repost still queued.
				mWasSent = true;
				share(mChannel, mCast, mImageUri);
			}
			mHandler.removeCallbacks(this);
			return true;
		}
	}

	public ShareReciever(LastActivityFoundCallback lastActivity, DataTemplateReciever template, Context context)
	{
		mLastActivity = lastActivity;
		mTemplate = template;
		mContext = context;
		mLocal = LocalBroadcastManager.getInstance(context);
		mHandler = new Handler();
		mTime = new Time("UTC");
	}

	@Override
	public void onReceive(Context c, Intent i)
	{
		mTime.setToNow();
		ItemUi item = (ItemUi) i.getParcelableExtra(KEY_CHANNEL);
		if (item == null)
			item = ItemsUtils.getEmpty();
		Cast cast = selectCast(i, System.currentTimeMillis());
		Uri imageUri = null;
		try
		{
			// A missing extra makes Uri.parse throw on null, which the catch turns into a null
			// image URI.
			imageUri = Uri.parse(i.getStringExtra(KEY_IMAGE_URI));
		}
		catch (Exception e)
		{
		}
		ShareRunnable share = new ShareRunnable(item);
		// VOD items without a cast go ahead with none. Other items ask for their cast by
		// broadcast, using a copy of the intent so its extras travel with the request.
		if (cast == null && item instanceof VodVideo)
		{
			share.setCast(null);
		}
		else if (cast == null)
		{
			requestCast(share, new Intent(i));
		}
		else
		{
			share.setCast(cast);
		}

		if (imageUri == null)
		{
			requestBitmap(share);
		}
		else
		{
			share.setImage(imageUri);
		}
		// Makes the first attempt directly on this thread; if cast and image were both settled
		// above, the share dialog opens now.
		share.run();
	}

	private String createShareMessage(ItemUi channel, Cast cast)
	{
		String castCn = "";
		// For a VOD item, the item's own name stands in for the cast, and its parent's name, when
		// there is a parent, stands in for the channel.
		if (cast != null || channel instanceof VodVideo)
		{
			if (channel instanceof VodVideo)
			{
				castCn = ItemsUtils.getName(channel);
			}
			else
			{
				castCn = cast.mName;
			}
		}

		String channelCn = channel instanceof VodVideo && channel.getParent() != null ? ItemsUtils.getName(channel.getParent()) : ItemsUtils.getName(channel);
		// Equal names drop the cast part; a VOD item with no parent yields the same name twice, so
		// only the channel name is used.
		if (TextUtils.equals(channelCn, castCn))
			castCn = "";
		return mTemplate.getMessage(castCn, channelCn);
	}

	private void share(ItemUi channel, Cast cast, Uri preview)
	{
		String message = createShareMessage(channel, cast);
		Intent sharingIntent = DialogShare.createShareIntent(message, preview);

		Activity a = mLastActivity.getLastStartedActivity();
		// With no started activity, the share is dropped without a dialog.
		if (a != null)
			(DialogShare.newInstance(sharingIntent)).show(a);
	}

	private void requestBitmap(final ShareRunnable share)
	{
		// Settles the image as null at once, so the share waits only for the cast.
		share.setImage(null);
	}

	private void requestCast(final ShareRunnable share, Intent request)
	{
		if (share.mChannel == null)
			share.setCast(null);
		else
		{
			String id = share.mChannel.getId();
			// Requests casts for this channel at the current UTC instant, with tFrom equal to tTo,
			// tagged with the channel id.
			request.setAction(".requests_casts");
			request.putExtra("chId", id);
			mTime.setToNow();
			long time = mTime.toMillis(false);
			request.putExtra("tFrom", time);
			request.putExtra("tTo", time);
			request.putExtra("tag", id);
			IntentFilter ii = new IntentFilter(".casts");
			// The receiver is registered before the request is sent and unregisters itself on the
			// first reply. A reply for another channel, or one without a cast covering the
			// receiver's creation time, settles the cast as null so the share can still go out.
			mLocal.registerReceiver(new BroadcastReceiver()
			{
				private final long mTime = System.currentTimeMillis();

				@Override
				public void onReceive(Context c, Intent i)
				{
					{
						mLocal.unregisterReceiver(this);
						MarketChannel ch = (MarketChannel) i.getParcelableExtra("channel");
						Cast cast = selectCast(i, mTime);
						if (ch == null || cast == null || !share.mChannel.equals(ch))
							cast = null;
						share.setCast(cast);
					}
				}
			}, ii);

			mLocal.sendBroadcast(request);
		}
	}

	private Cast selectCast(Intent i, long time)
	{
		Cast res = null;

		ArrayList<Cast> casts = i.getParcelableArrayListExtra(KEY_CASTS);
		if (casts != null && !casts.isEmpty())
		{
			// An explicit index wins. Otherwise the list is scanned in order and stops at the
			// first cast that starts after time: casts 10–20, 20–30 and 40–50 with time 35 skip
			// the first two and stop at the third, giving null, while time 25 gives the second.
			int index = i.getIntExtra(KEY_SELECTED_CAST_INDEX, -1);
			if (index >= 0)
				res = casts.get(index);
			else
				for (Cast cc : casts)
				{
					if (time >= cc.mBegin && time <= cc.mEnd)
					{
						res = cc;
						break;
					}
					if (time < cc.mBegin)
						break;
				}
		}
		return res;
	}

	/**
	 * Downloads an image over HTTP and stores it as a temporary JPEG. It then inserts the image
	 * into the MediaStore, titled with the channel name, and hands the resulting URI to the share.
	 */
	private class ImageDownloadTask implements Runnable
	{
		private final String mImageUrl;
		private final ShareRunnable mShare;
		private final Context mContext;

		public ImageDownloadTask(String imageUrl, ShareRunnable share, Context context)
		{
			mImageUrl = imageUrl;
			mShare = share;
			mContext = context;
		}

		@Override
		public void run()
		{
			Uri imgUri = null;
			HttpClient client = BaseDownload.GetHttpClient();

			try
			{
				// Encoding leaves : / ? = & # + untouched, so the URL keeps its structure while
				// other characters are escaped.
				HttpGet httpGet = new HttpGet(Uri.encode(mImageUrl, ":/?=&#+"));

				HttpResponse response = client.execute(httpGet);
				StatusLine stLine = response.getStatusLine();
				// Only a 200 response is used; any other status leaves the URI null.
				if (stLine != null && stLine.getStatusCode() == 200)
				{
					HttpEntity entity = response.getEntity();
					if (entity != null)
					{
						ImageBuffer iBitmap = null;
						try
						{
							// Create an instance of ImageBuffer
							iBitmap = new ImageBuffer(0);
							iBitmap.Read(entity.getContent());

							File f = File.createTempFile("sharedImage", ".jpeg");

							FileOutputStream fs = new FileOutputStream(f);
							iBitmap.writeTo(fs);

							fs.flush();
							fs.close();

							String file = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), f.getAbsolutePath(), mShare.mChannel.getName(), "share");
							imgUri = Uri.parse(file);

						}
						finally
						{
							if (iBitmap != null)
								iBitmap.close();
						}
					}
				}
			}
			catch (Throwable e)
			{
				imgUri = null;
			}
			// Any failure gives a null URI, and setImage is reached in every case, so the share
			// never keeps waiting on the image.
			mShare.setImage(imgUri);
		}
	}
}
