/*
 * Shows a frameless, non-cancelable tutorial dialog with one text and an OK button. createInstance
 * puts the text in the fragment arguments, onCreate reads it back and initLayout puts it on
 * screen. The OK listener is an instance field attached in initLayout, or at once by setListeners
 * when the view exists; since the fragment is retained across configuration changes, that field
 * survives them.
 */
package org.belnelor.belnelor1.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.belnelor.belnelor1.R;

public class MyTutorialDialog extends DialogFragment{

	
	public static final String TAG = "MyTutorialDialog";
	private Button btnOk;
	private TextView tvText;
	private View.OnClickListener onOkClickedListener;
	private String text;
	public static final boolean DEBUG = false;
	public static final String KEY_TEXT = "key_text";
	
	public MyTutorialDialog() {
	}
	
	/**
	 * Keeping the text in the arguments rather than a field lets a fragment the system recreates
	 * get it back in onCreate.
	 */
	public static MyTutorialDialog createInstance(String text){
		MyTutorialDialog dialog = new MyTutorialDialog();
		Bundle args = new Bundle();
		args.putString(KEY_TEXT, text);
		dialog.setArguments(args);
		return dialog;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tell the framework to try to keep this fragment around
		// during a configuration change.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.getStartedDialogTheme);
		setCancelable(false);
		Bundle args = getArguments();
		if(args!=null){
			this.text = args.getString(KEY_TEXT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_my_tutorial, null);
		initLayout(v);
		return v;
	}

	private void initLayout(View v) {
		btnOk = (Button) v.findViewById(R.id.buttonOK);
		tvText = (TextView) v.findViewById(R.id.textViewText);
		// Without a listener set beforehand the OK button has no click handler, and since the
		// dialog is not cancelable nothing on screen can close it.
		if(onOkClickedListener != null)btnOk.setOnClickListener(onOkClickedListener);
		
		if(text!=null) tvText.setText(text);
	}
	
	
	public void setListeners(View.OnClickListener onOkClickedListener ){
		this.onOkClickedListener = onOkClickedListener;
		if(btnOk != null)btnOk.setOnClickListener(onOkClickedListener);
		// Re-applies the text read in onCreate when the view already exists.
		if(tvText!=null) tvText.setText(text);
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

}
