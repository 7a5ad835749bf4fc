// Stand-in for the Facebook SDK's FacebookCallback: not the real library; the result listener of
// the local sign-in and dialogs.
package com.facebook;

public interface FacebookCallback<T> {

	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
