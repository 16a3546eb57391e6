/*
 * Checks that the system connectivity broadcast makes the app show a toast naming the connected
 * network. The test fills Robolectric's connectivity manager with one connected Wi-Fi network and
 * one network whose info is null. It then broadcasts, lets the looper run, and reads the latest
 * toast, which must name the Wi-Fi network even though the other entry has no info.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J21: a connectivity broadcast reaches the manifest's NetWorkStateReceiver, which shows the network toast. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    @Test
    public void connectivityBroadcastShowsNetworkToast() {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // Robolectric's NetworkInfo has no type name
        // Cleared first so that the manager knows only the two networks added below and none of
        // Robolectric's defaults.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        shadowOf(app.getSystemService(ConnectivityManager.class)).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).addNetwork(ShadowNetwork.newInstance(2), null); // gone before its info is read

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Called before the toast is read so that the broadcast is delivered and the receiver has
        // run.
        TvRun.idle(10);
        // The expected text is the type name set above, then " connect is ", then the connected
        // flag, true.
        assertEquals("WIFI connect is true", ShadowToast.getTextOfLatestToast());
    }
}
