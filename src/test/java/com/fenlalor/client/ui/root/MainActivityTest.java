/*
 * Robolectric tests of the main activity's navigation drawer and of how the activity holds
 * DvrService. The helpers read and tap the drawer's rows through the RecyclerView's children. Each
 * tap waits for the drawer's slide to finish, so a test can chain toggle, drawer and menu without
 * extra idling. The tests launch on the recorder's Wi-Fi through StartApp. They then check the
 * destination shown, the marked row, which service Robolectric saw stopped and which bindings are
 * left.
 */
package com.fenlalor.client.ui.root;

import static com.fenlalor.client.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.ui.menu.MenuItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The drawer's rows, the marked one with a star. */
    private static String rows(MainActivity activity) {
        // Only the RecyclerView's attached children are read, so rows lists the rows bound on
        // screen.
        RecyclerView menu = activity.findViewById(R.id.navigation_recycler_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // Each row's texts end in " | ", and the replace turns that ending into a marker:
            // "Archive | " becomes "Archive " or, when the row is selected, "Archive* ". The final
            // trim then drops the last space.
            rows.append(texts(row).replace(" | ", row.isSelected() ? "* " : " "));
        }
        return rows.toString().trim();
    }

    /** Waits for the drawer to open or close; Robolectric draws no frames, so each wait runs the slide's. */
    private static void drawer(MainActivity activity, boolean open) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.navigation_drawer);
        idleUntil(() -> {
            // computeScroll steps DrawerLayout's settle animation, which would otherwise advance
            // only on drawn frames. The loop ends once the start drawer's open state matches the
            // one asked for.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    /** Taps the drawer's row with this title. */
    public static void menu(MainActivity activity, String title) throws InterruptedException {
        RecyclerView menu = activity.findViewById(R.id.navigation_recycler_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).equals(title + " | ")) {
                // A tapped row must close the drawer, so the method returns only after the slide
                // ends. A title found in no row fails with the rows that were there.
                menu.getChildAt(i).performClick();
                idle();
                drawer(activity, false);
                return;
            }
        }
        throw new AssertionError(title + " is not in " + rows(activity));
    }

    /**
     * The toolbar toggle opens the drawer on top-level screens and goes back on nested settings
     * screens, as the first test checks. It does not wait for any slide.
     */
    private static void toggle(MainActivity activity) {
        activity.findViewById(R.id.toolbar_menu_toggle).performClick();
        idle();
    }

    @Test
    public void drawerOpensEachScreenAndMarksItsRow() throws Exception {
        MainActivity activity = launch(RECORDER_SSID).get();
        // On the recorder's Wi-Fi the drawer starts with five rows, with Recorder (live view)
        // marked.
        assertEquals("Recorder* Archive Settings About Close", rows(activity));
        String[] titles = {"Archive", "Settings", "About", "Recorder"};
        // Screens run parallel to titles. Recorder comes last, so the loop ends on live view for
        // the back check.
        int[] screens = {R.id.archiveListFragment, R.id.settingsFragment, R.id.aboutFragment, R.id.realtimeFragment};
        for (int i = 0; i < titles.length; i++) {
            toggle(activity);
            drawer(activity, true);
            menu(activity, titles[i]);
            assertEquals(screens[i], destination(activity));
            // For "Settings" the expected string is "Recorder Archive Settings* About Close".
            assertEquals("Recorder Archive Settings About Close".replace(titles[i], titles[i] + "*"), rows(activity));
        }
        // Back does not leave live view.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.realtimeFragment, destination(activity));
        // Back on live view neither navigates nor finishes the activity.
        assertFalse(activity.isFinishing());
        // On a settings screen the toggle goes back.
        menu(activity, "Settings");
        activity.findViewById(R.id.settings_gsensor).performClick();
        idle();
        assertEquals(R.id.gsensorFragment, destination(activity));
        toggle(activity);
        assertEquals(R.id.settingsFragment, destination(activity));
        // Here the toggle went back without sliding the drawer out.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.navigation_drawer)).isDrawerVisible(GravityCompat.START));
        // Without the recorder the menu holds the archive and Close.
        setWifi(null);
        idleUntil(() -> destination(activity) == R.id.connectionErrorFragment);
        menu(activity, "Archive");
        assertEquals(R.id.archiveListFragment, destination(activity));
        assertEquals("Archive* Close", rows(activity));
    }

    @Test
    public void closeEndsTheActivityAndDvrService() throws Exception {
        ActivityController<MainActivity> controller = launch(RECORDER_SSID);
        menu(controller.get(), "Close");
        assertTrue(controller.get().isFinishing());
        // Destroy must follow pause and stop, and only after it is DvrService found among the
        // stopped services.
        controller.pause().stop().destroy();
        assertEquals(DvrService.class.getName(), shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void recreationKeepsDvrService() throws Exception {
        ActivityController<MainActivity> controller = launch(RECORDER_SSID);
        controller.recreate();
        // A recreated activity stops no service, so the stop seen in the Close test comes with
        // finishing, not with every destroy.
        assertNull(shadowOf(controller.get()).getNextStoppedService());
    }

    /** The activity stopped, and Settings tapped, before its binding to DvrService has connected. */
    @Test
    public void stopAndSettingsBeforeTheBindingConnects() throws Exception {
        // A first launch starts the recorder and the service, then leaves. The second activity is
        // only created and started, and it is stopped before any idle lets its binding connect.
        launch(RECORDER_SSID).pause().stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        controller.stop();
        // Stopping before the connection arrives still removes the binding.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        controller.start();
        // Settings opens without the question about a recording, which needs the service.
        controller.get().onMenuItemClick(MenuItemFactory.getConnectedMenu().get(2), null);
        assertEquals(R.id.settingsFragment, destination(controller.get()));
    }
}
