package com.talnemex.libdial.discovering;

import java.net.InetAddress;

/**
 * One SSDP answer to the DIAL search: the device description's location and the address and port it names.
 */
public class BroadcastAdvertisement {
	private final String mLocation;
	private final InetAddress mIpAddress;
	private final int mPort;

	public BroadcastAdvertisement(String location, InetAddress ipAddress, int port) {
		mLocation = location;
		mIpAddress = ipAddress;
		mPort = port;
	}

	public String getLocation() {
		return mLocation;
	}

	public InetAddress getIpAddress() {
		return mIpAddress;
	}

	public int getPort() {
		return mPort;
	}
}
