/*
 * Tests two dialog helpers on a bare Activity. RxAlertDialog's Single emits a code for the
 * positive button, the negative button or a cancel, and nothing once it is disposed, and the
 * dialog is closed in every case. YesNoDialog cannot be cancelled and runs only the action of the
 * button pressed each time it is shown.
 */
package com.fenlalor.client.ui.dialogs;

import static com.fenlalor.client.StartApp.idle;
import static com.fenlalor.client.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenlalor.client.R;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * setup() takes the activity to resumed, so it can show dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows an RxAlertDialog, subscribed on a thread with no Looper, closes it the given way and
     * returns what its Single sent.
     */
    private TestObserver<Integer> rx(BiConsumer<AlertDialog, TestObserver<Integer>> close) throws Exception {
        // Remembered so the wait below can tell when the new dialog appears, since show is
        // subscribed on another thread.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        TestObserver<Integer> result = RxAlertDialog.show(activity, R.string.about, R.string.format_sd_message, R.string.ok, R.string.cancel1)
                .subscribeOn(Schedulers.newThread()).test();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        close.accept(dialog, result);
        // Lets the main looper run the close before the dialog is checked.
        idle();
        assertFalse(dialog.isShowing());
        return result;
    }

    @Test
    public void rxAlertDialogTellsHowItWasClosed() throws Exception {
        rx((d, r) -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()).assertResult(RxAlertDialog.BUTTON_POSITIVE);
        rx((d, r) -> d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()).assertResult(RxAlertDialog.BUTTON_NEGATIVE);
        rx((d, r) -> d.cancel()).assertResult(RxAlertDialog.DISMISS_ALERT);
        // Disposing the observer also closes the dialog, as the check inside rx requires, but
        // sends no value.
        rx((d, r) -> r.dispose()).assertNoValues();
    }

    @Test
    public void yesNoDialogRunsTheChosenActionOnly() {
        StringBuilder ran = new StringBuilder();
        YesNoDialog dialog = new YesNoDialog(activity, R.string.format_sd_message, () -> ran.append("ok "));
        dialog.setCancelListener(() -> ran.append("cancel "));
        dialog.showDialog();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(shown).isCancelable());
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The buttons of the dialog captured after the first show are pressed both times.
        dialog.showDialog();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("cancel ok ", ran.toString());
        assertFalse(shown.isShowing());
    }
}
