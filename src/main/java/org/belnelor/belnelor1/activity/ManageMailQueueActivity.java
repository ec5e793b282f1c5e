/*
 * Lets a parent review mail held in a queue for their children and approve or deny it, either per
 * message or all at once. On create it builds the list, then sends one get-queue request (task 39)
 * for each active child account stored locally. postSoapCall counts those replies, closing the
 * progress dialog after the last one and appending each batch to the adapter. Checking a row adds
 * it to selectedMessages and rebuilds the action bar, which shows selection actions only while
 * something is selected. Approve/deny requests (tasks 40 and 41) come back to postSoapCall, which
 * clears the selection and marks rows removed.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.adapter.ManageMailQueueAdapter;
import org.belnelor.belnelor1.adapter.NewMessageListAdapter;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.fragment.ReadMessageFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.task.WaitAndDoXTask;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ManageMailQueueActivity extends AppCompatActivity implements SoapCall.OnSoapCallCompleteListener {

    private final static String TAG = "ManageMailQueueActivity";
    private final static boolean DEBUG = true;

    /**
     * True when the layout has a fragmentRight pane. Opened messages are then shown beside the
     * list instead of in a new activity.
     */
    private boolean multipane;
    private ListView listView;
    private ManageMailQueueAdapter listAdapter;
    /**
     * Insertion-ordered, so per-message requests go out in the order the rows were checked; adding
     * the same message twice keeps one entry.
     */
    private Set<Message> selectedMessages;

    /**
     * childrenSize is the number of task-39 requests sent and childrenLoaded counts their replies.
     * With 3 children, the dialog closes when childrenLoaded reaches 3.
     */
    private int childrenSize, childrenLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate");

        Debugger.d("ActName", "ManageMailQueueActivity");
        setContentView(R.layout.activity_manage_mail_queue);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setMultiPane();
        if(multipane) UtilsImages.setBackground(this);

        selectedMessages = new LinkedHashSet<Message>();
        // Every check change rebuilds the options menu so it switches between the selected and
        // none-selected actions.
        NewMessageListAdapter.OnMessageSelectedListener checkListener = new NewMessageListAdapter.OnMessageSelectedListener(){
            @Override
            public void messageSelected(Message m, boolean isSelected) {
                Debugger.d(TAG, "messageSelected");
                if(isSelected) selectedMessages.add(m);
                else {
                    selectedMessages.remove(m);
                }
                supportInvalidateOptionsMenu();
            }
        };

        NewMessageListAdapter.MyOnItemClickListener itemClickListener = new NewMessageListAdapter.MyOnItemClickListener(){
            @Override
            public void onItemClicked(Message m, int position) {
                if(m != null) {
                    Debugger.d(TAG, "message.isEmpty()" + m.isEmpty());
                }
                // Empty messages are not opened. Queued mail is shown as if it were in an Inbox
                // folder with id "0".
                if(m != null && !m.isEmpty()) {
                    Debugger.d(TAG, "open message, position: " + position);
				    Folder f = new Folder("0","Inbox");
                    if(multipane){
                        setupReadMessageFrag(m, f);
                    }else {
                        // The single-pane reader gets a one-element list, so paging inside it can
                        // only show this message, at position 0.
                        ArrayList<Message> mList = new ArrayList<Message>();
                        mList.add(m);
                        Utils.openMessageActivity(
								ManageMailQueueActivity.this, mList, 0, f, true);
                    }
                }
            }
        };

        listAdapter = new ManageMailQueueAdapter(this, checkListener, itemClickListener, multipane);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(listAdapter);

        TextView emptyView = (TextView)findViewById(R.id.textViewEmpty);
        listView.setEmptyView(emptyView);

        getMailQueue();
    }

    /**
     * Records in the default preferences that the tutorial has been shown.
     */
    private void markTutorialShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String prefName = "manageMailQueueTutorialShown";

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, true);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        Debugger.d(TAG, "onCreateOptionsMenu");

        // Items already in the menu are hidden before the new menu is inflated. The items-selected
        // menu is then made fully visible, so the menu always matches whether anything is
        // selected.
        for(int i = 0; i < menu.size(); i++){
            menu.getItem(i).setVisible(false);
        }
        if(selectedMessages.size() > 0){
            inflater.inflate(R.menu.manage_mail_queue_items_selected, menu);
            for(int i = 0; i < menu.size(); i++){
                menu.getItem(i).setVisible(true);
            }
        }else inflater.inflate(R.menu.manage_mail_queue_none_selected, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debugger.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, ManageChildAccountActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            // The "all" actions break instead of returning, so after the request is sent the
            // result comes from super.onOptionsItemSelected.
            case R.id.action_approve_all:
                approveDenyAll(true);
                break;
            case R.id.action_approve_selected:
                approveDenySelected(true);
                return true;
            case R.id.action_deny_all:
                approveDenyAll(false);
                break;
            case R.id.action_deny_selected:
                approveDenySelected(false);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
        }
        return super.onOptionsItemSelected(item);
    }

    private void approveDenyAll(boolean isApprove){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String email = prefs.getString("parents_username_new", "");
        String password = prefs.getString("parents_password_new", "");
        // The server takes the decision as a flag string: "Y" to approve, "N" to deny.
        String approveDenyFlag = isApprove ? "Y" : "N";

        PropertyInfo[] pi = BelneLorPropertyInfoRequest.getApproveDenyAllQueueMessagePropertyInfo(email, password, approveDenyFlag);
        // 41: approve/deny all queued messages
        new BelneLorSoapCall(this, this, pi, 41);
    }

    private void approveDenySelected(boolean isApprove){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String email = prefs.getString("parents_username_new", "");
        String password = prefs.getString("parents_password_new", "");
        String approveDenyFlag = isApprove ? "Y" : "N";

        // Sends a separate task-40 request per selected message. Integer.parseInt throws
        // NumberFormatException if a mail id is not numeric.
        for(Message m: selectedMessages){
            int mailId = Integer.parseInt(m.getMailId());

            PropertyInfo[] pi = BelneLorPropertyInfoRequest.getApproveDenyQueueMessagePropertyInfo(
                    email, password, m.getMailTo(), mailId, approveDenyFlag);
            // 40: approve/deny one queued message
        new BelneLorSoapCall(this, this, pi, 40);
        }
    }

    private void setMultiPane() {
        if (findViewById(R.id.fragmentRight) != null) {
            multipane = true;
        } else {
            multipane = false;
        }
    }

    /**
     * Used only in the two-pane layout; it replaces the right pane without a back-stack entry, so
     * Back does not step through opened messages.
     */
    private void setupReadMessageFrag(Message m, Folder f){
        ReadMessageFragment readMessageFrag = ReadMessageFragment.newInstance(m, f, multipane, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentRight, readMessageFrag).commit();
    }

    private void getMailQueue(){
        // Credentials come from default preferences and fall back to empty strings when absent.
        MyProgressDialog.start(this, "", getString(R.string.loading));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String email = prefs.getString("parents_username_new", "");
        String password = prefs.getString("parents_password_new", "");
        DB db = new DB(this);
        PropertyInfo pi[] = null;

        List<ChildAccount> children = db.getActiveChildAccounts();
        childrenSize = children.size();
        childrenLoaded = 0;
        // no calls will complete, so nothing else would close the dialog
        if(childrenSize == 0){
            MyProgressDialog.stop();
        }
        for(int i = 0; i < childrenSize; i++){
            String childEmail = children.get(i).getUsername();
            // Each child's request asks for at most 100 queued messages starting at position 0; no
            // further pages are requested.
            int startPos = 0;
            int pageChunk = 100;
            pi = BelneLorPropertyInfoRequest.getMailQueuePropertyInfo(email, password, childEmail, startPos, pageChunk);
            // 39: get mail queue
            new BelneLorSoapCall(this, this, pi, 39);
        }
    }

    @Override
    public void postSoapCall(final SoapObject result, int task) {
        switch (task) {
            case 39:
                // Replies may arrive in any order. Only the count matters, and the dialog closes
                // when it equals the number of requests sent.
                childrenLoaded++;
                if(childrenLoaded == childrenSize){
                    MyProgressDialog.stop();
                }
                BelneLorSoapResponse resp = new BelneLorSoapResponse(this, result);
                ArrayList<Message> messages = resp.getMailQueueResponse();
                Debugger.d(TAG, "postSoapCall GET_MAIL_QUEUE");
                for(Message m : messages) {
                	Debugger.d(TAG, m.toString());
				}
                // Each child's batch is appended, so the list grows as replies arrive.
                listAdapter.addMessages(messages);
                // The tutorial step is delayed 100 ms through WaitAndDoXTask, and it runs only
                // once the list holds at least one message.
                if(!listAdapter.isEmpty()){
 					new WaitAndDoXTask(100, new WaitAndDoXTask.DoXListener() {
						@Override
						public void doX() {
							markTutorialShown();
						}
					}).execute();
                }
                break;
            case 40:
                BelneLorSoapResponse resp1 = new BelneLorSoapResponse(this, result);
                String s = resp1.getApproveDenyMailQueueMessageResponse();
                Debugger.d(TAG, "result: " + s);
                // Each task-40 reply clears the whole selection, marks the adapter's removed rows
                // and rebuilds the menu back to the none-selected actions.
                selectedMessages.clear();
                listAdapter.markRemoved();
                supportInvalidateOptionsMenu();
                break;
            case 41:
                BelneLorSoapResponse resp2 = new BelneLorSoapResponse(this, result);
                String s2 = resp2.getApproveDenyAllQueueMessagesResponse();
                Debugger.d(TAG, "result: " + s2);
                selectedMessages.clear();
                // After an all-at-once decision every row is marked removed, not just the checked
                // ones.
                listAdapter.markAllRemoved();
                supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
    }
}
