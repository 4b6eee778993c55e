/*
 * Robolectric tests for ChatNormalActivity between customer c1 (Asha) and vendor v1 (Ravi). The
 * @Before method seeds both users and the vendor's push token and makes every media clip last 500
 * ms. openChat signs a user in and starts the chat with the extras for chat1; rows lays the
 * message list out so its rows can be read, and send types into the message box and taps send. The
 * tests follow what a message writes under ChatNormal/chat1 and InboxNormal, the push it sends,
 * how photos and voice clips travel, how older messages page in, and that releasing the mic early
 * leaves no recorder.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.chatting.Audio.Play_Audio_F;
import com.alvanex.chatting.Audio.SendAudio;
import com.alvanex.chatting.ChatModel;
import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A customer chats with a vendor (text, photo, voice, older messages). */
public class ChatTest extends AppTest {
    @Before
    public void customerAndVendor() {
        put("Users/c1", user("c1", "Asha"));
        put("Users/v1", user("v1", "Ravi"));
        put("Token/v1/token", "tok-v1");
        // the device's media: every sound or recording plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static UserModel user(String uid, String name) {
        // The email is the lower-cased name at mail.com, and the phone ends in the uid's length,
        // so c1 and v1 both get +919876543212.
        UserModel user = new UserModel(name, name.toLowerCase() + "@mail.com", "+91987654321" + uid.length(), true);
        user.setUid(uid);
        return user;
    }

