/*
 * Shows a list of CropingOption entries, each row as an icon and a name from the croping_selector
 * layout. getView reuses recycled rows and fills them from the stored list by position.
 */
package org.belnelor.belnelor1.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.belnelor.belnelor1.R;

public class CropingOptionAdapter extends ArrayAdapter {
    private ArrayList mOptions;
    private LayoutInflater mInflater;

    public CropingOptionAdapter(Context context, ArrayList options) {
        super(context, R.layout.croping_selector, options);

        mOptions = options;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; new ones are inflated without a parent view.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.croping_selector, null);

        // Every element must be a CropingOption, or the cast throws ClassCastException.
        CropingOption item = (CropingOption) mOptions.get(position);

        // A null entry at this position makes getView return no view at all.
        if (item != null) {
            ((ImageView) convertView.findViewById(R.id.img_icon))
                    .setImageDrawable(item.icon);

            ((TextView) convertView.findViewById(R.id.txt_name)).setText(item.title);

            return convertView;
        }

        return null;
    }
}
