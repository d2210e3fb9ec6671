/*
 * Searches for DIAL servers by sending an SSDP M-SEARCH over UDP to a configured host:port and
 * listening for replies on the same socket. start runs a receive thread, which starts the sender
 * thread. The two threads share the mBroadcasting and mReceiving flags, which end their loops.
 * Each reply with the DIAL search target and a LOCATION header becomes a BroadcastAdvertisement on
 * the Handler's thread. It is then fetched and checked on a worker thread, and servers supporting
 * mAppId reach onServerFound on the Handler's thread.
 */
package com.talnemex.libdial.discovering;

import android.net.Uri;
import android.os.Handler;

import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libdial.R;
import com.talnemex.libdial.data.DialServer;
import com.talnemex.libdial.utils.ServerInfoHelper;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

// Discovers DIAL servers on the local network via SSDP multicast search.
public class DialServerFinder {
	private static final int PROBE_INTERVAL_MS = 6000;
	private static final int PROBE_INTERVAL_MS_MAX = 60000;

	/**
	 * The setting that names where the search goes, host:port. By default it is this machine; on a network it is the
	 * SSDP multicast group, 239.255.255.250:1900.
	 */
	public static final String KEY_SSDP_ADDRESS = "dial_ssdp_address";
	private static final String HEADER_ST = "st";
	private static final String HEADER_LOCATION = "location";

	private static final String SEARCH_TARGET = "urn:dial-multiscreen-org:service:dial:1";
	private static final String M_SEARCH = "M-SEARCH * HTTP/1.1\r\n" +
			"HOST: 239.255.255.250:1900\r\n" +
			"MAN: \"ssdp:discover\"\r\n" +
			"MX: 10\r\n" +
			"ST: " + SEARCH_TARGET + "\r\n" +
			"\r\n";

	private Thread mBroadcastClientThread;

	final Handler mHandler;
	final Callback mCallback;

	int mBroadcastInterval;

	boolean mBroadcasting = true;
	boolean mReceiving = true;

	final Thread mBroadcastThread;
	private InetAddress mBroadcastAddress;
	private int mBroadcastPort;
	final DatagramSocket mSocket;
	String mAppId;
	/**
	 * Send batches of broadcast probes
	 */
	private final Runnable mBroadcast = new Runnable() {
		public void run() {
			while (mBroadcasting) {
				try {
					sendProbe();
					try {
						Thread.sleep(mBroadcastInterval);
					} catch (InterruptedException e) {
						LogTv.e(this, e);
					}
					// Exponential back off.
					mBroadcastInterval *= 2;
					// Trace from 6000: probes go out at 0, 6, 18 and 42 seconds while the interval
					// doubles to 12000, 24000 and 48000. The next doubling gives 96000, which
					// passes the 60000 cap and clears both flags, so four probes are sent in all.
					// The receive loop sees the cleared flag only after its next receive returns.
					if (mBroadcastInterval > PROBE_INTERVAL_MS_MAX) {
						mBroadcastInterval = PROBE_INTERVAL_MS_MAX;
						mBroadcasting = false;
						mReceiving = false;
					}
				} catch (Throwable e) {
					LogTv.e(this, "run", e);
				}
			}
		}
	};
	private final Runnable mReceive = new Runnable() {
		public void run() {
			LogTv.i(this, "Broadcast client thread starting.");
			byte[] buf = new byte[4096];
			// The sender is a single Thread built in the constructor, and a Thread can be started
			// only once, so each finder supports one start.
			mBroadcastThread.start();
			while (mReceiving) {
				try {
					// The buffer is reused, so each reply is decoded into a String before the next
					// receive overwrites it. Replies longer than 4096 bytes are cut to that
					// length.
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					mSocket.receive(packet);
					handleResponsePacket(packet);
				} catch (InterruptedIOException e) {
					LogTv.e(this, e);
				} catch (IOException e) {
					LogTv.e(this, e);
					break;
				} catch (IllegalArgumentException e) {
					LogTv.e(this, e);
					break;
				}
			}
			LogTv.i(this, "Exiting client loop.");
			mBroadcasting = false;
			mBroadcastThread.interrupt();
		}
	};

