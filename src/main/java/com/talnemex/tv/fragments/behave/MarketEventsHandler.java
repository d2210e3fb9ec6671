/*
 * Receives market page responses as broadcasts, decides what kind of page each one is, and asks
 * the host activity (OnMarketEventsListener) to open the matching view. Each page shown is pushed
 * onto a URL breadcrumb stack that caches its bundle, so back navigation and a restart can replay
 * the previous page without a new request. Tabbed pages are put together by PagerTask: a response
 * with tabs starts a request for each tab, and the pager opens only once the items for every tab
 * have arrived. The breadcrumbs are saved into the activity intent in onStop and replayed in
 * onStart. Responses created before the last back press are dropped.
 */
package com.talnemex.tv.fragments.behave;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.talnemex.R;
import com.talnemex.app.Analytics;
import com.talnemex.app.Application;
import com.talnemex.app.ApplicationInit;
import com.talnemex.app.TvApplication;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.tv.market.items.LivePreview;
import com.talnemex.tv.market.items.MarketCategory;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.MarketTab;
import com.talnemex.tv.market.items.interfaces.ItemBrowsable;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MarketEventsHandler extends BaseBehaveFragmentBroadcast {
  private static final String TAG = "MarketEventHandler";

  /**
   * Creation-time extra checked by BasePageReciever against mLastOnBackTime; an intent without it
   * gets Long.MAX_VALUE and so always passes.
   */
  private static final String INTENT_KEY_TASK_TIME = "creTime";
  private static final String KEY_PAGE_TYPE = "pageType";
  private static final String KEY_TABS = "tabs";
  private static final String KEY_SELECTED_TAB = "selTab";
  private static final String KEY_SELECTED_URL = "selTabUrl";
  private static final String KEY_TITLE = "title";
  private static final String KEY_ITEMS = "items";

  private static final String SEARCH_QUERY = "$QUERY";
  private static final String ACTIONS_MARKET = ".page_market";
  private static final String ACTION_CONTENT = ".page_content";
  private static final String INTENT_ACTION_REQUEST_ACCOUNT = ".request_account";
  private static final String INTENT_FILTER_SUBSCRIPTIONS_PAGE = ".page_subscriptions";

  /**
   * These static filters are shared by all instances; initBroadcasts sets their priority each time
   * it runs.
   */
  private static final IntentFilter IF_CHANNEL = new IntentFilter(".page_channel");
  private static final IntentFilter IF_SUBSCRIPTION = new IntentFilter(".page_subscription");
  private static final IntentFilter IF_ACTION_HANDLE_PURCHASE = new IntentFilter(".handle_purchase");

  /**
   * Page type codes stored under KEY_PAGE_TYPE in every breadcrumb bundle and dispatched by
   * handleBundle. PROGRESS marks a URL that was requested but has no response yet, so replaying it
   * steps further back.
   */
  private static final int UI_TYPE_PROGRESS = -1;
  private static final int UI_TYPE_GRID = 0;
  private static final int UI_TYPE_PAGER = 1;
  private static final int UI_TYPE_SUBSCRIPTION = 2;
  private static final int UI_TYPE_CH_DETAILS = 3;
  private static final int UI_TYPE_SUBSCRIPTIONS_PAGE = 4;
  private static final int UI_TYPE_VODS_CATEGORIES = 5;
  private static final int UI_TYPE_VODS_LIST = 6;

  private static final String KEY_BREAD_CRUMBS = "breadCrimbsKey";
  private static final String KEY_URL = "url";
  private static final String KEY_BUNDLE = "bundle";

  private static final String KEY_CHANNEL = "channel";
  /**
   * Key under which handleChannelBroadcast stores the preview chosen for mPreviewHeight.
   */
  public static final String KEY_CHANNEL_PREVIEW = "channelPreview";
  private static final String INTENT_KEY_BUNDLE = "bundle";

  private OnMarketEventsListener mListener;

  /**
   * One pager is built up at a time; its state carries over from one market broadcast to the next
   * until every tab page has arrived.
   */
  private final PagerTask mPagerTask = new PagerTask();
  private Bundle mAccount;
  private int mPreviewHeight;

  private final Handler mHandler = new Handler();

  /**
   * Only handleMarketBroadcast takes this lock; the other handlers run without it.
   */
  private Lock mLock = new ReentrantLock();
  /**
   * Wall-clock time of the last navigateBack. Any response whose creation time is not later than
   * this is ignored, so a page requested before the back press cannot open on top of the page the
   * user returned to.
   */
  private long mLastOnBackTime = 0L;
  private UrlBreadCrumbs mBreadCrumbs;

  public static interface OnMarketEventsListener {
    void onVodListOpen(Bundle page);

    void onExpandableListOpen(Bundle page);

    void onGridPageOpen(Bundle items);

    void onPagerOpen(Bundle pages);

    void onSubscriptionPageOpen(Bundle page);

    void onSubscriptionsPageOpen(Bundle page);

    void onChannelPageOpen(Bundle pages);

    void onContentDataRecieve(Bundle data);

    void onSetTitle(String title);

    boolean showDialog(DialogFragment newInstance);

    void showMessage(String message);
  }

  @Override
  protected void initBroadcasts() {
    // Every BasePageReciever aborts the broadcast and drops stale intents before it passes on the
    // bundle.
    final BroadcastReceiver marketReciever = new BasePageReciever() {
      @Override
      protected void handleBundle(final Bundle bundle) {
        handleMarketBroadcast(bundle);
      }
    };

    final IntentFilter filter = new IntentFilter(ACTIONS_MARKET);
    // Priority only affects ordered broadcasts. Because the receiver aborts, lower-priority
    // receivers for the same action don't get it.
    filter.setPriority(2);
    registerReciever(filter, marketReciever);

    final BroadcastReceiver channelReciever = new BasePageReciever() {
      @Override
      protected void handleBundle(final Bundle bundle) {
        handleChannelBroadcast(bundle);
      }
    };
    IF_CHANNEL.setPriority(2);
    registerReciever(IF_CHANNEL, channelReciever);

    final BroadcastReceiver subscriptionsPageReciever = new BasePageReciever() {
      @Override
      protected void handleBundle(final Bundle bundle) {
        handleSubscriptionsPageBroadcast(bundle);
      }
    };
    final IntentFilter filterSubs = new IntentFilter(INTENT_FILTER_SUBSCRIPTIONS_PAGE);
    filterSubs.setPriority(2);
    registerReciever(filterSubs, subscriptionsPageReciever);

    final BroadcastReceiver subscriptionReciever = new BasePageReciever() {
      @Override
      protected void handleBundle(final Bundle bundle) {
        handleSubscriptionBroadcast(bundle);
      }
    };
    IF_SUBSCRIPTION.setPriority(2);
    registerReciever(IF_SUBSCRIPTION, subscriptionReciever);

    final BroadcastReceiver contentDataReciever = new BasePageReciever() {
      @Override
      protected void handleBundle(final Bundle bundle) {
        handleContent(bundle);
      }
    };
    final IntentFilter contentFilter = new IntentFilter(ACTION_CONTENT);
    contentFilter.setPriority(2);
    registerReciever(contentFilter, contentDataReciever);

    IF_ACTION_HANDLE_PURCHASE.setPriority(2);
    // The purchase filter is registered with the local manager through a plain receiver, so no
    // staleness check or abort applies.
    registerLocalReciever(IF_ACTION_HANDLE_PURCHASE, new BroadcastReceiver() {
      @Override
      public void onReceive(final Context context, final Intent intent) {
        handlePurchase(intent);
      }

    });
  }

  @Override
  public void onAttach(final Activity activity) {
    LogTv.d(TAG, "onAttach");
    super.onAttach(activity);

    // Target height passed to LivePreview.getBestPreview for channel pages.
    mPreviewHeight = activity.getResources().getDimensionPixelSize(R.dimen.market_screenshot_height);

    // If the cast fails the error is only logged and mListener stays null. Only the subscription
    // and content handlers check for null.
    try {
      mListener = (OnMarketEventsListener) activity;
    }
    catch (final ClassCastException e) {
      LogTv.e(TAG, activity.toString() + " must implement OnMarketEventsListener");
    }
  }

  @Override
  public void onStart() {
    LogTv.d(TAG, "onStart");
    super.onStart();

    // mAccount is read only here. Until it is set, searchQuery and voteChannel return without
    // sending anything.
    mAccount = ApplicationInit.getAccount();
    if (mAccount == null) {
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(INTENT_ACTION_REQUEST_ACCOUNT));
    }

    final Intent intent = getActivity().getIntent();
    // The breadcrumbs come back from the extra that onStop (or handlePurchase, through its copied
    // intent) put there. If the last cached page can be handled, it is replayed; otherwise the
    // intent's action decides. A PROGRESS entry replays as navigateBack, which pops it.
    mBreadCrumbs = (UrlBreadCrumbs) intent.getParcelableExtra(KEY_BREAD_CRUMBS);
    if (mBreadCrumbs == null) {
      mBreadCrumbs = new UrlBreadCrumbs();
    }

    if (mBreadCrumbs.hasElement()) {
      final Bundle page = mBreadCrumbs.getLastPage();
      if (!handleBundle(page)) {
        handleIntentBroadcast(intent);
      }
    } else {
      handleIntentBroadcast(intent);
    }
  }

  @Override
  public void onStop() {
    LogTv.d(TAG, "onStop");

    final Intent intent = getActivity().getIntent();
    // Storing the stack on the activity's own intent lets it survive a stop and start of the same
    // activity.
    intent.putExtra(KEY_BREAD_CRUMBS, mBreadCrumbs);

    super.onStop();
  }

  /**
   * Returns false when there is no account or no "marketSearch" template. Example: the query "news
   * tv" is encoded to "news%20tv" and put in place of "$QUERY". No breadcrumb is added here;
   * showPage adds one when the response arrives.
   */
  public boolean searchQuery(final String query) {
    LogTv.d(TAG, "Search query: " + query);
    Analytics.sendAction("Market", "Search", null, 0L);

    boolean result = false;
    // The account may still be loading
    final String template = mAccount != null ? mAccount.getString("marketSearch") : null;
    if (!TextUtils.isEmpty(template)) {
      final String url = template.replace(SEARCH_QUERY, Uri.encode(query));
      sendUrl(url);
      result = true;
    }

    return result;
  }

  public boolean navigateBack() {
    LogTv.d(TAG, "navigate back");

    // Set before popping, so responses already on their way for the page being left are rejected.
    mLastOnBackTime = System.currentTimeMillis();

    // Returns false when the pop leaves nothing to show. A popped-to PROGRESS entry recurses back
    // through handleBundle.
    if (mBreadCrumbs.onBack()) {
      final Bundle page = mBreadCrumbs.getLastPage();
      return handleBundle(page);
    }
    return false;
  }

  /**
   * The up arrow is on whenever the stack holds any entry. The activity must be a BaseActivity.
   */
  private void checkEnableBackIconInActionBar() {
    final Activity activity = getActivity();
    if (activity != null) {
      ((BaseActivity) activity).getActionBarHelper().setDisplayHomeAsUpEnabled(mBreadCrumbs.hasElement());
    }

  }

  private void handleIntentBroadcast(final Intent intent) {
    final String action = intent.getAction();

    LogTv.d(TAG, "handle intent. action - " + action);

    // A market action without a bundle falls back to the account bundle as the root page. The
    // other handlers ignore a null bundle.
    final Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
    if (TextUtils.equals(action, ACTIONS_MARKET)) {
      handleMarketBroadcast(bundle != null ? bundle : mAccount);
    } else if (TextUtils.equals(action, IF_CHANNEL.getAction(0))) {
      handleChannelBroadcast(bundle);
    } else if (TextUtils.equals(action, INTENT_FILTER_SUBSCRIPTIONS_PAGE)) {
      handleSubscriptionsPageBroadcast(bundle);
    }
  }

  /**
   * Returns true for each known type. A missing type reads as 0 and opens a grid, and PROGRESS
   * returns whatever navigateBack returns. The title is set before dispatch, even for an unknown
   * type, which returns false.
   */
  private boolean handleBundle(final Bundle page) {
    boolean result = false;
    if (page != null) {
      checkEnableBackIconInActionBar();

      final String title = page.getString(KEY_TITLE);
      mListener.onSetTitle(title);

      final int uiType = page.getInt(KEY_PAGE_TYPE);

      LogTv.d(TAG, "handle page type - " + uiType);

      result = true;
      switch (uiType) {
        case UI_TYPE_PROGRESS:
          return navigateBack();
        case UI_TYPE_GRID:
          mListener.onGridPageOpen(page);
          break;
        case UI_TYPE_PAGER:
          mListener.onPagerOpen(page);
          break;
        case UI_TYPE_SUBSCRIPTION:
          mListener.onSubscriptionPageOpen(page);
          break;
        case UI_TYPE_CH_DETAILS:
          mListener.onChannelPageOpen(page);
          break;
        case UI_TYPE_SUBSCRIPTIONS_PAGE:
          mListener.onSubscriptionsPageOpen(page);
          break;
        case UI_TYPE_VODS_CATEGORIES:
          mListener.onExpandableListOpen(page);
          break;
        case UI_TYPE_VODS_LIST:
          mListener.onVodListOpen(page);
          break;
        default:
          result = false;
      }
    }
    return result;
  }

  @Override
  public void sendUrl(final String url) {
    LogTv.d(TAG, "send url - " + url);
    super.sendUrl(url, true, false, 2, 0);
  }

  /**
   * Pushes a PROGRESS placeholder. When the response for the same URL arrives, breadcrumbs.add
   * sees it as the last URL, so it replaces the cached bundle instead of pushing a duplicate.
   */
  public void sendMarketUrl(final String url) {
    mBreadCrumbs.add(url, null, UI_TYPE_PROGRESS);
    sendUrl(url);
  }

  public void sendMarketUrl(final ItemBrowsable item) {
    if (item != null) {
      final String url = item.getBrowseHref();
      mBreadCrumbs.add(url, null, UI_TYPE_PROGRESS);
      sendUrl(url);
    }
  }

  /**
   * Example: channelId "42" and vote 5 replace "$CHANNELID" and "$RATE" in the template. Unlike
   * search, the values are not URI-encoded.
   */
  public void voteChannel(final String channelId, final int vote) {
    if (mAccount != null) {
      final String template = mAccount.getString("vote_channel");
      if (!TextUtils.isEmpty(template)) {
        final String url = template.replace("$CHANNELID", channelId).replace("$RATE", String.valueOf(vote));
        sendUrl(url);

        Analytics.sendAction("Market", "Rate channel", channelId, vote);
      }
    }
  }

  /**
   * Cached as a PAGER page under the pager href. The bundle holds the tab list plus each tab's
   * items, keyed by that tab's href.
   */
  private void showPager(final PagerTask pagerTask) {

    LogTv.d(TAG, "show pager. Href =  " + pagerTask.mPagerHref);

    mBreadCrumbs.add(pagerTask.mPagerHref, pagerTask.mBundle, UI_TYPE_PAGER);
    mListener.onSetTitle(pagerTask.mTitle);
    mListener.onPagerOpen(pagerTask.mBundle);
  }

  /**
   * Category content type 2 opens a VOD list, 1 opens expandable categories, and any other value,
   * or no category at all, opens a grid.
   */
  private void showPage(final String url, final Bundle bundle) {
    final MarketCategory category = (MarketCategory) bundle.getParcelable("category");
    if (category == null) {
      mBreadCrumbs.add(url, bundle, UI_TYPE_GRID);
      mListener.onGridPageOpen(bundle);
    } else {
      if (category.mContentType == 2) {
        mBreadCrumbs.add(url, bundle, UI_TYPE_VODS_LIST);
        mListener.onVodListOpen(bundle);
      } else if (category.mContentType == 1) {
        mBreadCrumbs.add(url, bundle, UI_TYPE_VODS_CATEGORIES);
        mListener.onExpandableListOpen(bundle);
      } else {
        mBreadCrumbs.add(url, bundle, UI_TYPE_GRID);
        mListener.onGridPageOpen(bundle);
      }
    }
  }

  /**
   * The finally block sends analytics even on the early returns, including for a null bundle.
   */
  private void handleMarketBroadcast(final Bundle bundle) {
    LogTv.d(TAG, "Handle market broadcast. " + bundle);

    mLock.lock();
    try {

      if (bundle == null) {
        return;
      }

      final String href = bundle.getString(KEY_URL);

      LogTv.d(TAG, "handle market broadcast url - " + href);

      final ArrayList<MarketTab> tabs = bundle.getParcelableArrayList(KEY_TABS);
      final ArrayList<Parcelable> items = bundle.getParcelableArrayList(KEY_ITEMS);
      final String title = bundle.getString(KEY_TITLE);

      if (items == null && tabs == null) {
        return;
      }

      // Items only: with no pending pager the page is shown. If a pager is pending but the href is
      // not one of its tabs, the page is shown on its own. Otherwise the items go into the pager
      // and nothing is shown until the last tab arrives.
      if (items != null && tabs == null) {
        // Only items
        if (mPagerTask.isEmpty()) {
          mListener.onSetTitle(title);
          showPage(href, bundle);
        } else if (!mPagerTask.addPage(href, items)) {
          mListener.onSetTitle(title);
          showPage(href, bundle);
        }
      } else if (items == null && tabs != null) {
        // Only tabs
        mPagerTask.init(tabs, bundle.getInt(KEY_SELECTED_TAB), href, title);
        for (final MarketTab tab : tabs) {
          sendUrl(tab.mHref);
        }
      } else {
        // Both tabs and items
        final int tabNum = bundle.getInt(KEY_SELECTED_TAB);
        String selHref = bundle.getString(KEY_SELECTED_URL);

        LogTv.d(TAG, "Selected url - " + selHref);

        if (TextUtils.isEmpty(selHref)) {
          selHref = href;
        }
        selHref = selHref.trim();

        boolean sendUrls = false;
        if (mPagerTask.isEmpty()) {
          mPagerTask.init(tabs, tabNum, href, title);
          sendUrls = true;
        }

        // Failure means selHref is not a tab of the current pager, so it is rebuilt from these
        // tabs and the add is retried; the retry's result is not checked. If the existing pager
        // accepted the page, no requests are sent.
        if (!mPagerTask.addPage(selHref, items)) {
          mPagerTask.init(tabs, tabNum, href, title);
          mPagerTask.addPage(selHref, items);
          sendUrls = true;
        }

        if (sendUrls) {
          // Example: tabs A, B, C with B selected. B's bit is already cleared, so only A and C are
          // requested, and the pager opens once both have answered. With a single tab equal to
          // selHref, the pager opens immediately.
          for (final MarketTab tab : tabs) {
            final String trimedHref = tab.mHref.trim();
            if (TextUtils.equals(selHref, trimedHref)) continue;
            sendUrl(trimedHref);
          }
        }
      }
    }
    finally {
      mLock.unlock();
      Analytics.sendActionOpenPage("Market", bundle);
    }
  }

  private void handleChannelBroadcast(final Bundle bundle) {
    LogTv.d(TAG, "handle channel broadcast. " + bundle);

    if (bundle != null) {
      final MarketChannel channel = (MarketChannel) bundle.getParcelable(KEY_CHANNEL);

      if (channel != null) {
        final String url = bundle.getString(KEY_URL);
        // The incoming bundle itself is changed, and it is what gets cached in the breadcrumbs.
        final LivePreview preview = LivePreview.getBestPreview(channel.mPreviews, mPreviewHeight);
        bundle.putParcelable(KEY_CHANNEL_PREVIEW, preview);

        mBreadCrumbs.add(url, bundle, UI_TYPE_CH_DETAILS);
        mListener.onSetTitle(bundle.getString(KEY_TITLE));
        mListener.onChannelPageOpen(bundle);

        Analytics.sendActionOpenPage("Market", bundle);
      }
    }
  }

  private void handleSubscriptionBroadcast(final Bundle bundle) {
    // Unlike the market and channel handlers, this one and the next check mListener.
    if (bundle != null && mListener != null) {
      final String url = bundle.getString(KEY_URL);
      LogTv.d(TAG, "Subscription page. url = " + url);
      mBreadCrumbs.add(url, bundle, UI_TYPE_SUBSCRIPTION);
      mListener.onSetTitle(bundle.getString(KEY_TITLE));
      mListener.onSubscriptionPageOpen(bundle);

      Analytics.sendActionOpenPage("Market", bundle);
    }
  }

  private void handleSubscriptionsPageBroadcast(final Bundle bundle) {
    if (bundle != null && mListener != null) {
      final String url = bundle.getString(KEY_URL);
      LogTv.d(TAG, "Subscriptions page. url = " + url);
      mBreadCrumbs.add(url, bundle, UI_TYPE_SUBSCRIPTIONS_PAGE);
      mListener.onSetTitle(bundle.getString(KEY_TITLE));
      mListener.onSubscriptionsPageOpen(bundle);

      Analytics.sendActionOpenPage("Market", bundle);
    }
  }

  /**
   * Copies the activity intent along with the current breadcrumbs, so whoever later uses
   * productIntent can restore the market stack. The copy is sent as a global broadcast through the
   * application context.
   */
  private void handlePurchase(final Intent intent) {
    final String id = intent.getStringExtra("productId");
    final String purchaseUrl = intent.getStringExtra("purchaseUrl");
    LogTv.d(TAG, "handlePurchase Id = " + id);

    final Intent productIntent = new Intent(getActivity().getIntent());
    productIntent.putExtra(KEY_BREAD_CRUMBS, mBreadCrumbs);
    productIntent.putExtra("productId", id);
    productIntent.putExtra("purchaseUrl", purchaseUrl);

    final Intent purchaseIntent = new Intent("com.talnemex.tv.intent_purchase");
    purchaseIntent.putExtra("productIntent", productIntent);

    final Context context = Application.getInstance();
    context.sendBroadcast(purchaseIntent);
  }

  private void handleContent(final Bundle data) {
    if (data != null && mListener != null) {
      mListener.onContentDataRecieve(data);
    }
  }

  /**
   * mLoaded has one bit per tab, and a set bit means that tab's items are still pending. mIsEmpty
   * starts false before any init; addPage then finds no hrefs and returns false, so callers fall
   * back to showing a standalone page or to re-initialising.
   */
  private class PagerTask {
    public String mPagerHref;
    public Bundle mBundle;
    public String mTitle;
    private BitSet mLoaded;
    private LinkedList<String> mHrefs;
    private boolean mIsEmpty;
    private final Runnable mPagerRun = new Runnable() {
      final PagerTask parent = PagerTask.this;

      @Override
      public void run() {
        showPager(parent);
      }

    };

    public PagerTask() {
      mHrefs = new LinkedList<String>();
    }

    /**
     * Builds a new bundle, so items from an earlier pager are dropped. Every tab bit is set and
     * the stored hrefs are trimmed.
     */
    public void init(final ArrayList<MarketTab> tabs, final int selectedTab, final String pagerHref, final String title) {
      LogTv.d(TAG, "pager task init");

      final Bundle pages = new Bundle();
      pages.putString(KEY_TITLE, title);
      pages.putParcelableArrayList(KEY_TABS, tabs);
      pages.putInt(KEY_SELECTED_TAB, selectedTab);
      pages.putString(KEY_URL, pagerHref);
      pages.putString("intentFilter", "PAGER");
      mBundle = pages;
      mTitle = title;

      final int size = tabs.size();
      mHrefs = new LinkedList<String>();
      for (int i = 0; i < size; i++) {
        mHrefs.add(tabs.get(i).mHref.trim());
      }

      mLoaded = new BitSet(size);
      mLoaded.set(0, size);
      mPagerHref = pagerHref;

      mIsEmpty = false;
    }

    public void reset() {
      LogTv.d(TAG, "pager task reset");

      // Removes any pending posting of mPagerRun from mHandler.
      mHandler.removeCallbacks(mPagerRun);
      mIsEmpty = true;
    }

    public boolean addPage(final String pageHref, final ArrayList<Parcelable> items) {
      LogTv.d(TAG, "add pager in task href - " + pageHref);

      // indexOf returns the first match, so each href clears the bit of the first tab carrying it.
      // The stored hrefs are trimmed, so the href is trimmed too: tab requests go out trimmed or
      // as given. An href that no tab carries returns false, and the caller shows that response
      // as a standalone page.
      final int index = mHrefs.indexOf(pageHref != null ? pageHref.trim() : null);
      if (index == -1) {
        return false;
      }
      mLoaded.clear(index);
      // The items are stored under the href as received. A repeated response for a cleared tab
      // still returns true and overwrites the items.
      mBundle.putParcelableArrayList(pageHref, items);

      // reset runs before showPager, so later items-only responses see an empty task and open as
      // standalone pages.
      if (mLoaded.isEmpty()) {
        reset();
        // Check that it is last task add, that means all pages have been received
        showPager(this);
      }
      return true;
    }

    public boolean isEmpty() {
      return mIsEmpty;
    }
  }

  /**
   * The broadcast is aborted even when it turns out to be stale. A bundle is handled only if its
   * creation time is strictly after the last back press.
   */
  private abstract class BasePageReciever extends BroadcastReceiver {
    private static final long DEFAULT_TIME = Long.MAX_VALUE;

    @Override
    public void onReceive(final Context context, final Intent intent) {
      abortBroadcast();

      final long creTime = intent.getLongExtra(INTENT_KEY_TASK_TIME, DEFAULT_TIME);

      if (creTime > mLastOnBackTime) {
        final Bundle bundle = intent.getBundleExtra(INTENT_KEY_BUNDLE);
        handleBundle(bundle);
        checkEnableBackIconInActionBar();
      }

    }

    protected abstract void handleBundle(final Bundle bundle);
  }

  /**
   * Holds an ordered list of URLs plus one cached page bundle per distinct URL. A URL can appear
   * more than once in the list but shares a single cache entry. A null URL and the account XML URL
   * are both stored as the empty string.
   */
  private static class UrlBreadCrumbs implements Parcelable {
    public static final Parcelable.Creator<UrlBreadCrumbs> CREATOR = new Parcelable.Creator<UrlBreadCrumbs>() {

      @Override
      public UrlBreadCrumbs[] newArray(final int size) {
        return new UrlBreadCrumbs[size];
      }

      @Override
      public UrlBreadCrumbs createFromParcel(final Parcel source) {
        return new UrlBreadCrumbs(source);
      }
    };

    public final LinkedList<String> mUrls;
    private final String mAccountXmlUrl;
    private final Bundle mCache;

    public UrlBreadCrumbs() {
      mAccountXmlUrl = Application.getAppResources().getString(R.string.account_xml_url);
      mUrls = new LinkedList<String>();
      mCache = new Bundle();
    }

    private UrlBreadCrumbs(final Parcel parcel) {
      // The account URL is not parcelled; it is read again from resources.
      mAccountXmlUrl = Application.getAppResources().getString(R.string.account_xml_url);
      mUrls = new LinkedList<String>();
      parcel.readStringList(mUrls);
      // The application class loader is needed so that the market item Parcelables inside cached
      // pages can be unmarshalled.
      mCache = parcel.readBundle(TvApplication.getTvInstance().getClassLoader());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
      parcel.writeStringList(mUrls);
      parcel.writeBundle(mCache);
    }

    /**
     * The page type is written into the caller's bundle. A URL equal to the last one only replaces
     * its cache entry. An earlier, non-adjacent URL is pushed again, and its shared cache entry
     * takes the new bundle.
     */
    public void add(String url, Bundle bundle, final int filterId) {

      LogTv.d(TAG, "add url - " + url);
      if (bundle == null) {
        bundle = new Bundle();
      }

      if (url == null) {
        url = new String();
      }

      if (TextUtils.equals(url, mAccountXmlUrl)) {
        url = new String();
      }

      if (mUrls.isEmpty()) {
        bundle.putInt(KEY_PAGE_TYPE, filterId);
        mCache.putBundle(url, bundle);
        mUrls.add(url);
      } else {

        final String lastUrl = mUrls.getLast();
        if (!TextUtils.equals(lastUrl, url)) {
          mUrls.add(url);
        }
        bundle.putInt(KEY_PAGE_TYPE, filterId);
        mCache.putBundle(url, bundle);
      }
    }

    public String getLast() {
      final String url = mUrls.isEmpty() ? null : mUrls.getLast();
      LogTv.d(TAG, "Last url - " + url);
      return url;
    }

    /**
     * Returns null on an empty stack, since add never stores a null key.
     */
    public Bundle getLastPage() {
      final String url = getLast();
      return mCache.getBundle(url);
    }

    public boolean hasElement() {
      return !mUrls.isEmpty();
    }

    /**
     * Example: [root, X, Y] pops Y, returns true, and X becomes the last page; [root] pops root
     * and returns false. A popped URL's cache entry survives if the URL is still further down the
     * stack.
     */
    public boolean onBack() {

      boolean result = false;
      if (!mUrls.isEmpty()) {
        final String url = mUrls.removeLast();// skip last selected page

        if (!mUrls.contains(url)) {
          mCache.remove(url);
        }

        if (!mUrls.isEmpty()) {
          result = true;

        }
      }
      return result;
    }

  }
}
