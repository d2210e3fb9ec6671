/*
 * Carries a Retrofit failure with its HTTP status, -1 when there was no response, and the set of
 * server error codes, so callers can test for either.
 */
package com.talnemex.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import retrofit.RetrofitError;

public class HttpError extends Throwable {
    private final RetrofitError mSource;
    private final Set<String> mErrors;
    private final int mStatus;

    public HttpError(RetrofitError source, int status) {
        this(source, status, Collections.<String>emptySet());
    }

    /**
     * Varargs codes are copied into a new HashSet, while the Set constructor below keeps the given
     * set as is, even null.
     */
    public HttpError(RetrofitError source, int status, String... errors) {
        mSource = source;
        mStatus = status;
        mErrors = new HashSet<>();
        mErrors.addAll(Arrays.asList(errors));
    }

    public HttpError(RetrofitError source, int status, Set<String> errors) {
        mSource = source;
        mStatus = status;
        mErrors = errors;
    }

    /**
     * False for anything that is not an HttpError, including null.
     */
    public static boolean hasError(Throwable t, String code) {
        return t instanceof HttpError && ((HttpError) t).hasError(code);
    }

    public RetrofitError getSource() {
        return mSource;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean hasStatus(int status) {
        return mStatus == status;
    }

    public boolean hasError(String code) {
        return mErrors != null && mErrors.contains(code);
    }
}
