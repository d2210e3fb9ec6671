package com.talnemex.v3.holders

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.smartphone.R
import com.talnemex.widgets.BaseImageView

/** The views of a details stub screen (R.layout.activity_stub_details): its toolbar, preview and list. */
class StubDetailsHolder(val activity: Activity) {
    val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
    val preview: BaseImageView = activity.findViewById(R.id.preview)
    val list: RecyclerView = activity.findViewById(R.id.list)
}
