package com.talnemex.utils;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

/**
 * Page helpers for the app's own web views.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Shows the UTF-8 html in the view with the given text and background colours.
     */
    public static void loadHtml(byte[] html, WebView view, int textColor, int bgColor) {
        view.setBackgroundColor(bgColor);
        final String style = String.format("<style>body{color:#%06X;background-color:#%06X}</style>",
                textColor & 0xFFFFFF, bgColor & 0xFFFFFF);
        final String page = style + new String(html, java.nio.charset.StandardCharsets.UTF_8);
        view.loadData(Base64.encodeToString(page.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html; charset=utf-8", "base64");
    }

    /** Sets the view's opacity, 0 to 1. */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
