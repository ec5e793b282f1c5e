/*
 * Detects mail that is new for one account and posts a system notification about it. When the
 * account has both a username and a password, construction starts a chain. A worker thread loads
 * the account's local messages and unread ids. A request with code 27 then asks the server for its
 * new-message list. Server ids that are neither locally unread nor cached as cleared are verified
 * as new. If any remain, a request with code 0 fetches that many headers, and a worker thread
 * saves them into the shared fields before building a single-email or multi-email notification.
 */
package org.belnelor.belnelor1.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ReadMessageActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageDB;
import org.belnelor.belnelor1.model.MessageIdMap;
import org.belnelor.belnelor1.model.MessagesAndPosition;
import org.belnelor.belnelor1.model.NewMessageList;
import org.belnelor.belnelor1.receiver.NotificationClearedReceiver;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.soap.ThreadManager;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsCache;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Handles both SOAP replies; the fields below carry state from each asynchronous step to the next,
 * so they are filled in the order of the chain, not at construction.
 */
public class NewEmailCheckerNotifier implements SoapCall.OnSoapCallCompleteListener {

    private static final String TAG = "NewEmailCheckerNotifier";
    private static final boolean DEBUG = true;

    private Context mContext;
    private ChildAccount account;
    /**
     * Every local message of the account, loaded in checkUnreadCount; saveData later adds the
     * fetched headers so the single-email notification can find the new message's position in it.
     */
    private TreeSet<Message> messageTreeSet;
    /**
     * Server reply to the request with code 27; when it is null or reports null, verifyNewMessages
     * finds no new ids.
     */
    private NewMessageList newMessageList;

    /**
     * Ids of local messages flagged "N"; like verifiedNewMessageIdsMap, every value put here is an
     * empty string, so the map serves as an id set.
     */
    private Map<String, String> oldUnreadMessageMap;
    /**
     * Server ids that are neither locally unread nor cleared; its size sets how many headers are
     * requested and whether one or several emails are announced.
     */
    private Map<String, String> verifiedNewMessageIdsMap;
    /**
     * Ids read from the account's cache by UtilsCache; may be null, and both of its uses check for
     * that.
     */
    private Map<String, String> clearedMessageMap;

    /**
     * Delete-intent extras filled in saveData; postNotification reads it, so it stays null until a
     * header reply has been processed.
     */
    private Bundle extrasSave;

    public NewEmailCheckerNotifier(ChildAccount account, Context context){
        this.account = account;
        this.mContext = context;

        // Without either credential nothing runs and only account and context are set.
        if (!TextUtils.isEmpty(account.getUsername()) && !TextUtils.isEmpty(account.getPassword())) {
            runBackgroundTask();
        }
    }

