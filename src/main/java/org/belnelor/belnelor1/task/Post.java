/*
 * Sends a form-encoded POST request in the background and hands the response body to a listener.
 * execute stores the URL, parameters and callback in fields, then starts a PostTask. PostTask
 * reads those fields in the background, posts the request and reads the body line by line. It then
 * returns the body to the callback, or an empty string if a caught exception occurs.
 */
package org.belnelor.belnelor1.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts data to a server 
 */
public class Post {

	private static final String TAG = "Post";
	private static final boolean DEBUG = false;

	private String postUrl;
	private List<NameValuePair> postParams;
	private OnResultReceivedListener callback;

	@SuppressLint("NewApi")
	public void execute(String url, List<NameValuePair> params, OnResultReceivedListener callback) {

		// PostTask reads these fields when it runs, so they hold the values from the most recent
		// execute call.
		this.postUrl = url;
		this.postParams = params;
		this.callback = callback;

		// From API 11, AsyncTask runs tasks one at a time by default, so the thread pool executor
		// lets several posts run at once; older versions use plain execute.
		if(Build.VERSION.SDK_INT >= 11) {
			new PostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new PostTask().execute();
		}
	}

	private class PostTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			// Stays empty if any caught exception occurs, so the callback receives an empty string
			// rather than partial text.
			String response = "";
			HttpClient httpClient = new DefaultHttpClient();

			try {
				HttpPost httpPost = new HttpPost(postUrl);
				httpPost.setEntity(new UrlEncodedFormEntity(postParams));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();

				InputStream in = httpEntity.getContent();
				// The body is decoded as UTF-8 through a 32-character buffer.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 32);
				StringBuilder str = new StringBuilder();
				String line = null;

				while((line = reader.readLine()) != null) {
					// readLine drops line endings, so each line gets a newline added back, and any
					// non-empty body ends with one.
					str.append(line + "\n");
				}

				in.close();

				response = str.toString();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread after doInBackground, including after failures.
			callback.onResultReceived(result);
		}

	}

	public interface OnResultReceivedListener {
		public void onResultReceived(String result);
	}
}
