package com.velnedor.socrates;

import static com.velnedor.socrates.AppHarness.closeAll;
import static com.velnedor.socrates.AppHarness.freePort;
import static com.velnedor.socrates.AppHarness.hostMessage;
import static com.velnedor.socrates.AppHarness.menuShown;
import static com.velnedor.socrates.AppHarness.pointAppAt;
import static com.velnedor.socrates.AppHarness.text;
import static com.velnedor.socrates.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.PopupMenu;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AppToolsJobsTest {
    private static final String[] KEYS = {
        "DEBUG_MODE", "LOG_FILE", "NO_BIND_MODE", "DC_DEV_MODE", "WS_HOST_IP", "WS_HOST_PORT", "UDP_PORT",
        "UDP_LISTEN_DELAY", "UDP_RECEIVE_TIMEOUT", "SERVICE_SEARCH_TIMEOUT", "NO_BACK", "BLACK_BACK",
        "SEND_FTP_PICTURE", "FTP_ID", "FTP_PWD", "FTP_PORT", "FTP_PASSIVE_MODE", "FTP_OPEN_TIMEOUT",
        "FTP_CONNECTION_TIMEOUT", "FTP_DATA_TIMEOUT", "LOG_PATH", "PHOTO_PATH", "GALLERY_PATH"
    };

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ClassroomHost host;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        closeAll(controller, host);
    }

    private MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void logoMenuTogglesDebugModeAndDeletesTemporaryFiles() throws Exception {
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        pointAppAt(host.getPort());
        File photos = temp.newFolder("photo");
        PreferencesFragment.setPhotoPath(context, photos.getAbsolutePath() + "/");
        MainActivity activity = startApp();
        waitUntil("menu", () -> menuShown(activity));
        assertTrue(new File(photos, "a.jpg").createNewFile());
        File upload = new File(activity.getUploadPath(), "waiting.jpg");
        assertTrue(upload.createNewFile());

        activity.findViewById(R.id.aboutBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aboutLogoView).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().getItem(0).isChecked());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.itemDebugMode));
        assertTrue(PreferencesFragment.getDebugMode(context));
        assertTrue(popup.getMenu().getItem(0).isChecked());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.itemDeleteTempFile));
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wait_for_delete_file),
                ((TextView) deleting.findViewById(R.id.hintText)).getText().toString());
        waitUntil("deletion done", () -> !deleting.isShowing());
        assertEquals(0, photos.list().length);
        assertFalse(upload.exists());
    }

    @Test
    public void preferenceScreenEditsWhatTheNextStartUses() throws Exception {
        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        pointAppAt(freePort());
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("COMMAND", "SHOW_PREFERENCE")).setup();
        waitUntil("preference screen", () -> controller.get().getFragmentManager()
                .findFragmentById(R.id.fragmentDockingLayout) instanceof PreferencesFragment);
        PreferenceFragment screen = (PreferenceFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.fragmentDockingLayout);
        for (String key : KEYS) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((EditTextPreference) screen.findPreference("WS_HOST_PORT")).setText(String.valueOf(host.getPort()));
        assertEquals(String.valueOf(host.getPort()), PreferencesFragment.getWSHostPort(context));
        controller.pause().stop().destroy();

        MainActivity activity = startApp();
        hostMessage(host, "Bind,Auth,");
        waitUntil("menu", () -> menuShown(activity));
    }

    @Test
    public void logFileHoldsTheLogAndDeviceIDStaysForTheNextStart() throws Exception {
        File logs = temp.newFolder("log");
        pointAppAt(freePort());
        PreferencesFragment.setLogFile(context, true);
        PreferencesFragment.setLogPath(context, logs.getAbsolutePath() + "/");
        startApp();
        controller.pause().stop().destroy();
        controller = null;

        File[] files = logs.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{4}-\\d{4}-\\d{4}-\\d{2}\\.txt"));
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("Socrates is destroyed!"));
        com.velnedor.utils.CommonLogger.log("after the file was closed");
        assertEquals(log.length(), new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).length());
        Matcher generated = Pattern.compile("Generate device ID = (\\S+)").matcher(log);
        assertTrue(generated.find());

        host = new ClassroomHost(freePort(), ClassroomHost.BindMode.ACCEPT, 0).startAndWait();
        pointAppAt(host.getPort());
        startApp();
        assertEquals("Bind,Auth," + generated.group(1), hostMessage(host, "Bind,Auth,"));
    }
}
