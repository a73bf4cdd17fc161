/*
 * Stores the context and response handler given to its constructor. It also declares a datagram
 * socket field and fixed values for the port and for a timeout in milliseconds.
 */
package jp.belviren.ministationair2.discovery;

import android.content.Context;

import java.net.DatagramSocket;

public class DiscoveryControl {


	private final DiscoveryControlInterface mResponseHandler;
	
	private DatagramSocket socket;
	private final int DISCOVERY_PORT = 4253;
	private final int TIMEOUT_MS = 1000;

	private Context mContext;

	public DiscoveryControl(Context context,DiscoveryControlInterface handler) {
		mContext = context;
		mResponseHandler = handler;
	}

}
