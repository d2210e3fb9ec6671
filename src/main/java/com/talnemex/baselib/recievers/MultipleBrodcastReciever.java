/*
 * Fans one broadcast out to this app's other receivers. onReceive may swap the incoming action for
 * a lookup action via ACTIONS and asks the PackageManager which receivers declare that action. It
 * keeps those in this package other than this class, builds each by reflection, and passes each
 * the original intent, catching each receiver's failure on its own.
 */
package com.talnemex.baselib.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MultipleBrodcastReciever extends BroadcastReceiver {

    // Maps an incoming action to the action used to look up the receivers to dispatch to
    private static final Hashtable<String, String> ACTIONS = new Hashtable<>();

    static {
        // Other receivers here must register for the compat action to be found for an install
        // referrer; unmapped actions are looked up unchanged.
        ACTIONS.put("com.android.vending.INSTALL_REFERRER", "com.android.vending.INSTALL_REFERRER_COMPAT");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTv.d(this, "Handle multiple broadcast recievers");
        String action = intent.getAction();
        String packageName = context.getPackageName();
        if (ACTIONS.containsKey(action)) {
            // Only the lookup uses the swapped action; each receiver still gets the original
            // intent with its own action and extras.
            action = ACTIONS.get(action);
        }
        final List<ResolveInfo> broadcastRecievers = context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0);

        List<BroadcastReceiver> recievers = findRecievers(broadcastRecievers, action, packageName);

        LogTv.d(this, "Handle multiple broadcast recievers. Found - ", recievers);
        for (BroadcastReceiver broadcastReciever : recievers) {
            handleReciever(broadcastReciever, context, intent);
        }
    }

    /**
     * The catch keeps one throwing receiver from stopping the ones after it; onReceive ignores the
     * returned flag.
     */
    private boolean handleReciever(BroadcastReceiver broadcastReciever, Context context, Intent intent) {
        boolean result = true;
        try {
            broadcastReciever.onReceive(context, intent);
        } catch (Throwable t) {
            LogTv.e(this, "error in broadcast reciever - ", broadcastReciever, ". Exception - ", t);
            result = false;
        }
        return result;
    }

    private List<BroadcastReceiver> findRecievers(List<ResolveInfo> broadcastRecievers, String action, String packageName) {
        List<BroadcastReceiver> recievers = new ArrayList<>();
        String className = getClass().getName();
        for (ResolveInfo info : broadcastRecievers) {
            if (info.activityInfo.packageName.equals(packageName)) { // same package
                // Skipping this class keeps it from building and calling itself again without end.
                if (!TextUtils.equals(className, info.activityInfo.name)) { // and not me
                    try {
                        // Needs a public no-argument constructor; a class that can't be loaded or
                        // built is logged and skipped.
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                        recievers.add(receiver);
                    } catch (Exception e) {
                        LogTv.d(this, e);
                    }
                }
            }
        }
        return recievers;
    }
}
