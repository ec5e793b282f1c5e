/*
 * Plays a looping send-mail animation between the selected child's photo and a recipient picture
 * until stop() is called. setRecipients must run before the view is created, because initLayout
 * reads the parsed list. That list decides between a group icon for several recipients and a
 * contact photo for one. The letter icon cycles through three chained animations, the middle one a
 * circular path. At the end of each full cycle the stopped flag decides whether to restart or
 * dismiss.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Dialog;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.draw.PathAnimation;
import org.belnelor.belnelor1.util.UtilsImages;

public class AnimationSendEmailDialog extends DialogFragment {
	
	private static final boolean DEBUG = false;
	
	protected static final String TAG = "AnimationSendEmail";
	
	public AnimationSendEmailDialog() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View	view = inflater.inflate(R.layout.dialog_anim_send_email, null);
		initLayout(view);
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before any content is added, so it is set on
		// the dialog returned by super before the view is attached.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return d;
	}
	
	private List<String> toLst;
	
	public void setRecipients(String to) {
		toLst = new ArrayList<String>();
		
		String[] p = to.split(",");
		for(int i=0; i<p.length; i++) {
			String pi = p[i].trim();
			if(!pi.isEmpty()) {
				toLst.add(pi);
			}
		}
	}
	
	private void initLayout(View view) {
		// Without a selected child account, nothing is drawn and no animation starts.
		if(AppFields.getSelectedChildAccount() != null) {
			
			int numToAddrs = 0;
			if(toLst!=null) numToAddrs = toLst.size();
			
			ImageView imageViewSender = (ImageView) view.findViewById(R.id.imageViewSender);
			UtilsImages.setPicWithViewTreeObserver(imageViewSender, AppFields.getSelectedChildAccount().getBase64Photo(), getActivity());
			
			ImageView imageViewRecip = (ImageView) view.findViewById(R.id.imageViewRecip1);
			
			// Two or more recipients show the group icon. With one, that recipient's contact photo
			// is used if found, and with none the recipient image keeps its layout default.
			if(numToAddrs > 1) {
				UtilsImages.setPicWithViewTreeObserver(imageViewRecip, R.drawable.ic_group_80, getActivity());
				
			} else {
				
				for(int i=0; i<numToAddrs; i++) {
					String to = toLst.get(i);
					String containedPhoto = UtilsImages.getContactPic(getActivity(), AppFields.getSelectedChildAccount(), to);
					// Only photo strings longer than 25 characters are used; shorter or empty ones
					// leave the image unchanged and the loop continues.
					if(!TextUtils.isEmpty(containedPhoto) && containedPhoto.length() > 25) {
						// You have photo
						UtilsImages.setPicWithViewTreeObserver(imageViewRecip, containedPhoto, getActivity());
						break;
					}
				}
				
			}
			
			ImageView ivAnim = (ImageView) view.findViewById(R.id.imageViewLetterIcon);
			startSendEmailAnimation(ivAnim);
		}
	}

	private boolean stopped;
	private Animation circleAnim;
	
	/**
	 * This only sets a flag; the dialog closes at the end of the current animation cycle, not at
	 * once.
	 */
	public void stop() {
		stopped = true;
	}
	
	private Animation loadCircleAnimation(View v) {
		// The circle is built once and cached, so its position comes from the view's screen
		// location at the first call and is reused on every later cycle.
		if(circleAnim == null) {		
			int[] viewCoords = new int[2];
			v.getLocationOnScreen(viewCoords);
	
			Path circularPath = new Path();
			int offX = 20;
			// A circle of radius 20, centred 20 pixels left of the view's on-screen origin and
			// drawn counter-clockwise: a view at (100, 300) circles around (80, 300).
			circularPath.addCircle(viewCoords[0] - offX, viewCoords[1], offX, Path.Direction.CCW);
			circleAnim = new PathAnimation(circularPath);
			circleAnim.setDuration(2000);
		}
		
		return circleAnim;
	}
	
	private void startSendEmailAnimation(final View v) {
		
		final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.send_email_anim);
		
		// a2 is the cached circle animation, so every cycle replaces its listener with one bound
		// to the same view.
		final Animation a2 = loadCircleAnimation(v);
		
		final Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.send_email_anim1);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v.startAnimation(a2);
			}
			
		});
		
		a2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v.startAnimation(anim1);
			}
			
		});
		
		anim1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(stopped) {
					// An IllegalStateException from dismiss is swallowed so it doesn't propagate
					// out of the animation callback.
					try { dismiss(); }
					catch(IllegalStateException e) { }
					
				} else {
					// Not stopped: the chain starts over, loading fresh first and last animations.
					startSendEmailAnimation(v);
				}
			}
		});
		
		v.startAnimation(anim);
	}
	
}
