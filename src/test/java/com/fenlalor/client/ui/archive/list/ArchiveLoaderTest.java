package com.fenlalor.client.ui.archive.list;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.stubs.RecorderStub;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline cache of the archive list and the local-file check of the list it is made from. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveLoaderTest {

    private static Archive archive(String name, boolean local) {
        Archive archive = new Gson().fromJson("{\"name\":\"" + name + "\"}", Archive.class);
        archive.setHasLocalFile(local);
        archive.setLocalFilePath("/sdcard/Fenlalor/" + name);
        return archive;
    }

    @Test
    public void cachesOnlyLocalFilesAndAnEmptyListKeepsTheCache() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(ArchiveLoader.restoreArchive(app).isEmpty());
        ArchiveLoader.saveArchive(app, Arrays.asList(archive("VID_0001.mp4", true), archive("IMG_0002.jpg", false)));
        ArchiveLoader.saveArchive(app, new ArrayList<>());
        List<Archive> cached = ArchiveLoader.restoreArchive(app);
        assertEquals(1, cached.size());
        assertEquals("VID_0001.mp4", cached.get(0).getName());
        assertTrue(cached.get(0).hasLocalFile());
        assertEquals("/sdcard/Fenlalor/VID_0001.mp4", cached.get(0).getLocalFilePath());
    }

    /** A reload cancelled while a list is cached keeps that list; a result coming after reset is not cached. */
    @Test
    public void cancelledOrLateResultsLeaveTheCache() {
        ArchiveLoader loader = new ArchiveLoader(RuntimeEnvironment.getApplication(), null, null);
        List<Archive> cached = new ArrayList<>();
        // Started with a list cached, as a finished load leaves it: no new load begins.
        loader.data = cached;
        loader.startLoading();
        loader.onCanceled(new ArrayList<>());
        assertSame(cached, loader.data);
        loader.reset();
        loader.deliverResult(new ArrayList<>());
        assertNull(loader.data);
    }

    /** A file under Fenlalor/ is local when its length in whole KB is the recorder's size; emergency names drop their folder. */
    @Test
    public void recorderFileIsLocalWhenItsSizeInKbMatches() throws Exception {
        startRecorder();
        recorder.archive.add(new RecorderStub.Entry("Emergency/VID_0009.mp4", true, 1, 0));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile(), "Fenlalor");
        folder.mkdirs();
        Files.write(new File(folder, "VID_0001.mp4").toPath(), new byte[2048 * 1024 + 1023]);
        Files.write(new File(folder, "VID_0003.mp4").toPath(), new byte[1023 * 1024]);
        Files.write(new File(folder, "VID_0009.mp4").toPath(), new byte[1024]);
        List<Archive> archive = startDvrService().getArchiveSync();
        StringBuilder local = new StringBuilder();
        for (Archive file : archive) {
            local.append(file.getName()).append(file.hasLocalFile() ? " local " : " ");
        }
        assertEquals("VID_0001.mp4 local IMG_0002.jpg VID_0003.mp4 Emergency/VID_0009.mp4 local ", local.toString());
        assertEquals(new File(folder, "VID_0009.mp4").getPath(), archive.get(3).getLocalFilePath());
    }
}
