/*
 * Checks how speed-camera file names of the form cams_country_version.bin map to versions. It also
 * checks that downloading from the update server saves a file inside SPEEDCAMS_DIR only when its
 * name stays inside that folder and the server has it.
 */
package com.fenlalor.client.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fenlalor.client.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedCamsServiceTest {

    @Test
    public void readsCountryAndVersionFromFileNames() {
        // Each name gives its country as the key and its version as the value: cams_rus_12.bin
        // gives rus and 12.
        assertEquals(Map.of("rus", 12, "deu", 7),
                SpeedCamsService.getSpeedCamsAndVersions(Arrays.asList("cams_rus_12.bin", "cams_deu_7.bin")));
        // A null list gives an empty map rather than an error.
        assertEquals(Map.of(), SpeedCamsService.getSpeedCamsAndVersions(null));
        // A name without a version part gives 0.
        assertEquals(0, SpeedCamsService.getVersion(""));
    }

    @Test
    public void downloadsIntoSpeedcamsAndSkipsNamesLeadingOutOrMissing() throws Exception {
        StartApp.startRecorder();
        Context app = RuntimeEnvironment.getApplication();
        // One valid name, one whose ../ would lead out of the folder, and one the server does not
        // have.
        SpeedCamsService.downloadSpeedcamsFilesToLocalDirectory(Arrays.asList("cams_deu_7.bin", "../cams_fra_5.bin", "cams_fra.bin"), app);
        // The file holds the server's text for the deu entry.
        assertEquals("speed cameras deu version 7\n",
                Files.readString(new File(app.getFilesDir(), SpeedCamsService.SPEEDCAMS_DIR + "cams_deu_7.bin").toPath()));
        // The ../ name wrote nothing at the files dir's top level.
        assertFalse(new File(app.getFilesDir(), "cams_fra_5.bin").exists());
        // The server has no such file (404): nothing is saved under its name.
        assertFalse(new File(app.getFilesDir(), SpeedCamsService.SPEEDCAMS_DIR + "cams_fra.bin").exists());
    }
}