    private void runBackgroundTask(){
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the database read on the worker thread first; the SOAP request is posted
                // through the ThreadManager handler only afterwards, so the unread and cleared ids
                // exist before verifyNewMessages needs them.
                checkUnreadCount();
                ThreadManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callWebserviceNewMessageCount(account.getUsername(), account.getPassword());
                    }
                });
            }
        });
    }


    /*Method to get the local unread count from messageDB*/
    private void checkUnreadCount(){
        clearedMessageMap = UtilsCache.getMessageIdMapFromCache(mContext, account);
        oldUnreadMessageMap = new HashMap<>();

        messageTreeSet = new MessageDB(mContext).getAllMessagesForChildAccount(account);
        for(Message m : messageTreeSet){
            // Only messages whose read flag is "N", in any letter case, count as unread.
            if(m.getMailRead().equalsIgnoreCase("N")){
                oldUnreadMessageMap.put(m.getMailId(),"");
            }
        }

        if (DEBUG) {
            Log.d(TAG, "messageTreeSet.size(): " + messageTreeSet.size());
        }

        if (DEBUG) {
            Log.d(TAG, "oldUnreadMessageMap.size(): " + oldUnreadMessageMap.size());
        }

        if (DEBUG) {
            Log.d(TAG, "clearedMessageMap.size(): " + (clearedMessageMap == null ? 0 : clearedMessageMap.size()));
        }
    }

    /* Call webservice getNewMessageList from the server*/
    private void callWebserviceNewMessageCount(String username, String accessToken){
        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getNewMessageListRequestPropertyInfo(username, accessToken);
        // Request code 27 routes the reply to the new-message-list branch of postSoapCall.
        new BelneLorSoapCall(this, pi, 27);
    }

    @Override
    public void postSoapCall(SoapObject result, int requestCode) {

        // Request codes 27 and 0 must match the codes passed to BelneLorSoapCall below. Any other
        // code is ignored.
        switch (requestCode) {
            case 27 :
                BelneLorSoapResponse response = new BelneLorSoapResponse(null, result);
                newMessageList = response.getNewMessageListResponse();
                compareUnreadMessages();
                break;

            case 0 :
                // Copied to a final local so the Runnable below can capture it.
                final SoapObject soapObjectResult = result;

                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        getMessageHeadersProcess(soapObjectResult);
                    }
                });
                break;
        }
    }


    /**
     * Catches only OutOfMemoryError, for example from a very large header list; in that case
     * nothing is saved or notified for this check.
     */
    private void getMessageHeadersProcess(SoapObject webserviceResult) {

        try {

            BelneLorSoapResponse response = new BelneLorSoapResponse(null, webserviceResult);
            ArrayList<Message> messageLst = response.getMessageHeadersResponse();

            // Must come first: it sets extrasSave for the delete intent and adds the headers to
            // messageTreeSet so the single notification can locate the message.
            saveData(messageLst);
            processNotifications(messageLst);
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "caught OutOfMemoryError for: " + account.getUsername());
        }
    }

    private void processNotifications(ArrayList<Message> messageLst) {

        if (DEBUG) {
            Log.d(TAG, "processNotifications: " + account.getDisplayName());
        }

        // The count comes from the verified ids, not from the headers received, so two or more
        // verified ids give the multi-email notification even if fewer headers came back.
        int msgCount = verifiedNewMessageIdsMap.size();

        if (msgCount > 0) {

            if (msgCount == 1) {

                // With one verified id, the first header is taken as that message; an empty header
                // list means no notification.
                if (messageLst.size() > 0) {
                    postSingleEmailNotification(messageLst.get(0));
                } else {

                    if (DEBUG) {
                        Log.d(TAG, "processNotifications, unable to retrieve: messageLstNew.get(0)");
                    }
                }
            } else {
                postMultiEmailNotification();
            }
        }
    }

    /*
   * Compare unread count b/w local and getNewMessageListRequest from the server.
   * All new emails are called for getMessageHeaders.
   */
    private void compareUnreadMessages() {

        // Example: server ids a, b and c, with a locally unread and b cleared, leave only c, so
        // total is 1 and one header is requested.
        verifyNewMessages();

        int total = verifiedNewMessageIdsMap.size();

        if (total > 0) {
            // Search and mailbox type are fixed at 0; the number of headers requested equals the
            // number of verified ids.
            callWebserviceForGetMessageHeaders(account.getUsername(), account.getPassword(), 0, 0, total);
        }
    }

    private void verifyNewMessages(){

        // Rebuilt on every call, so ids from an earlier check do not carry over.
        verifiedNewMessageIdsMap = new HashMap<>();

        int total = 0;
        String[] msgIds = new String [0];

        if (newMessageList != null && !newMessageList.isNull()) {

            try {
                // An unparsable total leaves total at 0, which skips the id loop even if ids were
                // returned.
                total = Integer.parseInt(newMessageList.getTotal());
            } catch (NumberFormatException e){
                Log.e(TAG, e.getMessage());
            }
            msgIds = newMessageList.getMessageIds();

            if (DEBUG) {
                Log.d(TAG, "newMessageList.toString(): " + newMessageList.toString());
            }
        }

        // A server total of 0 or less means no new ids, whatever the id array holds.
        if(total > 0){

            for (String id : msgIds) {

                // An id counts as new only if it is absent from both the local unread ids and the
                // cleared ids; duplicate ids collapse into one key.
                if (oldUnreadMessageMap.get(id) == null) {

                    if (clearedMessageMap == null || clearedMessageMap.get(id) == null) {
                        verifiedNewMessageIdsMap.put(id, "");
                    }
                }
            }
        }
    }

    /** Calls the webservice for getMessageHeadersRequest.
     *
     *  All new emails are fetched from the server
     */
    private void callWebserviceForGetMessageHeaders(String username, String password, int search, int mboxType, int newEmailSize) {

        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo(username, password, search, mboxType, newEmailSize);
        new BelneLorSoapCall(this, pi, 0);
    }

    private void postSingleEmailNotification(Message message) {

        if (DEBUG) {
            Log.d(TAG, "postSingleEmailNotification");
        }

        // One id per account, so a later notification for the same account replaces the earlier
        // one.
        int notificationId = (int) account.getId();

        CharSequence tickerText = account.getDisplayName() + " has new email from " + message.getMailFrom();
        CharSequence contentTitle = mContext.getText(R.string.notification_title) + " for " + account.getDisplayName();
        CharSequence contentText = message.getMailSubject();

        Bundle bundle = new Bundle();
        Folder folder = new Folder("0", "Inbox");
        // The list already contains the fetched headers from saveData; indexOf compares with
        // equals to find this message among them.
        ArrayList<Message> messageList = UtilsModel.setToListMessage(messageTreeSet);
        int position = messageList.indexOf(message);

        bundle.putSerializable("folder", folder);
        MessagesAndPosition messagesAndPosition = new MessagesAndPosition(messageList, position);
        // The list and position may be replaced here, and the bundle uses whatever this returns.
        messagesAndPosition = Utils.manageMessageLstSize(messagesAndPosition);
        bundle.putSerializable("messageLst", messagesAndPosition.getMessageList());
        bundle.putInt("position", messagesAndPosition.getPosition());
        bundle.putSerializable("selectedChildAccount", account.getSerial());
        bundle.putBoolean("kill_tabs", true);

        postNotification(ReadMessageActivity.class, bundle, tickerText, contentTitle, contentText, notificationId);
    }


    private void postMultiEmailNotification() {

        if (DEBUG) {
            Log.d(TAG, "postMultiEmailNotification");
        }

        int notificationId = (int) account.getId();

        // Ticker and content text are the same count sentence, for example "<display name> has 3
        // new emails".
        CharSequence tickerText = getNotificationText();
        CharSequence contentTitle = mContext.getText(R.string.notification_title) + " for " + account.getDisplayName();
        CharSequence contentText = getNotificationText();

        Bundle bundle = new Bundle();
        bundle.putString("setTab", "inbox");
        bundle.putSerializable("selectedChildAccount", account.getSerial());
        bundle.putBoolean("kill_read_message", true);

        postNotification(TabsActivity.class, bundle, tickerText, contentTitle, contentText, notificationId);
    }


    @SuppressWarnings("deprecation")
    private void postNotification(Class<?> cls, Bundle bundle, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText, int notificationId) {

        if (DEBUG) {
            Log.d(TAG, "account.getId(): " + account.getId());
        }

        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notification = new Intent(mContext, cls);
        // CLEAR_TOP brings an existing instance of the activity forward and closes those above it;
        // NEW_TASK is required to start an activity from a non-activity context.
        notification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.putExtras(bundle);

        // Using the account id as request code with FLAG_UPDATE_CURRENT means each account keeps
        // one content intent, whose extras are replaced with the latest bundle.
        PendingIntent notificationDetailsIntent = PendingIntent.getActivity(mContext, (int)account.getId(), notification,
                PendingIntent.FLAG_UPDATE_CURRENT | 0x00200000);

        Intent notificationCleared = new Intent(mContext, NotificationClearedReceiver.class);
        notificationCleared.setAction("delete");
        // Passes the saved headers, the account and the verified ids to
        // NotificationClearedReceiver when the user dismisses the notification.
        notificationCleared.putExtras(extrasSave);

        PendingIntent deleteIntent = PendingIntent.getBroadcast(mContext, (int)account.getId(),
                notificationCleared, PendingIntent.FLAG_UPDATE_CURRENT | 0x00200000);

        Notification notify = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(notificationDetailsIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setSound(soundUri).
                build();

        // The notification is built first but shown only if at least two minutes have passed since
        // the last clear and the app setting allows notifications.
        if (shouldSendNotif() && Globals.getNotificationAllowStatus(mContext)) {

            try {
                // If notify throws a SecurityException, it is caught and ignored, so the check
                // ends without a notification.
                notificationManager.notify(notificationId, notify);

                if(DEBUG) {
                    Log.d(TAG, "If Send");
                }
            }catch (SecurityException e ){ }


        } else {

            if(DEBUG) {
                Log.d(TAG, "Else"+ Globals.getNotificationAllowStatus(mContext));
            }
        }
    }

    private boolean shouldSendNotif() {
        long currentTimeMillis = System.currentTimeMillis();

        // 120000 ms is two minutes; for example, a clear 90 seconds ago gives 90000, which is
        // below the limit, so the result is false.
        return ((currentTimeMillis - NotificationClearedReceiver.getNotifClearedTime(mContext)) >= 120000);
    }

    private void saveData(ArrayList<Message> messageLstNew) {

        extrasSave = new Bundle();

        extrasSave.putSerializable("org.belnelor.belnelor1.messageLstNew", messageLstNew);
        extrasSave.putSerializable("org.belnelor.belnelor1.account", account.getSerial());
        extrasSave.putSerializable("org.belnelor.belnelor1.MessageIdMap", new MessageIdMap(verifiedNewMessageIdsMap));

        // Adds the headers only to the set in memory; no database write happens here.
        messageTreeSet.addAll(messageLstNew);
    }


    private CharSequence getNotificationText() {
        // Uses the verified id count, not the number of headers fetched.
        return account.getDisplayName() + " has " + verifiedNewMessageIdsMap.size() + " new emails";
    }

}
