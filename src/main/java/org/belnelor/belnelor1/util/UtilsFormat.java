/*
 * Converts the server's "yyyy-MM-dd HH:mm:ss" strings to epoch milliseconds and display formats,
 * and turns HTML mail bodies into styled TextView text. A parse failure does not escape these
 * helpers: display conversion returns the raw string and millisecond conversion returns 0. HTML
 * rendering pairs an image getter with a tag handler that drops style and title text, and
 * renderToHtml turns a view's editable text back into HTML.
 */
package org.belnelor.belnelor1.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.XMLReader;

public class UtilsFormat {
	public static final String TAG = "UtilsFormat";
	private static final boolean DEBUG = false;
	
	/**
	 * Used by every server-format parse and by convertMillisToDateTime; read it through
	 * getDateInputFormatter, which rebuilds it when the field is null. No zone is set, so it
	 * parses in the device's default time zone.
	 */
	private static SimpleDateFormat DATE_INPUT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static final SimpleDateFormat DATE_OUTPUT_FORMATTER = new SimpleDateFormat("MMM dd", Locale.US);
	// Example: 10:29 AM
	public static final SimpleDateFormat TIME_OUTPUT_FORMATTER = new SimpleDateFormat("h:mm a", Locale.US);
	public static final SimpleDateFormat DATE_TIME_OUTPUT_FORMATTER = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
	public static final SimpleDateFormat DATE_INPUT_FORMATTER_SIMPLE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	public static SimpleDateFormat getDateInputFormatter() {
		if(DATE_INPUT_FORMATTER == null) {
			DATE_INPUT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		}
		return DATE_INPUT_FORMATTER;
	}
	
	public static String convertMillisToDateTime(long millis) {
		// Works on a clone so that switching to GMT here leaves the shared formatter in the
		// default zone.
		SimpleDateFormat gmtFormatter = (SimpleDateFormat) getDateInputFormatter().clone();
		gmtFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return gmtFormatter.format(new Date(millis));
	}
	
	public static CharSequence convertDateFormat(String dateStr) {
		return convertDateFormat(dateStr, DATE_TIME_OUTPUT_FORMATTER);
	}
	
	/**
	 * dateStr is trimmed first, so it must not be null; a string lacking the time part fails to
	 * parse and is returned unchanged.
	 */
	public static CharSequence convertDateFormat(String dateStr, SimpleDateFormat outputFormat) {
		Date inputDate = null;
		
		try {
			inputDate = getDateInputFormatter().parse(dateStr.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			return dateStr;
		}
		return outputFormat.format(inputDate);
	}
	
	/**
	 * Returns 0L when parsing fails or dateStr is null (the NullPointerException is caught), so 0
	 * doubles as the failure value.
	 */
	public static long getMillisFromFormat(String dateStr, SimpleDateFormat inputFormat) {
		Date date;
		try {
			date = inputFormat.parse(dateStr);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0L;
	}
	
	public static long getMillisFromServerFormat(String dateStr) {
		return getMillisFromFormat(dateStr, getDateInputFormatter());
	}
	
	public static long getMillisFromServerFormatSimple(String dateStr) {
		return getMillisFromFormat(dateStr, DATE_INPUT_FORMATTER_SIMPLE);
	}
	
	public static Date getDateLocalTimeZone(Date date) {
		if(date == null) {
			date = new Date();
		}
		TimeZone tz = TimeZone.getDefault();
		// Adds the default zone's offset at that instant, so formatting the result in GMT shows
		// local wall-clock time; a +2 h zone adds 7,200,000 ms. A null date means now.
		long msLocalTimeZone = date.getTime() + tz.getOffset(date.getTime());

		return new Date(msLocalTimeZone);
	}
	
	public static Html.ImageGetter getImageGetter(Context context, TextView tview, boolean isExpandable) {
		return new HtmlImageGetter(context, tview, isExpandable);
	}
	
	public static Spanned removeImageSpanObjects(String email) {
        Spanned spannedHtml = Html.fromHtml(email.trim());
        // Need to turn the Spanned into spannable because
        // Spanned doesn't allow removing the images
        SpannableStringBuilder stringBuilder = (SpannableStringBuilder) spannedHtml;
        
        
        // Each image's start and end are looked up only when it is removed, because deleting
        // earlier images shifts the offsets of later ones.
        Object[] spans = stringBuilder.getSpans(0, stringBuilder.length(), Object.class);
        for (int index = 0; index < spans.length; index++) {
            if (spans[index] instanceof ImageSpan){
                //remove.
                ImageSpan imageSpan = (ImageSpan) spans[index];
                stringBuilder.replace(stringBuilder.getSpanStart(imageSpan), stringBuilder.getSpanEnd(imageSpan), "");
            }
        }
		return stringBuilder;
	}
	
	public static Html.TagHandler getTagHandler() {
		// A new handler per call, because start carries state from an opening tag to its closing
		// tag.
		return new Html.TagHandler() {
			private static final String TITLE_TAG = "title";
			private static final String STYLE_TAG = "style";
			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
				// ignore content of TITLE and STYLE tags

		        for (String ignoreTag : new String[]{STYLE_TAG, TITLE_TAG}) {
		            if (tag.equalsIgnoreCase(ignoreTag)) {
		            	removeAllText(opening, output);
		            }
		        }
			}
			// Output length at the opening style or title tag; at the closing tag all text
			// appended since is deleted, so <style>p{}</style>Hi leaves just Hi.
			private int start;
			private void removeAllText(boolean opening, Editable output) {
				if (opening) {
					start = output.length();
				} else {
					output.replace(start, output.length(), "");
				}
			}
		};
	}
	
	public static void renderFromHtml(Context context, TextView tview, String email, boolean isExpandable) {
		// Render from html with image
		Spanned text = Html.fromHtml(email, getImageGetter(context, tview, isExpandable), getTagHandler());
		
		if(DEBUG) {
			Log.d(TAG, "text.toString(): " + text.toString());
		}
		tview.setText(text); 
	}
	
	public static String renderToHtml (TextView tv) {
		return Html.toHtml(tv.getEditableText());
	}
}
