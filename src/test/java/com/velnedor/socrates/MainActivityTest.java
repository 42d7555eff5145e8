/*
 * Checks under Robolectric that MainActivity, started after a host address was stored, shows that
 * address split into the four octet fields and shows the OK button.
 */
package com.velnedor.socrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSettingPageWithStoredHostIP() {
        // The address is stored before the activity is built, so it is already saved when setup()
        // runs create, start and resume.
        PreferencesFragment.setWSHostIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals("127", ((EditText) activity.findViewById(R.id.ipPart1Edit)).getText().toString());
        assertEquals("0", ((EditText) activity.findViewById(R.id.ipPart2Edit)).getText().toString());
        assertEquals("0", ((EditText) activity.findViewById(R.id.ipPart3Edit)).getText().toString());
        assertEquals("1", ((EditText) activity.findViewById(R.id.ipPart4Edit)).getText().toString());
        assertTrue(activity.findViewById(R.id.okBtn).getVisibility() == View.VISIBLE);
        // Drives the activity through pause, stop and destroy so its teardown callbacks run before
        // the next test starts.
        controller.pause().stop().destroy();
    }
}
