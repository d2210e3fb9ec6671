/*
 * Collects statistic messages that arrive as parcels, filters them by numeric id and queues them
 * as strings until a caller drains them. The public push reads an int id and a string from the
 * parcel and passes them on. The private push keeps ids 1 and 2 unchanged, rewrites id 3 so that
 * its http URL appears Base64-encoded, and drops any other id or empty message. pull empties the
 * shared queue, so each message is returned at most once.
 */
package com.VelsaRix;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

public class MediaPlayerNativeStatistic
{
    private final String TAG = getClass().getName();
    private final static boolean mEnableLogging = false;
    
    private final static int STATISTIC_PLAYBACK_ID          = 1;
    private final static int STATISTIC_PLAYBACK_ERROR_ID    = 2;
    private final static int STATISTIC_STREAM_ID            = 3;
    
    /**
     * Shared by push and pull; drainTo removes the elements it returns, so a message is never
     * handed out twice.
     */
    LinkedBlockingQueue<String> mQueue = new LinkedBlockingQueue<String>();
    
    public void push(Parcel data)
    {
        // Rewinds so the id and message are read from the start wherever the writer left the
        // position; the parcel is recycled afterwards and must not be reused by the caller.
        data.setDataPosition(0);
        final int id = data.readInt();
        final String msg = data.readString();
        push(id, msg);
        data.recycle();
    }
    
    public String[] pull()
    {
        // Returns null, not an empty array, when nothing is queued.
        String[] items = null;
        final int size = mQueue.size();
        if (size > 0)
        {
            final ArrayList<String> drained = new ArrayList<String>(size);
            mQueue.drainTo(drained);
            items = drained.toArray(new String[0]);
        }
        return items;
    }
    
    @SuppressLint("NewApi")
    private void push(int id, String msg)
    {
        if (TextUtils.isEmpty(msg))
        {
            return;
        }
        
        if (id == STATISTIC_STREAM_ID)
        {
            final int idStart = msg.indexOf("http://");
            final int idEnd = msg.indexOf(";");
            
            if (idStart > 0 && idEnd > 0)
            {
                // Hide the stream URL by replacing it with its Base64 form
                final String url = msg.substring(idStart, idEnd);
                
                String urlEncode = "";
                if (!TextUtils.isEmpty(url))
                {
                    byte[] b = url.getBytes();
                    urlEncode = Base64.encodeToString(b, Base64.NO_PADDING | Base64.NO_WRAP);
                }
                final String msgHide = msg.replaceFirst(Pattern.quote(url), urlEncode);
                msg = msgHide;
            }
        }
        else if (id != STATISTIC_PLAYBACK_ID && id != STATISTIC_PLAYBACK_ERROR_ID)
        {
            return;
        }
        
        mQueue.add(msg);
    }
}
