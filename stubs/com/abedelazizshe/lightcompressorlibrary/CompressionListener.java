// Stand-in for LightCompressor's CompressionListener (compressing needs device codecs).
package com.abedelazizshe.lightcompressorlibrary;

public interface CompressionListener {

    void onStart();

    void onSuccess();

    void onFailure();

    void onProgress(float percent);

    void onCancelled();
}
