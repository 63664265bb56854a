/*
 * Checks FirmwareUpdate: an update is needed only when the first version is below the second. A
 * current version of 0 is shown as "-".
 */
package com.fenlalor.client.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void onlyANewerVersionNeedsAnUpdate() {
        // 3 before 4 needs an update; 4 and 4, or 5 and 4, do not.
        assertTrue(new FirmwareUpdate(3, 4).isNeedUpdate());
        assertFalse(new FirmwareUpdate(4, 4).isNeedUpdate());
        assertFalse(new FirmwareUpdate(5, 4).isNeedUpdate());
        // 0 shows as "-", while 3 shows as "3".
        assertEquals("-", new FirmwareUpdate(0, 4).getCurrentVersion());
        assertEquals("3", new FirmwareUpdate(3, 4).getCurrentVersion());
    }
}
