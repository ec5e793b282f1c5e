/*
 * Shows a contact as a removable chip with a round avatar and its name, or its email when the name
 * is empty. Border and background colours come from the Globals arrays indexed by the selected
 * theme. setContact must run before a click or getContactEmail, since both read the contact. A
 * click opens the remove-contact dialog with the listener from setListener.
 */
package org.belnelor.belnelor1.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.StandardDialog;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;

public class ContactView extends LinearLayout implements View.OnClickListener {
	
	public static final String TAG = "ContactView";
	private CircleImageView iv;
	private Context context;
	private TextView tv;
	private Contact contact;
	private OnRemoveRequestedListener callback;
	
	public ContactView(Context context) {
		this(context, null);
	}
	
	public ContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_write_email, this, true);
		iv = (CircleImageView) view.findViewById(R.id.imageViewContact);
		tv = (TextView) view.findViewById(R.id.textViewContactName);
		// The avatar starts hidden.
		iv.setVisibility(View.GONE);
		iv.setCircleBackgroundColor(getResources().getColor(R.color.white));
		iv.setBorderColor(getResources().getColor(Globals.actionBarColor[Globals.getSelectedTheme(context)]));
		setOnClickListener(this);
		tv.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(context)]);
	}
	
	public ImageView getImageView() {
		return iv;
	}
	
	public TextView getTextView() {
		return tv;
	}

	@Override
	public void onClick(View v) {
		if(context instanceof Activity) {
			// Runs only when the view's context is an Activity, but the dialog is shown on
			// TabsActivity.activity. The callback is passed on even if setListener never ran.
			StandardDialog.removeContact(TabsActivity.activity, contact, callback);
		}
	}
	
	private void setupContactView() {
		String name = contact.getContactName();
		if(TextUtils.isEmpty(name)) {
			name = contact.getContactEmail();
		}
		String photo = contact.getContactPhoto();
		String contactEmailForThisContact = "";
		try {
			contactEmailForThisContact = contact.getContactEmail().split("@")[0];
		}  catch (NullPointerException e) {
		}
		// A null email or null selected account leaves the local part empty, so that contact
		// cannot match the account.
		String selectedChildAccountEmail = "";
		try {
			selectedChildAccountEmail = AppFields.getSelectedChildAccount().getUsername().split("@")[0];
		}  catch (NullPointerException e) {
		}

		// This will compare only the part of the emails before '@'
		if(!TextUtils.isEmpty(contactEmailForThisContact)
				&& contactEmailForThisContact.equalsIgnoreCase(selectedChildAccountEmail)) {
			UtilsImages.setPicWithViewTreeObserver(iv, AppFields.getSelectedChildAccount().getBase64Photo(), context);
		} else if(!TextUtils.isEmpty(photo) && photo.length() >= 20) {
			UtilsImages.setPicWithViewTreeObserver(iv, photo, context);
		} else {
			UtilsImages.setPicWithViewTreeObserver(iv, R.drawable.ic_avatar_80, context);
		}
		tv.setText(name);
	}
	
	public void setContact(Contact contact) {
		this.contact = contact;
		setupContactView();
	}
	
	public String getContactEmail() {
		return contact.getContactEmail();
	}
	
	public void setListener(OnRemoveRequestedListener callback) {
		this.callback = callback;
	}
	
	public interface OnRemoveRequestedListener {
		void onRemoveRequested(Contact contact);
	}
	
}
