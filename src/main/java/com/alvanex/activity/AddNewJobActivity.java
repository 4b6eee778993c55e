/*
 * Collects the first part of a job post. The checked title and description go to shared
 * preferences, while the photo, video and document picks go into static fields and the static
 * GalleryCustomAdapter lists, where later screens read them. onCreate resets those statics before
 * it builds the views, so nothing picked for an earlier post carries over. Photos go through a
 * runtime permission request and then a three-column MediaStore grid, and one button toggles
 * between that grid and the chosen thumbnails. Video and document picks return through
 * onActivityResult, where a video URI is turned into a file path by a MediaStore query.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.GalleryCustomAdapter;
import com.alvanex.Adapter.ImageAdapter;
import com.alvanex.R;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * First step of posting a job: title, description, up to five photos from the device, an optional
 * video and an optional document. PostSuccessActivity later reads the picks from outputFile,
 * docUri and GalleryCustomAdapter.imageListArray.
 */
public class AddNewJobActivity extends AppCompatActivity {
    /**
     * Prefix for the log line written when a video result is handled.
     */
    private final String TAG = "AddNewJobActivity ";
    /**
     * Context handed to the adapters, dialogs, preferences and Snackbars below.
     */
    private Activity activity = AddNewJobActivity.this;

    /** File path of the recorded or picked video, or null. */
    public static String outputFile;
    /** The picked document, or null. */
    public static Uri docUri;

    private EditText edtTitle, edtDesc;
    private TextView tvAddPhotos, tvVideo, tvDocument;
    private RecyclerView recyclerViewGallery;
    private ImageAdapter imageAdapter;
    /**
     * Device image paths. showGallery fills this list, and galleryAdapter holds the same list, so
     * adding to it and notifying refreshes the grid.
     */
    private ArrayList<String> galleryList = new ArrayList<>();
    private GalleryCustomAdapter galleryAdapter;

