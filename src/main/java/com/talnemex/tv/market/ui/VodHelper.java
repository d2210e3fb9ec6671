/*
 * Feeds a list of video-on-demand channels to a VodCastListView. The channel data lives in a
 * static list inside CastListAdapter, which the ArrayAdapter base class also uses, so every
 * adapter and helper instance sees and changes the same channels. The AddChannel overloads replace
 * any channel that has the same id, and setCasts appends casts to a channel it finds; each
 * notifies the adapter so that getView rebinds the rows. The constructor sets the static row
 * height before creating the adapter and wires the Activity in as the play listener.
 */
package com.talnemex.tv.market.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnemex.R;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.fragments.AccountChannelsListFragment3D;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodHelper {

    public static class CastListAdapter extends ArrayAdapter<VodChannel> {

        ExecutorService m_ExecutorService = null;
        public AccountChannelsListFragment3D.PlayVodVideoListener m_PVlistener = null;

        public int m_Offset;

        /**
         * Linear search that returns the first channel whose id matches by content, or null when
         * none does. A null a_ChannelId, or a channel whose m_Id is null, makes contentEquals
         * throw NullPointerException.
         */
        public VodChannel FindChannel (String a_ChannelId) {
            if (m_Channels != null){
                int sz = m_Channels.size();
                for (int i=0; i < sz; i++){
                    if (m_Channels.get(i).m_Id.contentEquals(a_ChannelId)){
                        return m_Channels.get(i);
                    }
                }
            }
            return null;
        }

        /**
         * Static, so it outlives any one helper and is shared by all adapters; it is the same list
         * that is handed to the ArrayAdapter constructor.
         */
        private static final ArrayList<VodChannel> m_Channels = new ArrayList<VodChannel>();

        @Override
        public int getCount() {
            return m_Channels.size();
        }

        public CastListAdapter (Context context) {
            super (context, R.layout.vod_row, m_Channels);
            this.context = context;
            m_ExecutorService = Executors.newSingleThreadExecutor();
        }
        private final Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                LayoutInflater inflater = (LayoutInflater) context .getSystemService (Context.LAYOUT_INFLATER_SERVICE);

                View rowView = convertView;

                VodRowView cv = null;
                TextView channel_name = null;
                if (rowView == null){
                    try {
                        rowView = inflater.inflate(R.layout.vod_row, parent, false);
                        cv = ((VodRowView) rowView.findViewById(R.id.vod_row_view));
                        channel_name = (TextView) rowView.findViewById(R.id.vodtitle);

                        ViewGroup.LayoutParams params = cv.getLayoutParams();
                        params.height = m_RowHeight;
                        cv.setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    cv = ((VodRowView) rowView.findViewById(R.id.vod_row_view));
                    channel_name = (TextView) rowView.findViewById(R.id.vodtitle);
                }

                cv.setPlayVodVideoListener (m_PVlistener);
                cv.setChannel(m_Channels.get(position));
                channel_name.setText(m_Channels.get(position).m_Name);

                return rowView;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private Activity m_Activity;
    private VodCastListView m_ListView;
    private CastListAdapter m_ListAdapter;

    private static int m_RowHeight;

    private static final String TAG = "VodHelper";

    public static class VodChannel {
        public String m_Id;
        public String m_Name;
        public ArrayList<ItemUi> m_Casts;
        public String m_Url;
        public Bitmap m_Preview;
        public int m_Offset;

        /**
         * A null cast list is replaced by an empty one so that setCasts can append to it.
         */
        public VodChannel (String a_Id, String a_Name, ArrayList<ItemUi> a_Casts, Bitmap a_Preview) {
            m_Id = a_Id;
            m_Name = a_Name;
            m_Casts = a_Casts;
            if (m_Casts == null)
                m_Casts = new ArrayList<ItemUi>();

            m_Preview = a_Preview;
            m_Offset = 0;
        }

        /**
         * Same as the bitmap form, but stores a Url; m_Preview stays null.
         */
        public VodChannel (String a_Id, String a_Name, ArrayList<ItemUi> a_Casts, String a_Url) {
            m_Id = a_Id;
            m_Name = a_Name;
            m_Casts = a_Casts;
            if (m_Casts == null)
                m_Casts = new ArrayList<ItemUi>();

            m_Url = a_Url;
            m_Offset = 0;
        }

        public static final double LENGTH_RATIO = 0.0002;
    }

    /**
     * An existing channel with the same id is removed and the new one is appended, so an update
     * moves the channel to the end and drops its casts.
     */
    public void AddChannel (String a_Id, String a_Name, Bitmap a_Preview) {
        LogTv.v (TAG, "Adding channel "+a_Id);
        VodChannel ch = m_ListAdapter.FindChannel(a_Id);
        if (ch != null) {
            CastListAdapter.m_Channels.remove(ch);
        }
        CastListAdapter.m_Channels.add (new VodChannel (a_Id, a_Name, null, a_Preview));
        m_ListAdapter.notifyDataSetChanged();
    }

    public void AddChannel (String a_Id, String a_Name, String a_Url) {
        LogTv.v (TAG, "Adding channel "+a_Id);
        VodChannel ch = m_ListAdapter.FindChannel(a_Id);
        if (ch != null) {
            CastListAdapter.m_Channels.remove(ch);
        }
        CastListAdapter.m_Channels.add (new VodChannel (a_Id, a_Name, null, a_Url));
        m_ListAdapter.notifyDataSetChanged();
    }

    /**
     * The channel is first replaced with an empty cast list and a_Casts is then appended, so old
     * casts are not kept; the calls it makes already notify the adapter.
     */
    public void AddChannel (String a_Id, String a_Name, String a_Url, ArrayList<ItemUi> a_Casts) {
        LogTv.v (TAG, "Adding channel "+a_Id);
        AddChannel (a_Id, a_Name, a_Url);
        setCasts(a_Id, a_Casts);
        m_ListAdapter.notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so calling this twice with the same list duplicates the casts.
     * An unknown id or a missing adapter changes nothing. A null a_Casts throws from the log call,
     * which sits outside the try.
     */
    public void setCasts (String a_ChannelId, ArrayList<ItemUi> a_Casts) {
        LogTv.v (TAG, "setting casts for "+a_ChannelId+", casts = "+a_Casts.toString());
        try {
            if (m_ListAdapter != null) {
                VodChannel ch = m_ListAdapter.FindChannel(a_ChannelId);
                if (ch != null) {
                    if (ch.m_Casts != null) {
                        ch.m_Casts.addAll(a_Casts);
                        m_ListAdapter.notifyDataSetChanged();
                    } else {
                        LogTv.e(TAG, "error adding casts, channel.m_Casts = null!");
                    }
                }
            }
        } catch (Throwable e) {
                e.printStackTrace();
            }
    }

    public VodHelper (Activity a_Activity, VodCastListView a_CastListView) {
        LogTv.v (TAG, "VodHelper");
        m_Activity = a_Activity;
        // Static, so the resources of the most recent helper's Activity set the row height for
        // every adapter.
        m_RowHeight = (int)m_Activity.getResources().getDimension(R.dimen.VOD_ROW_HEIGHT);
        m_ListView = a_CastListView;

        m_ListAdapter = new CastListAdapter (m_Activity);
        // If the Activity does not implement PlayVodVideoListener, the error is logged and rows
        // get a null listener.
        try {
            m_ListAdapter.m_PVlistener = (AccountChannelsListFragment3D.PlayVodVideoListener) m_Activity;
        } catch (ClassCastException e) {
            LogTv.e(TAG, m_Activity.toString() + " must implement PlayVodVideoListener");
        }

        m_ListView.setAdapter (m_ListAdapter);
        LogTv.v (TAG, "VodHelper end");
    }

}
