/*
 * Shows the bundled privacy statement by copying it from raw resources to a PDF in the app's
 * external files directory and opening that file in an external viewer through a FileProvider
 * content URI. onCreate runs the copy first; errorText stays empty on success and holds the
 * failure message otherwise. When the copy works, the viewer is launched and this activity
 * finishes. When the copy fails, or no app can view PDFs, a dialog is shown whose OK button
 * finishes the activity.
 */
package fenrovio.edu.studio4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenGdpr extends Activity
{
	private WebView webView;
	private File pdfFile;
	/**
	 * Set only on failure paths; copyPrivacyStatementFile reports success while it stays empty.
	 */
	private String errorText ="";
	private final Context context = this;
	View view;
	String webviewurl;
	final Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		if (copyPrivacyStatementFile ())
		{
			// Invoke PDF Reader
			invoikePdfReader ();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setPositiveButton ("OK", new DialogInterface.OnClickListener ()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish ();
				}
			});
			builder.setTitle ("Error").setMessage (errorText).show ();
		}
	}

	private void invoikePdfReader()
	{
		try
		{
			Intent intent = new Intent (Intent.ACTION_VIEW);
			// The authority is the package name plus .provider, so it must match a FileProvider
			// that covers the external files directory.
			Uri target = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", pdfFile);

			// Display PDF Document
			intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY);
			// The read grant lets the viewer open the content URI.
			intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType (target, "application/pdf");
			startActivity (intent);
			finish ();
		}
		catch (ActivityNotFoundException e)
		{
			showPDFErrorDialog ();
		}
	}

	private boolean copyPrivacyStatementFile()
	{
		if (Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED))
		{
			String outputFileName = context.getExternalFilesDir (null) + "/privacy_statement" + ".pdf";
			pdfFile = new File (outputFileName);
			// Both streams are closed on every path, a failed copy included.
			try (InputStream inputStream = getResources ().openRawResource (R.raw.android_privacy_statement);
				OutputStream outputStream = new FileOutputStream (pdfFile))
			{
				byte buffer[] = new byte[1024];
				int length = 0;
				// read returns -1 at end of stream; e.g. a 2500-byte PDF is written as chunks of
				// 1024, 1024 and 452 bytes.
				while ((length = inputStream.read (buffer)) > 0)
				{
					outputStream.write (buffer, 0, length);
				}
			}
			catch (FileNotFoundException e)
			{
				errorText = e.getMessage () + " in the specified directory.";
			}
			catch (IOException e)
			{
				errorText = e.getMessage ();
			}
		}
		else
		{
			errorText = "External storage not mounted.";
		}
		// Any catch branch, or the unmounted case, leaves text here and so sends onCreate to the
		// error dialog.
		if (errorText.equals (""))
			return true;
		else return false;
	}

	private void showPDFErrorDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder (context);
		alertDialog.setTitle ("Error");
		alertDialog.setIcon (R.drawable.error);
		alertDialog.setMessage ("PDF Reader application is not installed on your device!")
				.setCancelable (false)
				.setPositiveButton ("OK", new DialogInterface.OnClickListener ()
				{
					public void onClick(DialogInterface dialog, int i)
					{
						finish ();
					}
				});
		AlertDialog alert = alertDialog.create ();
		alert.show ();
	}
}
