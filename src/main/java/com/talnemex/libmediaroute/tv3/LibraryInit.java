/*
 * When a broadcast arrives and the cast manager API is available, it sets up Chromecast support.
 * It registers a local receiver that turns launch intents into HLS MediaInfo, registers two
 * support fragments by tag, and initializes the VideoCastManager with
 * TvVideoCastControllerActivity as the controller. A LastActivityFoundCallback, registered for
 * activity lifecycle events, supplies both the launch activity and the window used to size preview
 * images. getMediaInfo picks the first "http_live" stream from the intent's bundle and fills the
 * title, subtitle and images from the "channel" extra.
 */
package com.talnemex.libmediaroute.tv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.baselib.app.LastActivityFoundCallback;
import com.talnemex.libmediaremote.fragments.FragmentCastMiniController;
import com.talnemex.libmediaremote.fragments.FragmentCastPlayerBehave;
import com.talnemex.libmediaremote.utils.CastLauncherReceiver;
import com.talnemex.tv.market.items.BaseVideoItem;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.Stream;
import com.talnemex.tv.market.items.VodVideo;
import com.talnemex.actionbarcompat.utils.ApiHelper;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Util;

import java.util.List;

public class LibraryInit extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the cast manager API, nothing is registered or initialized.
        if (ApiHelper.HAS_CAST_MANAGER) {
            initCastLauncherReceiver();
            ApplicationBase.registerSupportFragment("tag_route_mini_controller", FragmentCastMiniController.class);
            ApplicationBase.registerSupportFragment("tag_route_player_behavior", FragmentCastPlayerBehave.class);
            initCastManager(context);
        }
    }
    
    protected void initCastManager(Context context) {
		// The receiver app id comes from a string resource, and TvVideoCastControllerActivity
		// becomes the controller activity.
		VideoCastManager mCastManager = VideoCastManager.initialize(context, context.getString(R.string.chromecast_app_id),
                TvVideoCastControllerActivity.class, null);
        // debugging flag (1) only when logging is enabled, plus the fixed feature flags
        mCastManager.enableFeatures((LogTv.isLogEnabled() ? 1 : 0) | 0xe);
        mCastManager.setStopOnDisconnect(false);
    }

    protected void initCastLauncherReceiver() {
        // getMediaInfo dereferences getLastStartedActivity(), so an activity must have been
        // started after this registration before a launch broadcast arrives.
        final LastActivityFoundCallback activity = new LastActivityFoundCallback();
        ApplicationBase.getInstance().registerActivityLifecycleCallbacks(activity);
        CastLauncherReceiver rec = new CastLauncherReceiver(activity) {

            @Override
            protected MediaInfo getMediaInfo(Intent intent) {
                MediaInfo res = null;
                BaseVideoItem channel = intent.getParcelableExtra("channel");
                // The "bundle" extra is read without a null check, so launch intents must carry
                // it.
                Bundle data = intent.getBundleExtra("bundle");
                List<Stream> streams = data.getParcelableArrayList("streams");
                // No streams gives a null result, which makes CastLauncherReceiver leave the
                // broadcast alone.
                if(streams == null || streams.size() == 0) {
                    return null;
                }

                Stream hlsStream = null;
                // The first stream with protocol "http_live" wins; if none has it, the result
                // stays null.
                for (Stream stream : streams) {
                    if (stream.mProtocol.equals("http_live")) {
                        hlsStream = stream;
                        break;
                    }
                }
                if (hlsStream != null) {
                    Point size = Util.getDisplaySize(activity.getLastStartedActivity().getWindowManager());
                    // The shorter screen side is the preview target size, e.g. a 1920x1080 display
                    // gives 1080.
                    int imgSize = Math.min(size.x, size.y);
                    int logoSize = ApplicationBase.getInstance().getResources().getDimensionPixelSize(R.dimen.logo_width);
                    String previewUrl;
                    // The preview source depends on the item type: the best-fitting preview for
                    // channels, the preview URL for VOD, otherwise the logo at size 0.
                    if (channel instanceof MarketChannel) {
                        previewUrl = ((MarketChannel) channel).getBestPreview(imgSize).mUrl;
                    } else if(channel instanceof VodVideo) {
                        previewUrl = ((VodVideo) channel).getPreviewUrl();
                    } else {
                        previewUrl = channel.getLogoUrl(0);
                    }
                    MediaMetadata metaData = new MediaMetadata();
                    metaData.putString(MediaMetadata.KEY_TITLE, channel.getName());
                    metaData.putString(MediaMetadata.KEY_SUBTITLE, channel.getDescription());
                    // Images are added in order: the logo at logo_width, then the same preview
                    // twice, each URI path-encoded.
                    metaData.addImage(new WebImage(Util.pathEncode(Uri.parse(channel.getLogoUrl(logoSize)))));
                    metaData.addImage(new WebImage(Util.pathEncode(Uri.parse(previewUrl))));
                    metaData.addImage(new WebImage(Util.pathEncode(Uri.parse(previewUrl))));

                    String url = hlsStream.mHref;
                    int pos = url.indexOf("_lq.m3u8");
                    if (pos >= 0) {
                        StringBuilder sb = new StringBuilder(url);
                        sb.delete(pos, pos + 3);
                        url = sb.toString();
                    }
                    // Channels are cast as live streams and every other item as buffered, always
                    // with the HLS content type.
                    MediaInfo.Builder builder = new MediaInfo.Builder(url)
                            .setStreamType((channel instanceof MarketChannel) ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType("application/x-mpegURL")
                            .setMetadata(metaData);
                    if (channel instanceof VodVideo) {
                        // Only VOD items carry a duration; parseDuration gets 0 as its default.
                        builder.setStreamDuration(Util.parseDuration(((VodVideo) channel).mDuration, 0));
                    }
                    res = builder.build();
                }
                return res;
            }
        };
        IntentFilter filter = new IntentFilter(CastLauncherReceiver.ACTION);
        // The receiver is registered with the local broadcast manager, so only in-process
        // broadcasts with ACTION reach it.
        ApplicationBase.getInstance().getLocalBroadcastManager().registerReceiver(rec, filter);
    }
}
