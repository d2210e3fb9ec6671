package com.talnemex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the TV app under Robolectric, as build/start.sh does: the Application is created from the manifest, the
 * launcher activity is started by the launcher intent against the stand-in backend, and each activity it opens in turn is started too. Prints
 * what each screen shows. Not a test (surefire's default includes leave it out); run it by name.
 */
@RunWith(StartTvApp.Runner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-television")
public class StartTvApp {

    @Test
    public void start() throws Exception {
        run();
    }

    /**
     * Starts the stand-in backend at the app's server_url (http://127.0.0.1:8080/), unless one is running already,
     * before Robolectric creates the Application: the app meets its backend from its first request, as on a device.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        public void run(org.junit.runner.notification.RunNotifier notifier) {
            server.Server backend = null;
            try {
                backend = new server.Server(server.Server.loadSeed(null), 3_600_000L);
                backend.start(8080);
            } catch (java.net.BindException alreadyRunning) {
                backend = null;
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            try {
                super.run(notifier);
            } finally {
                if (backend != null) backend.stop();
            }
        }
    }

    private void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            System.out.println("The manifest has no launcher activity.");
            return;
        }
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        java.util.Map<String, ActivityController<? extends Activity>> started = new java.util.HashMap<>();
        // The app's init broadcast (the page registries) is delivered before the launcher starts.
        shadowOf(Looper.getMainLooper()).idle();
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.put(type.getName(), controller);
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) Thread.sleep(50);
            }
            Activity activity = controller.get();
            System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                beforePrint(activity);
                print(activity.getWindow().getDecorView(), "  ");
            }
        }
        // Launcher (set-top-box) mode, -Dlauncher=true: the HOME key, as the system sends it to the app's HOME activity.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        List<ResolveInfo> homes = app.getPackageManager().queryIntentActivities(home, 0);
        if (homes.isEmpty()) return;
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // a set-top box's launcher may draw over other apps
        Robolectric.buildActivity(Class.forName(homes.get(0).activityInfo.name).asSubclass(Activity.class),
                home.setClassName(app, homes.get(0).activityInfo.name)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(app).getNextStartedActivity();
        System.out.println("HOME key: " + (back == null ? "nothing opened" : back.getComponent().getClassName() + " brought back"));
        if (back != null && started.containsKey(back.getComponent().getClassName())) started.get(back.getComponent().getClassName()).newIntent(back);
        System.out.println("HUD " + (com.talnemex.libhud.HudManager.INSTANCE.isVisible() ? "shown" : "not shown"));
        com.talnemex.libhud.HudController.INSTANCE.close();
        System.out.println("HUD " + (com.talnemex.libhud.HudManager.INSTANCE.isVisible() ? "still shown" : "closed"));
    }

    /** Lets a start on another screen show what a screen hides until it is opened (a drawer). */
    protected void beforePrint(Activity activity) {
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
