/*
 * Tests the picture-collection page and movie recording against a ClassroomHost that also runs an
 * FTP server rooted in a temporary folder. startConnected stores the app's preferences (host port,
 * FTP port and password, FTP or byte upload, photo folder) before building the activity, and the
 * page is then reached through menu cell 4. Camera and gallery apps are faked by registering
 * intent filters with the shadow package manager and answering the started intents by hand,
 * writing real JPEG files where the app asked. Uploads are checked from the host side through the
 * messages it received and the files it stored.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;

import classroomhost.ClassroomHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DCJobsTest {
    /**
     * Deleted after each test; it holds both the host's FTP root and the app's photo folder.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ClassroomHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The host's FTP root; tests decode and count the files found here after an upload.
     */
    private File hostFolder;

    @After
    public void tearDown() throws Exception {
        closeAll(controller, host);
    }

    /** The host with its FTP server; the app's photo folder in a temporary folder. */
    private void startConnected(boolean byFtp, String ftpPassword) throws Exception {
        // The third argument 0 is passed as in the other tests that expect an immediate accepted
        // bind.
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        hostFolder = temp.newFolder("host");
        int ftpPort = freePort();
        host.startFtp(ftpPort, hostFolder);
        Context context = RuntimeEnvironment.getApplication();
        pointAppAt(host.getPort());
        PreferencesFragment.setFTPPort(context, String.valueOf(ftpPort));
        PreferencesFragment.setFTPPWD(context, ftpPassword);
        // Chooses the upload path: true is tested by ftpUploadScalesPadsStoresAndNotifies, false
        // by byteUploadSendsEachPictureThenTheBeam.
        PreferencesFragment.setSendFTPPicture(context, byFtp);
        PreferencesFragment.setPhotoPath(context, temp.newFolder("photo").getAbsolutePath() + "/");
        // Built only after every preference above is stored; setup() takes the activity through
        // create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitUntil("menu", () -> menuShown(activity) && "03".equals(text(activity, R.id.pageNumText)));
    }

    private void clickMenuCell(int position) {
        GridView menu = activity.findViewById(R.id.menuGridView);
        // The clicked view comes from the adapter rather than the grid's children, so this works
        // before the grid has laid out; the position doubles as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    private GridView openDCPage() {
        // Menu cell 4 opens the picture page; settle afterwards lays out the grid so getChildAt in
        // cellImage and tapCell returns cells.
        clickMenuCell(4);
        waitUntil("DC page", () -> activity.findViewById(R.id.pictureGrid) != null);
        settle();
        return activity.findViewById(R.id.pictureGrid);
    }

    private void registerApp(String action) {
        // Deriving the component from the action's hash gives each action its own fake activity,
        // so registering capture and pick does not overwrite one another, and
        // addActivityIfNotPresent skips a repeat.
        ComponentName app = new ComponentName("org.example.media", "org.example.media." + action.hashCode());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only ACTION_PICK gets the content data scheme; the capture actions are registered with
        // action and default category alone.
        if (action.equals(Intent.ACTION_PICK)) {
            filter.addDataScheme("content");
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void writePicture(String path, int width, int height, int color) throws Exception {
        // A single solid colour at JPEG quality 95 keeps decoded pixels close to that colour,
        // which the pixel checks rely on.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private ImageView cellImage(GridView grid, int position) {
        // getChildAt indexes laid-out children, so a position matches the adapter position only
        // while every cell is on screen, as with the small grids used here.
        return grid.getChildAt(position).findViewById(R.id.cellImageView);
    }

    private void tapCell(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Taps the cell; the camera app writes the photo where it was asked to and returns OK. */
    private void takePhoto(GridView grid, int position, int width, int height, int color) throws Exception {
        tapCell(grid, position);
        // The app must have started a capture intent; its EXTRA_OUTPUT URI names the file the fake
        // camera writes, and the result is OK with no data Intent.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(output.getPath(), width, height, color);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Polled because the thumbnail is set only after the result is handled.
        waitUntil("thumbnail", () -> cellImage(grid, position).getDrawable() instanceof BitmapDrawable);
    }

    /** Two cells filled by the camera, a wide red and a tall green picture, then upload. */
    private void uploadTwoPhotos(boolean byFtp) throws Exception {
        startConnected(byFtp, "test");
        registerApp(MediaStore.ACTION_IMAGE_CAPTURE);
        GridView grid = openDCPage();
        // Two cells, one for each photo taken below.
        activity.findViewById(R.id.grid2Btn).performClick();
        settle();
        // A wide 800x400 red picture and a tall 400x800 green one, so the FTP test sees both
        // orientations fitted to the same output size.
        takePhoto(grid, 0, 800, 400, Color.RED);
        takePhoto(grid, 1, 400, 800, Color.GREEN);
        activity.findViewById(R.id.uploadDCBtn).performClick();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void gridButtonsLoadNumberedCellsAndSwitchChangesHint() throws Exception {
        // Each grid button must set the adapter count to 1, 2, 4, 6 or 9, with the last cell
        // numbered by that count, e.g. the grid6Btn press gives 6 cells whose last one reads "6".
        startConnected(true, "test");
        GridView grid = openDCPage();
        int[] buttons = {R.id.grid1Btn, R.id.grid2Btn, R.id.grid4Btn, R.id.grid6Btn, R.id.grid9Btn};
        int[] cells = {1, 2, 4, 6, 9};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(cells[i], grid.getAdapter().getCount());
            View last = grid.getAdapter().getView(cells[i] - 1, null, grid);
            assertEquals(String.valueOf(cells[i]), ((android.widget.TextView) last.findViewById(R.id.cellNumberText)).getText());
        }
        android.widget.TextView number = grid.getAdapter().getView(0, null, grid).findViewById(R.id.cellNumberText);
        // After the loop the nine-cell layout is current and its numbers must use the small
        // dimension; both values are pixels at the forced xhdpi density, compared within 0.01.
        assertEquals(activity.getResources().getDimension(R.dimen.dcSmallCellNumberTextSize), number.getTextSize(), 0.01f);
        Switch source = activity.findViewById(R.id.sourceSwitch);
        // Off selects the gallery hint and on the camera hint.
        source.setChecked(false);
        assertEquals(activity.getString(R.string.gallery_hint_message), text(activity, R.id.dcHintText));
        source.setChecked(true);
        assertEquals(activity.getString(R.string.camera_hint_message), text(activity, R.id.dcHintText));
    }

    @Test
    public void cameraAndGalleryFillCells() throws Exception {
        startConnected(true, "test");
        GridView grid = openDCPage();
        activity.findViewById(R.id.grid2Btn).performClick();
        settle();
        // No camera app is registered yet, so tapping must show the no_system_service toast and
        // start nothing.
        tapCell(grid, 0);
        assertEquals(activity.getString(R.string.no_system_service), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        registerApp(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhoto(grid, 0, 640, 480, Color.RED);
        // The upload button must be visible once one cell holds a photo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uploadDCBtn).getVisibility());

        registerApp(Intent.ACTION_PICK);
        // The provider is served under AUTHORITY; its static picturePath is set to a 300x300 blue
        // JPEG before the pick result arrives.
        Robolectric.buildContentProvider(PictureProvider.class).create(PictureProvider.AUTHORITY);
        PictureProvider.picturePath = temp.newFile("picked.jpg").getAbsolutePath();
        writePicture(PictureProvider.picturePath, 300, 300, Color.BLUE);
        ((Switch) activity.findViewById(R.id.sourceSwitch)).setChecked(false);
        tapCell(grid, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PictureProvider.AUTHORITY + "/1")));
        waitUntil("gallery thumbnail", () -> cellImage(grid, 1).getDrawable() instanceof BitmapDrawable);
        Bitmap thumbnail = ((BitmapDrawable) cellImage(grid, 1).getDrawable()).getBitmap();
        // JPEG decoding and scaling shift exact values, so the centre pixel is checked by
        // thresholds: blue above 200, red below 50.
        int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        // With no picture behind the provider, a pick result for cell 0 must end in the
        // system_error toast while cell 0 keeps its earlier red photo.
        PictureProvider.picturePath = null;
        tapCell(grid, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PictureProvider.AUTHORITY + "/2")));
        String noPicture = activity.getString(R.string.system_error);
        waitUntil("no picture found", () -> noPicture.equals(ShadowToast.getTextOfLatestToast()));
        thumbnail = ((BitmapDrawable) cellImage(grid, 0).getDrawable()).getBitmap();
        assertTrue(Color.red(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2)) > 200);
    }

    @Test
    public void ftpUploadScalesPadsStoresAndNotifies() throws Exception {
        uploadTwoPhotos(true);

        String beam = hostMessage(host, "DC,Beam_Ftp,");
        // Fields split on commas: index 2 carries the picture count "2", index 3 the size
        // "1024_768", and each later field names a stored file after its ';'.
        String[] fields = beam.split(",");
        assertEquals("2", fields[2]);
        assertEquals("1024_768", fields[3]);
        for (int i = 4; i < fields.length; i++) {
            File stored = new File(hostFolder, fields[i].substring(fields[i].indexOf(';') + 1));
            Bitmap picture = BitmapFactory.decodeFile(stored.getPath());
            // Neither 800x400 nor 400x800 has the 1024x768 shape, so each picture was scaled and
            // padded; the test expects the corner at (2,2) to lie in the padding.
            assertEquals(1024, picture.getWidth());
            assertEquals(768, picture.getHeight());
            // The mask keeps alpha and the top four bits of each channel, so JPEG noise near black
            // still equals Color.BLACK, e.g. 0xFF030502 masks to 0xFF000000.
            assertEquals(Color.BLACK, picture.getPixel(2, 2) & 0xFFF0F0F0);
        }
        // Exactly one stored file per photo, nothing extra.
        assertEquals(2, hostFolder.list().length);
        String beamDone = activity.getString(R.string.dc_beam_success_message);
        waitUntil("beam toast", () -> beamDone.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failingFtpLoginEndsInFailureAndCancelInterrupts() throws Exception {
        // The wrong FTP password makes every login fail, so the failure toast comes only after the
        // retries, hence the 20-second wait.
        startConnected(true, "wrong");
        registerApp(MediaStore.ACTION_IMAGE_CAPTURE);
        GridView grid = openDCPage();
        takePhoto(grid, 0, 640, 480, Color.RED);
        activity.findViewById(R.id.uploadDCBtn).performClick();
        String failure = activity.getString(R.string.upload_file_failure);
        waitUntil("failure after the retries", () -> failure.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // A failed upload must send no DC message to the host.
        assertNull(host.waitForMessage("DC,", 100));

        activity.findViewById(R.id.uploadDCBtn).performClick();
        // The delay lets the second upload begin and show its dialog before Cancel is pressed, so
        // the cancel hits a running upload and yields the interrupted toast.
        Thread.sleep(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        String interrupted = activity.getString(R.string.upload_interrupted);
        waitUntil("interrupted", () -> interrupted.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadIsRefusedWhileNotConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing listens on this port, so no connection is ever made.
        pointAppAt(freePort());
        // With this mode set, the OK button reaches the menu without a host, letting the picture
        // page open while disconnected.
        PreferencesFragment.setDCDevMode(context, true);
        PreferencesFragment.setPhotoPath(context, temp.newFolder("photo").getAbsolutePath() + "/");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.okBtn).performClick();
        waitUntil("menu", () -> menuShown(activity));
        registerApp(MediaStore.ACTION_IMAGE_CAPTURE);
        GridView grid = openDCPage();
        takePhoto(grid, 0, 640, 480, Color.RED);
        activity.findViewById(R.id.uploadDCBtn).performClick();
        // Checked right after the click with no wait, so the refusal happens before any upload
        // starts.
        assertEquals(activity.getString(R.string.not_connected_cant_upload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void byteUploadSendsEachPictureThenTheBeam() throws Exception {
        uploadTwoPhotos(false);

        String beam = hostMessage(host, "DC,Beam,");
        // One File,Add per photo, and the beam at index 3 comes directly after the file message at
        // index 2.
        assertEquals(2, host.received.stream().filter(m -> m.startsWith("File,Add,")).count());
        assertTrue(host.received.get(2).startsWith("File,Add,"));
        assertEquals(beam, host.received.get(3));
        assertEquals(2, hostFolder.list().length);
        String beamDone = activity.getString(R.string.dc_beam_success_message);
        waitUntil("beam toast", () -> beamDone.equals(ShadowToast.getTextOfLatestToast()));

        // Uploading the same cells again sends the files again: four File,Add in total and a
        // second beam.
        activity.findViewById(R.id.uploadDCBtn).performClick();
        waitUntil("second upload", () -> host.received.stream().filter(m -> m.startsWith("DC,Beam,")).count() == 2);
        assertEquals(4, host.received.stream().filter(m -> m.startsWith("File,Add,")).count());
    }

    private String recordMovie() throws Exception {
        // Enabling Movie and pushing the state makes menu cell 10 clickable, which the wait checks
        // before clicking.
        host.setFlag("Movie", "Enable");
        host.sendState();
        GridView menu = activity.findViewById(R.id.menuGridView);
        waitUntil("movie cell", () -> menu.getAdapter().isEnabled(10));
        registerApp(MediaStore.ACTION_VIDEO_CAPTURE);
        clickMenuCell(10);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The fake recorder writes 20000 zero bytes to the path the app asked for, then returns
        // OK; the name is returned for the host-side checks.
        File movie = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(new byte[20000]);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return movie.getName();
    }

    @Test
    public void movieIsUploadedAndAnnounced() throws Exception {
        startConnected(true, "test");
        String name = recordMovie();
        // The notice carries 640_480 and the recorded file's name, and the file must be in the FTP
        // root under that same name.
        waitUntil("movie notice", () -> host.received.contains("DC,Add_Movie_Ftp,640_480," + name));
        assertTrue(new File(hostFolder, name).isFile());
    }

    @Test
    public void failedMovieUploadSendsNoNotice() throws Exception {
        // With the wrong password the upload dialog closes after the retries and no Add_Movie_Ftp
        // notice may follow.
        startConnected(true, "wrong");
        recordMovie();
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        waitUntil("upload ends after the retries", () -> !upload.isShowing(), 20000);
        assertNull(host.waitForMessage("DC,Add_Movie_Ftp", 500));
    }
}
