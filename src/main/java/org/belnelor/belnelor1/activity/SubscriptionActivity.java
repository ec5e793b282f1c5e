/*
 * Shows the account's subscription status, fetched from a SOAP service, and lets the user buy a
 * monthly or annual subscription through a billing backend chosen at start-up. onCreate binds the
 * views, requests the status, which comes back to postSoapCall with call id 42, and builds one
 * SubscriptionCreatorAbs, to which the lifecycle and click callbacks then forward. A completed
 * purchase reported through the static onSubscriptionCreated renews the parent account over SOAP
 * with call id 35 and stores the next query date and the subscription type in the default
 * SharedPreferences. When the renewal runs from this activity, its callback refreshes the status.
 * When the screen is opened from parent account creation, back navigation is held here until a
 * subscription is active.
 */
package org.belnelor.belnelor1.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.billing.BillingProvider;
import org.belnelor.belnelor1.billing.SubscriptionAction;
import org.belnelor.belnelor1.billing.SubscriptionCreatorAbs;
import org.belnelor.belnelor1.billing.SubscriptionCreatorAmazon;
import org.belnelor.belnelor1.billing.SubscriptionCreatorGPlay;
import org.belnelor.belnelor1.billing.SubscriptionCreatorPayPal;
import org.belnelor.belnelor1.billing.SubscriptionType;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.model.SubscriptionStatus;
import org.belnelor.belnelor1.model.SubscriptionStatus.StatusType;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SubscriptionActivity extends BaseClass  implements SoapCall.OnSoapCallCompleteListener, View.OnClickListener{
	
	private static final boolean DEBUG = true;
	protected static final String TAG = "SubscriptionActivity";
	private TextView tvTitle;
	private TextView tvExpires;
	private TextView tvExpiresValue;
	private TextView tvStatus;
	private TextView tvStatusValue;
	private TextView tvSubType;
	private TextView tvSubTypeValue;
	private TextView tvPromptText;
	private TextView tvPromptTextAdditional;
	private LinearLayout llMonthly;
	private LinearLayout llAnnual;
	private Button btnMonthly;
	private Button btnAnnual;
	private Button btnCreateChild;
	
	/**
	 * Last status type reported by the service; set only in postSoapCall.
	 */
	private StatusType statusType;
	public static final String KEY_SUBSCRIPTION_TYPE="subscription_type";
	public static final String KEY_DATE_TO_QUERY_SUBSCRIPTION="date_to_query_subscription";
	/**
	 * Chosen in onCreate and possibly swapped for PayPal by the Amazon listener; onResume,
	 * onClick, onActivityResult and onDestroy all dereference it, so it must be set before they
	 * run.
	 */
	private SubscriptionCreatorAbs subscriptionCreator;
	public static final String EXTRA_TAG_FROM_CREATE_PARENT = "from_create_parent";
	/**
	 * True only when the launching intent carries the extra set to true; it decides back and home
	 * behaviour and whether the create-child button appears.
	 */
	private boolean fromCreateParent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
        UtilsImages.setBackground(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
        	fromCreateParent = bundle.getBoolean(EXTRA_TAG_FROM_CREATE_PARENT);
        }
        initLayout();
        // The status request goes out before the billing creator is built; the screen's rows stay
        // as laid out until postSoapCall fills them.
        getSubscriptionStatus();
        
        BillingProvider.Type type = BillingProvider.getType(this);
        Debugger.d(TAG, "type: " + type.toString());
        switch (type){
        case AMAZON:
        	// If Amazon turns out to be unavailable, the listener replaces the field with a PayPal
        	// creator and sets it up. Later lifecycle calls then reach the PayPal instance, not
        	// the Amazon one.
        	subscriptionCreator = new SubscriptionCreatorAmazon(this, new SubscriptionCreatorAmazon.OnAmazonNotAvailableListener() {
				
				@Override
				public void amazonNotAvailable() {
					Debugger.d(TAG, "amazonNotAvailable");
					Debugger.d(TAG, "try to use PayPal");
					subscriptionCreator = new SubscriptionCreatorPayPal(SubscriptionActivity.this);
					subscriptionCreator.setup();
				}
			});
        	break;
        case GOOGLE_PLAY:
        	subscriptionCreator = new SubscriptionCreatorGPlay(this);
        	break;
        default:
        	subscriptionCreator = new SubscriptionCreatorPayPal(this);
        	break;
        }
        // Runs setup on whichever creator the switch picked, including the Amazon one, which may
        // later hand over to PayPal.
        subscriptionCreator.setup();
        
        actionBarSetting();
	}
	
	/**
	 * Replaces the action bar's contents with a custom layout. Its back button calls finish()
	 * directly, so it does not go through onBackPressed and its fromCreateParent check.
	 */
	private void actionBarSetting() {
		UtilsImages.setActionBarBackground(getSupportActionBar(), this);
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarLayout);
	    
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// tvTitle here is the id in the custom action bar layout, not the screen's textViewTitle
		// held in the field of the same name.
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(R.string.app_name);
		tv.setPadding((int) getResources().getDimension(R.dimen._10sdp), 0, 0, 0);
		
		// Assumes the custom view's parent is a Toolbar; clearing its padding and content insets
		// lets the custom layout reach the bar's edges.
		Toolbar parent =(Toolbar) actionBarLayout.getParent();
		parent.setPadding(0,0,0,0);
		parent.setContentInsetsAbsolute(0,0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		subscriptionCreator.resume();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// In the parent creation flow, home shows a toast and defers to super. Otherwise it opens
		// ManageChildAccountActivity with CLEAR_TOP, which closes activities above an existing
		// instance of it in the task.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (fromCreateParent){
				if (btnCreateChild.getVisibility() == View.VISIBLE){
					Toast.makeText(this, R.string.now_create_child, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, R.string.subscription_prompt_text, Toast.LENGTH_LONG).show();
				}
				return super.onOptionsItemSelected(item);
			}else{
				Intent intent = new Intent(this, ManageChildAccountActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initLayout() {
		tvTitle = (TextView) findViewById(R.id.textViewTitle);
		tvExpires = (TextView) findViewById(R.id.textViewExpires);
		tvExpiresValue = (TextView) findViewById(R.id.textViewExpiresValue);
		tvStatus = (TextView) findViewById(R.id.textViewCurrentStatus);
		tvStatusValue = (TextView) findViewById(R.id.textViewCurrentStatusValue);
		tvSubType = (TextView) findViewById(R.id.textViewSubType);
		tvSubTypeValue = (TextView) findViewById(R.id.textViewSubTypeValue);
		tvPromptText = (TextView) findViewById(R.id.textViewSubPromptText);
		tvPromptTextAdditional = (TextView) findViewById(R.id.textViewSubPromptTextAdditional);
		llMonthly = (LinearLayout)findViewById(R.id.llMonthlySubscribe);
		llAnnual = (LinearLayout)findViewById(R.id.llAnnualSubscribe);
		btnMonthly = (Button) findViewById(R.id.buttonMonthlySubscribe);
		btnAnnual = (Button)findViewById(R.id.buttonAnnualSubscribe);
		btnCreateChild = (Button)findViewById(R.id.buttonCreateChild);
		
		btnMonthly.setOnClickListener(this);
		btnAnnual.setOnClickListener(this);
		btnCreateChild.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the no-trial monthly and annual types can be started from this screen; the
		// create-child button leaves the billing flow entirely.
		SubscriptionType subType = null;
		switch (v.getId()) {
		case R.id.buttonMonthlySubscribe:
			subType = SubscriptionType.MONTHLY_NO_TRIAL;
			subscriptionCreator.createSubscription(subType);
			break;
		case R.id.buttonAnnualSubscribe:
			subType = SubscriptionType.ANNUAL_NO_TRIAL;
			subscriptionCreator.createSubscription(subType);
			break;
		case R.id.buttonCreateChild:
			Toast.makeText(this, R.string.now_create_child, Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, CreateChildAccountActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the purchased type to a month count: annual gives 12, monthly gives 1, and any other
	 * type gives 0. Even with 0, the renewal call still runs and the next query date is set to
	 * now. Example: annual gives 12 × 2,505,600,000 = 30,067,200,000 ms, about 348 days ahead. The
	 * multiplication is int by long, so it is done in long.
	 */
	public static void onSubscriptionCreated(Context context, SubscriptionType type, 
			String orderID, String itemID, double  pricePaidInUSD, String currencyCode, 
			String pricePaidString, SubscriptionAction action){
		int iMonths=0;
		switch (type) {
		case ANNUAL_FREE_TRIAL:
		case ANNUAL_NO_TRIAL:
			iMonths = 12;
			break;

		case MONTHLY_FREE_TRIAL:
		case MONTHLY_NO_TRIAL:
			iMonths = 1;
			break;
		default:
			break;
		}
		callWebserviceRenewAccount(context, iMonths);
		setDateToQuerySubscription(context, System.currentTimeMillis() + iMonths * getMillisPerMonth());
		saveSubscriptionType(context, type);
	}
	
	/**
	 * Stores the enum ordinal, so reordering SubscriptionType constants changes what saved values
	 * mean. commit() writes synchronously.
	 */
	public static void saveSubscriptionType(Context context, SubscriptionType type){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_SUBSCRIPTION_TYPE, type.ordinal());
		editor.commit();
	}
	
	/**
	 * Reads the stored ordinal, defaulting to NONE, and returns the annual or monthly label, or an
	 * empty string for any other type. values()[i] throws if the stored ordinal is out of range.
	 * An empty result makes postSoapCall hide the subscription type row.
	 */
	public static String getCurrentSubscriptionType(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int i = pref.getInt(KEY_SUBSCRIPTION_TYPE, SubscriptionType.NONE.ordinal());
		SubscriptionType type = SubscriptionType.values()[i];
		switch (type) {
		case ANNUAL_FREE_TRIAL:
		case ANNUAL_NO_TRIAL:
			return context.getString(R.string.annual_subscription);

		case MONTHLY_FREE_TRIAL:
		case MONTHLY_NO_TRIAL:
			return context.getString(R.string.monthly_subscription);
			
		default:
			return "";
		}
	}
	
	// 29 days in milliseconds
	public static long getMillisPerMonth(){
		// Computed in double and rounded; the value 2,505,600,000 does not fit in an int, hence
		// the long return.
		return Math.round(1000d * 3600d  * 24d * 29d );
	}
	
	public static long getDateToQuerySubscription(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when no query date has ever been saved.
		return pref.getLong(KEY_DATE_TO_QUERY_SUBSCRIPTION, -1);
	}
	
	public static void setDateToQuerySubscription(Context context, long when){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(KEY_DATE_TO_QUERY_SUBSCRIPTION, when);
		editor.commit();
	}
	
	/**
	 * Opens a progress dialog that only postSoapCall's id 42 branch closes. It reads the child
	 * credentials from preferences, using empty strings if absent, and sends them with call id 42.
	 */
	private void getSubscriptionStatus(){
		MyProgressDialog.start(this, getString(R.string.loading), getString(R.string.getting_subscription_status));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getSubscriptionStatusPropertyInfo
				(pref.getString("child_username_new", ""), pref.getString("child_password_new", ""));
		new BelneLorSoapCall(this, this, propertyInfo, 42);
	}

	@Override
	public void postSoapCall(SoapObject response, int callId) {
		// Responses with any other call id are ignored here, so they neither update the screen nor
		// stop the dialog.
		if (callId == 42){
			SubscriptionStatus subStatus = new BelneLorSoapResponse(this, response).getSubscriptionStatusResponse();
			Debugger.d(TAG, "response: "  + subStatus);
			// A null parsed status leaves every label as it was, but the progress dialog is still
			// stopped below.
			if (subStatus != null){
				tvExpiresValue.setText(subStatus.getExpireDate());
				tvStatusValue.setText(subStatus.getDisplayStatusType(this));
				if (subStatus.getStatusType() == StatusType.ACTIVE){
					tvStatusValue.setTextColor(Color.GREEN);
					tvStatusValue.setTypeface(null, Typeface.BOLD);
				}
				else{
					tvStatusValue.setTextColor(Color.BLACK);
					tvStatusValue.setTypeface(null, Typeface.NORMAL);
				}
				tvSubTypeValue.setText(getCurrentSubscriptionType(this));
				statusType =subStatus.getStatusType();
				// TRIAL, TRIAL_EXPIRED and the final else branch apply the same visibility:
				// expiry, prompt and both purchase rows are shown and create-child is hidden.
				// ACTIVE hides the expiry and purchase rows and shows create-child only in the
				// parent creation flow.
				if ((statusType == StatusType.TRIAL)||
					(statusType == StatusType.TRIAL_EXPIRED)){
					tvTitle.setVisibility(View.VISIBLE);
					tvExpires.setVisibility(View.VISIBLE);
					tvExpiresValue.setVisibility(View.VISIBLE);
					tvStatus.setVisibility(View.VISIBLE);
					tvStatusValue.setVisibility(View.VISIBLE);
					tvSubType.setVisibility(View.VISIBLE);
					tvSubTypeValue.setVisibility(View.VISIBLE);
					tvPromptText.setVisibility(View.VISIBLE);
					tvPromptTextAdditional.setVisibility(View.GONE);
					llMonthly.setVisibility(View.VISIBLE);
					llAnnual.setVisibility(View.VISIBLE);
					btnCreateChild.setVisibility(View.GONE);
				}else if (statusType == StatusType.ACTIVE){
					tvTitle.setVisibility(View.VISIBLE);
					tvExpires.setVisibility(View.GONE);
					tvExpiresValue.setVisibility(View.GONE);
					tvStatus.setVisibility(View.VISIBLE);
					tvStatusValue.setVisibility(View.VISIBLE);
					tvSubType.setVisibility(View.VISIBLE);
					tvSubTypeValue.setVisibility(View.VISIBLE);
					tvPromptText.setVisibility(View.GONE);
					tvPromptTextAdditional.setVisibility(View.GONE);
					llMonthly.setVisibility(View.GONE);
					llAnnual.setVisibility(View.GONE);
					if (fromCreateParent){
						btnCreateChild.setVisibility(View.VISIBLE);
					}else{
						btnCreateChild.setVisibility(View.GONE);
					}
				}else{
					tvTitle.setVisibility(View.VISIBLE);
					tvExpires.setVisibility(View.VISIBLE);
					tvExpiresValue.setVisibility(View.VISIBLE);
					tvStatus.setVisibility(View.VISIBLE);
					tvStatusValue.setVisibility(View.VISIBLE);
					tvSubType.setVisibility(View.VISIBLE);
					tvSubTypeValue.setVisibility(View.VISIBLE);
					tvPromptText.setVisibility(View.VISIBLE);
					tvPromptTextAdditional.setVisibility(View.GONE);
					llMonthly.setVisibility(View.VISIBLE);
					llAnnual.setVisibility(View.VISIBLE);
					btnCreateChild.setVisibility(View.GONE);
				}
				// Runs after the branches so it overrides them: with no saved type, the
				// subscription type row is hidden whatever the status.
				if (TextUtils.isEmpty(tvSubTypeValue.getText())){
					tvSubType.setVisibility(View.GONE);
					tvSubTypeValue.setVisibility(View.GONE);
				}
			}
			MyProgressDialog.stop();
		}
	}
	
	/**
	 * Sends the stored parent username and month count with call id 35. The response parser gets a
	 * null context. The status refresh happens only when the passed context is a
	 * SubscriptionActivity, because getSubscriptionStatus is an instance method.
	 */
	private static void callWebserviceRenewAccount(final Context context, final int iMonths) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest
				.renewParentAccountPropertyInfo(pref.getString("parents_username_new", ""), iMonths);

		SoapCall.OnSoapCallCompleteListener callback = new SoapCall.OnSoapCallCompleteListener() {
			@Override
			public void postSoapCall(SoapObject response, int callId) {
				String renewalResponse = new BelneLorSoapResponse(null, response)
						.getRenewParentAccountResponse();
				Debugger.d(TAG,"renewalResponse: "  + renewalResponse);
				if (context instanceof SubscriptionActivity){
					((SubscriptionActivity)context).getSubscriptionStatus();
				}
			}
		};
		new BelneLorSoapCall(context, callback, propertyInfo, 35);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing creator sees each result first; super handles the result only when the
		// creator reports it was not consumed.
		if (!subscriptionCreator.activityResultHandler(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
		Debugger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the current creator, which may be the PayPal fallback, release its resources after
		// the activity is torn down.
		subscriptionCreator.destroy();
	}
	
	@Override
	public void onBackPressed() {
		// In the parent creation flow, back is swallowed. A toast points to creating a child once
		// the button is visible, or to subscribing otherwise.
		if (fromCreateParent){
			if (btnCreateChild.getVisibility() == View.VISIBLE){
				Toast.makeText(this, R.string.now_create_child, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.subscription_prompt_text, Toast.LENGTH_LONG).show();
			}
		}else{
			super.onBackPressed();
		}
	}
}
