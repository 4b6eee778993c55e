/*
 * Runs a two-person chat tied to one proposal, stored in Firebase Realtime Database under the
 * proposal's key, with text, image and audio messages shown in a RecyclerView. onCreate first
 * reads the ids from the Intent and shared preferences. It then sets up the toolbar, the live
 * message listener with paging, the click and touch handlers, and the unread-counter and status
 * listeners, in that order, because each later step reads fields filled by initViews. Text and
 * image messages are written to the chat node and then mirrored into both users' inbox entries by
 * addInbox, and text messages also push a notification to the receiver through a Retrofit client.
 * When the current user is the customer, an Accept bar is shown while the proposal status is
 * "send". The long-lived listeners attached here are detached in onDestroy.
 */
package com.alvanex.chatting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.activity.ReceviedProposalActivity;
import com.alvanex.chatting.Audio.Play_Audio_F;
import com.alvanex.chatting.Audio.SendAudio;
import com.alvanex.model.PopPopModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.notification.DataModel;
import com.alvanex.notification.NotificationModel;
import com.alvanex.notification.RootModel;
import com.alvanex.notification.WebServiceCaller;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.CompressImage;
import com.alvanex.utils.MySharedPref;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.alvanex.utils.CommonClass.audioKey;
import static com.alvanex.utils.CommonClass.businessProfileRef;
import static com.alvanex.utils.CommonClass.chatRef;
import static com.alvanex.utils.CommonClass.image_URI;
import static com.alvanex.utils.CommonClass.inboxRef;
import static com.alvanex.utils.CommonClass.intentMethod;
import static com.alvanex.utils.CommonClass.popPopRef;
import static com.alvanex.utils.CommonClass.proposalRef;
import static com.alvanex.utils.CommonClass.subCategoryRef;
import static com.alvanex.utils.CommonClass.tokenRef;

public class ChatProposalActivity extends AppCompatActivity {

    /**
     * Holds the activity as a Context, so anonymous listeners can pass it where `this` would mean
     * the inner class.
     */
    private Activity activity = this;
    private RecyclerView recyclerView;
    private EditText edtMessage;
    private ImageView imgSend;
    private ChildEventListener eventListener;
    private LinearLayoutManager layoutManager;
    private MyChatAdapter adapter;
    private ProgressBar progressBar;
    /**
     * audioDirectory ends with "/", so a message id plus ".mp3" can be appended directly to find a
     * cached audio file. proposalId is the key shared by the chat, inbox and proposal nodes.
     * customerUid comes from the Intent extra "uid" and is compared with currentUid to decide
     * whether the Accept controls are wired to the status listener.
     */
    private String audioDirectory, proposalId, currentUid, customerUid, receiverId, recevierName;
    private File direct;
    private String senderId, senderName, serviceName;
    private ProgressDialog progressDialog;
    private StringBuilder builder = new StringBuilder();
    private int categoryCount = 0;
    private SendAudio sendAudio;
    /**
     * Time of the last accepted press on the mic button; on release it is compared with the 4000
     * ms minimum hold.
     */
    private long mikeTouchtime;
    /**
     * Request codes for permission prompts; only REQUEST_WRITE_PERMISSION has a branch in
     * onRequestPermissionsResult.
     */
    private int permission_write_data = 10, permission_Recording_audio = 11, REQUEST_WRITE_PERMISSION = 12;
    /**
     * Kept as fields so onDestroy can detach the same listeners; queryStatus stays null unless the
     * current user is the customer.
     */
    private Query queryStatus, queryMesgCount;
    private TextView tvAccept, tvReject;
    private LinearLayout llHandle;
    private ValueEventListener statusListener, mesgCountListener;
    /**
     * Both are read once from shared preferences in initViews and only supply titles when addInbox
     * creates a new inbox entry; either may be null.
     */
    private PostModel proposalDetailsModel, postModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the other setup calls, because they read proposalId, senderId,
        // receiverId and the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initViews();


