package org.belnelor.belnelor1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.Folder;

/**
 * Shows folder names; the list is held as given and not copied.
 */
public class FolderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Folder> list;

    public FolderListAdapter(Context context, List<Folder> folders){
        // No null check here, so a null list makes getCount throw.
        this.list = folders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Folder getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView tvFolderName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // New rows are inflated once and keep their holder in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.item_folder, parent, false);

            holder.tvFolderName = (TextView) vi.findViewById(R.id.textViewFolderName);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        String folderName = getItem(position).getName();
        holder.tvFolderName.setText(folderName);

        return vi;
    }
}
