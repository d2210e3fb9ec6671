/*
 * A lazily created singleton that hands out a LogWriter as its events listener only while LogTv
 * reports logging enabled. When logging is off it drops the writer and returns null, so turning
 * logging back on starts a new writer.
 */
package com.talnemex.utils.log;

import com.talnemex.utils.LogTv;

public class MemoryLogger implements ILogger {
    private static MemoryLogger sInstance;

    private LogWriter mLogWriter;

    public static MemoryLogger getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryLogger();
        }
        return sInstance;
    }

    private MemoryLogger() {
    }

    @Override
    public ILogEventsListener getEventsListener() {
        if (LogTv.isLogEnabled()) {
            getLogWriter();
        } else {
            mLogWriter = null;
        }
        return mLogWriter;
    }

    public LogWriter getLogWriter() {
        if (mLogWriter == null) {
            mLogWriter = new LogWriter();
        }
        return mLogWriter;
    }
}
