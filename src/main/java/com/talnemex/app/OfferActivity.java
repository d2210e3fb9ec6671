/*
 * Shows a licence-acceptance screen for the title passed in the launching intent, or finishes at
 * once when that title was already accepted or no intent exists. The title from EXTRA_TITLE is the
 * key for acceptance state kept by AppController, and EXTRA_TEXT is rendered as HTML in a WebView.
 * The first button records acceptance and returns RESULT_OK; the other records a decline and
 * returns RESULT_CANCELED, and both close the activity.
 */
package com.talnemex.app;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.talnemex.R;
import com.talnemex.baselib.app.BaseActivity;
import com.talnemex.utils.AppUtils;
import com.talnemex.utils.ClassLoaderUtils;

public class OfferActivity extends BaseActivity implements View.OnClickListener {

    private String title;

    @Override
    protected void addUiFragments(FragmentManager fm) {
    }

    @Override
    protected void addNoUiFragments(FragmentManager fm) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every menu selection without acting on it, including the home/up item.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClassLoaderUtils.setClassLoader(getClassLoader());
        Intent intent = getIntent();
        if (intent != null) {
            // The title stays null when the intent has no EXTRA_TITLE, and the acceptance lookup
            // then uses null as its key.
            title = intent.getStringExtra(Intent.EXTRA_TITLE);
        }

        // With no intent the screen is never shown and the activity simply finishes, whatever the
        // acceptance state.
        if (!isEulaAccepted() && intent != null) {
            setContentView(R.layout.activity_eula);
            setTitle(R.string.app_name);
            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
            if (intent != null) {
                showEula(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        } else {
            finish();
        }
    }

    protected boolean isEulaAccepted() {
        return AppController.getInstance().isEulaAccepted(title);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not button1 counts as a decline.
        if (v.getId() == android.R.id.button1) {
            AppController.getInstance().acceptEula(title);
            setResult(RESULT_OK);
        } else {
            AppController.getInstance().onEulaDeclined();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A null text makes getBytes throw; the catch below swallows this and every other failure,
     * leaving the page empty.
     */
    protected void showEula(String text) {
        try {
            byte[] buffer = text.getBytes("UTF-8");
            WebView eulaBody = (WebView) findViewById(android.R.id.message);
            TypedValue themeTextColor = new TypedValue();
            int[] colorPrimary = new int[]{android.R.attr.textColorPrimaryNoDisable};
            TypedArray typedArray = obtainStyledAttributes(themeTextColor.data, colorPrimary);
            // Falls back to white when the theme does not define the primary text colour.
            int textColor = typedArray.getColor(0, Color.WHITE);
            typedArray.recycle();
            int bgColor = getResources().getColor(R.color.main_background_color);
            AppUtils.loadHtml(buffer, eulaBody, textColor, bgColor);
        } catch (Throwable ignored) {
        }
    }
}
