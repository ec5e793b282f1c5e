package org.belnelor.belnelor1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;

/**
 * Child account list with at most one highlighted row, tracked by position.
 */
public class ManageChildListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChildAccount> list;
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selected;
    private Context context;

    public ManageChildListAdapter(Context context, List<ChildAccount> childLst){
        this.context = context;
        // Prepare the data source
        this.list = (childLst==null) ? (new ArrayList<ChildAccount>()) : childLst;
        
        this.inflater = LayoutInflater.from(context);
        this.selected = -1;
    }
    
    /**
     * Only stores the position; the caller must refresh the list for the change to show.
     */
    public void setSelected(int pos){
    	this.selected = pos;
    }
    
    public int getSelected(){
    	return this.selected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChildAccount getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewHolder {
        RelativeLayout layout;
        ImageView ivThumb;  //the child's photo
        TextView tvChildName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.item_child, parent, false);

            holder.layout = (RelativeLayout) vi;
            holder.ivThumb = (ImageView) vi.findViewById(R.id.imageViewThumb);
            holder.tvChildName = (TextView) vi.findViewById(R.id.textViewChildName);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        ChildAccount c = getItem(position);
        getViewImpl(this.context, holder, c, this.selected, position);
        
        return vi;
    }
    
    @SuppressLint("NewApi")
	public static void getViewImpl(Context context, ViewHolder holder, ChildAccount c, int sel, int position){
    	String name = UtilsModel.getNameFromChildAccount(c);
        holder.tvChildName.setText(name);
        
        // The selected row gets the orange gradient and every other row green, set every time so
        // recycled rows lose stale highlights.
        if (position==sel){
	        // setBackground exists only from API 16; older devices need the older
	        // setBackgroundDrawable.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        	holder.layout.setBackground(context.getResources().getDrawable(R.drawable.grd_orange));	
	        } else {
	        	holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grd_orange));
	        }
	    } else {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        	holder.layout.setBackground((context.getResources().getDrawable(R.drawable.grd_green)));	
	        } else {
	        	holder.layout.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.grd_green)));	
	        }
	    }
        
        String photoBase64 = c.getBase64Photo();
        // With a null photo the image is left untouched, so a recycled row can still show the
        // previous child's photo.
        if (photoBase64 != null){
            UtilsImages.setPicWithViewTreeObserver(holder.ivThumb, photoBase64, context);
        }
    
    }
}
