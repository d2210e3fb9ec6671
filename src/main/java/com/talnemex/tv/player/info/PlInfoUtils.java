/*
 * Decides which playback engines the app may offer and which one is selected, using string codes
 * such as extended_openmax. getPlayersAvailable intersects the codes from resources, trimmed by
 * resource flags, with the list in a player info bundle. getDefaultPlayer then takes the first
 * code from that bundle list that survived. setupPlayersPreferences applies these steps to a
 * ListPreference, while setPlayerType turns a code into the type and quality pair passed to
 * PlayerUtils.
 */
package com.talnemex.tv.player.info;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.tv.player.PlayerUtils;
import com.talnemex.actionbarcompat.utils.ApiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class PlInfoUtils {

    public static final String KEY_AVAILABLE_PLAYERS = "available_players";

    private static final String PLAYER_STANDART_RTSP = "standart_rtsp";
    private static final String PLAYER_STANDART_HLS = "standart_hls";
    private static final String PLAYER_OPENMAX = "extended_openmax";
    private static final String PLAYER_VLC = "extended_vlc";

    /**
     * Maps saved values in an older format to current codes, and is read only by
     * convertOldKeyFormatIfNeeded.
     */
    private static final Hashtable<String, String> PLAYERS_COMPAT_TABLE = new Hashtable<String, String>();

    static {
        PLAYERS_COMPAT_TABLE.put("player_type_legacy", PLAYER_STANDART_RTSP);
        PLAYERS_COMPAT_TABLE.put("player_type_standart", PLAYER_STANDART_HLS);
        PLAYERS_COMPAT_TABLE.put("player_type_advanced", PLAYER_OPENMAX);
    }

    /**
     * Reads getValue, so the chosen value must already be stored in the preference before this
     * runs.
     */
    public static void handlePlayerPrefSelect(ListPreference players) {
        String value = players.getValue();

        setPlayerType(value);
        setSelectedPlayerSummary(players);
    }

    /**
     * Does nothing if either argument is null. Entries are trimmed first, and legacy values are
     * converted before the validity check, so an old player_type_standart becomes standart_hls and
     * is kept if that code is offered.
     */
    public static void setupPlayersPreferences(ApplicationBase app, ListPreference players, PreferenceCategory prefApp) {
        if(players != null && prefApp != null) {
            if(!ApiHelper.HLS_SUPPORTED) {
                prefApp.removePreference(players);
            }
            else {
                // A null info bundle is replaced by an empty one, which makes getPlayersAvailable
                // use its resource-only fallback.
                Bundle playerExtras = app.getPlayerInfo();
                if(playerExtras == null) {
                    playerExtras = new Bundle();
                }

                List<String> available = getPlayersAvailable(playerExtras, app);
                keepPlayersInPref(players, available);

                convertOldKeyFormatIfNeeded(players);

                if(checkIfSelectionInvalid(players.getValue(), available)) {
                    players.setValue("");
                }

                if(TextUtils.isEmpty(players.getValue())) {
                    String defPlayer = getDefaultPlayer(playerExtras, available);
                    players.setValue(defPlayer);
                }

                setSelectedPlayerSummary(players);
            }
        }
    }

    /**
     * The first number of each pair matches what getDefaultPlayerCode returns for the same code.
     */
    public static void setPlayerType(String code) {
        if(PLAYER_OPENMAX.equals(code)) {
            PlayerUtils.setPlayerTypeAndQuality(1, 1);
        }
        else if(PLAYER_VLC.equals(code)) {
            PlayerUtils.setPlayerTypeAndQuality(2, 1);
        }
        else if(PLAYER_STANDART_RTSP.equals(code)) {
            PlayerUtils.setPlayerTypeAndQuality(0, 0);
        }
        else {// standart_hls and any unknown code
            PlayerUtils.setPlayerTypeAndQuality(0, 1);
        }
    }

    /**
     * Candidates come from R.array.preference_player_values, so a code absent there is never
     * returned. Example: with the bundle list [extended_vlc, standart_hls] and
     * native_player_supported false, the result is [standart_hls], in the bundle's order.
     */
    public static List<String> getPlayersAvailable(Bundle infoExtras, Context ctx) {
        Resources resources = ctx.getResources();


        String[] values = resources.getStringArray(R.array.preference_player_values);
        HashSet<String> players = new HashSet<String>(values.length);

        int l = values.length;
        for (int i = 0; i < l; i++) {
            players.add(values[i].toString());
        }

        // A false native_player_supported removes both extended codes; only otherwise can
        // drm_player_only remove both standard codes.
        boolean nativeForbidden = !resources.getBoolean(R.bool.native_player_supported);
        if(nativeForbidden) {
            players.remove(PLAYER_OPENMAX);
            players.remove(PLAYER_VLC);
        }
        else if(resources.getBoolean(R.bool.drm_player_only)) {
            players.remove(PLAYER_STANDART_HLS);
            players.remove(PLAYER_STANDART_RTSP);
        }

        List<String> infoPlayers = infoExtras.getStringArrayList(KEY_AVAILABLE_PLAYERS);
        List<String> res = new ArrayList<String>(players.size());
        if(infoPlayers != null && infoPlayers.size() > 0) {
            for(String infoPl : infoPlayers) {
                if(players.contains(infoPl)) {
                    res.add(infoPl);
                }
            }
        }
        else {
            // Reached when the bundle list is missing or empty. The order here follows HashSet
            // iteration, not resource order, and the VLC code is offered only when a bundle list
            // names it.
            for(String pl : players) {
                if(!PLAYER_VLC.contains(pl)) {
                    res.add(pl);
                }
            }
        }

        return res;
    }

    /**
     * Walks the bundle's own list rather than availablePlayers, so the bundle's order sets
     * priority; with no list it tries only standart_hls. If nothing matches, it returns
     * standart_rtsp without checking availability.
     */
    public static String getDefaultPlayer(Bundle playerInfo, List<String> availablePlayers) {
        List<String> availFromInfo = playerInfo.getStringArrayList(KEY_AVAILABLE_PLAYERS);
        if(availFromInfo == null || availFromInfo.isEmpty()) {
            availFromInfo = new ArrayList<String>();
            availFromInfo.add(PLAYER_STANDART_HLS);
        }
        for(String s : availFromInfo) {
            if(availablePlayers.contains(s)) {
                return s;
            }
        }

        return PLAYER_STANDART_RTSP;
    }

    public static boolean checkIfSelectionInvalid(String selectedPlayer, List<String> available) {
        return TextUtils.isEmpty(selectedPlayer) || !available.contains(selectedPlayer);
    }

    public static boolean isNativePlayerSupported(Bundle extras, Context ctx) {
        List<String> available = getPlayersAvailable(extras, ctx);
        return available.contains(PLAYER_OPENMAX) || available.contains(PLAYER_VLC);
    }

    /**
     * Uses getDefaultExtras, so the answer depends only on resources: true when extended_openmax
     * is in the resource values and native_player_supported is true.
     */
    public static boolean isNativeSupported() {
        return isNativePlayerSupported(getDefaultExtras(), ApplicationBase.getInstance());
    }

    /**
     * Filters entries and entryValues in step and keeps the preference's own order; entries is
     * indexed by entryValues positions, so both arrays must line up.
     */
    private static void keepPlayersInPref(ListPreference players, List<String> playersToKeep) {
        CharSequence[] entries = players.getEntries();
        CharSequence[] entryValues = players.getEntryValues();

        List<CharSequence> entriesList = new ArrayList<CharSequence>(entries.length);
        List<CharSequence> entryValuesList = new ArrayList<CharSequence>(entryValues.length);

        HashSet<String> keep = new HashSet<String>(playersToKeep.size());
        for(String pl : playersToKeep) {
            keep.add(pl);
        }

        int l = entryValues.length;
        for(int n = 0; n < l; n++) {
            if(keep.contains(entryValues[n])) {
                entryValuesList.add(entryValues[n]);
                entriesList.add(entries[n]);
            }
        }

        players.setEntries(entriesList.toArray(new CharSequence[entriesList.size()]));
        players.setEntryValues(entryValuesList.toArray(new CharSequence[entryValuesList.size()]));
    }

    private static void setSelectedPlayerSummary(ListPreference players) {
        CharSequence[] entries = players.getEntries();

        int index = players.findIndexOfValue(players.getValue());
        // findIndexOfValue gives -1 for a value not in the list, which leaves the old summary
        // untouched.
        if (index < entries.length && index >= 0) {
            String summary = entries[index].toString();
            players.setSummary(summary);
        }
    }

    private static void convertOldKeyFormatIfNeeded(ListPreference players) {
        String value = players.getValue();
        // The empty check also keeps null away from Hashtable.get, which throws on null keys; a
        // value with no mapping is left as it is.
        if(!TextUtils.isEmpty(value)) {
            String newValue = PLAYERS_COMPAT_TABLE.get(value);
            if(!TextUtils.isEmpty(newValue)) {
                players.setValue(newValue);
            }
        }
    }

    public static int getDefaultPlayerCode(Bundle playerInfo, Context ctx) {
        List<String> available = getPlayersAvailable(playerInfo, ctx);
        String def = getDefaultPlayer(playerInfo, available);

        // extended_vlc gives 2, extended_openmax gives 1 and anything else gives 0.
        return PLAYER_VLC.equals(def) ? 2 : PLAYER_OPENMAX.equals(def) ? 1 : 0;
    }

    /**
     * Puts extended_openmax first, so getDefaultPlayer picks it whenever it is available; each
     * call builds a fresh bundle.
     */
    public static Bundle getDefaultExtras() {
        ArrayList<String> res = new ArrayList<String>(3);
        res.add(PLAYER_OPENMAX);
        res.add(PLAYER_STANDART_HLS);
        res.add(PLAYER_STANDART_RTSP);

        Bundle bb = new Bundle();
        bb.putStringArrayList(KEY_AVAILABLE_PLAYERS, res);

        return bb;
    }
}
