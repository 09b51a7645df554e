/*
 * Robolectric tests of the manager's init and its channel lookup. A local HTTPS channel server is
 * started before each test and stopped after it, serving channels from a properties file. The
 * tests check the permission request, when the init callback is called, and how the fetched,
 * stored or missing channel reaches the per-placement custom map after an interstitial load.
 */
package com.norneVio.ADAgents;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.google.extra.platform.Utils;
import com.norneVio.ADParam;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import channel.ChannelServer;
import unnamed.AdSdk;

/** Init and the channel lookup; the only class that runs the channel server. */
public class TopOnInitTest extends TopOnTestBase {
    private static final String DATA = "stubs/channel/channels.properties";
    private ChannelServer server;

    // Started inside each test's sandbox: one started in @BeforeClass reset every TLS connection.
    @Before
    public void startServer() throws Exception {
        // The server listens on port 443 and uses the keystore path given by the channel.keystore
        // system property.
        server = ChannelServer.start(443, DATA, System.getProperty("channel.keystore"), "changeit".toCharArray());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Map<String, Object> customMap(String placement) {
        return AdSdk.getPlacementCustomMap(placement);
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the channel is kept in this file under the myChannel
        // key.
        return activity.getSharedPreferences("topon", 0);
    }

    @Test
    public void initAsksPermissionsAndCallsBackOnceThenAtOnce() {
        int[] calls = {0};
        TopOnAdManager m = TopOnAdManager.getInstance();
        m.init(activity, "appId", "appKey", () -> calls[0]++);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request must use code 100 and ask for exactly these three permissions, in
        // this order.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        assertTrue(m.isInited());
        // The first init calls its callback once, before returning.
        assertEquals(1, calls[0]);

        m.init(activity, "appId", "appKey", () -> calls[0] += 10);
        // A second init on an inited manager calls the new callback at once: 1 + 10 = 11.
        assertEquals(11, calls[0]);
    }

    @Test
    public void initAsksOnlyForPermissionsNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        TopOnAdManager.getInstance().init(activity, "appId", "appKey", null);
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // onDestroy releases the manager, so the next getInstance call returns a new one that
        // inits again.
        TopOnAdManager.getInstance().onDestroy();

        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        setUpHost(); // a new activity, no request on it yet
        TopOnAdManager.getInstance().init(activity, "appId", "appKey", null);
        // Once all three permissions are granted, init requests none.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void channelIsFetchedStoredAndPutInEveryCustomMap() throws Exception {
        Properties channels = new Properties();
        try (Reader reader = new FileReader(DATA)) {
            channels.load(reader);
        }
        // The expected channel is read from the server's own data, keyed by the Base64 of the
        // device IMEI's bytes.
        String expected = channels.getProperty(Base64.getEncoder().encodeToString(Utils.get_imei().getBytes()));
        // Clearing the prefs removes any stored channel, so init has to fetch it.
        prefs().edit().clear().commit();

        initManager();
        // Polls up to 100 times, about 10 s in all, idling the looper and sleeping so the fetch
        // gets real time to finish.
        for (int i = 0; i < 100 && !expected.equals(prefs().getString("myChannel", null)); i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(expected, prefs().getString("myChannel", null));
        Thread.sleep(100); // the field is set right after the prefs
        manager.loadIntersitial(activity, "inter", new ADParam(1, "inter"));
        // The channel stored in prefs must also appear under myChannel in the placement's custom
        // map after a load.
        assertEquals(expected, customMap("inter").get("myChannel"));
    }

    @Test
    public void storedChannelSkipsTheFetchAndUnknownDeviceKeepsHostChannel() throws Exception {
        prefs().edit().putString("myChannel", "stored").commit();
        initManager();
        Thread.sleep(1500);
        idle();
        // With a channel already stored, the prefs still hold it after the wait, so no fetch
        // overwrote it.
        assertEquals("stored", prefs().getString("myChannel", null));
        manager.loadIntersitial(activity, "inter1", new ADParam(1, "inter1"));
        assertEquals("stored", customMap("inter1").get("myChannel"));
        manager.onDestroy();

        Utils.imei = "123456789012345"; // not in the server's data: answered 404
        prefs().edit().clear().commit();
        initManager();
        Thread.sleep(1500);
        idle();
        // The server's 404 leaves the prefs without a channel.
        assertNull(prefs().getString("myChannel", null));
        manager.loadIntersitial(activity, "inter2", new ADParam(2, "inter2"));
        // With nothing stored, the custom map falls back to the host's channel from
        // Utils.getChannel.
        assertEquals(Utils.getChannel(), customMap("inter2").get("myChannel"));
    }
}
