/*
 * Saves a new job post built from values kept in shared preferences, uploads its optional video,
 * document and images, and notifies business users who match the post's category. initViews must
 * run first in onCreate, because it fills the post id, user id, category, coordinates and progress
 * dialog that every later step reads. The post node is written before any media, and each upload
 * callback then adds its URL under that same id. Three flags, video, doc and multiImage, start
 * false and turn true when their upload path ends or when there is nothing to upload. A one-second
 * timer polls the flags, closes the progress dialog once all three are true and shows the
 * thank-you dialog.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.alvanex.Adapter.GalleryCustomAdapter;
import com.alvanex.Adapter.ImageAdapter;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.notification.DataModel;
import com.alvanex.notification.NotificationModel;
import com.alvanex.notification.RootModel;
import com.alvanex.notification.WebServiceCaller;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostSuccessActivity extends AppCompatActivity {
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * id is the post key, a millisecond timestamp set in initViews; the other strings are the
     * saved form values read from shared preferences.
     */
    private String id, uid, getTitle, getDesc, getDateTime, getAddress, getLatlng, getCity;
    private final String TAG = "PostSuccessActivity ";
    private LinearLayout llVideoRecorder, llViewDocument;
    private TextView tvDoc;

    private UserModel venderModel;
    private CategoryModel categoryModel;
    /**
     * These labels are compared with categoryModel.getType() using exact, case-sensitive equals,
     * so a type matching none of them triggers no notification.
     */
    private String nearBy = "Nearby", virtual = "Virtual", withinCity = "Within City";
    /**
     * Parsed from getLatlng in initViews; they give the post location that each business location
     * is measured against.
     */
    private double currentUserLatitude = 0, currentUserLongitude = 0;
    /**
     * Radius for Nearby posts: a business is notified only when the computed distance is at most
     * this value.
     */
    private double defaultDistance = 5;// km base

    /**
     * doc, multiImage and video are set true by upload callbacks or directly when there is nothing
     * to upload, and startTimer reads them once per tick.
     */
    private boolean doc = false;
    private boolean multiImage = false;
    /**
     * Holds image indices whose upload has ended; a Set means a second callback for the same index
     * adds nothing and cannot finish the count early.
     */
    private Set<Integer> imagesDone = new HashSet<>();
    private boolean video = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_success);
        activity = PostSuccessActivity.this;

        // initViews runs before the other steps, which use the fields it fills; notificationSetup
        // only starts async reads, so it returns before any notification is sent.
        initViews();
        notificationSetup();
        toolbarSetup();
        dataUpload();
        imageSet();
        onClick();
    }

    /**
     * Makes three chained single reads: all business profiles, then each business's flag for this
     * category, then that business's token; a notification is sent only when every read succeeds
     * and the category rules allow it.
     */
    private void notificationSetup() {
        CommonClass.businessProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot businessSnapshot : snapshot.getChildren()) {
                        final UserModel businessUser = businessSnapshot.getValue(UserModel.class);
                        // The snapshot key is stored as the business id, because it is the child
                        // name used for the category lookup below.
                        businessUser.setBusinessId(businessSnapshot.getKey());
                        // Skips the business profile owned by the posting user, so the poster is
                        // not notified about their own job.
                        if (!uid.equals(businessUser.getUid())) {
                            CommonClass.businessProfileRef.child(businessUser.getBusinessId()).child("Category").child(categoryModel.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot categorySnapshot) {
                                    // A missing Category/<categoryId> entry sends nothing; only a
                                    // stored true value goes on to the token lookup.
                                    if (categorySnapshot.exists()) {
                                        Boolean status = categorySnapshot.getValue(Boolean.class);
                                        if (status.equals(true)) {
                                            CommonClass.tokenRef.child(businessUser.getUid()).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot tokenSnapshot) {
                                                    if (tokenSnapshot.exists()) {
                                                        String token = tokenSnapshot.getValue(String.class);
                                                        // Virtual posts notify every matching business
                                                        // without any location check; the other types first
                                                        // parse the business location.
                                                        if (categoryModel.getType().equals(virtual)) {
                                                            Log.e(TAG, "if virtual ");
                                                            sendNotificationToUser(token);
                                                        } else {
                                                            Log.e(TAG, "else");
                                                            // getLatLng is expected as "lat,lng"; for example
                                                            // "12.5,77.6" gives latitude 12.5 and longitude
                                                            // 77.6, read in that order.
                                                            String[] businessLatLng = businessUser.getLatLng().split(",");
                                                            double distance = CommonClass.locationDistance(
                                                                    Double.parseDouble(businessLatLng[0]),
                                                                    Double.parseDouble(businessLatLng[1]),
                                                                    currentUserLatitude,
                                                                    currentUserLongitude);
                                                            Log.e(TAG, "distance " + distance);
                                                            if (categoryModel.getType().equals(nearBy)) {
                                                                // With defaultDistance 5, a distance of 3.2 sends
                                                                // the notification and 7.5 does not.
                                                                if (defaultDistance >= distance) {
                                                                    Log.e(TAG, "under km ");
                                                                    sendNotificationToUser(token);
                                                                }
                                                            } else if (categoryModel.getType().equals(withinCity)) {
                                                                // Within City notifies only when the business has a
                                                                // non-empty city that exactly equals the post's city
                                                                // string.
                                                                if (!TextUtils.isEmpty(businessUser.getCity()))
                                                                    if (getCity.equals(businessUser.getCity())) {
                                                                        Log.e(TAG, "add in whithin city");
                                                                        sendNotificationToUser(token);
                                                                    }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                }
                                            });
                                        }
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

    /**
     * Builds the push payload from string resources: the app name as title, the new-job message as
     * body, and a data part carrying type1. A response is only logged on success, and failures are
     * ignored.
     */
    private void sendNotificationToUser(final String token) {
        NotificationModel notificationModel = new NotificationModel(getString(R.string.app_name), getString(R.string.newJobMegs), getString(R.string.activity1));
        RootModel rootModel = new RootModel(token, notificationModel, new DataModel(getString(R.string.app_name), getString(R.string.newJobMegs), getString(R.string.type1)));
        Call<ResponseBody> responseBodyCall = WebServiceCaller.getClient().sendNotification(rootModel);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.e("robin", "Successfully notification send by using retrofit.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void onClick() {
        llVideoRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A content Uri is built through the FileProvider authority packageName +
                    // ".provider", and the read-grant flag lets the receiving player open it; any
                    // failure is shown as a toast.
                    Uri uri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(AddNewJobActivity.outputFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.imgShowDoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the document Uri picked earlier with ACTION_VIEW, leaving the choice of
                // viewer to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, AddNewJobActivity.docUri));
            }
        });
    }

    private void toolbarSetup() {
        ((TextView) findViewById(R.id.tvTitle)).setText(categoryModel.getName());
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeIntent();
            }
        });
    }

    private void imageSet() {
        // The grid is set up only when images were picked; otherwise the RecyclerView stays empty.
        if (GalleryCustomAdapter.imageListArray != null && GalleryCustomAdapter.imageListArray.size() != 0) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            ImageAdapter adapter = new ImageAdapter(activity, GalleryCustomAdapter.imageListArray, "notuse");
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
            // Nested scrolling is off so the grid scrolls together with its enclosing layout.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

    private void dataUpload() {
        // The saved form values and category fields are passed in; the final true argument is
        // fixed for every new post.
        PostModel postData = new PostModel(getTitle, getDesc, getDateTime, getAddress, categoryModel.getId(), uid, categoryModel.getType(), getLatlng, getCity, true);
        // A saved vendor marks the post "single" and stores that vendor's uid; without one the
        // post type is "globle".
        if (venderModel != null) {
            postData.setPostType("single");
            postData.setVid(venderModel.getUid());
        } else {
            postData.setPostType("globle");
        }
        // The post is written first, so the later videoUrl, docUrl and Images writes land as
        // children of this same node.
        CommonClass.postRef.child(id).setValue(postData);
        //video
        if (AddNewJobActivity.outputFile != null) {
            llVideoRecorder.setVisibility(View.VISIBLE);
            // The video goes through the media manager as a video resource, and video becomes true
            // on success, error or reschedule, so a failed upload never holds the timer forever.
            MediaManager.get().upload(AddNewJobActivity.outputFile).option("resource_type", "video").callback(new UploadCallback() {
                @Override
                public void onStart(String requestId) {

                }

                @Override
                public void onProgress(String requestId, long bytes, long totalBytes) {
                    // Fraction from 0 to 1; 512 of 2048 bytes logs 0.25 and does not touch the
                    // progress dialog.
                    double progress = (double) bytes / totalBytes;
                    Log.e("robin ", "progress video " + progress);
                }

                @Override
                public void onSuccess(String requestId, Map resultData) {
                    Log.e("robin ", "sucess " + resultData.get("url"));
                    // The returned "url" entry is saved as videoUrl on the post.
                    CommonClass.postRef.child(id).child("videoUrl").setValue(resultData.get("url"));
                    video = true;
                }

                @Override
                public void onError(String requestId, ErrorInfo error) {
                    Log.e("robin ", "error video " + error.getCode());
                    Toast.makeText(activity, "Error " + error.getCode(), Toast.LENGTH_SHORT).show();
                    video = true;
                }

                @Override
                public void onReschedule(String requestId, ErrorInfo error) {
                    video = true;
                    Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
                }
            }).dispatch();
        } else {
            // No recorded video, so this flag starts out done.
            video = true;
        }
        //document
        if (AddNewJobActivity.docUri != null) {
            Log.e("robin ", "doc uri 2" + AddNewJobActivity.docUri);
            llViewDocument.setVisibility(View.VISIBLE);
            // The document is stored under documentsStorage/<id>, and its download URL is then
            // saved as docUrl. doc becomes true on URL success, URL failure, upload failure or
            // cancel.
            CommonClass.documentsStorage.child(id).putFile(AddNewJobActivity.docUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    CommonClass.documentsStorage.child(id).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            CommonClass.postRef.child(id).child("docUrl").setValue(String.valueOf(uri));
                            doc = true;
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            doc = true;
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    doc = true;
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    doc = true;
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                    // Percent of bytes sent; 512 of 2048 gives 25.0, which sets the dialog to 25.
                    double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                    Log.e("progress ", "progress doc " + progress);
                    progressDialog.setProgress((int) progress);
                }
            });
        } else {
            // No document, so this flag starts out done.
            doc=true;
        }

        //image
        if (GalleryCustomAdapter.imageListArray != null && GalleryCustomAdapter.imageListArray.size() != 0) {
            // Each image gets its own upload; imageIndex is a final copy of i, so every callback
            // reports its own position to imageEnded.
            for (int i = 0; i < GalleryCustomAdapter.imageListArray.size(); i++) {
                final int imageIndex = i;
                MediaManager.get().upload(GalleryCustomAdapter.imageListArray.get(i)).option("resource_type", "image").callback(new UploadCallback() {
                    @Override
                    public void onStart(String requestId) {

                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {
                        double progress = (double) bytes / totalBytes;
                        Log.e("robin ", "progress image " + progress);
                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {
                        Log.e("robin ", "sucess " + resultData.get("url"));
                        // push() adds a generated key for each URL, so several images build a list
                        // under Images instead of overwriting one value.
                        CommonClass.postRef.child(id).child("Images").push().setValue(resultData.get("url"));
                        imageEnded(imageIndex);
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        Log.e("robin ", "image upload error " + error.getCode());
                        imageEnded(imageIndex);
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {
                        imageEnded(imageIndex);
                        Toast.makeText(activity, "image upload " + error.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                }).dispatch();
            }
        } else {
            // No images, so this flag starts out done.
            multiImage = true;
        }

        // The timer starts after every upload is dispatched; uploads that end before the first
        // tick have already set their flags.
        startTimer();
    }

    /** The images are done once every image has ended, by success, error or reschedule. */
    private void imageEnded(int index) {
        // The list size is read at each call; with 3 images, ends for 0 and 2 give size 2, and the
        // end for 1 brings it to 3 and sets multiImage.
        if (imagesDone.add(index) && imagesDone.size() == GalleryCustomAdapter.imageListArray.size()) {
            Log.e(TAG, "enter ");
            multiImage = true;
        }
    }

    private void startTimer() {
        // polls every second until the video, document and image uploads have all finished
        new CountDownTimer(54000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "check doc " + doc + " image " + multiImage + " video " + video);
                // Once all three are true, the progress dialog is dismissed, onFinish is called
                // directly to show the thank-you dialog, and cancel stops further ticks.
                if (doc && multiImage && video) {
                    progressDialog.dismiss();
                    onFinish();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "done");
                // "Ok" has no listener, so tapping it just closes the dialog and leaves this
                // screen open.
                new AlertDialog.Builder(activity).setMessage(getString(R.string.thankyouMesg)).setNegativeButton("Ok", null).create().show();
            }
        }.start();
    }

    private void initViews() {
        // The current time in milliseconds as text, for example "1234567890123", is the post key;
        // Long.parseLong(id) below turns it back into the "Posted on" time.
        id = String.valueOf(System.currentTimeMillis());
        progressDialog = CommonClass.progressDialog(activity);
        // May be null when no vendor was chosen, which makes dataUpload mark the post "globle".
        venderModel = MySharedPref.getInstance(activity).getUser("saveVenderDetails");
        // The saved user must exist, since getUid() is called on it directly.
        uid = MySharedPref.getInstance(activity).getUser("saveUser").getUid();
        categoryModel = MySharedPref.getInstance(activity).getCategory("saveSubCategory");
        getTitle = MySharedPref.getInstance(activity).getData("saveTitle");
        getDesc = MySharedPref.getInstance(activity).getData("saveDecs");
        getDateTime = MySharedPref.getInstance(activity).getData("selectDateTime");
        getAddress = MySharedPref.getInstance(activity).getData("selectAddress");
        getLatlng = MySharedPref.getInstance(activity).getData("slectedAddressLatlng");
        getCity = MySharedPref.getInstance(activity).getData("slectedAddressCity");

        TextView tvTitle = findViewById(R.id.tvTitletx);
        TextView tvDesc = findViewById(R.id.tvDesc);
        TextView tvDateTime = findViewById(R.id.tvDateTime);
        TextView tvLocation = findViewById(R.id.llAddress);
        TextView tvCurrentDate = findViewById(R.id.tvDate);
        tvDoc = findViewById(R.id.tvDoc);
        llVideoRecorder = findViewById(R.id.llVideoRecorder);
        llViewDocument = findViewById(R.id.llViewDocument);
        // The saved date-time is split on a comma; "A,B" is shown as "A at B".
        String[] dt = getDateTime.split(",");

        tvTitle.setText(getTitle);
        tvDesc.setText(getDesc);
        tvDateTime.setText(dt[0] + " at " + dt[1]);
        tvLocation.setText(getAddress);
        tvCurrentDate.setText("Posted on : " + CommonClass.getTimeDate(getResources().getString(R.string.dateFormate), Long.parseLong(id)));

        // Both sections stay hidden until dataUpload finds a video or document to upload.
        llVideoRecorder.setVisibility(View.GONE);
        llViewDocument.setVisibility(View.GONE);
        // The post location is stored as "lat,lng", and both parts are parsed here for the
        // distance check in notificationSetup.
        String[] latLngParts = getLatlng.split(",");
        currentUserLatitude = Double.parseDouble(latLngParts[0]);
        currentUserLongitude = Double.parseDouble(latLngParts[1]);
        // Shown here before any upload starts and dismissed only by the timer once all three flags
        // are true.
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, home is opened as well, so back always lands on
        // HomeActivity.
        homeIntent();
    }

    private void homeIntent() {
        // Opens HomeActivity through the shared helper, then finish() closes this screen.
        CommonClass.intentMethod(activity, HomeActivity.class);
        finish();
    }

}
