package com.talnemex.libcommonutils.managers;

import android.content.Context;
import android.os.Environment;

import com.talnemex.app.TvApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The mounted storages where the app may keep downloads: its own folder on each. */
public class StorageMountManager {
    private static final StorageMountManager INSTANCE = new StorageMountManager();

    public static StorageMountManager getInstance() {
        return INSTANCE;
    }

    /** The app's files folder on each mounted storage, the device's own first. */
    public List<String> getStorages() {
        Context context = TvApplication.getInstance();
        List<String> result = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                result.add(dir.getAbsolutePath());
            }
        }
        if (result.isEmpty()) result.add(context.getFilesDir().getAbsolutePath());
        return result;
    }
}
