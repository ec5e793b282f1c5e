/*
 * Builds and shows modal popups from static helpers, either as a stock AlertDialog with OK or
 * OK/Cancel buttons or as a full-screen translucent Dialog inflated from an app layout. The custom
 * popups take their panel and button backgrounds from Globals.popupBgArray and Globals.btnBgArray,
 * indexed by the theme that Globals.getSelectedTheme returns for the activity. Every helper makes
 * its popup non-cancelable, so only its own buttons close it. Every helper also shows the popup
 * only while the activity is not finishing, and it swallows a BadTokenException so that a window
 * which has already gone away does not crash the app.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.view.ContactView;

public class StandardDialog {

	public static final boolean DEBUG = false;
	public static final String TAG = "StandardDialog";
	/**
	 * alertID picks the button set; a value other than ALERT_OK or ALERT_OK_CANCEL matches no
	 * case, so no dialog is shown.
	 */
	public static final int ALERT_OK = 1; // Bezeichner für einen Alertdialog in der Form: Nur "Ok"-Button anzeigen
	public static final int ALERT_OK_CANCEL = 3; // Bezeichner für einen Alertdialog in der Form: "Ok"- und "Abbrechen"- Button anzeigen

	/**
	 * When okListener is null, the OK button falls back to a listener that only cancels the
	 * dialog. The caller's listener replaces that fallback, so closing the dialog is then left to
	 * the DialogInterface that the builder's button passes in.
	 */
	public static void ShowAlertMessage(int alertID, Activity activity, String title, String message, DialogInterface.OnClickListener okListener) {

		switch (alertID) {
		case ALERT_OK_CANCEL:
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);

			ad.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, (okListener != null) ? okListener : new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			if (!activity.isFinishing()) {
				try {
					ad.show();
				} catch (WindowManager.BadTokenException e) {
				} // to avoid a crash
			}

			break;

		// The single OK button is registered in the builder's negative slot and still uses the
		// caller's listener when one is given.
		case ALERT_OK:
			AlertDialog.Builder ad_ = new AlertDialog.Builder(activity);

			ad_.setTitle(title).setMessage(message).setCancelable(false).setNegativeButton(R.string.ok, (okListener != null) ? okListener : new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = ad_.create();

			if (!activity.isFinishing()) {
				try {
					alertDialog.show();
				} catch (WindowManager.BadTokenException e) {
				} // to avoid a crash
			}
			break;
		}
	}
	
	/**
	 * Asks the user to confirm a removal. callback receives contact only when OK is tapped, after
	 * the dialog has been cancelled; Cancel closes the dialog without calling back.
	 */
	public static void removeContact(final Activity activity,final Contact contact, final ContactView.OnRemoveRequestedListener callback){
		final Dialog dialog=new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.remove_contact_layout);
		dialog.setCancelable(false);
		((LinearLayout)dialog.findViewById(R.id.llPopup)).setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(activity)]);
		TextView tvOk=(TextView)dialog.findViewById(R.id.tvOk);
		tvOk.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(activity)]);
		TextView tvCancel=(TextView)dialog.findViewById(R.id.tvCancel);
		tvCancel.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(activity)]);
		
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				callback.onRemoveRequested(contact);
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		if (!activity.isFinishing()) {
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
			} // to avoid a crash
		}
	}

	/**
	 * Themed variant whose OK starts picture selection through UtilsImages.setPictureClicked with
	 * avatarListener and then dismisses the dialog. For an alertID outside the two constants, the
	 * dialog is built and themed but never shown.
	 */
	public static void ShowAlertMessage(int alertID, final FragmentActivity context, String title, String message, final AvatarSelectionDialog.OnAvatarSelectedListener avatarListener) {
		final Dialog dialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_contatc_layout);
		dialog.setCancelable(false);
		((LinearLayout)dialog.findViewById(R.id.llPopup)).setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(context)]);
		TextView tvTitle=(TextView)dialog.findViewById(R.id.tvTitle);
		TextView tvOk=(TextView)dialog.findViewById(R.id.tvOk);
		tvOk.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(context)]);
		TextView tvCancel=(TextView)dialog.findViewById(R.id.tvCancel);
		tvCancel.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(context)]);
		TextView tvDesc=(TextView)dialog.findViewById(R.id.tvDesc);

		switch (alertID) {
		case ALERT_OK_CANCEL:
			if (!context.isFinishing()) {
				try {
					// The dialog is shown before its texts and listeners are set. Those views
					// already belong to the shown window, so the later calls still update what the
					// user sees.
					dialog.show();
				} catch (WindowManager.BadTokenException e) {
				} // to avoid a crash
			}

			tvTitle.setText(title);
			tvDesc.setText(message);
			tvOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilsImages.setPictureClicked(context, avatarListener);
					dialog.dismiss();
				}
			});
			
			tvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;

		case ALERT_OK:
			if (!context.isFinishing()) {
				try {
					dialog.show();
				} catch (WindowManager.BadTokenException e) {
				} // to avoid a crash
			}
			tvTitle.setText(title);
			tvDesc.setText(message);
			tvOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilsImages.setPictureClicked(context, avatarListener);
					dialog.dismiss();
				}
			});
			
			// With ALERT_OK only the OK button is wanted, so Cancel is removed from the layout
			// rather than just hidden.
			tvCancel.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Plain themed message box built from the same layout as the avatar variant. Both OK and
	 * Cancel do nothing but dismiss it.
	 */
	public static void ShowAlertMessage(final Activity context, String title, String message) {
		final Dialog dialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_contatc_layout);
		dialog.setCancelable(false);
		((LinearLayout)dialog.findViewById(R.id.llPopup)).setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(context)]);
		TextView tvTitle=(TextView)dialog.findViewById(R.id.tvTitle);
		TextView tvOk=(TextView)dialog.findViewById(R.id.tvOk);
		tvOk.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(context)]);
		TextView tvDesc=(TextView)dialog.findViewById(R.id.tvDesc);
		TextView tvCancel=(TextView)dialog.findViewById(R.id.tvCancel);
		tvCancel.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(context)]);

		tvTitle.setText(title);
		tvDesc.setText(message);
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (!context.isFinishing()) {
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
			} // to avoid a crash
		}
	}

} // END: class StandardDialog
