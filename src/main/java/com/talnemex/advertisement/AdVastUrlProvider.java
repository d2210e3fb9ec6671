/*
 * Assembles the query parameters for a VAST ad request into a map and passes it to the subclass's
 * buildUrl, which turns the map into the final HttpUrl. The values come from the AdSettings
 * singleton, AdUtil's display and advertising-id lookups, the stored email preference, and the
 * placement and certification rating given to the constructor. Each call to getVastUrl reads these
 * values afresh.
 */
package com.talnemex.advertisement;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.talnemex.advertisement.utils.AdUtil;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.HttpUrl;

public abstract class AdVastUrlProvider {

    /**
     * Fixed per provider instance and sent as the "placement" value.
     */
    private final String mPlacement;
    private final AdCertificationRating mCertificationRating;

    public AdVastUrlProvider(String placement, AdCertificationRating certificationRating) {
        mPlacement = placement;
        mCertificationRating = certificationRating;
    }

    public HttpUrl getVastUrl() {

        final AdSettings adSettings = AdSettings.getInstance();

        final DisplayMetrics metrics = AdUtil.getDisplayMetrics();
        final String adid = AdUtil.getAdvertisingId();
        final String email = adSettings.getEmailPreference().getValue();

        final HashMap<String, String> params = new HashMap<>();
        params.put("version", AdSettings.AD_VERSION);
        // Values from AdSettings can be null when their setters were never called, such as
        // ad_space; the map keeps those nulls and hands them to buildUrl.
        params.put("platform", adSettings.getAdPlatform());
        params.put("vast_version", AdSettings.VAST_VERSION);
        params.put("ad_space", adSettings.getAdSpace());
        params.put("storefront", adSettings.getStoreFront());
        params.put("placement", mPlacement);

        params.put("mime_types", adSettings.getSupportedMimeString());
        params.put("did", adSettings.getDeviceId());
        params.put("features", adSettings.getFeaturesList());
        params.put("package_id", adSettings.getPackageName());
        params.put("app_version", adSettings.getAppVersion());
        params.put("language", Locale.getDefault().getLanguage());

        // Added after the built-in keys, so a custom key with the same name overrides it; a custom
        // "platform" replaces "android", for example. Keys whose value is null are skipped.
        final HashMap<String,String> customParameters = AdSettings.getInstance().getCustomParameters();
        for ( String key : customParameters.keySet() ) {
            final String value = customParameters.get(key);
            if ( value != null ) {
                params.put(key, value);
            }
        }

        // Both rating values are sent only when system and tag are both non-empty; otherwise
        // neither is sent.
        if (mCertificationRating != null
                && !TextUtils.isEmpty(mCertificationRating.getSystem())
                && !TextUtils.isEmpty(mCertificationRating.getTag())
                ) {
            params.put("rating_system", mCertificationRating.getSystem());
            params.put("rating_tag", mCertificationRating.getTag());
        }

        // Sends either the template placeholders or the real display size in pixels; if the size
        // lookup returns null, width and height are left out.
        if ( adSettings.useSizeTemplates() ) {
            params.put("width", adSettings.getWidthTemplate());
            params.put("height", adSettings.getHeightTemplate());
        } else {
            final Point displaySize = AdUtil.getDisplaySize();
            if (displaySize != null) {
                params.put("width", Integer.toString(displaySize.x));
                params.put("height", Integer.toString(displaySize.y));
            }
        }

        if (metrics != null) {
            // Density as a decimal string, for example "2.0" on a screen at 2x density.
            params.put("pixel_ratio", String.valueOf(metrics.density));
        }

        // 1 is wifi, 2 is cellular
        if (adSettings.getNetworkType() == 1) {
            params.put("network_type", "wifi");
        } else if (adSettings.getNetworkType() == 2) {
            params.put("network_type", "cell");
        }

        // The advertising id and the email are sent only when non-empty.
        if (!TextUtils.isEmpty(adid)) {
            params.put("ifa", adid);
        }

        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        return buildUrl(params);
    }

    protected abstract HttpUrl buildUrl(HashMap<String, String> params);

}
