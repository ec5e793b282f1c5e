package org.belnelor.belnelor1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;

/**
 * List adapter for contacts that also tracks which rows the user has toggled as selected.
 */
public class ContactManagerAdapter extends BaseAdapter {
    public static final String TAG = "ContactManagerAdapter";
    private static final boolean DEBUG = false;
    public Context context;

    private LayoutInflater inflater;
    private List<Contact> contactLst;

    /**
     * Keys and values are both the row position; the map is used as a set, and positions are not
     * shifted when the list changes.
     */
    private Map<Integer, Integer> selectedMap;

    @SuppressLint("UseSparseArrays")
    public ContactManagerAdapter(Context context, List<Contact> cntList){
        this.context = context;

        // Prepare the data source
        this.contactLst = (cntList==null) ? (new ArrayList<Contact>()) : cntList;

        inflater = LayoutInflater.from(context);
        
        selectedMap = new HashMap<Integer,Integer>();
    }
    
    /**
     * Returns a live view of the map, so later toggles show up in a set obtained earlier.
     */
    public Set<Map.Entry<Integer, Integer>> getSelectedItems(){
    	return this.selectedMap.entrySet();
    }
    
    /**
     * Toggles a row; calling it twice for the same position leaves it unselected. The caller must
     * refresh the list to repaint.
     */
    public void selectDeselectItem(int position){
    	if (selectedMap.containsKey(position)){
    		// Boxing the key explicitly keeps the call on remove(Object) of the map.
    		selectedMap.remove(Integer.valueOf(position));
    	} else {
    		selectedMap.put(position, position);
    	}
    }

    @Override
    public int getCount() {
        return this.contactLst.size();
    }

    @Override
    public Contact getItem(int pos) {
        return this.contactLst.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        LinearLayout layout;
        CircleImageView iv;  //the contact photo
        TextView tvName;  // the contact name
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.item_contact_manager, parent, false);

            holder.layout = (LinearLayout) vi;
            holder.iv = (CircleImageView) vi.findViewById(R.id.imageViewContact);
            holder.tvName = (TextView) vi.findViewById(R.id.textViewContactName);


            // Colours are set only when the row is created; a recycled row keeps the border colour
            // of the theme active at its creation.
            holder.iv.setCircleBackgroundColor(context.getResources().getColor(R.color.white));
            holder.iv.setBorderColor(context.getResources().getColor(Globals.actionBarColor[Globals.getSelectedTheme(context)]));

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }


        //populate all the views
        Contact c = getItem(position);
        String cname = c.getContactName();
        // An empty or null name falls back to the email address.
        String toBeDisplayed =  (TextUtils.isEmpty(cname))? c.getContactEmail() : cname;
        holder.tvName.setText(toBeDisplayed);

        String base64 = c.getContactPhoto();
        // Only the part before "@" is compared; an address with no "@" is used whole.
        String email = c.getContactEmail().split("@")[0];

        String childUser = null;
        if (AppFields.getSelectedChildAccount() != null) {
            childUser = AppFields.getSelectedChildAccount().getUsername().split("@")[0];
        }

        // A contact whose local part matches the selected child's username, ignoring case, shows
        // the child's own photo instead of the contact's.
        if (null != childUser && email.equalsIgnoreCase(childUser)) {
            UtilsImages.setPicWithViewTreeObserver(holder.iv, AppFields.getSelectedChildAccount().getBase64Photo(), this.context);
        } else if(!TextUtils.isEmpty(base64) && base64.length()>=20){
            UtilsImages.setPicWithViewTreeObserver(holder.iv, base64, this.context);
        } else {
            UtilsImages.setPicWithViewTreeObserver(holder.iv, R.drawable.ic_avatar_80, this.context);
        }

        //populate the layout
        if(selectedMap.get(position)!=null){
        	holder.layout.setBackgroundColor(context.getResources().getColor(R.color.semi_transp_hint_lt_blue));
        } else {
        	holder.layout.setBackgroundColor(Color.WHITE);
        }

        return vi;
    }

}
