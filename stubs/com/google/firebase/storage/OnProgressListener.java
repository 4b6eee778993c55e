// Stand-in for Firebase Storage (a media server): progress listener of UploadTask.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
