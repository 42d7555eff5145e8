package com.velnedor.socrates;

import static com.velnedor.socrates.AppHarness.freePort;
import static com.velnedor.socrates.AppHarness.menuShown;
import static com.velnedor.socrates.AppHarness.settle;
import static com.velnedor.socrates.AppHarness.startApp;
import static com.velnedor.socrates.AppHarness.text;
import static com.velnedor.socrates.AppHarness.visibleTexts;
import static com.velnedor.socrates.AppHarness.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import classroomhost.ClassroomHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in host on a free loopback port and the real MainActivity
 * pointed at it. The app connects on resume, binds and shows the menu; this prints the page and
 * saves target/start-screenshot.png. Options: -Dhost.port=N, -Dhost.bind=ACCEPT|APPROVE|REFUSE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("host.port", freePort());
        ClassroomHost.BindMode mode = ClassroomHost.BindMode.valueOf(System.getProperty("host.bind", "APPROVE"));
        ClassroomHost host = new ClassroomHost(port, mode, 1000).startAndWait();
        ActivityController<MainActivity> controller = startApp(port);
        MainActivity activity = controller.get();
        try {
            waitUntil("the menu page", () -> menuShown(activity) && text(activity, R.id.pageNumText).length() > 0);
        } catch (AssertionError e) {
            System.out.println("The menu did not show: " + e.getMessage());
        }
        settle();

        View window = activity.getWindow().getDecorView();
        System.out.println("Showing: " + (menuShown(activity) ? "menu page" : "setting page"));
        System.out.print(visibleTexts(window));
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());

        controller.pause().stop().destroy();
        host.stop(1000);
    }
}
