/*
 * A BroadcastReceiver that, on any broadcast it receives, registers developer-console commands in
 * the CommandRegistry singleton and fills the "general", "device" and "player" sections of the
 * DevMenu singleton. The nested command classes and menu items are thin adapters over static state
 * in PlayerControl, HudManager, TestModeSetting and AppInstance. The console commands and the menu
 * items share the setPlayerType, setPlayerDebug and launchTestApp helpers, so typing a command and
 * using the menu change the same player settings. Nothing is registered until a broadcast reaches
 * this receiver.
 */
package com.talnemex.baselib.recievers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.AppInstance;
import com.talnemex.baselib.app.LogSender;
import com.talnemex.baselib.testing.PlaybackTest;
import com.talnemex.core.ContextHolder;
import com.talnemex.tools.dev.DevLog;
import com.talnemex.tools.dev.commands.ApiHostCommand;
import com.talnemex.tools.dev.commands.CommandRegistry;
import com.talnemex.tools.dev.commands.DevConsoleCommand;
import com.talnemex.tools.dev.commands.DevHostDefaultCommand;
import com.talnemex.tools.dev.commands.DevHostSetCommand;
import com.talnemex.tools.dev.menu.DevMenu;
import com.talnemex.tools.dev.menu.items.ActionMenuItem;
import com.talnemex.tools.dev.menu.items.ChoiceMenuItem;
import com.talnemex.tools.dev.menu.items.DynamicTextMenuItem;
import com.talnemex.tools.dev.menu.items.ServerUrlMenuItem;
import com.talnemex.tools.dev.menu.items.TextMenuItem;
import com.talnemex.tools.dev.menu.items.ToggleMenuItem;
import com.talnemex.tv.player.PlayerControl;
import com.talnemex.utils.AppUtils;
import com.talnemex.utils.StringUtils;
import com.talnemex.utils.TestModeSetting;
import com.talnemex.utils.hud.HudManager;
import com.talnemex.utils.lifecycle.ActivityTracker;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Configures debug console for the application
 */
