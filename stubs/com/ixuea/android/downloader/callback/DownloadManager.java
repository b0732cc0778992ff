// Stand-in for the downloader library com.ixuea.android.downloader, which no registry serves:
// only the members this app calls, doing a real HTTP download.
package com.ixuea.android.downloader.callback;

import android.os.Handler;
import android.os.Looper;

import com.ixuea.android.downloader.domain.DownloadInfo;
import com.ixuea.android.downloader.exception.DownloadException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each download() starts its own thread that streams the whole body over one connection into the
 * file, with no saved state, so a download() after pause() starts again from the first byte and
 * overwrites the file; this differs from the ixuea library, which resumes interrupted downloads
 * and can split one file across several threads.
 */
public class DownloadManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadInfo> paused = ConcurrentHashMap.newKeySet();

    public void download(final DownloadInfo info) {
        paused.remove(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(info);
            }
        }).start();
    }

    public void pause(DownloadInfo info) {
        paused.add(info);
    }

    private void transfer(DownloadInfo info) {
        final AbsDownloadListener listener = info.getDownloadListener();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                final long total = connection.getContentLengthLong();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(info.getPath())) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (paused.remove(info)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPaused();
                                }
                            });
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        final long progress = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress, total);
                            }
                        });
                    }
                }
            } finally {
                connection.disconnect();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadSuccess();
                }
            });
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(new DownloadException(e.getMessage(), e));
                }
            });
        }
    }
}
