/*
 * Keeps app-wide settings and small helpers. Three values are stored in the default
 * SharedPreferences: the selected theme index, whether notifications are allowed and whether login
 * is allowed; each has a save and a get method. Four six-entry resource arrays list backgrounds,
 * button and popup backgrounds and action bar colors. The other helpers hide the soft keyboard,
 * decode an image from a content Uri and store a bitmap in the MediaStore.
 */
package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;

import org.belnelor.belnelor1.R;

public class Globals {
    public static final String SELECTED_THEME = "selected_theme";
    public static final String NOTIFICATION_ALLOW = "notification_allow";
    public static final String LOGIN_ALLOW = "login_allow";

    /**
     * All six entries are the same drawable.
     */
    public static int [] bgArray={
            R.drawable.bg_theme1,
            R.drawable.bg_theme1,
            R.drawable.bg_theme1,
            R.drawable.bg_theme1,
            R.drawable.bg_theme1,
            R.drawable.bg_theme1,
    };

    public static int [] btnBgArray={
            R.drawable.square_btn_theme1,
            R.drawable.square_btn_theme2,
            R.drawable.square_btn_theme3,
            R.drawable.square_btn_theme4,
            R.drawable.square_btn_theme5,
            R.drawable.square_btn_theme6
    };

    public static int [] popupBgArray={
            R.drawable.square_popup_theme1,
            R.drawable.square_popup_theme2,
            R.drawable.square_popup_theme3,
            R.drawable.square_popup_theme4,
            R.drawable.square_popup_theme5,
            R.drawable.square_popup_theme6
    };

    /**
     * Holds color resource IDs, which need a Context to resolve to color values.
     */
    public static int []actionBarColor={
            R.color.color_theme1,
            R.color.color_theme2,
            R.color.color_theme3,
            R.color.color_theme4,
            R.color.color_theme5,
            R.color.color_theme6
    };

    /**
     * No range check is made here; commit writes synchronously and returns only after the write.
     */
    public static void saveTheme(Context context, int theme) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SELECTED_THEME, theme);
        editor.commit();
    }

    public static int getSelectedTheme(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
         // Defaults to 0 when no theme was ever saved, which is a valid index into each six-entry
         // array.
         return pref.getInt(SELECTED_THEME, 0);
    }

    public static void saveNotificationAllowStatus(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTIFICATION_ALLOW, value);
        editor.commit();
    }

    public static boolean getNotificationAllowStatus(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so notifications count as allowed until false is saved.
        return pref.getBoolean(NOTIFICATION_ALLOW, true);
    }

    public static void saveLoginAllowStatus(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(LOGIN_ALLOW, value);
        editor.commit();
    }

    public static boolean getLoginAllowStatus(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Login also counts as allowed until false is saved.
        return pref.getBoolean(LOGIN_ALLOW, true);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns null when the Uri cannot be opened or the data does not decode to an image.
     */
    public static Bitmap uriToBitmap(Activity activity, Uri uri) {
        Bitmap bm = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    public static Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the full bitmap into the device image gallery with the title "Title" and returns
        // the Uri of the new entry.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}
