/*
 * A callback that shows a message, with a flag saying whether the message blocks.
 */
package com.talnemex.baselib.activity;

public interface OnShowMessageListener {
    void showMessage(String msg, boolean blocking);
}
