package com.talnemex.utils.http.tasks;

import android.os.Bundle;

/**
 * Failure outcomes of a content download, each with the task's extras.
 */
public interface ContentDownloadEventsListener {

    void onNeedAuth(Bundle extras);

    void onFailure(Bundle extras);
}
