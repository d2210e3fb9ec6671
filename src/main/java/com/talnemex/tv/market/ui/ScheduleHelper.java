package com.talnemex.tv.market.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talnemex.R;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The schedule grid: one row per channel with its casts laid out on a common time line that starts
 * an hour before now, a ruler above, and one horizontal offset that the list's scrolling moves for
 * every row and the ruler.
 */
public class ScheduleHelper implements ScheduleRowView.OnOffsetChangeListener {

    private static final String TAG = "ScheduleHelper";

    public static class ScheduleChannel {
        /** Pixels per millisecond of the time line: an hour is 720 px. */
        public static final double LENGTH_RATIO = 0.0002;

        public String m_Id;
        public String m_Name;
        public ArrayList<Cast> m_Casts = new ArrayList<Cast>();
        public String m_Url;
        public Bitmap m_Preview;

        public ScheduleChannel(String a_Id, String a_Name, String a_Url) {
            m_Id = a_Id;
            m_Name = a_Name;
            m_Url = a_Url;
        }

        /** The x of a_Time on a time line that starts at a_StartTime. */
        public static int toPixels(long a_Time, long a_StartTime) {
            return (int) ((a_Time - a_StartTime) * LENGTH_RATIO);
        }
    }

    private final ArrayList<ScheduleChannel> m_Channels = new ArrayList<ScheduleChannel>();
    private final ScheduleRulerView m_Ruler;
    private final ArrayAdapter<ScheduleChannel> m_ListAdapter;
    private final long m_StartTime;
    private int m_Offset;

    public ScheduleHelper(Activity a_Activity, ScheduleRulerView a_Ruler, ScheduleCastListView a_CastListView) {
        // The rows draw now at UTC shifted by the local zone; the line starts on the hour before it.
        Time tm = new Time("UTC");
        tm.setToNow();
        long now = tm.toMillis(false);
        now += TimeZone.getDefault().getOffset(now);
        m_StartTime = now - now % 3600000L - 3600000L;
        m_Ruler = a_Ruler;
        m_Ruler.setStartTimeAndOffset(m_StartTime, 0);
        m_ListAdapter = new ArrayAdapter<ScheduleChannel>(a_Activity, R.layout.schedule_row, m_Channels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.schedule_row, parent, false);
                ScheduleRowView rv = (ScheduleRowView) row.findViewById(R.id.schedule_row_view);
                rv.setChannelAndOffset(getItem(position), m_Offset, m_StartTime);
                rv.invalidate();
                return row;
            }
        };
        a_CastListView.setOnOffsetChangeListener(this);
        a_CastListView.setAdapter(m_ListAdapter);
    }

    /** Adds the channel, or replaces the one with the same id in its place, with its casts. */
    public void AddChannel(String a_Id, String a_Name, String a_Url, ArrayList<Cast> a_Casts) {
        LogTv.v(TAG, "Adding channel " + a_Id);
        ScheduleChannel ch = new ScheduleChannel(a_Id, a_Name, a_Url);
        // The rows draw now on the local scale (UTC shifted by the zone): the casts go on the same.
        final TimeZone tz = TimeZone.getDefault();
        for (Cast c : a_Casts) {
            ch.m_Casts.add(new Cast(c.mName, c.mBegin + tz.getOffset(c.mBegin), c.mEnd + tz.getOffset(c.mEnd)));
        }
        int i = 0;
        while (i < m_Channels.size() && !m_Channels.get(i).m_Id.equals(a_Id)) i++;
        if (i < m_Channels.size()) {
            m_Channels.set(i, ch);
        } else {
            m_Channels.add(ch);
        }
        m_ListAdapter.notifyDataSetChanged();
    }

    public int getOffset() {
        return m_Offset;
    }

    /** Moves every row and the ruler to a_Offset; the grid does not go before its start. */
    @Override
    public void OnOffsetChange(int a_Offset) {
        m_Offset = Math.max(0, a_Offset);
        m_Ruler.setStartTimeAndOffset(m_StartTime, m_Offset);
        m_ListAdapter.notifyDataSetChanged();
    }
}
