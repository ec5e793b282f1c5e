package org.belnelor.belnelor1.soap;

import android.content.Context;

import org.ksoap2.serialization.PropertyInfo;

/**
 * A call to the BelneLor service. The request code names the operation; the call starts at once
 * and the listener gets the reply, with the same code, on the UI thread.
 */
public class BelneLorSoapCall extends SoapCall {

    public BelneLorSoapCall(OnSoapCallCompleteListener listener, PropertyInfo[] request, int requestCode) {
        this(null, listener, request, requestCode);
    }

    public BelneLorSoapCall(Context context, OnSoapCallCompleteListener listener, PropertyInfo[] request, int requestCode) {
        call(context, listener, request, requestCode, getMethodName(requestCode));
    }

    /**
     * The SOAP method of each request code, or null for a code with no method.
     */
    static String getMethodName(int requestCode) {
        switch (requestCode) {
            case 0: return "getMessageHeaders";
            case 1: return "sendMessage";
            case 2: return "getMessage";
            case 3: return "deleteMessage";
            case 4: return "getChildAccounts";
            case 5: return "changeChildPassword";
            case 6: return "getChildFolders";
            case 7: return "getContacts";
            case 8: return "updateContactPhoto";
            case 9: return "verifyParentCredentials";
            case 10: return "verifyCredentials";
            case 11: return "getNewMessageCount";
            case 12: return "moveEmailToFolderId";
            case 13: return "updateChildPhoto";
            case 14: return "getChildPhoto";
            case 15: return "getChildParent";
            case 16: return "markMessageAsRead";
            case 17: return "markMessageAsNotRead";
            case 18: return "getChildObject";
            case 19: return "getSettingsForChild";
            case 20: return "updateDevice";
            case 21: return "updateDeviceLocation";
            case 22: return "createFolder";
            case 23: return "updateChildSettings";
            case 24: return "uploadDrawing";
            case 25: return "createTrialAccount";
            case 26: return "createChildAccount";
            case 27: return "getNewMessageList";
            case 28: return "getChildLocation";
            case 29: return "forgotPassword";
            case 30: return "insertTextEntry";
            case 31: return "getTextMessage";
            case 33: return "createActiveAccount";
            case 34: return "getParentInfo";
            case 35: return "renewParentAccount";
            case 36: return "addContact";
            case 37: return "addSharedContact";
            case 38: return "deleteContact";
            case 39: return "getMailQueue";
            case 40: return "approveDenyQueueMessage";
            case 41: return "approveDenyAllQueueMessages";
            case 42: return "getSubscriptionStatus";
            default: return null;
        }
    }
}
