/*
 * Shows a mail queue as one flat list in which each batch of messages follows a header row for the
 * child account the batch is addressed to. Headers and messages share one data list, and the row
 * kind for each index comes from position sets: header positions first, then removed positions,
 * otherwise a message. Taps on a message's check icon toggle its position in a checked set, and
 * markRemoved turns checked rows into removed placeholders. Row binding is delegated to the static
 * helpers and view holders of ManageChildListAdapter and NewMessageListAdapter.
 */
package org.belnelor.belnelor1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.view.JellyBeanSpanFixTextView;

/***************************************************************************************************
 * 	This class is an adapter for the folder: Manage Mail Queue
 * 
 **************************************************************************************************/
public class ManageMailQueueAdapter extends BaseAdapter {

	protected static final boolean DEBUG = false;
	protected static final String TAG = "ManageMailQueueAdapter";

	/**
	 * Row kinds must run from 0 to TYPE_MAX_COUNT - 1 (here 0, 1, 2), because getViewTypeCount
	 * returns 3 and the list recycles views separately per type.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_MESSAGE = 1;
	private static final int TYPE_REMOVED = 2;
	private static final int TYPE_MAX_COUNT = TYPE_REMOVED + 1;

	private LayoutInflater inflater;
	/**
	 * Holds ChildAccount header items and Message items together; a row's list position is its
	 * index here.
	 */
	private ArrayList<Object> data = new ArrayList<Object>();
	private TreeSet<Integer> headerSet = new TreeSet<Integer>();
	/**
	 * A removed row keeps its item in data, so getCount does not shrink; only its view type
	 * changes to the placeholder.
	 */
	private TreeSet<Integer> removedSet = new TreeSet<Integer>();
	/**
	 * Positions ticked through the check icon; markRemoved reads them but never clears them.
	 */
	private TreeSet<Integer> checkedSet = new TreeSet<Integer>();
	private Context context;
	private NewMessageListAdapter.MyOnItemClickListener myOnItemClickListener;
	private boolean parentDualpane;
	private NewMessageListAdapter.OnMessageSelectedListener messageSelectedListener;
	/**
	 * Position of the message last opened through a content click, passed to the row binder for
	 * every message row; it starts at 0.
	 */
	private int visibleMessage;

