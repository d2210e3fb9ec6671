/*
 * Holds the content the player is set to, loads its stream and turns that stream into a source for
 * the player. setPlayableContent swaps the content and tells the PlayerController. loadStream asks
 * GetStreamInteractor for a stream: on success it stores the stream, sets the resume offset and
 * ads, and starts playback; on failure it shows a message on the overlay. Replies for content that
 * is no longer current are dropped by reference comparison, and a per-content count of load
 * attempts lets callers stop retrying. Switching to the next or previous content runs actions set
 * from outside.
 */
package com.talnemex.viewmodel.player;

import android.databinding.Bindable;
import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnemex.api.HttpError;
import com.talnemex.libmediaplayercommon.base.player.IviStreamSource;
import com.talnemex.libmediaplayercommon.base.player.StreamSource;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.smartphone.R;
import com.talnemex.utils.SuppressErrorSubscriber;
import com.talnemex.v3.interactors.stream.GetStreamInteractor;
import com.talnemex.v3.items.ContentIdentity;
import com.talnemex.v3.items.PlayableContent;
import com.talnemex.v3.items.RawEventItem;
import com.talnemex.v3.items.StreamItem;
import com.talnemex.v3.items.StreamPlayerItem;
import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;
import com.talnemex.widgets.ImageEntity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public final class PlayerContentWrapper extends ContextDependentViewModel {

    /**
     * isTooMuchPlayContentTimes compares the attempt counter against this with a strict
     * greater-than.
     */
    public static final int MAX_TRY_TO_PLAY_TIMES = 5;
    private PlayableContent mContent;
    private StreamItem mStream;
    /**
     * Content whose stream request is in flight, or null when none is; it blocks a second request
     * for the same content.
     */
    private PlayableContent mStreamLoadingContent;
    private final PlayerController mPlayerController;
    private int mTryToPlayContentTimes;
    private Action0 mSwitchToNextContent = null;
    private Action0 mSwitchToPreviousContent = null;
    private CurrentEvent mCurrentEvent;
    /**
     * Identity of content still being resolved; getId falls back to it while mContent is null.
     */
    private ContentIdentity mLoadingContent;
    public final ObservableBoolean nextEpisodeAvailable = new ObservableBoolean();
    public final  ObservableBoolean relatedContentAvailable = new ObservableBoolean();

    public PlayerContentWrapper(@NonNull ViewModelContextDeprecated context, @NonNull PlayerController playerController) {
        super(context);
        mPlayerController = playerController;

        mCurrentEvent = new CurrentEvent(context);
    }

    /**
     * The offset is written to the timeline before play() so the resume position is already set
     * when playback starts. The stream's ads go to the ad player first.
     */
    private void onStreamLoaded(StreamItem stream) {
        mStream = stream;
        mStreamLoadingContent = null;
        mPlayerController.getVideoTimeline().setLastPlayedPosition(stream.getLastVideoOffsetMs());
        mPlayerController.getAdvertisementController().onStreamLoaded(getId(), stream.getAds());
        mPlayerController.play();
    }

    /**
     * Clears the stream, so after a failed load hasStream is false and getSourceData returns null.
     */
    private void onStreamLoadedError(String message) {
        mStream = null;
        mStreamLoadingContent = null;
        mPlayerController.getOverlay().setMessage(message, 5000);
    }

    /**
     * Only a reply for the exact current object counts as fresh. The in-flight marker is cleared
     * only if it still points at the stale request, so the marker of a newer load survives.
     */
    private boolean isStaleRequest(PlayableContent requested) {
        if (requested == mContent) {
            return false;
        }
        if (mStreamLoadingContent == requested) {
            mStreamLoadingContent = null;
        }
        return true;
    }

    public void cleanStream() {
        mStream = null;
    }

    @Bindable
    public CurrentEvent getCurrentEvent() {
        return mCurrentEvent;
    }

    @NonNull
    public String getId() {
        // Uses the content's id, then the loading identity's id, then an empty string.
        if (mContent != null) {
            return mContent.getId();
        } else if (mLoadingContent != null) {
            return mLoadingContent.getId();
        } else {
            return "";
        }
    }

    @Bindable
    @Nullable
    public ImageEntity getLogo() {
        return mContent != null ? mContent.getLogo() : null;
    }

    @Nullable
    public PlayableContent getPlayableContent() {
        return mContent;
    }

    /**
     * Returns null until a stream is loaded. The IVI player type builds an IviStreamSource, taking
     * a null app version as 0; a non-numeric version makes Integer.parseInt throw. Every other
     * type gets a plain StreamSource. Both carry the stream's DRM value as their license server.
     */
    public StreamSource getSourceData(final int deviceType, String clientId, String sessionId) {
        StreamSource result;
        if (mStream == null)
            return null;
        final StreamPlayerItem streamPlayer = mStream.getPlayerItem();
        if (streamPlayer != null && streamPlayer.getPlayerType() == StreamPlayerItem.PlayerType.IVI_PLAYER) {
            result = new IviStreamSource(mStream.getUrl(), deviceType,
                    clientId, sessionId,
                    streamPlayer.getAppVersion() == null ? 0 : Integer.parseInt(streamPlayer.getAppVersion()), streamPlayer.getKey(), streamPlayer.getK1(), streamPlayer.getK2(),
                    streamPlayer.getSession(), streamPlayer.getContentId(), streamPlayer.getTrailerId(), streamPlayer.getVodType());
        } else {
            result = new StreamSource(mStream.getUrl(), deviceType,
                    clientId, sessionId);
        }
        result.setLicenseServer(mStream.getDrm());
        return result;
    }

    public StreamItem getStream() {
        return mStream;
    }

    public int getStreamOffset() {
        return mStream == null ? 0 : mStream.getLastVideoOffsetMs();
    }

    public String getStreamUrl() {
        return mStream == null ? null : mStream.getUrl();
    }

    public boolean hasStream() {
        return mStream != null;
    }

    @Bindable
    public boolean isLive() {
        return mContent != null && mContent.isLive();
    }

    public boolean isNotNull() {
        return mContent != null;
    }

    public boolean isNull() {
        return mContent == null;
    }

    public boolean isStreamLoading() {
        return mStreamLoadingContent != null;
    }

    public boolean isTooMuchPlayContentTimes() {
        // Example: five loads leave the counter at 5, which is not above 5; the sixth load raises
        // it to 6 and this returns true.
        return mTryToPlayContentTimes > MAX_TRY_TO_PLAY_TIMES;
    }

    public void loadStream(boolean checkLicense) {
        // No request is made without content, or while the same content is already loading;
        // different content can start a request while an older one is pending.
        if (mContent != null && mContent != mStreamLoadingContent) {
            mStreamLoadingContent = mContent;
            final PlayableContent requested = mContent;
            // Counted when a request starts, not when it succeeds, so repeated failures reach the
            // limit.
            mTryToPlayContentTimes++;
            new GetStreamInteractor().interact(new GetStreamInteractor.Params(mContent, checkLicense))
                    // The players take the stream on the main thread, where they and the views bound to them run.
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SuppressErrorSubscriber<StreamItem>() {
                        @Override
                        public void call(StreamItem stream) {
                            // Staleness is judged by the captured content, because mContent may
                            // have changed while the request ran.
                            if (isStaleRequest(requested)) {
                                return;
                            }
                            // The DRM player is forced exactly when the stream carries DRM data.
                            PlayerUtils.forceDrmPlayer(stream.getDrm() != null);
                            onStreamLoaded(stream);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isStaleRequest(requested)) {
                                return;
                            }
                            final String message;
                            // The concurrent-views error gets its own message; all other errors
                            // share the generic one.
                            if (HttpError.hasError(e, "concurrent_views_limit_reached")) {
                                message = getString(R.string.concurrent_views_limit_reached);
                            } else {
                                message = getString(R.string.failed_to_play_media);
                            }
                            onStreamLoadedError(message);
                        }
                    });
        }
    }

    public void resetTryToPlayContentTimes() {
        mTryToPlayContentTimes = 0;
    }

    public void setPlayableContent(@Nullable PlayableContent content, @Nullable RawEventItem event, @Nullable ContentIdentity contentIdentity) {
        // Change is judged by reference, so an equal but different object still counts as a change
        // and resets the stream.
        final boolean changed = content != mContent;
        mContent = content;
        mLoadingContent = contentIdentity;
        mCurrentEvent.setEvent(event);
        // Only a change resets the attempt counter and the stream and notifies the controller; a
        // pending request for the old content becomes stale and is dropped when it replies.
        if (changed) {
            mTryToPlayContentTimes = 0;
            mStream = null;
            mPlayerController.onPlayableContentChanged();
        }
        // Bindings are notified even when the content is unchanged, because the event and loading
        // identity may still have changed.
        notifyChange();
    }

    public void setSwitchToNextContent(Action0 switchToNextContent) {
        mSwitchToNextContent = switchToNextContent;
    }

    public void setSwitchToPreviousContent(Action0 switchToPreviousContent) {
        mSwitchToPreviousContent = switchToPreviousContent;
    }

    /**
     * Does nothing while no action is set; switchToPreviousContent works the same way.
     */
    public void switchToNextContent() {
        if (mSwitchToNextContent != null) {
            mSwitchToNextContent.call();
        }
    }

    public void switchToPreviousContent() {
        if (mSwitchToPreviousContent != null) {
            mSwitchToPreviousContent.call();
        }
    }
}
