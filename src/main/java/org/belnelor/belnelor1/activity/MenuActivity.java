/*
 * Shows the control panel for the currently selected child account and carries out what each row
 * asks for. onCreate restores the two toggles from Globals, applies the theme through
 * actionBarSetting and loads the first active child from the DB into AppFields. A new avatar
 * arrives by one of two paths: the picker dialog's callback, or onActivityResult for camera,
 * gallery and UCrop results. Both paths end in updateUserImage, which saves the bitmap and redraws
 * the circular avatar. The static onThemeSelectListener lets a theme change rerun actionBarSetting
 * on the live instance.
 */
package org.belnelor.belnelor1.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.AvatarUpdatedDialog;
import org.belnelor.belnelor1.dialog.ContactManagerDialogNew;
import org.belnelor.belnelor1.dialog.ThemeSelectDialog;
import org.belnelor.belnelor1.listner.OnThemeSelectListener;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.SoapObject;

/**
 * This activity is responsible for the following:
 * 1. changing child's avatar
 * 2. managing contacts
 * 3. changing BelneLor's theme and appearance
 * 4. changing login allow status
 * 5. changing notification policy
 * 6. allowing parents to get in touch with customer support
 * 7. logging out
 */
public class MenuActivity extends BaseClass implements View.OnClickListener, SoapCall.OnSoapCallCompleteListener, OnThemeSelectListener {
    private static final boolean DEBUG = true;
    public static final String TAG = "MenuActivity";

    Context context;
    CircleImageView ivAvatar,ivAvatarCamera;
    TextView tvKidName;
    RelativeLayout rvLogout;
    private ToggleButton tbNotification;
    private ToggleButton tbCheck;
    // ArrayList object for storing list of Child accounts
    List<ChildAccount> childAccounts = new ArrayList<>();
    /**
     * Static so it can be reached without a reference to this activity. onCreate sets it, and
     * onDestroy clears it only if it still points at this instance, so a newer instance's
     * registration is kept.
     */
    public static OnThemeSelectListener onThemeSelectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        context=this;
        onThemeSelectListener=this;
        tvKidName=(TextView) findViewById(R.id.tvKidName);
        ivAvatar=(CircleImageView) findViewById(R.id.ivAvatar);
        ivAvatarCamera=(CircleImageView) findViewById(R.id.ivAvatarCamera);

        ivAvatar.setOnClickListener(this);

        findViewById(R.id.rvBackgroundColor).setOnClickListener(this);
        findViewById(R.id.rvContacts).setOnClickListener(this);
        findViewById(R.id.rvContactUs).setOnClickListener(this);
        findViewById(R.id.rvNotifications).setOnClickListener(this);
        rvLogout=(RelativeLayout)findViewById(R.id.rvLogout);
        rvLogout.setOnClickListener(this);

        tbNotification=(ToggleButton)findViewById(R.id.tbNotification);
        tbCheck=(ToggleButton)findViewById(R.id.tbCheck);

        // The checked states are restored before the listeners are attached, so restoring them
        // does not fire the listeners and write the values back.
        tbNotification.setChecked(Globals.getNotificationAllowStatus(this));
        tbCheck.setChecked(Globals.getLoginAllowStatus(this));
        if (Globals.getNotificationAllowStatus(this)) {
            tbNotification.setBackgroundResource(R.drawable.notification_on);
        } else {
            tbNotification.setBackgroundResource(R.drawable.notification_off);
        }
        if (Globals.getLoginAllowStatus(this)) {
            tbCheck.setBackgroundResource(R.drawable.notification_on);
        } else{
            tbCheck.setBackgroundResource(R.drawable.notification_off);
        }

