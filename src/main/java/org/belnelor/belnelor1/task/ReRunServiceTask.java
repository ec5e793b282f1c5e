/*
 * Sleeps in the background for the delay given as the first parameter. Afterwards it starts the
 * given service class if Utils reports a connection, and stops the owning service in every case.
 */
package org.belnelor.belnelor1.task;

import android.app.Service;
import android.content.Intent;

import org.belnelor.belnelor1.util.Utils;

public class ReRunServiceTask extends AsyncTaskEx<Integer, Void, Void> {

	private Service service;
	Class<?> cls;

	public ReRunServiceTask(Service service, Class<?> cls) {

		this.service = service;
		this.cls = cls;
	}

	@Override
	protected Void doInBackground(Integer... params) {

		try {
			// The first parameter is required and is the delay in milliseconds; an interrupt ends
			// the wait early without error.
			int msec = params[0];
			synchronized (this) {
				Thread.sleep(msec);
			}
		} catch(InterruptedException e) {}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if(Utils.internetConnected(service)) {
			Intent serviceBoot = new Intent(service.getApplicationContext(), cls);

			// If the service has no Application, it is not restarted, but stopSelf still runs.
			if(service.getApplication() != null) {

				try {
					service.startService(serviceBoot);
				}catch(SecurityException e) {}
			}
		}
		service.stopSelf();
	}
}
