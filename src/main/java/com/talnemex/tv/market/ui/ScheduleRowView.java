/*
 * Draws one channel row of a time-based schedule. Each cast becomes a rounded white box, placed by
 * converting its begin and end times to pixels relative to a start time and shifting left by a
 * scroll offset; its name is wrapped and trimmed to fit. A green line marks the current time, and
 * a grey square at the left shows the channel's preview bitmap or an image loaded from its Url.
 * The size constants are static and every constructor rewrites them from dimension resources, so
 * all rows share them. setChannelAndOffset must run before the first onDraw, which reads the
 * channel without a null check.
 */
package com.talnemex.tv.market.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.utils.LogTv;

import java.util.TimeZone;

public class ScheduleRowView extends View {

    /**
     * Pixel sizes shared by every row; each construction overwrites them with the same resource
     * values.
     */
    public static int ROW_HEIGHT;
    public static int ROW_ROUNDING;
    public static int CAST_HEIGHT;
    public static int NOW_LINE_WIDTH;
    public static int ROW_TEXT_SIZE;
    public static int ROW_DELIMITER_SIZE;

    Paint paint;
    Paint text_paint;

    float xpos;
    float ypos;

    ScheduleHelper.ScheduleChannel m_Channel = null;
    int m_Offset = 0;
    long m_StartTime = 0L;
    int m_CurWidth = 0;
    int m_CurHeight = 0;

    Paint IconBackPaint;

    private static final String TAG="ScheduleRowView";

    public interface OnOffsetChangeListener{
        public void OnOffsetChange (int a_Offset);
    }

    OnOffsetChangeListener m_OnOffsetChangeListener = null;

    boolean m_NeedRedraw = true;

    public ScheduleRowView(Context context) {
        super(context);

        AdjustMetrics ();
    }