	public DialServerFinder(Callback callback, String appId) {
		mCallback = callback;
		mReceiving = true;
		// The no-argument Handler binds to the constructing thread's Looper, so the finder must be
		// built on a Looper thread, and all callbacks run there.
		mHandler = new Handler();
		mAppId = appId;

		try {
			final String address = PreferenceUtil.getString(KEY_SSDP_ADDRESS,
					ApplicationBase.getInstance().getString(R.string.dial_ssdp_address));
			final int colon = address.lastIndexOf(':');
			mBroadcastAddress = InetAddress.getByName(address.substring(0, colon));
			mBroadcastPort = Integer.parseInt(address.substring(colon + 1));
		} catch (UnknownHostException e) {
			LogTv.e(this, "broadcastAddress", e);
		}
		try {
			mSocket = new DatagramSocket();
			mSocket.setBroadcast(true);
		} catch (SocketException e) {
			LogTv.e(this, "Could not create broadcast client socket.", e);
			throw new RuntimeException();
		}
		mBroadcastInterval = PROBE_INTERVAL_MS;

		mBroadcastThread = new Thread(mBroadcast);
		LogTv.i(this, "Starting client on address " + mBroadcastAddress);
	}

	final void sendProbe() {
		try {
			DatagramPacket packet = makeRequestPacket();
			mSocket.send(packet);
		} catch (Throwable e) {
			LogTv.e(this, "Exception sending broadcast probe", e);
		}
	}

	/**
	 * Start this server finder.
	 */
	public void start() {
		startBroadcast();
	}

	/**
	 * Stop this server finder.
	 */
	public void stop() {
		// Closing the socket is what wakes the receive loop. onFinderStopped is called at once on
		// the caller's thread, not after the threads end.
		if (!mSocket.isClosed()) {
			mSocket.close();
		}
		mCallback.onFinderStopped();
	}

	private void startBroadcast() {
		try {
			mBroadcastClientThread = new Thread(mReceive);
			mBroadcastClientThread.start();
		} catch (RuntimeException e) {
			LogTv.e(this, "startBroadcast", e);
		}
	}

	private DatagramPacket makeRequestPacket() {
		byte[] bytes = M_SEARCH.getBytes();
		return new DatagramPacket(bytes, bytes.length, mBroadcastAddress, mBroadcastPort);
	}

	final void handleResponsePacket(DatagramPacket packet) {
		String location = null;
		try {
			String response = new String(packet.getData(), 0, packet.getLength());
			LogTv.d(this, "response=" + response);
			// Splitting on \n and trimming each line also drops the \r of CRLF line endings.
			// Header names are matched by prefix, ignoring case.
			String[] lines = response.trim().split("\\n");
			boolean hasCorrectST = false;
			for (String line : lines) {
				line = line.trim();
				String lower = line.toLowerCase();
				if (lower.startsWith(HEADER_LOCATION)) {
					// Skip the header name and the colon; trimming drops any following space.
					location = line.substring(HEADER_LOCATION.length() + 1).trim();
				} else if (lower.startsWith(HEADER_ST)) {
					String st = lower.substring(HEADER_ST.length() + 1).trim();
					if (st.equals(SEARCH_TARGET)) {
						hasCorrectST = true;
					}
				}
			}
			if (!hasCorrectST || location == null) {
				LogTv.w(this, "Malformed response: " + response);
				return;
			}
		} catch (Exception e) {
			LogTv.e(this, "handleResponsePacket", e);
			return;
		}

		final BroadcastAdvertisement advertisement;
		try {
			Uri uri = Uri.parse(location);
			// uri.getPort() is -1 when the location gives no port. Locations that fail to parse or
			// resolve are dropped without a log.
			InetAddress ip = InetAddress.getByName(uri.getHost());
			advertisement = new BroadcastAdvertisement(location, ip, uri.getPort());
		} catch (Exception e) {
			return;
		}

		try {
			mHandler.post(new Runnable() {
				public void run() {
					handleBroadcastResponse(advertisement);
				}
			});
		} catch (Exception e) {
			LogTv.e(this, "handleResponsePacket", e);
		}
	}

	/**
	 * Loads the advertised server info and notifies the callback if the server supports the app.
	 */
	public void handleBroadcastResponse(final BroadcastAdvertisement advertisement) {
		if (advertisement.getLocation() == null) {
			return;
		}
		// There is no deduplication: each reply, including repeats from one device answering later
		// probes, starts its own load and can report the same server again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DialServer server = ServerInfoHelper.loadServerInfo(advertisement);
				if (server != null && ServerInfoHelper.checkServerApp(server, mAppId)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {mCallback.onServerFound(server);}
					});
				}
			}
		}).start();
	}

	public interface Callback {
		void onServerFound(DialServer server);
		void onFinderStopped();
	}
}
