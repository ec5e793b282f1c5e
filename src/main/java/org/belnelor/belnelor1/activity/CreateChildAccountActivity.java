/*
 * Collects a new child's username, password, display name, gender, email suffix and optional
 * avatar, then asks the server to create the child under the parent credentials kept in default
 * shared preferences. A button click runs validationPasses and then callCreateAccount, whose reply
 * reaches postSoapCall as request type 26. On success the child is written to the local DB and
 * given an avatar. The device is then registered (type 20) when this is the only stored child;
 * otherwise the flow finishes at once. When a picture was picked, waitForImageResult defers
 * finishing until a type 13 reply, and finishCreateAccount returns to ManageChildAccountActivity
 * with the new child's serial.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.dialog.MyTutorialDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.model.DeviceInfo;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.view.ImageViewWithLabel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CreateChildAccountActivity extends BaseClass implements View.OnClickListener, SoapCall.OnSoapCallCompleteListener {

    private static final String TAG = "CreateChildAccountActivity";
    private static final boolean DEBUG = false;
    /**
     * Intent extra key; when true, the tutorial shows its just-registered text.
     * CreateParentAccountActivity sets it after a parent signs up.
     */
    public static final String TAG_JUST_REGISTERED = "justRegistered";

    private EditText etChildUsername, etChildPassword, etChildDisplayName;
    private TextView tvAvatar;
    private ImageView ivAvatar;

    /**
     * Starts as an empty string rather than null, so setAvatarTv's concatenation never shows
     * "null" in place of the username.
     */
    private String childUsername = "";
    private boolean justRegistered;
    /**
     * Both are set only by the radio-group listeners; initLayout checks a default button in each
     * group after attaching its listener.
     */
    private String emailSuffix, gender;
    /**
     * Avatar picked from the dialog or returned by an image activity; null means nothing was
     * picked, and setAvatar then falls back to a gender default.
     */
    private Bitmap tempChildImage;
    private ChildAccount childAccount;
    /**
     * Raised by setAvatar when a picked image is handed off; while true, the type 20 reply and the
     * later-child branch do not finish, leaving that to the type 13 reply.
     */
    private boolean waitForImageResult;
    private static final String SUFFIX_KMAIL = "@littlebox.example";
    private static final String SUFFIX_KIDS_EMAIL = "@youngpost.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_signup);
        UtilsImages.setBackground(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Debugger.d("ActName", "CreateChildAccountActivity");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            justRegistered = extras.getBoolean(TAG_JUST_REGISTERED, false);
        }

        initLayout();

        // Runs after justRegistered is read from the extras, because showTutorial picks its text
        // from that flag.
        showTutorialFirstTimeOnly();
    }

    private void showTutorialFirstTimeOnly() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String TUTORIAL_SHOWN = "createChildTutorialShown";

        // The flag defaults to false, so a fresh install shows the tutorial once; the flag is then
        // written true on every call.
        if (!prefs.getBoolean(TUTORIAL_SHOWN, false)) {
            showTutorial();
        }

        // remember that the tutorial has been shown
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TUTORIAL_SHOWN, true);
        editor.commit();
    }

    private void showTutorial() {
        final int text = justRegistered
                ? R.string.tutorial_create_child_page_text_just_registered
                : R.string.tutorial_create_child_page_text;
        final MyTutorialDialog dialog = MyTutorialDialog.createInstance(getString(text));
        dialog.setListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "MyTutorialDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the child-account list; FLAG_ACTIVITY_CLEAR_TOP brings an existing
                // instance forward and removes the activities above it.
                intent = new Intent(CreateChildAccountActivity.this, ManageChildAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initLayout() {
        etChildUsername = (EditText) findViewById(R.id.editTextChildUsername);
        etChildUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                childUsername = s.toString();
                setAvatarTv();
            }
        });
        etChildPassword = (EditText) findViewById(R.id.editTextChildPassword);
        etChildDisplayName = (EditText) findViewById(R.id.editTextChildDisplayName);
        etChildPassword.setTypeface(Typeface.DEFAULT);

        ImageViewWithLabel ivwl = (ImageViewWithLabel) findViewById(R.id.ivlAvatar);
        ivAvatar = ivwl.getImageView();
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the picture chooser; a chosen avatar goes through
                // tempSaveChildImage, the same path onActivityResult uses.
                UtilsImages.setPictureClicked(CreateChildAccountActivity.this, new AvatarSelectionDialog.OnAvatarSelectedListener() {
                    @Override
                    public void onAvatarSelected(Bitmap bitmap) {
                        tempSaveChildImage(bitmap);
                    }
                });
            }
        });
        tvAvatar = ivwl.getTextView();

        RadioGroup rgGender = (RadioGroup) findViewById(R.id.radioGroupGender);
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice also swaps in that gender's default avatar; gender holds "G" or "B",
                // which setAvatar later matches case-insensitively.
                switch (checkedId) {
                    case R.id.radioButtonGirl:
                        gender = "G";
                        UtilsImages.setPicWithViewTreeObserver(ivAvatar, R.drawable.ic_avatar_f_7, CreateChildAccountActivity.this);
                        break;
                    case R.id.radioButtonBoy:
                        gender = "B";
                        UtilsImages.setPicWithViewTreeObserver(ivAvatar, R.drawable.ic_avatar_m_2, CreateChildAccountActivity.this);
                        break;
                }
            }
        });
        ((RadioButton) findViewById(R.id.radioButtonGirl)).setChecked(true);

        RadioGroup emailSuffixRadios = (RadioGroup) findViewById(R.id.radioGroupEmailSuffix);
        emailSuffixRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice updates emailSuffix and the address preview; the suffix later
                // decides the email type sent and the stored email.
                switch (checkedId) {
                    case R.id.radioButtonKMail:
                        emailSuffix = SUFFIX_KMAIL;
                        setAvatarTv();
                        break;
                    case R.id.radioButtonBelneLor:
                        emailSuffix = SUFFIX_KIDS_EMAIL;
                        setAvatarTv();
                        break;
                }
            }
        });
        RadioButton rbBelneLor = (RadioButton) findViewById(R.id.radioButtonBelneLor);
        // Makes the second suffix the default, again after its listener is attached.
        rbBelneLor.setChecked(true);

        Button btnCreateAccount = (Button) findViewById(R.id.buttonCreateAccount);
        btnCreateAccount.setOnClickListener(this);
    }

    private void setAvatarTv() {
        // Shows the same concatenation that is stored as the child's email on success.
        tvAvatar.setText(childUsername + emailSuffix);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // UtilsImages parses the result; only a bitmap it reports back reaches tempSaveChildImage.
        UtilsImages.handleActivityResult(new UtilsImages.OnImageReturnedListener() {
            @Override
            public void onImageReturned(Bitmap resultBitmap) {
                tempSaveChildImage(resultBitmap);
            }
        }, this, requestCode, resultCode, imageReturnedIntent);

    }

    public void tempSaveChildImage(Bitmap bitmap) {
        // Keeping the bitmap here is what later makes setAvatar hand it off instead of using the
        // gender default.
        tempChildImage = bitmap;
        UtilsImages.setIvPicAvatar(this, ivAvatar, tempChildImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCreateAccount:
                if (validationPasses()) {
                    callCreateAccount();
                }
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty username, username
     * containing "@", empty password, empty display name, no gender.
     */
    private boolean validationPasses() {
        if (TextUtils.isEmpty(etChildUsername.getText().toString())) {
            Toast.makeText(this, R.string.add_child_account_validation_fail_username, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (usernameValidates(etChildUsername.getText().toString())) {
            // childUsername is what callCreateAccount and the success branch use for the account
            // name and email.
            childUsername = etChildUsername.getText().toString();
        } else {
            Toast.makeText(this, getResources().getString(R.string.child_username_error), Toast.LENGTH_SHORT).show();
            return false;
        }


        if (TextUtils.isEmpty(etChildPassword.getText().toString())) {
            Toast.makeText(this, R.string.add_child_account_validation_fail_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etChildDisplayName.getText().toString())) {
            Toast.makeText(this, R.string.add_child_account_validation_fail_display_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(gender)) {
            Toast.makeText(this, R.string.add_child_account_validation_fail_gender, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean usernameValidates(String username) {
        // Only "@" is rejected, since the chosen suffix supplies the domain: "sam" passes, "sam@x"
        // fails.
        return !username.contains("@");
    }

    private void callCreateAccount() {
        MyProgressDialog.start(this, getString(R.string.loading), getString(R.string.create_child_loading));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Credentials saved by CreateParentAccountActivity after a successful parent signup; empty
        // strings are sent if none were stored.
        String parentUsername = prefs.getString("parents_username_new", "");
        String parentPassword = prefs.getString("parents_password_new", "");
        String childPassword = etChildPassword.getText().toString();
        // Sends "13" when the first suffix is selected and "0" otherwise; emailSuffix must be
        // non-null here or equals throws.
        String emailTypeInt = emailSuffix.equals(SUFFIX_KMAIL) ? "13" : "0";

        PropertyInfo[] propertyInfos = BelneLorPropertyInfoRequest.createChildAccountRequestPropertyInfo(parentUsername, parentPassword,
                childUsername, childPassword, etChildDisplayName.getText().toString(), gender,
                emailTypeInt);

        // The reply comes back through postSoapCall with request type 26, the value that selects
        // the creation branch there.
        new BelneLorSoapCall(this, this, propertyInfos, 26);
    }

    @Override
    public void postSoapCall(SoapObject result, int soapRequestType) {
        Debugger.d("SoapCall", "BelneLorSoapCall 2: " + result);
        switch (soapRequestType) {
            case 26:
                // The progress dialog started in callCreateAccount is closed before the reply is
                // judged, on success and failure alike.
                MyProgressDialog.stop();
                BelneLorSoapResponse response = new BelneLorSoapResponse(this, result);
                String strResponse = response.getCreateChildAccountResponse();
                // A reply that does not parse as an integer keeps -1 and counts as failure; e.g.
                // "42" succeeds, while "0" or an error text fails and that text is shown as a
                // toast.
                int statusCode = -1;
                try {
                    statusCode = Integer.parseInt(strResponse);
                } catch (NumberFormatException e) {
                }

                if (statusCode > 0) {
                    Toast.makeText(this, getResources().getString(R.string.create_child_success) + " " + childUsername + emailSuffix, Toast.LENGTH_LONG).show();

                    childAccount = new ChildAccount(childUsername);
                    childAccount.setPassword(etChildPassword.getText().toString());
                    childAccount.setEmail(childUsername + emailSuffix);
                    childAccount.setRealName("");
                    childAccount.setDisplayName(etChildDisplayName.getText().toString());
                    childAccount.setPasswordRequired(false);
                    // Added before setAvatar runs; updateInDB then saves whatever photo setAvatar
                    // attached.
                    childAccount.addToDB(this);

                    childAccount = setAvatar(childAccount);
                    childAccount.updateInDB(this);

                    // Counted after addToDB, so a total of one means this is the first child: the
                    // device is registered with the child's credentials and the type 20 reply
                    // finishes. For later children the flow finishes here unless a picture
                    // hand-off is pending.
                    if (new DB(this).getAllChildAccounts().size() == 1) callWebServiceUpdateDevice(childUsername, etChildPassword.getText().toString());
                    else if (!waitForImageResult) finishCreateAccount();
                } else {
                    Toast.makeText(this, strResponse, Toast.LENGTH_LONG).show();
                }
                break;
            // Type 13 replies are parsed as a child-photo update and always finish the flow; this
            // is the reply a pending picture waits for.
            case 13:
                response = new BelneLorSoapResponse(this, result);
                response.getUpdateChildPhotoResponse();
                finishCreateAccount();
                break;
            case 20:
                response = new BelneLorSoapResponse(this, result);
                response.getUpdateDeviceResponse();
                // with a picture chosen, the photo upload's reply (13) finishes instead
                if (!waitForImageResult) finishCreateAccount();

                break;
        }
    }

    private void callWebServiceUpdateDevice(String username, String password) {
        DeviceInfo deviceInfo = new DeviceInfo(this);
        // Saves the app version to preferences before sending the device details with the child's
        // username and password.
        DeviceInfo.saveAppVersionToPrefs(this, deviceInfo);
        PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getUpdateDeviceRequestPropertyInfo(username, password,
                deviceInfo.deviceId, "android", deviceInfo.deviceName, deviceInfo.appName, deviceInfo.appVersion, deviceInfo.hasGps, deviceInfo.hasCell);

        // The reply arrives in postSoapCall as type 20.
        new BelneLorSoapCall(this, this, propertyInfo, 20);
    }

    private void finishCreateAccount() {
        Toast.makeText(this, R.string.create_child_done, Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, ManageChildAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The serial lets ManageChildAccountActivity open safety settings for this child; every
        // path here runs after the success branch has set childAccount.
        intent.putExtra("setSafetySettings", childAccount.getSerial());
        startActivity(intent);
    }

    /**
     * With a picked image, the hand-off goes to UtilsImages and waitForImageResult is raised,
     * leaving bitmap null so no photo is set here. Otherwise gender "G" (matched as g) picks the
     * girl default and "B" the boy default, stored on the account as PNG base64.
     */
    private ChildAccount setAvatar(ChildAccount childAccount) {
        Bitmap bitmap = null;
        if (tempChildImage != null) {
            UtilsImages.setChildImage(this, childAccount, tempChildImage, this);
            waitForImageResult = true;
        } else if (gender.equalsIgnoreCase("f") || gender.equalsIgnoreCase("g")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar_f_7);
        } else if (gender.equalsIgnoreCase("m") || gender.equalsIgnoreCase("b")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar_m_2);
        }

        if (bitmap != null) childAccount.setBase64Photo(UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG, bitmap, true));
        return childAccount;
    }
}
