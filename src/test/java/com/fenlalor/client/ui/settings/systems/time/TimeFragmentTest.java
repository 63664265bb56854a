/*
 * One Robolectric test that sets the recorder's clock through two rey dialogs, a time picker and
 * then a date picker, opened from the Date row. dialog looks for a shown dialog of a given class
 * among the nav host's child fragments and gives null until one is there. The default time zone is
 * switched to Tokyo for the test and restored afterwards.
 */
package com.fenlalor.client.ui.settings.systems.time;

import static com.fenlalor.client.StartApp.*;
import static com.fenlalor.client.ui.settings.SettingsUi.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenlalor.client.R;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.TimePickerDialog;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFragmentTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static Dialog dialog(Class<? extends Dialog> type) {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && type.isInstance(((DialogFragment) f).getDialog())) {
                // The match is on the dialog's class, not the fragment's.
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** 08:30 then 17 May 2030 in Tokyo: set_time gets that moment (23:30 UTC the day before) and the zone. */
    @Test
    public void timeThenDateSetsRecorderClock() throws Exception {
        start();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        tap(R.id.settings_date);
        ((TimePickerDialog) dialog(TimePickerDialog.class)).hour(8).minute(30)
                .findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The date dialog appears only after the time is confirmed, so the test waits for it.
        idleUntil(() -> dialog(DatePickerDialog.class) != null);
        ((DatePickerDialog) dialog(DatePickerDialog.class)).date(17, 4, 2030)
                .findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // date takes a zero-based month, so 4 is May. 1905204600 counts seconds since the epoch:
        // 08:30 in Tokyo less nine hours is 23:30 UTC the day before. The screen must also have
        // gone back to Settings.
        idleUntil(() -> recorder.timeSet == 1905204600L && destination(activity) == R.id.settingsFragment);
        assertEquals("Asia/Tokyo", recorder.timeZone);
    }
}
