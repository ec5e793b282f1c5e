/*
 * Starts a batch of asynchronous SOAP requests for the selected child account as soon as it is
 * constructed, and handles their replies in postSoapCall, keyed by an integer call type. The
 * constructor takes credentials from AppFields, sends the requests (some only after DeviceInfo or
 * version checks), starts a subscription-renewal check and can open the tabs screen. Replies
 * update AppFields, shared preferences and stored ChildAccount records. The activity sits in a
 * static field that every instance and reply handler shares. Two static helpers repeat the folder
 * and contacts requests for any account, each with its own listener.
 */
package org.belnelor.belnelor1.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.billing.BillingProvider;
import org.belnelor.belnelor1.billing.SubscriptionCreatorAmazon;
import org.belnelor.belnelor1.billing.SubscriptionRenewalCheckerAbs;
import org.belnelor.belnelor1.billing.SubscriptionRenewalCheckerAmazon;
import org.belnelor.belnelor1.billing.SubscriptionRenewalCheckerGPlay;
import org.belnelor.belnelor1.billing.SubscriptionRenewalCheckerPayPal;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.dialog.TimeRestrictDialog;
import org.belnelor.belnelor1.model.Child;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.model.DeviceInfo;
import org.belnelor.belnelor1.model.OptionSetting;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Load implements SoapCall.OnSoapCallCompleteListener {
    private static final String TAG = "LoadClass";
    private static final boolean DEBUG = false;

    /**
     * Static, so each new Load replaces the activity that the reply handlers of earlier instances
     * also use.
     */
    private static Activity context;
    private DeviceInfo di;

    private String username, password;

    /**
     * Same as passing true: shows the progress dialog, opens TabsActivity and finishes the given
     * activity.
     */
    public Load(Activity context) {
        this(context, true);
    }

    public Load(Activity context, boolean isShowProgressDialogAndStartNewActivity) {
        Load.context = context;
        // A selected child account must already be set in AppFields; its credentials are captured
        // once and reused by every request this instance sends.
        username = AppFields.getSelectedChildAccount().getUsername();
        password = AppFields.getSelectedChildAccount().getPassword();

        di = new DeviceInfo(context);

        // This request uses the parent's stored credentials rather than the child's, and it is
        // sent only when DeviceInfo says it is needed.
        if (DeviceInfo.shouldCallGetChildAccounts(context, di)) {
            callGetChildAccounts();
        }

        // These calls only start the requests; each reply comes back through postSoapCall with the
        // call type given here (15, 6, 7, 18, 19).
        callWebserviceGetChildParent();
        callWebserviceForFolders();
        callGetContacts();
        callGetChildObject();
        callGetSettingsForChild();

        // The device is registered on first load and again after the app version changes.
        if (shouldCallUpdateDevice(di)) {
            callUpdateDevice();
        }

        checkSubscriptionRenewal(context);

        // The account is read again so its serial can go to TabsActivity as an extra; finishing
        // the activity removes the calling screen from the back stack.
        if (isShowProgressDialogAndStartNewActivity) {
            MyProgressDialog.start(context, context.getString(R.string.loading),
                    context.getString(R.string.please_wait));
            Intent i = new Intent(context, TabsActivity.class);
            if (AppFields.getSelectedChildAccount() != null) {
                i.putExtra("selectedChildAccount",
                        AppFields.getSelectedChildAccount().getSerial());
            }
            context.startActivity(i);
            context.finish();
        }
    }

    private void callGetChildAccounts() {
        // Empty strings are sent when no parent credentials are stored; the username key is
        // written by the call type 15 handler in postSoapCall.
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getChildAccountsRequestPropertyInfo(
                sh.getString("parents_username_new", ""),
                sh.getString("parents_password_new", ""));
        new BelneLorSoapCall(context, this, pi, 4);
    }

    private void callWebserviceGetChildParent() {
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getChildParentRequestPropertyInfo(username, password);
        // Calls 4 and 15 pass the activity to BelneLorSoapCall, unlike the other calls.
        new BelneLorSoapCall(context, this, pi, 15);
    }

    private void callWebserviceForFolders() {
        Log.d(TAG, "callWebserviceForFolders");
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getChildFoldersRequestPropertyInfo(username, password);
        new BelneLorSoapCall(this, pi, 6);
    }

    /**
     * Unlike the instance method, the reply goes to its own listener and is written straight into
     * AppFields, with no context passed to the response parser; a null account sends nothing.
     */
    public static void callWebserviceForFoldersStatic(ChildAccount ca) {
        Log.d(TAG, "callWebserviceForFoldersStatic: ");
        if (ca == null) return;
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getChildFoldersRequestPropertyInfo(ca.getUsername(), ca.getPassword());
        SoapCall.OnSoapCallCompleteListener responseListener = new SoapCall.OnSoapCallCompleteListener() {
            @Override
            public void postSoapCall(SoapObject result, int callType) {
                switch (callType) {
                    case 6:
                        BelneLorSoapResponse response = new BelneLorSoapResponse(null, result);
                        ArrayList folderArrLst = response.getChildFoldersResponse();
                        AppFields.setFolderLst(folderArrLst);
                        break;
                    default:
                        break;
                }
            }
        };
        new BelneLorSoapCall(responseListener, pi, 6);
    }

    private void callGetContacts() {
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo(username, password);
        new BelneLorSoapCall(this, pi, 7);
    }

    /**
     * The contacts are requested with ca's credentials and merged into ca's stored contacts.
     */
    public static void callGetContactsStatic(final Context context, final ChildAccount ca) {
        // ca and context are final so the anonymous listener can merge into that same account when
        // the reply arrives, whichever account is selected at that time.
        if (ca == null) return;
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getContactsRequestPropertyInfo(ca.getUsername(), ca.getPassword());
        SoapCall.OnSoapCallCompleteListener responseListener = new SoapCall.OnSoapCallCompleteListener() {
            @Override
            public void postSoapCall(SoapObject result, int callType) {
                switch (callType) {
                    case 7:
                        try {
                            BelneLorSoapResponse response = new BelneLorSoapResponse(null, result);
                            ArrayList<Contact> contactArrLst = response.getContactsResponse();
                            UtilsModel.mergeContacts(context, ca, contactArrLst);
                        } catch (OutOfMemoryError ignored) {
                            // not enough memory to hold all the contacts
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        new BelneLorSoapCall(responseListener, pi, 7);
    }

    private void callGetChildObject() {
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getChildObjectRequestPropertyInfo(username, password);
        new BelneLorSoapCall(this, pi, 18);
    }

    private void callGetSettingsForChild() {
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getSettingsForChildRequestPropertyInfo(username, password);
        new BelneLorSoapCall(this, pi, 19);
    }

    private boolean shouldCallUpdateDevice(DeviceInfo di) {
        // The saved version is written when the update is sent, so this stays false on later loads
        // until the app version changes.
        return !DeviceInfo.savedAppVersionEqualsCurrentAppVersion(context, di);
    }

    private void callUpdateDevice() {
        // The version is saved before the request is sent, so the next load skips this call for
        // the same version whatever the reply is.
        DeviceInfo.saveAppVersionToPrefs(context, di);
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getUpdateDeviceRequestPropertyInfo(username, password,
                di.deviceId, "android", di.deviceName, di.appName, di.appVersion, di.hasGps, di.hasCell);
        new BelneLorSoapCall(this, pi, 20);
    }

    /**
     * Picks a renewal checker from the stored billing type and runs it. Types other than AMAZON
     * and GOOGLE_PLAY fall back to the default checker. For AMAZON, if that store is unavailable,
     * its listener starts the same default checker instead.
     */
    public static void checkSubscriptionRenewal(final Context context) {
        BillingProvider.Type type = BillingProvider.getType(context);
        SubscriptionRenewalCheckerAbs checker;
        switch (type) {
            case AMAZON:
                checker = new SubscriptionRenewalCheckerAmazon(context, new SubscriptionCreatorAmazon.OnAmazonNotAvailableListener() {
                    @Override
                    public void amazonNotAvailable() {
                        new SubscriptionRenewalCheckerPayPal(context).execute();
                    }
                });
                break;
            case GOOGLE_PLAY:
                checker = new SubscriptionRenewalCheckerGPlay(context);
                break;
            default:
                checker = new SubscriptionRenewalCheckerPayPal(context);
                break;
        }
        checker.execute();
    }

    // CALLBACK
    public void postSoapCall(SoapObject result, int callType) {
        BelneLorSoapResponse response;
        ArrayList folderArrLst;
        ArrayList<Contact> contactArrLst;

        switch (callType) {
            case 6:
                response = new BelneLorSoapResponse(context, result);
                folderArrLst = response.getChildFoldersResponse();
                Log.d(TAG, "folderArrLst: " + folderArrLst.toString());
                Log.d(TAG, "folderArrLst: " + folderArrLst.size());
                AppFields.setFolderLst(folderArrLst);
                break;

            case 4:
                response = new BelneLorSoapResponse(context, result);
                List<Child> children = response.getChildAccountsResponse();
                // Each child is looked up by a serial built from its name; a stored match gets
                // only its email updated and saved, and a child with no match is converted and
                // added.
                for (Child c : children) {
                    ChildAccountSerial serial = new ChildAccountSerial(c.getName());
                    ChildAccount ca = new DB(context).getChildAccount(serial);
                    if (ca != null) {
                        ca.setEmail(c.getEmail());
                        ca.updateInDB(context);
                    } else {
                        MainActivity.convertChildToChildAccount(context, c).addToDB(context);
                    }
                }
                break;
            case 7:
                // Catching OutOfMemoryError means an oversized contact list is not merged, rather
                // than crashing the app.
                try {
                    response = new BelneLorSoapResponse(context, result);
                    contactArrLst = response.getContactsResponse();
                    UtilsModel.mergeContacts(context, AppFields.getSelectedChildAccount(), contactArrLst);
                } catch (OutOfMemoryError ignored) {
                    // not enough memory to hold all the contacts
                }
                break;
            case 15:
                response = new BelneLorSoapResponse(context, result);
                String parentUsername = response.getChildParentResponse();
                // The username field also carries errors: text containing "Auth failed: " is shown
                // in a dialog instead of being saved as the parent username.
                if (parentUsername.contains("Auth failed: ")) {
                    try {
                        TimeRestrictDialog f = new TimeRestrictDialog();
                        if (f.isAdded() == false) {
                            String restrictDialogMessage = BelneLorSoapResponse
                                    .formatAuthFailedMessage(parentUsername);
                            f.setup(restrictDialogMessage);
                            // The dialog is shown through TabsActivity's static fragmentActivity;
                            // an IllegalStateException from showing it, such as one raised after
                            // the activity state is saved, is logged and dropped.
                            f.show(TabsActivity.fragmentActivity.getSupportFragmentManager(),
                                    "contactManagerDialog");
                        }

                    } catch (IllegalStateException ignored) {
                        Log.d("ABSDIALOGFRAG", "Exception", ignored);
                    }
                } else {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("parents_username_new", parentUsername);
                    // commit writes synchronously, so callGetChildAccounts on a later load can
                    // read the username.
                    editor.commit();
                }
                break;
            case 18:
                response = new BelneLorSoapResponse(context, result);
                List<Child> childArray = response.getChildAccountsResponse();
                // Only the first child in the reply is used, and its data goes into whichever
                // account is selected when the reply arrives.
                if (childArray.size() > 0) {
                    Child c = childArray.get(0);
                    ChildAccount ca = AppFields.getSelectedChildAccount();
                    // The literal text "null" is treated like a missing value, so either one
                    // leaves the stored name unchanged.
                    if (c.getDisplayName() != null && !c.getDisplayName().contentEquals("null")) {
                        ca.setDisplayName(c.getDisplayName());
                    }
                    if (c.getRealName() != null && !c.getRealName().contentEquals("null")) {
                        ca.setRealName(c.getRealName());
                    }
                    ca.updateInDB(context);
                    // A default avatar is set only when the account has no photo yet. "f" or "g"
                    // picks the female drawable and "m" or "b" the male one, ignoring case, so "G"
                    // gives ic_avatar_f_7. Any other gender sets no image.
                    if (TextUtils.isEmpty(ca.getBase64Photo())) {
                        Bitmap b = null;
                        String gender = c.getGender();
                        if (gender.equalsIgnoreCase("f") || gender.equalsIgnoreCase("g")) {
                            b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar_f_7);
                        } else if (gender.equalsIgnoreCase("m") || gender.equalsIgnoreCase("b")) {
                            b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar_m_2);
                        }
                        if (b != null) {
                            UtilsImages.setChildImage(context, ca, b, this);
                        }
                    }
                }
                break;
            case 19:
                response = new BelneLorSoapResponse(context, result);
                OptionSetting o = response.getSettingsForChildResponse();
                // Settings are applied only when a response object came back and its isNull() is
                // false; both permissions are stored as the strings the server sent.
                if (o != null && !o.isNull()) {
                    String canOnlySendMailTo = o.getSentMailContactList();
                    String canEditContacts = o.getContactListEdit();
                    ChildAccount ca = AppFields.getSelectedChildAccount();
                    ca.setCanEditContacts(canEditContacts);
                    ca.setCanOnlySendToContacts(canOnlySendMailTo);
                    ca.updateInDB(context);
                }
                break;
            case 20:
                response = new BelneLorSoapResponse(context, result);
                // The parsed value is discarded; the parser still runs on the reply.
                response.getUpdateDeviceResponse();
                break;
            case 13:
                response = new BelneLorSoapResponse(context, result);
                // As with call type 20, the reply is parsed and the value ignored.
                response.getUpdateChildPhotoResponse();
                break;
            default:
                break;
        }
    }
}
