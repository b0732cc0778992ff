/*
 * Supplies the rows of an app catalogue list and runs the download-and-install flow for the app a
 * user taps. getView binds each AppObject to a recycled row, marks apps already installed on the
 * device and opens a download dialog on click. The dialog hands a DownloadInfo to the shared
 * DownloadManager, shows progress through the listener callbacks and, on success, passes the saved
 * APK to the system installer. getFilter narrows the visible list by name prefix while the full
 * list is kept for later searches.
 */
package com.ralbelix.appstore.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralbelix.appstore.R;
import com.ralbelix.appstore.models.AppObject;
import com.bumptech.glide.Glide;
import com.ixuea.android.downloader.DownloadService;
import com.ixuea.android.downloader.callback.AbsDownloadListener;
import com.ixuea.android.downloader.callback.DownloadManager;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.ixuea.android.downloader.exception.DownloadException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every row and dialog action reads the context, dialog and downloadManager fields, so they are
 * shared by all rows and by the callbacks of whichever download is running.
 */
public class AppsAdapter extends BaseAdapter {
    private static final String TAG = "TAG";
    /**
     * The list the adapter currently shows; getCount, getItem and getView all read it, and
     * publishResults replaces it with each filter result.
     */
    List<AppObject> appObjects;
    /**
     * Starts as the same list reference as appObjects; filtering never writes to it, so each
     * search runs over the full catalogue rather than the previous result.
     */
    final List<AppObject> allAppObjects;
    Context context;
    /**
     * Holds only the most recently opened dialog; every download callback dismisses or shows this
     * field, not the dialog of its own click.
     */
    Dialog dialog;
    /**
     * Obtained once in the constructor from DownloadService and used both to start downloads and
     * to pause them from the cancel button.
     */
    DownloadManager downloadManager;

    public AppsAdapter(List<AppObject> appObjects, Context context) {
        this.appObjects = appObjects;
        this.allAppObjects = appObjects;
        this.context = context;
        this.downloadManager = DownloadService.getDownloadManager(context);
    }

