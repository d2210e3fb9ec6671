/*
 * Holds downloaded image bytes in a stream buffer and writes them to the image's cache file on an
 * executor thread. save records the URL and submits this object; run writes the buffered bytes at
 * the lowest thread priority, then closes the buffer.
 */
package com.talnemex.utils.imagemanager;

import com.talnemex.utils.FileUtil;
import com.talnemex.utils.StreamBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

public class ImageBuffer extends StreamBuffer implements Runnable
{
	private String mUrl;
	
	ImageBuffer(int size)
	{
		super(size);
	}
	
	void save(ExecutorService executor, String url)
	{
		// The URL is set before submitting because run reads it on the worker thread.
		mUrl = url;
		executor.submit(this);
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		
		FileOutputStream fileStream = null;
		String path = null;
		try
		{
			path = getCacheFilePath(mUrl);
			fileStream = new FileOutputStream(path);
			fileStream.write(getBuffer(), 0, size());
		}
		catch (Throwable t)
		{
			// A failed write is logged and its partial cache file removed.
			t.printStackTrace();
			FileUtil.closeSilent(fileStream);
			fileStream = null;
			if (path != null)
				new File(path).delete();
		}
		finally
		{
			// The buffer is closed whether or not the write succeeded.
			FileUtil.closeSilent(fileStream);
			FileUtil.closeSilent(this);
		}
	}
	
	private String getCacheFilePath(String url)
	{
		return ImageManager.getCacheFilePath(url);
	}
}
