/*
 * Runnable that calls preload on its view; scheduleRefresh posts it after each refresh delay.
 */
package com.talnemex.widgets;

class PreloadRunnable implements Runnable {
    final BaseImageView view;

    PreloadRunnable(BaseImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.preload();
    }
}
