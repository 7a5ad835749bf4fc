/*
 * Native code calls the static entry points with a string array and an integer callback id. Each
 * entry point posts an alert runnable to the app handler, and the user's choice later goes back to
 * native code through resultFunction with that same id. MessageAlert shows a cancel button and, if
 * a label is given, an OK button. OK reports canceled=false, and dismissing the alert with back or
 * an outside tap reports canceled=true; both pass a null value.
 */
package com.welletec.android.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welletec.android.trunk.AppGlobals;
import com.welletec.android.trunk.NativeUse;

public class NativeAlerts {

	@NativeUse
	static void showMessage(final String[] strings, final int callback) {
		final String title = strings[0];
		final String message = strings[1];
		final String cancel = strings[2];
		// The OK label is optional: a three-element array gives a cancel-only alert, and a fourth
		// element adds the positive button.
		final String ok = strings.length > 3 ? strings[3] : null;
		
		AppGlobals.handler.post(new MessageAlert(title, message, cancel, callback, ok));
   	}

	@NativeUse
	static void showUIKitTextInput(final String[] strings, final int callback) {
		final String title = strings[0];
		final String message = strings[1];
		final String cancel = strings[2];
		// Unlike showMessage, index 3 is required here, so the array must hold at least four
		// entries.
		final String defaultValue = strings[3];
		AppGlobals.handler.post(new TextInputAlert(title, message, cancel, callback, defaultValue));
	}
    
    static native void resultFunction(int callback, boolean canceled, String value);

	/**
	 * Posted to the app handler and builds the alert on that thread. The callback field carries the
	 * native callback id to the button listeners.
	 */
	static final class MessageAlert implements Runnable {
		final String title;
		final String message;
		final String cancelText;
		final int callback;
		final String okText;
		
		MessageAlert(String title, String message, String cancelText,
				int callback, String okText) {
			this.title = title;
			this.message = message;
			this.cancelText = cancelText;
			this.callback = callback;
			this.okText = okText;
		}

		@Override
		public void run() {
			// With no activity the alert is dropped, and resultFunction is never called for this
			// callback id.
			if(AppGlobals.activity!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.activity);
				AlertDialog alert = builder.create();
				alert.setTitle(title);
				if(message != null && !message.isEmpty()) {
					alert.setMessage(message);	
				}
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText, new CancelListener(this));
				if(okText != null) {
					alert.setButton(AlertDialog.BUTTON_POSITIVE, okText, new OkListener(this));
				}
				// Back or a tap outside reports as the cancel button does.
				alert.setOnCancelListener(dialog -> NativeAlerts.resultFunction(callback, true, null));
				alert.show();
			}
		}
		
	}

	static class OkListener implements DialogInterface.OnClickListener {

		final MessageAlert outer;
		
		OkListener(MessageAlert outer) {
			this.outer = outer;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The alert is dismissed before native code is notified, and a message alert always
			// reports a null value.
			dialog.dismiss();
			NativeAlerts.resultFunction(outer.callback, false, null);
		}
		
	}
}
