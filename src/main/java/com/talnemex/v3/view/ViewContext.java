package com.talnemex.v3.view;

import android.app.Activity;

/**
 * What a bound view needs from its host: the activity it is shown in (null once the host has
 * none).
 */
public interface ViewContext {
    Activity getActivity();
}
