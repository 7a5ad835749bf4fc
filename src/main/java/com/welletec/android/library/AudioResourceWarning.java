/*
 * Shows one alert about missing audio resources on the Gateway activity, built from the three
 * lack_of_audio_resources strings.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welletec.android.quarterback16.R;

public class AudioResourceWarning {

    protected static AlertDialog mAlertDialog;

    public static void presentDialog() {
        // While a dialog is on screen, further calls do nothing, so repeated warnings do not
        // stack.
        if (mAlertDialog == null) {
            Context activity = Gateway.getActivity();
            mAlertDialog = new AlertDialog.Builder(activity).create();
            mAlertDialog.setTitle(activity.getText(R.string.lack_of_audio_resources_title));
            mAlertDialog.setMessage(activity.getText(R.string.lack_of_audio_resources_caption));
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.lack_of_audio_resources_button), (dialog, which) -> {
                mAlertDialog.dismiss();
            });
            mAlertDialog.setOnDismissListener(dialog -> {
                // Clearing the field on dismiss lets a later call show the warning again.
                mAlertDialog = null;
            });
            mAlertDialog.show();
        }
    }

}
