package com.talnemex.tv.market.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.talnemex.R;

import java.util.TimeZone;

/** The schedule's time ruler: a mark and the time at every half hour of the visible part. */
public class ScheduleRulerView extends View {

    private static final long HALF_HOUR = 1800000L;

    private final Paint m_Paint = new Paint();
    private long m_StartTime;
    private int m_Offset;

    public ScheduleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Paint.setColor(Color.WHITE);
        m_Paint.setTextSize(getResources().getDimension(R.dimen.ROW_TEXT_SIZE));
    }

    public void setStartTimeAndOffset(long a_StartTime, int a_Offset) {
        m_StartTime = a_StartTime;
        m_Offset = a_Offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.schedule_back));
        // The start time is local time kept on the UTC scale, so it is formatted as UTC.
        java.text.DateFormat fmt = DateFormat.getTimeFormat(getContext());
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (long t = m_StartTime; ; t += HALF_HOUR) {
            int x = ScheduleHelper.ScheduleChannel.toPixels(t, m_StartTime) - m_Offset;
            if (x > getWidth()) break;
            if (x < 0) continue;
            canvas.drawLine(x, 0, x, getHeight(), m_Paint);
            canvas.drawText(fmt.format(t), x + 4, getHeight() - 4, m_Paint);
        }
    }
}
