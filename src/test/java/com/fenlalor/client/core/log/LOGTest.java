/*
 * Checks that LOG splits a long debug message into 255-character parts and drops messages while
 * its LOG flag is false.
 */
package com.fenlalor.client.core.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LOGTest {

    @Test
    public void splitsLongDebugLinesAndObeysTheSwitch() {
        LOG.d(this, "a".repeat(600));
        LOG.LOG = false;
        LOG.e("LOGTest", "off");
        // Turned back on so later logging in the same run is not lost.
        LOG.LOG = true;
        StringBuilder lengths = new StringBuilder();
        ShadowLog.getLogsForTag("LOGTest").forEach(l -> lengths.append(l.msg.length()).append(' '));
        // The 600 characters give 255, 255 and 90; the "off" message is absent.
        assertEquals("255 255 90 ", lengths.toString());
    }
}
