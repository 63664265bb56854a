/*
 * Wraps a framework AlertDialog that has OK and cancel buttons and a message taken from a string
 * resource. The constructor stores the context, the message id and the OK listener, then calls
 * init, which builds the dialog at once; showDialog only displays it. The button handlers fetch
 * listeners through the getters at click time, so listeners set after construction still take
 * effect. The dialog isn't cancelable, so back and outside touches don't close it and a button is
 * the only way out.
 */
package com.fenlalor.client.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlalor.client.R;

public class YesNoDialog {

    private Context context;
    private AlertDialog dlgAlert;
    private DialogActionListener okListener;
    /**
     * Optional; when it is null, cancel only dismisses the dialog.
     */
    private DialogActionListener cancelListener;
    private int messageId;

    public DialogActionListener getOkListener() {
        return okListener;
    }

    public void setOkListener(DialogActionListener okListener) {
        this.okListener = okListener;
    }

    public DialogActionListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogActionListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public YesNoDialog(Context context, int messageId, DialogActionListener okListener) {
        this.context = context;
        this.okListener = okListener;
        this.messageId = messageId;
        init();

    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialised.
     */
    protected void init() {
        dlgAlert = new AlertDialog.Builder(getContext()).create();
        dlgAlert.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getResources().getText(R.string.ok), (DialogInterface dialogInterface, int i) -> {
            if (getOkListener() != null) {
                getOkListener().action();
            }
            // Dismisses after the listener has run, and also when no listener is set.
            dialogInterface.dismiss();
        });

        dlgAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getResources().getText(R.string.cancel1), (DialogInterface dialogInterface, int i) -> {
            if (getCancelListener() != null) {
                getCancelListener().action();
            }
            dialogInterface.dismiss();

        });
        dlgAlert.setMessage(getContext().getResources().getText(messageId));
        dlgAlert.setCancelable(false);
    }

    public void showDialog() {
        dlgAlert.show();
    }

    public Context getContext() {
        return context;
    }
}
