package com.fenlalor.client.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Wraps an AlertDialog in a Single that emits how the dialog was closed.
 */
public class RxAlertDialog {
    public static final int DISMISS_ALERT = 0;
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    /**
     * Result values {@code DISMISS_ALERT}, {@code BUTTON_POSITIVE}, {@code BUTTON_NEGATIVE}
     *
     * @return {@link Single} which will send {@code result} code when the dialog is dismissed
     * or one of the buttons is pressed
     */
    public static Single<Integer> show(Activity activity, @StringRes int title, @StringRes int text, @StringRes int positiveButtonRes, @StringRes int negativeButtonRes) {
        // The message text is resolved when this is called, not when the Single is subscribed.
        return show(activity, title, activity.getString(text), positiveButtonRes, negativeButtonRes);
    }

    /**
     * Result values {@code DISMISS_ALERT}, {@code BUTTON_POSITIVE}, {@code BUTTON_NEGATIVE}
     *
     * @return {@link Single} which will send {@code result} code when the dialog is dismissed
     * or one of the buttons is pressed
     */
    public static Single<Integer> show(Activity activity, @StringRes int title, String text, @StringRes int positiveButtonRes, @StringRes int negativeButtonRes) {
        return Single.create((SingleEmitter<Integer> emitter) -> {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

            // A Single keeps only its first value, so whichever of this and a button callback
            // reaches the emitter first decides the result, and later calls are ignored.
            alertBuilder.setOnDismissListener((DialogInterface dialog) -> emitter.onSuccess(DISMISS_ALERT));

            // Zero means omit; Android never assigns 0 as a resource id.
            if (title > 0) {
                alertBuilder.setTitle(title);
            }
            // Null or empty text leaves the dialog without a message.
            if (text != null && text.length() > 0) {
                alertBuilder.setMessage(text);
            }
            if (positiveButtonRes > 0) {
                alertBuilder.setPositiveButton(
                        positiveButtonRes,
                        (DialogInterface dialog, int id) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            emitter.onSuccess(BUTTON_POSITIVE);
                        });
            }
            if (negativeButtonRes > 0) {
                alertBuilder.setNegativeButton(
                        negativeButtonRes,
                        (DialogInterface dialog, int id) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            emitter.onSuccess(BUTTON_NEGATIVE);
                        });
            }

            // Each subscription builds and shows its own dialog. Both are posted to the UI thread,
            // so a subscription made on a background scheduler still shows the dialog.
            activity.runOnUiThread(() -> {
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
                // Disposing the subscription dismisses the dialog, so an abandoned subscription
                // does not leave it on screen.
                emitter.setCancellable(alertDialog::dismiss);
            });

        });
    }

}
