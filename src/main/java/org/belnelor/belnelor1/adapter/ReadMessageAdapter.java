/*
 * Gives a pager one ReadMessageFragment for each message in the list. Each fragment it creates is
 * remembered by position in a sparse array, so getFragment can return a live page. destroyItem
 * removes the entry when the pager drops that page.
 */
package org.belnelor.belnelor1.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.belnelor.belnelor1.fragment.ReadMessageFragment;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;

public class ReadMessageAdapter extends FragmentStatePagerAdapter {

	public static final String TAG = "ReadMessageAdapter";
	protected static final boolean DEBUG = false;

	private SparseArray<ReadMessageFragment> mPageReferenceMap;

	public ReadMessageAdapter(FragmentManager fm,
			ArrayList<Message> messageLst, int selectedItem, Folder folder, boolean parentReading) {
		super(fm);

		this.messageLst = messageLst;
		this.folder = folder;
		this.parentReading = parentReading;
		mPageReferenceMap = new SparseArray<ReadMessageFragment>();
	}

	@Override
	public int getCount() {
		return messageLst.size();
	}

	private ArrayList<Message> messageLst;
	private Folder folder;
	private boolean parentReading;

	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * A position outside the list gets a fragment with an error message instead of throwing; each
	 * fragment made is recorded under its position.
	 */
	@Override
	public ReadMessageFragment getItem(int position) {
		Message message;
		try {
			message = messageLst.get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			message = new Message("Admin", "Error",
					"There was an error retrieving the message. Please try again.");
		}
		ReadMessageFragment newInstance = ReadMessageFragment
				.newInstance(message, folder, false, parentReading);
		mPageReferenceMap.put(position, newInstance);
		return newInstance;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}

	/**
	 * Returns null for a position whose page is not currently created.
	 */
	public ReadMessageFragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}

}
