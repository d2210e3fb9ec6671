/*
 * Keeps a map from URL to a tag string, loaded from a cache file when constructed and written back
 * by Save only after setTag has run. The file holds an int signature followed by the parceled map;
 * a wrong signature or any read error gives an empty map instead. Get returns the instance held by
 * the application.
 */
package com.talnemex.storage;

import android.os.Parcel;
import android.text.TextUtils;

import com.talnemex.app.Application;
import com.talnemex.utils.ParcelUtil;

import java.util.HashMap;

public class ETags {

    private static final int FILE_SIGN = 0x26031455;
    private static final String FILE_NAME = "eTags";
    private final HashMap<String, String> mTags;
    private boolean mIsModified;

    @SuppressWarnings("unchecked")
    public ETags() {
        HashMap<String, String> tags = null;
        Parcel parcel = ParcelUtil.Unpack(Application.getCacheFile(FILE_NAME), 64 * 1024);
        try {
            // A file whose first int is not FILE_SIGN is ignored, which leaves tags null so a new
            // empty map is used.
            if (parcel.readInt() == FILE_SIGN) {
                tags = parcel.readHashMap(ClassLoader.getSystemClassLoader());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            tags = null;
        } finally {
            parcel.recycle();
        }
        if (tags == null) {
            tags = new HashMap<String, String>(256);
        }
        mTags = tags;
    }

    public static ETags Get() {
        return Application.getInstance().GetETags();
    }

    public void setTag(String url, String tag) {
        // A null or empty tag removes the URL's entry instead of storing it. Either way the map is
        // marked modified, even if nothing changed.
        if (TextUtils.isEmpty(tag)) {
            mTags.remove(url);
        } else {
            mTags.put(url, tag);
        }
        mIsModified = true;
    }

    public String getTag(String url) {
        return mTags.get(url);
    }

    public void Save() {
        if (mIsModified) {
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(FILE_SIGN);
            parcel.writeMap(mTags);
            ParcelUtil.Pack(parcel, Application.getCacheFile(FILE_NAME));
            parcel.recycle();
        }
    }

}
