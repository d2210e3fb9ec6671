/*
 * Holds the start and end of the running EPG event, both as epoch milliseconds and as time strings
 * in the device's time format. setEvent replaces all four values together and then notifies every
 * binding.
 */
package com.talnemex.viewmodel.player;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.DateFormatHelper;
import com.talnemex.v3.items.RawEventItem;
import com.talnemex.viewmodel.ContextDependentViewModel;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

import java.util.Date;

/**
 * Stores current event info
 */
public class CurrentEvent extends ContextDependentViewModel {

    private long mStartTime;
    private long mEndTime;
    private String mStartAt;
    private String mEndAt;

    protected CurrentEvent(@NonNull final ViewModelContextDeprecated context) {
        super(context);

    }

    @Bindable
    public String getEndAt() {
        return mEndAt;
    }

    public long getEndTime() {
        return mEndTime;
    }

    @Bindable
    public String getStartAt() {
        return mStartAt;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Sets currently running event
     * @param currentEvent EPG event of current channel
     */
    public void setEvent(final RawEventItem currentEvent) {
        Date startAt = DateFormatHelper.EMPTY_DATE;
        Date endAt = DateFormatHelper.EMPTY_DATE;
        // A null event leaves both dates at EMPTY_DATE, which leads to the empty branch below.
        if (currentEvent != null) {
            startAt = currentEvent.getStartAt();
            endAt = currentEvent.getEndAt();
        }

        // Only the end date is checked, by reference, against EMPTY_DATE; otherwise all four
        // fields become zero or empty strings.
        if (endAt != DateFormatHelper.EMPTY_DATE) {
            // DateFormat.getTimeFormat follows the device's 12 or 24 hour setting.
            mStartAt = DateFormat.getTimeFormat(ApplicationBase.getInstance()).format(startAt);
            mEndAt = DateFormat.getTimeFormat(ApplicationBase.getInstance()).format(endAt);
            mStartTime = startAt.getTime();
            mEndTime = endAt.getTime();
        } else {
            mStartTime = 0;
            mEndTime = 0;
            mStartAt = "";
            mEndAt = "";
        }
        // notifyChange signals every bindable property, not just the two getters marked @Bindable.
        notifyChange();
    }
}
