package com.talnemex.pagemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.talnemex.utils.LogTv;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.utils.lifecycle.LastStartedActivityLink;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class responsible for showing correct page for a given action.
 * It can find related activity and pass to it a page ID and additional data if needed
 *
 */
public class PageManager {

    public static final String PAGE = "page";
    public static final String WITHOUT_TASK_STACK = "without_task_stack";
    public static final String TRANSITION = "transition";

    public interface PageViewer {
        void showPage(String pageId, Bundle data);
    }

    private static PageManager sInstance;
    private final HashMap<String, String> mActionsMap = new HashMap<>();
    private final HashSet<String> mIntentsActions = new HashSet<>();
    private final HashSet<String> mPages = new HashSet<>();
    private final HashMap<String, ActivityEntry> mActivities = new HashMap<>();
    private final HashSet<Class<? extends Activity>> mPageActivities = new HashSet<>();
    private Class<? extends Activity> mMainActivity;
    private FragmentPageRegistryBase mFragmentPageRegistry;

    private PageManager() {
    }

    public static PageManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new PageManager();
        return sInstance;
    }

    public IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        // Only pages registered before this call are included; later registrations need a new
        // filter.
        for (String page : mActivities.keySet()) {
            filter.addAction(page);
        }
        // Priority -20 places this filter below receivers with the default priority 0 when the
        // broadcast is ordered.
        filter.setPriority(-20);
        return filter;
    }

    public Class<? extends Activity> getActivityForPage(String page) {
        final ActivityEntry entry = mActivities.get(page);
        return entry == null ? null : entry.activity;
    }

    public String getPageId(String pageType, Bundle args) {
        if (mFragmentPageRegistry == null) {
            return null;
        }
        return mFragmentPageRegistry.getPageId(pageType, args);
    }

    /**
     * @return the ids of all pages registered with an activity or as an intent action; later
     * registrations show in the returned set
     */
    public Set<String> getPages() {
        return Collections.unmodifiableSet(mPages);
    }

    public boolean hasPage(String pageId) {
        // Only activity pages count; mapped actions and registered intent actions give false.
        return mActivities.get(pageId) != null;
    }

    /**
     * Register user specific action to the corresponding pageId
     *
     * @param action User defined action e.g. "Home"
     * @param pageId User defined page id
     */
    public void mapAction(String action, String pageId) {
        mActionsMap.put(action, pageId);
    }

    /**
     * Register activity in the page manager. Provides one to one map for view id.
     *
     * @param pageId   Page ID which identifies view for current activity
     * @param activity Activity to be started
     */
    public void registerActivity(String pageId,
                                 Class<? extends Activity> activity) {
        registerActivity(pageId, activity, 0);
    }

    public void registerIntentAction(String intentAction) {
        mIntentsActions.add(intentAction);
        mPages.add(intentAction);
    }

    /**
     * Register main activity
     *
     * @param activity Main activity
     */
    public void registerMainActivity(Class<? extends Activity> activity) {
        mMainActivity = activity;
    }

    public void setFragmentPageRegistry(FragmentPageRegistryBase registry) {
        mFragmentPageRegistry = registry;
    }

    /**
     * Use default activity (lastStartedActivity) to start given action
     *
     * @param pageId View id for desired page
     */
    public boolean showPage(String pageId) {
        return showPage(pageId, null);
    }

    public void registerActivity(String pageId, Class<? extends Activity> activity, int flags) {
        // Registering a pageId again replaces its entry, but the earlier activity class stays in
        // mPageActivities and still affects the back stack decision.
        mActivities.put(pageId, new ActivityEntry(activity, flags));
        mPageActivities.add(activity);
        mPages.add(pageId);
    }

    /**
     * As {@link #showPage(Activity, String)} but use LastStartedActivityLink.
     *
     * @param pageId Page id to be shown
     * @param data   Additional data to be passed to a page starting activity
     */
    public boolean showPage(String pageId, Bundle data) {
        return showPage(LastStartedActivityLink.getActivity(), pageId, data);
    }

    /**
     * As {@link #showPage(Activity, String, android.os.Bundle, int)} with no data and no flags
     *
     * @param caller   Caller activity to start desired page activity
     * @param actionId Action ID which mapps to the corresponding page ID
     */
    public boolean showPage(Activity caller, String actionId) {
        return showPage(caller, actionId, null);
    }

    /**
     * As {@link #showPage(Activity, String, android.os.Bundle, int)} with no flags
     *
     * @param caller   Caller activity to start desired page activity
     * @param actionId Action ID which mapps to the corresponding page ID
     * @param data     Additional data to be passed to a page starting activity
     */
    public boolean showPage(Activity caller, String actionId, Bundle data) {
        return showPage(caller, actionId, data, 0);
    }

    /**
     * This is main function to start activity. Starts it with its parent task stack
     * unless the caller is a page activity, the target is the main activity or
     * {@link #WITHOUT_TASK_STACK} is set.
     *
     * @param caller   Caller activity to start desired page activity
     * @param actionId Action ID which maps to the corresponding page ID
     * @param data     Additional data to be passed to a page
     * @param flags    Optional flags to be added to an activity start intent
     * @return false if probably this action isn't supported; true otherwise
     */
    public boolean showPage(Activity caller,
                            String actionId,
                            Bundle data,
                            int flags) {
        // Without a caller nothing can be started or notified, so the page is reported as
        // unsupported. The overloads without a caller pass whatever LastStartedActivityLink
        // returns, which may be null.
        if (caller == null) {
            return false;
        }

        // An action is translated through mActionsMap only once. An id with no mapping is used as
        // the page id itself, so page ids can be passed directly.
        String page = actionId;
        if (mActionsMap.containsKey(actionId)) {
            page = mActionsMap.get(actionId);
        }

        LogTv.d(this, "trying to show page", page);

        final ActivityEntry entry = mActivities.get(page);

        // Try to find action in start activities
        if (entry != null) {
            if (data == null) {
                data = new Bundle();
            }
            // The caller's own Bundle is written to, so after the call it carries PAGE set to the
            // resolved page.
            data.putString(PAGE, page);
            // Handle already existing instances
            if (entry.activity.isInstance(caller) && caller instanceof PageViewer) {
                ((PageViewer) caller).showPage(page, data);
            } else {
                // Reached when the caller is not already an instance of the target class that
                // implements PageViewer. Such a caller gets the page in place, without a new
                // activity.
                final Intent intent = new Intent(caller, entry.activity);
                // Per-call flags are OR-ed with the flags given at registration; neither replaces
                // the other.
                intent.addFlags(flags | entry.flags);
                intent.setAction(page);
                intent.putExtras(data);
                // Null when absent. The transition bundle is used as start options and also stays
                // among the extras.
                Bundle transition = data.getBundle(TRANSITION);
                // The back stack is skipped in three cases: the caller's exact class was
                // registered as a page activity (getClass, so subclasses do not match), the target
                // is the main activity, or WITHOUT_TASK_STACK is present, whatever its value.
                if (mPageActivities.contains(caller.getClass())
                        || entry.activity == mMainActivity || data.containsKey(WITHOUT_TASK_STACK)) {
                    ContextCompat.startActivity(caller, intent, transition);
                } else {
                    TaskStackBuilder.create(caller)
                            .addNextIntentWithParentStack(intent)
                            .startActivities(transition);
                }
            }
            return true;
        }

        // Intent actions are consulted only when no activity is registered for the page, so an
        // activity registration for the same id takes precedence.
        if (mIntentsActions.contains(page)) {
            // Registered intent actions are sent as local broadcasts
            final TvLocalBroadcastManager broadcaster = TvLocalBroadcastManager.getInstanceSilent();
            if (broadcaster == null) {
                return false;
            }
            final Intent intent = new Intent(page);
            if (data != null) {
                intent.putExtras(data);
            }
            broadcaster.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private static final class ActivityEntry {
        private final Class<? extends Activity> activity;
        private final int flags;

        private ActivityEntry(Class<? extends Activity> activity, int flags) {
            this.activity = activity;
            this.flags = flags;
        }
    }
}
