/*
 * Builds the main channel screen for its subclass. addNoUiFragments adds five tagged worker
 * fragments; the account listener's onAccountUpdate hands the casts url template to the casts
 * loader and the channels to mChannels and the two abstract hooks. Page switches replace whatever
 * sits in main_activity_container. Selections and play requests go to the account handler, looked
 * up by tag on each call, so they are skipped while it is absent.
 */
package com.talnemex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talnemex.R;
import com.talnemex.tv.fragments.behave.AccountEventsHandler;
import com.talnemex.tv.fragments.behave.CalendarEvents;
import com.talnemex.tv.fragments.behave.CastsLoader;
import com.talnemex.tv.fragments.behave.PreviewLoader;
import com.talnemex.tv.fragments.behave.VodChannelLoader;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.ChannelsGLSurfaceView;
import com.talnemex.tv.market.ui.fragments.AccountChannelsListFragment3D;
import com.talnemex.tv.market.ui.fragments.AccountChannelsScheduleFragment;
import com.talnemex.tv.market.ui.fragments.AccountChannelsVodFragment;
import com.talnemex.tv.market.ui.fragments.CastsForDatesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the main screen with the channel pages (list, schedule, VOD): adds the worker fragments
 * its subclass finds by tag, hands the account's channels on, switches the pages in
 * main_activity_container and plays what the pages pick through the account handler.
 */
