/*
 * Applies loaded player filters to the stored player preferences as an RxJava Action1 of Bundle.
 * call re-chooses the default player in three cases. The first is when the app version differs
 * from one stored earlier. The second is when the stored player is invalid for the players the
 * filters allow. The third is when the filters' hash differs from the stored hash.
 * setDefaultPlayer then stores the chosen player, its decoders and the hash, or, if the filters
 * have no "available_players" key, runs setExtended.
 */
package com.talnemex.tv.player.info;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.Util;

import java.util.List;

import rx.functions.Action1;

public class PlayerInfoPreferenceUpdater implements Action1<Bundle> {
    private static final String PREF_KEY_FILTER_APP_VERSION = "filter_application_version";
    private static final String PREF_KEY_FILTER_HASH = "filter_hash";

    @Override
    public void call(Bundle playerFilters) {
        // A null bundle becomes Bundle.EMPTY, so the calls below need no null checks; an empty
        // bundle leads setDefaultPlayer into setExtended.
        if (playerFilters == null) playerFilters = Bundle.EMPTY;
        final ApplicationBase app = ApplicationBase.getInstance();
        // The version check is the left operand, so it runs on every call and records the current
        // version; when it returns true the filter check is skipped.
        if (needToSetDefaultPlayer(app) || needToSetDefaultPlayer(playerFilters, app)) {
            setDefaultPlayer(playerFilters, app);
        }
        LogTv.d(this, "default player - ", PreferenceUtil.getString(app.getString(R.string.switch_player)));
    }

    private boolean needToSetDefaultPlayer(Bundle playerFilters, Context context) {
        final String defaultPlayer = PreferenceUtil.getString(context.getString(R.string.switch_player));
        final List<String> availablePlayers = PlInfoUtils.getPlayersAvailable(playerFilters, context);
        LogTv.d(this, "available players : ", availablePlayers);
        // Example: on the first run the stored hash is -1 and filters without a hash give 0, so -1
        // != 0 forces a selection; after setDefaultPlayer saves the filters' hash, only a changed
        // hash trips this.
        return PlInfoUtils.checkIfSelectionInvalid(defaultPlayer, availablePlayers) || PreferenceUtil.getInt(PREF_KEY_FILTER_HASH, -1) !=
                playerFilters.getInt(PREF_KEY_FILTER_HASH, 0);
    }

    private boolean needToSetDefaultPlayer(Context c) {
        boolean needsUpdate = false;
        final String currVer = Util.getVersionName(c);
        final String pastedVer = PreferenceUtil.getString(PREF_KEY_FILTER_APP_VERSION);
        // With no stored version, this stores the current one and returns false, so only a change
        // from a stored version triggers an update.
        if (currVer != null && !TextUtils.equals(currVer, pastedVer)) {
            PreferenceUtil.setString(PREF_KEY_FILTER_APP_VERSION, currVer);
            needsUpdate = pastedVer != null;
        }
        return needsUpdate;
    }

    private void setDefaultPlayer(Bundle playersInfo, Context context) {
        List<String> playersAvailable = PlInfoUtils.getPlayersAvailable(playersInfo, context);
        if (playersInfo != null && playersInfo.containsKey("available_players")) {
            // PlInfoUtils picks the default from the filters and the list of available players.
            String defaultPlayer = PlInfoUtils.getDefaultPlayer(playersInfo, playersAvailable);
            List<String> availableDecoders = PlInfoUtils.getDecodersAvailable(playersInfo);
            LogTv.d(this, "available decoders: ", availableDecoders);
            // The filters must yield at least one decoder: get(0) on an empty list throws, and
            // then none of the preferences below are written.
            PlInfoUtils.setPlayerType(defaultPlayer, availableDecoders.get(0));
            // The player type is set first, then the selected player, the decoder list and the
            // hash are saved to preferences.
            PreferenceUtil.setString(context.getString(R.string.switch_player), defaultPlayer);
            PreferenceUtil.saveStringList(context.getString(R.string.preferences_decoders), availableDecoders);
            // If the filters lack a hash, 0 is stored, the same default needToSetDefaultPlayer
            // reads from the filters, so the user's choice is kept.
            PreferenceUtil.setInt(PREF_KEY_FILTER_HASH, playersInfo.getInt(PREF_KEY_FILTER_HASH, 0));
        } else {
            setExtended();
        }
    }

    private static void setExtended() {
        // setExtended changes the player type only when PlayerUtils.getPlayerType(0) returns 0,
        // switching it to 1; any other type is left as it is.
        if (PlayerUtils.getPlayerType(0) == 0) {
            PlayerUtils.setPlayerType(1);
        }
    }
}