    public ScheduleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        AdjustMetrics ();
    }

    public ScheduleRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        AdjustMetrics ();
    }

    /**
     * Converts each dimension to whole pixels by truncation and builds the paints that onDraw
     * uses.
     */
    void AdjustMetrics () {
        ROW_ROUNDING = (int)getResources ().getDimension(R.dimen.ROW_ROUNDING);
        NOW_LINE_WIDTH = (int)getResources ().getDimension(R.dimen.NOW_LINE_WIDTH);
        ROW_HEIGHT = (int)getResources ().getDimension(R.dimen.ROW_HEIGHT);
        CAST_HEIGHT = (int)getResources ().getDimension(R.dimen.CAST_HEIGHT);
        ROW_TEXT_SIZE = (int)getResources ().getDimension(R.dimen.ROW_TEXT_SIZE);
        ROW_DELIMITER_SIZE = (int)getResources ().getDimension(R.dimen.ROW_DELIMITER_SIZE);

        paint = new Paint ();
        now_paint = new Paint ();
        now_paint.setColor(Color.GREEN);

        text_paint = new Paint ();

        paint.setColor(Color.WHITE);
        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(ROW_TEXT_SIZE);

        IconBackPaint = new Paint ();
        IconBackPaint.setColor(0xFFAAAAAA);
        m_BackColor = getContext().getResources().getColor(R.color.schedule_back);
    }

    /**
     * Returns false so touches are not consumed and pass on to the parent.
     */
    @Override
    public boolean onTouchEvent (MotionEvent me) {
        LogTv.v ("MotionEventRow", me.toString());
        return false;
    }

    /**
     * Does not invalidate; the new channel and times appear on the next draw, unlike setOffset,
     * which redraws at once.
     */
    public void setChannelAndOffset (ScheduleHelper.ScheduleChannel a_Channel, int a_Offset, long a_StartTime) {
        m_Channel = a_Channel;
        m_Offset = a_Offset;
        m_StartTime = a_StartTime;
    }

    public void setOffset (int a_Offset) {
        m_Offset = a_Offset;
        invalidate();
    }

    Paint now_paint;
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor (m_BackColor);

        int surf_width = getWidth ();

        if (m_Channel.m_Casts != null) {
            for (Cast cs : m_Channel.m_Casts) {
                // Both edges use the same time-to-pixel conversion against m_StartTime and are
                // then shifted by the offset, so the visible window starts m_Offset pixels in.
                int start  = ScheduleHelper.ScheduleChannel.toPixels(cs.mBegin, m_StartTime) - m_Offset;
                int finish = ScheduleHelper.ScheduleChannel.toPixels(cs.mEnd, m_StartTime) - m_Offset;

                // Drawn when either edge lies strictly inside the view or the cast covers it
                // fully. E.g. with width 800, start -100 and finish 900 pass on the last test,
                // while start -300 and finish -50 are skipped.
                if (start > 0 && start < surf_width || finish > 0 && finish < surf_width || (start <= 0 && finish >= surf_width)) {
                    // If the cast is shorter than the delimiter gap, finish moves to start +
                    // delimiter so the box gets zero width instead of a negative one. E.g.
                    // delimiter 2, start 100 and finish 101 give finish 102.
                    if (finish - ROW_DELIMITER_SIZE -start < 0){
                        LogTv.e (TAG, "Zero length cast rect!");
                        finish = start + ROW_DELIMITER_SIZE;
                    }

                    // The right edge stops ROW_DELIMITER_SIZE pixels short of the cast's end,
                    // leaving a gap before the next cast.
                    RectF rect = new RectF(start, 0f, finish - ROW_DELIMITER_SIZE, CAST_HEIGHT);
                    canvas.drawRoundRect (rect, ROW_ROUNDING, ROW_ROUNDING, paint);

                    TextPaint mTextPaint = new TextPaint (text_paint);

                    StaticLayout mTextLayout = null;
                    int i = finish-start;
                    try {
                        // The text width is the full span minus the corner rounding on both sides,
                        // clamped at zero.
                        int width = i - ROW_ROUNDING * 2;
                        if (width < 0){
                            width = 0;
                            LogTv.e (TAG, "Zero length cast!");
                        }

                        mTextLayout = new StaticLayout(cs.mName, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                        // height of one text line
                        float sz = mTextLayout.getLineTop (1);

                        int lines_count = mTextLayout.getLineCount();

                        if (lines_count * sz > CAST_HEIGHT - ROW_ROUNDING * 2) {
                            int trunc_offset = mTextLayout.getLineStart((int) ((CAST_HEIGHT - ROW_ROUNDING * 2) / sz));
                            tr = cs.mName;
                            tr = tr.substring(0, Math.max(0, trunc_offset - 4));
                            tr += "...";
                            mTextLayout = new StaticLayout(tr, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    canvas.save();
                    // The text starts inside the rounded corners; save and restore undo the shift
                    // before the next cast.
                    canvas.translate(start+ROW_ROUNDING, ROW_ROUNDING);
                    mTextLayout.draw(canvas);
                    canvas.restore();
                }
            }
        }

        // draw now()

        Time tm = new Time ("UTC");
        tm.setToNow();

        // toMillis gives UTC epoch milliseconds. Adding the default zone's offset at that instant
        // shifts the value to local wall-clock time before the same pixel conversion the casts
        // use.
        long tm_long = tm.toMillis(false);

        int now_line_pos = ScheduleHelper.ScheduleChannel.toPixels(tm_long + TimeZone.getDefault().getOffset(tm_long), m_StartTime) - m_Offset;

        RectF rect = new RectF(now_line_pos, 0f, now_line_pos + NOW_LINE_WIDTH, ROW_HEIGHT);
        canvas.drawRect(rect, now_paint);

        // draw now() end

        RectF IconBackRc = new RectF(0f, 0f, ROW_HEIGHT, ROW_HEIGHT);
        // Drawn after the casts and the now line, so this ROW_HEIGHT square covers the row's left
        // end.
        canvas.drawRect(IconBackRc, IconBackPaint);

        // A preview bitmap takes priority over a Url. It is scaled evenly to CAST_HEIGHT tall,
        // e.g. a 120-pixel bitmap with CAST_HEIGHT 60 is drawn at half size. The Url image is
        // fitted into a CAST_HEIGHT square.
        if (m_Channel.m_Preview != null) {
            float h = m_Channel.m_Preview.getHeight();
            float scale = CAST_HEIGHT / h;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            canvas.drawBitmap(m_Channel.m_Preview, matrix, null);
        } else if(m_Channel.m_Url != null){
            Drawable img = Application.getInstance().getImageManager().getDrawable(m_Channel.m_Url);
            img.setBounds(0, 0, CAST_HEIGHT, CAST_HEIGHT);
            img.draw(canvas);
        }
    }

    /**
     * Reused between draws to hold the truncated cast name.
     */
    String tr = "";
    int m_BackColor;
    public void setOnOffsetChangeListener (OnOffsetChangeListener listener) {
        m_OnOffsetChangeListener = listener;
    }
}
