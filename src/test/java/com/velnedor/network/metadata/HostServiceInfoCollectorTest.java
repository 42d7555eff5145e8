package com.velnedor.network.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.velnedor.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostServiceInfoCollectorTest {
    private final HostServiceInfoCollector collector = new HostServiceInfoCollector(true);

    @Test
    public void repeatedAnnouncementKeepsOneEntryAndRefreshesExpiry() {
        collector.addServiceInfo("10.0.0.5,4649,Room1,PC1,Lee");
        HostServiceInfo info = collector.getServiceInfo(0);
        assertEquals("PC1", info.getHostName());
        info.setExpiryTimestamp("0");

        collector.addServiceInfo("10.0.0.5,4649,Room1,PC1,Lee");
        collector.addServiceInfo("10.0.0.5,4650");
        assertEquals(2, collector.getServiceInfoListSize());
        assertNotEquals("0", collector.getServiceInfo(0).getExpiryTimestamp());
    }

    @Test
    public void wrongFieldCountsAddNothing() {
        collector.addServiceInfo("10.0.0.5");
        collector.addServiceInfo("10.0.0.5,4649,Room1,PC1,Lee,extra");
        assertEquals(0, collector.getServiceInfoListSize());
    }

    @Test
    public void expiredEntriesAreRemoved() {
        collector.addServiceInfo("10.0.0.1,1");
        collector.addServiceInfo("10.0.0.2,2");
        collector.addServiceInfo("10.0.0.3,3");
        collector.getServiceInfo(0).setExpiryTimestamp(DateUtils.getTimeStampString(-1));
        collector.getServiceInfo(1).setExpiryTimestamp(DateUtils.getTimeStampString(-1));

        collector.removeExpiredServiceInfo();

        assertEquals(1, collector.getServiceInfoListSize());
        assertEquals("10.0.0.3", collector.getServiceInfo(0).getHostIP());
    }
}
