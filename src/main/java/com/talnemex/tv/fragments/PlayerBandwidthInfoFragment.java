/*
 * Shows a player's network and stream bandwidth, resolution and buffer as text labels and a small
 * chart. The setters may be called from any thread. They queue label text under the fragment's
 * lock and push values straight into the chart view. While the fragment is resumed, a single
 * scheduled thread runs run() every 500 ms. Each run moves the queued text into UpdateUi and posts
 * it to the UI thread. The chart keeps a rolling window of points per series and maps kbps onto
 * bands derived from the player's video track bitrates. The whole view is visible only in
 * landscape when player info exists, and it is one third of the display wide.
 */
package com.talnemex.tv.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.BaseSupportActivity;
import com.talnemex.baselib.fragment.BaseLibUiFragment;
import com.talnemex.tv.player.PlayerQOS;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.tv.player.TalneMexMediaPlayer;
import com.talnemex.utils.Util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PlayerBandwidthInfoFragment extends BaseLibUiFragment implements Runnable {

    /**
     * These ids are passed to BandwidthChartsView.addBandwidth, which compares against the
     * literals 1 to 5 that match them.
     */
    private final static int BANDWIDTH_NET_ID = 1;
    private final static int BANDWIDTH_STREAM_ID = 2;
    private final static int BANDWIDTH_BUFFER_PERCENTS_ID = 3;
    private final static int BANDWIDTH_BUFFER_SECONDS_ID = 4;
    private final static int BANDWIDTH_RESOLUTION_ID = 5;

    private final static long UPDATE_UI_RATE_MS = 500;

    /**
     * A single thread, so run() calls never overlap; onDestroy shuts it down for good.
     */
    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> mUiTask;
    private UpdateUi mUpdate;
    private BandwidthChartsView mCharts;
    private TalneMexMediaPlayer.PlayerTrackInfo[] mTracksInfo;
    private View mView;
    /**
     * Pending label text keyed by TextView id, guarded by the fragment's lock; collectTestData
     * replaces it with a fresh array instead of clearing it.
     */
    private SparseArray<String> mUpdateTasks = new SparseArray<String>();

    /**
     * Info may arrive before onCreateView; it is kept here and handed to the chart when the view
     * is created.
     */
    public void setPlayerInfo( TalneMexMediaPlayer.PlayerTrackInfo[] info){
        mTracksInfo = info;
        if(mCharts!=null) mCharts.setPlayerInfo(info);
    }

    public boolean hasPlayerInfo(){
        return mTracksInfo!=null;
    }


    public void setBandwidth(int network, int stream) {
        // A negative value shows as "Timeout!", for example -1 gives "Network: Timeout! (kbs)",
        // while the chart still gets the raw value.
        addTask(R.id.player_network_bw, "Network: " + bandwidthToValue(network) + " (kbs)");
        addTask(R.id.player_stream_bw, "Stream: " + bandwidthToValue(stream) + " (kbs)");
        if (mCharts != null) {
            mCharts.addBandwidth(BANDWIDTH_NET_ID, network);
            mCharts.addBandwidth(BANDWIDTH_STREAM_ID, stream);
        }
    }

    /** Shows a player's quality of service: its bandwidths, the stream's resolution and the buffer. */
    public void setQOS(PlayerQOS qos) {
        // The buffer length is integer-divided, so 2500 ms shows as 2 seconds.
        setBandwidth(qos.mNetworkBandwidth, qos.mStreamBandwidth);
        if (qos.mResolutionWidth > 0 && qos.mResolutionHeight > 0) {
            setResolution(qos.mResolutionWidth, qos.mResolutionHeight);
        }
        setBuffer(qos.mBufferLengthMsec / 1000, qos.mBufferLengthPercents);
    }

    public void setResolution(int width, int height) {
        // The chart stores only the height, so 1920x1080 keeps "1080"; it later highlights the
        // track whose resolution text contains it.
        addTask(R.id.player_resolution, "Resolution: " + String.valueOf(width) + "x" + String.valueOf(height));
        if (mCharts != null) {
            mCharts.addBandwidth(BANDWIDTH_RESOLUTION_ID, height);
        }
    }

    public void setBuffer(int seconds, int percents) {
        if (mCharts != null) {
            mCharts.addBandwidth(BANDWIDTH_BUFFER_SECONDS_ID, seconds);
            mCharts.addBandwidth(BANDWIDTH_BUFFER_PERCENTS_ID, percents);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_player_bandwidth_info, container, false);

        // Every id queued through addTask must be one of these three, because UpdateUi.run looks
        // each one up and calls setText without a null check.
        mUpdate = new UpdateUi(view, R.id.player_network_bw, R.id.player_stream_bw, R.id.player_resolution);
        ((TextView) view.findViewById(R.id.player_network_bw)).setTextColor(Color.GREEN);
        ((TextView) view.findViewById(R.id.player_stream_bw)).setTextColor(Color.MAGENTA);

        // The layout's chartsView element must be this nested view class, or the cast fails.
        mCharts = (BandwidthChartsView) view.findViewById(R.id.chartsView);

        if(mTracksInfo!=null){
            mCharts.setPlayerInfo(mTracksInfo);
        }

        mView = view;
        updateView();
        return view;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateView();
    }



    @Override
    public void onResume() {
        super.onResume();
        cancelTask();
        // cancelTask runs first so that a repeated onResume never leaves two periodic tasks; the
        // first run comes after a 500 ms delay.
        mUiTask = mExecutor.scheduleAtFixedRate(this, UPDATE_UI_RATE_MS, UPDATE_UI_RATE_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        // The task is cancelled with interruption, which run() checks through Thread.interrupted.
        cancelTask();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void run() {

        // The size is read without the lock, so text queued just after this check waits for the
        // next tick.
        if (Thread.interrupted() || mUpdateTasks.size() == 0) {
            return;
        }

        final BaseSupportActivity activity = (BaseSupportActivity) getActivity();
        // Nothing is collected while there is no activity or it reports itself stopped, so the
        // queued text survives until a later tick.
        if (activity == null || activity.isActivityStopped()) {
            return;
        }

        // Text is only posted when there was something to collect; if an earlier post has not run
        // yet, UpdateUi merges the new batch into it.
        if (collectTestData(mUpdate)) {
            activity.runOnUiThread(mUpdate);
        }
    }


    private String bandwidthToValue(int data) {
        return data >= 0 ? String.valueOf(data) : new String("Timeout!");
    }

    private void updateView() {
        if (mView != null) {

            // Orientations other than landscape and portrait leave visibility as it was; missing
            // player info then forces the view invisible in either case.
            int orient = getResources().getConfiguration().orientation;

            if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                mView.setVisibility(View.VISIBLE);

            } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
                mView.setVisibility(View.INVISIBLE);
            }

            if (!PlayerUtils.hasPlayerInfo()) {
                mView.setVisibility(View.INVISIBLE);
            }

            // The width is a third of the display, for example 1920 gives 640; requestLayout on
            // the parent makes the new width take effect.
            Point displaySize = Util.getDisplaySize((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE));
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.width = (displaySize.x / 3);

            mView.setLayoutParams(layoutParams);
            ViewParent parent = mView.getParent();
            if (parent != null) {
                parent.requestLayout();
            }
        }
    }

    private void cancelTask() {
        if (mUiTask != null) {
            mUiTask.cancel(true);
            mUiTask = null;
        }
    }

    /**
     * SparseArray.append replaces an existing key, so a newer text for the same label overwrites
     * an older one not yet collected.
     */
    private synchronized void addTask(int id, String data) {
        mUpdateTasks.append(id, data);
    }

    /**
     * The whole array goes to UpdateUi and a fresh one takes its place, so producers never write
     * to an array the UI thread will read.
     */
    private synchronized boolean collectTestData(UpdateUi update) {
        boolean needSubmit = false;
        if (mUpdateTasks.size() > 0) {
            mUpdate.setData(mUpdateTasks);
            mUpdateTasks = new SparseArray<String>();
            needSubmit = true;
        }
        return needSubmit;
    }

    private static class UpdateUi implements Runnable {

        private final SparseArray<TextView> mFields;
        private SparseArray<String> mValues;

        public UpdateUi(View container, int... ids) {
            mFields = new SparseArray<TextView>(ids.length);
            for (int id : ids) {
                mFields.append(id, (TextView) container.findViewById(id));
            }
        }

        /**
         * The first batch is adopted as it is; batches that arrive before run() are merged key by
         * key, and the newer text wins.
         */
        private synchronized void setData(SparseArray<String> values) {
            if (mValues == null) {
                mValues = values;
            } else {
                for (int i = 0, l = values.size(); i < l; i++) {
                    mValues.put(values.keyAt(i), values.valueAt(i));
                }
            }
        }

        @Override
        public void run() {
            final SparseArray<String> values;
            // The swap happens under the lock, so the loop below reads a batch that setData no
            // longer touches; null means nothing new.
            synchronized (this) {
                values = mValues;
                mValues = null;
            }
            if (values != null) {
                for (int i = 0, l = values.size(); i < l; i++) {
                    int id = values.keyAt(i);
                    String value = values.valueAt(i);
                    mFields.get(id).setText(value);
                }
            }
        }
    }

    /**
     * One selectable video track: its bitrate in kbps and its resolution text.
     */
    public static class BandwidthInfo {

        public int mBandwidth = 0;
        public String mResolution;

        public BandwidthInfo(int bandwidth, String resolution) {
            this.mBandwidth = bandwidth;
            this.mResolution = resolution;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static class BandwidthChartsView extends View {

        /**
         * 32 points per series; 16384 kbps is the top of the network scale and the clamp applied
         * to network values.
         */
        private final static int MAX_COLLECTED_VALUES = 32;
        private final static int MAX_BANDWIDTH = 16384; //kbps

        public final static int mNetColor = Color.GREEN;
        public final static int mStreamColor = Color.MAGENTA;

        private Paint mPaint;
        private Path mTable = new Path();
        private Path mBandwidthStream = new Path();
        private Path mBandwidthNetwork = new Path();
        private Path mBandwidthBuffer = new Path();
        /**
         * The deque fields are prefilled with 32 zeros, and each add polls the oldest entry first,
         * so each holds exactly 32 points.
         */
        private Deque<Float> mBandwidthsStream = new ArrayDeque<Float>(MAX_COLLECTED_VALUES);
        private Deque<Float> mBandwidthsNetwork = new ArrayDeque<Float>(MAX_COLLECTED_VALUES);
        private CornerPathEffect mCornerPathEffect;
        private DashPathEffect mDashPathEffect;

        private int mMaxNetworkBandwidth = MAX_BANDWIDTH;
        private int mMaxStreamBandwidth = 0;
        private ArrayList<BandwidthInfo> mPlayerBandwidths;
        private String mCurrentResolution;
        private int mBandwidthsBufferSeconds = 0;
        private int mBandwidthsBufferPercents = 0;

        private int mChartWidth = 0;
        private int mChartHeight = 0;
        /**
         * The number of extra bands above the highest track bitrate, used both for mapping points
         * and for the grid labels.
         */
        private int mDefaultChartValues = 4;
        private TalneMexMediaPlayer.PlayerTrackInfo[] mPlayerInfo = new TalneMexMediaPlayer.PlayerTrackInfo[0];

        public BandwidthChartsView(Context context) {
            super(context);
            initialize();
        }

        public BandwidthChartsView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        public BandwidthChartsView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize();
        }

        /**
         * Only type 1 tracks whose resolution is not "auto" are kept, in the order given. A
         * non-numeric bandwidth throws NumberFormatException. A null or empty array leaves the
         * previous list and maximum in place.
         */
        private void setPlayerInfo( TalneMexMediaPlayer.PlayerTrackInfo[] info ){
            mPlayerInfo = info;
            if(mPlayerInfo!=null && mPlayerInfo.length > 0) {
                mPlayerBandwidths = new ArrayList<BandwidthInfo>();
                mMaxStreamBandwidth = 0;
                for ( TalneMexMediaPlayer.PlayerTrackInfo track : info ) {
                    // video tracks only, skipping the "auto" entry
                    if ( track.getTrackType() == 1
                            && !"auto".equals(track.getResolution()) )
                    {
                        int bandwidth = Integer.parseInt(track.getBandwidth());
                        mPlayerBandwidths.add(new BandwidthInfo(bandwidth, track.getResolution()));
                        if(bandwidth>mMaxStreamBandwidth) mMaxStreamBandwidth =  bandwidth;
                    }
                }
            }
        }

        /**
         * Synchronized with drawAll, so a draw never sees a half-updated series. postInvalidate
         * allows calls from the executor thread. A buffer-seconds update does not redraw and only
         * shows on the next redraw.
         */
        public synchronized void addBandwidth(int flag, int value) {
            boolean needDraw = true;
            if (flag == 2) {
                float point = bandwidthToPoint(value);

                if (mBandwidthsStream.size() >= MAX_COLLECTED_VALUES)
                    mBandwidthsStream.poll();

                mBandwidthsStream.add(point);
            }
            else if(flag == 1){
                // Network values are clamped, so 20000 becomes 16384 and is placed at the top of
                // the headroom bands.
                float point = bandwidthToPoint(value>MAX_BANDWIDTH ? MAX_BANDWIDTH : value);

                if (mBandwidthsNetwork.size() >= MAX_COLLECTED_VALUES)
                    mBandwidthsNetwork.poll();

                mBandwidthsNetwork.add(point);
            }
            else if (flag == 3) {
                mBandwidthsBufferPercents = value;
            }
            else if (flag == 4) {
                mBandwidthsBufferSeconds = value;
                needDraw = false;
            }
            else if (flag == 5) {
                // The resolution is kept as height text, for example "1080", for matching against
                // the track labels.
                String v = String.valueOf(value);
                if(v!=null) mCurrentResolution = new String(v);
            }

            if(needDraw) postInvalidate();
        }

        private void initialize() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_nano));
            mCornerPathEffect = new CornerPathEffect(5);
            mDashPathEffect = new DashPathEffect(new float[] { 20, 20, 5, 20.5f }, 0);
            mPaint.setPathEffect(mCornerPathEffect);

            // The zero prefill makes both series start as a flat line along the bottom edge.
            mBandwidthsStream.addAll(new ArrayList<Float>(Collections.nCopies(MAX_COLLECTED_VALUES, 0.0f)));
            mBandwidthsNetwork.addAll(new ArrayList<Float>(Collections.nCopies(MAX_COLLECTED_VALUES, 0.0f)));
        }


        /**
         * Converts kbps into a height above the chart bottom, splitting the chart into track-count
         * plus 4 equal bands. With tracks in descending order [3000,1500,800] and a height of 100,
         * each band is 14.29. 5000 gives 14.29*(3+4*0.149)=51.4, 2000 gives 14.29*(2+0.333)=33.3,
         * 1500 gives 28.6 and 400 gives 7.1. Zero, negatives, a null track list and unmatched
         * values give 0. Points are computed from mChartHeight at the time they are added and are
         * never rescaled.
         */
        private float bandwidthToPoint(int value) {
            float point = 0.0f;

            if (mPlayerBandwidths == null || value == 0 || value < 0)
                return point;

            final int bandwidthsSize = mPlayerBandwidths.size();
            int extraBar = mDefaultChartValues;
            final int totalGraphBars = (bandwidthsSize + extraBar);
            final float deltaOfBars = ((float) mChartHeight / (float) totalGraphBars);

            if(mMaxStreamBandwidth > 0 && value >= mMaxStreamBandwidth){
                final float delta = (mMaxNetworkBandwidth - mMaxStreamBandwidth);
                float fraction = 1;
                if(delta > 0.0f) {
                    fraction = (float)(value - mMaxStreamBandwidth) / delta;
                }

                return deltaOfBars * (bandwidthsSize + extraBar * fraction);
            }

            for (int i = 0; i < bandwidthsSize; i++) {
                int current = mPlayerBandwidths.get(i).mBandwidth;
                int prev = 0;
                if (i + 1 < bandwidthsSize) {
                    prev = mPlayerBandwidths.get(i + 1).mBandwidth;
                }

                int position = (bandwidthsSize - i);

                if (value < current && value > prev) {
                    float delta = (float) (current - prev);
                    float fraction = 1;
                    if ( delta > 0.0f ) {
                        fraction = (float) (value - prev) / delta;
                    }
                    //своеобразный ломаный график
                    if(position>0) position = position-1;
                    return deltaOfBars * (position + fraction);
                }
                else if (value == current) {
                    return deltaOfBars * position;
                }
            }
            return point;
        }

        private String toStringGridValue(int value) {
            return String.valueOf(value);
        }

        /**
         * The canvas is flipped so that y=0 is the chart bottom and each stored point is a height
         * above it.
         */
        private void drawBandwidth(Canvas canvas) {

            canvas.save();
            canvas.translate(0, mChartHeight);
            canvas.scale(1, -1);

            drawBandwidth(canvas, BANDWIDTH_STREAM_ID);
            drawBandwidth(canvas, BANDWIDTH_NET_ID);

            canvas.restore();

        }

        /**
         * The path is rebuilt from a snapshot on every draw, with points chartWidth/32 apart. At a
         * width of 640 that is 20 px, so the newest point sits at x=620; moveTo and the first
         * lineTo both use x=0.
         */
        private void drawBandwidth(Canvas canvas, int flag) {

            Path bandwidthPath = null;
            Float[] bandwidths = null;

            if (flag == BANDWIDTH_STREAM_ID) {
                bandwidths = mBandwidthsStream.toArray(new Float[0]);
                bandwidthPath = mBandwidthStream;
            } else if (flag == BANDWIDTH_NET_ID ) {
                bandwidths = mBandwidthsNetwork.toArray(new Float[0]);
                bandwidthPath = mBandwidthNetwork;
            }

            if (bandwidths != null && bandwidthPath != null) {
                bandwidthPath.rewind();

                int length = bandwidths.length;
                bandwidthPath.moveTo(0, bandwidths[0]);

                for (int i = 0, x; i < MAX_COLLECTED_VALUES; i++) {
                    if (length > i) {
                        x = (mChartWidth * i) / MAX_COLLECTED_VALUES;
                        bandwidthPath.lineTo(x, bandwidths[i]);
                    } else {
                        break;
                    }
                }
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setPathEffect(mCornerPathEffect);

            if (flag == BANDWIDTH_STREAM_ID) {
                mPaint.setColor(mStreamColor);
                canvas.drawPath(mBandwidthStream, mPaint);
            } else if (flag == BANDWIDTH_NET_ID ) {
                mPaint.setColor(mNetColor);
                canvas.drawPath(mBandwidthNetwork, mPaint);
            }
        }

        private void drawGrid(Canvas canvas) {
            mTable.addRect(0, 0, mChartWidth, mChartHeight, Path.Direction.CW);
            //border

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.LTGRAY);
            mPaint.setStrokeWidth(1);
            canvas.drawPath(mTable, mPaint);

            mTable.rewind();

            if (mPlayerBandwidths != null) {
                mPaint.setStyle(Paint.Style.FILL);

                final int bandwidthsSize = mPlayerBandwidths.size();
                if (mPlayerBandwidths != null && bandwidthsSize > 0 ) {

                    int totalGraphBars = (bandwidthsSize + mDefaultChartValues);

                    final float deltaOfBars = ((float) mChartHeight / (float) totalGraphBars);

                    for (int i = 1; i < totalGraphBars; i++) {
                        mTable.moveTo(0, deltaOfBars * i);
                        mTable.lineTo(mChartWidth, deltaOfBars * i);

                        mPaint.setColor(Color.WHITE);//text color

                        float textPositionY = (deltaOfBars * i) + mPaint.getTextSize() / 2;

                        if (i < mDefaultChartValues) {//draw bandwidths above the max stream bandwidth
                            float delta = (mMaxNetworkBandwidth - mMaxStreamBandwidth) / mDefaultChartValues;
                            float value = mMaxStreamBandwidth + (mDefaultChartValues - i)*delta;
                            canvas.drawText(toStringGridValue(Math.round(value)), mChartWidth, textPositionY, mPaint);
                        } else {//draw Available streams
                            BandwidthInfo bandwidthInfo = mPlayerBandwidths.get(i - mDefaultChartValues);
                            // The match is by substring, so a label "1280x720" is highlighted when
                            // the current resolution is "720".
                            boolean SelectedBandwidth = !TextUtils.isEmpty(mCurrentResolution) && bandwidthInfo.mResolution.contains(mCurrentResolution);
                            if (SelectedBandwidth) {
                                mPaint.setColor(Color.GREEN);
                            }
                            canvas.drawText(toStringGridValue(bandwidthInfo.mBandwidth) +" ~ "+bandwidthInfo.mResolution, mChartWidth, textPositionY, mPaint);
                        }
                    }


                    //lines
                    mPaint.setColor(Color.LTGRAY);
                    mPaint.setStrokeWidth(1);
                    mPaint.setPathEffect(mDashPathEffect);
                    canvas.drawPath(mTable, mPaint);
                }


            }
        }

        private void drawBuffer(Canvas canvas) {

            // The buffer bar sits below the chart at 1.25 times its height, for example y=125 for
            // a height of 100, and its length is that percentage of the chart width.
            int additionalYOff = mChartHeight + (mChartHeight / 4);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(8);
            mPaint.setColor(Color.GREEN);
            mBandwidthBuffer.moveTo(0, additionalYOff);
            mBandwidthBuffer.lineTo(mChartWidth * mBandwidthsBufferPercents / 100 , additionalYOff);

            // The colour chosen here replaces the earlier green: red below 30 percent, yellow from
            // 30 to 49, green from 50.
            if (mBandwidthsBufferPercents < 30)
                mPaint.setColor(Color.RED);
            else if (mBandwidthsBufferPercents >= 30 && mBandwidthsBufferPercents < 50)
                mPaint.setColor(Color.YELLOW);
            else
                mPaint.setColor(Color.GREEN);

            canvas.drawPath(mBandwidthBuffer, mPaint);

            mBandwidthBuffer.rewind();

            String bufferSize = "Buf: " + String.valueOf(mBandwidthsBufferPercents) + "(%)" + " ~ " + String.valueOf(mBandwidthsBufferSeconds) + "(sec)";

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2);

            canvas.drawText(bufferSize, mChartWidth, additionalYOff , mPaint);
        }

        /**
         * Synchronized with addBandwidth; the grid is drawn first, then both series, then the
         * buffer.
         */
        private synchronized void drawAll(Canvas canvas) {
            drawGrid(canvas);
            drawBandwidth(canvas);
            drawBuffer(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The size is taken once from the canvas. The density is truncated to an int, so 1.5
            // becomes 1. The height is 100*density px, and 50*density px is left on the right for
            // labels. Points added before this first draw were computed with a height of 0 and lie
            // on the bottom edge.
            if (mChartHeight == 0 || mChartWidth == 0) { // on create, get size of canvas
                int density = (int) getResources().getDisplayMetrics().density;

                mChartHeight = 100 * density;
                mChartWidth = canvas.getWidth() - 50 * density;
            }

            drawAll(canvas);
        }
    }
}
