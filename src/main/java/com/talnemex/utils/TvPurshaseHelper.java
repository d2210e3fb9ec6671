package com.talnemex.utils;

/**
 * An application's in-app purchase helper for an activity; ApplicationBase has none.
 */
public interface TvPurshaseHelper {
}