        // Each flip is saved at once and swaps the background, so the stored status and the
        // drawable stay in step.
        tbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Globals.saveNotificationAllowStatus(context, isChecked);
                if(isChecked){
                    tbNotification.setBackgroundResource(R.drawable.notification_on);
                }else{
                    tbNotification.setBackgroundResource(R.drawable.notification_off);
                }
                }
        });

        tbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Globals.saveLoginAllowStatus(context, isChecked);
                if(isChecked){
                    tbCheck.setBackgroundResource(R.drawable.notification_on);
                }else{
                    tbCheck.setBackgroundResource(R.drawable.notification_off);
                }

            }
        });



        // Must run after the views above are bound, because actionBarSetting styles rvLogout,
        // ivAvatar and ivAvatarCamera. It also runs before showFirstChildAccount replaces the
        // avatar image.
        actionBarSetting();
        showFirstChildAccount();

    }

    /**
     * The selected theme index from Globals picks the entry in both btnBgArray and actionBarColor,
     * so the logout button, avatar border and camera badge share one theme. Each call, including
     * every one from onThemeSelect, inflates a new custom action bar view and replaces the
     * previous one.
     */
    public void actionBarSetting(){
        rvLogout.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(this)]);
        UtilsImages.setActionBarBackground(getSupportActionBar(),this);
        ivAvatar.setCircleBackgroundColor(getResources().getColor(R.color.white));
        ivAvatar.setBorderColor(getResources().getColor(Globals.actionBarColor[Globals.getSelectedTheme(context)]));
        ivAvatarCamera.setImageResource(Globals.actionBarColor[Globals.getSelectedTheme(context)] );


        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);

        // btnBack and tvTitle live inside the custom view, so these lookups work only after
        // setCustomView has attached it.
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView  tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.control_panel);

        // remove the toolbar's padding and insets around the custom view
        Toolbar parent =(Toolbar) v.getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home entry closes the screen in the same way as the custom back button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    * --------------------------- change Avatar ------------------------------------------
    * */
    private void changeUserImage(){
        // Whatever bitmap the selection dialog returns goes through the same updateUserImage path
        // that activity results use.
        UtilsImages.setPictureClicked(this, new AvatarSelectionDialog.OnAvatarSelectedListener() {
            @Override
            public void onAvatarSelected(Bitmap bitmap) {
                updateUserImage(bitmap);
            }
        }, true, ivAvatar);

    }

    /**
     * Persists the new picture for the selected child and then redraws ivAvatar from that bitmap.
     * The bitmap must not be null, because it is compressed here.
     */
    public void updateUserImage(Bitmap bitmap){

        ChildAccount child = AppFields.getSelectedChildAccount();
        UtilsImages.setChildImage(this, child, bitmap, this);

        // The changed child object is stored again as the selection, so later readers of AppFields
        // see the new picture.
        AppFields.setSelectedChildAccount(child);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. The bytes only feed Glide
        // for decoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        // circular image
        Glide.with(context).load(stream.toByteArray()).asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(ivAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // centerCrop followed by a circular RoundedBitmapDrawable gives a round
                        // avatar of the view's size.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivAvatar.setImageDrawable(circularBitmapDrawable);
                    }
                });

        //Dialog to show the Your avatar has been updated
        try {
            // show() throws IllegalStateException once the activity state is saved, which can
            // happen when the result arrives late. The exception is only logged, so the update
            // itself still counts.
            AvatarUpdatedDialog userDialog = new AvatarUpdatedDialog();
            userDialog.show(getSupportFragmentManager(), "contactManagerDialog");
        } catch (IllegalStateException e) {
            Debugger.d(TAG, "Exception", e);
        }
    }
    //to display Username and ChildAvatar of first child account which is selected by default
    private void showFirstChildAccount(){
        childAccounts = new DB(this).getActiveChildAccounts();
        //setting default position of child account selected
        AppFields.setSelectedChildAccount(childAccounts.get(0));
        tvKidName.setText(""+childAccounts.get(0).getUsername());
        String picStr=childAccounts.get(0).getBase64Photo();
        Debugger.d(TAG, "picStr: " + picStr);
        // With no stored photo, the avatar keeps the image from the layout.
        if(picStr!=null) {
            UtilsImages.setPicWithViewTreeObserver(ivAvatar, picStr, context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.rvBackgroundColor:
                ThemeSelectDialog userDialog = new ThemeSelectDialog();
                userDialog.show(getSupportFragmentManager(), "contactManagerDialog");
                break;
            case  R.id.rvContacts:
                Intent intent = new Intent(this,AddContactActivity.class);
                // The extra marks the contact screen as opened from this menu.
                intent.putExtra("ContactAddStatus", ContactManagerDialogNew.ContactAddStatus.FROM_MENU);
                startActivity(intent);
                break;
            case  R.id.rvContactUs:
                contactUs();
                break;
            case  R.id.rvLogout:
                logout();
                break;
            case R.id.ivAvatar:
                changeUserImage();
                break;
        }
    }
    private void logout() {
        // The list is read again here rather than taken from the field, so a logout sees the
        // current DB state. With no active accounts nothing happens.
        List<ChildAccount> childAccounts = new DB(this).getActiveChildAccounts();

        if (childAccounts.size() > 0){
            AppFields.setSelectedChildAccount(childAccounts.get(0));
            ChildAccount accountToDelete = AppFields.getSelectedChildAccount();
            DB db= new DB(context);
            // Only the first active account is removed. Its stored child username and password are
            // then blanked, and commit writes them synchronously before MainActivity starts.
            db.deleteChildAccountByUsername(accountToDelete);
            SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("child_username_new", "");
            editor.putString("child_password_new","");
            editor.commit();
            Intent in=new Intent(context,MainActivity.class);
            startActivity(in);
            finish();
            // finish() does not stop this method, so the notification status is still reset to on
            // after the screen is closed.
            Globals.saveNotificationAllowStatus(context, true);
        }
    }

    /**
     * The support mail body is filled in with the parent username from preferences, or an empty
     * string if none is stored.
     */
    private void contactUs() {
        String subject = getString(R.string.support_email_subject);
        String body = getString(R.string.support_email_body, PreferenceManager.getDefaultSharedPreferences(context).getString("parents_username_new", ""));

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@mail.example"));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        if (this != null && !isFinishing()) {
            try {

                this.startActivity(Intent.createChooser(intent, "Send with ..."));
            } catch (Exception e) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.customer_support)
                        .setMessage(R.string.support_backup_text)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * No SOAP results are handled on this screen. The method exists for the listener interface.
     */
    @Override
    public void postSoapCall(SoapObject soapObject, int requestCode) {
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.d(TAG, "onActivityResult called");
        Debugger.d(TAG, "requestCode: " + requestCode);
        // UtilsImages decides from requestCode whether the result is an image. On RESULT_OK the
        // image goes to updateUserImage. Any result other than cancelled shows the intent's
        // error_msg extra as a toast.
        UtilsImages.handleActivityResult(new UtilsImages.OnImageReturnedListener() {
            @Override
            public void onImageReturned(Bitmap bitmap) {
                Debugger.d(TAG, "onImageReturned: " + bitmap);
                if (resultCode == RESULT_OK) {
                    updateUserImage(bitmap);
                } else if (resultCode != RESULT_CANCELED) {
                    String error = data.getStringExtra("error_msg");
                    Toast.makeText(MenuActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }, this, requestCode, resultCode, data);

        // UCrop results are handled separately. The output URI is decoded to a bitmap twice, once
        // for the log and once for the update.
        if (requestCode == UCrop.REQUEST_CROP) {
            Debugger.d("handleActivity", "Activity Data: " + data);
            if (resultCode == RESULT_OK && data != null) {
                final Uri resultUri = UCrop.getOutput(data);

                Debugger.d("handleActivity", "Activity Data: " + resultUri);
                Debugger.d("handleActivity", "Activity uriToBitmap: " + Globals.uriToBitmap(this, resultUri));
                updateUserImage(Globals.uriToBitmap(this, resultUri));
            }
        }
    }

    @Override
    public void onThemeSelect() {
        // Reapplies the theme colours after a theme is picked, without recreating the activity.
        actionBarSetting();
    }

    @Override
    protected void onDestroy() {
        // The static listener is this screen's alone; a finished screen is not kept by it.
        if (onThemeSelectListener == this) onThemeSelectListener = null;
        super.onDestroy();
    }
}
