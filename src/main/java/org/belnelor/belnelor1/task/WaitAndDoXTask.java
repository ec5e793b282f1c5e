/*
 * Waits a set time in the background, then calls the listener's doX on the UI thread.
 */
package org.belnelor.belnelor1.task;

import android.os.AsyncTask;

public class WaitAndDoXTask extends AsyncTask<Void, Void, Void> {

	private int mTimeToWait;

	DoXListener mListener;

	/*
	 * timeToWait - wait time in milliseconds
	 */
	public WaitAndDoXTask(int timeToWait, DoXListener listener) {	
		mTimeToWait = timeToWait;
		mListener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			// An interrupt cuts the wait short, but doX is still called.
			Thread.sleep(mTimeToWait);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		// A null listener makes the task a plain delay with no callback.
		if(mListener != null) 
			mListener.doX();
	}
	
	public interface DoXListener {
		public void doX();
	}
}
