/*
 * Shows a list of AppObject entries in a RecyclerView, marks those whose package is already
 * installed, and lets the user download and install one. Binding fills each row and wires a click
 * that opens a confirmation dialog. Pressing download in that dialog starts a task in the shared
 * DownloadManager, whose callbacks update the dialog's progress bar and, on success, pass the
 * saved APK to the system installer. getFilter narrows the shown list by name prefix, swapping
 * appsList while allApps keeps the full set the adapter was built with.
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
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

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

public class AppsRecyclerViewAdapter
        extends RecyclerView.Adapter<AppsRecyclerViewAdapter.DataViewHolder> {
    /**
     * The list currently shown; getItemCount and onBindViewHolder read it, and the filter replaces
     * it with each result.
     */
    List<AppObject> appsList;
    /**
     * Starts as the same list object as appsList and is never reassigned, so every search runs
     * over the full set passed to the constructor.
     */
    final List<AppObject> allApps;
    Context context;
    private static final String TAG = "TAG";
    DownloadManager downloadManager;
    /**
     * Holds the most recently opened download dialog; the download callbacks reach it through this
     * field rather than through a local.
     */
    Dialog dialog;

    public AppsRecyclerViewAdapter(Context con, List<AppObject> appL) {
        this.appsList = appL;
        this.allApps = appL;
        this.context = con;
        // Obtained once per adapter and used for every download and pause it starts.
        downloadManager = DownloadService.getDownloadManager(con);
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_app_item, parent, false);

        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, final int position) {
        // The position indexes appsList, the filtered view, not allApps.
        final AppObject appObject = appsList.get(position);
        holder.textName.setText(appObject.getaPPNAME());
        holder.textVersion.setText(appObject.getaPPVERSION());
        holder.textContent.setText(appObject.getaPPDESCRIPTION());
        Glide.with(context).load(appObject.getaPPIMGE())
                .into(holder.imageView);


        // The bundle string is passed to PackageManager as a package name to decide whether the
        // installed tag shows.
        if (available(appObject.getaPPBUNDL())) {
            //show app is installed
            holder.installedTag.setVisibility(View.VISIBLE);
        } else {
            holder.installedTag.setVisibility(View.GONE);
        }
        // The row turns grey while it holds focus and back to white when it loses it.
        holder.rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.rootLayout.setBackgroundColor(context.getColor(R.color.grey));
                } else {
                    holder.rootLayout.setBackgroundColor(context.getColor(R.color.white));
                }
            }
        });
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dialog to confirm download
                downloadFile(appObject);
            }
        });

    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    /**
     * Asks PackageManager for the package's info; the lookup throws NameNotFoundException for a
     * package not on the device, which maps to false.
     */
    private boolean available(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds a fresh dialog each time a row is clicked and shows it at the end; the download
     * itself starts only when the dialog's download button is pressed.
     */
    private void downloadFile(AppObject app) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches won't close it, so only the cancel button or a download
        // callback dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_dialoge);
        // Clears the window's default background so only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView downloaded=dialog.findViewById(R.id.downloadedTxt),total=dialog.findViewById(R.id.totalTxt);

        TextView name = dialog.findViewById(R.id.dialogTItle);
        TextView version = dialog.findViewById(R.id.dialog_market);
        TextView description = dialog.findViewById(R.id.dialog_id);
        RelativeLayout progressLayout = dialog.findViewById(R.id.progress_layout);
        Button downDia = dialog.findViewById(R.id.dialog_downloadBtn);
        ImageButton cancelDia = dialog.findViewById(R.id.dialog_cancelBtn);
        name.setText(app.getaPPNAME());
        version.setText(app.getaPPVERSION());
        description.setText(app.getaPPDESCRIPTION());
        CircleImageView dialogIV = dialog.findViewById(R.id.dialog_image);
        ProgressBar progressBar = dialog.findViewById(R.id.dialogProgress);

        // The bar starts at 0 of 100 until the first onDownloading call resets the max to the real
        // byte size.
        progressBar.setProgress(0);
        progressBar.setMax(100);


        Glide.with(context).load(app.getaPPIMGE()).into(dialogIV);

        // Before a download starts, cancel only closes the dialog; this listener is replaced once
        // downloading begins.
        cancelDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        downDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create download file
                File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // The APK is named after the app and placed in the app-specific external Downloads
                // folder.
                File apkfile = new File(downloadDir, app.getaPPNAME() + ".apk");
                // A name with path parts such as "../x" can resolve outside that folder, so the
                // click is refused with a toast before any download starts.
                if (!isInsideDirectory(downloadDir, apkfile)) {
                    Toast.makeText(context, "Invalid file name", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressLayout.setVisibility(View.VISIBLE);

                //start download


                //create download task
                DownloadInfo task = new DownloadInfo.Builder().setUrl(app.getaPPLINK())
                        .setPath(apkfile.getAbsolutePath())
                        .build();


                //add callback
                task.setDownloadListener(new AbsDownloadListener() {
                    @Override
                    public void onStart() {
                        // Called when the task starts; the dialog is normally already showing from
                        // the row click.
                        dialog.show();

                    }

                    @Override
                    public void onWaited() {
                        Log.d(TAG, "onWaited: ");
                    }

                    @Override
                    public void onPaused() {
                        Log.d(TAG, "onPaused: ");

                    }

                    @Override
                    public void onDownloading(long progress, long size) {
                        //显示下载进度


                        progressBar.setMax(Math.toIntExact(size));
                        // The max is reset to the total size on each update so progress can be set
                        // in raw bytes; e.g. 2,097,152 of 8,388,608 fills a quarter of the bar and
                        // reads "2 MB" of "8 MB".
                        progressBar.setProgress(Math.toIntExact(progress));
                        downloaded.setText(bytesToMb(progress));
                        total.setText(bytesToMb(size));
                    }

                    @Override
                    public void onRemoved() {
                        Log.d(TAG, "onRemoved: ");

                    }

                    @Override
                    public void onDownloadSuccess() {
                        // Closes the dialog before the installer opens; if the file is missing,
                        // only a toast is shown.
                        dialog.dismiss();

                        //安装apk
                        if (apkfile.exists()) {

                            //创建安装意图
                            installApk(apkfile.getAbsolutePath());
                        } else {
                            Toast.makeText(context, "File Doesn't Exists", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onDownloadFailed(DownloadException e) {
                        Log.d(TAG, "onDownloadFailed: ");
                        dialog.dismiss();
                        Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });


                //开始下载
                downloadManager.download(task);
                // Once the task is queued, cancel pauses it through the manager before dismissing,
                // instead of only closing the dialog.
                cancelDia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadManager.pause(task);
                        dialog.dismiss();
                    }
                });
                // Hides the button so the same task can't be queued again; INVISIBLE keeps its
                // layout space.
                downDia.setVisibility(View.INVISIBLE);
            }
        });
        dialog.show();


    }

    /**
     * Compares canonical paths, which resolve ".." and links, and appends a separator so a sibling
     * folder like "Download2" doesn't pass a prefix test against "Download".
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            // A null directory falls back to the process's current working directory.
            File base = dir != null ? dir : new File("");
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that can't be made canonical counts as outside.
            return false;
        }
    }

    /**
     * Picks the largest unit the value reaches and divides with integer division, so 1536 gives "1
     * KB" and 1,048,575 gives "1023 KB"; a negative count falls to the final branch and prints as
     * "N Bytes".
     */
    private String bytesToMb(long bytes) {
        if (bytes >= 0 && bytes < 1024) {
            return bytes + " B";
        } else if (bytes >= 1024 && bytes < 1048576) {
            return bytes / 1024 + " KB";
        } else if (bytes >= 1048576 && bytes < 1073741824) {
            return bytes / 1048576 + " MB";
        } else if (bytes >= 1073741824 && bytes < 1099511627776L) {
            return bytes / 1073741824 + " GB";
        } else if (bytes >= 1099511627776L) {
            return bytes / 1099511627776L + " TB";
        } else {
            return bytes + " Bytes";
        }
    }

    /**
     * Returns a new Filter on each call; Filter runs performFiltering off the main thread and
     * publishResults on it.
     */
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // values is always the ArrayList built in performFiltering, so the cast holds.
                appsList = (List<AppObject>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();
                List<AppObject> filteredArrayList = new ArrayList<>();

                // An empty query lowers to "", and every name starts with "", so all apps come
                // back.
                String searchStr = charSequence.toString().toLowerCase();


                for (int i = 0; i < allApps.size(); i++) {

                    AppObject app = allApps.get(i);

                    // Case-insensitive prefix match: "cal" matches "Calculator" but not "My
                    // Calendar".
                    if (app.getaPPNAME().toLowerCase().startsWith(searchStr)) {
                        filteredArrayList.add(app);
                    }
                }

                filterResults.count = filteredArrayList.size();
                filterResults.values = filteredArrayList;

                return filterResults;
            }


        };
    }

    /**
     * Hands the APK to the system installer with an intent whose form depends on the Android
     * version.
     */
    private void installApk(String filepath) {
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                // From Android 7.0 a content URI from FileProvider is used with a read grant,
                // since plain file URIs can't be shared with other apps there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Android 7.x以上的安装方式
                    Uri uri = FileProvider.getUriForFile(context, "com.developer.appstore.provider", file);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    //Android 7.x以下的安装方式
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            }

        } else {
            // Only a null path shows this toast; a non-null path to a file that doesn't exist
            // returns without any message.
            Toast.makeText(context, "File Doesn't Exists", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Caches the row's views, looked up once when the row is inflated and reused on each bind.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder {
        TextView textName, textVersion, textContent;
        CircleImageView imageView;
        ImageView installedTag;
        RelativeLayout rootLayout;

        public DataViewHolder(View view) {
            super(view);
            installedTag = view.findViewById(R.id.downloadedBtn);
            rootLayout = view.findViewById(R.id.rootLayout);
            textName = view.findViewById(R.id.appTItle);
            textVersion = view.findViewById(R.id.app_market);
            textContent = view.findViewById(R.id.app_id);
            imageView = view.findViewById(R.id.appImageView);
        }
    }
}
