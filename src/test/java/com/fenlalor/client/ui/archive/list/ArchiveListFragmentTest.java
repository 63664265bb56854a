/*
 * Drives the archive screen of MainActivity under Robolectric against the recorder, whose archive
 * holds three entries. Each test first calls openArchive, then acts through row buttons, the
 * filter dialog or a pull-to-refresh and checks the rows, the recorder's archive and emergency
 * set, the intents the app started and the offline list ArchiveLoader restores. Rows are found by
 * the text the static texts helper joins with " | ", so name, date, time and size can be matched
 * as one string. Downloads run only when a test passes the queued DownloadService intent to
 * download(), which lets a test hold one back or check that none was queued.
 */
package com.fenlalor.client.ui.archive.list;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.core.network.DownloadService;
import com.fenlalor.client.stubs.RecorderStub;
import com.fenlalor.client.ui.root.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The archive screen against the recorder stand-in: VID_0001 (2 MB, emergency), IMG_0002, VID_0003 (1 MB), oldest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveListFragmentTest {

    /**
     * Assigned only by openArchive, so the helpers below that read it need openArchive to have run
     * first.
     */
    private MainActivity activity;

    /**
     * One external storage, as on a phone (Robolectric gives the public folders another root than FileProvider's),
     * and a FileProvider that reads it afresh, as a new process would (it keeps the roots in a static map).
     */
    @Before
    public void setUp() throws Exception {
        // Making the parent of the public DCIM folder the external storage root puts
        // Environment.getExternalStorageDirectory() and the public folders under one path, which
        // the saved-file path check in downloadSavesTheFileAndListsItOffline relies on.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // sCache is a private static field, hence the reflection and get(null); clearing it makes
        // FileProvider rebuild its roots from the storage root set just above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Looked up on every call, so it returns null until the archive fragment's view exists;
     * openArchive's wait checks for that before using the adapter.
     */
    private RecyclerView list() {
        return activity.findViewById(R.id.archive_recycler_view);
    }

    /** Launches on the recorder's Wi-Fi and opens Archive from the drawer. */
    private void openArchive() throws Exception {
        activity = launch(RECORDER_SSID).get();
        ViewGroup menu = activity.findViewById(R.id.navigation_recycler_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The trailing " | " is the separator texts appends after each text, so this matches a
            // drawer row whose only text is "Archive"; every matching row is clicked.
            if (texts(menu.getChildAt(i)).equals("Archive | ")) {
                menu.getChildAt(i).performClick();
            }
        }
        // Waiting on the child count as well as the adapter count matters: the adapter can hold
        // three items before layout binds their views, and row() and names() read only laid-out
        // children.
        idleUntil(() -> list() != null && list().getAdapter().getItemCount() == 3 && list().getChildCount() == 3);
    }

    /** The row the list shows for this file. */
    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // Matching the name plus the separator keeps a name from matching a longer name that
            // starts with it.
            if (texts(list().getChildAt(i)).startsWith(name + " | ")) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not in " + texts(list()));
    }

    /** The names of the rows shown, each view once (a stale row left in the list shows up here). */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Keeps only the text before the first separator, e.g. "VID_0003.mp4 | … | 1 Mb | "
            // gives "VID_0003.mp4"; joined with spaces and trimmed, an empty list gives "".
            names.append(texts(list().getChildAt(i)).split(" \\| ")[0]).append(' ');
        }
        return names.toString().trim();
    }

    private void tap(String name, int button) {
        // The idle runs the work the click posted, so callers can assert straight after tap.
        row(name).findViewById(button).performClick();
        idle();
    }

    /** Runs the DownloadService intent the app started, as the OS would, until the app tells the file is saved. */
    private File download() throws Exception {
        Intent intent = startedDownload();
        // Flags 0 and start id 1, as a first start; the service works on the intent the app built,
        // so name and destination come from the app, not from the test.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The wait ends only on the toast naming this intent's file, so a toast from an earlier
        // download does not end it.
        idleUntil(() -> ("File saved: " + intent.getStringExtra("name")).equals(ShadowToast.getTextOfLatestToast()));
        return new File(intent.getStringExtra("destination"));
    }

    private Intent startedDownload() {
        Intent intent;
        do {
            // Each call takes intents off Robolectric's queue and drops any that are not for
            // DownloadService; null means none is left, which tests use to show no download was
            // started.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(DownloadService.class.getName()));
        return intent;
    }

    /** Pulls the list down; Robolectric draws no frames, so the spinner's end of animation is run as a frame would. */
    private void pull() throws Exception {
        ViewGroup refresh = activity.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at y 0, twelve ACTION_MOVEs to y 600 in 50-pixel steps, then an
        // ACTION_UP at 600, all stamped with the same time t.
        for (int y = 0; y <= 600; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // View.onAnimationEnd is protected, so it is reached by reflection on the refresh layout's
        // child at index 1.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresh.getChildAt(1));
    }

    private static String shown(String name, long date, String size) {
        // The recorder's date is in seconds, hence the factor 1000 for Date; using the adapter's
        // own formats keeps the expected text in its pattern and time zone.
        return name + " | " + ArchiveAdapter.DATE_FORMAT.format(new Date(date * 1000)) + " | "
                + ArchiveAdapter.TIME_FORMAT.format(new Date(date * 1000)) + " | " + size + " | ";
    }

    private String view(Intent intent) {
        // VIEW intents carry the URI as data and SEND intents in EXTRA_STREAM, so one string
        // covers both the open and the share checks.
        return intent.getAction() + " " + intent.getType() + " "
                + (intent.getData() != null ? intent.getData() : intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void listsNewestFirstWithPreviewsAndPullRefreshes() throws Exception {
        openArchive();
        // The recorder's list is oldest first, so the expected rows below are in reverse order.
        RecorderStub.Entry v1 = recorder.archive.get(0), p2 = recorder.archive.get(1), v3 = recorder.archive.get(2);
        // Sizes show in whole Mb, so the photo, smaller than 1 Mb, reads "0 Mb".
        assertEquals(shown(v3.name, v3.date, "1 Mb") + shown(p2.name, p2.date, "0 Mb") + shown(v1.name, v1.date, "2 Mb"),
                texts(list()));
        assertEquals(R.drawable.ic_video_play, shadowOf(((ImageView) row("VID_0003.mp4").findViewById(R.id.archive_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_photo, shadowOf(((ImageView) row("IMG_0002.jpg").findViewById(R.id.archive_icon)).getDrawable()).getCreatedFromResId());
        // The favourite mark is visible only on the emergency entry; other rows use INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, row("VID_0001.mp4").findViewById(R.id.archive_favorite).getVisibility());
        assertEquals(View.INVISIBLE, row("VID_0003.mp4").findViewById(R.id.archive_favorite).getVisibility());
        // Thumbnails arrive after the rows are bound, so they are waited for rather than asserted.
        idleUntil(() -> ((ImageView) row("VID_0003.mp4").findViewById(R.id.archive_thumbnail)).getDrawable() != null
                && ((ImageView) row("IMG_0002.jpg").findViewById(R.id.archive_thumbnail)).getDrawable() != null);

        // Recording on and then off adds VID_0004.mp4 on the recorder; the pull must fetch it and
        // place it first.
        recorder.setRecording(true);
        recorder.setRecording(false);
        pull();
        idleUntil(() -> names().equals("VID_0004.mp4 VID_0003.mp4 IMG_0002.jpg VID_0001.mp4"));
    }

    @Test
    public void filterShowsFavouriteVideoPhotoAll() throws Exception {
        openArchive();
        // Expected rows for filter items 0 to 3 in turn (favourite, video, photo, all), each still
        // newest first.
        String[] shown = {"VID_0001.mp4", "VID_0003.mp4 VID_0001.mp4", "IMG_0002.jpg", "VID_0003.mp4 IMG_0002.jpg VID_0001.mp4"};
        for (int which = 0; which < 4; which++) {
            // The filter dialog closes on a choice, so it is opened again for each item.
            activity.findViewById(R.id.ic_filter).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            idle();
            assertEquals(shown[which], names());
        }
    }

    @Test
    public void downloadSavesTheFileAndListsItOffline() throws Exception {
        openArchive();
        tap("IMG_0002.jpg", R.id.archive_download_button);
        File file = download();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Fenlalor/IMG_0002.jpg"), file);
        // The recorder's size is in KB, so the saved file must hold size × 1024 bytes.
        assertEquals(recorder.archive.get(1).size * 1024, file.length());
        StringBuilder statuses = new StringBuilder();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (DownloadService.NOTIFICATION.equals(sent.getAction())) {
                // Broadcasts without a progress extra read as 0 through the default.
                statuses.append(sent.getSerializableExtra(DownloadService.DATA_STATUS)).append(sent.getIntExtra(DownloadService.DATA_PROGRESS, 0)).append(' ');
            }
        }
        // Exactly one START at 0, any number of progress updates, a last UPDATE_PROGRESS100, then
        // SUCCESS100 and nothing after it.
        assertTrue(statuses.toString(), statuses.toString().matches("START0 (UPDATE_PROGRESS\\d+ )*UPDATE_PROGRESS100 SUCCESS100 "));
        idle();
        assertEquals("VID_0003.mp4 IMG_0002.jpg VID_0001.mp4", names());
        // A downloaded row hides its download button while keeping its place in the layout.
        assertEquals(View.INVISIBLE, row("IMG_0002.jpg").findViewById(R.id.archive_download_button).getVisibility());

        // With no Wi-Fi the refresh can only show the offline list, which holds just the
        // downloaded photo.
        setWifi(null);
        pull();
        idleUntil(() -> names().equals("IMG_0002.jpg"));
        tap("IMG_0002.jpg", R.id.archive_icon);
        assertEquals("android.intent.action.VIEW image/* content://com.fenlalor.client2.provider/fenlalor/IMG_0002.jpg",
                view(shadowOf(activity).getNextStartedActivity()));
        tap("IMG_0002.jpg", R.id.archive_delete);
        assertFalse(file.exists());
        assertEquals("", texts(list()));
        // Deleting offline removes only the local copy and row; the recorder keeps all three
        // entries and the offline cache ends empty.
        assertEquals(3, recorder.archive.size());
        assertTrue(ArchiveLoader.restoreArchive(activity).isEmpty());
    }

    @Test
    public void openDownloadsFirstThenViewsAndShares() throws Exception {
        openArchive();
        // Tapping the icon of a file not yet downloaded starts a download, and the viewer opens
        // when it ends.
        tap("VID_0003.mp4", R.id.archive_icon);
        download();
        String uri = "content://com.fenlalor.client2.provider/fenlalor/VID_0003.mp4";
        assertEquals("android.intent.action.VIEW video/mp4 " + uri, view(shadowOf(activity).getNextStartedActivity()));
        tap("VID_0003.mp4", R.id.archive_icon);
        assertEquals("android.intent.action.VIEW video/mp4 " + uri, view(shadowOf(activity).getNextStartedActivity()));
        // The second open uses the local copy, so no new download is queued.
        assertNull(startedDownload());
        tap("VID_0003.mp4", R.id.archive_share);
        assertEquals("android.intent.action.SEND video/mp4 " + uri, view(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void favouriteTogglesTheRecordersMark() throws Exception {
        openArchive();
        tap("VID_0003.mp4", R.id.archive_favorite_add);
        idleUntil(() -> recorder.emergency.contains("VID_0003.mp4")
                && row("VID_0003.mp4").findViewById(R.id.archive_favorite).getVisibility() == View.VISIBLE);
        tap("VID_0003.mp4", R.id.archive_favorite_add);
        idleUntil(() -> !recorder.emergency.contains("VID_0003.mp4")
                && row("VID_0003.mp4").findViewById(R.id.archive_favorite).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void deleteRemovesTheFileOnTheRecorderAndTheLocalCopy() throws Exception {
        openArchive();
        tap("IMG_0002.jpg", R.id.archive_download_button);
        download();
        tap("VID_0003.mp4", R.id.archive_download_button);
        File file = download();
        // Deleted while the list shows videos only: the photo stays in the offline list.
        activity.findViewById(R.id.ic_filter).performClick();
        // Item 1 is the videos filter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        tap("VID_0003.mp4", R.id.archive_delete);
        idleUntil(() -> !file.exists() && names().equals("VID_0001.mp4"));
        // Deleting a downloaded video removes it from the recorder as well as its local file.
        assertEquals(2, recorder.archive.size());
        activity.findViewById(R.id.ic_filter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("IMG_0002.jpg VID_0001.mp4", names());
        // Only the photo is left in the offline cache, since the deleted video's local copy is
        // gone.
        List<Archive> offline = ArchiveLoader.restoreArchive(activity);
        assertEquals(1, offline.size());
        assertEquals("IMG_0002.jpg", offline.get(0).getName());
    }

    @Test
    public void emergencyFileAsksBeforeDelete() throws Exception {
        openArchive();
        tap("VID_0001.mp4", R.id.archive_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This file is an emergency recording. Remove it?", shadowOf(ask).getMessage());
        // Negative keeps the file: the recorder still holds three entries.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, recorder.archive.size());
        tap("VID_0001.mp4", R.id.archive_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> recorder.archive.size() == 2 && names().equals("VID_0003.mp4 IMG_0002.jpg"));
    }

    @Test
    public void secondDownloadIsRefusedWhileOneRuns() throws Exception {
        openArchive();
        tap("VID_0001.mp4", R.id.archive_download_button);
        Intent first = startedDownload();
        // The stand-in answers under its own lock: holding it keeps the first download running.
        synchronized (recorder) {
            Robolectric.buildService(DownloadService.class, first).create().startCommand(0, 1);
            // The first download is now blocked on the recorder's lock, so it stays in progress.
            idleUntil(DownloadService::hasDownloadInProgress);
            tap("VID_0003.mp4", R.id.archive_download_button);
            assertEquals("Wait for the current download to finish.", ShadowToast.getTextOfLatestToast());
            // The refused tap queues no second DownloadService intent.
            assertNull(startedDownload());
        }
        // Leaving the synchronized block lets the first download finish.
        idleUntil(() -> "File saved: VID_0001.mp4".equals(ShadowToast.getTextOfLatestToast()));
    }
}
