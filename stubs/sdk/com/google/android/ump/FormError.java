// Stand-in for Google's User Messaging Platform FormError: not the real library; the local consent
// stand-in never fails, so its callbacks pass null and no FormError is ever made.
package com.google.android.ump;

public class FormError {
	private FormError() {
	}
}
