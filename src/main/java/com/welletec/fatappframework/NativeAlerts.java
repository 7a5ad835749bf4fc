/*
 * Shows an alert dialog on the thread behind Lifecycle.gHandler, with an optional title, message,
 * editable text field and up to three buttons. It reports either a cancel or the pressed button (0
 * negative, 1 neutral, 2 positive) together with any edited text through a Callback. Native code
 * enters through the @Keep overload, whose callback forwards the outcome to the two native methods
 * along with the caller's tag, instance and id.
 */
package com.welletec.fatappframework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.welletec.android.quarterback16.R;
import com.welletec.fatapptrunk.Lifecycle;

public class NativeAlerts
{
	//------------------------------------------------------------------------------------------------------
	interface Callback
	{
		public void onCancelled();
		public void onDismissed(int rChoice, String rText);
	}

	//------------------------------------------------------------------------------------------------------
	static void showAlert(final Callback rCallback, String [] rWhat)
	{
		// rWhat must hold six entries: title, message, initial text, then the negative, neutral
		// and positive button labels.
		final String rTitle = rWhat[0];
		final String rMessage = rWhat[1];
		final String rText = rWhat[2];
		final String rNegative = rWhat[3];
		final String rNeutral = rWhat[4];
		final String rPositive = rWhat[5];
		Lifecycle.gHandler.post(new Runnable()
		{
			EditText mEdit;

			//----------------------------------------------------------------------------------------------
			private void conditionalAddButton(AlertDialog rDialog, final int rWhich, final int rChoice, String rItem)
			{
				// Null or empty labels add no button, so only supplied buttons can produce a
				// choice.
				if (supplied(rItem))
					rDialog.setButton(rWhich, rItem,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Dismissing through a button does not fire the cancel
									// listener, so a button press reports onDismissed only.
									dialog.dismiss();
									onDismissed(rChoice);
								}
							});
			}

			//----------------------------------------------------------------------------------------------
			private void onDismissed(int rChoice)
			{
				// The text is null when the dialog had no text field, and the field's current
				// contents otherwise.
				if (mEdit == null)
					rCallback.onDismissed(rChoice, null);
				else
					rCallback.onDismissed(rChoice, mEdit.getText().toString());
			}

			//----------------------------------------------------------------------------------------------
			private boolean supplied(String rWhat)
			{
				if (rWhat == null || rWhat.isEmpty())
					return(false);
				return(true);
			}

			//----------------------------------------------------------------------------------------------
			@Override
			public void run()
			{
				// With no current activity the dialog cannot be built, so the caller gets
				// onCancelled instead.
				if (Lifecycle.gActivity == null)
				{
					rCallback.onCancelled();
					return;
				}
				AlertDialog.Builder wBuilder = new AlertDialog.Builder(Lifecycle.gActivity);
				AlertDialog wDialog = wBuilder.create();
				// Any non-null text, even an empty string, adds the input field, seeded with that
				// text. A null text shows no field.
				if (rText != null)
				{
					LayoutInflater wInflater = Lifecycle.gActivity.getLayoutInflater();
					View wDialogContent = wInflater.inflate(R.layout.plain_text_input_layout, null);
					wDialog.setView(wDialogContent);
					mEdit = wDialogContent.findViewById(R.id.plain_text_input_edittext);
					mEdit.setText(rText);
				}
				if (supplied(rTitle))
					wDialog.setTitle(rTitle);
				if (supplied(rMessage))
					wDialog.setMessage(rMessage);
				conditionalAddButton(wDialog, DialogInterface.BUTTON_NEGATIVE, 0, rNegative);
				conditionalAddButton(wDialog, DialogInterface.BUTTON_NEUTRAL, 1, rNeutral);
				conditionalAddButton(wDialog, DialogInterface.BUTTON_POSITIVE, 2, rPositive);
				// Back press or a touch outside the dialog cancels it and reports onCancelled.
				wDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						rCallback.onCancelled();
					}
				});
				wDialog.show();
			}
		});
	}

	//------------------------------------------------------------------------------------------------------
	// Called from native code; implements interface Callback inline, reporting the outcome through the
	// JNI calls below.
	//------------------------------------------------------------------------------------------------------
	@Keep
	static void showAlert(final int rTag, final int rInstance, final String rId, String [] rWhat, final String [] rChoiceText)
	{
		Callback wCallback = new Callback()
		{
			//--------------------------------------------------------------------------------------------------
			@Override
			public void onCancelled()
			{
				cancelled(rTag, rInstance, rId);
			}

			//--------------------------------------------------------------------------------------------------
			@Override
			public void onDismissed(int rChoice, String rText)
			{
				// rChoiceText is indexed by the choice number, so it needs an entry at each index
				// a supplied button can return.
				dismissed(rTag, rInstance, rId, rChoice, rChoiceText[rChoice], rText);
			}
		};
		showAlert(wCallback, rWhat);
	}

	//------------------------------------------------------------------------------------------------------
	private static native void cancelled(int rAppId, int rInstId, String rAppletID);
	private static native void dismissed(int rAppId, int rInstId, String rAppletID, int rChoiceIndex, String rChoiceText, String rAlertText);
}
