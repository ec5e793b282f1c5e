package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.StandardDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.view.MyViewTreeObserver;
import org.belnelor.belnelor1.view.UrlDrawable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Pictures: avatars of children, the parent and contacts, pictures from the camera or the gallery,
 * Base64 text and back, themed backgrounds, and images inside HTML mail.
 * <p>
 * Camera and gallery pictures are started for result from the activity (or, for openGallery, the
 * fragment) with REQUEST_CAMERA (10) and REQUEST_GALLERY (11); the host passes its results to
 * handleActivityResult, which returns the picture to an OnImageReturnedListener. Where the host
 * handles UCrop's REQUEST_CROP itself (the write-mail tab and the child's menu), the picture goes
 * to the crop screen first and comes back as the crop result instead.
 */
public class UtilsImages {
	public static final String TAG = "UtilsImages";
	private static final boolean DEBUG = false;

	public static final int REQUEST_CAMERA = 10;
	public static final int REQUEST_GALLERY = 11;

	/**
	 * Authority of util.GenericFileProvider in the manifest. Its paths (res/xml/file_paths) must
	 * cover the cache sub-directory CAMERA_DIR, where the camera writes its picture.
	 */
	public static final String FILE_PROVIDER_AUTHORITY = "org.belnelor.belnelor1.fileprovider";
	private static final String CAMERA_DIR = "camera";
	private static final String CAMERA_FILE = "camera_picture.jpg";

	/**
	 * Camera and gallery pictures are brought down to at most this many pixels on the longer side
	 * before they are handed on, since they end up as Base64 text in the database and in requests.
	 */
	private static final int MAX_PICTURE_SIZE = 600;

	/**
	 * Size of the avatar put on an avatar button.
	 */
	private static final int AVATAR_BUTTON_DP = 64;

	/**
	 * Whether the next camera or gallery picture goes through the crop screen. Set by every way
	 * into the camera or the gallery.
	 */
	private static boolean cropImage = false;

	public interface OnImageReturnedListener {
		void onImageReturned(Bitmap bitmap);
	}

	/*
	 * ----------------------------- pictures in views -----------------------------
	 */

