/*
 * Shows at most one Exit?/No/Yes dialog on Gateway's event queue, and Yes calls exitGame on
 * Gateway's activity.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class RequestExitConfirmation {

    static void askForConfirmation() {
        // The dialog is presented from the gateway's event queue
        Gateway.queueEvent(RequestExitConfirmation::presentDialog);
    }

    static protected AlertDialog mAlertDialog = null;

    /**
     * The static mAlertDialog is the single-dialog guard: it is set before show and cleared by the
     * dismiss listener, so a later call can show a new dialog.
     */
    static void presentDialog() {
        if (mAlertDialog != null) {
            return;     // Dialog already showing
        }

        mAlertDialog = new AlertDialog.Builder(Gateway.getActivity()).create();
        mAlertDialog.setTitle("Exit?");
        mAlertDialog.setMessage("Are you sure you want to exit?");

        // No does nothing beyond the dismissal the button causes.
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> { });
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", (dialog, which) -> {
            Gateway.getActivity().exitGame();
        });

        mAlertDialog.setOnDismissListener((dialog) -> mAlertDialog = null);
        mAlertDialog.show();
    }
}
