/*
 * Starts a square crop of an image through the uCrop library, writing the result as a JPEG in the
 * app cache directory. startCropActivity builds the destination file name from a static counter,
 * then advancedConfig adds quality, hidden bottom controls, a toolbar title and black bars before
 * the crop screen is launched from the caller's activity.
 */
package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.belnelor.belnelor1.R;

public class CropHelper {
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "UniqueFileName";

    public static void startCropActivity(Context context, @NonNull Uri uri) {
        // The counter is used and then incremented, so calls yield UniqueFileName0.jpg,
        // UniqueFileName1.jpg and so on; it is static, so it restarts at 0 in a new process.
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME + index++;
        destinationFileName += ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)))
                .withAspectRatio(1, 1);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        advancedConfig(context, uCrop).start((Activity) context);
    }

    private static UCrop advancedConfig(Context context, @NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // Quality 60 of 100 is the JPEG compression level for the saved crop.
        options.setCompressionQuality(60);
        options.setHideBottomControls(true);

        options.setToolbarTitle("Adjust Image");
        // API 23 and later read the color through ContextCompat; older versions use the Resources
        // call directly.
        if (Build.VERSION.SDK_INT >= 23) {
            options.setToolbarColor(ContextCompat.getColor(context, R.color.black));
            options.setStatusBarColor(ContextCompat.getColor(context, R.color.black));
        } else {
            options.setToolbarColor(context.getResources().getColor(R.color.black));
            options.setStatusBarColor(context.getResources().getColor(R.color.black));
        }

        return uCrop.withOptions(options);
    }

    private static int index = 0;
}
