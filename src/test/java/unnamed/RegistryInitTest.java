/*
 * Checks that each plugin config AdapterRegistry lists agrees with the registry's per-network
 * version getters. Also checks that the init manager runs a network's init callbacks when init
 * ends, or at once if it has already ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registry and network init, with every init config given. */
@RunWith(RobolectricTestRunner.class)
public class RegistryInitTest {
    @Test
    public void registryListsFacebookAndApsWithTheirVersions() {
        // The TreeSet sorts the entries, so registry order does not matter. Each entry shows the
        // config's versions left of "=" and the registry's lookups right of it, and the two sides
        // must match.
        TreeSet<String> listed = new TreeSet<>();
        for (SharedPluginConfig config : AdapterRegistry.getAdNetworksList()) {
            Network n = config.getPluginNetwork();
            listed.add(n + " " + config.getPluginVersion() + " " + config.getSdkVersion()
                    + " = " + AdapterRegistry.getPluginVersion(n) + " " + AdapterRegistry.getNetworkSdkVersion(n));
        }
        assertEquals("[APS 2020063001 aps-android-stand-in-1.0 = 2020063001 aps-android-stand-in-1.0, "
                + "Facebook 2020042901 5.11.0 = 2020042901 5.11.0]", listed.toString());
    }

    @Test
    public void initCallbacksRunWhenInitEndsOrAtOnceAfterIt() {
        Caller c = new Caller(Network.Facebook, Network.APS);
        List<String> calls = new ArrayList<>();
        // Registered before initNetworks, the callback waits and does not run yet.
        c.ctx.initManager.runWhenInitFinished(Network.Facebook, ok -> calls.add("before " + ok));
        assertEquals("[]", calls.toString());

        c.ctx.initManager.initNetworks();
        Caller.idle();
        // Once init has run, the waiting callback is called with true.
        assertEquals("[before true]", calls.toString());
        c.ctx.initManager.runWhenInitFinished(Network.APS, ok -> calls.add("after " + ok));
        // Registered after init has ended, the callback runs at once, before any idle.
        assertEquals("[before true, after true]", calls.toString());
        // With both networks given, no log line may contain "error".
        assertFalse(c.logs.toString(), c.logged("error"));
    }
}
