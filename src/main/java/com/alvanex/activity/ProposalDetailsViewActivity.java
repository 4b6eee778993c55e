/*
 * Shows one proposal, read from shared preferences, together with the post it answers, which is
 * loaded from the Firebase post node by the proposal's post id. onCreate must call initView first,
 * because imageSet and the click listeners use the proposal and the views it sets up. An accepted
 * proposal also reveals the post owner's number, address, slot and category path, and each of
 * these is filled by its own single-value read. The document and video buttons ask for storage
 * permission, then open a cached file under ClapService in external storage, or first download it
 * with the DownloadFile task, whose completion opens the matching viewer. The fields
 * downloadFileName and downloadChecker carry the chosen file name and file kind from the tap,
 * through the download, to the viewer.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import androidx.annotation.Nullable;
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

public class ProposalDetailsViewActivity extends AppCompatActivity {

    /**
     * Used as the Context inside anonymous listeners and the inner task, where this would refer to
     * those objects instead of the screen.
     */
    private Activity activity = this;

    private TextView tvTitletx, tvDesc, tvPrice, tvProposalDesc, tvDateTimeProposal, tvNumber, tvAddress, tvDateTime,
            tvCategoryName;
    private LinearLayout llVideoRecorder, llNumber, llAddress, llSlote, llViewDocument, llViewDocumentProposal;
    private PostModel postModel, proposalModel;
    /**
     * docChecker stays null for the post's document and is set to proposalDoc for the proposal's
     * document. downloadChecker holds VIDEO or DOC, so onPostExecute can tell which viewer to
     * open.
     */
    private String userNumber,downloadFileName,downloadChecker,proposalDoc="proposalDoc",docChecker;
    /**
     * Separate request codes let onRequestPermissionsResult send each grant back to the flow that
     * asked for it.
     */
    private int REQUEST_DOC_PERMISSION = 30, REQUEST_VIDEO_PERMISSION = 31, REQUEST_CALL_PERMISSION = 32;
    /**
     * Image URLs for the grid, added to by the read in imageSet before the adapter is notified.
     */
    private ArrayList<String> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propsal_details_view);

        // initView must run first: it loads proposalModel, which imageSet reads, and it finds the
        // views that onClick attaches listeners to.
        initView();
        toolbarSetup();
        imageSet();
        onClick();
    }

    private void toolbarSetup() {

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Proposal Details");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void imageSet() {
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        final ImageAdapter adapter = new ImageAdapter(activity, arrayList,"notuse");
        // Three columns. Nested scrolling is turned off so the grid scrolls with its parent
        // instead of on its own.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Each child under the post's Images node is read as one URL string, in snapshot order.
        CommonClass.postRef.child(proposalModel.getPostId()).child("Images").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot imageSnapshot : snapshot.getChildren()) {
                        arrayList.add(imageSnapshot.getValue(String.class));
                    }
                    // A single notify after the loop redraws the grid once for all the added URLs.
                    adapter.notifyDataSetChanged();
                }else {
                    // A post with no Images node hides the grid instead of leaving an empty gap.
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void onClick() {
        llViewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing docChecker makes docShowMethod choose the post's document.
                docChecker=null;
                requestPermissionDoc();
            }
        });
        llViewDocumentProposal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty value makes docShowMethod choose the proposal's document and id.
                docChecker=proposalDoc;
                requestPermissionDoc();
            }
        });
        llNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dana ", "number "+userNumber );
                if (!TextUtils.isEmpty(userNumber)) {
                    requestPermissionCall();
                }
            }
        });
        llVideoRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video button only becomes visible after the post has loaded with a video
                // URL, so postModel is set by the time videoShow reads it.
                requestPermissionVideo();
            }
        });
    }


    private void initView() {
        // Every later read depends on this proposal's postId, id and status. If nothing is stored
        // under the key, the calls below fail.
        proposalModel = MySharedPref.getInstance(activity).getPost("saveProposalDetails");

        tvTitletx = findViewById(R.id.tvTitletx);
        tvDesc = findViewById(R.id.tvDesc);
        tvPrice = findViewById(R.id.tvPrice);
        tvProposalDesc = findViewById(R.id.tvProposalDesc);
        llVideoRecorder = findViewById(R.id.llVideoRecorder);
        tvNumber = findViewById(R.id.tvNumber);
        tvDateTimeProposal = findViewById(R.id.tvDateTimeProposal);
        tvAddress = findViewById(R.id.tvAddress);
        tvDateTime = findViewById(R.id.tvDateTime);
        llNumber = findViewById(R.id.llNumber);
        llAddress = findViewById(R.id.llAddress);
        llSlote = findViewById(R.id.llSlote);
        llViewDocument = findViewById(R.id.llViewDocument);
        llViewDocumentProposal = findViewById(R.id.llViewDocumentProposal);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        tvTitletx.setText(proposalModel.getTitle());
        tvDesc.setText(proposalModel.getDesc());
        // For a price of 250, the label reads "Proposed amount.: 250".
        tvPrice.setText("Proposed amount.: " + proposalModel.getPrice());
        tvProposalDesc.setText(proposalModel.getProposalDesc());
        // All optional views start hidden, and the database callbacks below show only those that
        // have data.
        llViewDocument.setVisibility(View.GONE);
        llVideoRecorder.setVisibility(View.GONE);
        llViewDocumentProposal.setVisibility(View.GONE);
        tvCategoryName.setVisibility(View.GONE);
        llNumber.setVisibility(View.GONE);
        llAddress.setVisibility(View.GONE);
        llSlote.setVisibility(View.GONE);
        // The proposal id is parsed as a long and formatted with the fullDateTime pattern. An id
        // that is not numeric throws NumberFormatException here.
        tvDateTimeProposal.setText(CommonClass.getTimeDate(getString(R.string.fullDateTime), Long.parseLong(proposalModel.getId())));
        // The proposal's own document button depends only on the proposal, so it is decided right
        // away rather than after the post loads.
        if(!TextUtils.isEmpty(proposalModel.getDocUrl())){
            llViewDocumentProposal.setVisibility(View.VISIBLE);
        }
        // One read of the whole post node. Its callback fills postModel, which the document, video
        // and contact features rely on.
        CommonClass.postRef.child(proposalModel.getPostId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    postModel = snapshot.getValue(PostModel.class);
                    // The snapshot key becomes the post id, which docShowMethod uses in the cached
                    // document's file name.
                    postModel.setId(snapshot.getKey());

                    // Contact details and category are only shown once the proposal is accepted
                    if (proposalModel.getStatus().equals("accept")) {
                        llNumber.setVisibility(View.VISIBLE);
                        llAddress.setVisibility(View.VISIBLE);
                        llSlote.setVisibility(View.VISIBLE);
                        tvCategoryName.setVisibility(View.VISIBLE);
                        // Category text takes two chained reads: the sub-category gives its name
                        // and its parent cId, then the category node gives the parent's name.
                        CommonClass.subCategoryRef.child(postModel.getsCatId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    final String subCatName = snapshot.child("name").getValue(String.class);
                                    String categoryId = snapshot.child("cId").getValue(String.class);
                                    CommonClass.categoryRef.child(categoryId).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                String catName = snapshot.getValue(String.class);
                                                // For a category named Home and a sub-category named
                                                // Plumbing, the text reads "Home / Plumbing".
                                                tvCategoryName.setText(String.format("%s / %s", catName, subCatName));
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        // userNumber stays null until this lookup returns, and the call button
                        // ignores taps until then. The button is visible only for accepted
                        // proposals, and that is the same branch that starts the lookup.
                        CommonClass.usersRef.child(postModel.getUid()).child("number").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    userNumber = snapshot.getValue(String.class);
                                    tvNumber.setText(userNumber);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        // The address comes straight from the loaded post, with no further read.
                        tvAddress.setText(postModel.getAddress());
                    }
                    if(!TextUtils.isEmpty(postModel.getDocUrl())){
                        llViewDocument.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(postModel.getVideoUrl())) {
                        llVideoRecorder.setVisibility(View.VISIBLE);
                    }
                    // The slot text is set in every case, but its row stays hidden unless the
                    // proposal is accepted.
                    tvDateTime.setText(postModel.getSlote());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void requestPermissionCall() {
        // From Android M on, CALL_PHONE is requested at runtime on every tap, and the call is
        // placed from onRequestPermissionsResult. Older versions call at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);

        } else {
            CommonClass.call(activity, userNumber);
        }

    }

    private void requestPermissionVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read is requested before write, and onRequestPermissionsResult relies on that order
            // when it reads grantResults[0] and grantResults[1].
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VIDEO_PERMISSION);
        } else {
            videoShow();
        }
    }

    private void videoShow() {
        Log.e("dana ", "id "+proposalModel.getPostId() );
        // The cache name is keyed by the post id. For post id p1, the file is VIDEOp1.mp4.
        downloadFileName = "VIDEO" + proposalModel.getPostId() + ".mp4";
        // java.io.File collapses the doubled slash, so this resolves to the same path that
        // doInBackground writes to.
        File fileForCheck = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        if (fileForCheck.exists()) {
            viewVideo();
        } else {
            download(postModel.getVideoUrl(), "VIDEO");
        }
    }

    private void viewVideo() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        // getUriForFile throws IllegalArgumentException if no FileProvider with this authority
        // covers the file's path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/mp4");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the outside viewer open the content URI without storage access of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view Video",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPermissionDoc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DOC_PERMISSION);
        } else {
            docShowMethod();
        }
    }

    // An empty docChecker means the post's document, otherwise the proposal's document
    private void docShowMethod() {
        // Post documents are keyed by the post id and proposal documents by the proposal id, so
        // the two never share a cache file. Post id abc gives DOCabc.pdf.
        downloadFileName = "DOC" + (TextUtils.isEmpty(docChecker)?postModel.getId():proposalModel.getId()) + ".pdf";
        File fileForCheck = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        // A file already on disk is opened directly, so each document is downloaded at most once
        // while its file remains.
        if (fileForCheck.exists()) {
            viewDoc();
        } else {
            if(TextUtils.isEmpty(docChecker))
            download(postModel.getDocUrl(), "DOC");
            else
                download(proposalModel.getDocUrl(), "DOC");
        }
    }

    private void download(String url, String type) {


        if (type.equals("VIDEO")) {
            // This is set before the task starts, because onPostExecute reads it later to choose
            // between viewVideo and viewDoc.
            downloadChecker = "VIDEO";
        } else {
            downloadChecker = "DOC";
        }
        // Without a network connection nothing happens: no task starts and no message is shown.
        if (CommonClass.isNetworkAvailable(activity))
            new DownloadFile().execute(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions were requested as read then write, so index 0 is read and index 1 is
        // write, and both must be granted.
        if (grantResults.length > 0 && requestCode == REQUEST_DOC_PERMISSION) {
            boolean permissionRead = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean permissionWrite = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (permissionRead && permissionWrite) {
                docShowMethod();


            } else {
                // The ENABLE action runs the same request again, so the user can retry without
                // tapping the document button a second time.
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions for Document",
                        Snackbar.LENGTH_LONG).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        requestPermissionDoc();


                    }
                }).show();
            }
        }
        // Same check as for documents, but a grant leads to videoShow, which either opens the
        // cached file or downloads it.
        if (grantResults.length > 0 && requestCode == REQUEST_VIDEO_PERMISSION) {
            boolean permissionRead = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean permissionWrite = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (permissionRead && permissionWrite) {
                videoShow();


            } else {
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions for Video",
                        Snackbar.LENGTH_LONG).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        requestPermissionVideo();


                    }
                }).show();
            }
        }
        // Only CALL_PHONE was requested, so its result is at index 0.
        if (grantResults.length > 0 && requestCode == REQUEST_CALL_PERMISSION) {
            boolean permissionCall = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionCall) {
                // userNumber holds the number from the users node lookup started in initView.
                CommonClass.call(activity, userNumber);


            } else {
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions for Call",
                        Snackbar.LENGTH_LONG).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        requestPermissionCall();


                    }
                }).show();
            }
        }
    }
    /**
     * downloadFileName was set by docShowMethod just before this runs, whether the file was cached
     * or has just been downloaded.
     */
    private void viewDoc() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view PDF",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads a single URL into ClapService/downloadFileName away from the main thread, with a
     * non-cancelable progress dialog shown for the whole time.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading...");
            // Non-cancelable, so the user cannot leave the dialog and start a second download
            // while this one runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A screen closed or rotated during the download has lost the dialog's window and
            // cannot start the viewer; the downloaded file is opened by the next tap.
            if (activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            // downloadChecker was set in download() before execute, so it matches the file just
            // written.
            if (downloadChecker.equals("VIDEO")) {
                viewVideo();
            } else {
                viewDoc();

            }
        }


        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            File folder;
            File fileWithinMyDir;
            Log.e("dana ", "folder name /ClapService");
            // The folder sits in the external storage root, the same place videoShow and
            // docShowMethod look for cached files.
            folder = new File(Environment.getExternalStorageDirectory() + "/ClapService");
            if (!folder.exists()) {

                // mkdir creates only this last folder, because the external storage root already
                // exists.
                folder.mkdir();
            }
            fileWithinMyDir = new File((folder).getAbsolutePath(), downloadFileName);
            try {
                // createNewFile leaves an existing file untouched. An IOException is only logged,
                // and the download still goes ahead.
                fileWithinMyDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on the background thread and blocks there until it returns, after which
            // onPostExecute runs on the main thread.
            FileDownloader.downloadFile(url, fileWithinMyDir);
            return null;
        }
    }

}
