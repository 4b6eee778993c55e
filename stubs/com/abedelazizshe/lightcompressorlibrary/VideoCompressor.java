// Stand-in for LightCompressor's VideoCompressor (compressing needs device codecs): copies the video
// unchanged to the output path and reports onStart, onProgress and onSuccess, or onFailure when the
// input can't be read, posted on the main looper.
package com.abedelazizshe.lightcompressorlibrary;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoCompressor {

    public static final VideoCompressor INSTANCE = new VideoCompressor();

    private VideoCompressor() {
    }

    /**
     * quality and isMinBitRateEnabled are ignored here, and onProgress fires only once, at 100.
     * The real compressor uses both values to pick a bitrate and reports progress while it
     * encodes.
     */
    public void start(final String srcPath, final String destPath, final CompressionListener listener,
                      VideoQuality quality, boolean isMinBitRateEnabled) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e("VideoCompressor ", "copy failed " + e);
                    listener.onFailure();
                    return;
                }
                listener.onProgress(100f);
                listener.onSuccess();
            }
        });
    }
}
