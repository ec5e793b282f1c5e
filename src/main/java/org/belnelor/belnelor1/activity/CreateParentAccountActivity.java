/*
 * Signs up a parent account. The button validates the form and sends one trial-account request at
 * a time (type 25). On a "success" reply it stores the email and password in default shared
 * preferences and moves on to CreateChildAccountActivity. A stored non-empty parent username marks
 * the parent as created, so opening this screen again goes straight to child creation and closes
 * this screen.
 */
package org.belnelor.belnelor1.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.DeviceInfo;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Create parents account Activity
 */
public class CreateParentAccountActivity extends AppCompatActivity implements View.OnClickListener, SoapCall.OnSoapCallCompleteListener {

    private static final String TAG = "CreateParentAccount";
    private static final boolean DEBUG = false;
    private EditText etAdminEmail, etAdminPassword, etAdminName, etAdminPasswordConfirm, etAdminEmailConfirm;
    /**
     * True while a creation request is outstanding; it blocks repeated clicks and is cleared when
     * the type 25 reply arrives, whatever its outcome.
     */
    private boolean sentRequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debugger.d("ActName", "CreateParentAccount");
        setContentView(R.layout.activity_parent_signup);
        UtilsImages.setBackground(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.create_parent_account);

        initLayout();

        // Runs after initLayout, so the layout is built even when the activity immediately opens
        // the child screen and finishes.
        if (isParentAccountCreated(this)) {
            createParentAccountFinished(this);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to MainActivity, clearing the activities above an existing instance.
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initLayout() {
        etAdminEmail = (EditText) findViewById(R.id.editTextAdminEmail);
        etAdminPassword = (EditText) findViewById(R.id.editTextAdminPassword);
        etAdminName = (EditText) findViewById(R.id.editTextAdminName);
        etAdminPasswordConfirm = (EditText) findViewById(R.id.editTextAdminPasswordConfirm);
        etAdminEmailConfirm = (EditText) findViewById(R.id.editTextAdminEmailConfirm);
        etAdminPassword.setTypeface(Typeface.DEFAULT);
        etAdminPasswordConfirm.setTypeface(Typeface.DEFAULT);

        Button btnCreateAccount = (Button) findViewById(R.id.buttonCreateAccount);
        btnCreateAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCreateAccount:
                // Validation runs before the guard, so its toasts still appear while a request is
                // pending.
                if (validationPasses() && !sentRequest) {
                    sentRequest = true;
                    callCreateAccount();
                }
                break;
        }
    }

    /**
     * Stops at the first failing check in order: empty email, child-domain email, empty password,
     * empty name, email mismatch, password mismatch.
     */
    private boolean validationPasses() {
        if (TextUtils.isEmpty(etAdminEmail.getText().toString())) {
            Toast.makeText(this, R.string.add_parent_account_validation_fail_email, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (isChildAccount(etAdminEmail.getText().toString())) {
            Toast.makeText(this, R.string.register_child_as_parent, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etAdminPassword.getText().toString())) {
            Toast.makeText(this, R.string.add_parent_account_validation_fail_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etAdminName.getText().toString())) {
            Toast.makeText(this, R.string.add_parent_account_validation_fail_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!etAdminEmail.getText().toString().equalsIgnoreCase(etAdminEmailConfirm.getText().toString())) {
            Toast.makeText(this, R.string.add_parent_account_validation_fail_email_confirm, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!etAdminPassword.getText().toString().equals(etAdminPasswordConfirm.getText().toString())) {
            Toast.makeText(this, R.string.add_parent_account_validation_fail_password_confirm, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean isChildAccount(String email) {
        // Matches the domain text anywhere in the input, so any address containing either child
        // domain is rejected as a parent email.
        return email.contains("littlebox.example") || email.contains("youngpost.example");
    }

    private void callCreateAccount() {
        // Sends the language code of the device's default locale.
        String language = Locale.getDefault().getLanguage();
        // Trial type "6" is sent when DeviceInfo reports a six-month-free device, "1" otherwise.
        String trialType = DeviceInfo.isSixMonthFreeDevice() ? "6" : "1";
        PropertyInfo[] propertyInfosTrial = BelneLorPropertyInfoRequest.createTrialAccountRequestPropertyInfo(etAdminEmail.getText().toString(),
                etAdminPassword.getText().toString(), etAdminName.getText().toString(), "", "", "", "", "", language, trialType);

        // The reply is handled in postSoapCall under request type 25.
        new BelneLorSoapCall(this, this, propertyInfosTrial, 25);
    }

    @Override
    public void postSoapCall(SoapObject result, int soapRequestType) {
        switch (soapRequestType) {
            case 25:
                sentRequest = false;
                BelneLorSoapResponse response = new BelneLorSoapResponse(this, result);
                String strResponse = response.getCreateTrialAccountResponse();

                // Only the reply text "success", in any case, counts as created; any other text is
                // shown to the user as it is.
                if (strResponse.equalsIgnoreCase("success")) {
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // isParentAccountCreated and CreateChildAccountActivity read these keys back.
                    editor.putString("parents_username_new", etAdminEmail.getText().toString());
                    editor.putString("parents_password_new", etAdminPassword.getText().toString());
                    // commit writes synchronously, so the stored username is in place before the
                    // child screen starts.
                    editor.commit();
                    createParentAccountFinished(this);
                    finish();
                } else {
                    Toast.makeText(this, strResponse, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    public static void createParentAccountFinished(Context context) {
        Toast.makeText(context, R.string.now_create_child, Toast.LENGTH_SHORT).show();
        // The extra makes the child screen's tutorial use its just-registered text.
        Intent intent = new Intent(context, CreateChildAccountActivity.class).putExtra(CreateChildAccountActivity.TAG_JUST_REGISTERED, true);
        context.startActivity(intent);
    }

    public static boolean isParentAccountCreated(Context context) {
        boolean created = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String parentUsername = prefs.getString("parents_username_new", "");
        // Only the username is checked; an empty or missing value means the parent is not created.
        if (!TextUtils.isEmpty(parentUsername)) {
            created = true;
        }
        return created;
    }
}
