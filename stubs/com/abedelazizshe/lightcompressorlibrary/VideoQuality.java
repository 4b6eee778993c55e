// Stand-in for LightCompressor's VideoQuality (compressing needs device codecs).
package com.abedelazizshe.lightcompressorlibrary;

public enum VideoQuality {
    /**
     * Only MEDIUM here; the real enum also has VERY_HIGH, HIGH, LOW and VERY_LOW.
     */
    MEDIUM
}
