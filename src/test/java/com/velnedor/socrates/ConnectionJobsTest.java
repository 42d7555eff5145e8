/*
 * Drives MainActivity under Robolectric against a local ClassroomHost to check the connection
 * lifecycle. It covers a failed first connect followed by a typed address, a bind that is
 * accepted, held for approval or refused, logout from the about dialog, the back key on the menu,
 * and reconnecting after the host stops. Each test stores its host and activity controller in the
 * two fields, and tearDown passes both to closeAll after every test, whether it passed or failed.
 * Connection work finishes off the test thread, so every step polls with waitUntil instead of
 * assuming a fixed delay.
 */
package com.velnedor.socrates;

import static com.velnedor.socrates.AppHarness.closeAll;
import static com.velnedor.socrates.AppHarness.freePort;
import static com.velnedor.socrates.AppHarness.menuShown;
import static com.velnedor.socrates.AppHarness.settle;
import static com.velnedor.socrates.AppHarness.startApp;
import static com.velnedor.socrates.AppHarness.text;
import static com.velnedor.socrates.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import classroomhost.ClassroomHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    /**
     * Set by each test or by connectedApp; it is still passed to closeAll when a test never got as
     * far as starting a host.
     */
    private ClassroomHost host;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        closeAll(controller, host);
    }

    /**
     * Shared setup for tests that need a bound session: a host on a fresh port in the given bind
     * mode, the app launched against that port, and a return only once the menu shows with page
     * "03". Callers then keep using the host and controller fields.
     */
    private MainActivity connectedApp(ClassroomHost.BindMode mode) throws Exception {
        host = new ClassroomHost(freePort(), mode, 300).startAndWait();
        controller = startApp(host.getPort());
        MainActivity activity = controller.get();
        // Waiting on the page text as well as the menu keeps the following steps from running
        // while the menu is visible but not yet filled in.
        waitUntil("menu", () -> menuShown(activity) && "03".equals(text(activity, R.id.pageNumText)));
        return activity;
    }

    @Test
    public void typedAddressConnectsBindsAndShowsMenu() throws Exception {
        // The port is chosen before any host exists, so the launch-time connect has nothing to
        // reach and must end in the failure status.
        int port = freePort();
        controller = startApp(port);
        MainActivity activity = controller.get();
        String failure = activity.getString(R.string.connect_failure);
        waitUntil("connect failure", () -> failure.equals(text(activity, R.id.statusText)));
        // An empty back stack shows the app stayed on the settings page after the failed connect.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        // Only now does something listen on that port, so the attempt started by the OK button can
        // succeed where the launch-time one failed.
        host = new ClassroomHost(port, ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        // One octet per address field; together they point the app at the loopback host just
        // started.
        String[] parts = {"127", "0", "0", "1"};
        int[] ids = {R.id.ipPart1Edit, R.id.ipPart2Edit, R.id.ipPart3Edit, R.id.ipPart4Edit};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(parts[i]);
        }
        activity.findViewById(R.id.okBtn).performClick();

        // The total page count is part of the wait so the menu is known to be populated before the
        // assertions below.
        waitUntil("menu", () -> menuShown(activity) && "12".equals(text(activity, R.id.totalPageNumText)));
        // Confirms from the host side that a Bind,Auth, message arrived within a second, so the
        // menu follows a real bind.
        assertNotNull(host.waitForMessage("Bind,Auth,", 1000));
        assertEquals("03", text(activity, R.id.pageNumText));
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.connectionStatusText));
    }

    @Test
    public void bindWaitsForTeacherApproval() throws Exception {
        // In APPROVE mode the app must show a bind dialog with the waiting hint and keep the menu
        // hidden, then show the menu and close the dialog by itself once approval comes, with no
        // input from the test.
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.APPROVE, 1500).startAndWait();
        controller = startApp(host.getPort());
        MainActivity activity = controller.get();
        // Polled because the bind dialog only appears after the connection is made off the test
        // thread.
        waitUntil("bind dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog bindDialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.bind_hint_message),
                ((android.widget.TextView) bindDialog.findViewById(R.id.hintText)).getText().toString());
        assertFalse(menuShown(activity));

        waitUntil("menu after approval", () -> menuShown(activity));
        assertFalse(bindDialog.isShowing());
    }

    @Test
    public void refusedDeviceSeesNoAuthorisationText() throws Exception {
        // A refusing host must leave the app on its status text showing the no-authorisation
        // message, with the menu never shown.
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.REFUSE, 0).startAndWait();
        controller = startApp(host.getPort());
        MainActivity activity = controller.get();
        String noAuth = activity.getString(R.string.no_auth_hiteach);
        waitUntil("no auth text", () -> noAuth.equals(text(activity, R.id.statusText)));
        assertFalse(menuShown(activity));
    }

    @Test
    public void aboutDialogShowsVersionAndLogoutReturnsToSettings() throws Exception {
        MainActivity activity = connectedApp(ClassroomHost.BindMode.ACCEPT);
        activity.findViewById(R.id.aboutBtn).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog is expected to report the version string "1.0".
        assertEquals("1.0", ((android.widget.TextView) about.findViewById(R.id.appVersionText)).getText().toString());
        about.findViewById(R.id.closeAboutBtn).performClick();
        assertFalse(about.isShowing());

        // A second about dialog is opened because the first was closed; its logout button must
        // both dismiss it and end the session.
        activity.findViewById(R.id.aboutBtn).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.logoutBtn).performClick();
        assertFalse(second.isShowing());
        // isServerDown together with an empty back stack means the connection is closed and the
        // settings page is back in front.
        waitUntil("setting page", () -> activity.isServerDown() && activity.getFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void backKeyOnMenuClosesConnection() throws Exception {
        MainActivity activity = connectedApp(ClassroomHost.BindMode.ACCEPT);
        // On the menu page the back key must close the connection, not just pop a page.
        activity.onBackPressed();
        waitUntil("setting page", () -> activity.isServerDown() && activity.getFragmentManager().getBackStackEntryCount() == 0);
        // settle lets the fragment transaction finish so the view checks below see the settings
        // layout: no menu grid, an OK button present.
        settle();
        assertNull(activity.findViewById(R.id.menuGridView));
        assertNotNull(activity.findViewById(R.id.okBtn));
    }

    @Test
    public void reconnectGivesUpAfterItsRounds() throws Exception {
        MainActivity activity = connectedApp(ClassroomHost.BindMode.ACCEPT);
        // Pausing before the host stops means the loss is seen while the activity is in the
        // background; the reconnect dialog is checked right after resume.
        controller.pause();
        host.stop(1000);
        waitUntil("connection lost", activity::isServerDown);

        controller.resume();
        Dialog reconnect = ShadowDialog.getLatestDialog();
        assertTrue(reconnect.isShowing());
        // The retry text holds "@" as the round number; replacing it with "3" gives the exact hint
        // shown for the third round.
        String lastRound = activity.getString(R.string.reconnect_retry).replace("@", "3");
        android.widget.TextView hint = reconnect.findViewById(R.id.hintText);
        // The hint must reach the third round, then the dialog must close by itself and the back
        // stack empty, meaning the app gave up and returned to settings.
        waitUntil("third round", () -> lastRound.equals(hint.getText().toString()));
        waitUntil("gave up", () -> !reconnect.isShowing());
        waitUntil("setting page", () -> activity.getFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void reconnectsWhenHostIsBack() throws Exception {
        MainActivity activity = connectedApp(ClassroomHost.BindMode.ACCEPT);
        // The port is kept so the replacement host can take the same address the app already has
        // stored.
        int port = host.getPort();
        controller.pause();
        host.stop(1000);
        waitUntil("connection lost", activity::isServerDown);
        // The new host is listening before resume, so the reconnect attempt that starts with the
        // dialog can succeed.
        host = new ClassroomHost(port, ClassroomHost.BindMode.ACCEPT, 0).startAndWait();

        controller.resume();
        Dialog reconnect = ShadowDialog.getLatestDialog();
        // Success means the connection is up and the reconnect dialog closed, with the menu and
        // connected status restored.
        waitUntil("reconnected", () -> !activity.isServerDown() && !reconnect.isShowing());
        assertTrue(menuShown(activity));
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.connectionStatusText));
    }
}
