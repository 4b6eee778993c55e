/*
 * Shows one business's profile, read from shared preferences under "viewBusinessProfile", and
 * fills it from Firebase. Photos are read once, while videos and reviews use live listeners that
 * onDestroy detaches. Video playback asks for storage permissions, then either opens a copy
 * already saved under the ClapService folder or downloads it first with DownloadFile and opens it
 * through a FileProvider URI. Capture and picker results come back through onActivityResult, are
 * uploaded with Cloudinary's MediaManager, and the returned URL is stored under the business node
 * with a timestamp key. initViews must run before any other setup step because it loads
 * userBusiness, whose business id every Firebase path here uses.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.GalleryCustomAdapter;
import com.alvanex.Adapter.ImageAdapter;
import com.alvanex.Adapter.ReviewAdapter;
import com.alvanex.Adapter.VideoAdapter;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.model.VideoModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.FileDownloader;
import com.alvanex.utils.MySharedPref;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ViewProfileBusinessActivity extends AppCompatActivity {
    /**
     * Kept as a field so anonymous listeners and the inner AsyncTask can use the activity as their
     * Context.
     */
    private Activity activity=this;
    /**
     * Loaded in initViews; toolbarSetup, the list loaders, the upload callbacks and onDestroy all
     * read its business id.
     */
    private UserModel userBusiness;
    private TextView tvBusineesName,tvServices,tvAddress,tvAddPhoto,tvAddVideo,tvMobile,tvEmail,tvEdit,tvWebsite,
            tvYouTube,tvEditWebsite,tvEditYouTube;
    private EditText edtWebsite,edtYouTube;
    private LinearLayout llPhotos,llVideo,llReviews,llWebSite,llYouTube,llNumber;
    /**
     * builder and index build the "Services : a, b" text across separate asynchronous callbacks;
     * index counts the names already appended so that a comma goes before every name but the
     * first.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * colorIndex picks a colour for each accepted review and keeps counting across listener calls.
     */
    private int index=0,colorIndex=0;
    /**
     * The request codes route results: REQUEST_VIDEO and the CommonClass image codes go to
     * onActivityResult, and the three permission codes each pick one branch in
     * onRequestPermissionsResult.
     */
    private int REQUEST_VIDEO=23;
    private ArrayList<String> arrayList = new ArrayList<>();
    private ArrayList<VideoModel> arrayListVideo = new ArrayList<>();
    private ProgressDialog progressDialog;
    private int REQUEST_WRITE_PERMISSION=90;
    private String checker;
    /**
     * Proposal detail from shared preferences; its status decides whether the phone-number row is
     * visible.
     */
    private PostModel postModel;
    /**
     * Set by videoShow and read by DownloadFile and viewVideo, so videoShow must run before either
     * of them.
     */
    private String downloadFileName;
    private int REQUEST_VID_PERMISSION=98;
    private static int REQUEST_VIDEO_PERMISSION=89;
    private ArrayList<PostModel> arrayListReview=new ArrayList<>();
    public static final String TAG="ViewProfileBusines ";
    /**
     * Kept because the permission answer arrives later, and the retry Snackbar re-requests with
     * the same id and url.
     */
    private String videoId,videoUrl;
    /**
     * Kept so onDestroy can detach the same listener objects that videoList and reviewList
     * attached.
     */
    private ValueEventListener videoListener,reviewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_business);
        // Setup order: initViews loads userBusiness and the views, clearMethod empties the shared
        // upload list, and only then do the title and the three lists read the business id.
        initViews();
        clearMethod();
        toolbarSetup();
        imageList();
        videoList();
        reviewList();
    }
    public void requestPermissionVideo(String id,String url)
    {
        // Stored before asking, because videoShow runs later from the permission callback and
        // needs them.
        this.videoId=id;
        this.videoUrl=url;
        // Below Android M, permissions are granted at install time, so playback starts at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission
                    .WRITE_EXTERNAL_STORAGE},REQUEST_VIDEO_PERMISSION);
        }
        else
        {
            videoShow();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The three request codes are checked in turn. Each one reads grantResults in the same
        // order as the array it was requested with, and continues only if both permissions are
        // granted.
        if(grantResults.length>0&&requestCode==REQUEST_VIDEO_PERMISSION)
        {
            // Index 0 is READ_EXTERNAL_STORAGE and index 1 is WRITE_EXTERNAL_STORAGE, matching
            // requestPermissionVideo(id, url).
            boolean READ_EXTERNAL_STORAGE=grantResults[0]==PackageManager.PERMISSION_GRANTED;
            boolean WRITE_EXTERNAL_STORAGE=grantResults[1]==PackageManager.PERMISSION_GRANTED;
            if (READ_EXTERNAL_STORAGE&&WRITE_EXTERNAL_STORAGE)
            {
                videoShow();
            }
            else
            {
                // On denial, the ENABLE action asks again with the stored videoId and videoUrl.
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions for Video",
                        Snackbar.LENGTH_LONG).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionVideo(videoId,videoUrl);
                    }
                }).show();
            }
        }
        if(grantResults.length>0&&requestCode==REQUEST_WRITE_PERMISSION)
        {
            // For this code the array from requestPermissionGallry is CAMERA then
            // WRITE_EXTERNAL_STORAGE.
            boolean CAMERA=grantResults[0]==PackageManager.PERMISSION_GRANTED;
            boolean WRITE_EXTERNAL_STORAGE=grantResults[1]==PackageManager.PERMISSION_GRANTED;
            if (CAMERA&&WRITE_EXTERNAL_STORAGE)
            {
                CommonClass.pictureDialog(activity);
            }
            else
            {
                // The Snackbar stays until it is acted on, because it is LENGTH_INDEFINITE, and
                // its action re-runs the gallery permission request.
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions to select photos",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissionGallry();
                    }
                }).show();
            }

        }
        if(grantResults.length>0&&requestCode==REQUEST_VID_PERMISSION)
        {
            // Same CAMERA/WRITE pair, here requested by the no-argument requestPermissionVideo,
            // leading to video capture.
            boolean CAMERA=grantResults[0]==PackageManager.PERMISSION_GRANTED;
            boolean WRITE_EXTERNAL_STORAGE=grantResults[1]==PackageManager.PERMISSION_GRANTED;
            if (CAMERA&&WRITE_EXTERNAL_STORAGE)
            {
                addVideo();
            }
            else
            {
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions to Add Video",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the no-argument overload, which asks for camera and storage for
                        // capture, not the playback overload.
                        requestPermissionVideo();
                    }
                }).show();
            }

        }
    }

    private void videoShow() {
        // The local name comes from the id, for example id "123" gives "VIDEO123.mp4", so each
        // video is downloaded at most once and later views reuse the file.
        downloadFileName="VIDEO"+videoId+".mp4";
        // java.io.File collapses the doubled slash, so this names the same file that DownloadFile
        // writes into "/ClapService".
        File videoFile = new File(Environment.getExternalStorageDirectory() + "//ClapService/"+downloadFileName);
        Log.e("akash ","video status ");
        if (videoFile.exists())// already downloaded, play the local copy
        {
            viewVideo();
        }
        else// download it first, then play it
        {
            // The download runs off the main thread, and its onPostExecute calls viewVideo once it
            // finishes.
            new DownloadFile().execute(videoUrl);
        }
    }
    private void viewVideo() {
        File videoFile = new File(Environment.getExternalStorageDirectory() + "//ClapService/"+downloadFileName);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared under that authority. The file is shared as a content URI rather than a raw
        // file path.
        Uri videoUri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider", videoFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/mp4");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the receiving player read the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view Video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * As an inner class it reads the enclosing activity's downloadFileName, so the name must
     * already be set when execute is called.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * This dialog belongs to the task and hides the activity's progressDialog field of the
         * same name.
         */
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show a progress dialog while the file is downloading
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading...");
            // Not cancelable, so the user cannot dismiss the dialog while the download is still
            // running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            Log.e("akash ","folder name /ClapService");
            File folder = new File(Environment.getExternalStorageDirectory() + "/ClapService");
            // mkdir creates only the last folder level, which is enough because the external
            // storage root already exists.
            if (!folder.exists()) {
                folder.mkdir();
            }
            File videoFile = new File(folder.getAbsolutePath(), downloadFileName);
            try {
                // If the file cannot be created, the trace is printed and the download is still
                // attempted.
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Blocks this background thread until FileDownloader.downloadFile returns, after which
            // onPostExecute runs on the main thread.
            FileDownloader.downloadFile(fileUrl, videoFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            viewVideo();
        }
    }

    /**
     * Loads the photo grid, three columns wide, with a single read of the "Images" node. Later
     * uploads are added to arrayList directly by uploadImage, because this read does not repeat.
     */
    private void imageList()
    {
        RecyclerView recyclerView = findViewById(R.id.recyclerViewPhoto);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        adapter = new ImageAdapter(activity,arrayList,"notuse");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Images").addListenerForSingleValueEvent
                (new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The photos section appears only when the node exists; each child value is taken
                // as an image URL string.
                if(snapshot.exists())
                {
                    llPhotos.setVisibility(View.VISIBLE);
                    for(DataSnapshot data:snapshot.getChildren())
                    {
                        arrayList.add(data.getValue(String.class));
                    }
                }
                else
                {
                    llPhotos.setVisibility(View.GONE);
                }
                // Refreshes the grid in both branches, so an empty result still redraws the view.
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    /**
     * Declared here but shared: imageList creates it, and uploadImage notifies it after adding a
     * URL.
     */
    private ImageAdapter adapter;

    private VideoAdapter videoAdapter;
    /**
     * Shows videos in a three-column grid with a live listener, so a URL saved by onActivityResult
     * appears here without a reload.
     */
    private void videoList()
    {
        RecyclerView recyclerView = findViewById(R.id.recyclerViewVideo);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        videoAdapter = new VideoAdapter(activity,arrayListVideo,TAG);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);
        videoListener=CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Videos").addValueEventListener
                (new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Cleared on every change because each callback delivers the whole "Videos" node;
                // without this, entries would repeat.
                arrayListVideo.clear();
                if(snapshot.exists())
                {
                    llVideo.setVisibility(View.VISIBLE);
                    for(DataSnapshot data:snapshot.getChildren())
                    {
                        VideoModel videoModel=new VideoModel();
                        // The child key, a millisecond timestamp when written by this screen's
                        // upload, becomes the video id, and the value becomes its URL.
                        videoModel.setId(data.getKey());
                        videoModel.setUrl(data.getValue(String.class));

                        arrayListVideo.add(videoModel);
                    }
                }
                else
                    {llVideo.setVisibility(View.GONE);}
                videoAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    private void reviewList()
    {
        RecyclerView recyclerView = findViewById(R.id.recyclerViewReview);
        // reverseLayout is true, so the last child returned by the query is drawn first.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,true
        );
        // A local variable, captured by the listener below, which notifies it on every change.
        ReviewAdapter reviewAdapter = new ReviewAdapter(activity,arrayListReview,TAG);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(reviewAdapter);
        // Matches proposals whose businessId child equals this business. onDestroy rebuilds this
        // same query to detach the listener, so the two chains must stay identical.
        reviewListener=CommonClass.proposalRef.orderByChild("businessId").equalTo(userBusiness.getBusinessId()).addValueEventListener
                (new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Cleared first because each callback delivers every matching proposal
                        // again.
                        arrayListReview.clear();
                        if(snapshot.exists())
                        {Log.e(TAG,"exits ");
                            for(DataSnapshot data:snapshot.getChildren())
                            {
                                PostModel postModel=data.getValue(PostModel.class);
                                // Only proposals with a rating and a non-empty uid count as
                                // reviews; others are skipped and get no colour.
                                if (postModel.getRating()!=null&&!TextUtils.isEmpty(postModel.getUid()))
                                {
                                    // colorIndex is a field, so colours continue across calls. It is
                                    // incremented before use and reset to 0 once it exceeds
                                    // maxColorCount. With maxColorCount 3 the sequence is 1, 2, 3,
                                    // 0, 1, …
                                    colorIndex++;
                                    if(colorIndex>CommonClass.maxColorCount)
                                    {
                                        colorIndex=0;
                                    }
                                    // The key is not part of the stored value, so it is copied in
                                    // as the post id.
                                    postModel.setPostId(data.getKey());
                                    // colorIndex can reach maxColorCount itself, so getColors
                                    // needs at least maxColorCount + 1 entries; with 3 that means
                                    // indices 0 to 3.
                                    postModel.setColor(CommonClass.getColors.get(colorIndex));
                                    // Review photos are optional; when the "ImagesReview" child
                                    // exists, its values are collected into the post's image list.
                                    if(data.child("ImagesReview").exists())
                                    {
                                        ArrayList<String> imagesList=new ArrayList<>();
                                        for(DataSnapshot dataImages:data.child("ImagesReview").getChildren())
                                        {imagesList.add(dataImages.getValue(String.class ));
                                        Log.e(TAG,"images "+postModel.getPostId());
                                        }
                                       postModel.setReviewImagesList(imagesList);
                                    }
                                    arrayListReview.add(postModel);
                                }
                            }
                        }
                        else
                        {
                            // No matching proposals at all hides the section.
                            llReviews.setVisibility(View.GONE);
                        }
                        // The section is shown only when at least one proposal passed the rating
                        // filter. Proposals without ratings leave it hidden. The list is refreshed
                        // either way, also when it was emptied.
                        if(arrayListReview.size()!=0)
                        {
                            llReviews.setVisibility(View.VISIBLE);
                        }
                        reviewAdapter.notifyDataSetChanged();

                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The videos and reviews listeners stay attached until the screen is gone.
        CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Videos").removeEventListener(videoListener);
        // Built with the same chain as in reviewList so that it removes the listener registered
        // there.
        CommonClass.proposalRef.orderByChild("businessId").equalTo(userBusiness.getBusinessId()).removeEventListener(reviewListener);
        // Dropping the adapter recycles its rows, which stop following their reviewers' names.
        ((RecyclerView) findViewById(R.id.recyclerViewReview)).setAdapter(null);
        super.onDestroy();
    }

    private void clearMethod() {
        // Empties the static list shared with GalleryCustomAdapter, so earlier selections do not
        // count; uploadImage uploads only when this list is non-empty.
        GalleryCustomAdapter.imageListArray.clear();
    }

    private void addVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds, so captures stop at 20 seconds.
        int videoDuration = 20;
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDuration);
        // If no camera app can handle the intent, nothing is launched and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    /**
     * Capture-side permission request, separate from the playback overload that takes an id and
     * url; below Android M it goes straight to capture.
     */
    private void requestPermissionVideo() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VID_PERMISSION);
        }
        else
        {
            addVideo();
        }

    }

    /**
     * Below Android M, CommonClass.pictureDialog opens directly; otherwise it opens from the
     * REQUEST_WRITE_PERMISSION result.
     */
    private void requestPermissionGallry() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
        else
        {CommonClass.pictureDialog(this);}
    }

    private void initViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Read from the launching intent's "checkerActivity" extra.
        checker=getIntent().getStringExtra("checkerActivity");
        // Both models come from MySharedPref, stored under these keys by the screen that opened
        // this one.
        userBusiness= MySharedPref.getInstance(activity).getUser("viewBusinessProfile");
        postModel=MySharedPref.getInstance(activity).getPost("receivedProposalDetail");
        tvBusineesName=findViewById(R.id.tvBusineesName);
        tvEdit=findViewById(R.id.tvEdit);
        tvServices=findViewById(R.id.tvServices);
        tvAddress=findViewById(R.id.llAddress);
        tvAddPhoto=findViewById(R.id.tvAddPhoto);
        llYouTube=findViewById(R.id.llYouTube);
        llPhotos=findViewById(R.id.llPhotos);
        llVideo=findViewById(R.id.llVideo);
        llReviews=findViewById(R.id.llReviews);
        llWebSite=findViewById(R.id.llWebSite);
        llNumber=findViewById(R.id.llNumber);
        tvAddVideo=findViewById(R.id.tvAddVideo);
        tvMobile=findViewById(R.id.tvMobile);
        tvEmail=findViewById(R.id.tvEmail);
        tvWebsite=findViewById(R.id.tvWebsite);
        tvYouTube=findViewById(R.id.tvYouTube);
        tvEditWebsite=findViewById(R.id.tvEditWebsite);
        tvEditYouTube=findViewById(R.id.tvEditYouTube);
        edtWebsite=findViewById(R.id.edtWebsite);
        edtYouTube=findViewById(R.id.edtYouTube);
        RatingBar ratingBar = findViewById(R.id.ratingbar);
        TextView tvRated = findViewById(R.id.tvRated);
        tvBusineesName.setText(userBusiness.getName());
        tvAddress.setText(userBusiness.getAddress());
        tvMobile.setText(userBusiness.getNumber());
        tvEmail.setText(userBusiness.getEmail());
        // Edit fields and add buttons are hidden; photos, videos and reviews start hidden and are
        // shown only by their list callbacks once data arrives.
        tvEdit.setVisibility(View.GONE);
        tvEditWebsite.setVisibility(View.GONE);
        tvEditYouTube.setVisibility(View.GONE);
        edtWebsite.setVisibility(View.GONE);
        edtYouTube.setVisibility(View.GONE);
        tvAddPhoto.setVisibility(View.GONE);
        tvAddVideo.setVisibility(View.GONE);
        llPhotos.setVisibility(View.GONE);
        llVideo.setVisibility(View.GONE);
        llReviews.setVisibility(View.GONE);
        // Starts the asynchronous services lookup; the text fills in later as each category's name
        // arrives.
        serviceAdd();
        // An empty or missing website hides its whole row, and the YouTube row below follows the
        // same rule.
        if(!TextUtils.isEmpty(userBusiness.getWebSiteUrl()))
        {
            tvWebsite.setText(userBusiness.getWebSiteUrl());
        }
        else
        {
            llWebSite.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(userBusiness.getYouTubeUrl()))
        {
            tvYouTube.setText(userBusiness.getYouTubeUrl());
        }
        else
        {
            llYouTube.setVisibility(View.GONE);
        }
        // The phone-number row is visible only when a proposal was loaded and its status is
        // "accept"; no proposal hides it.
        if(postModel!=null&&postModel.getStatus().equals("accept"))
        {
            llNumber.setVisibility(View.VISIBLE);
        }
        else
        {
            llNumber.setVisibility(View.GONE);
        }
        // A single dialog is shared by the image and video uploads.
        progressDialog= CommonClass.progressDialog(activity);
        // The rating is shown only when ratedby is non-empty. For example, ratedby "12" displays
        // "( 12 )" with the stored rating on the bar.
        if(!TextUtils.isEmpty(userBusiness.getRatedby()))
        {
            tvRated.setText(String.format("( %s )", userBusiness.getRatedby()));
            ratingBar.setRating(userBusiness.getRating());
        }
    }

    /**
     * Two-level lookup: the business's "Category" node maps subcategory ids to Boolean flags, and
     * each true id is read from subCategoryRef for its name. Replies can arrive in any order, so
     * names appear in arrival order; the text becomes "Services : Plumbing" and then "Services :
     * Plumbing, Painting".
     */
    private void serviceAdd()
    {
        builder.append("Services : ");
        CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Category").addListenerForSingleValueEvent
                (new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()) {
                            for (DataSnapshot data : snapshot.getChildren()) {
                                // Ids flagged false are skipped; only true flags trigger a name
                                // lookup.
                                if(data.getValue(Boolean.class).equals(true)) {
                                    CommonClass.subCategoryRef.child(data.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if(snapshot.exists()) {
                                                CategoryModel categoryModel=snapshot.getValue(CategoryModel.class);
                                                categoryModel.setId(snapshot.getKey());
                                                if (index != 0) {
                                                builder.append(", ");
                                                }
                                                builder.append(categoryModel.getName());
                                                index++;
                                                // Rewritten after each name, so the text grows as
                                                // replies arrive.
                                                tvServices.setText(builder.toString());
                                            }
                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }
    private void toolbarSetup() {
        TextView tvTitle=findViewById(R.id.tvTitle);
        // Title becomes the business name followed by " Business Profile".
        tvTitle.setText(userBusiness.getName()+" Business Profile");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three independent cases: a captured video, a camera photo, or a gallery photo, each
        // accepted only on RESULT_OK.
        if(requestCode==REQUEST_VIDEO&&resultCode==RESULT_OK)
        {
            Uri uri=data.getData();
            if(uri!=null)
            {
                progressDialog.show();
                // resource_type "video" tells Cloudinary to treat the upload as a video.
                MediaManager.get().upload(uri).option("resource_type", "video").callback(new UploadCallback() {
                    @Override
                    public void onStart(String requestId) {

                    }
                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {
                        // Fraction done, for example 512 of 2048 bytes gives 0.25; it is only
                        // logged.
                        Double progress = (double) bytes/totalBytes;
                        Log.e("akash ","progress video "+progress);
                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {
                        Log.e("akash ","sucess "+resultData.get("url"));
                        // Writes the URL under a millisecond timestamp key; the live videoListener
                        // on the same node then refreshes the grid.
                        CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Videos").child(String.valueOf(System.currentTimeMillis())).
                                setValue(resultData.get("url"));
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        Log.e("akash ","error video "+error.getCode());
                        Toast.makeText(activity, "Error "+error.getCode(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {
                        // A rescheduled upload dismisses the dialog and shows the error
                        // description.
                        progressDialog.dismiss();
                        Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                }).dispatch();
            }
        }

        if(requestCode==CommonClass.REQUEST_IMAGE_CAMERA&&resultCode==RESULT_OK)
        {
            // The camera case uses the URI already held in CommonClass.image_URI; the gallery case
            // below first stores the returned URI there.
            GalleryCustomAdapter.imageListArray.add(getPath(CommonClass.image_URI));
            uploadImage();
        }
        if(requestCode==CommonClass.REQUEST_IMAGE_GALLERY&&resultCode==RESULT_OK)
        {
            CommonClass.image_URI=data.getData();
            GalleryCustomAdapter.imageListArray.add(getPath(CommonClass.image_URI));
            uploadImage();
        }
    }

    /**
     * Uploads CommonClass.image_URI, using the shared list only as a check that something was
     * chosen. On success, the URL is saved with a timestamp key and also added to arrayList by
     * hand, because imageList read the node only once.
     */
    private void uploadImage()
    {
        if(GalleryCustomAdapter.imageListArray!=null&&GalleryCustomAdapter.imageListArray.size()!=0)
        {
            progressDialog.show();
            MediaManager.get().upload(CommonClass.image_URI).callback(new UploadCallback
                    () {
                @Override
                public void onStart(String requestId) {
                    // The dialog is shown again on start and on every progress report.
                    progressDialog.show();
                }
                @Override
                public void onProgress(String requestId, long bytes, long totalBytes) {
                    Double progress = (double) bytes/totalBytes;
                    Log.e("akash ","progress "+progress);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String requestId, Map resultData) {
                    String url = String.valueOf(resultData.get("url"));
                    Log.e("akash ","sucess "+url);
                    CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Images")
                            .child(String.valueOf(System.currentTimeMillis())).
                            setValue(url);
                    arrayList.add(url);
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void onError(String requestId, ErrorInfo error) {
                    Log.e("akash ","error "+error.getCode());
                    progressDialog.dismiss();
                }
                @Override
                public void onReschedule(String requestId, ErrorInfo error) {

                }
            }).dispatch();
        }
    }
    /**
     * Resolves a media URI to a file path by querying its DATA column and reading the first row;
     * startManagingCursor hands the cursor's lifecycle to the activity.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
