/*
 * A HUDBase service that shows a floating console overlay and appends timestamped log lines to it.
 * postLog and postColoredLog drop lines whose log id differs from selectedLogId and post the rest
 * as LogLine runnables to the service's Handler, which appends them to logView and scrolls to the
 * bottom. openView builds a ConsoleView of a translucent backdrop, the text and two log-selector
 * buttons. A tap shows the buttons and copies the log to the clipboard, a drag while they are
 * shown scrolls the text, and a 4-second task hides them again. The outer fields are shared:
 * savedScrollY pauses auto-scroll, selectedLogId filters lines, and logView stays null outside
 * openView/closeView, where posted lines become no-ops.
 */
package com.talnemex.utils.hud;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnemex.utils.AppUtils;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.widgets.HUDBase;

/**
 * Debug HUD service class (heads-up info window)
 */
public class HudDebugService extends HUDBase {
    /**
     * The Handler is bound to the looper of the thread that constructs the service, and all
     * LogLine work runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Flipped on every appended line, so every second line gets a background span.
     */
    private boolean toggleFlag = false;
    /**
     * Scroll offset captured at touch-down while the buttons are shown. While it is positive,
     * scrollToBottom neither scrolls nor trims. The hide task resets it to 0.
     */
    private int savedScrollY = 0;
    /**
     * Index into ConsoleView.logButtons, so 0 or 1. It is restored from and saved to the
     * "HUD_LOG_ID" preference.
     */
    private int selectedLogId = 0;
    /**
     * Set in openView. Line timestamps are measured from it.
     */
    private long startTime = 0;
    private TextView logView;
    /**
     * Only tested against zero. Any nonzero value turns on trimming in scrollToBottom.
     */
    private int autoEraseLimit;

