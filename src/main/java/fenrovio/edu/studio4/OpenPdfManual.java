/*
 * Opens the bundled user manual. The raw studio4_manual resource is copied to studio4_manual.pdf
 * under the app's external files directory, then handed through a FileProvider content URI with a
 * read grant to whatever app handles application/pdf. copyManualFile must run before
 * invoikePdfReader, because it sets pdfFile, which getUriForFile needs. Failures travel as text in
 * errorText rather than as exceptions, and both error dialogs end the activity when OK is pressed.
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

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenPdfManual extends Activity
{
    private File pdfFile;
    /**
     * Empty means no failure; copyManualFile returns true only while it still is.
     */
    private String errorText = "";
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copy Manual File
            if (copyManualFile())
            {
                // Invoke PDF Reader
                invoikePdfReader();
            }
            else
            {
                // The copy failed, so there is nothing to view; the dialog shows errorText and OK
                // closes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setTitle("Error").setMessage(errorText).show();
            }
    }

    private void invoikePdfReader() {
        try
        {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            // Throws IllegalArgumentException if pdfFile lies outside the paths configured for
            // that provider authority.
            Uri target = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", pdfFile);

            // Display PDF Document
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.setDataAndType(target, "application/pdf");
            startActivity(pdfIntent);
            // Reached only when startActivity found a viewer; the manual then stays in that app
            // while this activity closes.
            finish();
        } catch (ActivityNotFoundException e)
        {
            showPDFErrorDialog();
        }
    }

    private boolean copyManualFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // FileOutputStream truncates any earlier copy, so each launch rewrites the file in
            // full.
            String outputFileName = context.getExternalFilesDir(null) + "/studio4_manual" + ".pdf";
            pdfFile = new File(outputFileName);
            // Both streams are closed on every path, a failed copy included.
            try (InputStream inputStream = getResources().openRawResource(R.raw.studio4_manual);
                 OutputStream outputStream = new FileOutputStream(pdfFile))
            {
                    byte buffer[] = new byte[1024];
                    int length = 0;
                    // The loop ends when read returns -1; e.g. a 3000-byte manual is written as
                    // chunks of 1024, 1024 and 952.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
            }
            catch (FileNotFoundException e)
            {
                errorText = e.getMessage() + " in the specified directory.";
            }
            catch (IOException e)
            {
                // Other I/O failures keep only the exception message, without the suffix above.
                errorText = e.getMessage();
            }
        }
        else
        {
            errorText = "External storage not mounted.";
        }
        if (errorText.equals(""))
            return true;
        else
            return false;
    }

    private void showPDFErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Error");
        alertDialog.setIcon(R.drawable.error);
        // Not cancelable, so OK and its finish() are the only way out of this dialog.
        alertDialog.setMessage("PDF Reader application is not installed on your device!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

}
