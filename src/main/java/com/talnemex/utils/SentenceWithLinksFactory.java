/*
 * Creates the app's sentences with user-agreement, privacy-policy and why-register links, filling
 * URLs from a ConfigItem. It is a replaceable singleton: getInstance returns the static instance,
 * and useInstance swaps it for a subclass or substitute used by all later callers. Each license
 * sentence adds the agreement link first and the privacy link second, matching its template's
 * placeholder order.
 */
package com.talnemex.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talnemex.lib.R;
import com.talnemex.v3.items.ConfigItem;

public class SentenceWithLinksFactory {

    private static SentenceWithLinksFactory sInstance = new SentenceWithLinksFactory();

    public static SentenceWithLinksFactory getInstance() {
        return sInstance;
    }

    /**
     * Replaces the instance for all later getInstance calls; the field is a plain static, so a
     * null here makes getInstance return null.
     */
    public static void useInstance(SentenceWithLinksFactory instance) {
        SentenceWithLinksFactory.sInstance = instance;
    }

    public SentenceWithLinks createEulaToWatchSentence(@NonNull ConfigItem conf) {
        return new SentenceWithLinks.Builder(R.string.player_eula_license_links_v2)
                .addLink(R.string.license_links_in_sentence_user_agreement, conf.getEulaPath())
                .addLink(R.string.license_links_in_sentence_privacy_policy, conf.getPrivacyPath())
                .build();
    }

    public SentenceWithLinks createSignUpFixlineRegistrationMessage(@NonNull ConfigItem conf) {
        // Returns null for every config, so callers must handle a missing sentence.
        return null;
    }

    public SentenceWithLinks createSignInLicenseSentence(@NonNull ConfigItem conf) {
        return new SentenceWithLinks.Builder(R.string.license_links_sign_in_v3)
                .addLink(R.string.license_links_in_sentence_user_agreement, conf.getEulaPath())
                .addLink(R.string.license_links_in_sentence_privacy_policy, conf.getPrivacyPath())
                .build();
    }

    public SentenceWithLinks createSignInWhyRegisterSentence(@NonNull ConfigItem conf) {
        // No sentence is built when the URL is null or empty; callers get null and should hide the
        // link.
        if (TextUtils.isEmpty(conf.getWhyRegUrl())) {
            return null;
        } else {
            return new SentenceWithLinks.Builder(R.string.one_link_sentence_template)
                    .addLink(R.string.why_register_sign_in_v3, conf.getWhyRegUrl())
                    .build();
        }
    }

    public SentenceWithLinks createSignUpLicenseSentence(@NonNull ConfigItem conf) {
        return new SentenceWithLinks.Builder(R.string.license_links_sign_up_v3)
                .addLink(R.string.license_links_in_sentence_user_agreement, conf.getEulaPath())
                .addLink(R.string.license_links_in_sentence_privacy_policy, conf.getPrivacyPath())
                .build();
    }
}