public class DebugConsoleInit extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each string key is the word typed in the console, and each command's execute gets the
        // rest of the console text. The three host commands receive the context from
        // ContextHolder, not the receiver's context.
        CommandRegistry.getInstance()
                .register("dbg",        new HudCommand())                       // Set debug HUD (heads-up info) mode
                .register("testing",    new LaunchTestCommand())                // Launch test app
                .register("test",       new PressPlayCommand())                 // Prepare playback test
                .register("testmode",   new TestModeCommand())                  // Switch test mode on/off
                .register("prender",    new RenderCommand())                    // Switch player renderer
                .register("pinfo",      new PlayerInfoCommand())                // Set player info on/off
                .register("setp",       new PlayerLevelCommand())               // Set player type
                .register("did",        new DeviceIdCommand())                  // Show device ID
                .register("dev-host-set",     new DevHostSetCommand(ContextHolder.get(), "New host"))
                .register("dev-host-default", new DevHostDefaultCommand(ContextHolder.get(), "New host"))
                .register("api",              new ApiHostCommand(ContextHolder.get(), "New host"))
                .register("sf",               new LogcatCommand())              // Send logcat output
                .register("proxy",            new ProxyCommand())               // Set player proxy
        ;

        //
        // Application menu for debugging flags and information
        //
        DevMenu.getInstance().getSection("general").setOrder(0).setTitle(R.string.dev_menu_general)
                .addItem(new TextMenuItem(R.string.dev_menu_app_version, AppUtils.getAppVersion(context)))
                .addItem(new ServerUrlMenuItem(R.string.dev_menu_server_url_label, ContextHolder.get()))
                ;

        // Sections are ranked by their setOrder value, so "device" (1) comes after "general" (0)
        // and before "player" (3).
        DevMenu.getInstance().getSection("device").setOrder(1).setTitle(R.string.dev_menu_device)
                .addItem(new TextMenuItem(R.string.dev_menu_model, Build.MODEL))
                .addItem(new TextMenuItem(R.string.dev_menu_manufacturer, Build.MANUFACTURER))
                .addItem(new DynamicTextMenuItem(R.string.dev_menu_timezone){
                    @Override
                    public String getText() {
                        // Pattern "ZZZZ" formats only the zone offset in GMT form, such as
                        // "GMT+02:00". It is rebuilt on every getText call, so the item follows
                        // later time-zone changes.
                        final SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ", Locale.getDefault());
                        // The value is boxed because the inherited format(Object) takes a Number
                        // for a millisecond time.
                        return sdf.format(Long.valueOf(System.currentTimeMillis()));
                    }
                })
                .addItem(new DynamicTextMenuItem(R.string.dev_menu_device_id){
                    @Override
                    public String getText() {
                        // Dynamic items read their value when the menu asks for it, so an ID
                        // assigned after registration still appears.
                        return AppInstance.getInstance().getDeviceId();
                    }
                })
                .addItem(new DynamicTextMenuItem(R.string.dev_menu_vcas){
                    @Override
                    public String getText() {
                        return AppInstance.getInstance().getVcasId();
                    }
                })
                ;

        DevMenu.getInstance().getSection("player").setOrder(3).setTitle(R.string.dev_menu_player)
                .addItem(new WindowMenuItem())
                .addItem(new PlayerTypeMenuItem())
                .addItem(new RendererMenuItem())
                .addItem(new PlayerInfoMenuItem())
                .addItem(new ActionMenuItem(R.string.dev_menu_run_player_test) {
                    @Override
                    public void onAction() {
                        launchTestApp();
                    }
                })
                ;

    }

    //
    // UTILITY METHODS
    //
    private static void launchTestApp() {
        // The tracked foreground activity is used as the context to start from. With no current
        // activity, nothing happens.
        final Context context = ActivityTracker.getCurrentActivity();
        if (context != null) {
            final PackageManager packageManager = context.getPackageManager();
            // If neither the test app nor any store app can handle the intent, the
            // ActivityNotFoundException is swallowed and the call does nothing.
            try {
                // The launch intent is null when the test package is not installed, which sends
                // control to the store fallback below.
                final Intent launchIntent = packageManager.getLaunchIntentForPackage("com.talnemex.test");
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                } else {
                    // The fallback opens the test package's store details page through a market
                    // URI in a new task.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.talnemex.test"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * One number drives three PlayerControl settings. For example, "setp 2" sets the forced flag
     * to true and both level and type to 2, while 0 (also the result of unparsable text) clears
     * the forced flag and sets level and type to 0.
     */
    private static void setPlayerType(int level) {
        PlayerControl.setForcedPlayer(level > 0);
        PlayerControl.setPlayerLevel(level);
        PlayerControl.setType(level);
    }

    private static void setPlayerDebug(boolean enabled) {
        // The boolean maps onto info level 2 when on and 0 when off.
        PlayerControl.setInfoLevel(enabled ? 2 : 0);
    }

    //
    // Command implementations
    //
    private final static class HudCommand implements DevConsoleCommand {
        @Override
        public void execute(final String text) {
            // The text is parsed as an int with default 0, so empty or non-numeric input toggles
            // the HUD with level 0.
            final int level = AppUtils.parseInt(text, 0);
            HudManager.getInstance().toggle(AppInstance.getInstance(), level);
        }
    }

    private final static class LaunchTestCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            launchTestApp();
        }
    }

    private final static class PressPlayCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            // Prepares the playback test first, then prints a prompt telling the user to start
            // playback.
            PlaybackTest.prepare();
            DevLog.print("Now press play, please");
        }
    }

    private final static class TestModeCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            // The setting's value is cast to Boolean and inverted, and a console line reports the
            // new state.
            if ((Boolean) TestModeSetting.getInstance().getValue()) {
                TestModeSetting.getInstance().setValue(false);
                DevLog.print("Test mode disabled");
            } else {
                TestModeSetting.getInstance().setValue(true);
                DevLog.print("Test mode enabled");
            }
        }
    }

    private final static class RenderCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            // Flips between renderers 0 and 1. Any other current value, such as 5, becomes 0.
            PlayerControl.setRenderer(PlayerControl.getRenderer() == 0 ? 1 : 0);
            DevLog.print("Player render: " +Integer.toString(PlayerControl.getRenderer()));
        }
    }

    private final static class PlayerInfoCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            // Reads the current info state and sets the opposite, so each call toggles.
            final boolean enabled = !PlayerControl.isInfoEnabled();
            setPlayerDebug(enabled);
            DevLog.print("Player info: " + (enabled ? "enabled!" : "disabled!"));
        }
    }

    private final static class PlayerLevelCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            // Unparsable input becomes 0, which clears the forced player (see setPlayerType). The
            // printed name comes from PlayerControl after the change.
            final int level = AppUtils.parseInt(text, 0);
            setPlayerType(level);
            DevLog.print("Player: " + String.valueOf(level) + " (" + PlayerControl.getPlayerName() + ")" );
        }
    }

    private final static class ProxyCommand implements DevConsoleCommand {
        @Override
        public void execute(String text) {
            // The raw text goes to the player unparsed, including an empty string.
            PlayerControl.setProxy(text);
            DevLog.print("Proxy: " + text);
        }
    }

    private final static class LogcatCommand implements DevConsoleCommand {

        @Override
        public void execute(final String text) {
            // Any Throwable from collecting, sending or showing the dialog is swallowed, so a
            // failure shows no dialog.
            try {
                // The argument defaults to 3000 when absent or unparsable.
                final int timeLimit = AppUtils.parseInt(text, 3000);
                // Values under 10 are scaled by 1000, so "5" becomes 5000.
                final int linesByTime = (timeLimit < 10) ? timeLimit * 1000 : timeLimit;
                // The line count never drops below 3000. For example, "1500" becomes 3000, "5"
                // becomes 5000 and "8000" stays 8000, and "-2" scales to -2000 and then rises to
                // 3000.
                final int lineLimit = (linesByTime < 3000) ? 3000 : linesByTime;

                // "logcat -t N" prints only the last N buffered lines and exits, and "-v time"
                // adds timestamps to each line.
                final String[] args = new String[]{"logcat", "-t",
                        Integer.toString(lineLimit), "-v", "time",
                        "brief"};
                // The command output is gathered into a builder whose initial capacity is
                // lineLimit + 1.
                final StringBuilder sb = StringUtils.appendCommandOutput(new StringBuilder(lineLimit + 1), args);

                final LogSender sender = new LogSender(AppInstance.getInstance(), "YOUR_LOG_SERVICE_API_KEY", false);
                // A fresh LogSendException supplies the throwable for the report, and the
                // collected logcat text goes as its message at INFO level.
                sender.send(new LogSendException(), sb.toString(), LogSender.Level.INFO);

                final Activity activity = ActivityTracker.getCurrentActivity();
                // The confirmation dialog appears only over a current activity that is not
                // finishing.
                if (activity != null && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Message")
                            .setMessage("Logs are sent")
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            } catch (Throwable ignored) {}
        }

        /**
         * A distinct exception type lets the sent log report be told apart from other reports.
         */
        private static class LogSendException extends Exception {
        }
    }

    private final static class DeviceIdCommand  implements DevConsoleCommand {
        @Override
        public void execute(final String text) {
            // The dialog appears only when a current activity exists and is not finishing.
            // Otherwise the command does nothing.
            final Activity activity = ActivityTracker.getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Device ID")
                        .setMessage(AppInstance.getInstance().getDeviceId())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    //
    // Menu items implementation
    //
    private final static class WindowMenuItem extends ToggleMenuItem {
        /**
         * Time of the last toggle that started from a hidden HUD, or 0 after a toggle that hid it.
         */
        private long lastToggleTime;

        public WindowMenuItem() {
            super(R.string.dev_menu_window_label);
        }

        @Override
        public boolean isChecked() {
            // The item reads checked for 1000 ms after a show-toggle even while isShown is still
            // false. For example, a toggle at t=0 with isShown false reports checked at t=400 and
            // unchecked from t=1000 on.
            return HudManager.getInstance().isShown() || (System.currentTimeMillis() - lastToggleTime) < 1000;
        }

        @Override
        public void setChecked(boolean toggleFlag) {
            // If the HUD is shown, this toggle hides it, so the timestamp is cleared and the item
            // reads unchecked at once. The toggleFlag argument is ignored, so every call toggles.
            if (HudManager.getInstance().isShown()) {
                lastToggleTime = 0;
            } else {
                lastToggleTime = System.currentTimeMillis();
            }
            // Level 0 is passed, the same level as a bare "dbg" command.
            HudManager.getInstance().toggle(AppInstance.getInstance(), 0);
        }
    }

    private final static class PlayerTypeMenuItem extends ChoiceMenuItem {
        public PlayerTypeMenuItem() {
            super(R.string.dev_menu_player_type);
        }

        /**
         * The menu shows the player name as text, while getValue reports the numeric type that
         * setValue accepts.
         */
        @Override
        public String getText() {
            return PlayerControl.getPlayerName();
        }

        @Override
        public void setValue(String selection) {
            // The selection takes the same path as the "setp" command, with unparsable input
            // treated as 0.
            setPlayerType(AppUtils.parseInt(selection, 0));
        }

        @Override
        public String getValue() {
            return String.valueOf(PlayerControl.getType());
        }
    }

    private final static class PlayerInfoMenuItem extends ToggleMenuItem {
        public PlayerInfoMenuItem() {
            super(R.string.dev_menu_player_info_enabled);
        }

        @Override
        public boolean isChecked() {
            return PlayerControl.isInfoEnabled();
        }

        @Override
        public void setChecked(boolean toggleFlag) {
            // Unlike WindowMenuItem, this item applies the requested state instead of toggling.
            setPlayerDebug(toggleFlag);
        }
    }

    private final static class RendererMenuItem extends ChoiceMenuItem {
        public RendererMenuItem() {
            super(R.string.dev_menu_player_renderer);
        }

        @Override
        public void setValue(String selection) {
            // The selection is parsed with default 0. Values other than 0 and 1 are passed
            // through, and getText then reads "unknown".
            PlayerControl.setRenderer(AppUtils.parseInt(selection, 0));
        }

        @Override
        public String getText() {
            // Renderer 0 is labeled "surface", 1 is "texture", and any other value is "unknown".
            switch (PlayerControl.getRenderer()) {
                case 0:
                    return "surface";
                case 1:
                    return "texture";
                default:
                    return "unknown";
            }
        }

        @Override
        public String getValue() {
            return String.valueOf(PlayerControl.getRenderer());
        }
    }
}
