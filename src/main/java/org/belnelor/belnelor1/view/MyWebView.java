/*
 * Adds a long-press context menu for images and links to a WebView. The menu is built from the
 * hit-test result of the press. The header shows the file name for images and the full URL for
 * links. Choosing "Save Image" passes the URL and its last path segment to
 * AttachmentItem.downloadFile.
 */
package org.belnelor.belnelor1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.webkit.WebView;

public class MyWebView extends WebView {
    protected static final String TAG = "MyWebView";
    protected static final boolean V = false;

    private static final int ID_SAVEIMAGE = 0;
    private static final int ID_SAVELINK = 1;

    /**
     * Kept for the download call, which runs later from the menu click listener.
     */
    private Context context;

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        final HitTestResult result = getHitTestResult();
        // The name is computed for every hit type, even when no menu item is added.
        final String fileName = getFileNameFromUrlPath(result.getExtra());

        // Handle the callout depending on the context
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the image item starts a download, and the listener returns true for any
                // item.
                if (item.getItemId() == ID_SAVEIMAGE) {
                    AttachmentItem.downloadFile(context, result.getExtra(), fileName);
                }
                return true;
            }
        };
        // For any hit type other than these four, only the superclass menu entries remain.
        if (result.getType() == HitTestResult.IMAGE_TYPE ||
                result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(fileName);
            menu.add(0, ID_SAVEIMAGE, 0, "Save Image").setOnMenuItemClickListener(listener);
        } else if (result.getType() == HitTestResult.ANCHOR_TYPE ||
                result.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
            menu.setHeaderTitle(result.getExtra());
            menu.add(0, ID_SAVELINK, 0, "Save Link").setOnMenuItemClickListener(listener);
        }
    }

    public static String getFileNameFromUrlPath(String urlPath) {
        if (urlPath == null) return "";
        return urlPath.substring(urlPath.lastIndexOf("/") + 1);
    }

}
