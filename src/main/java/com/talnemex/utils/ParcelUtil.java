/*
 * Saves Android Parcels to files and reads them back, as raw marshalled bytes (Save/Load) or
 * raw-deflate compressed (Pack/Unpack), with Bundle, Parcelable and ByteBuffer wrappers on top.
 * Each file method catches and logs its own errors rather than throwing, so a failure can leave a
 * partial file or an empty or partly filled Parcel. Parcels returned by Load and Unpack come from
 * the pool, and the caller recycles them.
 */
package com.talnemex.utils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public abstract class ParcelUtil {

	private static final String TAG = "ParcelUtil";
	/**
	 * Used by Deserialize, so Load starts with a 131072-byte buffer and grows it in 65536-byte
	 * steps.
	 */
	private static int PARCEL_CHUNK_SIZE = 65536;
	public static ClassLoader mBundleClassLoader;
	private static final int ZIP_BUFFER = 4096;
	
	public static String GetCacheName(String url) {
		return !TextUtils.isEmpty(url) && url.length()>7 ? Util.md5hash(Uri.encode(url.substring(7))) : null;
	}

	public static void Save(Parcel parcel, File file) {
		// An empty parcel deletes the file instead of writing zero bytes, so Deserialize's
		// exists() check later finds no cache.
		if (parcel.dataSize() > 0) {
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(file);
				stream.write(parcel.marshall());
			} catch (Throwable e) {
				LogTv.e(TAG, e);
			} finally {
				FileUtil.closeSilent(stream);
			}
		} else
			file.delete();
	}

	public static Parcel Load(File file, int cbChunk) {
		Parcel parcel = Parcel.obtain();
		if (file != null && file.exists()) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(file);
				Load(parcel, stream, cbChunk);
			} catch (Throwable e) {
				LogTv.e(TAG, e);
			} finally {
				FileUtil.closeSilent(stream);
			}
		}
		return parcel;
	}

	public static void Pack(Parcel parcel, File file) {
		if (parcel.dataSize() > 0) {
			FileOutputStream out = null;
			Deflater deflater = null;
			DeflaterOutputStream stream = null;
			try {
				out = new FileOutputStream(file);
				// nowrap=true writes raw deflate with no zlib header or checksum, so Unpack must
				// read it with Inflater(true).
				deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
				stream = new DeflaterOutputStream(out, deflater, ZIP_BUFFER);
				byte data[] = parcel.marshall();
				stream.write(data, 0, data.length);
				// Writes the remaining compressed data and the end of the deflate stream before
				// the streams are closed.
				stream.finish();
			} catch (Throwable e) {
				LogTv.e(TAG, e);
			} finally {
				FileUtil.closeSilent(stream);
                FileUtil.closeSilent(out);
				// A Deflater passed in by the caller is not ended when the stream closes, so its
				// native memory is freed here.
				if (deflater != null)
					deflater.end();
			}

		} else
			file.delete();
	}

	public static void Pack(Parcelable object, File file) {
		Parcel parcel = Parcel.obtain();
		object.writeToParcel(parcel, 0);
		Pack(parcel, file);
		parcel.recycle();

	}

	public static Parcel Unpack(File file, int cbChunk) {
		Parcel parcel = Parcel.obtain();
		if (file.exists()) {
			FileInputStream in = null;
			InflaterInputStream stream = null;
			Inflater inflater = null;
			try {
				in = new FileInputStream(file);
				inflater = new Inflater(true);
				stream = new InflaterInputStream(in, inflater, ZIP_BUFFER);
				Load(parcel, stream, cbChunk);
			} catch (Throwable e) {
				LogTv.e(TAG, e);
			} finally {
				FileUtil.closeSilent(stream);
                FileUtil.closeSilent(in);
				if (inflater != null)
					inflater.end();
			}
		}
		return parcel;

	}

	public static void Load(Parcel parcel, InputStream is, int cbChunk) throws IOException {
		// Starts at twice cbChunk, so cbChunk must be above zero for the buffer to hold any bytes.
		byte data[] = new byte[cbChunk << 1];
		int cb, cbData = 0;
		for (;;) {
			cb = is.read(data, cbData, data.length - cbData);
			if (cb < 0)
				break;
			cbData += cb;
			// Grows as soon as the buffer is full, so the next read never gets zero free space.
			// With cbChunk 4, the 8-byte buffer becomes 12 bytes once 8 bytes have been read.
			if (cbData >= data.length) {
				byte data_new[] = new byte[data.length + cbChunk];
				System.arraycopy(data, 0, data_new, 0, cbData);
				data = data_new;

			}
		}
		parcel.unmarshall(data, 0, cbData);
		// Rewinds so the caller's first read starts at the beginning of the unmarshalled data.
		parcel.setDataPosition(0);
	}

	/**
	 * Serializes a bundle into a file
	 */
	public static void Serialize(File file, Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(bundle);
		Save(parcel, file);
		parcel.recycle();
	}

	/**
	 * Writes a ByteBuffer into a file
	 */
	public static void Serialize(File file, ByteBuffer data) {
		FileChannel channel = null;

		try {
			channel = new FileOutputStream(file).getChannel();
			channel.write(data);

		} catch (Exception e) {
			LogTv.e(TAG, e.getMessage());
		} finally {
            FileUtil.closeSilent(channel);
		}
	}

	public static void Deserialize(File file, ByteBuffer data) {

		if (file.exists()) {

			FileChannel channel = null;
			try {
				channel = new FileInputStream(file).getChannel();
				// Reads once, up to the buffer's capacity, and leaves the position after the data,
				// so the caller flips the buffer before reading it.
				data.clear();
				channel.read(data);

			} catch (Exception e) {
				LogTv.e(TAG, e.getMessage());
			} finally {
                FileUtil.closeSilent(channel);
			}
		}
	}
	
	/**
	 * Loads a bundle from cache (or returns null if file does not exist)
	 */
	public static Bundle Deserialize(File cacheFile) {
		Bundle bundle = null;
		if (cacheFile.exists()) {
			Parcel parcel = ParcelUtil.Load(cacheFile, PARCEL_CHUNK_SIZE);
			bundle = parcel.readBundle(mBundleClassLoader);
			parcel.recycle();
		}
		return bundle;
	}

	public static void WriteVersion(Parcel parcel, int version) {
		parcel.writeInt(version);
	}

	public static int CheckVersion(Parcel parcel, int version_max) throws Exception {
		int version = parcel.readInt();
		// Needs an exact match, so both older and newer versions are rejected.
		if (version != version_max)
			throw new Exception("Unsupported version");

		return version;
	}

	public static void WriteBoolean(Parcel parcel, boolean value) {
		parcel.writeByte(value ? (byte) 1 : 0);
	}

	public static boolean ReadBoolean(Parcel parcel) {
		// Any byte other than 1 reads as false.
		return parcel.readByte() == 1;
	}

	public static void WriteDate(Parcel parcel, Date date) {
		// A null date is stored as 0, so ReadDate returns the epoch Date, never null.
		parcel.writeLong(date == null ? 0L : date.getTime());
	}

	public static Date ReadDate(Parcel parcel) {
		Date date = new Date();
		date.setTime(parcel.readLong());
		return date;
	}

	public static void clearFolderOnExit(File folder) {
		if (null != folder && folder.exists() && folder.isDirectory()) {
			File files[] = folder.listFiles();
			for(int i = files.length - 1; i >= 0; i--){
				// Marks only the folder's direct entries for deletion when the JVM exits. The
				// folder itself is not marked.
				files[i].deleteOnExit();
			}
		}
	}


	public static final void setClassLoader(ClassLoader classLoader) {
		ParcelUtil.mBundleClassLoader = classLoader;
	}

}
