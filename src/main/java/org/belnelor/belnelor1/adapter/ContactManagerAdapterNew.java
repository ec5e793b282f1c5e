package org.belnelor.belnelor1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.util.UtilsImages;

/**
 * Same contact list and selection toggling as ContactManagerAdapter, with a plain ImageView row
 * and no theme colouring.
 */
public class ContactManagerAdapterNew extends BaseAdapter {
    public static final String TAG = "ContactManagerAdapter";
    private static final boolean DEBUG = false;
    public Context context;

    private LayoutInflater inflater;
    private List<Contact> contactLst;

    /**
     * Position to position map used as a set of toggled rows; entries are not adjusted if the list
     * changes.
     */
    private Map<Integer, Integer> selectedMap;

    @SuppressLint("UseSparseArrays")
    public ContactManagerAdapterNew(Context context, List<Contact> cntList){
        this.context = context;

        // Prepare the data source
        this.contactLst = (cntList==null) ? (new ArrayList<Contact>()) : cntList;

        inflater = LayoutInflater.from(context);
        
        selectedMap = new HashMap<Integer,Integer>();
    }
    
    public Set<Map.Entry<Integer, Integer>> getSelectedItems(){
    	// Live view of the map; later toggles show up in it.
    	return this.selectedMap.entrySet();
    }
    
    /**
     * Toggles a row; a second call with the same position unselects it.
     */
    public void selectDeselectItem(int position){
    	if (selectedMap.containsKey(position)){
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
        ImageView iv;  //the contact photo
        TextView tvName;  // the contact name
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.item_contact_manager_new, parent, false);

            holder.layout = (LinearLayout) vi;
            holder.iv = (ImageView) vi.findViewById(R.id.imageViewContact);
            holder.tvName = (TextView) vi.findViewById(R.id.textViewContactName);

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
        String email = c.getContactEmail().split("@")[0];

        String childUser = null;
        if (AppFields.getSelectedChildAccount() != null) {
            childUser = AppFields.getSelectedChildAccount().getUsername().split("@")[0];
        }

        // A local part matching the selected child's username, ignoring case, shows the child's
        // photo.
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
