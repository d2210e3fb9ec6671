/*
 * Fragment overlay of player buttons for the grid, quality, scale, volume and exit actions. Each
 * button click passes its view id as the action to the activity, which must implement
 * OnPlayerButtonsClickListener. A click on the overlay's root view, outside the buttons, calls
 * removeSelf. The no-argument factory puts TIMEOUT_HIDE_MS under the key "timeout" in the
 * fragment's arguments.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;

public class PlayerButtonsFragment extends PlayerControlFragmentBase
                                   implements View.OnClickListener {
    private static final String TAG = "PlayerButtons";

    /**
     * Six seconds, stored in the arguments by the no-argument factory.
     */
    private static final int TIMEOUT_HIDE_MS = 6000;

    /**
     * Each action equals its button's view id, so a listener can compare the action passed to
     * onClickPlayer against these constants.
     */
    public static final int ACTION_GRID = R.id.fullscreen_buttons_grid;
    public static final int ACTION_QUALITY = R.id.fullscreen_buttons_quality;
    public static final int ACTION_SCALE = R.id.fullscreen_buttons_scale;
    public static final int ACTION_VOLUME = R.id.fullscreen_buttons_volume;
    public static final int ACTION_EXIT = R.id.fullscreen_buttons_exit;

    private OnPlayerButtonsClickListener mClickListener;

    public static PlayerButtonsFragment newInstance(Bundle args) {
        PlayerButtonsFragment fr = new PlayerButtonsFragment();
        // Setting the arguments this way keeps them with the fragment when the system recreates
        // it.
        fr.setArguments(args);
        return fr;
    }

    public static PlayerButtonsFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("timeout", TIMEOUT_HIDE_MS);
        return newInstance(args);
    }

    public interface OnPlayerButtonsClickListener {
        void onClickPlayer(int action, View v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the cast fails, mClickListener stays null, and onClick then drops clicks silently.
        try {
            mClickListener = (OnPlayerButtonsClickListener) activity;
        } catch (ClassCastException ex) {
            Log.e(TAG, activity.toString() + " must implement OnPlayerButtonsClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_buttons,
                                     container, false);

        view.findViewById(R.id.fullscreen_buttons_grid).setOnClickListener(this);
        view.findViewById(R.id.fullscreen_buttons_exit).setOnClickListener(this);
        view.findViewById(R.id.fullscreen_buttons_quality).setOnClickListener(this);
        view.findViewById(R.id.fullscreen_buttons_scale).setOnClickListener(this);
        view.findViewById(R.id.fullscreen_buttons_volume).setOnClickListener(this);

        // Button clicks are handled by the buttons themselves, so only clicks on the empty area
        // reach this listener and close the overlay.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeSelf();

            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "on click");
        if (null != mClickListener) {
            // Only the five buttons register this listener, so the id is always one of the ACTION_
            // constants.
            mClickListener.onClickPlayer(v.getId(), v);
        }
    }
}
