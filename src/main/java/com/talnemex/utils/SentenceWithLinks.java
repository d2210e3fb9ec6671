/*
 * Builds a styled sentence whose placeholders are filled with HTML links, with the text coming
 * from string resources. The Builder collects links in order; buildSentenceText formats each link
 * as an anchor with its in-sentence title and passes them, in that order, as format arguments to
 * the template. Callers can also list the links, and each listed link reports a separate
 * out-of-sentence title.
 */
package com.talnemex.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public final class SentenceWithLinks {
    /**
     * The URL is inserted as given, without quotes or escaping.
     */
    private static final String LINK_TEMPLATE = "<a href=%s>%s</a>";

    @StringRes
    private final int mTemplateRes;
    private final List<LinkInternal> mLinks;

    @Nullable
    public Spanned buildSentenceText(Context context) {
        final Object[] linkStrings = new Object[mLinks.size()];
        for (int i = 0; i < mLinks.size(); i++) {
            final LinkInternal link = mLinks.get(i);
            final String linkTitle = context.getString(link.mInSentenceTextRes);
            linkStrings[i] = String.format(LINK_TEMPLATE, link.mUrl, linkTitle);
        }
        // Link order must match the template's placeholders: a template with %1$s and %2$s gets
        // the first and second added link.
        return Html.fromHtml(context.getString(mTemplateRes, linkStrings));
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<Link> getSentenceLinks() {
        // Returns the same list object viewed through the public interface, not a copy.
        return (List<Link>) (List) mLinks;
    }

    public interface Link {
        @StringRes
        int getTitleRes();
        String getUrl();
    }

    private static final class LinkInternal implements Link {
        @StringRes
        private final int mInSentenceTextRes;
        /**
         * Title shown when the link is listed outside the sentence; getTitleRes returns this one,
         * not the in-sentence text.
         */
        @StringRes
        private final int mOutSentenceTextRes;
        private final String mUrl;

        @Override
        public int getTitleRes() {
            return mOutSentenceTextRes;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        private LinkInternal(@StringRes int inSentenceTextRes, @StringRes int outSentenceTextRes, String url) {
            mInSentenceTextRes = inSentenceTextRes;
            mOutSentenceTextRes = outSentenceTextRes;
            mUrl = url;
        }
    }

    private SentenceWithLinks(@StringRes int templateRes, List<LinkInternal> links) {
        mTemplateRes = templateRes;
        mLinks = links;
    }

    public static final class Builder {
        @StringRes
        private final int mTemplateRes;
        private List<LinkInternal> mLinks = new ArrayList<>();

        public Builder(@StringRes int templateRes) {
            mTemplateRes = templateRes;
        }

        /**
         * Uses the same text both inside the sentence and as the link's outside title.
         */
        public Builder addLink(@StringRes int inSentenceTextRes, String url) {
            return addLink(inSentenceTextRes, inSentenceTextRes, url);
        }

        public Builder addLink(@StringRes int inSentenceTextRes, @StringRes int outSentenceTextRes, String url) {
            mLinks.add(new LinkInternal(inSentenceTextRes, outSentenceTextRes, url));
            return this;
        }

        /**
         * Hands over this builder's own list, so links added after build also appear in sentences
         * already built.
         */
        public SentenceWithLinks build() {
            return new SentenceWithLinks(mTemplateRes, mLinks);
        }
    }
}
