/*
 * downloadFile opens the URL's stream and copies it into the file 8 KB at a time until read
 * returns -1. Try-with-resources closes both streams on every path, and FileOutputStream truncates
 * any existing file first.
 */
package com.alvanex.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies the content of a URL (http, https or file) into a file. Blocking: call it from a
 * background thread. A failure is logged and removes the file, so that a later call downloads again.
 */
public class FileDownloader {

    public static void downloadFile(String fileUrl, File file) {
        try (InputStream in = new URL(fileUrl).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The output is opened only after the URL stream, so when opening the URL fails, this
            // also deletes any file left by an earlier download.
            file.delete();
            Log.e("FileDownloader ", "download failed " + e.getMessage());
        }
    }
}
