/*
 * Checks IPAddressUtils under Robolectric, which supplies real EditText views. An address part is
 * valid only as a number from 0 to 255, and an address is split into four fields and joined back.
 */
package com.velnedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IPAddressUtilsTest {

    @Test
    public void ipPartMustBeZeroTo255() {
        assertTrue(IPAddressUtils.isValidIPPart("0"));
        assertTrue(IPAddressUtils.isValidIPPart("255"));
        assertFalse(IPAddressUtils.isValidIPPart("256"));
        assertFalse(IPAddressUtils.isValidIPPart("-1"));
        // Empty text is rejected rather than read as zero.
        assertFalse(IPAddressUtils.isValidIPPart(""));
    }

    @Test
    public void fieldsSplitAndJoinTheAddress() {
        EditText[] edits = new EditText[4];
        for (int i = 0; i < 4; i++) edits[i] = new EditText(RuntimeEnvironment.getApplication());

        IPAddressUtils.populateIPAddressIntoIPFourParts(edits, "192.168.10.7");
        assertEquals("168", edits[1].getText().toString());
        // After a three-part address, the join still gives the earlier four-part address, so input
        // without four parts leaves the fields unchanged.
        IPAddressUtils.populateIPAddressIntoIPFourParts(edits, "10.0.1");
        assertEquals("192.168.10.7", IPAddressUtils.combineIPFourPartsIntoIPAddress(edits));
    }
}
