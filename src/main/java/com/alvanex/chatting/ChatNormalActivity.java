/*
 * Runs a one-to-one chat screen on Firebase Realtime Database. It reads the sender, receiver and
 * chat ids from the launching intent, streams the newest 20 messages into a RecyclerView, and
 * pages older ones in when the user drags to the top. Outgoing text, images uploaded through
 * Cloudinary and audio handed to SendAudio are stored as ChatModel entries under the chat id.
 * addInbox then copies a summary into both users' inbox nodes and raises the receiver's unread
 * count, while a listener keeps deleting this user's own count as long as the screen is open.
 * initViews must run first because every later setup step reads the ids and views it fills, and
 * onDestroy detaches both long-lived database listeners.
 */
package com.alvanex.chatting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.chatting.Audio.Play_Audio_F;
import com.alvanex.chatting.Audio.SendAudio;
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

/**
 * Holds the state for one sender and receiver pair. Firebase callbacks deliver on the main thread,
 * so the list and the adapter are only changed there.
 */
public class ChatNormalActivity extends AppCompatActivity {

    /**
     * Filled from the intent in initViews. chatId comes from the proposalId extra and keys the
     * message list under chatNormalRef, while senderId and receiverId key the inbox nodes.
     */
    private String senderId, receiverId, recevierName, chatId;
    private ImageView imgSend;
    private EditText edtMessage;

    /**
     * MyChatAdapter gets this same list, so the screen updates by adding, inserting or replacing
     * entries here and then calling notifyDataSetChanged. Index 0 is the oldest loaded message.
     */
    private ArrayList<ChatModel> modelArrayList = new ArrayList<>();

