/*
 * Downloads a URL into a named file under either the app's internal files directory or the public
 * Downloads directory, showing a cancellable progress dialog while it runs. execute takes two
 * strings: the URL and a file name relative to the chosen base directory. onPreExecute shows the
 * dialog on the UI thread. doInBackground streams the body in 4096-byte chunks and publishes
 * percentages. onPostExecute dismisses the dialog and shows a toast. A null result means success
 * and triggers the listener; any non-null string is an error message for the user.
 */
package org.belnelor.belnelor1.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloadFileTask";

    private static final boolean DEBUG = false;

    /**
     * Created in onPreExecute, which AsyncTask runs before onProgressUpdate and onPostExecute, the
     * other two methods that use it.
     */
    private ProgressDialog mProgressDialog;

    private Activity context;

    private Directory directory;

    public enum Directory {
        PRIVATE,
        PUBLIC
    }

    private OnDownloadCompleteListener callback;

    public DownloadFileTask(Activity context, OnDownloadCompleteListener onDownloadCompleteListener,
                            Directory directory) {
        super();
        this.context = context;
        this.callback = onDownloadCompleteListener;
        this.directory = directory;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading File");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // Cancelling the dialog, for example with the back key, cancels the task; the read loop
        // notices it at the next chunk, and AsyncTask then skips onPostExecute.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadFileTask.this.cancel(true);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        // progress[0] is already a 0–100 percentage; for example, 512000 of 2048000 bytes arrives
        // as 25.
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected String doInBackground(String... data) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // data[0] is the URL and data[1] the file name; passing fewer than two arguments
            // throws, and the catch below turns that into the result string.
            String sUrl = data[0];
            String fileName = data[1];

            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            // The file name may contain subdirectories, so the canonical-path check rejects names,
            // such as ones using "..", that resolve outside the base directory.
            String basePath = getFilePath(context, directory);
            String fullPath = basePath + File.separator + fileName;
            File toWhereFile = new File(fullPath);
            if (!isInsideDirectory(new File(basePath), toWhereFile)) {
                return "Invalid file name: " + fileName;
            }
            // Creates any directories implied by the file name; the result is ignored, so a
            // failure surfaces as an exception from FileOutputStream.
            toWhereFile.getParentFile().mkdirs();
            output = new FileOutputStream(toWhereFile);

            byte buffer[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Checked before each write, so cancellation stops within one chunk; returning
                // here still runs the finally block that closes the streams.
                if (isCancelled()) {
                    return null;
                }
                total += count;
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(buffer, 0, count);
            }


            if (toWhereFile != null) {
                // Registers the finished file with the media scanner so apps that read the media
                // store can list it.
                MediaScannerConnection.scanFile(context, new String[]{toWhereFile.getAbsolutePath()}, null, null);
            }

        } catch (Exception e) {
            // Any failure, including a malformed URL, an I/O error or a missing argument, becomes
            // a non-null result that onPostExecute shows as an error toast.
            return e.toString();
        } finally {
            // Close failures are ignored because the result has already been decided by this
            // point.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
            // dialog is not attached to any window
        }
        // If the activity is gone or finishing, neither the toast nor the listener runs.
        if (context == null || context.isFinishing()) {
            return;
        }
        if (result != null) {
            Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            // Reached only on success, so the listener is never told about failures.
            callback.onDownloadComplete();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending a separator to the base stops a
     * sibling such as "/files2/x" from matching the base "/files", and it also rejects the base
     * directory itself.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Every value other than PUBLIC, which means PRIVATE, maps to the app's internal files
     * directory; a null directory throws from the switch.
     */
    public static String getFilePath(Context context, Directory directory) {
        String filePath = "";
        switch (directory) {
            case PUBLIC:
                filePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                break;
            default:
                filePath = context.getFilesDir().getAbsolutePath();
                break;
        }
        return filePath;
    }

    public interface OnDownloadCompleteListener {
        public void onDownloadComplete();
    }
}
