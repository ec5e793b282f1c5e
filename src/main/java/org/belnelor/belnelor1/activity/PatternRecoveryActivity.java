/*
 * Asks the parent to sign in again before the pattern can be recovered. A ParentLoginDialog is
 * kept on screen, and its callbacks start one of two SOAP calls: credential check or password
 * reset. postSoapCall tells the two replies apart by request code. A good login opens
 * ManageChildAccountActivity. Every other outcome shows the dialog again, and dismissing it closes
 * the screen.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.dialog.ParentLoginDialog;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PatternRecoveryActivity extends BaseClass implements ParentLoginDialog.ParentLoginListener, SoapCall.OnSoapCallCompleteListener {

    private static final String TAG = "PatternRecoveryActivity";

    private String parentTempEmail, parentTempPw;

    private String sentEmail;

    private static final boolean DEBUG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("ActName", "PatternRecoveryActivity");
        setContentView(R.layout.activity_pattern_recovery);

        UtilsImages.setBackground(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tag lookup stops a second dialog from being added when the screen resumes while one
        // is already attached.
        if (getSupportFragmentManager().findFragmentByTag("parentLoginDialog") == null) signInParent();
    }

    protected void signInParent() {
        ParentLoginDialog parentLoginDialog = new ParentLoginDialog();
        // commitAllowingStateLoss lets this run from a SOAP callback after the state is saved
        // without throwing. The cost is that such a commit can be lost if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction()
                .add(parentLoginDialog, "parentLoginDialog")
                .commitAllowingStateLoss();
    }

    @Override
    public void onParentForgotPassword(String parentEmail) {
        callWebserviceForgotPassword(parentEmail);
    }


    @Override
    public void onParentLogin(String parentEmail, String parentPassword) {
        // The credentials are kept in fields because callWebserviceVerifyParent reads them from
        // there.
        this.parentTempEmail = parentEmail;
        this.parentTempPw = parentPassword;

        callWebserviceVerifyParent();
    }

    @Override
    public void onParentLoginDismissed() {
        finish();
    }


    private void callWebserviceForgotPassword(String email) {

        // The address is kept so the success toast in postSoapCall can name it.
        sentEmail = email;
        PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getForgotPasswordRequestPropertyInfo(email);
        // The request code 29 comes back in postSoapCall and routes the reply to the
        // forgot-password case.
        new BelneLorSoapCall(this, this, propertyInfo, 29);
    }

    private void callWebserviceVerifyParent() {

        PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getVerifyParentCredentialsRequestPropertyInfo(parentTempEmail, parentTempPw);
        new BelneLorSoapCall(this, this, propertyInfo, 9);
    }

    @Override
    public void postSoapCall(SoapObject object, int requestCode) {

        switch (requestCode) {

            // verify parent credentials
            case 9:
                // The progress dialog is stopped only for the credential reply.
                MyProgressDialog.stop();

                BelneLorSoapResponse soapResponse = new BelneLorSoapResponse(this, object);
                // Boolean.valueOf(String) returns true only for "true", ignoring case. "TRUE"
                // passes, while null or any other text counts as a failed login.
                boolean result = Boolean.valueOf(soapResponse.getVerifyParentCredentialsResponse());

                if (result) {
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_LONG).show();
                    // This activity is not finished, so it stays under the account screen.
                    startActivity(new Intent(this, ManageChildAccountActivity.class));
                } else {
                    Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    signInParent();
                }
                break;

            // forgot password
            case 29:
                BelneLorSoapResponse belneLorSoapResponse = new BelneLorSoapResponse(this, object);
                String error = belneLorSoapResponse.getForgotPasswordResponse();

                // The service may report "no error" as a real null or as the text "null". Both
                // count as success, and the recovery message is formatted with sentEmail.
                if (error != null && !error.equals("null")) {
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, String.format(getResources().getString(R.string.login_password_recovery), sentEmail), Toast.LENGTH_LONG).show();
                }
                // The login dialog returns after either outcome so the parent can sign in.
                signInParent();
                break;
        }
    }
}