    // 60 and 61 are the video results of CommonClass.videoDialog.
    private int REQUEST_GALLERY_PERMISSION = 40, REQUEST_VIDEO_PERMISSION = 41, REQUEST_DOC = 62;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_job);

        // A new job starts with no picks from an earlier one.
        outputFile = null;
        docUri = null;
        // A fresh list instance is set before initViews, because initViews gives this exact
        // instance to ImageAdapter. Replacing it after that would leave the adapter showing a list
        // the gallery no longer writes to.
        GalleryCustomAdapter.imageListArray = new ArrayList<>();
        GalleryCustomAdapter.selectedImageCount = 0;

        // initViews must run first: toolbarSetup and onClick use views that it looks up.
        initViews();
        toolbarSetup();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        // The toolbar shows the name of the subcategory saved under saveSubCategory.
        tvTitle.setText(MySharedPref.getInstance(activity).getCategory("saveSubCategory").getName());
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        edtTitle = findViewById(R.id.edtTitle);
        edtDesc = findViewById(R.id.edtDesc);
        tvAddPhotos = findViewById(R.id.tvAddPhotos);
        tvVideo = findViewById(R.id.tvVideo);
        tvDocument = findViewById(R.id.tvDocument);
        recyclerViewGallery = findViewById(R.id.recyclerViewGallery);

        // The grid starts empty; showGallery fills galleryList later, and this adapter sees the
        // change through the shared reference.
        galleryAdapter = new GalleryCustomAdapter(activity, galleryList);
        recyclerViewGallery.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerViewGallery.setAdapter(galleryAdapter);

        // The chosen list is the gallery's own list, so a removed thumbnail is not uploaded.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        imageAdapter = new ImageAdapter(activity, GalleryCustomAdapter.imageListArray, "edit");
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
    }

    private void onClick() {
        tvAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button closes the gallery and shows what was picked.
                if (recyclerViewGallery.getVisibility() == View.VISIBLE) {
                    recyclerViewGallery.setVisibility(View.GONE);
                    tvAddPhotos.setText("Add photos (max " + GalleryCustomAdapter.maxImageSelect + ")");
                    // The gallery adapter may have changed imageListArray while the grid was open,
                    // so the chosen grid is redrawn here.
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // Opening the grid always goes through the permission step; below API 23 it
                    // shows at once.
                    requestPermissionGallery();
                }
            }
        });

        findViewById(R.id.llVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionVideo();
            }
        });

        findViewById(R.id.llDocument).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult takes a document only from a result whose request code is
                // REQUEST_DOC.
                CommonClass.documentDialog(activity);
            }
        });

        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so text that is only spaces, such as "   ", counts as
                // empty and fails the check.
                String title = edtTitle.getText().toString().trim();
                String desc = edtDesc.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    edtTitle.setError("Enter a title");
                    edtTitle.requestFocus();
                } else if (TextUtils.isEmpty(desc)) {
                    edtDesc.setError("Enter a description");
                    edtDesc.requestFocus();
                } else {
                    // The keys saveTitle and saveDecs are stored exactly as spelled here, so any
                    // reader must use the same spelling.
                    MySharedPref.getInstance(activity).saveData("saveTitle", title);
                    MySharedPref.getInstance(activity).saveData("saveDecs", desc);
                    // Photos, video and document are optional; Next checks only the two text
                    // fields.
                    CommonClass.intentMethod(activity, TimeSloteActivity.class);
                }
            }
        });
    }

    private void requestPermissionGallery() {
        // On API 23 and up the answer comes back in onRequestPermissionsResult, which calls
        // showGallery if access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY_PERMISSION);
        } else {
            showGallery();
        }
    }

    private void requestPermissionVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera and storage access are asked for together, and the video dialog opens only
            // when both are granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VIDEO_PERMISSION);
        } else {
            CommonClass.videoDialog(activity);
        }
    }

    /**
     * Lists the device's images, newest first, once; later calls show the grid again.
     */
    private void showGallery() {
        // The device is queried only while the list is empty. Images added after the first load do
        // not appear on this screen, and a device with no images is queried again on every tap.
        if (galleryList.isEmpty()) {
            // Only the DATA column is read, so index 0 in the loop below is the file path.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // With a null cursor the list stays empty, and the "No images found" toast follows.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    galleryList.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        galleryAdapter.notifyDataSetChanged();
        if (galleryList.isEmpty()) {
            Toast.makeText(activity, "No images found", Toast.LENGTH_SHORT).show();
        } else {
            recyclerViewGallery.setVisibility(View.VISIBLE);
            tvAddPhotos.setText(getString(R.string.done));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled, so nothing happens.
        if (grantResults.length > 0 && requestCode == REQUEST_GALLERY_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallery();
            } else {
                // ENABLE asks for the permission again through the same path.
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions to select photos", Snackbar.LENGTH_LONG)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissionGallery();
                            }
                        }).show();
            }
        }
        // Two permissions were asked for, so two results are needed before either one is read.
        if (grantResults.length > 1 && requestCode == REQUEST_VIDEO_PERMISSION) {
            // Both must be granted. For example, camera granted but storage denied shows the
            // Snackbar instead of the dialog.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                CommonClass.videoDialog(activity);
            } else {
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions to Add Video", Snackbar.LENGTH_LONG)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissionVideo();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or recording returns here and leaves outputFile and docUri as they
        // were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 61: recorded into CommonClass.video_URI; 60: picked, the URI comes in the data.
        if (requestCode == CommonClass.REQUEST_VIDEO_GALLERY && data != null) {
            CommonClass.video_URI = data.getData();
        }
        // Both video cases end by resolving CommonClass.video_URI. If that URI is null or has no
        // DATA row, outputFile becomes null, which also drops any video added earlier, and the
        // toast is shown.
        if (requestCode == CommonClass.REQUEST_VIDEO_GALLERY || requestCode == CommonClass.REQUEST_VIDEO_CAMERA) {
            outputFile = getVideoPath(CommonClass.video_URI);
            Log.e(TAG, "video " + outputFile);
            if (outputFile != null) {
                tvVideo.setText("Video added");
            } else {
                Toast.makeText(activity, "Video not found", Toast.LENGTH_SHORT).show();
            }
        }
        // The document URI is kept as it came; unlike the video, it is not turned into a path.
        if (requestCode == REQUEST_DOC && data != null && data.getData() != null) {
            docUri = data.getData();
            tvDocument.setText("Document added");
        }
    }

    /**
     * Reads the MediaStore video DATA column of the first row. Returns null for a null URI, a null
     * cursor or an empty result.
     */
    private String getVideoPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
