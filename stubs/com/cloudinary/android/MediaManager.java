// Stand-in for Cloudinary's MediaManager (the client needs Cloudinary's server): uploads are stored in a
// local media folder; see UploadRequest.
package com.cloudinary.android;

import android.net.Uri;

public class MediaManager {

    private static final MediaManager INSTANCE = new MediaManager();

    private MediaManager() {
    }

    /**
     * Works here without a prior MediaManager.init; the real get throws when init has not been
     * called.
     */
    public static MediaManager get() {
        return INSTANCE;
    }

    public UploadRequest upload(String filePath) {
        return new UploadRequest(filePath);
    }

    public UploadRequest upload(Uri uri) {
        return new UploadRequest(uri);
    }
}
