/*
 * compressImage reads the image twice through the content resolver. The first read takes only its
 * bounds, to choose a power-of-two sample size that brings it within 816 on the long side and 612
 * on the short side. The second read decodes the sampled bitmap, which is written at JPEG quality
 * 80 to a new timestamped file. The returned path is always that file's path, whether or not
 * writing succeeded.
 */
package com.alvanex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shrinks a picked or taken photo (at most about 816x612) and saves it as a JPEG in the app's
 * pictures folder, for upload.
 */
public class CompressImage {

    private static final int MAX_LONG_SIDE = 816;
    private static final int MAX_SHORT_SIDE = 612;

    private final Context context;

    public CompressImage(Context context) {
        this.context = context;
    }

    /**
     * Returns the path of the compressed copy. If the image cannot be read, the file is not
     * written and the upload of that path then fails.
     */
    public String compressImage(Uri imageUri) {
        // Falls back to internal storage when external files are unavailable; mkdirs returns false
        // when the folder already exists, and that result is ignored.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight without allocating pixels. If
            // the stream cannot be decoded they stay -1, so the loop below leaves sampleSize at 1
            // and the second decode returns null.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            int shortSide = Math.min(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // Example: 4000x3000 halves to 2000x1500, then 1000x750, then 500x375 at sampleSize 8,
            // the first step within both limits; an 800x600 image keeps sampleSize 1.
            while (longSide / sampleSize > MAX_LONG_SIDE || shortSide / sampleSize > MAX_SHORT_SIDE) {
                sampleSize *= 2;
            }
            // New options, so inJustDecodeBounds is false and the real pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            // A second stream is opened, because the bounds decode consumed and closed the first.
            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                Log.e("CompressImage ", "cannot decode " + imageUri);
                return out.getAbsolutePath();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            // Frees the pixel memory right after writing; the bitmap must not be used afterwards.
            bitmap.recycle();
        } catch (IOException | RuntimeException e) {
            Log.e("CompressImage ", "compress failed " + e.getMessage());
        }
        return out.getAbsolutePath();
    }
}
