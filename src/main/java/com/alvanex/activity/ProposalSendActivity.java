/*
 * Shows one saved post's details and lets the user close the job, open the proposal screen, and
 * view the post's attached video or PDF. initViews loads the post from shared preferences, and it
 * runs first because toolbarSetup, imageSet and onClick all read postModel. Viewing media starts
 * with a storage permission request. It then looks on external storage for a file named from the
 * media kind and post id, and a missing file is fetched by the inner DownloadFile task and then
 * opened in the matching viewer. downloadFileName and downloadChecker are the state shared with
 * that task: they tell it which file to write and which viewer to launch.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.ImageAdapter;
import com.alvanex.R;
import com.alvanex.model.PostModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.FileDownloader;
import com.alvanex.utils.MySharedPref;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ProposalSendActivity extends AppCompatActivity {

    private Activity activity = this;
    private PostModel postModel;
    private TextView tvCloseJob;
    private LinearLayout llVideoRecorder, llViewDocument;
    /**
     * downloadFileName and downloadChecker are set just before a download and read later by
     * DownloadFile, on its worker thread and again on the UI thread; getCheckerActivity holds the
     * launching intent's extra.
     */
    private String downloadFileName, getCheckerActivity, downloadChecker;

    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * The two request codes let onRequestPermissionsResult tell the document flow from the video
     * flow.
     */
    private int REQUEST_DOC_PERMISSION = 77;
    private int REQUEST_VIDEO_PERMISSION = 76;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_send);

        // The order matters: initViews fills postModel and the views that the later calls use.
        initViews();
        toolbarSetup();
        imageSet();
        onClick();
    }

    private void onClick() {
        tvCloseJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage("Are you sure you want to close job?")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // false for close service
                                CommonClass.postRef.child(postModel.getId()).child("statusA").setValue(false);
                                // The database write is not awaited, so the label switches to the
                                // closed-job text at once.
                                tvCloseJob.setText(getResources().getString(R.string.jobStatus));
                            }
                        }).create();
                alertDialog.show();
            }
        });

        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens ProposalDetailsActivity through the shared CommonClass helper.
                CommonClass.intentMethod(activity, ProposalDetailsActivity.class);

            }
        });

        llVideoRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionVideo();
            }
        });

        findViewById(R.id.imgShowDoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionDoc();
            }
        });
    }

    private void requestPermissionVideo() {

        // From API 23 storage access is granted at runtime, so the video is shown only after
        // onRequestPermissionsResult reports both permissions granted; older versions grant them
        // at install and go straight to videoShow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_VIDEO_PERMISSION);
        } else {
            videoShow();
        }

    }

    private void videoShow() {
        // For post id 1650000000000 this gives VIDEO1650000000000.mp4 in the ClapService folder,
        // the same name DownloadFile writes to, so a later tap finds the file and skips the
        // download.
        downloadFileName = "VIDEO" + postModel.getId() + ".mp4";
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        if (file.exists()) {
            viewVideo();
        } else {
            download(postModel.getVideoUrl(), "VIDEO");
        }
    }

    private void viewVideo() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        // FileProvider turns the path into a content URI under the authority package name plus
        // .provider, which has to match a provider declared for the app; the read grant lets the
        // outside player open it.
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/mp4");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A device with no app for this MIME type gets a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(activity, "No Application available to view Video", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPermissionDoc() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_DOC_PERMISSION);
        } else {
            docShowMethod();
        }
    }

    private void docShowMethod() {
        // Same scheme as videoShow with a DOC prefix and .pdf extension, e.g.
        // DOC1650000000000.pdf.
        downloadFileName = "DOC" + postModel.getId() + ".pdf";
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        if (file.exists()) {
            viewDoc();
        } else {
            download(postModel.getDocUrl(), "DOC");
        }
    }

    private void viewDoc() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records which viewer DownloadFile opens when it finishes; any value other than VIDEO counts
     * as DOC. When no network is reported, the task is not started.
     */
    private void download(String downloadUrl, String methodUse) {

        if (methodUse.equals("VIDEO")) {
            downloadChecker = "VIDEO";
        } else {
            downloadChecker = "DOC";
        }

        if (CommonClass.isNetworkAvailable(activity)) {
            // downloadFileName must already be set by videoShow or docShowMethod, because the task
            // writes to that name.
            new DownloadFile().execute(downloadUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both storage permissions must be granted; if either is denied, a snackbar offers ENABLE,
        // which repeats the request for documents.
        if (grantResults.length > 0 && requestCode == REQUEST_DOC_PERMISSION) {
            boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean save = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (storage && save) {
                docShowMethod();
            } else {
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Please Grant Permissions for Document",
                        Snackbar.LENGTH_LONG).setAction(
                        "ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissionDoc();
                            }
                        }).show();
            }
        }

        // Handled the same way as the document case but keyed by its own code, so the retry
        // re-requests for video.
        if (grantResults.length > 0 && requestCode == REQUEST_VIDEO_PERMISSION) {
            boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean save = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (storage && save) {
                videoShow();
            } else {
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Please Grant Permissions for Video",
                        Snackbar.LENGTH_LONG).setAction(
                        "ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissionVideo();
                            }
                        }).show();
            }
        }
    }

    private void imageSet() {
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // The adapter shares arrayList, so URLs added below appear once notifyDataSetChanged is
        // called.
        final ImageAdapter imageAdapter = new ImageAdapter(activity, arrayList, "notuse");

        // Three columns: seven image URLs fill rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);

        // A single read of the post's Images children, each taken as a string URL; onCancelled
        // does nothing, so a failed read leaves the grid empty.
        CommonClass.postRef.child(postModel.getId()).child("Images").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        arrayList.add(snapshot.getValue(String.class));
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void initViews() {
        // The post shown is whatever was last stored under savePostDetails, not something passed
        // in the intent.
        postModel = MySharedPref.getInstance(activity).getPost("savePostDetails");
        getCheckerActivity = getIntent().getStringExtra("checkerActivity");
        TextView tvTitle = findViewById(R.id.tvTitletx);
        TextView tvDesc = findViewById(R.id.tvDesc);
        TextView tvAddress = findViewById(R.id.llAddress);
        TextView tvRequestTime = findViewById(R.id.tvRequestTime);
        TextView tvDate = findViewById(R.id.tvDate);
        llVideoRecorder = findViewById(R.id.llVideoRecorder);
        llViewDocument = findViewById(R.id.llViewDocument);
        tvCloseJob = findViewById(R.id.tvCloseJob);

        tvTitle.setText(postModel.getTitle());
        tvDesc.setText(postModel.getDesc());
        tvAddress.setText(postModel.getAddress());
        tvRequestTime.setText("Requested Time : " + postModel.getSlote());

        // The post id doubles as its creation time in milliseconds. It is parsed to a long and
        // formatted twice, once with the date pattern and once with the time pattern, giving
        // "Posted on : date on time". A non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        tvDate.setText("Posted on : " + CommonClass.getTimeDate(getResources().getString(R.string.dateFormate), Long.parseLong(postModel.getId())) +
                " on " + CommonClass.getTimeDate(getResources().getString(R.string.timeFormate2),
                Long.parseLong(postModel.getId())));

        // The close-job row and its divider are hidden only when the extra equals "JobAdapter "
        // exactly, trailing space included; a null or empty extra leaves them visible.
        if (!TextUtils.isEmpty(getCheckerActivity)) {
            if (getCheckerActivity.equals("JobAdapter ")) {
                findViewById(R.id.viewLine).setVisibility(View.GONE);
                tvCloseJob.setVisibility(View.GONE);
            }
        }

        // Rows for media the post lacks are hidden, so a post with no video URL offers no video
        // row.
        if (TextUtils.isEmpty(postModel.getVideoUrl())) {
            llVideoRecorder.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(postModel.getDocUrl())) {
            llViewDocument.setVisibility(View.GONE);
        }

        // statusA false marks a closed job, shown with the same label the close dialog sets.
        if (!postModel.getStatusA()) {
            tvCloseJob.setText(getResources().getString(R.string.jobStatus));
        }
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        // The toolbar title shows the raw post id.
        tvTitle.setText(postModel.getId());

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Downloads one URL into downloadFileName under ClapService while a non-cancelable progress
     * dialog blocks the screen; onPreExecute and onPostExecute run on the UI thread,
     * doInBackground on a worker thread.
     */
    private class DownloadFile extends AsyncTask<String,Void,Void>{
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen closed or rotated during the download has lost the dialog's window and
            // cannot start the viewer; the downloaded file is opened by the next tap.
            if (activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            // downloadChecker, set in download, picks the viewer for the file just written.
            if (downloadChecker.equals("VIDEO")) {
                viewVideo();
            } else {
                viewDoc();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            Log.e("akash ", "folder name /ClapService");
            // mkdir creates only this one folder level, directly under external storage.
            File folder = new File(Environment.getExternalStorageDirectory() + "/ClapService");
            if (!folder.exists()) {
                folder.mkdir();
            }

            final File outputFile = new File(folder.getAbsolutePath(), downloadFileName);
            try {
                // An IOException here is only printed; FileDownloader is still called with the
                // same file.
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, outputFile);
            return null;
        }
    }
}
