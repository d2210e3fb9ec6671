package com.talnemex.tv.market.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The schedule's list of channel rows. The rows leave their touches to it: a horizontal drag, or
 * the remote's left and right keys (half an hour a press), move the time line of all rows.
 */
public class ScheduleCastListView extends ListView {

    private static final int KEY_STEP = 360;

    private ScheduleRowView.OnOffsetChangeListener m_Listener;
    private int m_Offset;
    private float m_LastX = -1f;

    public ScheduleCastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOffsetChangeListener(ScheduleRowView.OnOffsetChangeListener listener) {
        m_Listener = listener;
    }

    private void moveBy(int dx) {
        m_Offset = Math.max(0, m_Offset + dx);
        if (m_Listener != null) m_Listener.OnOffsetChange(m_Offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_LastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_LastX >= 0) moveBy((int) (m_LastX - ev.getX()));
                m_LastX = ev.getX();
                break;
            default:
                m_LastX = -1f;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            moveBy(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? KEY_STEP : -KEY_STEP);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
