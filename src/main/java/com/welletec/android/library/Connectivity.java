/*
 * Reports the device's network state to Gateway.inputOnlineStatus as an availability flag and a
 * Wi-Fi or Ethernet flag. The constructor sends an initial offline report and then registers a
 * default network callback whose available and lost events report again.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class Connectivity {

	final ConnectivityManager mConnectivityManager;

	Connectivity( Activity activity ) {
		mConnectivityManager =
			(ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE );

		// The first report always marks the device as offline, although the type flag reflects the
		// current active network.
		notifyConnectivity( false );

		try {
			mConnectivityManager.registerDefaultNetworkCallback( new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable( Network network ) {
					notifyConnectivityChange( Connectivity.this, true );
				}

				@Override
				public void onLost( Network network ) {
					notifyConnectivityChange( Connectivity.this, false );
				}
			});
		} catch ( Exception e ) {
			// If registering the callback throws, no further updates arrive, so the offline report
			// stays in place.
			notifyConnectivity( false );
		}
	}

	static void notifyConnectivityChange( Connectivity connectivity, boolean available ) {
		connectivity.notifyConnectivity(available);
	}

	private void notifyConnectivity( boolean bAvailable ) {
		if ( mConnectivityManager != null ) {
			final NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

			// With no active network, the report is offline and not Wi-Fi or Ethernet, whatever
			// value bAvailable holds.
			if ( networkInfo == null ) {
				Gateway.inputOnlineStatus( false, false );
				return;
			}

			final int type = networkInfo.getType();
			// The type comes from the active network at the time of the call, not from the Network
			// passed to the callback.
			final boolean wifiOrEthernet =
				type == ConnectivityManager.TYPE_ETHERNET
				|| type == ConnectivityManager.TYPE_WIFI;

			Gateway.inputOnlineStatus( bAvailable, wifiOrEthernet );
		}
	}
}
