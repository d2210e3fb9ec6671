/*
 * Finds storage locations and their sizes. getStorageList starts from the default external storage
 * directory and adds mount points from /proc/mounts that pass a series of filters. getStorageList2
 * reads colon-separated paths from two environment variables. Both keep only paths that can be
 * written or, when writableOnly is false, read. The byte-count helpers wrap StatFs, and
 * closeSilent closes a stream while swallowing every failure.
 */
package com.talnemex.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public abstract class FileUtil {

    public static void closeSilent(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (Throwable ignored) {
            }
        }
    }

	/*
	 * This method traverses /proc/mounts that lists all mount points in linux systems.
	 * It excludes uninteresting 'special' file systems and devices.
	 * This method can find physical inserted removable SD cards or USB drive, but it behavior may vary in different devices.
	 * 
	 * flag: writableOnly, this flag is used to test if the mount point can be written.
	 */
	public static List<String> getStorageList(boolean writableOnly) {
		List<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			String def_path = Environment.getExternalStorageDirectory()
					.getPath();
			String def_path_state = Environment.getExternalStorageState();
			boolean def_path_available = def_path_state
					.equals(Environment.MEDIA_MOUNTED);
			boolean def_path_readonly = Environment.MEDIA_MOUNTED_READ_ONLY
					.equals(def_path_state);
			// A mounted default path is always kept; a read-only one is kept only when
			// writableOnly is false.
			if (def_path_available || (!writableOnly && def_path_readonly)) {
				list.add(def_path);
			}

			// traverse mount points
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				// Each line holds the device, mount point, filesystem type and a comma-separated
				// option list. A line with fewer tokens throws, and the catch below then returns
				// whatever was collected so far.
				StringTokenizer st = new StringTokenizer(line, " ");
				String device = st.nextToken();
				String mount_point = st.nextToken();
				String fsys = st.nextToken();
				if (list.contains(mount_point)) // exclude default path
					continue;
				if (device.equals("rootfs"))
					continue;
				if (device.equals("tmpfs"))
					continue;
				if (device.equals("dvpts"))
					continue;
				if (device.equals("proc"))
					continue;
				if (device.equals("sysfs"))
					continue;
				if (device.equals("none"))
					continue;
				if (fsys.equals("tmpfs"))
					continue;
				if (fsys.equals("rootfs"))
					continue;
				if (fsys.equals("romfs"))
					continue;
				if (fsys.equals("devpts"))
					continue;
				if (fsys.equals("sysfs"))
					continue;
				if (fsys.equals("proc"))
					continue;
				if (fsys.equals("cgroup"))
					continue;
				if (fsys.equals("debugfs"))
					continue;
				List<String> item = Arrays
						.asList((st.nextToken()).split(","));
				// For example, options "ro,nosuid" make the mount read-only, so it is dropped when
				// writableOnly is true.
				boolean readonly = item.contains("ro")
						|| item.contains("errors=remount-ro");
				if (readonly && writableOnly)
					continue;

				// Only lines that mention /dev/block/vold can be added; for instance
				// "/dev/block/vold/x /mnt/ext vfat rw,nosuid 0 0" passes every filter and is added
				// if /mnt/ext is writable, or readable when writableOnly is false.
				if (line.contains("/dev/block/vold")) {

					if (line.contains("/mnt/secure"))
						continue;
					if (line.contains("/mnt/asec"))
						continue;
					if (line.contains("/mnt/obb"))
						continue;
					if (line.contains("/dev/mapper"))
						continue;

					if ((writableOnly && (new File(mount_point)).canWrite())
							|| (!writableOnly && (new File(mount_point)).canRead())) {
						list.add(mount_point);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeSilent(reader);
		}
		return list;
	}

    public static long getAvailableBytes(String path) {
        long result;
        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = stat.getAvailableBytes();
        } else {
            // The cast to long before multiplying avoids int overflow: 1,000,000 blocks of 4096
            // bytes is 4,096,000,000, above the int maximum of 2,147,483,647.
            result = (long) stat.getAvailableBlocks() * stat
                    .getBlockSize();
        }
        return result;
    }

    public static long getTotalBytes(String path) {
        return new StatFs(path).getTotalBytes();
    }

	public static List<String> getStorageList2(boolean writableOnly) {
		List<String> list = new ArrayList<String>();
		String value = System.getenv("EXTERNAL_STORAGE");
		if (!TextUtils.isEmpty(value)) {
			// A variable may hold several paths joined by colons. Each path must be an existing
			// directory with the requested access, and a path listed in both variables is added
			// twice.
			String[] values = value.split(":");
			for (String s : values) {
				File file = new File(s);
				if (file.isDirectory()
						&& ((writableOnly && file.canWrite()) || (!writableOnly && file.canRead())))
					list.add(s);
			}
		}
		value = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(value)) {
			String[] values = value.split(":");
			for (String s : values) {
				File file = new File(s);
				if (file.isDirectory()
						&& ((writableOnly && file.canWrite()) || (!writableOnly && file.canRead())))
					list.add(s);
			}
		}
		return list;
	}

}
