// Stand-in for the downloader library com.ixuea.android.downloader, which no registry serves:
// only the members this app calls, doing a real HTTP download.
package com.ixuea.android.downloader.exception;

public class DownloadException extends Exception {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
