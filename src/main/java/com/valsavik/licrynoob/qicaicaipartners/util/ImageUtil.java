/*
 * Bitmap helpers: decode a file downsampled toward a requested size, and encode a bitmap as a
 * single-line Base64 JPEG string.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static Bitmap decodeSampledBitmapByPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample size while the halved image still covers both requested sides.
            // For a 4000x3000 file with 1000x1000 requested: at size 1, 2000 and 1500 both pass,
            // so it becomes 2. At size 2, 4000/4=1000 passes but 3000/4=750 fails, so it stops at
            // 2. A zero or negative request keeps 1.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String bitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // Quality 100 asks for the highest JPEG quality, and NO_WRAP leaves out line breaks so the
        // result is one continuous string.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
