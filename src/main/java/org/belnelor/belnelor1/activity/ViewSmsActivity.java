/*
 * Shows the text messages a SOAP service returns for one chosen day. The selected date and the
 * last received list live in fields and are saved across recreation. Every resume, and every date
 * picked in the dialog, sends a new request keyed by the device's Android ID and that date. A
 * progress dialog stays up until postSoapCall receives the type-31 response, replaces the list and
 * rebuilds the list view's adapter.
 */
package org.belnelor.belnelor1.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.adapter.SmsListAdapter;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.maps.MapUtils;
import org.belnelor.belnelor1.model.TextMessage;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ViewSmsActivity extends Activity implements SoapCall.OnSoapCallCompleteListener {
	private static final String TAG = "ViewSmsActivity";
	private static final boolean DEBUG = false;
	private static final String TAG_TEXT_MESSAGE_LST = "text_message_lst";
	private static final String TAG_DATE = "date";

	private ListView lvSms;
	/**
	 * Day whose messages are requested. It defaults to now in onCreate and keeps its time of day,
	 * but only the yyyy-MM-dd part reaches the server.
	 */
	private Date date;

	private List<TextMessage> textMessageLst;
	  
	/**
	 * Formats the request date as a four-digit year with two-digit month and day; Locale.US keeps
	 * the digits ASCII whatever the device locale.
	 */
	private static final DateFormat REQUEST_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_sms);
		
		UtilsImages.setBackground(this);
		Debugger.d("ActName", "ViewSmsActivity");
		 
		textMessageLst = new ArrayList<TextMessage>();
		date = new Date();

		// Restoring before initLayout lets the date button show the saved date instead of today.
		restoreInstance(savedInstanceState);
		initLayout();
	}
	
	private void initLayout() {
		final Button btnDate = (Button) findViewById(R.id.buttonDate); 
		btnDate.setText("Date: " + MapUtils.OUTPUT_FORMAT.format(date));
		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar cal = Calendar.getInstance();
				// Seeds the picker with the current selection; the listener below reuses this same
				// Calendar.
				cal.setTime(date);
				
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				
				DatePickerDialog.OnDateSetListener dateSetListener = 
						new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// Only the date fields change, so the earlier time of day remains.
						// monthOfYear is zero-based like Calendar.MONTH, so March arrives as 2.
						cal.set(year, monthOfYear, dayOfMonth);
						
						date = cal.getTime();
						String convText = MapUtils.OUTPUT_FORMAT.format(date);
						btnDate.setText("Date: " + convText);

						// A new pick sends a fresh request right away instead of waiting for the
						// next resume.
						getSmsFromServer();
					}
				};
				
				new DatePickerDialog(ViewSmsActivity.this, dateSetListener,
						year, month, day).show();
			}
		});
		 
		lvSms = (ListView) findViewById(R.id.listViewSms);
	}

	/**
	 * A new adapter is built for each response because textMessageLst is replaced, not changed in
	 * place.
	 */
	private void updateAdapter() {
		SmsListAdapter adapter = new SmsListAdapter(this,
				textMessageLst);
		lvSms.setAdapter(adapter);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(TAG_TEXT_MESSAGE_LST,
				(Serializable) textMessageLst);
		savedInstanceState.putSerializable(TAG_DATE, date);
	}

	/**
	 * Method to restore state after activity was killed
	 */
	private void restoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Unchecked cast; the list was stored as a Serializable in onSaveInstanceState.
			textMessageLst = (List<TextMessage>) savedInstanceState.getSerializable(TAG_TEXT_MESSAGE_LST); 
			date = (Date) savedInstanceState.getSerializable(TAG_DATE);
		} else {
			Debugger.d(TAG, "savedInstanceState == null");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so even a restored list is replaced by a fresh server result.
		getSmsFromServer();
	}
	
	private void getSmsFromServer() {
		MyProgressDialog.start(this, getString(R.string.loading),
				getString(R.string.getting_sms));
		
		// The device's ANDROID_ID is sent as the identifier for which messages to return.
		String id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
		
		PropertyInfo[] propInfo = BelneLorPropertyInfoRequest.getTextMessageRequestPropertyInfo(id, REQUEST_DATE_FORMAT.format(date));
		
		// 31: get text messages request
		new BelneLorSoapCall(this, propInfo, 31);
	}

	@Override
	public void postSoapCall(SoapObject response, int methodType) { 
		// Only the type-31 response is handled; any other type is ignored and leaves the progress
		// dialog showing.
		if (methodType == 31) {
			textMessageLst = new BelneLorSoapResponse(null, response)
					.getTextMessageResponse();

			updateAdapter();
			MyProgressDialog.stop();
		}
	}
}
