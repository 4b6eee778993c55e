/*
 * Shows one service post, loaded from shared preferences under "savePostDetails", with its text,
 * images, optional video and PDF, and the proposals made on it from Firebase Realtime Database.
 * onCreate fills the static views and starts a one-time read of the post's images. It then
 * attaches two persistent listeners to one query for proposals whose postId equals the post's id:
 * one fills the accepted-proposal card and follows that proposal's business profile, the other
 * feeds the full proposal list. Video and document taps ask for storage permission, reuse a file
 * already saved under ClapService on external storage or download it in a background task, then
 * open it in a viewer app through a FileProvider URI. onDestroy removes the persistent listeners.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.ImageAdapter;
import com.alvanex.Adapter.ProposalListAdapter;
import com.alvanex.R;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.FileDownloader;
import com.alvanex.utils.MySharedPref;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.idlestar.ratingstar.RatingStarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every method after initViews reads postModel, and many read userModel, so initViews must run
 * before any of them.
 */
public class PostDetailsActivity extends AppCompatActivity {
    /**
     * TAG keeps its trailing space, and openProfile sends it as the checkerActivity extra, so any
     * receiver comparing against it must include the space.
     */
    public static final String TAG = "PostDetailsActivity ";
    /**
     * Used as the Context for dialogs, intents, toasts and preference reads, and as the task's
     * reference to the screen in DownloadFile.
     */
    private Activity activity = PostDetailsActivity.this;
    private PostModel postModel;
    private UserModel userModel;
    /**
     * Name of the calling screen from the intent; the value "JobAdapter " hides the close-job
     * button in initViews.
     */
    private String getCheckerActivity;
    /**
     * Backing list handed to ProposalListAdapter; retriveProposal clears and refills it on each
     * delivery.
     */
    private ArrayList<PostModel> modelArrayList = new ArrayList<>();
    private LinearLayout llVideoRecorder, llViewDocument;
    private LinearLayout llProposal, llItemProposal;
    private ProposalListAdapter adapter;
    /**
     * Filled once by imageSet's single read and shown by ImageAdapter.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private TextView tvChat;
    /**
     * onRequestPermissionsResult switches on the literals 76, 77 and 78, so changing one of these
     * codes also needs its case changed.
     */
    private int REQUEST_VIDEO_PERMISSION = 76;
    private int REQUEST_DOC_PERMISSION = 77;
    private int REQUEST_CALL_PERMISSION = 78;
    private TextView tvCloseJob;
    /**
     * downloadFileName is set by videoShow or docShowMethod and read by viewVideo, viewDoc and the
     * download task's worker thread; downloadChecker picks the viewer once a download ends;
     * businessNumber comes from the business listener and is dialled after the call permission.
     */
    private String downloadFileName, downloadChecker, businessNumber;
    /**
     * Set to "accept" when an accepted proposal is found and to "send" otherwise or after a
     * cancel; being static, it is shared by all instances and keeps its last value after this
     * screen closes.
     */
    public static String status = "send";
    /**
     * The two persistent listeners on this post's proposals, and the one on the accepted
     * proposal's business with its reference, kept to be removed in onDestroy. proposalQuery is
     * made in retriveAcceptProoposal, which onCreate calls before retriveProposal.
     */
    private Query proposalQuery;
    private ValueEventListener acceptListener, proposalListener, businessListener;
    private DatabaseReference businessRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        // Must come first: it loads postModel and userModel, which every later step dereferences.
        initViews();
        Log.e(TAG, "service name " + postModel.getsCatId());
        // Runs before the listeners are attached because it assigns tvChat, which the business
        // listener shows and wires.
        toolbarSetup();
        imageSet();
        // Builds proposalQuery, which retriveProposal reuses, so this call has to precede it.
        retriveAcceptProoposal();
        retriveProposal();
        onClick();
    }

    private void retriveAcceptProoposal() {
        // Selects the proposals whose postId child equals the post id; each listener on it
        // receives the whole matching set on every change.
        proposalQuery = CommonClass.proposalRef.orderByChild("postId").equalTo(postModel.getId());
        acceptListener = proposalQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                // With no matching proposals nothing on the card is touched.
                if (snapshot.exists()) {
                    // The views are looked up on each delivery and captured by the nested
                    // listeners below.
                    TextView tvNameCharacter = findViewById(R.id.tvNameCharacter);
                    TextView tvBusineesName = findViewById(R.id.tvBusineesName);
                    TextView tvPrice = findViewById(R.id.tvPrice);
                    TextView tvAddress = findViewById(R.id.tvAddress);
                    TextView tvProposalDesc = findViewById(R.id.tvProposalDesc);
                    TextView tvProposalDate = findViewById(R.id.tvProposalDate);
                    TextView tvCancel = findViewById(R.id.tvCancel);
                    RatingStarView myRatingbar = findViewById(R.id.myRatingbar);
                    LinearLayout llRating = findViewById(R.id.llRating);
                    LinearLayout llRatingProposal = findViewById(R.id.llRatingProposal);
                    LinearLayout llNumber = findViewById(R.id.llNumber);
                    RatingBar ratingbarProposal = findViewById(R.id.ratingbarProposal);
                    RatingBar ratingbarBusinessMan=findViewById(R.id.ratingbarBusinessMan);
                    TextView tvReview = findViewById(R.id.tvReview);
                    TextView tvRatedByBusineesMan=findViewById(R.id.tvRatedByBusineesMan);
                    TextView tvRatingDate = findViewById(R.id.tvRatingDate);
                    TextView tvNumber = findViewById(R.id.tvNumber);
                    // Both rating sections start hidden so that only the branch chosen for an
                    // accepted proposal shows one.
                    llRating.setVisibility(View.GONE);
                    llRatingProposal.setVisibility(View.GONE);
                    // The business listener of the previous delivery goes, so a cancelled or
                    // changed acceptance no longer fills the card or shows the chat button.
                    if (businessListener != null) {
                        businessRef.removeEventListener(businessListener);
                    }
                    // Walks proposals in query order. Trace for statuses send, accept, send: the
                    // first hides the card and sets status to "send"; the second shows and fills
                    // the card, then returns; the third is never visited.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        PostModel model = dataSnapshot.getValue(PostModel.class);
                        model.setId(dataSnapshot.getKey());
                        // Only the exact string "accept" counts as accepted; any other status
                        // hides the card.
                        if (model.getStatus().equals("accept")) {
                            llItemProposal.setVisibility(View.VISIBLE);
                            status = "accept";
                            // Persistent listener, so each later change to the business profile
                            // rewrites the card while this acceptance holds.
                            businessRef = CommonClass.businessProfileRef.child(model.getBusinessId());
                            businessListener = businessRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull final DataSnapshot businessSnapshot) {
                                    if (businessSnapshot.exists()) {
                                        final UserModel businessModel = businessSnapshot.getValue(UserModel.class);
                                        // Shows the upper-cased first character of the name, so a
                                        // name starting with "s" shows "S".
                                        tvNameCharacter.setText(businessModel.getName().substring(0, 1).toUpperCase());
                                        tvBusineesName.setText(businessModel.getName());
                                        tvAddress.setText(businessModel.getCity());
                                        tvNumber.setText(businessModel.getNumber());
                                        // Kept in a field so the call can be placed later, after
                                        // the permission result arrives.
                                        businessNumber = businessModel.getNumber();
                                        tvChat.setVisibility(View.VISIBLE);
                                        // The business's own rating is shown only when set; the
                                        // rater count goes in parentheses, so 12 shows "(12)".
                                        if (businessModel.getRating()!=null) {
                                            ratingbarBusinessMan.setRating(businessModel.getRating());
                                          tvRatedByBusineesMan.setText(String.format("(%s)", businessModel.getRatedby()));
                                        }
                                        // Replaced on each business delivery. The signed-in user
                                        // goes in as both uid and sender, and the business as
                                        // receiver, with the proposal id and the post's service
                                        // id.
                                        tvChat.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(activity, ChatProposalActivity.class);
                                                intent.putExtra("uid", userModel.getUid());
                                                intent.putExtra("senderId", userModel.getUid());
                                                intent.putExtra("senderName", userModel.getName());
                                                intent.putExtra("receiverId", businessModel.getUid());
                                                intent.putExtra("receiverName", businessModel.getName());
                                                intent.putExtra("proposalId", model.getId());
                                                intent.putExtra("serviceName", postModel.getsCatId());
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // Appends the rupee sign to the price, so a price of 500 shows "500₹".
                            tvPrice.setText((model.getPrice() + "\u20B9"));
                            tvProposalDesc.setText(model.getProposalDesc());
                            tvProposalDate.setText(CommonClass.timeAndDateMethod(activity, model.getUpdatedTime()));
                            // A rated proposal shows its rating, review and rating date read-only;
                            // an unrated one shows the tappable rating row that opens
                            // RateActivity.
                            if (model.getRating() != null) {
                                llRating.setVisibility(View.GONE);
                                llRatingProposal.setVisibility(View.VISIBLE);
                                ratingbarProposal.setRating(model.getRating());
                                tvReview.setText(model.getReview());
                                tvRatingDate.setText(CommonClass.timeAndDateMethod(activity, model.getRatingTime()));
                            } else {
                                llRating.setVisibility(View.VISIBLE);
                                llRatingProposal.setVisibility(View.GONE);
                            }

                            // The tap does nothing until the business listener has delivered a
                            // number; with one, the call goes through the permission request.
                            llNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(businessNumber)) {
                                        requestPermissionCall();
                                    }
                                }
                            });
                            // RateActivity gets the business id and proposal id of the accepted
                            // proposal.
                            myRatingbar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, RateActivity.class);
                                    intent.putExtra("businessId", model.getBusinessId());
                                    intent.putExtra("proposalId", model.getId());
                                    startActivity(intent);

                                }
                            });

                            // The initial, the name and the city all open the same business
                            // profile.
                            tvNameCharacter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openProfile(model.getBusinessId());
                                }
                            });
                            tvBusineesName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openProfile(model.getBusinessId());
                                }
                            });
                            tvAddress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openProfile(model.getBusinessId());
                                }
                            });
                            // Cancelling writes status "send" to the proposal and removes its
                            // popPopRef entry, keyed by the post owner's uid and then the proposal
                            // id. The write makes the proposal listeners fire again; this listener
                            // then meets the proposal in its else branch and hides the card.
                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    status = "send";
                                    CommonClass.proposalRef.child(model.getId()).child("status").setValue("send");
                                    CommonClass.popPopRef.child(postModel.getUid()).child(model.getId()).removeValue();
                                    tvChat.setVisibility(View.GONE);
                                }
                            });
                            // Stops at the first accepted proposal so that later, unaccepted ones
                            // cannot hide the card again.
                            return;
                        } else {
                            llItemProposal.setVisibility(View.GONE);
                            status = "send";

                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the business profile once. The key is copied into businessId because it is not part of
     * the stored value. The intent carries only checkerActivity; the business itself is passed
     * through the "viewBusinessProfile" preference.
     */
    private void openProfile(String businessId) {
        CommonClass.businessProfileRef.child(businessId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the profile does not exist, no screen opens.
                if (snapshot.exists()) {
                    UserModel businessModel = snapshot.getValue(UserModel.class);
                    businessModel.setBusinessId(snapshot.getKey());
                    MySharedPref.getInstance(activity).saveUser(businessModel, "viewBusinessProfile");
                    Intent intent = new Intent(activity, ViewProfileBusinessActivity.class);
                    intent.putExtra("checkerActivity", TAG);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Binds the full proposal list, accepted ones included, to ProposalListAdapter; nested
     * scrolling is off so the list scrolls with the surrounding page.
     */
    private void retriveProposal() {
        RecyclerView recyclerView = findViewById(R.id.recyclerViewProposal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        //set data and list adapter
        adapter = new ProposalListAdapter(activity, modelArrayList);
        recyclerView.setAdapter(adapter);
        proposalListener = proposalQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first makes each delivery replace the list rather than append to it:
                // three proposals and then two give two rows, not five.
                modelArrayList.clear();
                if (dataSnapshot.exists()) {
                    // The proposal section is visible only while at least one proposal matches.
                    llProposal.setVisibility(View.VISIBLE);
                    for (DataSnapshot childSnap : dataSnapshot.getChildren()) {
                        PostModel model = childSnap.getValue(PostModel.class);
                        model.setId(childSnap.getKey());
                        modelArrayList.add(model);
                    }
                } else {
                    llProposal.setVisibility(View.GONE);

                }
                Log.e("akash ", "array size " + modelArrayList.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Wires the close-job button and the video and document entries; call and chat taps are wired
     * by the accept listener instead.
     */
    private void onClick() {
        tvCloseJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the job state: once it equals the jobStatus string, set here
                // or by initViews when statusA is false, the job counts as closed.
                String btnText = tvCloseJob.getText().toString();
                if (!btnText.equals(getString(R.string.jobStatus))) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Are you sure you want to close job?")
                            .setNegativeButton("No", null)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Marks the post closed with statusA false; the text change
                                    // makes the next tap show the toast instead of the dialog.
                                    CommonClass.postRef.child(postModel.getId()).child("statusA").setValue(false);
                                    tvCloseJob.setText(getResources().getString(R.string.jobStatus));
                                }
                            }).create().show();
                } else {
                    Toast.makeText(activity, "You Close Job", Toast.LENGTH_SHORT).show();
                }
            }
        });
        llVideoRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionVideo();
            }
        });
        // The document icon is wired here; initViews hides its row when the post has no document
        // URL.
        findViewById(R.id.imgShowDoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionDoc();
            }
        });
    }

    /**
     * From Android M on, the answer comes back in onRequestPermissionsResult under code 76, where
     * videoShow runs on grant; earlier versions grant at install time, so the video is shown at
     * once.
     */
    private void requestPermissionVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    REQUEST_VIDEO_PERMISSION);
        } else {
            videoShow();
        }
    }

    /**
     * Same pattern as the video request, with code 78 and CALL_PHONE; a grant leads to
     * CommonClass.call with businessNumber.
     */
    private void requestPermissionCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE,},
                    REQUEST_CALL_PERMISSION);
        } else {
            CommonClass.call(activity, businessNumber);
        }

    }

    /**
     * The file name comes from the post id, so id "123" gives ClapService/VIDEO123.mp4. A file
     * already on disk is opened with no network use; otherwise it is downloaded first.
     */
    private void videoShow() {
        downloadFileName = "VIDEO" + postModel.getId() + ".mp4";
        // java.io.File collapses the doubled slash, so this names the same file that DownloadFile
        // writes.
        File myFile = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        if (myFile.exists()) {
            viewVideo();
        } else {
            download(postModel.getVideoUrl(), "VIDEO");
        }
    }

    /**
     * Opens the saved video through a content URI. The authority, package name plus ".provider",
     * must match the app's declared FileProvider. The read-grant flag lets the viewer open the
     * URI, and a device without a video app gets a toast.
     */
    private void viewVideo() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        Uri uri = FileProvider.getUriForFile(activity, this.activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intentView = new Intent(Intent.ACTION_VIEW);
        intentView.setDataAndType(uri, "video/mp4");
        intentView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intentView);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view Video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as the video request, using code 77 and leading to docShowMethod.
     */
    private void requestPermissionDoc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    REQUEST_DOC_PERMISSION);
        } else {
            docShowMethod();
        }
    }

    /**
     * Mirrors videoShow for the PDF: id "123" gives ClapService/DOC123.pdf, opened if present and
     * downloaded otherwise.
     */
    private void docShowMethod() {
        downloadFileName = "DOC" + postModel.getId() + ".pdf";
        File myFile = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        if (myFile.exists()) {
            viewDoc();
        } else {
            download(postModel.getDocUrl(), "DOC");
        }
    }


    /**
     * Opens the saved PDF the same way viewVideo opens the video, with the application/pdf type.
     */
    private void viewDoc() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        Uri uri = FileProvider.getUriForFile(activity, this.activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, "application/pdf");
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records which viewer to open after the download. Without a network nothing starts and no
     * message is shown.
     */
    private void download(String url, String checker) {
        if (checker.equals("VIDEO")) {
            downloadChecker = "VIDEO";
        } else {
            downloadChecker = "DOC";
        }
        if (CommonClass.isNetworkAvailable(activity)) {
            new DownloadFile().execute(url);
        }

    }

    /**
     * Downloads one URL to downloadFileName on a worker thread, with a progress dialog on the UI
     * thread before and after.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so Back cannot dismiss it and the screen stays blocked until
            // onPostExecute.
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
            // The kind recorded by download decides which viewer opens the newly written file.
            if (downloadChecker.equals("VIDEO")) {
                viewVideo();
            } else {
                viewDoc();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            Log.e("akash ", "folder name " + "/ClapService");

            // Creates the ClapService folder at the external storage root if absent; mkdir makes
            // only that one level.
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + "ClapService");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folder.getAbsolutePath(), downloadFileName);
            try {
                // Creates the empty target file first; a failure is only logged and the download
                // is still attempted.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on the worker thread, off the UI thread.
            FileDownloader.downloadFile(fileUrl, file);
            return null;
        }
    }

    /**
     * Routes each permission answer by request code. An empty grantResults, as for an interrupted
     * request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 77:
                if (grantResults.length > 0) {
                    // Results arrive in request order, so index 0 is read storage and index 1 is
                    // write storage; both must be granted.
                    boolean readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readExternalStorage && writeExternalStorage) {
                        docShowMethod();
                    } else {
                        // The ENABLE action asks again through requestPermissionDoc.
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                "Please Grant Permissions for Document",
                                Snackbar.LENGTH_LONG).setAction(
                                "ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestPermissionDoc();
                                    }
                                }).show();
                    }
                }
                break;
            case 76:
                if (grantResults.length > 0) {
                    boolean readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readExternalStorage && writeExternalStorage) {
                        videoShow();
                    } else {
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                "Please Grant Permissions for Video",
                                Snackbar.LENGTH_LONG).setAction(
                                "ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestPermissionVideo();
                                    }
                                }).show();
                    }
                }
                break;
            case 78:
                if (grantResults.length > 0) {
                    // The call request has one permission, so only index 0 is checked.
                    boolean callPhone = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (callPhone) {
                        CommonClass.call(activity, businessNumber);
                    } else {
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                "Please Grant Permissions for Call",
                                Snackbar.LENGTH_LONG).setAction(
                                "ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestPermissionCall();
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    private void imageSet() {
        // Shows the post's images in a three-column grid.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ImageAdapter imageAdapter = new ImageAdapter(activity, imageUrls, "notuse");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
        // Reads the image list once, so images added while the screen is open do not appear.
        CommonClass.postRef.child(postModel.getId()).child("Images").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // Each child under Images is taken as one image URL string.
                        imageUrls.add(dataSnapshot.getValue(String.class));

                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }



    private void initViews() {
        // Post and user come from shared preferences, not from intent extras.
        postModel = MySharedPref.getInstance(activity).getPost("savePostDetails");
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
        getCheckerActivity = getIntent().getStringExtra("checkerActivity");
        TextView tvTitle = findViewById(R.id.tvTitletx);
        TextView tvDesc = findViewById(R.id.tvDesc);
        TextView tvAddress = findViewById(R.id.llAddress);
        TextView tvRequestTime = findViewById(R.id.tvRequestTime);
        TextView tvDate = findViewById(R.id.tvDate);
        llVideoRecorder = findViewById(R.id.llVideoRecorder);
        llViewDocument = findViewById(R.id.llViewDocument);
        llProposal = findViewById(R.id.llProposal);
        llItemProposal = findViewById(R.id.llItemProposal);
        tvCloseJob = findViewById(R.id.tvCloseJob);
        tvTitle.setText(postModel.getTitle());
        tvDesc.setText(postModel.getDesc());
        tvAddress.setText(postModel.getAddress());
        llProposal.setVisibility(View.GONE);
        llItemProposal.setVisibility(View.GONE);
        tvRequestTime.setText("Requested Time : " + postModel.getSlote());
        // The post id must be a numeric string: it is parsed as a long and formatted twice, giving
        // "date on time".
        String postedDateTime = CommonClass.getTimeDate(getResources().getString(R.string.dateFormate),
                Long.parseLong(postModel.getId())) + " on " + CommonClass.getTimeDate(getResources().getString(R.string.timeFormate2),
                Long.parseLong(postModel.getId()));
        tvDate.setText("Posted on : " + postedDateTime);
        if (!TextUtils.isEmpty(getCheckerActivity)) {
            // The value has a trailing space; only that exact string hides the close-job button
            // and its divider.
            if (getCheckerActivity.equals("JobAdapter ")) {
                findViewById(R.id.viewLine).setVisibility(View.GONE);
                tvCloseJob.setVisibility(View.GONE);

            }
        }
        // Entries for a missing video or document URL are hidden.
        if (TextUtils.isEmpty(postModel.getVideoUrl())) {
            llVideoRecorder.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(postModel.getDocUrl())) {
            llViewDocument.setVisibility(View.GONE);
        }
        // A post already closed shows the jobStatus text, which the click handler treats as the
        // closed state.
        if (!postModel.getStatusA()) {
            tvCloseJob.setText(getResources().getString(R.string.jobStatus));
        }

    }

    @Override
    protected void onDestroy() {
        // Without these removals the listeners keep firing into this destroyed screen's views.
        proposalQuery.removeEventListener(acceptListener);
        proposalQuery.removeEventListener(proposalListener);
        if (businessListener != null) {
            businessRef.removeEventListener(businessListener);
        }
        // Dropping the adapter recycles its rows, which stop following their businesses.
        ((RecyclerView) findViewById(R.id.recyclerViewProposal)).setAdapter(null);
        super.onDestroy();
    }

    private void toolbarSetup() {
        // The toolbar title shows the post id.
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvChat = findViewById(R.id.tvChat);
        // Chat stays hidden until the accept listener has loaded the accepted proposal's business.
        tvChat.setVisibility(View.GONE);
        tvTitle.setText((postModel.getId()));
        Log.e("akash ", "cat " + postModel.getsCatId());

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


}