    private Activity activity = this;
    private RecyclerView recyclerView;
    private MyChatAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private Query queryMesgCount;
    private ValueEventListener mesgCountListener;
    /**
     * Time of the last accepted mic press. The release handler compares against it to reject holds
     * shorter than four seconds.
     */
    private long mikeTouchtime;
    /**
     * Cache folder for received audio, stored as <message id>.mp3. It ends in a slash so a file
     * name can be appended directly.
     */
    private String audioDirectory;
    private File direct;
    private SendAudio sendAudio;
    private UserModel userModel;
    private LinearLayout llHandle;
    /**
     * Request codes passed to requestPermissions. Only REQUEST_WRITE_PERMISSION is acted on in
     * onRequestPermissionsResult.
     */
    private int permission_write_data = 10, permission_Recording_audio = 11, REQUEST_WRITE_PERMISSION = 12;
    private ChildEventListener eventListener;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        toolbarSetup();
        // Must come after initViews, because it attaches the message listener using chatId and
        // builds the adapter with the activity as context.
        retriveChat();
        onClick();
        checksRef();
    }

    private void checksRef() {
        Log.e("devlog ", "sender id " + senderId);
        Log.e("devlog ", "recevier id " + receiverId);
        // This user's own inbox entry for this receiver. It is the node the peer's addInbox
        // writes, together with a mesgCount.
        DatabaseReference countRef = CommonClass.inboxNormalRef.child(senderId).child(receiverId).child("mesgCount");
        queryMesgCount = countRef;
        // clear the unread count while this chat is open
        mesgCountListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The listener stays attached, so any count the peer writes while this chat is
                // open is deleted on the next callback. The removal fires the listener again with
                // no data, and the exists check skips that call.
                if (snapshot.exists()) {
                    countRef.removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        // Detached in onDestroy; otherwise it would keep clearing counts after the screen closes.
        queryMesgCount.addValueEventListener(mesgCountListener);
    }

    private void retriveChat() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        // Stacking from the end anchors the newest message at the bottom of the view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyChatAdapter(activity, modelArrayList, new MyChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatModel chatModel, View view) {
                // Audio plays from the local cache when the file is there. Otherwise it is
                // downloaded first, and a second tap plays it.
                if (view.getId() == R.id.audio_bubble) {
                    File file = new File(audioDirectory + chatModel.getId() + ".mp3");
                    if (file.exists()) {
                        OpenAudio(file.getAbsolutePath());
                    } else {
                        download_audio(chatModel);
                    }
                } else if (view.getId() == R.id.chatimage) {
                    openImage(chatModel.getUrl());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        eventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Called once for each of the last 20 stored messages when the listener attaches,
                // then once per new message, always appending at the end. A snapshot that cannot
                // map to ChatModel is logged and skipped.
                try {
                    ChatModel chatModel = snapshot.getValue(ChatModel.class);
                    modelArrayList.add(chatModel);
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(modelArrayList.size() - 1);
                } catch (Exception e) {
                    Log.e("devlog ", "child mesg add exception " + e.getMessage());
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if (snapshot != null && snapshot.getValue() != null) {
                    try {
                        ChatModel chatModel = snapshot.getValue(ChatModel.class);
                        // Searches newest to oldest and matches on the timeStamp field, not the
                        // database key. Only the first match is replaced; if no loaded message
                        // matches, the list stays as it was.
                        for (int i = modelArrayList.size() - 1; i >= 0; i--) {
                            if (modelArrayList.get(i).getTimeStamp().equals(snapshot.child("timeStamp").getValue())) {
                                modelArrayList.remove(i);
                                modelArrayList.add(i, chatModel);
                                break;
                            }
                        }
                        Log.e("devlog ", "change child");
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("devlog ", "child mesg changed exception " + e.getMessage());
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
                Log.e("devlog ", "child mesg cancel exception " + error.getMessage());
            }
        };
        // The 100 ms delay lets the first batch of onChildAdded calls fill the list before jumping
        // to its last row.
        new Handler().postDelayed(() -> recyclerView.scrollToPosition(modelArrayList.size() - 1), 100);
        // Only this window of the newest 20 messages reports adds and changes. Older pages fetched
        // by the scroll listener are read once and get no later updates from here.
        CommonClass.chatNormalRef.child(chatId).limitToLast(20).addChildEventListener(eventListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // userScrolled is set only by a finger drag, so the programmatic scroll after a page
            // loads cannot start another fetch.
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
                scrollOutitems = layoutManager.findFirstCompletelyVisibleItemPosition();
                // load older messages when the user scrolls to the top
                if (userScrolled && scrollOutitems == 0 && modelArrayList.size() > 9) {
                    // Cleared before the query, so scroll events that arrive during the fetch do
                    // not start a second one. Paging needs more than 9 loaded messages, so a
                    // shorter chat never pages.
                    userScrolled = false;
                    progressBar.setVisibility(View.VISIBLE);
                    // Orders by the id field and ends at the oldest loaded id, inclusive. If the
                    // oldest shown id is K, the result holds up to 19 older messages plus K
                    // itself.
                    CommonClass.chatNormalRef.child(chatId).orderByChild("id").endAt(modelArrayList.get(0).getId()).limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            ArrayList<ChatModel> chatModels = new ArrayList<>();
                            for (DataSnapshot messageSnapshot : snapshot.getChildren()) {
                                ChatModel model = messageSnapshot.getValue(ChatModel.class);
                                chatModels.add(model);
                            }
                            // the last entry is the message already shown at the top
                            for (int i = chatModels.size() - 2; i >= 0; i--) {
                                // Walking backward and inserting at index 0 keeps chronological
                                // order. Entries 18, 17 … 0 each go to the front, so entry 0 ends
                                // up first and 19 new rows are added.
                                modelArrayList.add(0, chatModels.get(i));
                            }
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            if (chatModels.size() > 8) {
                                // With 20 fetched, 19 rows were inserted above the old top
                                // message, so scrolling to position 20 keeps the reader near where
                                // they were instead of at row 0.
                                recyclerView.scrollToPosition(chatModels.size());
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the image URL in a full-width dialog. Glide loads it asynchronously and shows
     * placeholder drawables while loading or after a failed load.
     */
    private void openImage(String imagePath) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_image_preview);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        ImageView imgShow = dialog.findViewById(R.id.imgPreview);
        try {
            Glide.with(activity).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.place_holder_wait).error(R.drawable.place_holder_error)).load(imagePath).into(imgShow);
        } catch (Exception e) {
            Log.e("image aadhr ", e.getMessage());
        }
    }

    /**
     * Passes the local file path to Play_Audio_F under the key "path" and swaps it into
     * mainLayout. Adding the transaction to the back stack lets Back return to the chat.
     */
    public void OpenAudio(String path) {
        Play_Audio_F fragment = new Play_Audio_F();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainLayout, fragment).commit();
    }

    public void download_audio(ChatModel chatModel) {
        direct = new File(audioDirectory);
        // The download is saved as <message id>.mp3 in audioDirectory, the same name the click
        // handler checks, so later taps play the cached file instead of downloading again.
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
                        // Only refreshes the list after the file lands; nothing starts playing
                        // automatically.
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
        imgSend.setOnClickListener(view -> {                           //on Click send Button
            // sendMessage runs only when CommonClass.statementNumberCheck accepts the field's
            // contents.
            if (CommonClass.statementNumberCheck(edtMessage, activity)) {
                sendMessage();
            }
        });

        //on Click send Image or select image
        findViewById(R.id.imgPicturs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionGallry();
            }
        });
        // Set here so that a release before any accepted press still has a time to compare
        // against.
        mikeTouchtime = System.currentTimeMillis();
        findViewById(R.id.imgRecord).setOnTouchListener((view, motionEvent) -> {
            // Returning true on press claims the gesture, so the matching ACTION_UP reaches this
            // listener. When a permission is missing, the check methods launch the request
            // themselves and return false.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (check_Recordpermission() && check_writeStoragepermission()) {
                    mikeTouchtime = System.currentTimeMillis();
                    sendAudio.Runbeep("start");
                    Toast.makeText(activity, "Recording...", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return false;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // A release within 4000 ms calls stop_timer instead of stopRecording. Pressing at
                // t=10000 and releasing at t=12500 gives 14000 > 12500, so the hold is rejected;
                // releasing at t=14500 reaches stopRecording.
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

    private void sendMessage() {

        // Trimmed, so a message of only spaces counts as empty and is rejected below.
        String mesg = edtMessage.getText().toString().trim();
        if (TextUtils.isEmpty(mesg)) {
            edtMessage.setError("Enter Message");
            edtMessage.requestFocus();
            return;
        }
        // Cleared before the writes, so the field is ready for the next message at once.
        edtMessage.setText(null);
        //sendNotification
        sendNotificationToUser(getString(R.string.chatMesg1) + " " + userModel.getName());
        // push().getKey() only generates a unique key on the device. The message is stored under
        // chatId with that key, and the same key is kept as the model's id, which paging orders
        // by.
        String messageId = CommonClass.chatNormalRef.push().getKey();
        // The millisecond time is stored as a string and is also the field onChildChanged uses to
        // find a message again.
        String timeStampString = String.valueOf(System.currentTimeMillis());
        ChatModel model = new ChatModel(messageId, mesg, senderId, receiverId, "Message", timeStampString);
        CommonClass.chatNormalRef.child(chatId).child(messageId).setValue(model);
        // addInbox writes this text and time as the conversation summary on both users' inbox
        // nodes.
        addInbox(new InboxModel(mesg, timeStampString, null));
    }

    private void sendNotificationToUser(String mesg) {
        Log.e("devlog ", "recevier notification id " + receiverId);
        // Reads the receiver's stored token once and builds the notification and data payloads
        // only if a token exists. The send is not awaited, and its result only produces a log line
        // on success.
        CommonClass.tokenRef.child(receiverId).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String token = snapshot.getValue(String.class);
                    NotificationModel notificationModel = new NotificationModel(getString(R.string.app_name), mesg, getString(R.string.activity2));
                    DataModel dataModel = new DataModel(getString(R.string.app_name), mesg, getString(R.string.type4));
                    RootModel rootModel = new RootModel(token, notificationModel, dataModel);
                    WebServiceCaller.getClient().sendNotification(rootModel).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                Log.e("devlog", "Successfully notification send by using retrofit.");
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void initViews() {
        // The user saved under "saveUser" supplies the name shown in notifications and the uid
        // that addInbox reads the count with.
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
        senderId = getIntent().getStringExtra("senderId");
        receiverId = getIntent().getStringExtra("receiverId");
        recevierName = getIntent().getStringExtra("receiverName");
        chatId = getIntent().getStringExtra("proposalId");
        edtMessage = findViewById(R.id.edtMessage);
        imgSend = findViewById(R.id.imgSend);
        progressBar = findViewById(R.id.progressBar);
        llHandle = findViewById(R.id.llHandle);
        progressBar.setVisibility(View.GONE);
        llHandle.setVisibility(View.GONE);
        // Builds <external storage>/<app name>/<audioKey>/ as the cache folder for received audio.
        audioDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + CommonClass.audioKey + "/";
        // SendAudio gets the message field and the same chat, sender and receiver ids that text
        // messages use.
        sendAudio = new SendAudio(activity, edtMessage, chatId, senderId, receiverId, null);
        progressDialog = CommonClass.progressDialog(activity);
    }

    private void toolbarSetup() {
        TextView txtTitle = findViewById(R.id.tvTitle);
        txtTitle.setText(recevierName);
        findViewById(R.id.imgBack).setOnClickListener(view -> {
            onBackPressed();
        });
    }


    private void requestPermissionGallry() {
        // On API 23 and above, camera and storage are requested together, and the picker opens
        // from onRequestPermissionsResult. Older versions grant permissions at install time, so
        // the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            //Picture Mangager
            CommonClass.pictureDialog(this);         //OPEN Dialog for select Photo
        }

    }


    @Override
    protected void onDestroy() {
        // Built with the same path and limit as the query in retriveChat, so it detaches that
        // listener. Otherwise the listener would keep changing the list after the activity is
        // gone.
        CommonClass.chatNormalRef.child(chatId).limitToLast(20).removeEventListener(eventListener);
        queryMesgCount.removeEventListener(mesgCountListener);
        super.onDestroy();
    }

    private boolean check_writeStoragepermission() {
        // Returns true only if storage access is already granted. Otherwise it starts the request
        // and returns false, so the user has to press the mic again after answering.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission_write_data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
            return false;
        }
    }


    public boolean check_Recordpermission() {
        // Same pattern for microphone access. The answer arrives under permission_Recording_audio,
        // which onRequestPermissionsResult does not act on, so recording starts only on a later
        // press.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, permission_Recording_audio);
        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can return no results, and in that case nothing happens.
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_WRITE_PERMISSION) {
                // Indexes follow the order of the request in requestPermissionGallry: 0 is camera
                // and 1 is storage.
                boolean permissionToCamera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean permissionToStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (permissionToCamera && permissionToStorage) {
                    CommonClass.pictureDialog(activity);
                } else {
                    // Unless both are granted, an indefinite Snackbar offers ENABLE, which sends
                    // the same request again.
                    View rootLayout = activity.findViewById(android.R.id.content);
                    Snackbar.make(rootLayout, "Please Grant Permissions to select photos",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissionGallry();
                                }
                            }).show();
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 56: photo taken with the camera, 57: photo picked from the gallery
        if (requestCode == CommonClass.REQUEST_IMAGE_CAMERA && resultCode == RESULT_OK) {
            uploadImage();
        }
        // uploadImage always reads CommonClass.image_URI. Only this gallery branch sets it here,
        // from the result Intent.
        if (requestCode == CommonClass.REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            CommonClass.image_URI = data.getData();
            uploadImage();
        }
    }

    private void uploadImage() {
        // The picture is compressed first, and the resulting file path is what gets uploaded.
        String filePath = new CompressImage(activity).compressImage(CommonClass.image_URI);
        MediaManager.get().upload(filePath).option("resource_type", "image").callback(new UploadCallback() {
            @Override
            public void onStart(String requestId) {
            }

            @Override
            public void onProgress(String requestId, long bytes, long totalBytes) {
                // A fraction from 0 to 1; for example, 250000 of 1000000 bytes logs 0.25.
                double progress = (double) bytes / totalBytes;
                Log.e("devlog ", "progress video " + progress);
            }

            @Override
            public void onSuccess(String requestId, Map resultData) {
                // The image message is written only after the upload succeeds. The returned url
                // becomes its url field, and the key and timestamp follow the same scheme as text
                // messages.
                String url = String.valueOf(resultData.get("url"));
                Log.e("devlog ", "sucess " + url);
                String messageId = CommonClass.chatNormalRef.push().getKey();
                String timeStampString = String.valueOf(System.currentTimeMillis());
                ChatModel model = new ChatModel(messageId, null, url, senderId, receiverId, "Image", timeStampString);
                CommonClass.chatNormalRef.child(chatId).child(messageId).setValue(model);
                // The inbox summary shows the imageMesg string instead of the URL.
                addInbox(new InboxModel(getString(R.string.imageMesg), timeStampString, null));
            }


            @Override
            public void onError(String requestId, ErrorInfo error) {
                Log.e("devlog ", "error video " + error.getCode());
                Toast.makeText(activity, "Error " + error.getCode(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReschedule(String requestId, ErrorInfo error) {
                Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
            }
        }).dispatch();
    }

    public void addInbox(InboxModel inboxModel) {
        // Reads the receiver's unread count for this conversation once, then writes the summary to
        // both sides inside the callback, so both writes wait for the read.
        CommonClass.inboxNormalRef.child(receiverId).child(userModel.getUid()).child("mesgCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Starts at 1 for a first unread message. A stored "4" becomes 5; the count is
                // kept as a string on both read and write.
                int count = 1;
                if (snapshot.exists()) {
                    Log.e("devlog ", "count exits");
                    String mesgCount = snapshot.getValue(String.class);
                    if (mesgCount != null) {
                        count = Integer.parseInt(mesgCount) + 1;
                    }

                }

                DatabaseReference senderRef = CommonClass.inboxNormalRef.child(senderId).child(receiverId);
                DatabaseReference receiverRef = CommonClass.inboxNormalRef.child(receiverId).child(senderId);
                // Stores the chat id in each inbox entry, so the entry records which message list
                // it belongs to.
                inboxModel.setChatId(chatId);
                // Written before setMesgCount changes the same object. This order is what keeps
                // the new count off the sender's copy.
                senderRef.setValue(inboxModel);
                // only the receiver's inbox entry carries the unread count
                inboxModel.setMesgCount(String.valueOf(count));
                receiverRef.setValue(inboxModel);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
