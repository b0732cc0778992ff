// Stand-in for the downloader library com.ixuea.android.downloader, which no registry serves:
// only the members this app calls, doing a real HTTP download.
package com.ixuea.android.downloader.domain;

import com.ixuea.android.downloader.callback.AbsDownloadListener;

public class DownloadInfo {
    private String url;
    private String path;
    private AbsDownloadListener downloadListener;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public AbsDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(AbsDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {
        private final DownloadInfo info = new DownloadInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder setPath(String path) {
            info.path = path;
            return this;
        }

        public DownloadInfo build() {
            return info;
        }
    }
}
