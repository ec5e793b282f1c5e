/*
 * Shows a dialog offering "Camera" or "Gallery" and passes the chosen label to a registered
 * listener.
 */
package org.belnelor.belnelor1.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class PicModeSelectDialogFragment extends DialogFragment {
    private IPicModeSelectListener iPicModeSelectListener;
    public interface IPicModeSelectListener {
        void onPicModeSelected(String mode);
    }

    /**
     * The label itself is the mode string the listener receives.
     */
    private String [] picMode = {"Camera", "Gallery"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(picMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, a choice only closes the dialog.
                if(iPicModeSelectListener != null) {
                    iPicModeSelectListener.onPicModeSelected(picMode[which]);
                }
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The listener is a plain field, so a fragment recreated by the system starts without one
     * until this is called again.
     */
    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }
}