    @Override
    public IBinder onBind(Intent intent) {
        // Read from the binding intent's extras with default 0, so binding must supply an intent
        // carrying extras.
        autoEraseLimit = intent.getExtras().getInt("AUTO_ERASE", 0);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void openView() {
        super.openView();
        startTime = System.currentTimeMillis();
        // A new ConsoleView is built on each open, and its constructor also reloads selectedLogId
        // from preferences.
        mHUDView = new ConsoleView(this);
        mWindowMng.addView(mHUDView, mLayoutParams);
    }

    @Override
    public void closeView() {
        // Clearing logView makes LogLine runnables already queued on the handler skip their work.
        if (mHUDView != null) {
            mWindowMng.removeView(mHUDView);
            mHUDView = null;
            logView = null;
        }
    }

    public void postLog(int logId, String line) {
        // Lines for an unselected log id are dropped, not buffered, so switching logs later does
        // not show them.
        if (logId == selectedLogId) {
            handler.post(new LogLine(line));
        }
    }

    public void postColoredLog(int logId, int color, String line) {
        if (logId == selectedLogId) {
            handler.post(new LogLine(line, color));
        }
    }

    /**
     * Trimming keeps 2750 characters once the text passes 3000. For example, length 3400 deletes
     * the first 650 (3400 - 3000 + 250).
     */
    private void scrollToBottom() {
        final Layout layout = logView.getLayout();
        // No scrolling happens before the first layout pass (layout null) or while the user holds
        // a positive scroll.
        if (layout != null && savedScrollY <= 0) {
            if (autoEraseLimit != 0) {
                if (logView.getText().length() > 3000) {
                    logView.getEditableText().delete(0, logView.getText().length() - 3000 + 250);
                }
            }
            // The target scroll is the top of the last line minus the view height. For example, a
            // last-line top of 1200 and a height of 800 scroll to 400, and shorter text scrolls to
            // 0.
            final int pos = layout.getLineTop(logView.getLineCount() - 1) - logView.getHeight();
            if (pos > 0) {
                logView.scrollTo(0, pos);
            } else {
                logView.scrollTo(0, 0);
            }
        }
    }

    @SuppressLint({"ServiceCast","NewApi"})
    public void copyToClipboard(CharSequence log) {
        // Empty or null text is skipped. Before Honeycomb the older text ClipboardManager is used,
        // and after it a plain ClipData labeled "HUD". Any exception is swallowed.
        try {
            if (!TextUtils.isEmpty(log)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    //noinspection deprecation
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(log);
                } else {
                    ((android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                            ClipData.newPlainText(
                                    "HUD",
                                    log));
                }
            }
        } catch (Exception _e) {
        }
    }

    class ConsoleView extends HUDViewBase {
        private BackView backdrop;
        /**
         * One button per log id. Their count bounds the valid values of selectedLogId.
         */
        private Button[] logButtons = new Button[2];
        private int buttonsVisibility = View.INVISIBLE;
        /**
         * Width from the previous layout pass, used to detect width changes.
         */
        private int lastWidth = 0;

        @SuppressLint("NewApi")
        public ConsoleView(Context context) {
            super(context);

            // A stored id outside the button range falls back to 0 before it indexes logButtons.
            selectedLogId = PreferenceUtil.getInt("HUD_LOG_ID", 0);
            if (selectedLogId >= logButtons.length) {
                selectedLogId = 0;
            }

            backdrop = new BackView(getContext(), Color.WHITE);
            logView = new TextView(getContext());
            logView.setTextColor(Color.BLACK);

            // Buttons start hidden and unselected, each with a click listener bound to its index.
            for (int i = logButtons.length - 1; i >= 0; --i) {
                logButtons[i] = new Button(getContext());
                logButtons[i].setVisibility(View.INVISIBLE);
                logButtons[i].setBackgroundResource(android.R.drawable.radiobutton_off_background);
                logButtons[i].setOnClickListener(new LogIdClickListener(i));
            }

            logButtons[selectedLogId].setBackgroundResource(android.R.drawable.radiobutton_on_background);

            try {
                // The backdrop is made 70% opaque. Any Throwable from this is ignored, which
                // leaves the backdrop opaque.
                AppUtils.setAlpha(backdrop, 0.7F);
            } catch (Throwable _e) {
            }

            // Children are added in drawing order: backdrop beneath, text above it, buttons on
            // top.
            addView(backdrop);
            addView(logView);
            for (Button logButton : logButtons) {
                addView(logButton);
            }
        }

        @Override
        protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
            super.onLayout(isChanged, left, top, right, bottom);
            final int w = getWidth();
            final int h = getHeight();

            // The backdrop and the text both fill the whole view.
            if (backdrop != null) {
                backdrop.layout(0, 0, w, h);
            }
            if (logView != null) {
                logView.layout(0, 0, w, h);
            }

            // Text is re-set only when the width actually changes, not on every layout.
            if (lastWidth != w) {
                lastWidth = w;
                if (logView != null) {
                    // Re-set the text so it wraps to the new width
                    logView.setText(logView.getText());
                }
            }

            for (int i = logButtons.length - 1; i >= 0; --i) {
                // Buttons sit left to right in the top corner as squares of half the density scale. With
                // mDensity 100, button 0 spans 0–50 and button 1 spans 50–100, each 50 high.
                logButtons[i].layout(i * 50 * mDensity / 100, 0, (i + 1) * 50 * mDensity / 100, mDensity * 50 / 100);
            }
        }

        @Override
        @SuppressLint("InlinedApi")
        public boolean onTouchEvent(MotionEvent event) {
            // While the buttons are hidden, HUDViewBase also gets the event, but its result is
            // discarded.
            if (buttonsVisibility == View.INVISIBLE) {
                super.onTouchEvent(event);
            }

            // The result stays true for one- and two-pointer events, so the view consumes them.
            boolean result;
            // Gestures with more than two pointers go to HUDViewBase alone.
            if (event.getPointerCount() > 2) {
                result = super.onTouchEvent(event);
            } else {
                result = true;
                // The masked action and the pointer index from the action bits. Before Froyo the
                // index is always 0.
                final int action = event.getAction() & MotionEvent.ACTION_MASK;
                final int pointerUniqueId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT : 0;

                // While the buttons are shown, every event pushes the 4000 ms hide timer back.
                if (buttonsVisibility == View.VISIBLE) {
                    handler.removeCallbacks(hideButtonsTask);
                    handler.postDelayed(hideButtonsTask, 4000);

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // Only index 0 starts a gesture. It records the raw start point, the
                            // window position and the current text scroll.
                            if (pointerUniqueId == 0) {
                                // 0 - touch started, 1 - touch moved
                                mAction = 0;
                                mTouchStartX = (int) event.getRawX();
                                mTouchStartY = (int) event.getRawY();
                                mPosStart = getPosition();

                                savedScrollY = logView.getScrollY();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            final int deltaX = (int)(event.getRawX() - mTouchStartX);
                            final int deltaY = (int)(event.getRawY() - mTouchStartY);
                            // Movement of more than 1 px marks a drag and scrolls by the vertical
                            // delta from touch-down. For example, a drag of 100 px from scroll 40
                            // scrolls to 140.
                            if (Math.abs(deltaX) > 1 || Math.abs(deltaY) > 1) {
                                mAction = 1;
                                logView.scrollTo(0, savedScrollY + deltaY);
                            }
                            break;
                    }
                }

                // A release with mAction still 0 counts as a tap and toggles the buttons, whatever
                // their state was.
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mAction == 0) {
                            handler.removeCallbacks(hideButtonsTask);
                            // Hiding is posted, not run inline. Showing makes the buttons visible,
                            // schedules the hide in 4000 ms and copies the whole log to the
                            // clipboard.
                            if (buttonsVisibility == View.VISIBLE) {
                                buttonsVisibility = View.INVISIBLE;
                                handler.post(hideButtonsTask);
                            } else {
                                buttonsVisibility = View.VISIBLE;
                                for (Button logButton : logButtons) {
                                    logButton.setVisibility(View.VISIBLE);
                                }
                                requestLayout();
                                invalidate();

                                handler.postDelayed(hideButtonsTask, 4000);
                                copyToClipboard(logView.getText());
                            }
                        }
                        break;
                    // Events other than releases only request a new layout of the text.
                    default: logView.requestLayout();
                }
            }

