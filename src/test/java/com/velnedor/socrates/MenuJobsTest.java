/*
 * Runs the app under Robolectric against a ClassroomHost on a free local port and checks the menu
 * page against it. Before each test the host starts, the app connects, and the test waits until
 * the menu shows page 03. One test sends State flags and checks that cells are greyed or hidden
 * and that only enabled cells send commands. The other checks that the page buttons send their
 * commands and stay disabled until the host answers. Each test gets a fresh host and activity, and
 * tearDown closes both.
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
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import classroomhost.ClassroomHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private ClassroomHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        // ACCEPT reports any device as already bound, so no approval wait is needed. startAndWait
        // blocks until the server listens, so the app is never started against a closed port.
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        controller = startApp(host.getPort());
        activity = controller.get();
        // The host starts on page 3 and sends the page update with its bind answer, so "03" shows
        // that the bind has been handled and reached the screen.
        waitUntil("menu", () -> menuShown(activity) && "03".equals(text(activity, R.id.pageNumText)));
    }

    @After
    public void tearDown() throws Exception {
        closeAll(controller, host);
    }

    /**
     * Sends a real down/up touch pair at the cell's centre, so the click goes through the grid's
     * own touch handling as a user's tap would.
     */
    private void tap(GridView grid, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one. A cell out of view gives null here.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper between down and up lets the posted touch callbacks run. 50 ms
        // keeps the touch well short of a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The longer idle after up lets the click's work run before the next tap or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void stateGreysAndHidesCellsAndOnlyEnabledCellsSend() throws Exception {
        // Disable should grey the Buzzin cell and Hide should hide LiveVideo's image. sendState
        // broadcasts the whole State line, including both flags.
        host.setFlag("IRS_Buzzin", "Disable");
        host.setFlag("LiveVideo", "Hide");
        host.sendState();
        GridView grid = activity.findViewById(R.id.menuGridView);
        waitUntil("greyed cell", () -> !grid.getAdapter().isEnabled(3));
        settle();

        // A null convertView makes the adapter build a new cell, so alpha and visibility come from
        // the current flags and not from a recycled view.
        View buzzin = grid.getAdapter().getView(3, null, grid);
        assertEquals(0.5f, buzzin.findViewById(R.id.menuCellImageView).getAlpha(), 0.01f);
        View liveVideo = grid.getAdapter().getView(9, null, grid);
        assertEquals(View.GONE, liveVideo.findViewById(R.id.menuCellImageView).getVisibility());

        // The disabled cell is tapped first. The enabled tap's message then arriving within 2000
        // ms shows that taps are delivered, so the short 200 ms wait is enough to show that
        // nothing was sent for the disabled cell.
        tap(grid, 3);
        tap(grid, 0);
        assertNotNull(host.waitForMessage("Cmd,IRS_ShowScore", 2000));
        assertNull(host.waitForMessage("Cmd,IRS_Buzzin", 200));
    }

    @Test
    public void pageButtonsSendAndWaitForTheHost() throws Exception {
        View pageDown = activity.findViewById(R.id.pageDownBtn);
        pageDown.performClick();
        // Checked straight after the click, before any answer from the host could have been shown.
        assertFalse(pageDown.isEnabled());
        assertNotNull(host.waitForMessage("Cmd,Page_Inc", 2000));
        waitUntil("page 04", () -> "04".equals(text(activity, R.id.pageNumText)) && pageDown.isEnabled());

        View pageUp = activity.findViewById(R.id.pageUpBtn);
        pageUp.performClick();
        assertFalse(pageUp.isEnabled());
        waitUntil("page 03", () -> "03".equals(text(activity, R.id.pageNumText)) && pageUp.isEnabled());

        View sendPage = activity.findViewById(R.id.sendPageBtn);
        sendPage.performClick();
        assertFalse(sendPage.isEnabled());
        assertNotNull(host.waitForMessage("Cmd,IRS_SendPage", 2000));
        waitUntil("send page enabled", sendPage::isEnabled);
    }
}
