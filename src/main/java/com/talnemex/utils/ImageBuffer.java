/*
 * Holds downloaded image bytes in memory and moves them to and from the app cache directory. The
 * file is named by ParcelUtil.GetCacheName of the image URL. load reads a cached file into a new
 * buffer. save hands the buffer to an executor whose run writes it out. getType classifies the
 * bytes by their leading characters.
 */
package com.talnemex.utils;

import com.talnemex.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Container in-RAM for GIF/PNG/JPEG images with ability to
 * save it to cache on file system
 */
public class ImageBuffer extends StreamBuffer implements Runnable {

	private static final String TAG = "ImageBuffer";
	
    public static final int TYPE_ERROR 			= -1;
	public static final int TYPE_DEFAULT        = 0;
	public static final int TYPE_GIF            = 1;
	public static final int TYPE_PNG            = 2;
	public static final int TYPE_JPG            = 3;
	
	private static final String HEAD_GIF = "GIF";
	private static final String HEAD_PNG = "PNG";
	private static final String HEAD_JPG = new String( new char[] { 0xFFD8 } );

    private final File mCacheDir;
    private String mUrl;

    public ImageBuffer(int size) {
        super(size);
        mCacheDir = Application.getInstance().getCacheDir();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void save(ExecutorService pool) {
        // run reads the bytes later on a pool thread, so the buffer should not be changed after
        // this call.
        pool.submit(this);
    }

    /**
     * Load image from cache directory by the given URL
     *
     * @param url uniform resource locator of remote image associated with the cached file
     * @return binary run-time representation of the image
     */
    public static ImageBuffer load(String url) {
        FileInputStream fis = null;
        ImageBuffer buffer = null;
        try {
            //get file by name and exception if none
            final File file = new File(Application.getInstance().getCacheDir(), ParcelUtil.GetCacheName(url));
            // A missing file throws FileNotFoundException, which makes load return null after a
            // debug log.
            fis = new FileInputStream(file);

            //create buffer
            buffer = new ImageBuffer((int)file.length());

            //fill the buffer
            buffer.Read(fis);

            // Nulling fis after the normal close keeps the finally block from closing it a second
            // time.
            fis.close();
            fis = null;

        } catch (FileNotFoundException e) {
            buffer = null;
            LogTv.d(TAG, "File not found - " + ParcelUtil.GetCacheName(url));
        } catch (Exception e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    @Override
    public void run() {
        // Cache writes run at the lowest thread priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        FileOutputStream out = null;
        File file = null;
        try {
            file = new File(mCacheDir, ParcelUtil.GetCacheName(mUrl));
            out = new FileOutputStream(file);
            // Writes only the filled part, from 0 to size(), not the whole backing array.
            out.write(getBuffer(), 0, size());
        } catch (Throwable t) {
            t.printStackTrace();
            // On failure the stream is closed before the partial file is deleted. Nulling out
            // keeps the finally block from closing it again.
            FileUtil.closeSilent(out);
            out = null;
            if (file != null) {
                file.delete();
            }
		} finally {
            FileUtil.closeSilent(out);
            // The buffer closes itself once the write is done.
            FileUtil.closeSilent(this);
        }
    }

    public static int getType(ImageBuffer buffer) {
        // The check uses the backing array length, which can exceed the number of bytes actually
        // filled.
        if (buffer.getBuffer().length < 6) {
            return TYPE_ERROR;
        }

        final StringBuilder builder = new StringBuilder(6);
        final byte[] buf = buffer.getBuffer();
        for (int i = 0; i < 6; i++) {
            // Each of the first six bytes becomes one char, so the header tags are compared as
            // strings.
            builder.append((char) buf[i]);
        }
        final String id = builder.toString();

        if (id.startsWith(HEAD_GIF)) {
            return TYPE_GIF;
        }
        else if (id.startsWith(HEAD_PNG, 1)) {
            return TYPE_PNG;
        }
        else if (id.startsWith(HEAD_JPG, 1)) {
            return TYPE_JPG;
        }

        // Six or more bytes that match no tag are reported as TYPE_DEFAULT rather than as an
        // error.
        return TYPE_DEFAULT;
    }
}
