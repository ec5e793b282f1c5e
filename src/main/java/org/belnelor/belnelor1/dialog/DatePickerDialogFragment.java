package org.belnelor.belnelor1.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import org.belnelor.belnelor1.util.Debugger;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final static String TAG = "DatePickerDialogFragment";
    private final static boolean DEBUG = true;

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private OnDateSelectedListener callback;
    private Calendar calendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an earlier setDate, the picker opens on today.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Use the set date, or the current date, as the default date in the picker
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Gives the listener told of the confirmed date. A fragment the system recreates has lost it,
     * and tells the host activity instead when that is a listener.
     */
    public void setDate(Date date, OnDateSelectedListener listener) {
        callback = listener;
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month,
                          int day) {
        if (DEBUG) Debugger.d(TAG, "onDateSet");
        // Only the date fields change; the time of day from setDate or getInstance is kept.
        calendar.set(year, month, day);
        if (callback == null && getActivity() instanceof OnDateSelectedListener) {
            callback = (OnDateSelectedListener) getActivity();
        }
        if (callback != null) {
            callback.onDateSelected(calendar.getTime());
        }
    }
}
