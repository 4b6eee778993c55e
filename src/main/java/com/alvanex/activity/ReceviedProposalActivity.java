/*
 * Shows one received proposal and lets the viewer accept it, chat about it, call the other party
 * or open its attached PDF. initViews loads the proposal, the related post, the business profile
 * and the current user from shared preferences, and it must run before setData and onClick because
 * both read those models. Accepting writes the new status to Firebase, re-saves the proposal
 * locally, records a PopPopModel entry and pushes a notification through a Retrofit call. Calling
 * and viewing the document both go through runtime permission requests. The PDF is cached on
 * external storage, fetched by an AsyncTask on first view, and opened through a FileProvider URI.
 */
package com.alvanex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.alvanex.R;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.model.PopPopModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.notification.DataModel;
import com.alvanex.notification.NotificationModel;
import com.alvanex.notification.RootModel;
import com.alvanex.notification.WebServiceCaller;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.FileDownloader;
import com.alvanex.utils.MySharedPref;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReceviedProposalActivity extends AppCompatActivity {

    private TextView tvNameCharacter, tvChat, tvBusineesName, tvAddress, tvNumber, tvRatedByBusineesMan, tvProposalDesc, tvPrice, tvProposalDate, tvReject, tvAccept;
    private RatingBar ratingbarBusinessMan;
    private LinearLayout llHandle, llViewDocument, llNumber;
    private PostModel proposalDetailsModel, postModel;
    private Activity activity = this;
    private UserModel businessModel;
    private UserModel userModel;
    /**
     * Request codes echoed back to onRequestPermissionsResult, which uses them to tell the
     * document prompt apart from the call prompt.
     */
    private int REQUEST_DOC_PERMISSION = 77, REQUEST_CALL_PERMISSION = 78;

    /**
     * Set by docShowMethod before viewDoc or the download task reads it, so both refer to the same
     * file name.
     */
    private String downloadFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recevied_proposal);
        initViews();
        toolbarSetup();
        setData();
        onClick();
    }

    /**
     * Reads the recipient's token once from tokenRef/<uid>/token, and sends nothing if no token is
     * stored. The token, a notification part and a data part built from string resources are
     * wrapped in a RootModel and posted asynchronously. Failures and cancellations are ignored, so
     * accepting never waits on or depends on delivery.
     */
    private void sendNotificationToUser() {
        CommonClass.tokenRef
                .child(businessModel.getUid())
                .child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    NotificationModel notification = new NotificationModel(getString(R.string.app_name)
                            , getString(R.string.aceeptProposal), getString(R.string.activity1));

                    DataModel data = new DataModel(getString(R.string.app_name), getString(R.string.aceeptProposal),getString(R.string.type3));

                    RootModel rootModel = new RootModel(dataSnapshot.getValue(String.class), notification, data);

                    WebServiceCaller.getClient().sendNotification(rootModel).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                Log.e("devtag", "Successfully notification send by using retrofit.");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void onClick() {
        // All the work happens in the dialog's Yes handler; No dismisses it without changing
        // anything.
        tvAccept.setOnClickListener(view -> {
            new AlertDialog.Builder(activity).setMessage("Are you sure you want to Accept Proposal?").setNegativeButton("No", null).setPositiveButton("Yes", (dialogInterface, i) -> {

                // Fired first and not awaited, so the local and database updates below proceed
                // whether or not the push goes out.
                sendNotificationToUser();

                proposalDetailsModel.setStatus("accept");
                // Re-saving under the same preferences key keeps the cached copy in step with
                // Firebase, so reopening the screen shows the accepted state through initViews.
                MySharedPref.getInstance(activity).savePost(proposalDetailsModel, "receivedProposalDetail");
                // updatedTime and status are two separate writes, and updatedTime is stored as the
                // decimal string of System.currentTimeMillis.
                CommonClass.proposalRef.child(proposalDetailsModel.getId()).child("updatedTime").setValue(String.valueOf(System.currentTimeMillis()));
                CommonClass.proposalRef.child(proposalDetailsModel.getId()).child("status").setValue("accept");
                // Keyed by user uid and then proposal id, so accepting the same proposal again
                // overwrites this entry rather than adding a second one.
                PopPopModel pop = new PopPopModel(businessModel.getBusinessId(),String.valueOf(System.currentTimeMillis()));
                CommonClass.popPopRef.child(userModel.getUid()).child(proposalDetailsModel.getId()).setValue(pop);
                // Hides the accept and reject controls and reveals the phone number, matching what
                // initViews shows for a proposal that is already accepted.
                tvAccept.setVisibility(View.GONE);
                llHandle.setVisibility(View.GONE);
                llNumber.setVisibility(View.VISIBLE);
            }).create().show();
        });
        tvChat.setOnClickListener(view -> {

            // Passes both participants' ids and names plus the proposal id. serviceName carries
            // the sCatId of the post loaded from "savePostDetails".
            Intent i = new Intent(activity, ChatProposalActivity.class);
            i.putExtra("senderId", userModel.getUid());
            i.putExtra("senderName", userModel.getName());
            i.putExtra("receiverId", businessModel.getUid());
            i.putExtra("receiverName", businessModel.getName());
            i.putExtra("proposalId", proposalDetailsModel.getId());
            i.putExtra("serviceName", postModel.getsCatId());
            i.putExtra("uid",userModel.getUid());
            startActivity(i);
        });

        // The avatar initial, name and address all open the same profile screen, and none of them
        // pass extras.
        tvNameCharacter.setOnClickListener(view -> CommonClass.intentMethod(activity, ViewProfileBusinessActivity.class));

        tvBusineesName.setOnClickListener(view -> CommonClass.intentMethod(activity, ViewProfileBusinessActivity.class));

        tvAddress.setOnClickListener(view -> CommonClass.intentMethod(activity, ViewProfileBusinessActivity.class));

        llNumber.setOnClickListener(view -> requestPermissionCall());

        llViewDocument.setOnClickListener(view -> requestPermissionDoc());
    }


    /**
     * On API 23 and above the call is placed only from onRequestPermissionsResult, and the request
     * is issued on every tap. Below API 23, permissions are granted at install time, so the call
     * is placed directly.
     */
    private void requestPermissionCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{ Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        } else {
            CommonClass.call(activity,businessModel.getNumber());
        }

    }

    /**
     * Asks for both read and write storage on API 23 and above, and only a result with both
     * granted leads to docShowMethod.
     */
    private void requestPermissionDoc() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DOC_PERMISSION);
        } else {
            docShowMethod();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as on an interrupted request, is skipped. The document results
        // arrive in request order, read then write, and both must be granted. On denial, a
        // Snackbar's ENABLE action asks again.
        if ((grantResults.length > 0) && requestCode == REQUEST_DOC_PERMISSION) {
            //If Permission is Granted
            boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (readPermission && writePermission) {
                docShowMethod();
            } else {
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Please Grant Permissions for Document", Snackbar.LENGTH_LONG).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissionDoc();
                            }
                        }).show();
            }
        }
        // Only the first result is checked, since the call request asks for a single permission.
        if ((grantResults.length > 0) && (requestCode == REQUEST_CALL_PERMISSION)) {
            //If Permission is Granted
            boolean callPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (callPermission) {
                CommonClass.call(activity,businessModel.getNumber());
            } else {
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Please Grant Permissions for Call", Snackbar.LENGTH_LONG).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissionCall();
                            }
                        }).show();
            }
        }
    }


    /**
     * The cache name comes from the proposal id, so an id of "abc" gives DOCabc.pdf in
     * ClapService. If that file already exists, it opens without any network use. File collapses
     * the doubled slash, so this names the same file doInBackground writes.
     */
    private void docShowMethod() {
        downloadFileName = "DOC" + proposalDetailsModel.getId() + ".pdf";
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        if (file.exists()) {
           viewDoc();
        } else {
            download(proposalDetailsModel.getDocUrl());
        }
    }


    private void viewDoc() {
        File file = new File(Environment.getExternalStorageDirectory() + "//ClapService/" + downloadFileName);
        // The content URI with a read grant lets an outside PDF viewer open the file. If no app
        // can handle application/pdf, a toast is shown instead.
        Uri pdfUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }


    private void download(String url) {
        // Without a network connection nothing happens and no message is shown.
        if (CommonClass.isNetworkAvailable(activity)) {
            new DownloadFile().execute(url);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. The
     * non-cancelable dialog blocks the screen in between.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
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
            // A screen closed or rotated during the download has lost the dialog's window and
            // cannot start the viewer; the downloaded file is opened by the next tap.
            if (activity.isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            viewDoc();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            Log.e("devtag ", "folder name /ClapService");
            File folder = new File(Environment.getExternalStorageDirectory() + "/ClapService");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File pdfFile = new File(folder.getAbsolutePath(), downloadFileName);
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }
    }

    private void setData() {
        // Appends the rupee sign to the stored price. The date text is derived from the proposal
        // id by timeAndDateMethod.
        tvPrice.setText(proposalDetailsModel.getPrice() + "₹");
        tvProposalDesc.setText(proposalDetailsModel.getProposalDesc());
        tvProposalDate.setText(CommonClass.timeAndDateMethod(activity,proposalDetailsModel.getId()));
        // The first character of the name, uppercased, becomes the avatar, so "ravi" shows "R".
        // The name must be non-empty, because substring(0, 1) throws on an empty string.
        tvNameCharacter.setText(businessModel.getName().substring(0, 1).toUpperCase());
        tvBusineesName.setText(businessModel.getName());
        tvAddress.setText(businessModel.getCity());
        tvNumber.setText(businessModel.getNumber());
        // The rating and the rated-by count are set only when a rating exists; otherwise the bar
        // keeps its layout value.
        if (businessModel.getRating() != null) {
            ratingbarBusinessMan.setRating(businessModel.getRating());
            tvRatedByBusineesMan.setText(String.format("(%s)", businessModel.getRatedby()));
        }
    }

    private void initViews() {

        // All four models come from preferences written elsewhere, and later code dereferences
        // each of them without null checks.
        proposalDetailsModel = MySharedPref.getInstance(activity).getPost("receivedProposalDetail");
        postModel = MySharedPref.getInstance(activity).getPost("savePostDetails");
        businessModel = MySharedPref.getInstance(activity).getUser("viewBusinessProfile");
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
        tvNameCharacter = findViewById(R.id.tvNameCharacter);
        tvChat = findViewById(R.id.tvChatBtn);
        tvBusineesName = findViewById(R.id.tvBusineesName);
        tvAddress = findViewById(R.id.tvAddress);
        tvNumber = findViewById(R.id.tvNumber);
        tvRatedByBusineesMan = findViewById(R.id.tvRatedByBusineesMan);
        tvProposalDesc = findViewById(R.id.tvProposalDesc);
        tvPrice = findViewById(R.id.tvPrice);
        tvProposalDate = findViewById(R.id.tvProposalDate);
        ratingbarBusinessMan = findViewById(R.id.ratingbarBusinessMan);
        llHandle = findViewById(R.id.llHandle);
        llViewDocument = findViewById(R.id.llViewDocument);
        llNumber = findViewById(R.id.llNumber);
        tvReject = findViewById(R.id.tvReject);
        tvAccept = findViewById(R.id.tvAccept);
        // The accept and reject row starts hidden. An accepted proposal shows the number. Any
        // other status shows accept and reject only when the viewer's uid differs from the
        // business profile's uid; when they match, both rows stay as the layout leaves them.
        llHandle.setVisibility(View.GONE);
        if (proposalDetailsModel.getStatus().equals("accept")) {
            llHandle.setVisibility(View.GONE);
            llNumber.setVisibility(View.VISIBLE);
        } else {
            if (!userModel.getUid().equals(businessModel.getUid())){
                llHandle.setVisibility(View.VISIBLE);
                llNumber.setVisibility(View.GONE);
            }
        }
        // TextUtils.isEmpty treats null as empty, so a missing docUrl also hides the document row.
        if (!TextUtils.isEmpty(proposalDetailsModel.getDocUrl())){
            llViewDocument.setVisibility(View.VISIBLE);
        }else {
            llViewDocument.setVisibility(View.GONE);
        }
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Proposal");
        findViewById(R.id.imgBack).setOnClickListener(view -> {
            onBackPressed();
        });

    }
}
