package com.talnemex.tv.player;

import java.util.ArrayList;

/**
 * QOS Statistics obtained from player
 */
public class PlayerQOS {
	/**
	 * Keys accepted by get(). EMPTY has no matching field and always reads as 0.
	 */
	public enum ID {
		EMPTY,
	    STREAM_BANDWIDTH,                           ///< Stream bandwidth
	    NET_BANDWIDTH,                              ///< Bandwidth estimated by network subsystem
	    NET_TOTAL_TIME, 
	    NET_START_TRANSFER_TIME, 
	    NET_NAME_LOOKUP_TIME,
	    NET_CONNECT_TIME,
	    BUFFER_MILI_SECONDS,
	    BUFFER_PERCENTS,
	    DRM_TYPE,
	}

	public interface IMediaPlayerQOSListener {
		void onNotify(PlayerQOS stats); 
	}

	/**
	 * Stays null until the first addListener call, so getListeners returns null when nothing was
	 * registered. Duplicates are kept, not filtered.
	 */
	ArrayList<IMediaPlayerQOSListener> mListeners = null; 
	
	
	/**
	 * streams bandwidth
	 */
	public int mStreamBandwidth;

	/** bandwidth fixed by network subsystem */
	public int mNetworkBandwidth;
	
	/** total time spent on last download */
	public int mNetTotalTimeMs;
	
	/** time to begin transfers  */
	public int mNetStartTransferTimeMs;
	
	/** time spent in name resolution */
	public int mNetNameLookupTimeMs;
	
	/** connection time */ 
	public int mNetConnectTimeMs;
	
	/** downloaded bytes  */
	public int mNetDownloadBytes;
	
	/** network last operation code */
	public int mNetStatusCode;
	
	/** local ip address */
	public String mNetLocalIP;
	
	/** content server primary ip address */
	public String mNetPrimaryIP;
	
	/** video stream resolution*/
	public int mResolutionWidth, mResolutionHeight; 
	
	/** buffer length in miliseconds */
	public int mBufferLengthMsec;

	/** buffer length in percents */
	public int mBufferLengthPercents;

	/** buffer length in bytes */
	public int mBufferLengthBytes;

	/** buffer length in chunks */
	public int mBufferLengthChunks;
	
	/** DRM type */
	public int mDRMType;
	
	
	public final ArrayList<IMediaPlayerQOSListener> getListeners() {
		return mListeners;
	}

	public void addListener(IMediaPlayerQOSListener listener) {
		if (mListeners == null) 
			mListeners = new ArrayList<PlayerQOS.IMediaPlayerQOSListener>();
		
		mListeners.add(listener); 
	}


	/**
	 * Returns 0 for EMPTY and for any ID without a case, so 0 also means "not reported". Download
	 * bytes, status code, IPs, resolution and the other buffer lengths have no ID and are read
	 * from the fields directly.
	 */
	public int get(ID id) {
		int ret = 0;
		switch (id) {
		case STREAM_BANDWIDTH: ret = mStreamBandwidth; break;
		case NET_BANDWIDTH: ret = mNetworkBandwidth; break;
		case NET_TOTAL_TIME: ret = mNetTotalTimeMs; break;
		case NET_START_TRANSFER_TIME: ret = mNetStartTransferTimeMs; break;
		case NET_NAME_LOOKUP_TIME: ret = mNetNameLookupTimeMs; break;
		case NET_CONNECT_TIME: ret = mNetConnectTimeMs; break;
		case BUFFER_MILI_SECONDS: ret = mBufferLengthMsec; break;
		case BUFFER_PERCENTS: ret = mBufferLengthPercents; break;
		case DRM_TYPE: ret = mDRMType; break;
		default: break;
		}
		return ret;
	}
};
