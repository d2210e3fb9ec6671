/*
 * Receives console commands such as "#log-enable" in the command extra and dispatches them to
 * small receivers held in mHandlers. onReceive takes the text after the last '#' and looks it up;
 * if that misses, the first word becomes the command and the rest is stored as an "args" extra on
 * the same intent. Handlers then reread the full command text, so a value can arrive either as
 * that trailing argument or as the segment before the command, as in "#3#setp". setAccountUrl and
 * showMessage are empty hooks for subclasses, and makeConsoleCommand builds the intents this
 * receiver reads.
 */
package com.talnemex.baselib.recievers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class ConsoleCommandHandlerBase extends BroadcastReceiver {

    public static final String KEY_COMMAND = "command";
    public static final String SPLIT_SYMBOL = "#";
    public static final String SEND_LOG = SPLIT_SYMBOL + "send-log";

    public static final String ACTION_ADD_ALL_FREE_CHANNELS = "add_all_free_ch";

    private static final String C_PLAYER_INFO = "pinfo";

    private static final String C_LOG_ENABLE = "log-enable";
    private static final String C_LOG_DISABLE = "log-disable";
    private static final String C_HOST_SET = "dev-host-set";
    private static final String C_HOST_DEFAULT = "dev-host-default";
    private static final String C_SET_PLAYER = "setp";
    private static final String C_DEBUG_WINDOW = "dbg";
    private static final String C_TEST_MODE = "testmode";
    private static final String C_RUN_TESTS = "testing";

    private static final String C_SEND_LOG = "send-log";

    protected final Context mContext;
    protected final String TAG = getClass().getName();
    /**
     * Maps command name to handler; enable/disable pairs share one instance, which tells them
     * apart from the full command text.
     */
    protected final Map<String, BroadcastReceiver> mHandlers;
    protected final String mCategory;

    public ConsoleCommandHandlerBase(final Context ctx) {
        mContext = ctx;
        mCategory = ctx.getString(R.string.app_name);
        mHandlers = new HashMap<String, BroadcastReceiver>();
        final SetLogEnable logEnable = new SetLogEnable();
        mHandlers.put(C_LOG_DISABLE, logEnable);
        mHandlers.put(C_LOG_ENABLE, logEnable);

        final SetAccountUrl accountUrl = new SetAccountUrl();
        mHandlers.put(C_HOST_SET, accountUrl);
        mHandlers.put(C_HOST_DEFAULT, accountUrl);

        mHandlers.put(C_SET_PLAYER, new SetPlayerType());
        mHandlers.put(C_DEBUG_WINDOW, new ShowDebugWindow());
        mHandlers.put(C_PLAYER_INFO, new ShowPlayerInfo());
        mHandlers.put(C_TEST_MODE, new SwitchTestMode());
        mHandlers.put(C_RUN_TESTS, new RunTests());
    }

    protected void setAccountUrl(final String value) {
    }

    protected void showMessage(final String value) {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String dev_setting = intent.getStringExtra(KEY_COMMAND);
        if (!TextUtils.isEmpty(dev_setting)) {
            // Example: "#setp 2" splits to ["", "setp 2"]; "setp 2" misses the map, so it is split
            // on spaces into "setp" with args "2". A bare "#" splits to an empty array, hence the
            // length check.
            final String[] commands = dev_setting.split(SPLIT_SYMBOL);
            if (commands.length > 0) {
                final String command = commands[commands.length - 1];
                BroadcastReceiver proc = mHandlers.get(command);
                if (null == proc) {
                    final String[] cmds = command.split(" ");
                    if (cmds.length > 1) {
                        proc = mHandlers.get(cmds[0]);
                        // Everything after the first word, trimmed, so "dbg  30" yields "30".
                        final String args = command.substring(cmds[0].length()).trim();
                        intent.putExtra("args", args);
                    }
                }
                if (null != proc) {
                    // Handlers receive mContext, not the broadcast's context.
                    proc.onReceive(mContext, intent);
                }
            }
        }
    }

    protected static String checkRawUrlString(final String rawUrl) {
        String url;
        if (TextUtils.isEmpty(rawUrl)) {
            url = "";
        } else if (rawUrl.startsWith("http")) {
            url = rawUrl;
        } else {
            final int pos = rawUrl.indexOf("//");
            if (pos < 0) {
                url = "http://" + rawUrl;
            } else {
                url = "http:" + rawUrl.substring(pos);
            }
        }
        return url;
    }

    private class SetLogEnable extends BroadcastReceiver {
        private static final String LOG_ENABLE = SPLIT_SYMBOL + C_LOG_ENABLE;

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // Enabled only when the whole command is exactly "#log-enable"; "#log-disable" and
            // also "#x#log-enable" both disable logging.
            final boolean is_enable = TextUtils.equals(LOG_ENABLE, intent.getStringExtra(KEY_COMMAND));
            LogTv.setLogEnable(is_enable);
            showMessage(is_enable ? "log enabled" : "log disabled");
        }
    }

    private class SetAccountUrl extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // the host is the argument before the command: #<url>#dev-host-set
            String url = null;
            final String data = intent.getStringExtra(KEY_COMMAND);
            final String[] commands = data.split(SPLIT_SYMBOL);
            if (commands.length > 2) {
                url = checkRawUrlString(commands[commands.length - 2]);
            }
            setAccountUrl(url);
            showMessage("New host: " + url);
        }
    }

    private class SetPlayerType extends BroadcastReceiver {

        private static final int DEF_PLAYER_TYPE = 0;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String data = intent.getStringExtra(KEY_COMMAND);
            if (!TextUtils.isEmpty(data)) {
                final String[] commands = data.split(SPLIT_SYMBOL);
                // The value comes from args first, else from the segment before the command, else
                // 0: "#setp 2" and "#2#setp" both give 2, while "#setp" parses commands[0], which
                // is "", with default 0.
                int player_type = DEF_PLAYER_TYPE;
                final String args = intent.getStringExtra("args");
                if (!TextUtils.isEmpty(args)) {
                    player_type = Util.ParseInt(args, player_type);
                } else if (commands.length >= 2) {
                    player_type = Util.ParseInt(commands[commands.length - 2], player_type);
                }
                PlayerUtils.setPlayerType(player_type);
                showMessage("Player: " + String.valueOf(player_type));
            }
        }

    }

    private class ShowDebugWindow extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String data = intent.getStringExtra(KEY_COMMAND);
            if (!TextUtils.isEmpty(data)) {
                final String[] commands = data.split(SPLIT_SYMBOL);
                // Same lookup as SetPlayerType, with 0 as the default timer passed to
                // showDebugWindow.
                int timer = 0;
                final String args = intent.getStringExtra("args");
                if (!TextUtils.isEmpty(args)) {
                    timer = Util.ParseInt(args, timer);
                } else if (commands.length >= 2) {
                    timer = Util.ParseInt(commands[commands.length - 2], timer);
                }
                ApplicationBase.getInstance().showDebugWindow(timer);
            }
        }
    }

    private class ShowPlayerInfo extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String data = intent.getStringExtra(KEY_COMMAND);
            if (!TextUtils.isEmpty(data)) {
                // Toggles the player info flag on each call.
                PlayerUtils.setPlayerInfo(!PlayerUtils.hasPlayerInfo());
            }
        }
    }

    private class SwitchTestMode extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String data = intent.getStringExtra(KEY_COMMAND);
            if (!TextUtils.isEmpty(data)) {
                // Flips test mode; the message names the new state.
                if (ApplicationBase.getInstance().isTestMode()) {
                    showMessage("Test mode disabled");
                    ApplicationBase.getInstance().setTestMode(false);
                } else {
                    showMessage("Test mode enabled");
                    ApplicationBase.getInstance().setTestMode(true);
                }
            }
        }
    }

    private class RunTests extends BroadcastReceiver {
        private static final String mAppName = "com.talnemex.test";
        private static final String mAppMarketName = "market://details?id=com.talnemex.test";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final PackageManager manager = context.getPackageManager();
            try {
                // Launches the test package if installed, otherwise opens its store page with
                // FLAG_ACTIVITY_NEW_TASK since the context may not be an Activity; an
                // ActivityNotFoundException is ignored.
                final Intent i = manager.getLaunchIntentForPackage(mAppName);
                if (i != null) {
                    context.startActivity(i);
                } else {
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    if (marketIntent != null) {
                        marketIntent.setData(Uri.parse(mAppMarketName));
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(marketIntent);
                    }
                }

            } catch (final ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Reads the "query" extra; returns null for a null intent or a query not starting with "#",
     * otherwise the command intent also gets every extra of the source intent.
     */
    public static final Intent makeConsoleCommand(final Intent intent) {
        Intent info;
        if (null == intent) {
            info = null;
        } else {
            final String query = intent.getStringExtra("query");
            info = makeConsoleCommand(query);
            if (null != info) {
                info.putExtras(intent);
            } else {
                info = null;
            }
        }
        return info;
    }

    /**
     * Builds an intent with action ".console_commands" carrying the query unchanged as the command
     * extra.
     */
    public static final Intent makeConsoleCommand(final String query) {
        Intent info = null;
        if (!TextUtils.isEmpty(query) && query.startsWith(SPLIT_SYMBOL)) {
            info = new Intent(".console_commands");
            info.putExtra(KEY_COMMAND, query);
        }
        return info;
    }
}
