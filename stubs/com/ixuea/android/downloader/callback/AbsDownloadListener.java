// Stand-in for the downloader library com.ixuea.android.downloader, which no registry serves:
// only the members this app calls, doing a real HTTP download.
package com.ixuea.android.downloader.callback;

import com.ixuea.android.downloader.exception.DownloadException;

public abstract class AbsDownloadListener {
    public abstract void onStart();

    public abstract void onWaited();

    public abstract void onPaused();

    public abstract void onDownloading(long progress, long size);

    public abstract void onRemoved();

    public abstract void onDownloadSuccess();

    public abstract void onDownloadFailed(DownloadException e);
}
