package com.talnemex.widgets;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Debug HUD: a window over the screen listing log lines. Lines logged while no HUD is bound are
 * dropped. A non-zero AUTO_ERASE keeps only that many last lines.
 */
public class HUDDebug extends HUDBase {

    private static volatile HUDDebug sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SpannableStringBuilder mLines = new SpannableStringBuilder();
    private int mAutoErase;
    private int mLineCount;
    private TextView mText;

    public static void log(int stream, String value) {
        log(stream, Color.WHITE, value);
    }

    public static void log(int stream, int color, String value) {
        final HUDDebug hud = sInstance;
        if (hud != null) {
            hud.addColor(stream, color, value);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mAutoErase = intent.getIntExtra("AUTO_ERASE", 0);
        sInstance = this;
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public void openView() {
        super.openView();
        final FrameLayout view = new FrameLayout(this);
        mText = new TextView(this);
        mText.setTextColor(Color.WHITE);
        mText.setBackgroundColor(0x80000000);
        mText.setText(mLines);
        view.addView(mText);
        mHUDView = view;
        mWindowMng.addView(mHUDView, mLayoutParams);
    }

    public void add(int stream, String value) {
        addColor(stream, Color.WHITE, value);
    }

    public void addRed(int stream, String value) {
        addColor(stream, Color.RED, value);
    }

    /**
     * Safe from any thread: the line is added on the main thread.
     */
    public void addColor(final int stream, final int color, final String value) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int start = mLines.length();
                mLines.append(String.valueOf(stream)).append(": ").append(String.valueOf(value)).append('\n');
                mLines.setSpan(new ForegroundColorSpan(color), start, mLines.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mLineCount++;
                if (mAutoErase > 0) {
                    while (mLineCount > mAutoErase) {
                        mLines.delete(0, mLines.toString().indexOf('\n') + 1);
                        mLineCount--;
                    }
                }
                if (mText != null) mText.setText(mLines);
            }
        });
    }
}
