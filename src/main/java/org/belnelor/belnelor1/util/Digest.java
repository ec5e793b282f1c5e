/*
 * Computes an HMAC-SHA1 of a string with a fixed key and returns it Base64-encoded. getDigest
 * encodes the raw bytes that doDigest produces from the key and input.
 */
package org.belnelor.belnelor1.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Digest {
    private static final String MAC_ALG = "HmacSHA1";
    private static final String TAG = "Digest";
    private static String fKey= "YOUR_HMAC_KEY";


    public static String getDigest(String SM_USER) {
        byte[] theDigest = doDigest(SM_USER);
        // Base64.DEFAULT wraps lines and ends the text with a newline.
        String base64Digest =
                Base64.encodeToString(theDigest, Base64.DEFAULT);
        return base64Digest;
    }


    private static byte[] doDigest(String SM_USER) {
        try {

            // Both key and input are encoded with the platform default charset.
            byte[] keyBytes = fKey.getBytes();
            byte[] data = SM_USER.getBytes();

            Mac mac = null;
            try {
                mac = Mac.getInstance(MAC_ALG);
                mac.init(new SecretKeySpec(keyBytes,MAC_ALG));
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] DE_USER = mac.doFinal(data);

            Log.d(TAG, "SM_USER:" + SM_USER);
            return DE_USER;
        } catch (IllegalStateException nsae) {
            nsae.printStackTrace();
            return null;
        }
    }
}
