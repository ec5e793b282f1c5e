/*
 * Shows one attachment's file name and, on a click on the row or its button, opens that file. The
 * file lives in a public folder when external storage is available and in a private one otherwise.
 * A name that resolves outside that folder is dropped without any action. A local copy is opened
 * at once; otherwise DownloadFileTask fetches it and its completion callback opens it with an
 * ACTION_VIEW intent typed by the file extension.
 */
package org.belnelor.belnelor1.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.task.DownloadFileTask;
import org.belnelor.belnelor1.util.Utils;

public class AttachmentItem extends RelativeLayout implements View.OnClickListener {

	public static final String TAG = "AttachmentItem";
	private static final boolean DEBUG = false;
	private ImageButton ib;
	private Context context;
	private View view;
	private TextView tv;
	private String fileName;

	public AttachmentItem(Context context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.item_attachment, this, true);
		initLayout();
	}

	private void initLayout() {
		ib = (ImageButton) view.findViewById(R.id.imageButtonAttachment);
		tv = (TextView) view.findViewById(R.id.textViewAttachmentName);
		setOnClickListener(this);
		ib.setOnClickListener(this);
	}
	
	public void setAttachment(String fileName) {
		this.fileName = fileName;
		tv.setText(fileName);
	}

	@Override
	public void onClick(View v) {
		// setAttachment must have run first; the name is appended unchanged to the base URL string
		// resource.
		String fileUrl = context.getString(R.string.attachment_base_url) + fileName;
		downloadFile(context, fileUrl, fileName);
	}
	
    /**
     * Opens the local copy of the file if present, otherwise downloads it
     * from the URL to a local folder and opens it afterwards
     */
    public static void downloadFile(Context context, String urlHere, String fileName) {
		DownloadFileTask.Directory dir = DownloadFileTask.Directory.PRIVATE;
		if (Utils.isExternalStorageAvailable()) {
			dir = DownloadFileTask.Directory.PUBLIC;
		}
		
		final String filePath = DownloadFileTask.getFilePath(context, dir); 
		// Returns without any message, so a rejected name just makes the click do nothing.
		if (!isInsideFolder(filePath, fileName)) {
			return;
		}
		DownloadFileTask.OnDownloadCompleteListener downloadCompleteListener = new DownloadFileTask.OnDownloadCompleteListener(){
			@Override
			public void onDownloadComplete() {
				openViaIntent(context, filePath, fileName);
			}
		};
		
		// context must be an Activity or this cast throws.
		DownloadFileTask downloadFileTask = new DownloadFileTask((Activity) context, downloadCompleteListener, dir);

		// An existing local copy is opened directly and not downloaded again.
		if(Utils.hasFile(filePath + "/" + fileName)) {
			openViaIntent(context, filePath, fileName);
		} else {
			downloadFileTask.execute(urlHere, fileName);
		}

	} // downloadFile(...)
    
	private static boolean isInsideFolder(String folder, String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and links: folder /d/x with "../y" gives /d/y, which
			// lacks the prefix /d/x/ and is refused. The appended separator keeps /d/xy from
			// matching /d/x.
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static void openViaIntent(Context context, String filePath, String fileName) {
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(vmPolicy);

		// Uri for accessing the file
		File fileAccess = new File(filePath, fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Building up the data and type of intent
		String mimeType = getMimeType(fileName);
		intent.setDataAndType(Uri.fromFile(fileAccess), mimeType);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Unable to find an app to open this file.", Toast.LENGTH_LONG)
			.show();
		}
	}
	
	private static String getMimeType(String fileName) {
		// The extension is the text after the last dot, so "a.b.pdf" gives "pdf" and a name with
		// no dot is looked up whole; an unknown extension yields a null type.
		String[] splitArr = fileName.split("\\.");
		String extension = splitArr[splitArr.length - 1];

		String type = null;
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}
}
