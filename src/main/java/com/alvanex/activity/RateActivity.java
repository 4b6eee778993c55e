/*
 * Lets the signed-in user rate a business for one proposal, with an optional review and up to five
 * photos. initView reads the ids and any preset rating from the Intent and preferences. The photo
 * list shows the same imageUris list that the camera/gallery results add to. Pressing next writes
 * the rating and review under the proposal, folds the new score into the business's running
 * average, then uploads each photo and stores its URL. The screen closes with RESULT_OK once that
 * chain ends, and stays open if the read is cancelled.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.ImageRatingAdapter;
import com.alvanex.R;
import com.alvanex.model.RatingModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.idlestar.ratingstar.RatingStarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import static com.alvanex.utils.CommonClass.businessProfileRef;
import static com.alvanex.utils.CommonClass.popPopRef;
import static com.alvanex.utils.CommonClass.proposalRef;

public class RateActivity extends AppCompatActivity {

    private Activity activity = this;
    private RatingStarView myRatingbar;
    private EditText edtDescription;
    /**
     * getRating is only the preset score from the Intent; the value that gets saved is always read
     * from myRatingbar.
     */
    private String getBusinessId, getUid, getRating, getProposalId;
    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private ImageRatingAdapter adapter;

    private String TAG = "RateActivity ";
    /**
     * Holds Uri strings of the picked photos, not file paths; the adapter is built on this same
     * list, so adding to it and notifying is all addImage needs.
     */
    private ArrayList<String> imageUris = new ArrayList<>();

    /**
     * Must match the code checked in onRequestPermissionsResult, or the result is ignored.
     */
    private int REQUEST_WRITE_PERMISSION = 212;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        // initView runs first because the click handlers set up later use progressDialog, the ids
        // and the rating bar that it assigns.
        initView();
        toolbarSetup();
        retriveData();
        onClickMethod();
    }

    private void retriveData() {
        recyclerView = findViewById(R.id.recyclerViewPhotos);

        // The "edit" mode string is passed through to the adapter as it stands.
        adapter = new ImageRatingAdapter(activity, imageUris, "edit");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void onClickMethod() {
        findViewById(R.id.imgAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the list at five: with five photos already added, the picker is not offered
                // again.
                if (imageUris.size() < 5) {
                    requestPermissionGallry();
                } else {
                    Toast.makeText(activity, "Add Max 5 Images", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String getDescription = edtDescription.getText().toString().trim();

                // A zero rating is treated as no rating, and nothing is written.
                if (myRatingbar.getRating() == 0) {
                    Toast.makeText(activity, "Please give Rating", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.show();
                    // These proposal writes are sent before the business profile is read, so they
                    // go out even if that read is later cancelled.
                    proposalRef.child(getProposalId).child("ratingTime").setValue(String.valueOf(System.currentTimeMillis()));
                    proposalRef.child(getProposalId).child("rating").setValue(myRatingbar.getRating());

                    String getDesc;
                    // A blank or whitespace-only review becomes null, and setting null on a
                    // Firebase child removes it rather than storing an empty string.
                    if (TextUtils.isEmpty(getDescription)) {
                        getDesc = null;
                    } else {
                        getDesc = getDescription;
                    }
                    proposalRef.child(getProposalId).child("review").setValue(getDesc);
                    proposalRef.child(getProposalId).child("uid").setValue(getUid);

                    // Drops this proposal from the user's entry under popPopRef, so it is not
                    // listed there again.
                    popPopRef.child(getUid).child(getProposalId).removeValue();

                    // A single read rather than a listener, so the average is computed once from
                    // the stored values at this moment.
                    businessProfileRef.child(getBusinessId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // If the profile does not exist, no business rating is written, but
                            // the photos are still uploaded.
                            if (snapshot.exists()) {
                                RatingModel model = snapshot.getValue(RatingModel.class);
                                // A null ratedby means no one has rated this business yet, so the
                                // else branch starts the count at "1".
                                if (model.getRatedby() != null) {

                                    Log.d(TAG, "rating " + model.getRating());
                                    // recompute the average including the new rating
                                    float getTotalRatingNumber = Float.parseFloat(model.getRatedby()) * model.getRating();

                                    // Rebuilds the old sum as count times average and adds the new
                                    // score.
                                    float givenRating = myRatingbar.getRating();

                                    float getRatingSum = getTotalRatingNumber + givenRating;
                                    String getTotalPeople = String.valueOf(Float.parseFloat(model.getRatedby()) + 1);

                                    // Example: ratedby "4" with rating 3.5 gives a sum of 14; a
                                    // new 5 makes 19 over 5.0 people, so the new rating is 3.8.
                                    float getNewRating = getRatingSum / Float.parseFloat(getTotalPeople);

                                    // Stores the count as "5" rather than "5.0", because
                                    // formatFloat drops a zero fraction.
                                    String getFinalRatingBy = formatFloat(Float.parseFloat(getTotalPeople));

                                    businessProfileRef.child(getBusinessId).child("ratedby").setValue(getFinalRatingBy);
                                    businessProfileRef.child(getBusinessId).child("rating").setValue(getNewRating);

                                } else {

                                    businessProfileRef.child(getBusinessId).child("ratedby").setValue("1");
                                    businessProfileRef.child(getBusinessId).child("rating").setValue(myRatingbar.getRating());
                                }
                            }

                            // Uploads start only after the rating is written or skipped, so the
                            // screen cannot close before the profile update has been sent.
                            if (imageUris.size() != 0) {
                                for (int i = 0; i < imageUris.size(); i++) {
                                    final int imageIndex = i;
                                    // Each photo is dispatched as its own upload; the callbacks
                                    // come back asynchronously and in no fixed order.
                                    MediaManager.get().upload(Uri.parse(imageUris.get(i))).option("resource_type", "image").callback(new UploadCallback() {
                                        @Override
                                        public void onStart(String requestId) {

                                        }

                                        @Override
                                        public void onProgress(String requestId, long bytes, long totalBytes) {
                                            Log.e("rateLog ", "progress image " + ((double) bytes / (double) totalBytes));
                                        }

                                        @Override
                                        public void onSuccess(String requestId, Map resultData) {
                                            Log.e("rateLog ", "sucess " + resultData.get("url"));
                                            // push() adds each URL under a new generated key, so
                                            // several photos are stored side by side under
                                            // ImagesReview.
                                            proposalRef.child(getProposalId).child("ImagesReview").push().setValue(resultData.get("url"));

                                            // Only the success callback for the upload at the last
                                            // index closes the screen; the other uploads'
                                            // callbacks do not close it.
                                            if (imageUris.size() == imageIndex + 1) {
                                                Log.e(TAG, "enter ");
                                                finishActivityMethod();
                                            }
                                        }

                                        @Override
                                        public void onError(String requestId, ErrorInfo error) {
                                            Log.e("rateLog ", "image upload error " + error.getCode());
                                            // A failed upload also closes the screen; the rating
                                            // written earlier stays saved.
                                            finishActivityMethod();
                                            Toast.makeText(activity, "image upload " + error.getDescription(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onReschedule(String requestId, ErrorInfo error) {
                                            // A rescheduled upload is handled like a failure here
                                            // and closes the screen.
                                            finishActivityMethod();
                                            Toast.makeText(activity, "image upload " + error.getDescription(), Toast.LENGTH_SHORT).show();
                                        }
                                    }).dispatch();
                                }
                            } else {
                                finishActivityMethod();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // On a cancelled read the dialog is dismissed but the screen stays, so
                            // the user can try again.
                            progressDialog.dismiss();
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * RESULT_OK tells the caller that a rating was submitted; the dialog is dismissed first so it
     * is not left attached to a finishing activity.
     */
    private void finishActivityMethod() {
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void requestPermissionGallry() {
        // From Android 6.0 on, camera and storage need a runtime request; on older versions they
        // are granted at install, so the picker opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            CommonClass.pictureDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant indices follow the order of the array passed to requestPermissions: 0 is
        // camera and 1 is write storage.
        if (grantResults.length > 0 && requestCode == REQUEST_WRITE_PERMISSION) {
            boolean cameraGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            boolean writeStorageGranted = (grantResults[1] == PackageManager.PERMISSION_GRANTED);

            if (cameraGranted && writeStorageGranted) {
                CommonClass.pictureDialog(activity);
            } else {
                // The indefinite Snackbar stays on screen, and its action asks for both
                // permissions again.
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Please Grant Permissions to select photos", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPermissionGallry();
                                    }
                                }).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result carries no Uri here, so addImage uses CommonClass.image_URI as it was
        // set before the capture.
        if (requestCode == CommonClass.REQUEST_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
            addImage();
        }
        if (requestCode == CommonClass.REQUEST_IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
            // A gallery pick returns its Uri in the Intent, which is stored in the shared field
            // that addImage reads.
            CommonClass.image_URI = data.getData();
            addImage();
        }
    }

    private void addImage() {
        String imagePath = getPath(CommonClass.image_URI);
        // A picture with no file path (a document or cloud provider) is kept, and uploaded, by its own Uri.
        imageUris.add(imagePath != null ? Uri.fromFile(new File(imagePath)).toString() : CommonClass.image_URI.toString());
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the MediaStore DATA column for the Uri to get a file path when the provider has
     * one.
     */
    public String getPath(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        startManagingCursor(cursor);
        int columnIndex = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // null when the provider has no DATA column or no path in it.
        return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
    }

    private void initView() {
        // The uid comes from the user saved in shared preferences under "saveUser", so a user must
        // have been saved before this screen opens.
        getUid = MySharedPref.getInstance(activity).getUser("saveUser").getUid();
        getBusinessId = getIntent().getStringExtra("businessId");
        getProposalId = getIntent().getStringExtra("proposalId");
        getRating = getIntent().getStringExtra("rating");
        myRatingbar = findViewById(R.id.myRatingbar);
        edtDescription = findViewById(R.id.edtDescription);


        Log.e("rateLog ", "ratings " + getRating);

        // Pre-fills the stars only when a preset rating was passed; the string must parse as a
        // float.
        if (!TextUtils.isEmpty(getRating)) {
            myRatingbar.setRating(Float.parseFloat(getRating));
        }
        progressDialog = CommonClass.progressDialog(activity);
    }

    /**
     * Example: 5.0f becomes "5" through the long branch, while 2.5f fails the equality check and
     * becomes "2.5".
     */
    private String formatFloat(float numFloat) {
        long num = (long) numFloat;

        if (numFloat == num) {
            return String.format("%d", num);
        } else {
            return String.format("%s", numFloat);
        }
    }

    private void toolbarSetup() {
        ((TextView) findViewById(R.id.tvTitle)).setText("Rate Vendor");
        // The back icon takes the same path as the system back button, so no rating is written and
        // no result is set.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