	/**
	 * Shows the Base64 picture in the view once the view has a size, decoded no larger than needed.
	 * Null, empty or undecodable text leaves the view as it is.
	 */
	public static void setPicWithViewTreeObserver(final ImageView imageView, final String base64, Context context) {
		if (TextUtils.isEmpty(base64)) {
			return;
		}
		new MyViewTreeObserver(imageView, new MyViewTreeObserver.ViewTreeCompleteListener() {
			@Override
			public void onViewTreeComplete() {
				Bitmap bitmap = decodeBase64(base64, imageView.getWidth(), imageView.getHeight());
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Shows the drawable in the view once the view has a size (the same order as the Base64 form,
	 * so a later call is not overwritten by an earlier one).
	 */
	public static void setPicWithViewTreeObserver(final ImageView imageView, final int drawableRes, Context context) {
		new MyViewTreeObserver(imageView, new MyViewTreeObserver.ViewTreeCompleteListener() {
			@Override
			public void onViewTreeComplete() {
				imageView.setImageResource(drawableRes);
			}
		});
	}

	public static void setIvPicAvatar(Context context, ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The account's photo, or the default avatar when there is no account or no photo.
	 */
	public static void setIvPicAvatar(Context context, ImageView imageView, ChildAccount account) {
		if (account != null && !TextUtils.isEmpty(account.getBase64Photo())) {
			setPicWithViewTreeObserver(imageView, account.getBase64Photo(), context);
		} else {
			setPicWithViewTreeObserver(imageView, R.drawable.ic_avatar_80, context);
		}
	}

	public static void setBtnPicAvatar(Context context, Button button, ChildAccount account) {
		if (account != null) {
			setBtnPicAvatar(context, button, account.getBase64Photo());
		}
	}

	public static void setBtnPicAvatar(Context context, Button button, String base64) {
		if (!TextUtils.isEmpty(base64)) {
			setBtnPicAvatar(context, button, convertPicStrToBitmap(base64));
		}
	}

	/**
	 * Puts the picture above the button's text, AVATAR_BUTTON_DP square.
	 */
	public static void setBtnPicAvatar(Context context, Button button, Bitmap bitmap) {
		if (bitmap == null || button == null) {
			return;
		}
		int size = Utils.convertDpToPixel(AVATAR_BUTTON_DP);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
		Drawable drawable = new BitmapDrawable(context.getResources(), scaled);
		button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	/**
	 * Gives the activity's layout the background of the selected theme.
	 */
	public static void setBackground(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
			setBackground(((ViewGroup) content).getChildAt(0), activity);
		} else {
			activity.getWindow().setBackgroundDrawableResource(Globals.bgArray[Globals.getSelectedTheme(activity)]);
		}
	}

	public static void setBackground(View view, Context context) {
		if (view != null) {
			view.setBackgroundResource(Globals.bgArray[Globals.getSelectedTheme(context)]);
		}
	}

	/**
	 * Colours the action bar with the selected theme's colour.
	 */
	public static void setActionBarBackground(ActionBar actionBar, Activity activity) {
		int color = ContextCompat.getColor(activity, Globals.actionBarColor[Globals.getSelectedTheme(activity)]);
		actionBar.setBackgroundDrawable(new ColorDrawable(color));
	}

	/*
	 * ----------------------------- conversions -----------------------------
	 */

	/**
	 * Compresses the bitmap and returns it as Base64 text on one line. reduceQuality is set for
	 * photos and pictures the user makes (a JPEG then gets quality 60, like the crop screen's
	 * output) and left off for the app's own icons, which keep quality 100. PNG ignores the quality.
	 */
	public static String bitmapToBase64Str(Bitmap.CompressFormat format, Bitmap bitmap, boolean reduceQuality) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, reduceQuality ? 60 : 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Decodes Base64 text to a bitmap; null when the bytes are not a picture.
	 */
	public static Bitmap convertPicStrToBitmap(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Scales to the given width, keeping the aspect ratio.
	 */
	public static Bitmap scaleToFitWidth(Bitmap bitmap, int width) {
		float factor = width / (float) bitmap.getWidth();
		int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes Base64 text, sampled down towards the given size (0 means no limit); null when it is
	 * not a picture.
	 */
	private static Bitmap decodeBase64(String base64, int reqWidth, int reqHeight) {
		byte[] bytes;
		try {
			bytes = Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			if (DEBUG) Debugger.d(TAG, "not Base64: " + e.getMessage());
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * The largest power of two that keeps the picture at least the requested size.
	 */
	private static int getSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sampleSize;
		}
		while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Brings the picture down to MAX_PICTURE_SIZE on its longer side.
	 */
	private static Bitmap limitSize(Bitmap bitmap) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= MAX_PICTURE_SIZE) {
			return bitmap;
		}
		float factor = MAX_PICTURE_SIZE / (float) longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}

	/*
	 * ----------------------------- avatars -----------------------------
	 */

	/**
	 * The photo stored for the contact with this address in the account's contacts, or null.
	 */
	public static String getContactPic(Context context, ChildAccount account, String email) {
		if (email == null) {
			return null;
		}
		// ContactDB keeps addresses lowercased.
		Contact contact = new ContactDB(context).getContact(account, email.toLowerCase(Locale.US));
		return (contact == null) ? null : contact.getContactPhoto();
	}

	/**
	 * Asks whether to change the contact's picture; OK opens the picture choice (setPictureClicked)
	 * with the listener.
	 */
	public static void changeContactImageInit(FragmentActivity activity, Contact contact, AvatarSelectionDialog.OnAvatarSelectedListener listener) {
		String name = (contact == null) ? "" : contact.getContactName();
		String message = TextUtils.isEmpty(name) ? activity.getString(R.string.contact_picture_question)
				: activity.getString(R.string.contact_picture_question_named, name);
		StandardDialog.ShowAlertMessage(StandardDialog.ALERT_OK_CANCEL, activity,
				activity.getString(R.string.set_picture), message, listener);
	}

	public static void setPictureClicked(FragmentActivity activity, AvatarSelectionDialog.OnAvatarSelectedListener listener) {
		setPictureClicked(activity, listener, false, null);
	}

	/**
	 * Lets the user pick a picture: a boy or girl avatar (returned to the listener at once), a new
	 * camera picture or one from the gallery (returned through the activity's onActivityResult and
	 * handleActivityResult). With crop set, camera and gallery pictures go through the crop screen
	 * and come back as UCrop's REQUEST_CROP result, which the activity handles itself. The avatar
	 * view is the one the caller shows the new picture in; the caller updates it.
	 */
	public static void setPictureClicked(final FragmentActivity activity, final AvatarSelectionDialog.OnAvatarSelectedListener listener,
			boolean crop, ImageView avatarView) {
		cropImage = crop;

		final List<String> items = new ArrayList<String>();
		final List<Integer> actions = new ArrayList<Integer>();
		items.add(activity.getString(R.string.picture_boy_avatar));
		actions.add(AvatarSelectionDialog.MALE);
		items.add(activity.getString(R.string.picture_girl_avatar));
		actions.add(AvatarSelectionDialog.FEMALE);
		if (hasCamera(activity)) {
			items.add(activity.getString(R.string.picture_take));
			actions.add(REQUEST_CAMERA);
		}
		items.add(activity.getString(R.string.picture_from_gallery));
		actions.add(REQUEST_GALLERY);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.set_picture)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (actions.get(which)) {
							case AvatarSelectionDialog.MALE:
							case AvatarSelectionDialog.FEMALE:
								showAvatarSelection(activity, actions.get(which), listener);
								break;
							case REQUEST_CAMERA:
								startCamera(activity);
								break;
							case REQUEST_GALLERY:
								activity.startActivityForResult(getGalleryIntent(), REQUEST_GALLERY);
								break;
						}
					}
				})
				.setNegativeButton(R.string.cancel, null);
		if (!activity.isFinishing()) {
			builder.show();
		}
	}

	private static void showAvatarSelection(FragmentActivity activity, int maleOrFemale, AvatarSelectionDialog.OnAvatarSelectedListener listener) {
		AvatarSelectionDialog dialog = new AvatarSelectionDialog();
		Bundle args = new Bundle();
		args.putInt(AvatarSelectionDialog.MF_KEY, maleOrFemale);
		dialog.setArguments(args);
		dialog.setup(listener);
		try {
			dialog.show(activity.getSupportFragmentManager(), "avatarSelectionDialog");
		} catch (IllegalStateException e) {
			Debugger.d(TAG, "avatar selection not shown", e);
		}
	}

	/**
	 * Stores the picture as the child's photo (in the account and its row) and uploads it with
	 * request 13 (updateChildPhoto); the listener gets the reply. No picture, nothing happens.
	 */
	public static void setChildImage(Context context, ChildAccount account, Bitmap bitmap, SoapCall.OnSoapCallCompleteListener listener) {
		if (bitmap == null || account == null) {
			return;
		}
		String base64Photo = bitmapToBase64Str(Bitmap.CompressFormat.PNG, bitmap, true);
		account.setBase64Photo(base64Photo);
		account.updateInDB(context);

		PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.updateChildPhotoRequestPropertyInfo(account.getUsername(),
				account.getPassword(), base64Photo);
		// 13: update child photo
		new BelneLorSoapCall(context, listener, propertyInfo, 13);
	}

	/**
	 * Stores the picture as the parent's photo (pref "parents_photo_new", which the parent's rows
	 * and options show). The service has no operation for a parent photo, so it stays on the device.
	 */
	public static void setParentImage(Activity activity, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("parents_photo_new", bitmapToBase64Str(Bitmap.CompressFormat.PNG, bitmap, true));
		editor.commit();
	}

	/*
	 * ----------------------------- camera and gallery -----------------------------
	 */

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * Makes sure the file the camera writes into can be created (its directory exists).
	 */
	public static void createTempFile(Activity activity) {
		File dir = new File(activity.getCacheDir(), CAMERA_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			Debugger.e(TAG, "cannot create " + dir);
		}
	}

	private static File getTempFile(Context context) {
		return new File(new File(context.getCacheDir(), CAMERA_DIR), CAMERA_FILE);
	}

	/**
	 * Opens the camera for a picture for the message being written; it goes through the crop screen.
	 */
	public static void cameraClick(Activity activity) {
		cropImage = true;
		startCamera(activity);
	}

	/**
	 * Opens the gallery for a picture for the message being written; the result goes to the
	 * fragment, and the picture through the crop screen.
	 */
	public static void openGallery(Fragment fragment) {
		cropImage = true;
		fragment.startActivityForResult(getGalleryIntent(), REQUEST_GALLERY);
	}

	private static void startCamera(Activity activity) {
		createTempFile(activity);
		Uri output = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, getTempFile(activity));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private static Intent getGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * Handles the results of REQUEST_CAMERA and REQUEST_GALLERY; other request codes, and
	 * cancelled or failed results, are left alone. The picture goes to the crop screen when that
	 * was asked for, otherwise it is decoded and handed to the listener.
	 */
	public static void handleActivityResult(OnImageReturnedListener listener, Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri uri;
		switch (requestCode) {
			case REQUEST_CAMERA:
				uri = Uri.fromFile(getTempFile(activity));
				break;
			case REQUEST_GALLERY:
				uri = (data == null) ? null : data.getData();
				break;
			default:
				return;
		}
		if (DEBUG) Debugger.d(TAG, "handleActivityResult " + requestCode + ": " + uri);
		if (uri == null) {
			return;
		}
		if (cropImage) {
			CropHelper.startCropActivity(activity, uri);
			return;
		}
		Bitmap bitmap = Globals.uriToBitmap(activity, uri);
		if (bitmap != null && listener != null) {
			listener.onImageReturned(limitSize(bitmap));
		}
	}

	/*
	 * ----------------------------- images in HTML mail -----------------------------
	 */

	/**
	 * Puts the drawable into the placeholder of an img tag once the text view has a size, scaled
	 * down to the view's width. Called while Html.fromHtml builds the text, so when the view already
	 * has a size the bounds are in place before the text is set. When the view gets its size only
	 * later, an expandable view (modifyHeight) sets its text again so its height takes in the
	 * picture; otherwise it is only redrawn.
	 */
	public static void setViewTreeObserverToSetDrawable(Context context, final Drawable drawable, final UrlDrawable urlDrawable,
			final TextView container, final boolean modifyHeight) {
		final boolean[] buildingText = {true};
		new MyViewTreeObserver(container, new MyViewTreeObserver.ViewTreeCompleteListener() {
			@Override
			public void onViewTreeComplete() {
				putDrawable(drawable, urlDrawable, container, modifyHeight && !buildingText[0]);
			}
		});
		buildingText[0] = false;
	}

	private static void putDrawable(Drawable drawable, UrlDrawable urlDrawable, TextView container, boolean relayout) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
		if (maxWidth > 0 && width > maxWidth) {
			height = Math.max(1, height * maxWidth / width);
			width = maxWidth;
		}
		drawable.setBounds(0, 0, width, height);
		urlDrawable.setBounds(0, 0, width, height);
		urlDrawable.drawable = drawable;
		if (relayout) {
			container.setText(container.getText());
		} else {
			container.invalidate();
		}
	}

	/**
	 * Loads an http(s) image of an HTML mail and puts it into its placeholder; the text is already
	 * set by then, so an expandable view sets it again to make room.
	 */
	public class LoadImageFromNetTask extends AsyncTask<String, Void, Drawable> {

		private Context context;
		private UrlDrawable urlDrawable;
		private TextView container;
		private boolean modifyHeight;

		public LoadImageFromNetTask(Context context, UrlDrawable urlDrawable, TextView container, boolean modifyHeight) {
			this.context = context;
			this.urlDrawable = urlDrawable;
			this.container = container;
			this.modifyHeight = modifyHeight;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			InputStream in = null;
			try {
				in = new URL(params[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return (bitmap == null) ? null : convertBitmapToDrawable(context, bitmap);
			} catch (Exception e) {
				Debugger.d(TAG, "cannot load " + params[0], e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(final Drawable drawable) {
			if (drawable == null) {
				return;
			}
			new MyViewTreeObserver(container, new MyViewTreeObserver.ViewTreeCompleteListener() {
				@Override
				public void onViewTreeComplete() {
					putDrawable(drawable, urlDrawable, container, modifyHeight);
				}
			});
		}
	}
}