	public ManageMailQueueAdapter(final Context context,
			NewMessageListAdapter.OnMessageSelectedListener messageSelectedListener,
			NewMessageListAdapter.MyOnItemClickListener myOnItemClickListener, boolean parentDualpane) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messageSelectedListener = messageSelectedListener;
		this.myOnItemClickListener = myOnItemClickListener;
		this.parentDualpane = parentDualpane;
	}

	
	/**
	 * Does not notify the list; addMessages calls notifyDataSetChanged once after the whole batch.
	 */
	public void addMessage(final Message message) {
		data.add(message);
	}

	public void addHeader(final ChildAccount selectedChildAccount) {

		data.add(selectedChildAccount);
		// The header's index is the size after adding minus one, so a header appended to 4
		// existing items is recorded at position 4.
		headerSet.add(data.size() - 1);

	}

	/**
	 * Adds a header for the recipient of the first message, followed by the messages.
	 **/
	public void addMessages(final List<Message> messages) {
		if ( messages == null || messages.size() == 0 ) {
			return;
		}

		// The header account is built only from the first message's mailTo.
		final String mailTo = messages.get(0).getMailTo();
		addHeader(new ChildAccountSerial(mailTo).getChildAccount(context));
		for (final Message message : messages) {
			addMessage(message);
		}
		notifyDataSetChanged();
	}
	
	public void markRemoved() {
		// Positions stay in checkedSet, so those rows still count as checked after being marked
		// removed.
		for (final int position : checkedSet) {
			removedSet.add(position);
		}

		notifyDataSetChanged();
	}

	public void markAllRemoved() {

		// Header positions are added too, but headers keep their layout because getItemViewType
		// tests headerSet before removedSet.
		for (int i = 0; i < data.size(); i++) {
			removedSet.add(i);
		}
		notifyDataSetChanged();
	}

	
	/**
	 * Messages resolve their account from mailTo on every call; removed rows yield null.
	 */
	private ChildAccount getChildAccount(final int position) {

		switch (getItemViewType(position)) {
		case TYPE_HEADER:
			return (ChildAccount) getItem(position);
		case TYPE_MESSAGE:
			final String mailTo = ((Message) getItem(position)).getMailTo();
			return (new ChildAccountSerial(mailTo)).getChildAccount(context);

		default:
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The order of these tests decides the row type when a position is in both sets.
		if (headerSet.contains(position)) {
			return TYPE_HEADER;
		} else if (removedSet.contains(position)) {
			return TYPE_REMOVED;
		}
		return TYPE_MESSAGE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final int type = getItemViewType(position);
		switch (type) {

		case TYPE_HEADER:
			// A non-null convertView already has this type's holder as its tag, since the list
			// recycles views only among rows of the same view type.
			if (convertView == null) {
				final ManageChildListAdapter.ViewHolder holder = new ManageChildListAdapter.ViewHolder();

				view = inflater.inflate(R.layout.item_child, parent, false);

				holder.layout = (RelativeLayout) view;
				holder.ivThumb = (ImageView) view
						.findViewById(R.id.imageViewThumb);

				holder.tvChildName = (TextView) view
						.findViewById(R.id.textViewChildName);

				view.setTag(holder);
			} else {
				view = convertView;
			}

			final ChildAccount selectedChildAccount = (ChildAccount) getItem(position);
			if (selectedChildAccount != null) {
				ManageChildListAdapter.getViewImpl(context, (ManageChildListAdapter.ViewHolder) view.getTag(),
						selectedChildAccount, -1, position);
			}
			break;

		// Removed rows bind no data; the inflated placeholder layout is shown as is.
		case TYPE_REMOVED:
			if (convertView == null) {
				RemovedViewHolder holder = new RemovedViewHolder();

				view = inflater.inflate(R.layout.item_removed, parent, false);

				holder.llItemRemoved = (LinearLayout) view;

				holder.textViewItemRemoved = (TextView) view
						.findViewById(R.id.textViewItemRemoved);

				view.setTag(holder);
			} else {
				view = convertView;
			}
			break;

		case TYPE_MESSAGE:
			if (convertView == null) {
				NewMessageListAdapter.ViewHolder holder = new NewMessageListAdapter.ViewHolder();

				view = inflater.inflate(R.layout.item_inbox, parent, false);

				holder.layout = (RelativeLayout) view;

				holder.tvFrom = (TextView) view
						.findViewById(R.id.textViewFrom);
				holder.tvDateTime = (TextView) view
						.findViewById(R.id.textViewDateTime);
				holder.tvSubjectMessagePreview = (JellyBeanSpanFixTextView) view
						.findViewById(R.id.textViewSubjectMessage);

				holder.ivContactThumbnail = (CircleImageView) view
						.findViewById(R.id.imageViewContactImage);

				holder.ivCheck = (CircleImageView) view
						.findViewById(R.id.ivCheck);

				holder.triangle = view.findViewById(R.id.triangle);

				view.setTag(holder);
			} else {
				view = convertView;
			}

			final Message messageObject = (Message) getItem(position);
			final ChildAccount childAccount = getChildAccount(position);
			// The sender's contact is fetched from ContactDB each time this row is bound.
			final Contact contact = (new ContactDB(context)).getContact(
					childAccount, messageObject.getMailFrom());

			final View.OnClickListener contentClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (myOnItemClickListener != null) {
						// The opened position is stored before the callback, and the later
						// notifyDataSetChanged rebinds all rows so the new visibleMessage reaches
						// each one.
						visibleMessage = position;
						AppFields.setSelectedChildAccount(childAccount);
						myOnItemClickListener.onItemClicked(messageObject,
								position);
						notifyDataSetChanged();
					}
				}
			};
			final NewMessageListAdapter.ViewHolder vh = (NewMessageListAdapter.ViewHolder) view.getTag();

			final View.OnClickListener checkClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					boolean update = false;
					// Toggles the position and passes the new state to the listener: unchecked
					// gives false, checked gives true.
					if (checkedSet.contains(position)) {
						checkedSet.remove(position);
						update = false;
						messageSelectedListener.messageSelected(messageObject,
								update);

					} else {
						checkedSet.add(position);
						update = true;
						messageSelectedListener.messageSelected(messageObject,
								update);

					}

					// Redraws only the thumbnail and check icon of the captured holder instead of
					// rebinding the whole list.
					NewMessageListAdapter.setImage(context,
							vh.ivContactThumbnail, contact, childAccount,
							update, vh.ivCheck);
				}
			};

			// The checked state is read from the set at bind time, so a recycled view shows the
			// state of its new position.
			final boolean checked = checkedSet.contains(position);
			NewMessageListAdapter.getViewImpl(context,
					(NewMessageListAdapter.ViewHolder) view.getTag(), messageObject,
					childAccount, contact, checked, position,
					checkClickListener, contentClickListener, parentDualpane,
					visibleMessage);
		}

		return view;
	}

	/**
	 * Caches the placeholder row's views as the tag of an inflated removed row.
	 */
	public static class RemovedViewHolder {
		public TextView textViewItemRemoved;
		public LinearLayout llItemRemoved;

	}
}
