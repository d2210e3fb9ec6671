package com.talnemex.utils.http;

import android.os.Bundle;

/**
 * Told when the server answers 304: the cached page for the task's extras is still current.
 */
public interface OnCachedPageRecieveListener {

    void onCachedPageRecieve(Bundle extras);
}
