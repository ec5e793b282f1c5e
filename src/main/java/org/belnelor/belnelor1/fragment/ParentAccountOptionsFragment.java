/*
 * Parent account home grid: each button's click is routed by view id to a subscription, settings
 * or mail-queue screen, the shared-contacts dialog, the avatar picker, a tutorial reset, a support
 * email or swipe-lock setup. All stored state lives in the default SharedPreferences, loaded in
 * onCreate: the parent's name, photo, username and lock-pattern flags. Creating a lock pattern
 * launches LockPatternActivity with REQ_CREATE_LOCK_PATTERN_PARENT, and onActivityResult saves the
 * returned pattern and sets lockPatternSet_new. The tutorial reset clears the per-screen "shown"
 * flags that other screens set, including per-account ones.
 */
package org.belnelor.belnelor1.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.ManageMailQueueActivity;
import org.belnelor.belnelor1.activity.SettingsActivity;
import org.belnelor.belnelor1.activity.SubscriptionActivity;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.ContactManagerDialog;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;

public class ParentAccountOptionsFragment extends TrackedActionBarFragment implements View.OnClickListener {

    public static final String TAG = "ParentAccountOptions";
    /**
     * Suffix for the parent's own per-account tutorial keys, used in place of a child username.
     */
    public static final String PARENT_ACCOUNT_NAME = "parent";

    private static final boolean DEBUG = false;

    /**
     * Global per-screen flags; resetTutorialsImpl sets each to false, and
     * ManageSafetySettingsFragment sets "safetySettingsTutorialShown" to true.
     */
    private static final String[] TUTORIAL_TAGS = {
            "createChildTutorialShown",
            "manageMailQueueTutorialShown",
            "inboxTutorialShown",
            "readMessageTutorialShown",
            "writeEmailTutorialShown",
            "safetySettingsTutorialShown",
            "chooseAccountTutorialShown",
            "mainActivityTutorialShown"
    };
    /**
     * Per-account flags, stored as prefix plus account name, e.g. "addContactTutorialShown"
     * followed by a child's username or by "parent".
     */
    private static final String[] TUTORIAL_ALL_ACCOUNTS_TAGS = {
            "addContactTutorialShown",
            "sendToNonContactTutorialShown"
    };


    /**
     * Loaded in onCreate, before onCreateView reads the name and photo from it.
     */
    private SharedPreferences prefs;