public abstract class TvMainActivityBase extends BaseActivity implements
        AccountEventsHandler.OnAccountEventsListener,
        PreviewLoader.OnNewPreviewListener,
        VodChannelLoader.OnNewVodVideosListener,
        CastsForDatesFragment.OnCalendarEventLitener,
        AccountChannelsListFragment3D.OnChannelItemSelectListener,
        AccountChannelsListFragment3D.OnMarketCallListener,
        AccountChannelsListFragment3D.SwitchActiveChLayoutListener,
        AccountChannelsListFragment3D.PlayVodVideoListener,
        ChannelsGLSurfaceView.OnPlayChannelListener {

    /**
     * addNoUiFragments adds the handler under this tag and accountHandler finds it by the same
     * tag; the two must match.
     */
    private static final String FR_TAG_ACCOUNT_HANDLER = "accounthandler";
    private static final String KEY_CHANNELS = "items";
    private static final String KEY_ACCOUNT_TEMPLATES_URL_CASTS = "cast";

    /**
     * The last account's channels, which getChannel indexes into; an update without items leaves
     * them as they were.
     */
    private final List<MarketChannel> mChannels = new ArrayList<MarketChannel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen's channel pages are the 3D ones: the casts that arrive go to them.
        Application.GetConfigParams().is_3d = true;
        // The first page is the channel list; the commit runs after the subclass sets its layout.
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the page that was shown, so a page is
            // added only on a first start.
            switchToChannelsList();
        }
    }

    @Override
    protected void addNoUiFragments(FragmentManager manager) {
        // The five workers go in one commit; onAccountUpdate and accountHandler find them by the
        // tags given here.
        FragmentTransaction frTr = manager.beginTransaction();
        frTr.add(new AccountEventsHandler(), FR_TAG_ACCOUNT_HANDLER);
        frTr.add(new PreviewLoader(), "previewLoader");
        frTr.add(new CastsLoader(), "castsLoader");
        frTr.add(new CalendarEvents(), "calendarEvents");
        frTr.add(new VodChannelLoader(), "vodChLoader");
        // commit runs later, so a look-up by tag before it runs finds nothing; that is why each
        // look-up below checks for null.
        frTr.commit();
    }

    @Override
    public void onAccountUpdate(Bundle account, int currentChannelIndex) {
        Fragment fr = mFrManager.findFragmentByTag("castsLoader");
        if (fr != null) {
            ((CastsLoader) fr).setUrlTemplate(account.getString(KEY_ACCOUNT_TEMPLATES_URL_CASTS));
        }
        // Without items nothing else changes. With items, mChannels is replaced, then
        // updateChannelsList gets the current index and onChannelsListUpdate gets the same
        // channels.
        ArrayList<MarketChannel> channels = account.getParcelableArrayList(KEY_CHANNELS);
        if (channels != null) {
            mChannels.clear();
            mChannels.addAll(channels);
            updateChannelsList(channels, currentChannelIndex);
            // A List<MarketChannel> is not a List<ItemUi>, so a new list typed as ItemUi is made
            // that holds the same channel objects.
            onChannelsListUpdate(new ArrayList<ItemUi>(channels));
        }
    }

    @Override
    public void onChannelSelect(MarketChannel channel, int index) {
    }

    @Override
    public void onChannelSelect(MarketChannel channel) {
        // Makes the channel the handler's current one; onPlayChannel depends on this before it
        // plays.
        AccountEventsHandler aeh = accountHandler();
        if (aeh != null) {
            aeh.setCurrentChannel(channel);
        }
    }

    @Override
    public MarketChannel getChannel(int i) {
        // With 3 channels, getChannel(2) is the last one, while getChannel(3) and getChannel(-1)
        // give null.
        return i >= 0 && i < mChannels.size() ? mChannels.get(i) : null;
    }

    @Override
    public void onPlayChannel(MarketChannel channel) {
        // The channel is made current first, so the handler's current channel matches what is then
        // played from its href.
        onChannelSelect(channel);
        AccountEventsHandler aeh = accountHandler();
        if (aeh != null) {
            aeh.playCurrentChannel(channel.mHref);
        }
    }

    @Override
    public void PlayVodVideo(String aTitle, String aUrl) {
        AccountEventsHandler aeh = accountHandler();
        if (aeh != null) {
            // A VOD video plays through the same handler call as a channel, by its url; the title
            // is not passed on.
            aeh.playCurrentChannel(aUrl);
        }
    }

    @Override
    public void onMarketCall() {
        AccountEventsHandler aeh = accountHandler();
        if (aeh != null) {
            // With no handler yet the market is not launched and the call does nothing.
            aeh.launchMarket();
        }
    }

    @Override
    public void switchToChannelsList() {
        showChannelsPage(AccountChannelsListFragment3D.newInstance(), "frChList");
    }

    @Override
    public void switchToChannelsSchedule() {
        showChannelsPage(AccountChannelsScheduleFragment.newInstance(), "frChSchedule");
    }

    @Override
    public void switchToVodList() {
        showChannelsPage(AccountChannelsVodFragment.newInstance(), "frVOD");
    }

    @Override
    public void onBackPressed() {
        // Back from the schedule or VOD page returns to the channel list.
        if (mFrManager.findFragmentByTag("frChList") == null) {
            switchToChannelsList();
        } else {
            super.onBackPressed();
        }
    }

    private void showChannelsPage(Fragment page, String tag) {
        // replace leaves only the new page in the container, so just one of the frChList,
        // frChSchedule and frVOD tags is present, which onBackPressed relies on; with commit the
        // swap happens after this method returns.
        mFrManager.beginTransaction().replace(R.id.main_activity_container, page, tag).commit();
    }

    private AccountEventsHandler accountHandler() {
        // Null before the handler's commit has run or after it is removed.
        return (AccountEventsHandler) mFrManager.findFragmentByTag(FR_TAG_ACCOUNT_HANDLER);
    }

    /** The account's channels, with the index of the current one. */
    protected abstract void updateChannelsList(List<MarketChannel> channels, int current);

    /**
     * Called right after updateChannelsList, with the same channels typed as ItemUi.
     */
    protected abstract void onChannelsListUpdate(List<ItemUi> channels);

    /** Hooks for the market's pages (VOD categories, a VOD channel, a grid, a channel) and the loading page. */
    public abstract void onVodCategoriesOpen(Bundle info);

    public abstract void onVodChannelOpen(Bundle info);

    public abstract void onGridPageOpen(Bundle info);

    public abstract void onChannelOpen(Bundle info);

    public abstract void showProgressPage();
}
