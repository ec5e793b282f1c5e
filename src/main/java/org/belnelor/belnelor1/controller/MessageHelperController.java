package org.belnelor.belnelor1.controller;

import android.graphics.Bitmap;

import java.util.LinkedHashSet;
import java.util.Set;

import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.util.UtilsImages;

/**
 * State of the write-mail flow, shared between the screens that lead into it.
 * <p>
 * from says where the write-mail tab is coming from: 0 new message, 1 reply, 2 reply to all,
 * 3 moving the selected messages into a folder (FoldersFragment), 4 a contact was picked in the
 * contact manager, 5 a drawing is attached, 6 restore the saved state, 7 forward.
 * selectedMessage is the message replied to or forwarded; selectedFolder and the selected
 * messages are the source of a move; bitmapDrawingB64Str is the drawing as Base64 JPEG text.
 */
public class MessageHelperController {

    public static int from = 0;

    public static Message selectedMessage;

    public static Folder selectedFolder;

    public static String bitmapDrawingB64Str = "";

    private static final Set<Message> selectedMessages = new LinkedHashSet<Message>();

    /**
     * The messages to move in mode 3: the set itself, which the caller fills. Never null.
     */
    public static Set<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Keeps the bitmap as Base64 JPEG text (WriteEmailFragment puts it inline as
     * data:image/jpeg) and sets from, e.g. 5 for a drawing.
     */
    public static void setBitmapToMessage(Bitmap bitmap, int from) {
        bitmapDrawingB64Str = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.JPEG, bitmap, true);
        MessageHelperController.from = from;
    }

    /**
     * Drops the kept drawing. A pending "drawing attached" mode (5) goes with it, so the write-mail
     * tab does not insert an empty picture when it is shown again.
     */
    public static void clearBitmapForMessage() {
        bitmapDrawingB64Str = "";
        if (from == 5) {
            from = 0;
        }
    }
}
