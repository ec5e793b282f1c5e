/*
 * Shows a child account as a fixed-size avatar button above its name. setChildAccount stores the
 * account, loads its base64 photo into the button when one is present, and shows the first
 * non-empty of real name, display name and username.
 */
package org.belnelor.belnelor1.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;

public class AvatarView extends LinearLayout implements View.OnClickListener {
	
	public static final String TAG = "AvatarView";
	private ImageButton ib;
	private Context context;
	private View view;
	private TextView tv;
	private ChildAccount account;
	
	public AvatarView(Context context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.avatar_view, this, true);
		initLayout();
	}
	
	private void initLayout() {
		ib = (ImageButton) view.findViewById(R.id.imageButtonAvatar);
		// The size is given in dp and passed through Utils.convertDpToPixel before it becomes the
		// button's layout params.
		setViewSize(200, 200);
		ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		tv = (TextView) view.findViewById(R.id.textViewAvatarName);
		setOnClickListener(this);
		ib.setOnClickListener(this);
		tv.setOnClickListener(this);
	}
    
    private void setViewSize(int width, int height) {
    	int widthInPixel = Utils.convertDpToPixel(width);
    	int heightInPixel = Utils.convertDpToPixel(height);
    	LayoutParams layParams = new LayoutParams(widthInPixel, heightInPixel);
    	ib.setLayoutParams(layParams);
    }

	public void setChildAccount(ChildAccount childAccount) {
		account = childAccount;
		String base64Image = childAccount.getBase64Photo();
		// A photo string of 50 characters or fewer is ignored, and the button keeps whatever image
		// the layout gives it.
		if(base64Image != null && base64Image.length() > 50) {
			UtilsImages.setPicWithViewTreeObserver(ib, childAccount.getBase64Photo(), context);
		}
		String name = UtilsModel.getNameFromChildAccount(childAccount);
		tv.setText(name);
	}
	
	@Override
	public void onClick(View v) {
	}
}
