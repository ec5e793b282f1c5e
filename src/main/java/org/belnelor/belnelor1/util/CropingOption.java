/*
 * Holds a title, icon and launch intent for one crop choice.
 */
package org.belnelor.belnelor1.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropingOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
