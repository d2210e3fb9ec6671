/*
 * Stand-in for a Cast device (a Chromecast receiver on the network) and for the part of Google Play services that
 * connects the app to it. The served cast framework (play-services-cast-framework) builds its sessions and media
 * clients on Play services' cast module, which does not run here (Robolectric); this device hands the app a session
 * manager, a cast session and a media client of the framework's own types that reach it instead, each allocated
 * without the framework's constructor (which binds to that module) and answering only the members the app calls.
 * The device accepts a loaded media item, fetches its stream from the address the item names, and reports its state
 * (idle, buffering, playing, paused), position and length (as the stream's host tells it). A session on it is begun
 * and ended as a user would pick and drop the device in the cast dialog: startSession(), endSession().
 */
package castdevice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class CastDeviceStandIn {
    private static CastDeviceStandIn instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Manager manager;
    private final List<RemoteMediaClient.Listener> clientListeners = new CopyOnWriteArrayList<>();
    private StandInSession session;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long playingSince;
    private long receivedBytes;
    /** The stream's length in ms, as its host tells it (X-Content-Duration); 0 while unknown. */
    private long duration;
    private int loads;

    private CastDeviceStandIn(Context app) {
        manager = new Manager(app, this);
    }

    /** The device that the app (its Application) sees. */
    public static synchronized CastDeviceStandIn getInstance(Context context) {
        final Context app = context.getApplicationContext();
        if (instance == null || instance.manager.app != app)
            instance = new CastDeviceStandIn(app);
        return instance;
    }

    /** The session manager that the app's cast code gets where Play services' cast module is absent. */
    public static SessionManager sessionManager(Context context) {
        return getInstance(context).manager;
    }

    /** The user picks this device: a session on it starts. */
    public void startSession() {
        if (session != null)
            return;
        final StandInSession started = allocate(StandInSession.class);
        started.device = this;
        started.client = allocate(Client.class);
        started.client.device = this;
        started.castListeners = new CopyOnWriteArrayList<>();
        manager.notify(started, l -> l.onSessionStarting(started));
        session = started;
        manager.notify(started, l -> l.onSessionStarted(started, "cast-device-stand-in"));
    }

    /** The user disconnects the device: the session ends and the device stops. */
    public void endSession() {
        final StandInSession ended = session;
        if (ended == null)
            return;
        manager.notify(ended, l -> l.onSessionEnding(ended));
        session = null;
        media = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        manager.notify(ended, l -> l.onSessionEnded(ended, 0));
    }

    public boolean isConnected() {
        return session != null;
    }

    /** The media item the device was last handed, or null. */
    public MediaInfo getMediaInfo() {
        return media;
    }

    /** MediaStatus.PLAYER_STATE_*. */
    public int getPlayerState() {
        return playerState;
    }

    /** Bytes of the stream the device received for its item. */
    public long getReceivedBytes() {
        return receivedBytes;
    }

    /** How many items were loaded on the device. */
    public int getLoads() {
        return loads;
    }

    long position() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    private void setState(int state) {
        position = position();
        playingSince = SystemClock.elapsedRealtime();
        playerState = state;
        for (RemoteMediaClient.Listener listener : clientListeners)
            listener.onStatusUpdated();
    }

    /** Takes the item, fetches the start of its stream, then plays (or holds paused) from the asked position. */
    Reply load(MediaInfo info, boolean autoplay, long from) {
        final Reply reply = new Reply();
        media = info;
        loads++;
        receivedBytes = 0;
        duration = 0;
        position = Math.max(0, from);
        setState(MediaStatus.PLAYER_STATE_BUFFERING);
        for (RemoteMediaClient.Listener listener : clientListeners)
            listener.onMetadataUpdated();
        new Thread(() -> {
            final long[] length = new long[1];
            final long received = fetch(info.getContentId(), length);
            main.post(() -> {
                if (media != info)
                    return;
                receivedBytes = received;
                duration = length[0];
                // The load's answer comes first, then the status the device reports.
                if (received > 0) {
                    reply.set(new Status(RemoteMediaClient.STATUS_SUCCEEDED));
                    main.post(() -> setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED));
                } else {
                    media = null;
                    reply.set(new Status(RemoteMediaClient.STATUS_FAILED, "The device could not play " + info.getContentId()));
                    main.post(() -> setState(MediaStatus.PLAYER_STATE_IDLE));
                }
            });
        }, "cast-device-stand-in").start();
        return reply;
    }

    /** The first 64 KB of the stream, as a receiver begins to play it, and its length; 0 when it can't be had. */
    private static long fetch(String url, long[] length) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() / 100 != 2)
                    return 0;
                final String seconds = connection.getHeaderField("X-Content-Duration");
                if (seconds != null)
                    length[0] = (long) (Double.parseDouble(seconds) * 1000);
                long total = 0;
                final byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    for (int n; total < 64 * 1024 && (n = in.read(buffer)) > 0; )
                        total += n;
                }
                return total;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    Reply command(int state) {
        final Reply reply = new Reply();
        if (media == null) {
            reply.set(new Status(RemoteMediaClient.STATUS_FAILED, "No media on the device"));
        } else {
            setState(state);
            reply.set(new Status(RemoteMediaClient.STATUS_SUCCEEDED));
        }
        return reply;
    }

    Reply seek(long to, int resumeState) {
        if (media != null) {
            position = to;
            playingSince = SystemClock.elapsedRealtime();
        }
        return command(resumeState == RemoteMediaClient.RESUME_STATE_PLAY ? MediaStatus.PLAYER_STATE_PLAYING
                : resumeState == RemoteMediaClient.RESUME_STATE_PAUSE ? MediaStatus.PLAYER_STATE_PAUSED : playerState);
    }

    Reply stop() {
        final Reply reply = command(MediaStatus.PLAYER_STATE_IDLE);
        media = null;
        return reply;
    }

    /** The framework's objects of this device are made without their constructors, which need Play services' module. */
    private static <T> T allocate(Class<T> type) {
        try {
            final Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            final Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return type.cast(unsafeClass.getMethod("allocateInstance", Class.class).invoke(field.get(null), type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The session manager: the current session on this device and the app's listeners of sessions. */
    static final class Manager extends SessionManager {
        private final List<SessionManagerListener<? extends Session>> listeners = new CopyOnWriteArrayList<>();
        private final List<Class<?>> types = new CopyOnWriteArrayList<>();
        private final CastDeviceStandIn device;
        final Context app;

        Manager(Context app, CastDeviceStandIn device) {
            super(null, app);
            this.app = app;
            this.device = device;
        }

        interface Event {
            void send(SessionManagerListener<Session> listener);
        }

        @SuppressWarnings("unchecked")
        void notify(Session session, Event event) {
            for (int i = 0; i < listeners.size(); i++)
                if (types.get(i).isInstance(session))
                    event.send((SessionManagerListener<Session>) listeners.get(i));
        }

        @Override
        public Session getCurrentSession() {
            return device.session;
        }

        @Override
        public CastSession getCurrentCastSession() {
            return device.session;
        }

        @Override
        public void endCurrentSession(boolean stopCasting) {
            device.endSession();
        }

        @Override
        public void addSessionManagerListener(SessionManagerListener<Session> listener) {
            addSessionManagerListener(listener, Session.class);
        }

        @Override
        public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add(listener);
            types.add(type);
        }

        @Override
        public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
            removeSessionManagerListener(listener, Session.class);
        }

        @Override
        public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
            final int i = listeners.indexOf(listener);
            if (i >= 0) {
                listeners.remove(i);
                types.remove(i);
            }
        }
    }

    /** A cast session on this device. */
    static final class StandInSession extends CastSession {
        CastDeviceStandIn device;
        Client client;
        List<Cast.Listener> castListeners;

        private StandInSession() {
            super(null, null, null, null, null, null);
        }

        @Override
        public RemoteMediaClient getRemoteMediaClient() {
            return client;
        }

        @Override
        public CastDevice getCastDevice() {
            return null;
        }

        @Override
        public boolean isConnected() {
            return device.session == this;
        }

        @Override
        public void addCastListener(Cast.Listener listener) {
            castListeners.add(listener);
        }

        @Override
        public void removeCastListener(Cast.Listener listener) {
            castListeners.remove(listener);
        }
    }

    /** The media client of a session: its commands go to the device, which reports its state back. */
    static final class Client extends RemoteMediaClient {
        CastDeviceStandIn device;

        private Client() {
            super(null);
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
            return device.load(info, options.getAutoplay(), options.getPlayPosition());
        }

        @Override
        public PendingResult<MediaChannelResult> play() {
            return device.command(MediaStatus.PLAYER_STATE_PLAYING);
        }

        @Override
        public PendingResult<MediaChannelResult> pause() {
            return device.command(MediaStatus.PLAYER_STATE_PAUSED);
        }

        @Override
        public PendingResult<MediaChannelResult> stop() {
            return device.stop();
        }

        @Override
        public PendingResult<MediaChannelResult> seek(long position, int resumeState) {
            return device.seek(position, resumeState);
        }

        @Override
        public int getPlayerState() {
            return device.playerState;
        }

        @Override
        public MediaInfo getMediaInfo() {
            return device.media;
        }

        @Override
        public long getApproximateStreamPosition() {
            return device.position();
        }

        @Override
        public long getStreamDuration() {
            return device.media == null ? 0 : Math.max(device.duration, device.media.getStreamDuration());
        }

        @Override
        public void addListener(Listener listener) {
            device.clientListeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            device.clientListeners.remove(listener);
        }
    }

    /** A command's result, handed to its callback on the main thread once the device has answered. */
    static final class Reply extends PendingResult<RemoteMediaClient.MediaChannelResult> {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<ResultCallback<? super RemoteMediaClient.MediaChannelResult>> callbacks = new ArrayList<>();
        private RemoteMediaClient.MediaChannelResult result;
        private boolean canceled;

        void set(Status status) {
            result = new RemoteMediaClient.MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }

                @Override
                public MediaError getMediaError() {
                    return null;
                }
            };
            for (ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback : callbacks)
                deliver(callback);
            callbacks.clear();
        }

        private void deliver(ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback) {
            final RemoteMediaClient.MediaChannelResult answered = result;
            main.post(() -> {
                if (!canceled)
                    callback.onResult(answered);
            });
        }

        @Override
        public RemoteMediaClient.MediaChannelResult await() {
            return result;
        }

        @Override
        public RemoteMediaClient.MediaChannelResult await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback) {
            if (result != null)
                deliver(callback);
            else
                callbacks.add(callback);
        }

        @Override
        public void setResultCallback(ResultCallback<? super RemoteMediaClient.MediaChannelResult> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