        toolbarSetup();

        retriveChat();

        onClick();

        checksRef();
    }

    /**
     * Attaches two persistent listeners: one that deletes the unread counter under senderId's
     * inbox entry for this proposal whenever it appears, and, for the customer only, one that
     * shows or hides the Accept bar from the proposal's status. The counter path is the one that
     * addInbox on the other device increments when its receiverId equals this senderId.
     */
    private void checksRef() {

        Log.e("chatlog ","sender id "+senderId);
        Log.e("chatlog ","recevier id "+receiverId);

        DatabaseReference mesgCountRef = inboxRef.child(senderId).child(proposalId).child("mesgCount");

        queryMesgCount = mesgCountRef;
        // Clear the unread counter of this chat while it is open
        mesgCountListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // After removeValue the listener fires again with a missing snapshot, which does
                // nothing, so the clearing does not loop.
                if(snapshot.exists()){

                    mesgCountRef.removeValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

         queryMesgCount.addValueEventListener(mesgCountListener);

        statusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // exists() comes first, so getValue is only read when the node is present. Any
                // value other than "send", such as "accept" written by the Accept button, hides
                // the bar.
                if(snapshot.exists() && snapshot.getValue(String.class).equals("send")){

                    llHandle.setVisibility(View.VISIBLE);
                }else{
                    llHandle.setVisibility(View.GONE);
                    // The listener detaches itself on the first non-"send" value, so the bar
                    // cannot reappear while this activity lives, even if the status is later set
                    // back to "send".
                    queryStatus.removeEventListener(statusListener);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Only the customer gets the status listener; for anyone else queryStatus stays null,
        // which is why onDestroy checks it.
        if(customerUid.equals(currentUid)){
          queryStatus = proposalRef.child(proposalId).child("status");
          queryStatus.addValueEventListener(statusListener);
        }
    }


    /**
     * Builds the message list and adapter, then attaches a child listener to the newest 20
     * messages and a scroll listener that prepends older pages. Both listeners share
     * modelArrayList with the adapter.
     */
    private void retriveChat() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end anchors the newest messages at the bottom, like a chat window.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // A tap on an audio bubble plays the local copy when it exists, or otherwise downloads it;
        // after the download the user taps again to play. A tap on an image opens the preview
        // dialog.
        adapter = new MyChatAdapter(activity, modelArrayList, new MyChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatModel item, View view) {

                if (view.getId() == R.id.audio_bubble) {
                    // For a message with id "k1" this resolves to audioDirectory + "k1.mp3", the
                    // same file name that download_audio saves to.
                    File audioFile = new File(audioDirectory + item.getId() + ".mp3");
                    if (audioFile.exists()) {
                        OpenAudio(audioFile.getAbsolutePath());
                    } else {
                        download_audio(item);
                    }
                } else if (view.getId() == R.id.chatimage) {
                    openImage(item.getUrl());
                }
            }
        });
        recyclerView.setAdapter(adapter);


        // onChildAdded fires once for each of the up to 20 existing children when the listener
        // attaches, then once for every new message. Each message is appended to the end of the
        // list, so the list stays in key order.
        eventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {


                try{

                    ChatModel model = snapshot.getValue(ChatModel.class);
                    modelArrayList.add(model);
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(modelArrayList.size() - 1);

                }catch(Exception e){

                    Log.e("chatlog ","child mesg add exception "+e.getMessage());
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                // Finds the changed message by its timeStamp, scanning from the newest end, and
                // replaces it at the same index. If no loaded message matches, for example one
                // older than the loaded page, the list is unchanged but the adapter is still
                // refreshed.
                if (snapshot != null && snapshot.getValue() != null) {

                    try{

                        ChatModel model = snapshot.getValue(ChatModel.class);
                        int index = -1;
                        for (int i = modelArrayList.size() - 1; i >= 0; i--) {
                            // The match key is the stored timeStamp, not the id; with two messages
                            // that share a millisecond stamp, the newer one is found first.
                            if (modelArrayList.get(i).getTimeStamp().equals(snapshot.child("timeStamp").getValue())) {
                                index = i;
                                break;
                            }
                        }
                        // Remove then add at the same index swaps in the new object. For a list of
                        // 5 with a match at index 3, the size stays 5 and only position 3 changes.
                        if (index >= 0) {
                            modelArrayList.remove(index);
                            modelArrayList.add(index, model);
                        }

                        Log.e("chatlog ","change child");
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Log.e("chatlog ","child mesg changed exception "+e.getMessage());
                    }

                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("chatlog ", "child mesg cancel exception " + error.getMessage());

            }
        };

        // The 100 ms delay gives the RecyclerView time to lay out before it jumps to the last
        // position.
        new Handler().postDelayed(() -> recyclerView.scrollToPosition(modelArrayList.size() - 1), 100);

        // Only the newest 20 messages load at first; older ones come through the scroll listener
        // below.
        chatRef.child(proposalId).limitToLast(20).addChildEventListener(eventListener);


        // Load older messages once the user scrolls to the top of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // userScrolled is set only when the user starts a drag, so programmatic scrolls that
            // reach the top do not load a page. It is cleared before each fetch, so one drag
            // triggers at most one request.
            boolean userScrolled;
            int scrollOutitems;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Position 0 being fully visible means the oldest loaded message is on screen.
                scrollOutitems = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (userScrolled && scrollOutitems == 0) {
                    // No older page is requested until at least 10 messages are loaded; a shorter
                    // list is treated as the whole chat.
                    if(modelArrayList.size() > 9){

                        userScrolled = false;
                        progressBar.setVisibility(View.VISIBLE);

                        // Orders by the "id" child, which equals the push key for messages built
                        // in this class. It fetches up to 20 messages whose id is at or below the
                        // oldest loaded id, and that oldest message is among them. With 50
                        // messages and #31 at the top, this returns #12 to #31.
                        chatRef.child(proposalId).orderByChild("id").endAt(modelArrayList.get(0).getId())
                                .limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        ArrayList<ChatModel> list = new ArrayList<>();
                                        for (DataSnapshot messageSnapshot : snapshot.getChildren()) {
                                            ChatModel chatModel = messageSnapshot.getValue(ChatModel.class);
                                            list.add(chatModel);
                                        }


                                        // The last entry is the message already shown at the top
                                        for (int i = list.size() - 2; i >= 0; i--) {
                                            modelArrayList.add(0, list.get(i));
                                        }

                                        adapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                        // After prepending list.size()-1 items, the previous top
                                        // message sits at index list.size()-1. For 20 fetched, 19
                                        // are prepended and the view jumps to index 20, so the
                                        // reading position stays near the old top instead of the
                                        // new first item.
                                        if (list.size() > 8) {
                                            recyclerView.scrollToPosition(list.size());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // userScrolled was already cleared, so a fresh drag to the
                                        // top is needed to retry.
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                }
            }
        });

    }

    /**
     * Shows the image in a full-width dialog; Glide shows a waiting placeholder while loading and
     * an error drawable if the load fails.
     */
    private void openImage(String url) {

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_image_preview);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        ImageView imgPreview = dialog.findViewById(R.id.imgPreview);
        try {
            Glide.with(activity)
                    .applyDefaultRequestOptions(
                            new RequestOptions()
                                    .placeholder(R.drawable.place_holder_wait)
                                    .error(R.drawable.place_holder_error))
                    .load(url)
                    .into(imgPreview);

        } catch (Exception e) {
            Log.e("image aadhr ", e.getMessage());
        }

    }

    /**
     * Opens the player fragment with the file path in its "path" argument, replacing the contents
     * of mainLayout. Adding the transaction to the back stack lets Back close the player and
     * return to the chat.
     */
    public void OpenAudio(String path) {

        Fragment fragment = new Play_Audio_F();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.mainLayout, fragment).commit();
    }


    /**
     * Downloads the message's audio into audioDirectory as "<id>.mp3", the name the click handler
     * checks. On success the list is refreshed and scrolled; on failure a short "failed" toast is
     * shown. The start, pause, cancel and progress callbacks are empty.
     */
    public void download_audio(ChatModel chatModel) {
        direct = new File(audioDirectory);

        PRDownloader.download(chatModel.getUrl(), direct.getPath(), chatModel.getId() + ".mp3")
                .build()
                .setOnStartOrResumeListener(() -> {
                })
                .setOnPauseListener(() -> {
                })
                .setOnCancelListener(() -> {
                })
                .setOnProgressListener(progress -> {

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        adapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(adapter.getItemCount());

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(activity, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void onClick() {


        // After confirmation, notifies the receiver, marks the locally cached proposal as
        // accepted, writes updatedTime and then status "accept", and records a PopPop entry for
        // the receiver's business. Writing the status also fires statusListener, which hides the
        // bar and detaches itself.
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                new AlertDialog.Builder(activity)
                        .setMessage("Are you sure you want to Accept Proposal?")
                        .setNegativeButton("No",null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {


                                sendNotificationToUser();

                                // The shared-preference copy is updated so screens that read
                                // "receivedProposalDetail" see the accepted status without
                                // fetching it again.
                                PostModel proposalModel = MySharedPref.getInstance(activity).getPost("receivedProposalDetail");
                                if(proposalModel != null){
                                    proposalModel.setStatus("accept");
                                    MySharedPref.getInstance(activity).savePost(proposalModel,"receivedProposalDetail");

                                }

                                proposalRef.child(proposalId).child("updatedTime").setValue(String.valueOf(System.currentTimeMillis()));
                                proposalRef.child(proposalId).child("status").setValue("accept");


                                // Looks up every business profile whose uid is the receiver. Each
                                // one writes to the same popPop path for this user and proposal,
                                // so only the last written business key remains.
                                businessProfileRef.orderByChild("uid").equalTo(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        if(snapshot.exists()){

                                            for (DataSnapshot businessSnapshot : snapshot.getChildren()){

                                                // Stores the business key together with the time of
                                                // acceptance in milliseconds.
                                                PopPopModel popPopModel = new PopPopModel(businessSnapshot.getKey(),String.valueOf(System.currentTimeMillis()));
                                                popPopRef.child(currentUid).child(proposalId).setValue(popPopModel);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });



                            }
                        }).create().show();

            }
        });

        imgSend.setOnClickListener(v -> {

            // The message is sent only when CommonClass.statementNumberCheck returns true for the
            // text field.
            if(CommonClass.statementNumberCheck(edtMessage, activity)) {

                sendMessage();
            }
        });

        findViewById(R.id.imgPicturs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestPermissionGallry();
            }
        });
        // Starts the timer at setup, so a release without a prior press is measured from here.
        mikeTouchtime = System.currentTimeMillis();

        // Hold the mic button to record; releasing too early cancels the recording
        findViewById(R.id.imgRecord).setOnTouchListener((view, motionEvent) -> {

            // If either permission is missing, the check methods ask for it and this returns
            // false. The gesture is then not consumed and ACTION_UP never reaches this listener,
            // so nothing is stopped.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                // With &&, storage permission is only checked, and requested, after record
                // permission is already granted.
                if (check_Recordpermission() && check_writeStoragepermission()) {
                    mikeTouchtime = System.currentTimeMillis();
                    sendAudio.Runbeep("start");
                    Toast.makeText(activity, "Recording...", Toast.LENGTH_SHORT).show();
                } else {
                    return false;
                }

                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {


                // A release less than 4 s after the press cancels. For example, a press at 10000
                // and a release at 12500 gives 14000 > 12500, so the timer is stopped and the hint
                // shown. A release at 15000 stops the recording and keeps it.
                if (mikeTouchtime + 4000 > System.currentTimeMillis()) {

                    sendAudio.stop_timer();
                    Toast.makeText(activity, "Hold Mic Button to Record", Toast.LENGTH_SHORT).show();
                    return false;
                }
                sendAudio.stopRecording();
                Toast.makeText(activity, "Stop Recording...", Toast.LENGTH_SHORT).show();
                return true;
            }

            return false;
        });


    }

    /**
     * Sends the "proposal accepted" push. It reads the receiver's stored token once, builds the
     * notification and data payloads from string resources, and posts them through
     * WebServiceCaller. With no stored token nothing is sent, and network failures are ignored.
     */
    private void sendNotificationToUser() {

        tokenRef.child(receiverId).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    String token = snapshot.getValue(String.class);
                    NotificationModel notificationModel = new NotificationModel(getString(R.string.app_name), getString(R.string.aceeptProposal),
                            getString(R.string.activity1));
                    DataModel dataModel = new DataModel(getString(R.string.app_name), getString(R.string.aceeptProposal), getString(R.string.type3));
                    RootModel rootModel = new RootModel(token, notificationModel, dataModel);

                    WebServiceCaller.getClient().sendNotification(rootModel).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {

                                Log.e("chatlog", "Successfully notification send by using retrofit.");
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


    /**
     * Trims the input and rejects empty text with an error on the field. Otherwise it clears the
     * field, pushes a notification, writes the message under a new push key, and updates both
     * inboxes.
     */
    private void sendMessage() {



        String message = edtMessage.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            edtMessage.setError("Enter Message");
            edtMessage.requestFocus();
            return;
        }

        // The field is cleared right away, before the asynchronous database writes start.
        edtMessage.setText(null);

        // The notification body is chatMesg1, senderName, chatMesg2 and serviceName joined by
        // single spaces; the message text itself is not included.
        String mesgForNotification = getString(R.string.chatMesg1)+" "+senderName+" "+getString(R.string.chatMesg2)+" "+serviceName;
        sendNotificationToUser(mesgForNotification);

        // push() creates a unique, time-ordered key on the device without a server round trip. It
        // serves as both the child key under proposalId and the ChatModel id that paging orders
        // by.
        String pushId = chatRef.push().getKey();
        String stamp = String.valueOf(System.currentTimeMillis());

        ChatModel chatModel = new ChatModel(pushId,message, senderId, receiverId, "Message", stamp);
        chatRef.child(proposalId).child(pushId).setValue(chatModel);


        // The inbox entry gets the message text and the same stamp as the chat entry, so both show
        // the same time.
        addInbox(new InboxModel(message, stamp, serviceName));


    }


    /**
     * Same flow as the acceptance push, but with the given text and the activity2 and type4
     * resources, so the receiving app can tell a chat message from an acceptance.
     */
    private void sendNotificationToUser(String message) {

        Log.e("chatlog ","recevier notification id "+receiverId);
        Log.e("chatlog ","proposalId "+proposalId);
        tokenRef.child(receiverId).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    String token = snapshot.getValue(String.class);
                    NotificationModel notificationModel = new NotificationModel(getString(R.string.app_name), message,
                            getString(R.string.activity2));
                    DataModel dataModel = new DataModel(getString(R.string.app_name), message, getString(R.string.type4));
                    RootModel rootModel = new RootModel(token, notificationModel, dataModel);

                    WebServiceCaller.getClient().sendNotification(rootModel).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {

                                Log.e("chatlog", "Successfully notification send by using retrofit.");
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


    /**
     * Reads the cached proposal, post and user from shared preferences and the chat parties from
     * the Intent extras. A "saveUser" entry must already be stored, since its uid is read
     * directly. It then looks up the views, hides the progress bar and Accept bar, and builds the
     * helpers that depend on these ids.
     */
    private void initViews() {

        proposalDetailsModel = MySharedPref.getInstance(activity).getPost("receivedProposalDetail");
        postModel = MySharedPref.getInstance(activity).getPost("savePostDetails");
        currentUid = MySharedPref.getInstance(activity).getUser("saveUser").getUid();
        customerUid = getIntent().getStringExtra("uid");

        senderId = getIntent().getStringExtra("senderId");
        senderName = getIntent().getStringExtra("senderName");
        receiverId = getIntent().getStringExtra("receiverId");
        recevierName = getIntent().getStringExtra("receiverName");
        proposalId = getIntent().getStringExtra("proposalId");
        serviceName = getIntent().getStringExtra("serviceName");

        edtMessage = findViewById(R.id.edtMessage);
        imgSend = findViewById(R.id.imgSend);
        progressBar = findViewById(R.id.progressBar);
        llHandle = findViewById(R.id.llHandle);
        tvReject = findViewById(R.id.tvReject);
        tvAccept = findViewById(R.id.tvAccept);

        progressBar.setVisibility(View.GONE);
        llHandle.setVisibility(View.GONE);

        // Audio files are kept under external storage in a folder named after the app, with an
        // audioKey subfolder.
        audioDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + audioKey + "/";
        // SendAudio gets the same input field and ids, so recorded audio is tied to this proposal
        // and these two users.
        sendAudio = new SendAudio(activity, edtMessage, proposalId, senderId, receiverId, serviceName);
        progressDialog = CommonClass.progressDialog(activity);
    }

    /**
     * Sets the receiver's name as the title, turns tvChat into a plain "View Proposal" button, and
     * fills a subtitle with the receiver's enabled category names.
     */
    private void toolbarSetup() {

        TextView tvTitle,tvChat;
        tvTitle = findViewById(R.id.tvTitle);
        tvChat = findViewById(R.id.tvChat);

        tvChat.setVisibility(View.VISIBLE);
        tvChat.setBackground(null);
        tvChat.setText("View Proposal");
        tvChat.setTextColor(ContextCompat.getColor(activity,R.color.black));




        TextView tvCategoryName = findViewById(R.id.tvCategoryName);

        tvTitle.setText(recevierName);

        findViewById(R.id.imgBack).setOnClickListener(v -> onBackPressed());

        // Fetches the proposal and then the business profile it points to, caches both in shared
        // preferences under "viewBusinessProfile" and "receivedProposalDetail", and opens
        // ReceviedProposalActivity. A missing node or a cancelled read at either step closes the
        // dialog and shows a toast. This overwrites the "receivedProposalDetail" copy that the
        // Accept handler later updates.
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressDialog.show();
                proposalRef.child(proposalId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if(snapshot.exists()){

                            PostModel proposalModel = snapshot.getValue(PostModel.class);
                            // The key is not stored inside the proposal node, so it is copied onto
                            // the model before caching.
                            proposalModel.setId(snapshot.getKey());

                            businessProfileRef.child(proposalModel.getBusinessId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    if(snapshot.exists()){

                                        UserModel userModel = snapshot.getValue(UserModel.class);
                                        userModel.setBusinessId(snapshot.getKey());
                                        MySharedPref.getInstance(activity).saveUser(userModel, "viewBusinessProfile");
                                        MySharedPref.getInstance(activity).savePost(proposalModel, "receivedProposalDetail");
                                        progressDialog.dismiss();
                                        intentMethod(activity, ReceviedProposalActivity.class);

                                    }else{
                                        progressDialog.dismiss();
                                        Toast.makeText(activity,"Something Wrong",Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    progressDialog.dismiss();
                                    Toast.makeText(activity,"Something Wrong",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            progressDialog.dismiss();
                            Toast.makeText(activity,"Something Wrong",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progressDialog.dismiss();
                        Toast.makeText(activity,"Something Wrong",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // Show the names of the receiver's enabled categories below the title
        businessProfileRef.orderByChild("uid").equalTo(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    tvCategoryName.setVisibility(View.VISIBLE);

                    for (DataSnapshot businessSnapshot : snapshot.getChildren()) {
                        Log.e("chatlog ", "business id " + businessSnapshot.getKey());
                        for (DataSnapshot categorySnapshot : businessSnapshot.child("Category").getChildren()) {
                            Log.e("chatlog ", "category id " + categorySnapshot.getKey());
                            Boolean check = categorySnapshot.getValue(Boolean.class);
                            // Only categories stored with the value true trigger a lookup of their
                            // name.
                            if (check.equals(true)) {

                                subCategoryRef.child(categorySnapshot.getKey()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        if (snapshot.exists()) {

                                            // builder and categoryCount are fields shared by all
                                            // these callbacks, so names join in whatever order the
                                            // lookups return. For example, names A and B become
                                            // "A, B".
                                            if (categoryCount != 0)
                                                builder.append(", ");

                                            builder.append(snapshot.getValue(String.class));
                                            categoryCount++;
                                        }

                                        // The text is set even when a name is missing, showing the
                                        // names gathered so far.
                                        tvCategoryName.setText(builder.toString());
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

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


    /**
     * On API 23 and above it asks for camera and storage together, and onRequestPermissionsResult
     * opens the picker once both are granted. Older versions grant these at install, so the picker
     * opens directly.
     */
    private void requestPermissionGallry() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else
            CommonClass.pictureDialog(this);
    }

    /**
     * Detaches the persistent listeners. Firebase matches queries by path and parameters, so the
     * newly built limitToLast(20) query finds the listener added in retriveChat. The one-time
     * listeners remove themselves after firing.
     */
    @Override
    protected void onDestroy() {
        chatRef.child(proposalId).limitToLast(20).removeEventListener(eventListener);
        queryMesgCount.removeEventListener(mesgCountListener);
        if(queryStatus != null)
        queryStatus.removeEventListener(statusListener);
        super.onDestroy();
    }

    /**
     * Returns true if storage permission is already granted. Otherwise it requests it on API 23
     * and above and returns false, so the user has to press the mic again after granting.
     */
    private boolean check_writeStoragepermission() {


        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permission_write_data);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception from the request is printed and then rethrown to the caller.
            throw e;
        }

        return false;
    }


    /**
     * Same pattern as the storage check: true if granted, otherwise a request with
     * permission_Recording_audio and false.
     */
    public boolean check_Recordpermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    permission_Recording_audio
            );
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults[0] and [1] follow the order in requestPermissionGallry, camera first and
        // storage second. Results for the record and storage codes fall through with no action.
        if (grantResults.length > 0 && requestCode == REQUEST_WRITE_PERMISSION) {
            boolean permissionToCamera = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            boolean permissionToStorage = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
            if (permissionToCamera && permissionToStorage) {
                CommonClass.pictureDialog(activity);
            } else {

                // The snackbar stays until dismissed, and its ENABLE action asks for the
                // permissions again.
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Please Grant Permissions to select photos",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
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

        // 56: photo taken with the camera, 57: photo picked from the gallery
        if (requestCode == CommonClass.REQUEST_IMAGE_CAMERA && resultCode == RESULT_OK) {

            // The camera branch uploads whatever the static image_URI holds at this point, since
            // no data is read from the result.
            uploadImage();
        }

        if (requestCode == CommonClass.REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {

            // Gallery results carry the chosen image's URI in the Intent, which is stored in the
            // shared image_URI before uploading.
            image_URI = data.getData();

            uploadImage();

        }
    }

    /**
     * Compresses the image to a file path, uploads it to Cloudinary as an image, and on success
     * writes an "Image" chat message with the returned URL and updates both inboxes. Unlike text
     * messages, no push notification is sent.
     */
    private void uploadImage() {

        String path = new CompressImage(activity).compressImage(image_URI);

        MediaManager.get().upload(path).option("resource_type", "image").callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                // The fraction uploaded; 512 of 2048 bytes gives 0.25. It is only logged.
                double progress = (double) bytes / totalBytes;
                Log.e("chatlog ", "progress video " + progress);
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {

                // The message stores the "url" value from Cloudinary's result map.
                String url = String.valueOf(resultData.get("url"));

                Log.e("chatlog ", "sucess " + url);

                String pushId = chatRef.push().getKey();
                String stamp = String.valueOf(System.currentTimeMillis());

                ChatModel chatModel = new ChatModel(pushId,null, url, senderId, receiverId, "Image", stamp);
                chatRef.child(proposalId).child(pushId).setValue(chatModel);

                // The inbox shows the imageMesg string as the last message instead of a URL.
                addInbox(new InboxModel(getString(R.string.imageMesg), stamp, serviceName));


            }

            @Override
            public void onError(String requestId, ErrorInfo error) {
                Log.e("chatlog ", "error video " + error.getCode());
                Toast.makeText(activity, "Error " + error.getCode(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();

    }



    /**
     * Reads the receiver's inbox entry for this proposal once and derives the next unread count:
     * the stored string plus one, or 1 when none exists. A stored "3" becomes "4". If the
     * receiver's entry is missing, full entries are written for both users; otherwise only
     * lastMesg and timeStamp are updated on both, plus the receiver's count.
     */
    public void addInbox(InboxModel inboxModel) {


        inboxRef.child(receiverId).child(proposalId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                int count = 1;

                if(snapshot.child("mesgCount").exists()){

                    Log.e("chatlog ","count exits");

                    String mesgCoutStr = snapshot.child("mesgCount").getValue(String.class);
                    if(mesgCoutStr != null)
                        count = Integer.parseInt(mesgCoutStr) + 1;
                }else{
                    count = 1;
                }

                DatabaseReference senderRef = inboxRef.child(senderId).child(proposalId);
                DatabaseReference receiverRef = inboxRef.child(receiverId).child(proposalId);


                // Only the receiver's entry is checked, so when it is absent the sender's entry is
                // rewritten in full as well.
                if (!snapshot.exists()) {
                    inboxModel.setSendername(senderName);
                    inboxModel.setUid(senderId);
                    inboxModel.setRecevierName(recevierName);
                    inboxModel.setVid(receiverId);
                    inboxModel.setServiceName(serviceName);

                    if(postModel != null){
                        inboxModel.setPostTitle(postModel.getTitle());
                    }

                    if(proposalDetailsModel != null){
                        inboxModel.setProposalTitle(proposalDetailsModel.getTitle());
                    }


                    senderRef.setValue(inboxModel);

                    // Only the receiver's inbox entry carries the unread counter
                    inboxModel.setMesgCount(String.valueOf(count));
                    receiverRef.setValue(inboxModel);
                } else {

                    // On later messages only these fields change, so names and titles from the
                    // first write are kept.
                    senderRef.child("lastMesg").setValue(inboxModel.getLastMesg());
                    senderRef.child("timeStamp").setValue(inboxModel.getTimeStamp());

                    receiverRef.child("lastMesg").setValue(inboxModel.getLastMesg());
                    receiverRef.child("timeStamp").setValue(inboxModel.getTimeStamp());
                    receiverRef.child("mesgCount").setValue(String.valueOf(count));
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    /**
     * The backing list shared with the adapter: appended by onChildAdded, prepended by paging, and
     * replaced in place by onChildChanged. The initializer runs before onCreate, so the list
     * exists when retriveChat passes it to the adapter.
     */
    private ArrayList<ChatModel> modelArrayList = new ArrayList<>();
}
