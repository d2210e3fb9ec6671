package com.talnemex.utils.subtitles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The entries of a subtitle file, ordered by start time.
 */
public class SubtitleFileList {

    public static class Subtitle {
        public final long startTime;
        public final long endTime;
        public final String text;

        public Subtitle(long startTime, long endTime, String text) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.text = text;
        }
    }

    private final List<Subtitle> mSubtitles;

    public SubtitleFileList(List<Subtitle> subtitles) {
        mSubtitles = new ArrayList<>(subtitles);
        Collections.sort(mSubtitles, new Comparator<Subtitle>() {
            @Override
            public int compare(Subtitle a, Subtitle b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
    }

    /** The start of the first entry; nothing is shown before it. 0 for an empty list. */
    public long getStartPosition() {
        return mSubtitles.isEmpty() ? 0 : mSubtitles.get(0).startTime;
    }

    /** Iterates from the first entry that has not ended at the position. */
    public Iterator<Subtitle> iteratorFromPosition(long position) {
        int i = 0;
        while (i < mSubtitles.size() && mSubtitles.get(i).endTime <= position) {
            i++;
        }
        return mSubtitles.subList(i, mSubtitles.size()).iterator();
    }
}
