/*
 * Tests two firmware rules. An update is needed only when the server's version is strictly greater
 * than the recorder's, and none while the server version is unknown. MainActivity stores a
 * recorder version only when it is higher than the stored one.
 */
package com.fenlalor.client.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalor.client.ui.root.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareAggregatorTest {

    @Test
    public void updateOnlyForStrictlyNewerServerFirmware() {
        FirmwareAggregator versions = new FirmwareAggregator();
        // Recorder at 3, with no server firmware set yet.
        versions.getDvrFirmware().setVersion(3);
        // server unknown (offline start)
        assertFalse(versions.isFirmwareNeedToBeUpdated());
        Firmware server = new Firmware();
        server.setVersion(3);
        versions.setServerFirmware(server);
        // Equal versions, 3 and 3, need no update.
        assertFalse(versions.isFirmwareNeedToBeUpdated());
        server.setVersion(4);
        // Changing the same Firmware object to 4 flips the answer; the test relies on the
        // aggregator seeing that change.
        assertTrue(versions.isFirmwareNeedToBeUpdated());
    }

    @Test
    public void recorderVersionIsStoredOnlyWhenHigher() {
        Robolectric.buildActivity(MainActivity.class).create();
        // 5 is stored and returns true; then 5 again and 4 both return false.
        assertTrue(MainActivity.checkAndSaveFirmwareVersionDvr(5));
        assertFalse(MainActivity.checkAndSaveFirmwareVersionDvr(5));
        assertFalse(MainActivity.checkAndSaveFirmwareVersionDvr(4));
        // The lower value 4 did not overwrite the stored 5.
        assertEquals(5, MainActivity.getFirmwareAggregator().getDvrFirmware().getVersion());
    }
}