    @Override
    public int getCount() {
        return this.appObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return this.appObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items have no stable ids, so the row position is used; it changes whenever a filter
        // result is published.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppObject appObject = this.appObjects.get(position);
        // A recycled row keeps the previous app's badge visibility and listeners, which is why
        // every property below is set again on each call, in both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_app_item, parent, false);
        }
        ImageView installedTag = convertView.findViewById(R.id.downloadedBtn);
        if (available(appObject.getaPPBUNDL())) {
            installedTag.setVisibility(View.VISIBLE);
        } else {
            installedTag.setVisibility(View.GONE);
        }
        final RelativeLayout rootLayout = convertView.findViewById(R.id.rootLayout);
        // Focus shading serves key or remote navigation: the focused row turns grey and goes back
        // to white when focus leaves.
        rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    rootLayout.setBackgroundColor(AppsAdapter.this.context.getColor(R.color.grey));
                    Log.d("ListViewPostition", "Position  = " + String.valueOf(position));
                } else {
                    rootLayout.setBackgroundColor(AppsAdapter.this.context.getColor(R.color.white));
                }
            }
        });
        TextView appName = convertView.findViewById(R.id.appTItle);
        TextView appVersion = convertView.findViewById(R.id.app_market);
        TextView appDescription = convertView.findViewById(R.id.app_id);
        appName.setText(appObject.getaPPNAME());
        appVersion.setText(appObject.getaPPVERSION());
        appDescription.setText(appObject.getaPPDESCRIPTION());
        CircleImageView appImage = convertView.findViewById(R.id.appImageView);
        Glide.with(this.context).load(appObject.getaPPIMGE()).into(appImage);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppsAdapter.this.downloadFile(appObject);
            }
        });
        return convertView;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, so
     * the exception alone decides the result.
     */
    private boolean available(String packageName) {
        PackageManager pManager = this.context.getPackageManager();
        try {
            pManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a fresh dialog per click and stores it in the shared field before wiring the buttons,
     * because the listeners reach it through that field.
     */
    private void downloadFile(final AppObject app) {
        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(false);
        this.dialog.setContentView(R.layout.download_dialoge);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView downloaded = this.dialog.findViewById(R.id.downloadedTxt);
        final TextView total = this.dialog.findViewById(R.id.totalTxt);
        final TextView appName = this.dialog.findViewById(R.id.dialogTItle);
        TextView appVersion = this.dialog.findViewById(R.id.dialog_market);
        TextView appDescription = this.dialog.findViewById(R.id.dialog_id);
        final RelativeLayout progressLayout = this.dialog.findViewById(R.id.progress_layout);
        final Button downloadBtn = this.dialog.findViewById(R.id.dialog_downloadBtn);
        final ImageButton cancelBtn = this.dialog.findViewById(R.id.dialog_cancelBtn);
        appName.setText(app.getaPPNAME());
        appVersion.setText(app.getaPPVERSION());
        appDescription.setText(app.getaPPDESCRIPTION());
        CircleImageView appImage = this.dialog.findViewById(R.id.dialog_image);
        final ProgressBar progressBar = this.dialog.findViewById(R.id.dialogProgress);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        Glide.with(this.context).load(app.getaPPIMGE()).into(appImage);
        // Until a download starts, cancel only closes the dialog; the download button later swaps
        // in a listener that also pauses the transfer.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppsAdapter.this.dialog.dismiss();
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null file means the name resolved outside the downloads folder or its path
                // could not be resolved, so nothing is downloaded.
                File fileToStore = AppsAdapter.this.apkFile(app.getaPPNAME());
                if (fileToStore == null) {
                    Toast.makeText(AppsAdapter.this.context, "Invalid file name", Toast.LENGTH_SHORT).show();
                    return;
                }
                progressLayout.setVisibility(View.VISIBLE);
                DownloadInfo downloadInfo = new DownloadInfo.Builder().setUrl(app.getaPPLINK()).setPath(fileToStore.getAbsolutePath()).build();
                downloadInfo.setDownloadListener(new AbsDownloadListener() {
                    @Override
                    public void onStart() {
                        AppsAdapter.this.dialog.show();
                    }

                    @Override
                    public void onWaited() {
                        Log.d(AppsAdapter.TAG, "onWaited: ");
                    }

                    @Override
                    public void onPaused() {
                        Log.d(AppsAdapter.TAG, "onPaused: ");
                    }

                    @Override
                    public void onDownloading(long downloadSize, long totalSize) {
                        // The bar works in raw bytes, replacing the initial max of 100; toIntExact
                        // throws ArithmeticException once a size passes Integer.MAX_VALUE, about 2
                        // GB.
                        progressBar.setMax(Math.toIntExact(totalSize));
                        progressBar.setProgress(Math.toIntExact(downloadSize));
                        downloaded.setText(AppsAdapter.this.bytesToMb(downloadSize));
                        total.setText(AppsAdapter.this.bytesToMb(totalSize));
                    }

                    @Override
                    public void onRemoved() {
                        Log.d(AppsAdapter.TAG, "onRemoved: ");
                    }

                    @Override
                    public void onDownloadSuccess() {
                        AppsAdapter.this.dialog.dismiss();
                        // The success path passes the path string to getExternalFilesDir as its
                        // type argument and installs only if the File it returns exists.
                        File pathFile = AppsAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + app.getaPPNAME() + ".apk");
                        if (pathFile.exists()) {
                            AppsAdapter.this.installApk(pathFile.getAbsolutePath());
                        } else {
                            Toast.makeText(AppsAdapter.this.context, "File Doesn't Exists", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDownloadFailed(DownloadException e) {
                        Log.d(AppsAdapter.TAG, "onDownloadFailed: ");
                        AppsAdapter.this.dialog.dismiss();
                        Toast.makeText(AppsAdapter.this.context, "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });
                // Starts the transfer; the listener above receives the progress and result
                // callbacks from the manager.
                AppsAdapter.this.downloadManager.download(downloadInfo);
                // Replaces the earlier cancel listener, so from now on cancelling pauses this
                // DownloadInfo before closing the dialog.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppsAdapter.this.downloadManager.pause(downloadInfo);
                        AppsAdapter.this.dialog.dismiss();
                    }
                });
                // Hiding the button keeps a second download of the same app from starting while
                // this dialog is open.
                downloadBtn.setVisibility(View.INVISIBLE);
            }
        });
        this.dialog.show();
    }

    /**
     * Returns the target APK file only if its canonical path lies inside the app's external
     * downloads folder; for example, the name "../x" resolves to the folder's parent and yields
     * null.
     */
    private File apkFile(String appName) {
        File baseDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(baseDir, appName + ".apk");
        try {
            // getExternalFilesDir can return null when external storage is unavailable; new
            // File("") then resolves to the process working directory.
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // The trailing separator added above keeps a sibling folder whose name merely begins
            // with the base name from passing this prefix test.
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            Log.d(TAG, "apkFile: " + e.getMessage());
        }
        return null;
    }

    /**
     * Formats a byte count with truncating division by powers of 1024: 1536 gives "1 KB" and
     * 5,242,880 gives "5 MB".
     */
    private String bytesToMb(long bytes) {
        // Negative counts enter this branch, match none of the ranges and reach the final else,
        // giving "-5 Bytes".
        if (bytes < 0 || bytes >= 1024) {
            if (bytes >= 1024 && bytes < 1048576) {
                long kilobytes = bytes / 1024;
                return kilobytes + " KB";
            } else if (bytes >= 1048576 && bytes < 1073741824) {
                long megabytes = bytes / 1048576;
                return megabytes + " MB";
            } else if (bytes >= 1073741824 && bytes < 1099511627776L) {
                long gigabytes = bytes / 1073741824;
                return gigabytes + " GB";
            } else if (bytes >= 1099511627776L) {
                long terabytes = bytes / 1099511627776L;
                return terabytes + " TB";
            } else {
                return bytes + " Bytes";
            }
        }
        // Only 0 to 1023 reach this line, shown with the short unit, as in "512 B".
        return bytes + " B";
    }

    /**
     * Each call returns a new Filter; Android runs performFiltering on a worker thread and
     * publishResults on the UI thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Swapping the shown list and notifying makes getCount and getView follow the
                // filtered result at once.
                AppsAdapter.this.appObjects = (List) filterResults.values;
                AppsAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<AppObject> filteredResults = new ArrayList<>();
                // The search is case-insensitive and matches only at the start of the name; an
                // empty query matches every app, restoring the full list.
                String search = charSequence.toString().toLowerCase();
                for (int i = 0; i < AppsAdapter.this.allAppObjects.size(); i++) {
                    AppObject object = AppsAdapter.this.allAppObjects.get(i);
                    if (object.getaPPNAME().toLowerCase().startsWith(search)) {
                        filteredResults.add(object);
                    }
                }
                results.count = filteredResults.size();
                results.values = filteredResults;
                return results;
            }
        };
    }

    /**
     * On API 24 and above the APK is shared through a FileProvider content URI with a read grant,
     * and on older versions as a plain file URI.
     */
    private void installApk(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                // The authority string must equal a provider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(this.context, "com.developer.appstore.provider", file);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apkUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.context.startActivity(intent);
                    return;
                }
                // Below API 24 a file URI is still accepted, and FLAG_ACTIVITY_NEW_TASK lets a
                // non-activity context start the installer.
                Uri fileUri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                return;
            }
            // A path whose file no longer exists returns silently; only a null path shows the
            // toast below.
            return;
        }
        Toast.makeText(this.context, "File Doesn't Exists", Toast.LENGTH_SHORT).show();
    }
}
