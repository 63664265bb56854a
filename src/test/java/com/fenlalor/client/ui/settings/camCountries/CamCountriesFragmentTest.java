/*
 * Robolectric tests of the camera-countries screen, a ListView of the recorder's country files.
 * open taps the Settings row and waits until four rows are bound. The row helpers find a row by
 * its code text, so they must run after open. The tests tap rows as ListView item clicks, then
 * wait on the fake recorder's selectedCountries and for the latest dialog to close.
 */
package com.fenlalor.client.ui.settings.camCountries;

import static com.fenlalor.client.StartApp.*;
import static com.fenlalor.client.ui.settings.SettingsUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlalor.client.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CamCountriesFragmentTest {

    /**
     * Reassigned by each open, since leaving and reopening the screen gives a new list view.
     */
    private ListView list;

    private void open() throws Exception {
        tap(R.id.settings_cam_countries);
        list = (ListView) find(R.id.settings_cam_languages_list);
        // Rows appear only once the app has loaded the files, so the test waits for the count
        // rather than checking it at once.
        idleUntil(() -> list.getChildCount() == 4);
    }

    private View row(String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.country_code)).getText().equals(code)) {
                return list.getChildAt(i);
            }
        }
        // A code with no row gives null, so selected and tapRow then throw NullPointerException.
        return null;
    }

    private boolean selected(String code) {
        return ((CheckBox) row(code).findViewById(R.id.country_selected)).isChecked();
    }

    private void tapRow(String code) {
        int position = list.indexOfChild(row(code));
        // The row's position also serves as its id. The click goes through the list's item click
        // listener, as a user's tap does.
        list.performItemClick(row(code), position, position);
        idle();
    }

    /** Files listed with names and versions, the selected one checked; a tap sends the new selection. */
    @Test
    public void countries() throws Exception {
        start();
        open();
        // The texts run name, code and version, each followed by " | ".
        assertEquals("Germany | deu | 7 | ", texts(row("deu")));
        assertTrue(selected("rus") && !selected("deu"));
        tapRow("deu");
        // The new code is added after rus, the country already chosen.
        idleUntil(() -> recorder.selectedCountries.equals(Arrays.asList("rus", "deu")));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        back();
        open();
        assertTrue(selected("rus") && selected("deu") && !selected("fra"));
    }

    /** Unchecking the last country checks "rus" instead, and sends it. */
    @Test
    public void lastCountryUncheckedFallsBackToRus() throws Exception {
        start();
        // The recorder starts with deu as its only country, in place of rus.
        recorder.selectedCountries.set(0, "deu");
        open();
        tapRow("deu");
        idleUntil(() -> recorder.selectedCountries.equals(Arrays.asList("rus")));
        // the recorder has it before the answer reaches the list
        idleUntil(() -> selected("rus") && !selected("deu"));
    }

    /** A change the recorder never got is undone, so the next tap does not send it. */
    @Test
    public void failedChangeUndoesTheTap() throws Exception {
        start();
        open();
        // With the recorder stopped the tap cannot reach it, yet the dialog still closes.
        recorder.stop();
        tapRow("deu");
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        startRecorder();
        tapRow("fra");
        idleUntil(() -> recorder.selectedCountries.contains("fra"));
        // After the restart only fra was added, and the deu box is clear again.
        assertFalse(recorder.selectedCountries.contains("deu"));
        assertTrue(selected("rus") && !selected("deu"));
    }
}
