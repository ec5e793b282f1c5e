package org.belnelor.belnelor1.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.MenuActivity;
import org.belnelor.belnelor1.util.Globals;

/**
 * Theme grid of ThemeSelectDialog: one colour cell per theme. A tap saves that theme's position,
 * tells MenuActivity's listener and closes the dialog.
 */
public class SelectThemeGridAdapter extends BaseAdapter {
    public static final String TAG = "SelectThemeGridAdapter";

    private final Dialog dialog;
    private final Context context;
    private final int[] colors;
    private final LayoutInflater inflater;

    /**
     * @param colors colour resource ids, in theme order (Globals.actionBarColor)
     */
    public SelectThemeGridAdapter(Dialog dialog, Context context, int[] colors) {
        this.dialog = dialog;
        this.context = context;
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Integer getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_theme_select, parent, false);
        }
        CircleImageView ivThemeColor = (CircleImageView) vi.findViewById(R.id.ivThemeColor);
        ivThemeColor.setImageResource(colors[position]);
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.saveTheme(context, position);
                MenuActivity.onThemeSelectListener.onThemeSelect();
                dialog.dismiss();
            }
        });
        return vi;
    }
}
