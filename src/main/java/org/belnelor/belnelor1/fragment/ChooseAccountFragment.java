/*
 * Shows the parent account as a fixed row above a list of active child accounts read from DB, and
 * places an options fragment for the tapped row through ManageChildAccountActivity. The parent's
 * name and photo come from default SharedPreferences. If either is empty, a SOAP request with code
 * 34 fetches them, and postSoapCall shows and stores the non-empty values. Highlighting is
 * exclusive: choosing the parent gives it an orange gradient and clears the adapter's selection,
 * while choosing a child grays the parent. onResume rebuilds the list and reselects the child by
 * username, and in multipane mode the parent row is selected automatically when nothing fills the
 * right pane.
 */
package org.belnelor.belnelor1.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.adapter.ManageChildListAdapter;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarListFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.model.ParentMini;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ChooseAccountFragment extends TrackedActionBarListFragment implements SoapCall.OnSoapCallCompleteListener{
	public static final String TAG = "ChooseAccountFragment";
	private static final boolean DEBUG = false;

	private ManageChildListAdapter adapter;
	private RelativeLayout rlParent;
	private ImageView ivParent;
	private TextView tvParent;
	/**
	 * Assigned in setParentView and reused by postSoapCall, so a parent-info reply is only handled
	 * after the view has been set up at least once.
	 */
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Writes the flag every time the hosting activity is created, not just the first time.
		markTutorialShown();
	}

	/**
	 * Only sets the flag.
	 */
	private void markTutorialShown(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("chooseAccountTutorialShown", true);
		// commit writes synchronously, and its boolean result is ignored.
		ed.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// CLEAR_TOP finishes any activities stacked above an existing MainActivity instead of
			// starting a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_choose_acct, container, false);
		setParentView(rootView);
		return rootView;
	}

	private void setParentView(final View rootView){
		rlParent = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutItemChild);
		tvParent = (TextView) rootView.findViewById(R.id.textViewChildName);
		ivParent = (ImageView) rootView.findViewById(R.id.imageViewThumb);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


		String name = prefs.getString("parents_name_new", "");
		String parentsPhoto = prefs.getString("parents_photo_new", "");


		if(!TextUtils.isEmpty(name)){
			tvParent.setText(name);
		}
		if(!TextUtils.isEmpty(parentsPhoto)){
			UtilsImages.setPicWithViewTreeObserver(ivParent, parentsPhoto, getActivity());
		}
		// Either value missing triggers a fetch. Values already present are shown while the reply
		// is pending.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(parentsPhoto)){
			getParentInfo();
		}

		// The listener is replaced on each call. A click opens ParentAccountOptionsFragment and
		// then highlights the parent row.
		rlParent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openParentAccountFragment();
				setBackgroundForParent(true);
			}
		});


		// In multipane mode with no child selected and nothing in the detail pane, the parent row is
		// clicked programmatically so the detail pane is never left empty; checked on every
		// setParentView call, including each onResume.
		if(shouldOpenParentFrag()){
			rlParent.performClick();
		}
	}


	private boolean shouldOpenParentFrag(){
		boolean should = false;
		// The cast requires the host to be ManageChildAccountActivity; any other host throws
		// ClassCastException.
		if(((ManageChildAccountActivity)getActivity()).isMultipane()){
			// True only when no child is highlighted and the right pane holds no fragment; an
			// adapter that isn't built yet counts as no selection. Single-pane mode always gives
			// false.
			if((adapter == null || adapter.getSelected() == -1)
					&& getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentRight) == null){
				should = true;
			}
		}
		return should;
	}


	@SuppressLint("NewApi")
	private void setBackgroundForParent(boolean status){
		if(status){
			// setBackground exists from API 16; older devices get the same gradient through the
			// deprecated setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				rlParent.setBackground(getActivity().getResources().getDrawable(R.drawable.grd_orange));
			} else {
				rlParent.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.grd_orange));
			}
			if(adapter != null){
				// Highlighting the parent clears the child highlight, so at most one row looks
				// selected.
				adapter.setSelected(-1);
				adapter.notifyDataSetChanged();
			}
		} else {
			rlParent.setBackgroundColor(getResources().getColor(R.color.dark_gray));
		}
	}

	private void getParentInfo(){
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(getActivity());
		String username = prefs.getString(
				"parents_username_new", "");
		String password = prefs.getString(
				"parents_password_new", "");


		// Credentials come from preferences; when they are absent, empty strings are sent.
		PropertyInfo pi[] = BelneLorPropertyInfoRequest.
				getParentInfoPropertyInfo(username, password);
		// The reply arrives asynchronously in postSoapCall, where 34 is the code matched.
		new BelneLorSoapCall(
				getActivity(),
				this,
				pi, 
				34);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs after onCreateView, so on first display setParentView runs twice: once from
		// onCreateView and again here.
		setAdapter();


		((ManageChildAccountActivity) getActivity())
		.setFragmentLeftBackground(getResources().getColor(R.color.dark_gray));




	}

	public void setAdapter(){
		// Before onCreateView, or after the view is destroyed, getView is null and only the list
		// is rebuilt.
		if(getView() != null){
			setParentView(getView());
		}
		// The chosen child stays highlighted in the rebuilt list, found again by username.
		String chosen = (adapter == null || adapter.getSelected() == -1) ? null : adapter.getItem(adapter.getSelected()).getUsername();
		// A fresh DB read on each call, so accounts changed on other screens show up on return.
		List<ChildAccount> childLst = new DB(getActivity()).getActiveChildAccounts();
		adapter = new ManageChildListAdapter(getActivity(), childLst);
		// Example: chosen "amy" with new list [bob, amy] selects 1. If chosen is null or no
		// username matches, nothing is selected. With duplicate usernames the last match wins.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getUsername().equals(chosen)) adapter.setSelected(i);
		}
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The parent is only grayed here; the child is then selected and its options are opened.
		setBackgroundForParent(false);
		adapter.setSelected(position);
		adapter.notifyDataSetChanged();
		setItem(adapter.getItem(position));
	}

	/**
	 * Linear search by username. A miss or an empty list also yields 0, the same as the first row.
	 * It needs setAdapter to have run, since adapter is null before that.
	 */
	public int getPositionFromAdapter(ChildAccount ch){
		String id = ch.getUsername();
		for(int i = 0; i < adapter.getCount(); i++){
			ChildAccount childAccount = adapter.getItem(i);
			if(childAccount.getUsername().equals(id)){
				return i;
			}
		}
		return 0;
	}

	private void openParentAccountFragment(){
		ParentAccountOptionsFragment fragment = new ParentAccountOptionsFragment();
		// Same placement call as setItem, but with a parent options fragment instead of a child
		// one.
		ManageChildAccountActivity.setFragmentInParentSection(getActivity(), fragment);
	}

	private void setItem(ChildAccount item) {
		ChildAccountOptionsFragment optionsFragment = new ChildAccountOptionsFragment();
		// The child is handed over through set before the fragment is placed.
		optionsFragment.set(item);
		ManageChildAccountActivity.setFragmentInParentSection(getActivity(), optionsFragment);
	}

	@Override
	public void postSoapCall(SoapObject response, int requestCode) {

		switch(requestCode){

		case 34:
			ParentMini parentMini = new BelneLorSoapResponse(getActivity(), response).getParentInfoResponse();
			// A null parsed result leaves both the view and the preferences untouched.
			if(parentMini != null){
				SharedPreferences.Editor ed = prefs.edit();
				// Each field is written only when non-empty, so a partial reply never erases a
				// stored value. Both edits go out in one commit.
				if(!TextUtils.isEmpty(parentMini.getName())){
					tvParent.setText(parentMini.getName());
					ed.putString("parents_name_new",
							parentMini.getName());
				}
				if(!TextUtils.isEmpty(parentMini.getPhoto())){
					UtilsImages.setPicWithViewTreeObserver(ivParent, parentMini.getPhoto(), getActivity());
					ed.putString("parents_photo_new",
							parentMini.getPhoto());
				}
				ed.commit();

			}


			break;
		}
	}
}
