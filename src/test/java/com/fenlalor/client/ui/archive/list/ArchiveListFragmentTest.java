package com.fenlalor.client.ui.archive.list;

import static com.fenlalor.client.StartApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.network.DownloadService;
import com.fenlalor.client.ui.root.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArchiveListFragmentTest {

    MainActivity activity;
    RecyclerView list;

    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    View item(String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h instanceof ArchiveAdapter.ViewHolder && ((ArchiveAdapter.ViewHolder) h).archive.getName().equals(name)) {
                return h.itemView;
            }
        }
        throw new AssertionError(name + " not in " + texts(list));
    }

    void runDownload() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().endsWith("DownloadService"));
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        String name = intent.getStringExtra("name");
        idleUntil(() -> ("File saved: " + name).equals(ShadowToast.getTextOfLatestToast()));
        idle();
    }

    void pull() {
        View v = activity.findViewById(R.id.refresh);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 30) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            System.out.println("child0 " + ((ViewGroup) v).getChildAt(0) + " refreshing " + ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) v).isRefreshing());
            end.invoke(((ViewGroup) v).getChildAt(1));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    String filter(int which) {
        activity.findViewById(R.id.ic_filter).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog items: " + texts(d.getListView()));
        shadowOf(d).clickOnItem(which);
        idle();
        return texts(list);
    }

    @Test
    public void filters() throws Exception {
        activity = launch(RECORDER_SSID).get();
        row(activity.findViewById(R.id.navigation_recycler_view), "Archive").performClick();
        idle();
        list = activity.findViewById(R.id.archive_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // filters later
        item("IMG_0002.jpg").findViewById(R.id.archive_delete).performClick();
        idleUntil(() -> recorder.archive.size() == 2);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        System.out.println("after delete: " + texts(list) + ((ArchiveAdapter) list.getAdapter()).findItem("IMG_0002.jpg"));
        System.out.println("all: " + filter(3));
        item("VID_0001.mp4").findViewById(R.id.archive_delete).performClick();
        idle();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ask: " + shadowOf(d).getMessage() + " " + d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText() + " " + d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText());
        d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("cancel: " + texts(list) + recorder.archive.size());
        item("VID_0001.mp4").findViewById(R.id.archive_delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> recorder.archive.size() == 1);
        idle();
        System.out.println("removed: " + texts(list) + recorder.archive.size());
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        activity = launch(RECORDER_SSID).get();
        row(activity.findViewById(R.id.navigation_recycler_view), "Archive").performClick();
        idle();
        list = activity.findViewById(R.id.archive_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        recorder.archive.add(new com.fenlalor.client.stubs.RecorderStub.Entry("VID_0009.mp4", true, 64, System.currentTimeMillis() / 1000));
        pull();
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        idle();
        System.out.println(texts(list));
        item("VID_0003.mp4").findViewById(R.id.archive_download_button).performClick();
        runDownload();
        item("VID_0003.mp4").findViewById(R.id.archive_delete).performClick();
        idleUntil(() -> recorder.archive.size() == 3);
        idle();
        System.out.println(texts(list) + " exists " + new File(android.os.Environment.getExternalStorageDirectory(), "Fenlalor/VID_0003.mp4").exists());
        setWifi(null);
        System.out.println(screen(activity));
        row(activity.findViewById(R.id.navigation_recycler_view), "Archive").performClick();
        idle();
        list = activity.findViewById(R.id.archive_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() < 5);
        System.out.println(screen(activity));
    }
}
