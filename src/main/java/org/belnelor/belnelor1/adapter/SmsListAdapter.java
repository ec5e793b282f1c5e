package org.belnelor.belnelor1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.TextMessage;

/**
 * Rows of ViewSmsActivity: who (contact name, else number, else e-mail), direction, time and
 * text of each text message. A null list shows no rows.
 */
public class SmsListAdapter extends BaseAdapter {
    public static final String TAG = "SmsListAdapter";

    private final List<TextMessage> textMessageLst;
    private final LayoutInflater inflater;

    public SmsListAdapter(Context context, List<TextMessage> textMessageLst) {
        this.textMessageLst = textMessageLst;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return textMessageLst == null ? 0 : textMessageLst.size();
    }

    @Override
    public TextMessage getItem(int i) {
        return textMessageLst.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView tvContact;
        TextView tvDirection;
        TextView tvTime;
        TextView tvMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_sms, parent, false);
            holder.tvContact = (TextView) vi.findViewById(R.id.tvSmsContact);
            holder.tvDirection = (TextView) vi.findViewById(R.id.tvSmsDirection);
            holder.tvTime = (TextView) vi.findViewById(R.id.tvSmsTime);
            holder.tvMessage = (TextView) vi.findViewById(R.id.tvSmsMessage);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        TextMessage sms = textMessageLst.get(position);
        String who = sms.getContactName();
        if (TextUtils.isEmpty(who)) {
            who = sms.getNumber();
        }
        if (TextUtils.isEmpty(who)) {
            who = sms.getEmail();
        }
        holder.tvContact.setText(who);
        holder.tvDirection.setText(sms.getDirection());
        holder.tvTime.setText(sms.getPostTime());
        holder.tvMessage.setText(sms.getMessage());
        return vi;
    }
}
