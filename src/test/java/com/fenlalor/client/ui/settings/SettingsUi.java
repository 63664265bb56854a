package com.fenlalor.client.ui.settings;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.fenlalor.client.Application;
import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.MainActivity;
import com.rey.material.widget.Switch;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** A user's hands on the settings screens: the drawer, rows, choices and the toolbar's back toggle. */
public class SettingsUi {

    public static MainActivity activity;

    /** Starts the app on the recorder's Wi-Fi and opens Settings from the drawer, its values loaded. */
    public static void start() throws Exception {
        activity = launch(RECORDER_SSID).get();
        menu(R.string.settings);
        idleUntil(() -> !settings().isEmpty());
    }

    /** The values the app holds for the recorder's settings. */
    public static Map<Integer, Integer> settings() {
        return ((Application) RuntimeEnvironment.getApplication()).registratorSettings;
    }

    public static void menu(int name) {
        activity.findViewById(R.id.toolbar_menu_toggle).performClick();
        idle();
        ViewGroup drawer = activity.findViewById(R.id.navigation_recycler_view);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (texts(drawer.getChildAt(i)).equals(activity.getString(name) + " | ")) {
                drawer.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** A view of the screen shown (ids such as settings_ldws name both a row and a switch). */
    public static View find(int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView().findViewById(id);
    }

    /** Taps each view in turn and lets the app answer. */
    public static void tap(int... ids) {
        for (int id : ids) {
            press(id);
            idle();
        }
    }

    /** A rey Switch takes a touch, not a click. */
    public static void press(int id) {
        View v = find(id);
        if (v instanceof Switch) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            v.performClick();
        }
    }

    public static boolean checked(int id) {
        return ((Checkable) find(id)).isChecked();
    }

    public static void back() {
        activity.findViewById(R.id.toolbar_menu_toggle).performClick();
        idle();
    }

    /**
     * Through the rows to a screen, taps a choice, waits for the app to take the recorder's answer
     * (the recorder then holds the value), leaves the screen and comes back: the choice shows as it was left.
     */
    public static void change(int choice, int value, int... rows) throws Exception {
        tap(rows);
        // A user's pause: the alert screens send their stored value once as they open.
        long pause = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > pause);
        boolean before = checked(choice);
        tap(choice);
        idleUntil(() -> settings().get(value >> 8) == value);
        assertEquals(value, (int) recorder.settings.get(value >> 8));
        boolean shown = checked(choice);
        assertNotEquals(before, shown);
        back();
        tap(rows[rows.length - 1]);
        assertEquals(shown, checked(choice));
    }

    /** Taps a choice the recorder refuses: it shows at once, then goes back to the stored value. */
    public static void refused(int choice) throws Exception {
        boolean before = checked(choice);
        press(choice);
        assertNotEquals(before, checked(choice));
        idleUntil(() -> checked(choice) == before);
    }
}
