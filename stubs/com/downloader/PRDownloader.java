// Stand-in for PRDownloader (not served by a registry): see DownloadRequest.
package com.downloader;

public class PRDownloader {

    private PRDownloader() {
    }

    /**
     * Works here without PRDownloader.initialize, which the real library needs before any
     * download.
     */
    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
