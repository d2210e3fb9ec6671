/*
 * Wraps an address that may be null; toString gives an empty string for null.
 */
package com.talnemex.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * A user's e-mail address; an invalid one stands for "none given".
 */
public class Email {

    private static final Email INVALID = new Email(null);

    private final String mAddress;

    public Email(String address) {
        mAddress = address;
    }

    public static Email getInvalidEmail() {
        return INVALID;
    }

    public boolean isValid() {
        // An empty or null address fails before the pattern is tried, so a null never reaches the
        // matcher.
        return !TextUtils.isEmpty(mAddress) && Patterns.EMAIL_ADDRESS.matcher(mAddress).matches();
    }

    @Override
    public String toString() {
        return mAddress == null ? "" : mAddress;
    }
}
