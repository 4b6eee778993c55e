/*
 * Shows the signed-in business's profile and lets the owner add photos and videos and edit the
 * website and YouTube links. The cached UserModel is read from shared preferences under
 * "saveBusinessProfile", and its business id builds every Firebase Realtime Database reference
 * used here. Images are read once, while videos and reviews use live listeners that onDestroy
 * detaches. Adding media runs through a runtime permission request, a picker dialog in
 * CommonClass, onActivityResult, optional video compression, a Cloudinary upload, and then a
 * database write of the returned URL under a timestamp key. Playing a video asks for storage
 * permission, downloads the file to external storage unless it is already there, then opens it in
 * a viewer app.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.provider.OpenableColumns;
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

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ProfileBusinessActivity extends AppCompatActivity {
    /**
     * Besides serving as the log tag, TAG is passed to VideoAdapter and ReviewAdapter as their
     * third argument, so renaming it changes what those adapters receive.
     */
    public static final String TAG=("ProfileBusinessAct ");
    private Activity activity=this;
    /**
     * Comes from the "checker" intent extra. When it is null or empty, the welcome dialog appears,
     * and both back and the toolbar arrow open HomeActivity and finish instead of returning to the
     * previous screen.
     */
    private String checker;
    /**
     * Point at the webSiteUrl and youTubeUrl children of this business's node; initViews builds
     * them, and the SAVE branches of the edit toggles write through them.
     */
    private DatabaseReference referenceWebsite,referenceYouTube;
    private ProgressDialog progressDialog;
    private TextView tvBusineesName,tvEdit,tvServices,tvEmail,tvAddress,tvMobile,
            tvEditWebsite,tvEditYouTube,tvWebsite,tvYouTube;
    /**
     * compressVideo sets these, and uploadVideo sends outputFile. Being static, they keep their
     * last values across instances of this screen.
     */
    public static String inputFile,outputFile;
    private ImageAdapter adapter;
    /**
     * Image URLs shown by the photo grid. imageList fills it once from the database, and each
     * successful uploadImage appends to it.
     */
    private ArrayList<String> arrayList=new ArrayList<>();
    private ArrayList<VideoModel> arrayListVideo=new ArrayList<>();
    /**
     * The three request codes must stay distinct because onRequestPermissionsResult tells the
     * flows apart only by code: this one is for viewing a video, REQUEST_WRITE_PERMISSION for
     * adding a photo, and REQUEST_VID_PERMISSION for adding a video.
     */
    private static int REQUEST_VIDEO_PERMISSION= 89;
    private int REQUEST_WRITE_PERMISSION = 90,REQUEST_VID_PERMISSION = 98;
    private EditText edtWebsite,edtYouTube;
    /**
     * requestPermissionVideo(String, String) stores these so that the asynchronous permission
     * callback and the retry snackbar can reuse them; videoId also forms the cached file name.
     */
    private String videoId,videoUrl;
    private String downloadFileName;
    private UserModel userBusiness;
    private int colorIndex=0;
    private VideoAdapter videoAdapter;
    private ArrayList<PostModel> arrayListReview=new ArrayList<>();
    private LinearLayout llReviews;
    private int arraySizeCount;
    /**
     * Kept so onDestroy can detach exactly these two listeners.
     */
    private ValueEventListener videoListener,reviewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_business);
        // Must run first: it reads checker and userBusiness and binds the views, and imageList,
        // videoList and reviewList all build references from userBusiness.getBusinessId().
        initViews();
        // Empties the shared static picked-image list before any pick, so a leftover entry from
        // another screen does not count toward uploadImage's non-empty check.
        clearMethod();
        toolbarSetup();
        showDailogRegistration();
        imageList();
        videoList();
        reviewList();
        onClick();

    }

    /**
     * Shows the welcome message only when checker is null or empty. The "Ok" button has a null
     * listener, so it just dismisses the dialog.
     */
    private void showDailogRegistration() {
        if(TextUtils.isEmpty(checker)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.welcomeMesg)).setNegativeButton("Ok", null)
                    .create()
                    .show();
        }
    }
    /**
     * Entry point for playing a video. On API 23 and above it asks for storage read and write
     * permission, and videoShow continues from the permission callback; older versions grant these
     * at install, so it goes straight to videoShow.
     */
    public void  requestPermissionVideo(String id, String youTubeUrl) {
        videoId=id;
        videoUrl=youTubeUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VIDEO_PERMISSION);
        } else {
            videoShow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code is checked by its own if, and every flow needs both requested
        // permissions. Indexes 0 and 1 follow the order of the array passed to requestPermissions.
        // A denial shows a snackbar whose ENABLE action asks again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && requestCode == REQUEST_VIDEO_PERMISSION) {
            // The video-view request listed READ then WRITE storage, so index 0 is read and index
            // 1 is write.
            boolean permissionToReadAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            final boolean permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if(permissionToReadAccepted && permissionToWriteAccepted){
                videoShow();
            }else {
                // Unlike the other two prompts, this one uses LENGTH_LONG and disappears by
                // itself.
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions for Video", Snackbar.LENGTH_LONG)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reuses the id and URL stored by the first request,
                                        // because the snackbar has no access to the original
                                        // arguments.
                                        requestPermissionVideo(videoId,videoUrl);
                                    }
                                }).show();
            }
        }
        if (grantResults.length > 0 && requestCode == REQUEST_WRITE_PERMISSION) {
            // For the photo request, index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE,
            // matching requestPermissionGallry.
            boolean permissionToCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            final boolean permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if(permissionToCameraAccepted && permissionToWriteAccepted){
                CommonClass.pictureDialog(activity);
            }else {
                // LENGTH_INDEFINITE keeps the prompt until the user acts on it
                // or it is replaced.
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions to select photos", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPermissionGallry();
                                    }
                                }).show();
            }
        }
        // The add-video request uses the same CAMERA plus write pair as photos, but it has its own
        // code so that a grant leads to the video picker instead.
        if (grantResults.length > 0 && requestCode == REQUEST_VID_PERMISSION) {
            boolean permissionToCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            final boolean permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if(permissionToCameraAccepted && permissionToWriteAccepted){
                addVideo();
            }else {
                Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions to Add Video", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Calls the no-argument overload, which asks for camera
                                        // and write permission to add a video, not the storage
                                        // permission used for viewing.
                                        requestPermissionVideo();
                                    }
                                }).show();
            }
        }
    }

    /**
     * Builds the cache name from the id; for example, id "123" gives ClapService/VIDEO123.mp4 on
     * external storage. If that file exists it is opened at once; otherwise DownloadFile fetches
     * it in the background and opens it when done.
     */
    private void videoShow() {
        downloadFileName="VIDEO"+videoId+".mp4";
        // File collapses the doubled slash, so this names the same file that DownloadFile writes
        // under "/ClapService".
        File displayFile = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        Log.e("devlog ", "video status " + videoId);
        if (displayFile.exists()) {
            viewVideo();
        } else {
            new DownloadFile().execute(videoUrl);
        }
    }
    private void viewVideo() {
        File mediaFile = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        // getUriForFile needs a FileProvider registered under this authority whose configured
        // paths cover the file, or it throws IllegalArgumentException.
        Uri videoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", mediaFile);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(videoUri, "video/mp4");
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without this grant, the receiving app could not read the content URI it is handed.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no installed app handles video/mp4, a toast is shown instead of crashing.
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view Video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three-column photo grid fed by arrayList. The database is read only once, so later uploads
     * reach the grid through uploadImage appending to the same list.
     */
    private void imageList() {
        RecyclerView recyclerViewPhoto=findViewById(R.id.recyclerViewPhoto);
          adapter=new ImageAdapter(activity,arrayList,"notuse");
        recyclerViewPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
        // Turning off nested scrolling and touch focus keeps the grid from scrolling or taking
        // focus on its own inside the page.
        recyclerViewPhoto.setNestedScrollingEnabled(false);
        recyclerViewPhoto.setFocusableInTouchMode(false);
        recyclerViewPhoto.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPhoto.setAdapter(adapter);
        CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Images").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the Images node is missing, the list stays empty and the adapter is not
                // notified. The node's children are added in the order the snapshot returns them.
                if(snapshot.exists()){
                    for(DataSnapshot data:snapshot.getChildren()){
                        arrayList.add(data.getValue(String.class));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            // Read errors are ignored, so the grid simply stays empty.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void videoList() {
        RecyclerView recyclerViewVideo=findViewById(R.id.recyclerViewVideo);
        videoAdapter=new VideoAdapter(activity,arrayListVideo,TAG);
        recyclerViewVideo.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
        recyclerViewVideo.setNestedScrollingEnabled(false);
        recyclerViewVideo.setFocusableInTouchMode(false);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewVideo.setAdapter(videoAdapter);
        // Live listener: every change clears the list and rebuilds it from all children. Each
        // child's key becomes the video id and its value the URL. Because uploadVideo keys entries
        // by time in milliseconds, children come back oldest first.
        videoListener=CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Videos").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                arrayListVideo.clear();
                if(snapshot.exists()){
                    for(DataSnapshot data:snapshot.getChildren()){
                        VideoModel videoClass=new VideoModel();
                        videoClass.setId(data.getKey());
                        videoClass.setUrl(data.getValue(String.class));
                        arrayListVideo.add(videoClass);
                    }
                }
                // Called even when the node is gone, so deleting the last video empties the grid.
                videoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }
    private void reviewList() {
        RecyclerView rvReviewList=findViewById(R.id.recyclerViewReview);
        ReviewAdapter reviewAdapter=new ReviewAdapter(activity,arrayListReview,TAG);
        // The reverse layout draws the last entry of arrayListReview at the top of the list.
        rvReviewList.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,true));
        rvReviewList.setNestedScrollingEnabled(false);
        rvReviewList.setFocusableInTouchMode(false);
        rvReviewList.setItemAnimator(new DefaultItemAnimator());
        rvReviewList.setAdapter(reviewAdapter);
        // Matches proposals whose businessId equals this business. Only entries with a non-null
        // rating and a non-empty uid become reviews; each one gets its key as postId, a cycling
        // colour, and any ImagesReview URLs.
        reviewListener=CommonClass.proposalRef.orderByChild("businessId").equalTo(userBusiness.getBusinessId()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                arrayListReview.clear();
                if(snapshot.exists()){
                    Log.e(TAG, "exits " );
                    for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                        PostModel postModel=dataSnapshot.getValue(PostModel.class);
                       if(postModel.getRating()!=null &&  !TextUtils.isEmpty( postModel.getUid())) {
                           colorIndex++;
                           // colorIndex is a field that is never reset between snapshots, so colours
                           // keep cycling across updates. It is incremented before use and wraps
                           // after passing maxColorCount, giving 1, 2, …, maxColorCount, 0, 1, …,
                           // so getColors must hold at least maxColorCount + 1 entries.
                           if (colorIndex > CommonClass.maxColorCount) {
                               colorIndex = 0;
                           }
                           postModel.setPostId(dataSnapshot.getKey());
                           postModel.setColor(CommonClass.getColors.get(colorIndex));
                           if( dataSnapshot.child("ImagesReview").exists()) {
                               ArrayList<String> imagesList = new ArrayList<>();
                               for (DataSnapshot imageSnapshot : dataSnapshot.child("ImagesReview").getChildren()) {
                                   imagesList.add(imageSnapshot.getValue(String.class));
                                   Log.e(TAG, "images " +postModel.getPostId());
                               }
                               postModel.setReviewImagesList(imagesList);
                           }
                           arrayListReview.add(postModel);

                       }
                    }

                }else{
                    // An empty query result hides the section. When entries exist but none
                    // qualify, the section keeps whatever visibility it had before.
                    llReviews.setVisibility(View.GONE);
                }
                if(arrayListReview.size()!=0) {
                    // The reviews section is shown only when at least one qualifying review exists;
                    // the list is refreshed either way, also when it was emptied.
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
        // Reference and query objects built fresh here still detach the listeners, because
        // Firebase matches a listener by location and query parameters, not by object identity.
        CommonClass.proposalRef.orderByChild("businessId").equalTo(userBusiness.getBusinessId()).removeEventListener(reviewListener);
        // Dropping the adapter recycles its rows, which stop following their reviewers' names.
        ((RecyclerView) findViewById(R.id.recyclerViewReview)).setAdapter(null);
        super.onDestroy();
    }

    private void clearMethod() {
        // The list is static and shared with GalleryCustomAdapter, so clearing it here also
        // affects any other screen that reads it.
        GalleryCustomAdapter.imageListArray.clear();
    }

    private void onClick() {
        findViewById(R.id.tvAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection, the tap does nothing and shows no message.
                if(CommonClass.isNetworkAvailable(activity))
                    requestPermissionGallry();
            }
        });
        findViewById(R.id.tvAddVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same network gate for adding a video; the no-argument overload then asks for
                // camera and write permission.
                if(CommonClass.isNetworkAvailable(activity))
                    requestPermissionVideo();
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit screen. onStart reloads userBusiness from preferences when this
                // screen returns, which refreshes the name, address, phone and email.
                CommonClass.intentMethod(activity,EditBusinessProfileActivity.class);
            }
        });
        tvEditWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The button label is the only mode state: "EDIT" switches to the input field
               // filled from userBusiness, and "SAVE" stores the field's text. The text is read
               // before the field is refilled.
               String url=edtWebsite.getText().toString();
               if(tvEditWebsite.getText().toString().equals("EDIT")){
                edtWebsite.setVisibility(View.VISIBLE);
                tvWebsite.setVisibility(View.GONE);
                   edtWebsite.setText(userBusiness.getWebSiteUrl());
                   tvEditWebsite.setText("SAVE");
                   tvWebsite.setText(url);
                   edtWebsite.requestFocus();
                   edtWebsite.setSelection(edtWebsite.length());
               }else{
                   edtWebsite.setVisibility(View.GONE);
                   tvWebsite.setVisibility(View.VISIBLE);
                   // Preferences keep the raw text, so a blank field stores "". Only the database
                   // and display value are then turned into null.
                   userBusiness.setWebSiteUrl(url);
                   tvEditWebsite.setText("EDIT");
                   MySharedPref.getInstance(activity).saveUser(userBusiness,"saveBusinessProfile");
                   if(TextUtils.isEmpty(url)){
                        url=null;
                   }
                   tvWebsite.setText(url);
                   // Setting null removes the webSiteUrl child. For example, clearing the field
                   // deletes the node while preferences hold an empty string.
                   referenceWebsite.setValue(url);
               }
            }
        });
        // Mirrors the website toggle, writing through referenceYouTube and the YouTube URL setter.
        tvEditYouTube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=edtYouTube.getText().toString();
                if(tvEditYouTube.getText().toString().equals("EDIT")){
                    edtYouTube.setVisibility(View.VISIBLE);
                    tvYouTube.setVisibility(View.GONE);
                    edtYouTube.setText(userBusiness.getYouTubeUrl());
                    tvEditYouTube.setText("SAVE");
                    tvYouTube.setText(url);
                    edtYouTube.requestFocus();
                    edtYouTube.setSelection(edtYouTube.length());
                }else{
                    edtYouTube.setVisibility(View.GONE);
                    tvYouTube.setVisibility(View.VISIBLE);
                    userBusiness.setYouTubeUrl(url);
                    tvEditYouTube.setText("EDIT");
                    MySharedPref.getInstance(activity).saveUser(userBusiness,"saveBusinessProfile");
                    if(TextUtils.isEmpty(url)){
                        url=null;
                    }
                    tvYouTube.setText(url);
                    referenceYouTube.setValue(url);
                }
            }
        });

    }

    private void addVideo() {
        CommonClass.videoDialog(activity);
    }

    /**
     * Private no-argument overload for adding a video, separate from the public two-argument one
     * that views a video. Below API 23 it opens the video picker at once.
     */
    private void requestPermissionVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_VID_PERMISSION);
        } else {
            addVideo();
        }
    }


    /**
     * Photo-adding counterpart: camera and write permission, then CommonClass.pictureDialog, which
     * comes either directly or from the permission callback.
     */
    private void requestPermissionGallry() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            CommonClass.pictureDialog(this);
        }
    }

    private void initViews() {
        // Keeps the keyboard hidden when the screen opens, even though the edit fields exist.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //intent
        checker= getIntent().getStringExtra("checker");
        //shared
        userBusiness = MySharedPref.getInstance(activity).getUser("saveBusinessProfile");

        tvBusineesName=findViewById(R.id.tvBusineesName);
        tvEdit=findViewById(R.id.tvEdit);
        tvServices=findViewById(R.id.tvServices);
        tvAddress=findViewById(R.id.llAddress);
        tvMobile=findViewById(R.id.tvMobile);
        tvEmail=findViewById(R.id.tvEmail);
        edtWebsite=findViewById(R.id.edtWebsite);
        tvEditWebsite=findViewById(R.id.tvEditWebsite);
        tvWebsite=findViewById(R.id.tvWebsite);
        llReviews=findViewById(R.id.llReviews);
        edtYouTube=findViewById(R.id.edtYouTube);
        tvEditYouTube=findViewById(R.id.tvEditYouTube);
        tvYouTube=findViewById(R.id.tvYouTube);
        RatingBar ratingBar=findViewById(R.id.ratingbar);
        TextView tvRated=findViewById(R.id.tvRated);

        // Both link fields start in view mode, matching the "EDIT" label the toggles test for.
        edtWebsite.setVisibility(View.GONE);
        edtYouTube.setVisibility(View.GONE);
        tvWebsite.setText(userBusiness.getWebSiteUrl());
        tvYouTube.setText(userBusiness.getYouTubeUrl());
        // One dialog is shared by the image and video uploads; their callbacks and compression
        // cancel dismiss it.
        progressDialog= CommonClass.progressDialog(activity);
        referenceWebsite= CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("webSiteUrl");
        referenceYouTube=CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("youTubeUrl");
        // The rating bar and count are set only when getRatedby is non-empty; otherwise they keep
        // their layout defaults.
        if(!TextUtils.isEmpty(userBusiness.getRatedby())) {
            // For example, a ratedby value of "12" is shown as "( 12 )".
            tvRated.setText(String.format("( %s )", userBusiness.getRatedby()));
            ratingBar.setRating(userBusiness.getRating());
        }

    }

    /**
     * Joins the names from the static BusinessCategoryActivity.tagArrayList, putting ", " before
     * every name except the first. For example, Plumbing and Painting give "Services : Plumbing,
     * Painting", and an empty list gives "Services : ".
     */
    private void serviceAdd() {

        int indexCount=0;
        StringBuilder builderTags=new StringBuilder();
        builderTags.append("Services : ");
        for(CategoryModel categoryModel:BusinessCategoryActivity.tagArrayList){
            if(indexCount!=0){
                builderTags.append(", ");
            }
            builderTags.append(categoryModel.getName());
            indexCount++;
        }
        tvServices.setText(builderTags.toString());
    }

    @Override
    public void onBackPressed() {
      // With a checker value, back behaves normally; otherwise HomeActivity is opened and this
      // screen finishes.
      if(!TextUtils.isEmpty(checker)){
          super.onBackPressed();
      }else {
          homeIntent();
      }
    }

    private void homeIntent() {
        CommonClass.intentMethod(activity,HomeActivity.class);
        // Finishing keeps this screen off the back stack under HomeActivity.
        finish();
    }

    private void toolbarSetup() {
        ((TextView) findViewById(R.id.tvTitle)).setText("Business Profile");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(checker)){
                    // Goes through onBackPressed, which checks checker again and takes the normal
                    // back path.
                    onBackPressed();
                }else {
                    homeIntent();
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded every time the screen becomes visible, which replaces the object that the edit
        // toggles and upload callbacks later use for the business id and saved links.
        userBusiness = MySharedPref.getInstance(activity).getUser("saveBusinessProfile");
        tvBusineesName.setText(userBusiness.getName());
        tvAddress.setText(userBusiness.getAddress());
        tvMobile.setText(userBusiness.getNumber());
        tvEmail.setText(userBusiness.getEmail());
        // Recomputed on every start so category changes made on other screens show when the user
        // returns.
        serviceAdd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result's intent data is not read: the code relies on CommonClass.image_URI
        // already holding the capture's URI. That URI is resolved to a file path and queued before
        // the upload.
        if (requestCode == CommonClass.REQUEST_IMAGE_CAMERA && resultCode == RESULT_OK) {

            GalleryCustomAdapter.imageListArray.add(getPath(CommonClass.image_URI));
            uploadImage();
        }
        if (requestCode == CommonClass.REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            // A gallery pick replaces the shared image_URI with the chosen item, which uploadImage
            // then uploads.
            CommonClass.image_URI = data.getData();
            GalleryCustomAdapter.imageListArray.add(getPath(CommonClass.image_URI));
       uploadImage();
        }
        // As with photos, a camera video relies on CommonClass.video_URI having been set before
        // the capture started.
        if (requestCode == CommonClass.REQUEST_VIDEO_CAMERA && resultCode == RESULT_OK) {
            Log.e(TAG, "video url "+CommonClass.video_URI );

            compressVideo();
        }
        if (requestCode == CommonClass.REQUEST_VIDEO_GALLERY && resultCode == RESULT_OK) {
            CommonClass.video_URI = data.getData();
            Log.e(TAG, "video url "+CommonClass.video_URI );
            //File size
            String[] filePathColumn = {OpenableColumns.SIZE};
            Cursor cursor = getContentResolver().query(CommonClass.video_URI, filePathColumn, null, null, null);
            // If the query returns no cursor, the pick is silently dropped.
            if (cursor != null) {
                cursor.moveToFirst();
                // OpenableColumns.SIZE is in bytes, and dividing by 1024 gives KB. For example,
                // 30,000,000 bytes is 29,296 KB, which is over the 25,000 KB limit and is refused;
                // 20,000,000 bytes is 19,531 KB and gets compressed.
                long sizeKb = cursor.getLong(cursor.getColumnIndex(filePathColumn[0])) / 1024;
                Log.e(TAG, "size " + sizeKb);
                cursor.close();
                if (sizeKb <= 25000L) {
                    compressVideo();
                } else {
                    Toast.makeText(activity, "You cant upload video bigger then 25 Mb", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void compressVideo() {
        // Resolves the URI to a file path through getPath. The output always goes to the fixed
        // CommonClass.videoReduceName, so each compression overwrites the previous result.
        inputFile = getPath(CommonClass.video_URI);
        outputFile = CommonClass.videoReduceName;
        Log.e("devlog ", "input file path " +inputFile);
        if (CommonClass.video_URI != null) {
            // The dialog stays up through compression and upload; the upload callbacks or
            // onCancelled dismiss it.
            progressDialog.show();
            VideoCompressor.INSTANCE.start(inputFile, outputFile, new CompressionListener() {
                @Override
                public void onStart() {
                    // Compression start
                    Log.e("devlog ", "start ");
                }

                @Override
                public void onSuccess() {

                    // On Compression success
                    Log.e("devlog ", "success ");
                    // Upload starts from the compressor callback, so outputFile must hold the
                    // compressed file at this point.
                    uploadVideo();
                }

                @Override
                public void onFailure() {
                    // On Failure the original output path is still uploaded
                    Log.e("devlog ", "fail ");
                    uploadVideo();
                }

                @Override
                public void onProgress(float v) {
                    Log.e("devlog ", "progress " +v);
                }

                @Override
                public void onCancelled() {

                    // On Cancelled
                    Log.e("devlog ", "calcel ");
                    // Cancellation is the only compressor outcome that ends the flow without
                    // uploading.
                    progressDialog.dismiss();
                    Toast.makeText(activity, "try again", Toast.LENGTH_SHORT).show();
                }
            }, VideoQuality.MEDIUM, true);
        }
    }

    private void uploadVideo() {
        // Uploads the file at outputFile as a video resource. Success writes the returned "url"
        // under Videos/<millis>, and the live videoList listener then refreshes the grid, so
        // nothing is added locally here.
        MediaManager.get().upload(outputFile).option("resource_type", "video")
                .callback(new UploadCallback() {
                    @Override
                    public void onStart(String requestId) {

                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {
                        // Fraction from 0 to 1; for example, 512 of 2048 bytes gives 0.25. Double
                        // division means a zero total gives NaN or Infinity rather than an
                        // exception.
                        double progress=  (double) bytes/(double)totalBytes;
                        Log.e("devlog ", "progress video " + progress);
                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {
                        Log.e("devlog ", "sucess " +resultData.get("url"));
                        CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Videos")
                                .child(String.valueOf(System.currentTimeMillis())).setValue(resultData.get("url"));
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        Log.e("devlog ", "error video " + error.getCode());
                        Toast.makeText(activity, "Error "+error.getCode(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {
                        progressDialog.dismiss();
                        // A rescheduled upload ends the dialog and shows the error description; no
                        // database write happens.
                        Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                }).dispatch();
    }

    private void uploadImage() {
        // After onActivityResult's add the list is never empty, so this mostly guards direct
        // calls. The file uploaded is CommonClass.image_URI, not a list entry.
        if(GalleryCustomAdapter.imageListArray!=null&& GalleryCustomAdapter.imageListArray.size()!=0) {
            progressDialog.show();
            MediaManager.get().upload(CommonClass.image_URI)
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {
                            progressDialog.show();
                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {
                            Double progress = (double) bytes / totalBytes;
                            Log.e("devlog ", "progress " + progress);
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {
                            // String.valueOf turns a missing "url" into the text "null" rather
                            // than throwing.
                            String url=String.valueOf(resultData.get("url"));
                            Log.e("devlog ", "sucess " + url);
                            // Written under Images/<millis> and also appended locally, because the
                            // image listener is single-shot and would not report the new child.
                            CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Images")
                                    .child(String.valueOf(System.currentTimeMillis())).setValue(url);
                            arrayList.add(url);
                            progressDialog.dismiss();
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            // On failure only the dialog is dismissed; the picked path stays in
                            // the shared list.
                            Log.e("devlog ", "error " + error.getCode());
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {

                        }
                    }).dispatch();
        }
    }

    /**
     * Resolves a content URI to a file path through MediaStore's DATA column, reading the first
     * row. getColumnIndexOrThrow throws IllegalArgumentException when the column is absent. The
     * activity manages the cursor, so it is not closed here.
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

    /**
     * Runs the download off the main thread: onPreExecute and onPostExecute run on the UI thread
     * and doInBackground on a worker. When the download finishes, the video opens through
     * viewVideo.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        /**
         * Hides the activity's shared upload dialog; this one belongs to the download only and
         * cannot be cancelled by the user.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            viewVideo();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first argument is used; videoShow passes the stored videoUrl.
            String fileUrl = strings[0];
            Log.e("devlog ", "folder name /ClapService" );
            File folder = new File(Environment.getExternalStorageDirectory() + "/ClapService");
            if (!folder.exists()) {
                // mkdir creates only the last directory level, under the external storage root.
                folder.mkdir();
            }
            File videoFile = new File(folder.getAbsolutePath(), downloadFileName);
            try {
                // A failure to create the file is only printed, and the download is still
                // attempted on the same path.
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Writes into the file named from downloadFileName, which viewVideo reads after
            // onPostExecute.
            FileDownloader.downloadFile(fileUrl, videoFile);
            return null;
        }
    }
}
