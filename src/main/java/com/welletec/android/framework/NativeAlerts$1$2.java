package com.welletec.android.framework;

import android.content.DialogInterface;

class NativeAlerts$1$2 implements DialogInterface.OnClickListener {

	final NativeAlerts$1 outer;
	
	NativeAlerts$1$2(NativeAlerts$1 outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		NativeAlerts.resultFunction(outer.which, false, null);
	}
	
}
