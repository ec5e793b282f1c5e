/*
 * Wraps Android logging and file logging behind one static switch, debugConst. Every method does
 * its work only while debugConst is DEBUG, so assigning RELEASE silences them all at once.
 * writeLogToFile appends or overwrites a text file under an Evolve folder in external storage,
 * prefixing each entry with a timestamp from getTodayDate.
 */
package org.belnelor.belnelor1.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Debugger {
    public static final String TAG = "com.election2017";
    public static final String ERROR_FILE = "crash log.txt";
    /**
     * Public and mutable, so any caller can turn all logging on or off at runtime.
     */
    public static DebugConst debugConst = DebugConst.DEBUG;

    public static final void i(String tag, String Message) {
        if (debugConst == DebugConst.DEBUG) {
            Log.i(tag, Message);
        }
    }

    public static void d(String tag, String Message) {
        if (debugConst == DebugConst.DEBUG) {
            Log.d(tag, Message);

        }

    }

    /**
     * The exception is flattened with toString, so no stack trace reaches the log.
     */
    public static void d(String tag, String Message, Exception exception) {
        if (debugConst == DebugConst.DEBUG) {
            Log.d(tag, Message + " " + exception.toString());
        }

    }

    public static void e(String tag, String Message) {
        if (debugConst == DebugConst.DEBUG) {
            Log.e(tag, Message);
        }
    }

    public static void e(String tag, String Message, Exception exception) {


        if (debugConst == DebugConst.DEBUG) {
            Log.e(tag, Message + " " + exception.toString());

        }

    }

    public static void v(String tag, String Message) {


        if (debugConst == DebugConst.DEBUG) {
            Log.v(tag, Message);

        }

    }

    public static void w(String tag, String Message) {


        if (debugConst == DebugConst.DEBUG) {
            Log.w(tag, Message);

        }

    }

    final static String DIR = "Evolve";

    /**
     * Writes one timestamp line and then the text to the named file; append false replaces its
     * contents. An IOException is printed and otherwise ignored.
     */
    public static void writeLogToFile(String what, String file, boolean append) {

        if (debugConst == DebugConst.DEBUG) {

            try {


                File root = new File(Environment.getExternalStorageDirectory(), DIR);
                // The mkdirs result is not checked; a failure surfaces later as an IOException
                // from FileWriter.
                if (!root.exists()) {

                    root.mkdirs();
                }
                File logFile = new File(root, file);
                FileWriter writer = new FileWriter(logFile, append);

                // Formats the current time as day name, month, day, year and 24-hour time.
                String start = getTodayDate("EEE, MMM dd, yyyy HH:mm:ss");

                String todayDate =  start  +"\n";

                try {
                    writer.write(todayDate+what);
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();


            }


        }


    }

    public static void writeLogInfo(String tag, String message) {
        if (debugConst == DebugConst.DEBUG) {
            // Null messages are skipped.
            if (message != null) {

                Log.i(tag, message);
            }

        }


    }

    public enum DebugConst {
        DEBUG,
        RELEASE,

    }

    public static void writeLogError(String tag, String message) {
        if (debugConst == DebugConst.DEBUG) {
            if (message != null) {
                Log.e(tag, message);
            }

        }


    }


    /**
     * Formats the current time with the device's default locale and time zone.
     */
    public static String getTodayDate(String pattern) {

        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        return formatter.format(now.getTime());
    }


}
