package com.talnemex.app.shared;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stream helpers: reading a raw resource as text, closing without throwing.
 */
public final class IOHelper {

    private IOHelper() {}

    /**
     * The raw resource's text, lines joined with '\n'; what was read so far if reading fails.
     */
    public static CharSequence readFile(Context context, int rawResId) {
        final StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResId), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // the text read so far is returned
        } finally {
            closeSilent(reader);
        }
        return sb;
    }

    public static void closeSilent(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