            return result;
        }

        /**
         * Hides the buttons and resets savedScrollY to 0, which lets scrollToBottom resume
         * auto-scrolling.
         */
        private final Runnable hideButtonsTask = new Runnable() {
            @Override
            public void run() {
                for (Button logButton : logButtons) {
                    logButton.setVisibility(View.INVISIBLE);
                }
                buttonsVisibility = View.INVISIBLE;
                savedScrollY = 0;
                requestLayout();
                invalidate();
            }
        };

        class LogIdClickListener implements View.OnClickListener {
            private int logId;

            LogIdClickListener(int logId) {
                this.logId = logId;
            }

            @Override
            public void onClick(View v) {
                // Switching logs clears the text, moves the selection mark to this button and
                // saves the choice under "HUD_LOG_ID".
                logView.setText("");
                selectedLogId = logId;
                for (Button logButton : logButtons) {
                    logButton.setBackgroundResource(android.R.drawable.radiobutton_off_background);
                }

                logButtons[logId].setBackgroundResource(android.R.drawable.radiobutton_on_background);
                PreferenceUtil.setInt("HUD_LOG_ID", logId);
            }
        }
    }

    /**
     * A runnable that appends one line. Color 0 gives plain text with alternate shading, -1 parses
     * the line as HTML, and any other value sets a foreground color.
     */
    private class LogLine implements Runnable {
        String line;
        int color;

        LogLine(String line, int color) {
            this.line = line;
            this.color = color;
        }

        LogLine(String line) {
            this.line = line;
            this.color = 0;
        }

        @Override
        public void run() {
            if(logView != null){
                // The flag flips only while logView exists, so lines dropped after close do not
                // shift the shading.
                toggleFlag = !toggleFlag;
                // Adding 50 ms rounds to the nearest tenth of a second. For example, 12345 ms
                // becomes 12395, shown as "12.3", and 12360 becomes 12410, shown as "12.4".
                final long time = System.currentTimeMillis() - startTime + 50;
                final String time_str = "<b>" + time / 1000 + "." + time % 1000 / 100 + "</b> ";
                logView.append(Html.fromHtml(time_str));

                switch (color) {
                    case -1:
                        // HTML lines get no shading span, although they still flip the shading
                        // flag.
                        logView.append(TextUtils.concat(Html.fromHtml(line), "\n"));
                        scrollToBottom();
                        break;
                    case 0:
                        if (toggleFlag) {
                            logView.append(line + "\n");
                        } else {
                            final SpannableString sspn2 = new SpannableString(line + "\n");
                            sspn2.setSpan(new BackgroundColorSpan(0x5AFFFFA0), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            logView.append(sspn2);
                        }
                        scrollToBottom();
                        break;
                    default:
                        final SpannableString sspn = new SpannableString(line + "\n");
                        // Full alpha is ORed in, so an RGB value such as 0xFF0000 becomes
                        // 0xFFFF0000 and draws opaque.
                        sspn.setSpan(new ForegroundColorSpan(0xFF000000 | color), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!toggleFlag) {
                            sspn.setSpan(new BackgroundColorSpan(0x5AFFFFA0), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        logView.append(sspn);
                        scrollToBottom();
                        break;
                }
            }
        }
    }
}
