/*
 * Empty abstract BroadcastReceiver that BaseRecieverLaunchActivity extends, adding nothing.
 */
package com.talnemex.baselib.recievers;

import android.content.BroadcastReceiver;

public abstract class BaseReciever extends BroadcastReceiver {

}
