package org.belnelor.belnelor1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.belnelor.belnelor1.R;

/**
 * Grid adapter over a fixed table of avatar drawables; the table is chosen once at construction
 * and never changes afterwards.
 */
public class AvatarSelectionAdapter extends BaseAdapter {
    public static final String TAG = "AvatarSelectionAdapter";
    public Context context;

    private LayoutInflater inflater;

    /**
     * Order matters: getItem returns these ids by position, so reordering or inserting entries
     * changes which avatar a stored position refers to.
     */
    private static final int[] resourceArrM = {R.drawable.ic_avatar_m_1,
                                                R.drawable.ic_avatar_m_2,
                                                R.drawable.ic_avatar_m_3,
                                                R.drawable.ic_avatar_m_4,
                                                R.drawable.ic_avatar_m_5,
                                                R.drawable.ic_avatar_m_6,
                                                R.drawable.ic_avatar_m_7,
                                                R.drawable.ic_avatar_m_8,
                                                R.drawable.ic_avatar_m_9,
                                                R.drawable.ic_avatar_m_10,
                                                R.drawable.ic_avatar_m_11,
                                                R.drawable.ic_avatar_m_12,
                                                R.drawable.ic_avatar_m_13,
                                                R.drawable.ic_avatar_m_14,
                                                R.drawable.ic_avatar_m_15,
                                                R.drawable.ic_avatar_m_16,
                                                R.drawable.ic_avatar_m_17,
                                                R.drawable.ic_avatar_m_18,
                                                R.drawable.ic_avatar_m_19,
                                                R.drawable.ic_avatar_m_20,
                                                R.drawable.ic_avatar_m_21,
                                                R.drawable.ic_avatar_m_22,
                                                R.drawable.ic_avatar_m_23,
                                                R.drawable.ic_avatar_m_24,
                                                R.drawable.ic_avatar_m_25,
                                                R.drawable.ic_avatar_m_26,
                                                R.drawable.ic_avatar_m_27,
                                                R.drawable.ic_avatar_m_28,
                                                R.drawable.ic_avatar_m_29,
                                                R.drawable.ic_avatar_m_30,
                                                R.drawable.ic_avatar_m_31,
                                                R.drawable.ic_avatar_m_32,
                                                R.drawable.ic_avatar_m_33};

    /**
     * This table has 36 entries and the male one 33, so a position valid here can be out of range
     * for the other table.
     */
    private static final int[] resourceArrF = {R.drawable.ic_avatar_f_1,
                                                R.drawable.ic_avatar_f_2,
                                                R.drawable.ic_avatar_f_3,
                                                R.drawable.ic_avatar_f_4,
                                                R.drawable.ic_avatar_f_5,
                                                R.drawable.ic_avatar_f_6,
                                                R.drawable.ic_avatar_f_7,
                                                R.drawable.ic_avatar_f_8,
                                                R.drawable.ic_avatar_f_9,
                                                R.drawable.ic_avatar_f_10,
                                                R.drawable.ic_avatar_f_11,
                                                R.drawable.ic_avatar_f_12,
                                                R.drawable.ic_avatar_f_13,
                                                R.drawable.ic_avatar_f_14,
                                                R.drawable.ic_avatar_f_15,
                                                R.drawable.ic_avatar_f_16,
                                                R.drawable.ic_avatar_f_17,
                                                R.drawable.ic_avatar_f_18,
                                                R.drawable.ic_avatar_f_19,
                                                R.drawable.ic_avatar_f_20,
                                                R.drawable.ic_avatar_f_21,
                                                R.drawable.ic_avatar_f_22,
                                                R.drawable.ic_avatar_f_23,
                                                R.drawable.ic_avatar_f_24,
                                                R.drawable.ic_avatar_f_25,
                                                R.drawable.ic_avatar_f_26,
                                                R.drawable.ic_avatar_f_27,
                                                R.drawable.ic_avatar_f_28,
                                                R.drawable.ic_avatar_f_29,
                                                R.drawable.ic_avatar_f_30,
                                                R.drawable.ic_avatar_f_31,
                                                R.drawable.ic_avatar_f_32,
                                                R.drawable.ic_avatar_f_33,
                                                R.drawable.ic_avatar_f_34,
                                                R.drawable.ic_avatar_f_35,
                                                R.drawable.ic_avatar_f_36};

    /**
     * Points at one of the two static tables without copying it; getCount, getItem and getView all
     * read from it.
     */
    private int[] selectedArray;

    /**
     * Any gender value other than 1, including 0 or negative values, gives the female table.
     */
    public AvatarSelectionAdapter(Context context, int gender) {
        this.context = context;

        // Prepare the data source: 1 selects the male avatars, anything else the female ones
        if (gender == 1) {
            selectedArray = resourceArrM;
        } else {
            selectedArray = resourceArrF;
        }

        // Get layout inflater instance
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return selectedArray.length;
    }

    @Override
    public Integer getItem(int i) {
        // Returns the drawable resource id, boxed; an index outside 0 to getCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return selectedArray[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids are only stable while the selected table stays the
        // same.
        return i;
    }

    class ViewHolder {
        ImageView iv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A recycled row already carries its holder in its tag, so inflating and lookup happen
        // only for new rows.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_avatar_select, parent, false);
            holder.iv = (ImageView) vi.findViewById(R.id.imageViewAvatar);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        int avatarResId = selectedArray[position];
        // Always set the image, because a recycled row still shows the avatar of the position it
        // last held.
        holder.iv.setImageResource(avatarResId);

        return vi;
    }
}
