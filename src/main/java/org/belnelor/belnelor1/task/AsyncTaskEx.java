package org.belnelor.belnelor1.task;

import android.os.AsyncTask;

/**
 * The app's base for background tasks: an AsyncTask (doInBackground on a worker thread,
 * onPostExecute on the UI thread) under the app's own name.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
