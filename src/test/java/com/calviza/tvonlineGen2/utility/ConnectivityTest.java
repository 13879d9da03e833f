/*
 * Checks Utils.getConnectivityStatus and isConnectInternet against a faked active network: Wi-Fi
 * connected, mobile still connecting, Ethernet disconnected, and no active network at all.
 */
package com.calviza.tvonlineGen2.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network (null). Otherwise the NetworkInfo gets a
        // detailed state matching the simple state and is marked available.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
    }

    @Test
    public void tellsWifiMobileAndNone() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals(Utils.TYPE_WIFI, Utils.getConnectivityStatus(context));
        assertTrue(Utils.isConnectInternet(context));

        // Mobile that is still connecting already counts as mobile and as online.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertEquals(Utils.TYPE_MOBILE, Utils.getConnectivityStatus(context));
        assertTrue(Utils.isConnectInternet(context));

        // A disconnected Ethernet network reports not connected.
        network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.DISCONNECTED);
        assertEquals(Utils.TYPE_NOT_CONNECTED, Utils.getConnectivityStatus(context));
        assertFalse(Utils.isConnectInternet(context));

        // With no active network at all, both checks must still answer "not connected".
        network(-1, null);
        assertEquals(Utils.TYPE_NOT_CONNECTED, Utils.getConnectivityStatus(context));
        assertFalse(Utils.isConnectInternet(context));
    }
}
