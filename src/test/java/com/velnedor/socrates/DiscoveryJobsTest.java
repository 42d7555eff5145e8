/*
 * Tests host discovery over UDP: ClassroomHosts announce on the app's UDP port, and the app fills
 * the first address field, shows a button that opens a service list, lists each announcing host
 * and drops one that stops announcing. The @Before method shortens the listen delay, receive
 * timeout and search timeout and points the app at a port with nothing listening, so tests start
 * from a failed connect. Other tests cover a UDP port already in use and the search progress
 * dialog, ended by its timer or by Cancel.
 */
package com.velnedor.socrates;

import static com.velnedor.socrates.AppHarness.closeAll;
import static com.velnedor.socrates.AppHarness.freePort;
import static com.velnedor.socrates.AppHarness.hostMessage;
import static com.velnedor.socrates.AppHarness.menuShown;
import static com.velnedor.socrates.AppHarness.pointAppAt;
import static com.velnedor.socrates.AppHarness.settle;
import static com.velnedor.socrates.AppHarness.text;
import static com.velnedor.socrates.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import classroomhost.ClassroomHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * Preferences are written through this application context before any activity is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ClassroomHost first;
    private ClassroomHost second;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int udpPort;

    /** The app's stored host port has nothing listening, so the first connect fails. */
    @Before
    public void pointAtNothing() {
        pointAppAt(freePort());
        PreferencesFragment.setUDPListenDelay(context, 200);
        PreferencesFragment.setUDPReceiveTimeout(context, 500);
        PreferencesFragment.setServiceSearchTimeout(context, 3000);
        // Read back from preferences so hosts announce on, and the test binds to, exactly the port
        // the app listens on.
        udpPort = PreferencesFragment.getUDPPort(context);
    }

    @After
    public void tearDown() throws Exception {
        closeAll(controller, first, second);
    }

    private void startAfterFailedConnect() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        String failure = activity.getString(R.string.connect_failure);
        waitUntil("connect failure", () -> failure.equals(text(activity, R.id.statusText)));
    }

    private ClassroomHost announcingHost(String name) throws Exception {
        // Each host has its own TCP port but announces on the shared udpPort; the list is expected
        // to show the name argument.
        ClassroomHost host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        host.startAnnouncing(udpPort, "Room-" + name, name, "Lee");
        return host;
    }

    /** Both hosts announce; returns the open service list. */
    private ListView listBothHosts() throws Exception {
        startAfterFailedConnect();
        ((EditText) activity.findViewById(R.id.ipPart1Edit)).setText("10");
        first = announcingHost("TEACHER-PC");
        waitUntil("list button and first IP", () -> activity.findViewById(R.id.displayServiceListBtn).getVisibility() == View.VISIBLE
                && "127".equals(text(activity, R.id.ipPart1Edit)));
        // Started only after the first host has been seen, giving the expected order: TEACHER-PC
        // at index 0, SPARE-PC at index 1.
        second = announcingHost("SPARE-PC");
        activity.findViewById(R.id.displayServiceListBtn).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.serviceList);
        waitUntil("two hosts", () -> list.getAdapter().getCount() == 2);
        return list;
    }

    private static String hostName(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.hostName)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void announcedHostsAreListedAndTheChosenOneConnects() throws Exception {
        ListView list = listBothHosts();
        settle();
        // With native graphics at the forced screen size the name is really measured and must fit
        // on one line.
        assertEquals(1, ((TextView) list.getChildAt(0).findViewById(R.id.hostName)).getLineCount());
        assertEquals("TEACHER-PC", hostName(list, 0));
        assertEquals("SPARE-PC", hostName(list, 1));

        // Choosing the second host must bind to it and reach its menu, while the first host
        // receives nothing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        hostMessage(second, "Bind,Auth,");
        waitUntil("menu of the second host", () -> menuShown(activity));
        assertTrue(first.received.isEmpty());
    }

    @Test
    public void hostThatStopsAnnouncingLeavesTheList() throws Exception {
        ListView list = listBothHosts();
        first.stopAnnouncing();
        // No explicit removal is sent; the entry must expire by itself, allowed up to 15 seconds.
        waitUntil("expiry", () -> list.getAdapter().getCount() == 1, 15000);
        assertEquals("SPARE-PC", hostName(list, 0));
    }

    @Test
    public void takenUdpPortIsReported() throws Exception {
        // Holding the app's UDP port before the activity starts must make it show the
        // address-in-use status; the socket is released when the block ends.
        try (DatagramSocket taken = new DatagramSocket(udpPort)) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            String inUse = activity.getString(R.string.Bind_address_in_use);
            waitUntil("port in use", () -> inUse.equals(text(activity, R.id.statusText)));
        }
    }

    @Test
    public void searchDialogEndsByTimerOrCancelAndOpensTheList() throws Exception {
        startAfterFailedConnect();
        // First round ends by the timer, second by Cancel; both must close the search dialog and
        // open the service list.
        for (boolean cancel : new boolean[] {false, true}) {
            activity.displaySearchServiceProgressTimerDialog();
            Dialog search = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.udp_searching),
                    ((TextView) search.findViewById(R.id.hintText)).getText().toString());
            if (cancel) {
                search.findViewById(R.id.cancelBtn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // Three seconds matches the service search timeout set in @Before.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            }
            assertFalse(search.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.serviceList) != null);
            // The constructor throws if the port is still bound, so this proves the app released
            // it; listening is then restarted for the next round.
            new DatagramSocket(udpPort).close();
            activity.getUDPListener().listenUDPData();
        }
    }
}
