// Stand-in for Cloudinary's UploadRequest (the client needs Cloudinary's server): dispatch copies the file
// into java.io.tmpdir/cloudinary-media and reports onStart, onProgress and onSuccess (result "url" and
// "secure_url" = the stored file's file:// URI), or onError, all posted on the main looper.
package com.cloudinary.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadRequest {

    private static final int READ_ERROR = 1;

    private final Object source;
    private UploadCallback callback;

    UploadRequest(Object source) {
        this.source = source;
    }

    public UploadRequest option(String name, Object value) {
        // Options such as resource_type change nothing for a local folder.
        return this;
    }

    public UploadRequest callback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * With no callback set, the posted run throws a NullPointerException on the main looper,
     * whereas the real request can be dispatched without one. onReschedule is never called here.
     */
    public String dispatch() {
        final String requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(requestId);
                File stored;
                try {
                    stored = store(requestId);
                } catch (Exception e) {
                    Log.e("MediaManager ", "upload failed " + e);
                    callback.onError(requestId, new ErrorInfo(READ_ERROR, "Cannot read " + source + ": " + e));
                    return;
                }
                // Progress is reported once, after the whole copy, whereas the real upload reports
                // it as bytes are sent.
                callback.onProgress(requestId, stored.length(), stored.length());
                String url = Uri.fromFile(stored).toString();
                Map<String, Object> result = new HashMap<>();
                result.put("url", url);
                result.put("secure_url", url);
                callback.onSuccess(requestId, result);
            }
        });
        return requestId;
    }

    private File store(String requestId) throws Exception {
        InputStream in;
        String name;
        if (source instanceof Uri && !"file".equals(((Uri) source).getScheme())) {
            // MediaManager is never given a Context by the app, so content Uris are read through the
            // running Application.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            in = app.getContentResolver().openInputStream((Uri) source);
            name = ((Uri) source).getLastPathSegment();
        } else {
            File file = new File(source instanceof Uri ? ((Uri) source).getPath() : (String) source);
            in = new FileInputStream(file);
            name = file.getName();
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "cloudinary-media");
        dir.mkdirs();
        File stored = new File(dir, requestId + "_" + name);
        try (InputStream input = in; OutputStream out = new FileOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            stored.delete();
            throw e;
        }
        return stored;
    }
}
