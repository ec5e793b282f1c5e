package org.belnelor.belnelor1.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.DeviceInfo;

/**
 * Shows the DeviceInfo of this device: model, Android ID, app name and version, GPS and cellular.
 */
public class ViewDeviceInfoDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DeviceInfo info = new DeviceInfo(getActivity());
		String message = getString(R.string.device_info_text, info.deviceName, info.deviceId,
				info.appName, info.appVersion, info.appVersionCode,
				getString(info.hasGps ? R.string.yes : R.string.no),
				getString(info.hasCell ? R.string.yes : R.string.no));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.device_info_title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
}
