// Stand-in for PRDownloader's request builder and request (not served by a registry): start copies a
// file: URL or plain path, or downloads an http(s) URL, into dirPath/fileName on a background thread,
// then calls the listeners on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadRequest {

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    /**
     * Empty here; the real Progress carries currentBytes and totalBytes.
     */
    public static class Progress {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        // Nothing pauses a request here.
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        // Nothing cancels a request here.
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Returns nothing here, whereas the real start returns the download id. onProgress fires once,
     * after the copy, rather than as bytes arrive.
     */
    public void start(final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onStartOrResumeListener != null) {
                            onStartOrResumeListener.onStartOrResume();
                        }
                    }
                });
                File file = new File(dirPath, fileName);
                try {
                    copy(file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null) {
                                onProgressListener.onProgress(new Progress());
                            }
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new Error(e.toString()));
                        }
                    });
                }
            }
        }).start();
    }

    private void copy(File file) throws IOException {
        file.getParentFile().mkdirs();
        InputStream in;
        try {
            in = new URL(url).openStream();
        } catch (MalformedURLException e) {
            in = new FileInputStream(url);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
