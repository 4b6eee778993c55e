/*
 * Lets a business answer a saved job post with a price and a description, and optionally a
 * document. onCreate reads the post, the signed-in user and the business profile from
 * MySharedPref, then wires the document picker and the send button. sendProposal builds the
 * proposal. With no picked document it writes it at once; with a document chosen in
 * onActivityResult it first uploads the file under the same time-based key and writes once the
 * download URL is known. saveProposal writes the proposal, marks the post as answered by this
 * user, notifies the customer and restarts Home in a new task.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.notification.DataModel;
import com.alvanex.notification.NotificationModel;
import com.alvanex.notification.RootModel;
import com.alvanex.notification.WebServiceCaller;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The business writes its proposal (price, text, optional document) for the post saved under
 * "savePostDetails". The proposal is stored under Proposal/<current time in ms> as a PostModel, the
 * customer gets a push, and Home opens on the proposal tab.
 */
public class ProposalDetailsActivity extends AppCompatActivity {
    private final String TAG = "ProposalDetailsActivity ";
    private Activity activity = ProposalDetailsActivity.this;
    /**
     * The job being answered, read once in initViews. Send, sendProposal and the notification text
     * all read it later, so it must be set before any click.
     */
    private PostModel postModel;
    /**
     * userModel is the signed-in user: its uid becomes the proposal's vid and the marker key under
     * the post. businessModel only supplies businessId.
     */
    private UserModel userModel, businessModel;
    private EditText edtPrice, edtProposalDesc;
    private TextView tvDocument;
    private ProgressDialog progressDialog;
    /**
     * Null until a document is picked; sendProposal takes the upload branch only when it is set,
     * and a later pick replaces an earlier one.
     */
    private Uri docUri;
    /**
     * onActivityResult accepts a picked document only under this request code.
     */
    private int REQUEST_DOC = 62;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal_details);

        // initViews must run first, because the click handlers and sendProposal read the fields it
        // sets.
        initViews();
        toolbarSetup();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Send Proposal");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        // These three values are read only here and are not refreshed while the screen stays open.
        postModel = MySharedPref.getInstance(activity).getPost("savePostDetails");
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
        businessModel = MySharedPref.getInstance(activity).getUser("saveBusinessProfile");
        progressDialog = CommonClass.progressDialog(activity);

        edtPrice = findViewById(R.id.edtPrice);
        edtProposalDesc = findViewById(R.id.edtProposalDesc);
        tvDocument = findViewById(R.id.tvDocument);
        ((TextView) findViewById(R.id.tvTitletx)).setText(postModel.getTitle());
        ((TextView) findViewById(R.id.tvDesc)).setText(postModel.getDesc());
    }

    private void onClick() {
        findViewById(R.id.llDocument).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonClass.documentDialog(activity);
            }
        });

        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String price = edtPrice.getText().toString().trim();
                String desc = edtProposalDesc.getText().toString().trim();
                // The checks stop at the first empty field, so only one error shows at a time.
                // Input is trimmed, so a whitespace-only entry counts as empty. The price is kept
                // as text and is not parsed.
                if (TextUtils.isEmpty(price)) {
                    edtPrice.setError("Enter your price");
                    edtPrice.requestFocus();
                } else if (TextUtils.isEmpty(desc)) {
                    edtProposalDesc.setError("Describe your proposal");
                    edtProposalDesc.requestFocus();
                } else {
                    sendProposal(price, desc);
                }
            }
        });
    }

    /**
     * The key is the current time in ms: the proposal screens parse it back as the sending time.
     * The post's title and description are copied so the proposal lists can show them.
     */
    private void sendProposal(String price, String desc) {
        // The dialog stays up until saveProposal or the upload failure handler dismisses it.
        progressDialog.show();
        // The same key names both the proposal node and the stored file, e.g. a send at
        // 1700000000000 ms writes Proposal/1700000000000 and uploads
        // documentsStorage/1700000000000.
        final String id = String.valueOf(System.currentTimeMillis());
        final PostModel proposal = new PostModel();
        proposal.setTitle(postModel.getTitle());
        proposal.setDesc(postModel.getDesc());
        proposal.setPostId(postModel.getId());
        proposal.setBusinessId(businessModel.getBusinessId());
        // uid stays the customer who posted the job, while vid is the sender; the push goes to
        // uid.
        proposal.setUid(postModel.getUid());
        proposal.setVid(userModel.getUid());
        proposal.setPrice(price);
        proposal.setProposalDesc(desc);
        proposal.setStatus("send");

        // Without a document the proposal is written right away and docUrl stays unset.
        if (docUri == null) {
            saveProposal(id, proposal);
            return;
        }
        // The download URL can only be requested after the upload finishes, so the proposal is
        // written two callbacks later with docUrl filled in.
        CommonClass.documentsStorage.child(id).putFile(docUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                CommonClass.documentsStorage.child(id).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        proposal.setDocUrl(String.valueOf(uri));
                        saveProposal(id, proposal);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On upload failure nothing is written. The user stays on the screen with the
                // input intact, and a new send takes a fresh time key.
                progressDialog.dismiss();
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveProposal(String id, PostModel proposal) {
        // The three steps are started without waiting for their results, and the screen is left
        // right after.
        CommonClass.proposalRef.child(id).setValue(proposal);
        // JobFragment leaves out posts holding a child keyed by the business user's uid.
        CommonClass.postRef.child(postModel.getId()).child(userModel.getUid()).setValue(id);
        sendNotificationToUser(postModel.getUid());
        progressDialog.dismiss();

        // HomeActivity opens the proposal tab for this checker (the trailing space is part of it).
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("checkerActivity", "ProposalDetailsAc ");
        // Clearing the task removes this screen and the ones before it, so Back from Home does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * One push to the customer who posted the job. A missing token or a failed send is ignored.
     */
    private void sendNotificationToUser(String customerUid) {
        // The notification part carries clickAction and the data part carries type, both read from
        // string resources before the asynchronous token lookup.
        final String title = getString(R.string.app_name);
        final String message = "You received a new proposal for " + postModel.getTitle();
        final String clickAction = getString(R.string.activity1);
        final String type = getString(R.string.type2);
        // Reads the customer's stored token once; no lasting listener stays attached.
        CommonClass.tokenRef.child(customerUid).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // No token node means no push is sent.
                if (snapshot.exists()) {
                    RootModel rootModel = new RootModel(snapshot.getValue(String.class),
                            new NotificationModel(title, message, clickAction), new DataModel(title, message, type));
                    WebServiceCaller.getClient().sendNotification(rootModel).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                Log.e(TAG, "Successfully notification send by using retrofit.");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier document in place.
        if (requestCode == REQUEST_DOC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            docUri = data.getData();
            tvDocument.setText("Document added");
        }
    }
}
