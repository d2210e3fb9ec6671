package com.talnemex.tv.market.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The VOD page's list of channel rows; each row scrolls its videos itself. */
public class VodCastListView extends ListView {

    public VodCastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