    /**
     * Kept as a field so the public setAvatarPic overloads can update it later; it is null until
     * onCreateView has run.
     */
    private Button btnAvatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Debugger.d(TAG, "Fragment onOptionsItemSelected");
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ManageChildAccountActivity) getActivity()).setFragmentLeftBackground(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_acct_options_grid,
                container, false);

        // Set name
        String name = prefs.getString("parents_name_new", "");
        TextView tv = (TextView) v.findViewById(R.id.textViewName);
        tv.setText(name);

        Button btnMngSubs = (Button) v.findViewById(R.id.btnManageSubscription);
        Button btnSwipeLck = (Button) v.findViewById(R.id.btnSwipeLock);
        Button btnSettings = (Button) v.findViewById(R.id.btnSettings);
        btnAvatar = (Button) v.findViewById(R.id.btnAvatar);
        // Must come after btnAvatar is assigned, because setAvatarPic draws into that field.
        setAvatarPic(prefs.getString("parents_photo_new", ""));
        Button btnShrdContact = (Button) v.findViewById(R.id.btnSharedContact);
        Button btnMngMailQ = (Button) v.findViewById(R.id.btnManageMailQueue);
        Button btnResetTuts = (Button) v.findViewById(R.id.btnResetTutorials);
        Button btnCstmrSpprt = (Button) v.findViewById(R.id.btnCustomerSupport);

        btnMngSubs.setOnClickListener(this);
        btnSwipeLck.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnAvatar.setOnClickListener(this);
        btnShrdContact.setOnClickListener(this);
        btnMngMailQ.setOnClickListener(this);
        btnResetTuts.setOnClickListener(this);
        btnCstmrSpprt.setOnClickListener(this);

        return v;
    }

    /**
     * Public so the hosting activity can refresh the picture after an avatar is saved; both
     * overloads need onCreateView to have run first.
     */
    public void setAvatarPic( Bitmap result ) {
        UtilsImages.setBtnPicAvatar(getActivity(), btnAvatar, result);
    }

    public void setAvatarPic( String avatarFileName ) {
        UtilsImages.setBtnPicAvatar(getActivity(), btnAvatar, avatarFileName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btnManageSubscription): {
                openSubscriptionPage();
                break;
            }
            case (R.id.btnSwipeLock): {
                swipeLockClicked();
                break;
            }
            case (R.id.btnSettings): {
                openSettingsPage();
                break;
            }
            case (R.id.btnAvatar): {
                final ManageChildAccountActivity activity = (ManageChildAccountActivity) getActivity();
                // The chosen bitmap is passed to the activity's saveParentImage, not stored by
                // this fragment.
                UtilsImages.setPictureClicked(activity, new AvatarSelectionDialog.OnAvatarSelectedListener() {
                    @Override
                    public void onAvatarSelected(Bitmap bitmap) {
                        activity.saveParentImage(bitmap);
                    }
                });
                activity.setIsParent(true);
                break;
            }
            case (R.id.btnSharedContact): {
                editSharedContacts();
                break;
            }
            case (R.id.btnManageMailQueue): {
                manageMailQueue();
                break;
            }

            case (R.id.btnResetTutorials): {
                resetTutorials();
                break;
            }
            case (R.id.btnCustomerSupport): {
                customerSupport();
                break;
            }
        }
    }

    private void customerSupport() {
        String subject = getString(R.string.support_email_subject);
        // The support body is formatted with the parent's stored username, or with an empty string
        // if none is stored.
        String body = getString(R.string.support_email_body, prefs.getString("parents_username_new", ""));
        final String email_add = "support@mail.example";
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps, and subject and body
        // go in as extras.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + email_add));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        // Skipped when the fragment is detached or its activity is finishing, since both the
        // chooser and the fallback dialog need a live activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                startActivity(Intent.createChooser(emailIntent, "Send with ..."));
            } catch (Exception e) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.customer_support)
                        .setMessage(R.string.support_backup_text)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                }).show();
            }
        }
    }

    /**
     * Asks for confirmation first; only the Yes button reaches resetTutorialsImpl, and No just
     * dismisses.
     */
    private void resetTutorials() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reset_tutorials)
                .setMessage(R.string.reset_tutorials_prompt)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetTutorialsImpl();

                            }
                        }).setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Collects every flag in one editor and commits once, so all tutorials reset together.
     */
    protected void resetTutorialsImpl() {
        SharedPreferences.Editor prefsEditor = prefs.edit();

        for (String tutorialTag : TUTORIAL_TAGS) {
            prefsEditor.putBoolean(tutorialTag, false);
        }

        DB db = new DB(getActivity());
        // Only active child accounts are covered; keys for other usernames keep their values.
        for (ChildAccount account : db.getActiveChildAccounts()) {
            for (String tutorialTag : TUTORIAL_ALL_ACCOUNTS_TAGS) {
                prefsEditor.putBoolean(tutorialTag + account.getUsername(), false);
            }
        }

        // The parent's keys use the same prefixes with PARENT_ACCOUNT_NAME as suffix.
        for (String tutorialTag : TUTORIAL_ALL_ACCOUNTS_TAGS) {
            prefsEditor.putBoolean(tutorialTag + PARENT_ACCOUNT_NAME, false);
        }

        // commit writes synchronously, so the flags are stored before the confirmation toast
        // appears.
        prefsEditor.commit();

        Toast.makeText(getActivity(), R.string.reset_tutorials_done, Toast.LENGTH_SHORT).show();
    }

    private void manageMailQueue() {
        Intent intent = new Intent(getActivity(),
                ManageMailQueueActivity.class);
        startActivity(intent);
    }

    private void editSharedContacts() {
        ContactManagerDialog dialog = ContactManagerDialog.newInstance(ContactManagerDialog.State.PARENT_SHARED_CONTACTS);
        dialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
    }

    private void openSubscriptionPage() {
        Intent intent = new Intent(getActivity(),
                SubscriptionActivity.class);
        startActivity(intent);
    }

    private void openSettingsPage() {
        Intent intent = new Intent(getActivity(),
                SettingsActivity.class);
        startActivity(intent);
    }

    private void swipeLockClicked() {
        // lockPatternSet_new decides between the reset dialog for an existing pattern and the
        // first-time prompt.
        if (prefs.getBoolean("lockPatternSet_new", false)) {
            // lock pattern already set, so ask to reset
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    getActivity());

            // Three choices: Reset creates a new pattern, Keep only dismisses, and Cancel clears
            // the set flag.
            dialogBuilder
                    .setTitle(R.string.lock_pattern_option_title)
                    .setMessage(R.string.lock_pattern_reset_prompt)
                    .setPositiveButton(R.string.lock_pattern_reset,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    createLockPattern();
                                }
                            })
                    .setNegativeButton(R.string.lock_pattern_keep,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setNeutralButton(R.string.lock_pattern_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    cancelLockPattern();
                                }
                            });
            dialogBuilder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setMessage(R.string.lock_pattern_option_prompt)
                    .setTitle(R.string.lock_pattern_option_title)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createLockPattern();
                                }
                            }).setNegativeButton("No",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the parent's create-pattern request is handled here; results for any other request
        // code just go to super.
        if (requestCode == REQ_CREATE_LOCK_PATTERN_PARENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The pattern comes back as a char array and is stored as a String next to the
                // flag, both in one commit.
                char[] pattern = data
                        .getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                // Write to preferences when it is parent who has created the
                // lock pattern
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("parent_saved_lockpattern_new", new String(pattern));
                editor.putBoolean("lockPatternSet_new", true);
                editor.commit();

                Toast.makeText(getActivity(), "Lock Pattern has been set",
                        Toast.LENGTH_SHORT).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the flag is cleared; parent_saved_lockpattern_new keeps its last value.
     */
    private void cancelLockPattern() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("lockPatternSet_new", false);
        prefsEditor.commit();
    }

    /**
     * Request code checked in onActivityResult to pick out the pattern-creation result.
     */
    public static final int REQ_CREATE_LOCK_PATTERN_PARENT = 1;

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult; a
     * cancelled creation leaves the preferences as they were.
     */
    private void createLockPattern() {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
                null, getActivity(), LockPatternActivity.class);
        startActivityForResult(intent,
                REQ_CREATE_LOCK_PATTERN_PARENT);
    }
}
