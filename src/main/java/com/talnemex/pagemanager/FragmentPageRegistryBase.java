package com.talnemex.pagemanager;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Maps a page type to the fragment class that shows it and creates that fragment with its
 * arguments.
 *
 * @param <F> the fragment base class of the registry
 */
public abstract class FragmentPageRegistryBase<F> {

    private final HashMap<String, Class<? extends F>> mPages = new HashMap<>();

    public void register(String pageType, Class<? extends F> fragmentClass) {
        mPages.put(pageType, fragmentClass);
    }

    public boolean hasPage(String pageType) {
        return mPages.containsKey(pageType);
    }

    /**
     * @return the page type itself when a fragment is registered for it, else null
     */
    public String getPageId(String pageType, Bundle args) {
        return hasPage(pageType) ? pageType : null;
    }

    /**
     * @return a new fragment for the page type with the given arguments, or null when none is
     * registered
     */
    public F createPage(String pageType, Bundle args) {
        final Class<? extends F> fragmentClass = mPages.get(pageType);
        if (fragmentClass == null) {
            return null;
        }
        try {
            final F fragment = fragmentClass.newInstance();
            setArguments(fragment, args);
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Can't create page " + pageType, e);
        }
    }

    protected abstract void setArguments(F fragment, Bundle args);
}
