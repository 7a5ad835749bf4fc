package com.welletec.android.framework;

import android.app.AlertDialog;

import com.welletec.android.trunk.AppGlobals;

/**
 * Posted to the app handler and builds the alert on that thread. The which field carries the
 * native callback id to the button listeners.
 */
final class NativeAlerts$1 implements Runnable {
	final String title;
	final String message;
	final String cancelText;
	final int which;
	final String okText;
	
	NativeAlerts$1(String title, String message, String cancelText,
			int which, String okText) {
		this.title = title;
		this.message = message;
		this.cancelText = cancelText;
		this.which = which;
		this.okText = okText;
	}

	@Override
	public void run() {
		// With no activity nothing is shown, and neither button listener can ever report back.
		if(AppGlobals.activity!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(AppGlobals.activity);
			AlertDialog building = builder.create();
			building.setTitle(title);
			// A null or empty message leaves the dialog with only a title.
			if(message != null && !message.isEmpty()) {
				building.setMessage(message);	
			}
			building.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText, new NativeAlerts$1$1(this));
			// With no okText the dialog has just the negative button.
			if(okText != null) {
				building.setButton(AlertDialog.BUTTON_POSITIVE, okText, new NativeAlerts$1$2(this));
			}
			// Back or a tap outside reports as the cancel button does.
			building.setOnCancelListener(dialog -> NativeAlerts.resultFunction(which, true, null));
			building.show();
		}
	}
	
}
