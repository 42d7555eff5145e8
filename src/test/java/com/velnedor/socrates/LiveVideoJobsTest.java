/*
 * Tests the live video menu cell end to end: enabling LiveVideo on the host makes cell 9
 * clickable, and tapping it sends Live_Video_Start with a URL and starts StreamCameraActivity,
 * which serves camera preview frames at that URL. The test feeds a synthetic frame through the
 * shadow camera, reads one JPEG over a plain HTTP/1.0 socket and decodes it. It then ends the
 * streaming activity and checks that the host gets Live_Video_Stop and the port refuses
 * connections.
 */
package com.velnedor.socrates;

import static com.velnedor.socrates.AppHarness.closeAll;
import static com.velnedor.socrates.AppHarness.freePort;
import static com.velnedor.socrates.AppHarness.hostMessage;
import static com.velnedor.socrates.AppHarness.menuShown;
import static com.velnedor.socrates.AppHarness.startApp;
import static com.velnedor.socrates.AppHarness.text;
import static com.velnedor.socrates.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.GridView;
import android.widget.TextView;

import classroomhost.ClassroomHost;
import classroomhost.MjpegReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.ConnectException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoJobsTest {
    private ClassroomHost host;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        closeAll(controller, host);
    }

    /**
     * A bare HTTP/1.0 GET ended by a blank line; MjpegReader returns the first JPEG in the reply
     * and the socket closes when the block ends.
     */
    private static byte[] readFirstJpeg(int port, String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return MjpegReader.readFirstJpeg(socket.getInputStream());
        }
    }

    @Test
    public void liveVideoCellStreamsTheCameraUntilTheActivityEnds() throws Exception {
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        controller = startApp(host.getPort());
        MainActivity activity = controller.get();
        waitUntil("menu", () -> menuShown(activity) && "03".equals(text(activity, R.id.pageNumText)));
        host.setFlag("LiveVideo", "Enable");
        host.sendState();
        GridView menu = activity.findViewById(R.id.menuGridView);
        waitUntil("live video cell", () -> menu.getAdapter().isEnabled(9));

        menu.performItemClick(menu.getAdapter().getView(9, null, menu), 9, 9);
        String start = hostMessage(host, "Cmd,Live_Video_Start,http://");
        // The URL the host receives must equal the one StreamCameraActivity reports and later
        // shows in its address view.
        String url = start.substring("Cmd,Live_Video_Start,".length());
        assertEquals(StreamCameraActivity.getUrl(), url);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StreamCameraActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<StreamCameraActivity> stream =
                Robolectric.buildActivity(StreamCameraActivity.class, started.intent).setup();
        assertEquals(url, ((TextView) stream.get().findViewById(R.id.ip_address)).getText().toString());
        // Read by reflection so the test can set the preview size and drive preview callbacks.
        Camera camera = ReflectionHelpers.getField(stream.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        // A 4:2:0 frame for 320x240: 76800 luma bytes then 38400 chroma bytes, 115200 in all.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // Luma 230 with neutral chroma 128 gives a light grey, so the decoded centre pixel's red
        // is expected above 200.
        Arrays.fill(frame, 0, 320 * 240, (byte) 230);
        Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);

        URI uri = new URI(url);
        // Run off the test thread because the reader blocks until a frame is served, and frames
        // arrive only while the wait below keeps calling the preview callback.
        CompletableFuture<byte[]> client = CompletableFuture.supplyAsync(() -> {
            try {
                return readFirstJpeg(uri.getPort(), uri.getPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        waitUntil("a streamed picture", () -> {
            shadowOf(camera).invokePreviewCallback(frame);
            // Also waits until the host's liveVideoFrameSize is positive, so both the HTTP client
            // and the host have seen frame data.
            return client.isDone() && host.liveVideoFrameSize > 0;
        });
        Bitmap picture = BitmapFactory.decodeByteArray(client.get(), 0, client.get().length);
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        assertTrue(Color.red(picture.getPixel(160, 120)) > 200);

        // The streaming activity is finished and taken down, then the main activity gets its
        // CANCELED result, after which the host must see Live_Video_Stop.
        stream.get().finish();
        stream.pause().stop().destroy();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        hostMessage(host, "Cmd,Live_Video_Stop");
        // A refused connection shows the stream server stopped with the activity.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", uri.getPort()).close());
    }
}
