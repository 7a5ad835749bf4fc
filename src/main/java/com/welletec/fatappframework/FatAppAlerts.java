package com.welletec.fatappframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welletec.android.quarterback16.R;
import com.welletec.fatapptrunk.Lifecycle;

import java.io.File;

public class FatAppAlerts {

	/*
	 * Check current model against a list of models that get the autohaptic warning.
	 * Show the warning unless the user has turned it off.
	 */
	public static void checkAutohaptic()
	{
		//Only show this dialog for certain models
		final String modelId = Build.MODEL;
		// Exact, case-sensitive match on Build.MODEL.
		if(modelId.equals("GT-I9300") ||
		   modelId.equals("SHV-E210K") ||
		   modelId.equals("SGH-T999") ||
		   modelId.equals("SGH-I747") ||
		   modelId.equals("SCH-R530") ||
		   modelId.equals("SCH-I535") ||
		   modelId.equals("SPH-L710"))
		{
			//Once a user indicates they want to shut this off, don't pester them again.
			final SharedPreferences sp = Lifecycle.gActivity.getSharedPreferences("com.welletec.android.library.Popup", 0);
			// Once the user dismisses the dialog through its button, it never shows again.
			if (sp.getBoolean("dontshowagain", false)) {
				return;
			}
			showAutoHapticDialog(sp);
		}
	}

	/*
	 *  Let user know they will want to turn off their haptics 
	 */
	public static void showAutoHapticDialog(final SharedPreferences sp)
	{
		Activity activity = Lifecycle.gActivity;
		final Dialog dlg = new Dialog(activity);
		dlg.setTitle(activity.getText(R.string.autohaptic_warning_title));
		
		LinearLayout vl = new LinearLayout(activity);
		vl.setOrientation(LinearLayout.VERTICAL);
		
		// The app name fills the caption's format argument.
		final String msg = String.format((java.util.Locale) null, activity.getString(R.string.autohaptic_warning_caption), activity.getString(R.string.app_name));
		TextView tv = new TextView(activity);
		tv.setText(msg);
		// Width is in pixels, not dp.
		tv.setWidth(500);
		tv.setPadding(4, 0, 4, 10);
		vl.addView(tv);
		
		Button b = new Button(activity);
		b.setText(activity.getText(R.string.autohaptic_warning_button));
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Save user pref for dismissing dialog
				if(sp != null)
				{
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("dontshowagain", true);
					// commit() writes synchronously, so the flag is saved before the dialog
					// closes.
					edit.commit();
				}
				dlg.dismiss();
			}
		});
		vl.addView(b);
		
		dlg.setContentView(vl);
		dlg.show();
	}

	/*
	 * Tell user that external storage could not be accessed, then close the activity
	 */
	public static void showDocStoreErrorDialog()
	{
		Activity activity = Lifecycle.gActivity;
		// With no current activity, nothing is shown.
		if (activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			AlertDialog dlg = builder.create();

			final String appName = activity.getString(R.string.app_name);
			String cap = String.format((java.util.Locale) null, activity.getString(R.string.no_external_storage_caption), appName);
			String btn = activity.getString(R.string.no_external_storage_button);

			dlg.setTitle(R.string.no_external_storage_title);
			dlg.setMessage(cap);
			dlg.setButton(AlertDialog.BUTTON_NEGATIVE, btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// gActivity is read again at click time because it may differ from the
					// activity that showed the dialog.
					Activity current = Lifecycle.gActivity;
					if (current != null)
					{
						current.setResult(Activity.RESULT_CANCELED);
						Lifecycle.gActivity.finish();
					}
				}
			});
			dlg.show();
		}
	}

	public static void showShareSheet(String text, String subject, File imageFile) {
		// Push this onto the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		// Runs later on the main thread, so gActivity is read then and must be non-null at that
		// point.
		mainHandler.post
		(
			() ->
			{
				Activity activity = Lifecycle.gActivity;

				int id = R.string.send_unknown_to;
				String authority = null;
				if (imageFile != null)
				{
					PackageManager pm = activity.getPackageManager();
					try
					{
						PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
						// The authority comes from the first declared provider of class androidx
						// FileProvider. Without one, the image is dropped and the share falls back
						// to text or nothing.
						for (ProviderInfo fpi : pi.providers)
						{
							if (fpi.name.equals("androidx.core.content.FileProvider"))
							{
								authority = fpi.authority;
								break;
							}
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
				}

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				if (authority != null)
				{
					// FileProvider throws IllegalArgumentException if the file is outside the
					// paths configured for that authority.
					Uri imageUri = FileProvider.getUriForFile(activity, authority, imageFile);
					ContentResolver cr = activity.getContentResolver();
					String t = cr.getType(imageUri);
					intent.setDataAndType(imageUri, t);
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
					// Lets the receiving app read the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					id = R.string.send_image_to;
				}

				if (text != null)
				{
					intent.putExtra(Intent.EXTRA_TEXT, text);
					// If data is not set, set the intent type to text.
					// Note that nullity of getData also serves as a proxy for imageUri != null
					// This is exactly the top-down precedence we want.
					if (intent.getData() == null)
					{
						intent.setType("text/plain");
						id = R.string.send_text_to;
					}
				}

				if (subject != null)
				{
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}

				// The chooser title follows the same precedence: image first, then text, otherwise
				// unknown.
				activity.startActivity(Intent.createChooser(intent, activity.getText(id)));
			}

		);

	}
}