    /** Opens the chat as the given user, with the extras the vendor list and the inbox pass. */
    private ChatNormalActivity openChat(String me, String other, String otherName) {
        // The opening user is saved under "saveUser" before the start; any id other than c1 is
        // named Ravi.
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user(me, me.equals("c1") ? "Asha" : "Ravi"), "saveUser");
        // proposalId names the chat, so every message lands under ChatNormal/chat1.
        Intent intent = new Intent().putExtra("senderId", me).putExtra("receiverId", other)
                .putExtra("receiverName", otherName).putExtra("proposalId", "chat1");
        return start(ChatNormalActivity.class, intent);
    }

    static RecyclerView rows(Activity chat) {
        RecyclerView rv = chat.findViewById(R.id.recyclerView);
        // A 20000 px tall layout binds every row, since findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 20000);
        return rv;
    }

    static View row(Activity chat, int position) {
        return rows(chat).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void send(Activity chat, String message) {
        type(chat, R.id.edtMessage, message);
        click(chat, R.id.imgSend);
    }

    @Test
    public void textMessageReachesBothInboxesTheVendorsChatAndOnePush() throws Exception {
        ChatNormalActivity customer = openChat("c1", "v1", "Ravi");
        send(customer, "Is the tap fixed?");

        Map<String, Object> messages = map("ChatNormal/chat1");
        assertEquals(1, messages.size());
        assertEquals("Is the tap fixed?", text(row(customer, 0), R.id.tvMesg));
        // The sender's inbox gets the last message, while the receiver's inbox gets the chat id
        // and an unread count stored as a string; the sender's own entry has no count.
        assertEquals("Is the tap fixed?", get("InboxNormal/c1/v1/lastMesg"));
        assertEquals("chat1", get("InboxNormal/v1/c1/chatId"));
        assertEquals("1", get("InboxNormal/v1/c1/mesgCount"));
        assertNull(get("InboxNormal/c1/v1/mesgCount"));
        RecordedRequest push = nextPush();
        // Each message sends one push, to v1's token.
        assertTrue(push.getBody().readUtf8().contains("\"to\":\"tok-v1\""));
        assertNull(nextPush());

        send(customer, "Please reply");
        // The second message raises the count from "1" to "2"; its push is taken off the queue so
        // later checks start clean.
        assertEquals("2", get("InboxNormal/v1/c1/mesgCount"));
        nextPush();

        // Opening the chat as v1 lists both messages and clears v1's unread count.
        ChatNormalActivity vendor = openChat("v1", "c1", "Asha");
        assertEquals(2, rows(vendor).getAdapter().getItemCount());
        assertEquals("Is the tap fixed?", text(row(vendor, 0), R.id.tvMesg));
        assertNull(get("InboxNormal/v1/c1/mesgCount"));

        send(vendor, "Yes, done");
        // The customer's screen, still open, receives the vendor's reply as its third row.
        assertEquals(3, rows(customer).getAdapter().getItemCount());
        assertEquals("Yes, done", text(row(customer, 2), R.id.tvMesg));
        // the customer's chat is open, so the count on the customer's side is cleared at once
        assertNull(get("InboxNormal/c1/v1/mesgCount"));
    }

    @Test
    public void emptyOrPhoneNumberMessageIsNotSent() throws Exception {
        ChatNormalActivity chat = openChat("c1", "v1", "Ravi");
        // Blank text and text holding a phone number are both refused with an error on the box;
        // nothing is written and no push is sent.
        send(chat, "   ");
        assertEquals("Enter Message", ((EditText) chat.findViewById(R.id.edtMessage)).getError().toString());
        send(chat, "call me on 98765 43210");
        assertEquals("Sharing phone numbers is not allowed",
                ((EditText) chat.findViewById(R.id.edtMessage)).getError().toString());
        assertNull(get("ChatNormal"));
        assertNull(get("InboxNormal"));
        assertNull(nextPush());
    }

    @Test
    public void photoMessageIsUploadedAndShownAsAnImage() throws Exception {
        ChatNormalActivity chat = openChat("c1", "v1", "Ravi");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.imgPicturs);
        // Robolectric shows no permission dialog, so the result is delivered by hand with both
        // permissions granted.
        chat.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, 0});
        // The second item of the chooser dialog leads to an ACTION_PICK request, checked next.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = new File(chat.getCacheDir(), "tap.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG is written so the picked file can be decoded and uploaded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo is returned as the result of the pick request; idle lets the upload and the
        // write finish.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        @SuppressWarnings("unchecked")
        Map<String, Object> message = (Map<String, Object>) map("ChatNormal/chat1").values().iterator().next();
        assertEquals("Image", message.get("type"));
        // The stored url is a file path that exists, and the receiver's inbox shows the image
        // placeholder string instead of text.
        assertTrue(new File(Uri.parse((String) message.get("url")).getPath()).exists());
        assertNotNull(row(chat, 0).findViewById(R.id.chatimage));
        assertEquals(chat.getString(R.string.imageMesg), get("InboxNormal/v1/c1/lastMesg"));
    }

    @Test
    @Config(instrumentedPackages = "com.alvanex.chatting") // the screen's clock is then Robolectric's
    public void voiceMessageIsRecordedUploadedAndPlayed() throws Exception {
        ChatNormalActivity chat = openChat("c1", "v1", "Ravi");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View mic = chat.findViewById(R.id.imgRecord);
        // Pressing the mic starts the recording, and the looper then moves five seconds of
        // Robolectric time forward.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // held for five seconds
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // what the device's microphone would have written
        try (FileOutputStream out = new FileOutputStream(new File(chat.getExternalCacheDir(), "audiorecordtest.mp3"))) {
            // Four bytes stand for a recording, so the later download is complete once the saved
            // file reaches four bytes.
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The release event carries the current uptime, so the screen sees how long the mic was
        // held.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        idle();

        @SuppressWarnings("unchecked")
        Map<String, Object> message = (Map<String, Object>) map("ChatNormal/chat1").values().iterator().next();
        assertEquals("Audio", message.get("type"));
        assertTrue(new File(Uri.parse((String) message.get("url")).getPath()).exists());
        assertEquals(chat.getString(R.string.audioMesg), get("InboxNormal/v1/c1/lastMesg"));

        // the first tap downloads the clip, the next one plays it
        row(chat, 0).findViewById(R.id.audio_bubble).performClick();
        // The download goes to <app name>/Audio/<message id>.mp3 under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), chat.getString(R.string.app_name) + "/Audio/" + message.get("id") + ".mp3");
        // The download runs off the main thread in real time, so the test polls up to 50 times
        // every 100 ms, at most about 5 s, then waits once more and idles to deliver the
        // completion.
        for (int i = 0; i < 50 && saved.length() < 4; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(100);
        idle();
        // With the file now present, the second tap opens Play_Audio_F in mainLayout.
        row(chat, 0).findViewById(R.id.audio_bubble).performClick();
        idle();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof Play_Audio_F);
    }

    @Test
    public void olderMessagesLoadTwentyAtATimeOnScrollingUp() {
        // Seeds m10 to m34, 25 messages timed 1600000000010 to 1600000000034; starting i at 10
        // keeps every time the same length.
        for (int i = 10; i < 35; i++) {
            String id = "m" + i;
            put("ChatNormal/chat1/" + id, new ChatModel(id, "message " + i, "v1", "c1", "Message", "16000000000" + i));
        }
        ChatNormalActivity chat = openChat("c1", "v1", "Ravi");
        // The first load shows 20 rows with the first row not fully visible, so the list opens
        // scrolled toward its end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = chat.findViewById(R.id.recyclerView);
        LinearLayoutManager layout = (LinearLayoutManager) rv.getLayoutManager();
        assertEquals(20, rv.getAdapter().getItemCount());
        assertTrue(layout.findFirstCompletelyVisibleItemPosition() > 0);

        // the user drags the list down to its top
        long t = SystemClock.uptimeMillis();
        // The drag moves from y 10 to 3000 in 20 px steps, pulling the list to its top; that loads
        // the 5 remaining older messages and puts message 10, the oldest, at row 0.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y < 3000; y += 20) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 3000, 0));
        idle();
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals("message 10", text(row(chat, 0), R.id.tvMesg));
    }

    @Test
    @Config(instrumentedPackages = "com.alvanex.chatting") // the screen's clock is then Robolectric's
    public void micLetGoDuringTheStartBeepLeavesTheMicrophoneFree() throws Exception {
        ChatNormalActivity chat = openChat("c1", "v1", "Ravi");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View mic = chat.findViewById(R.id.imgRecord);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // let go while the half-second start beep still plays
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // The clock then runs 31 seconds, so any start queued after the release would already have
        // run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // no recorder was started after the cancel, so none holds the microphone
        Field sendAudio = ChatNormalActivity.class.getDeclaredField("sendAudio");
        sendAudio.setAccessible(true);
        Field recorder = SendAudio.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        assertNull(recorder.get(sendAudio.get(chat)));
        assertNull(get("ChatNormal"));
    }
}
