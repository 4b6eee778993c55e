/*
 * Walks a customer through posting a job, then checks what lands in the database and which
 * businesses get a push. signInAndPick stores the customer and the chosen subcategory with its
 * type in shared preferences, and business seeds a profile plus a push token for each business.
 * media and path put files into the media store and locate them on disk, so that assertStored can
 * compare stored URLs byte for byte. The full flow runs AddNewJobActivity, TimeSloteActivity,
 * AddressActivity and PostSuccessActivity, each started from the intent the previous screen fired.
 * The shorter tests seed what the earlier steps save and start only the last screen or the photo
 * picker.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.GalleryCustomAdapter;
import com.alvanex.activity.AddNewJobActivity;
import com.alvanex.activity.AddressActivity;
import com.alvanex.activity.PostSuccessActivity;
import com.alvanex.activity.TimeSloteActivity;
import com.alvanex.model.AddressModel;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Post a job with photos, video, document, time slot and address; matching businesses get a push. */
public class PostJobTest extends AppTest {

    /**
     * Coordinates are "lat,lng" strings. NEAR is about 0.02 degrees of latitude from HERE and FAR
     * about 0.23, so a Nearby post reaches NEAR and not FAR in the first test.
     */
    private static final String HERE = "12.9716,77.5946", NEAR = "12.99,77.60", FAR = "13.20,77.70";

    private static MySharedPref pref() {
        return MySharedPref.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * type is the subcategory's type, such as "Nearby", "Within City" or "Virtual". It is copied
     * into the post and decides which businesses are matched.
     */
    private static void signInAndPick(String type) {
        UserModel user = new UserModel("Asha", "asha@mail.com", "+919876543210", true);
        user.setUid("u1");
        pref().saveUser(user, "saveUser");
        CategoryModel sub = new CategoryModel();
        sub.setId("sc1");
        sub.setName("Deep Cleaning");
        sub.setType(type);
        pref().saveCategory(sub, "saveSubCategory");
    }

    /** A business profile with the subcategory entry (null: none) and its push token. */
    private static void business(String id, String uid, String latLng, String city, Boolean category) {
        // Category maps sc1 to true or false, and null leaves the map out. The token is stored
        // under the profile's uid rather than its id, and pushes carry "tok-" plus that uid, so
        // the tests identify businesses by token.
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", uid);
        profile.put("latLng", latLng);
        profile.put("city", city);
        if (category != null) {
            profile.put("Category", new HashMap<>(Map.of("sc1", category)));
        }
        put("BusinessProfile/" + id, profile);
        put("Token/" + uid + "/token", "tok-" + uid);
    }

    /** Adds a file to the device's media store, as the camera or a download would. */
    private static Uri media(Uri collection, String name, String mime, String content) throws Exception {
        // Inserts a row with a name and MIME type, then writes content to the file path the media
        // store gave that row, creating its folders first so the write can succeed.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
        File file = path(uri);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return uri;
    }

    private static File path(Uri uri) {
        // Reads the row's DATA column, which holds the file path; try-with-resources closes the
        // cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    private static void assertStored(String url, File source) throws Exception {
        // The stored value is parsed as a URL and only its path is read, which must hold the same
        // bytes as the source file.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
    }

    private static void layOut(RecyclerView list) {
        // EXACTLY specs of 1000 by 2000 fix the list's size, so the layout creates holders for the
        // first positions before findViewHolderForAdapterPosition reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private static void choose(Activity activity, int id, Intent result) {
        // The click makes the activity start a picker. The result is delivered with RESULT_OK for
        // that exact intent, and idle() lets the activity handle it.
        click(activity, id);
        Shadows.shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, result);
        idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postedJobIsSavedWithItsMediaAndNearbyBusinessIsNotified() throws Exception {
        // The type is Nearby and the saved address a1 sits at HERE. b1 is NEAR and b2 FAR, both in
        // the same city and both offering sc1, so only b1 should be pushed.
        signInAndPick("Nearby");
        put("Address/a1", new AddressModel("MG Road", "Bengaluru", "Near park", "Home", HERE, "u1"));
        business("b1", "v1", NEAR, "Bengaluru", true);
        business("b2", "v2", FAR, "Bengaluru", true);
        File photo1 = path(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg", "image/jpeg", "photo one"));
        File photo2 = path(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p2.jpg", "image/jpeg", "photo two"));
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d.pdf");
        Files.write(doc.toPath(), "%PDF document".getBytes());

        AddNewJobActivity job = start(AddNewJobActivity.class);
        // With an empty title, Next only sets the error on the title field and starts no screen.
        click(job, R.id.tvNext);
        assertEquals("Enter a title", ((EditText) job.findViewById(R.id.edtTitle)).getError().toString());
        assertNull(Shadows.shadowOf(job).getNextStartedActivity());

        // Photos: the permission is granted, two gallery rows are ticked, "Done" closes the grid.
        click(job, R.id.tvAddPhotos);
        // The grant is delivered straight to the activity, after which the gallery grid lists the
        // media store's images.
        job.onRequestPermissionsResult(40, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView gallery = job.findViewById(R.id.recyclerViewGallery);
        layOut(gallery);
        for (int i = 0; i < 2; i++) {
            gallery.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cbSelect).performClick();
        }
        click(job, R.id.tvAddPhotos);
        // imageListArray is static and ends up holding both files' paths; comparing sets ignores
        // their order.
        assertEquals(new HashSet<>(Arrays.asList(photo1.getPath(), photo2.getPath())), new HashSet<>(GalleryCustomAdapter.imageListArray));

        // Video from the gallery (added now: Robolectric's media store lists videos among images too), then a document.
        Uri videoUri = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", "video bytes");
        File video = path(videoUri);
        // The video button asks for the camera and storage permissions. Once both are granted, a
        // dialog offers sources, and item 1 is answered with the video's URI.
        job.findViewById(R.id.llVideo).performClick();
        job.onRequestPermissionsResult(41, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Shadows.shadowOf(job).receiveResult(next(job), Activity.RESULT_OK, new Intent().setData(videoUri));
        // The document comes back as a file URI of the app-private PDF written above.
        choose(job, R.id.llDocument, new Intent().setData(Uri.fromFile(doc)));
        assertEquals("Video added", text(job.getWindow().getDecorView(), R.id.tvVideo));
        assertEquals("Document added", text(job.getWindow().getDecorView(), R.id.tvDocument));

        type(job, R.id.edtTitle, "Clean my flat");
        type(job, R.id.edtDesc, "Two rooms and a kitchen");
        click(job, R.id.tvNext);

        TimeSloteActivity slot = start(TimeSloteActivity.class, next(job));
        // Next year keeps the date ahead of today whenever the test runs. DatePicker months start
        // at 0, so month 5 is June and the slot reads "15/6/" plus the year; 14:30 is written as
        // "02:30 PM".
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePicker) slot.findViewById(R.id.datePicker)).updateDate(year, 5, 15);
        TimePicker time = slot.findViewById(R.id.timePicker);
        time.setHour(14);
        time.setMinute(30);
        click(slot, R.id.tvNext);

        AddressActivity address = start(AddressActivity.class, next(slot));
        RecyclerView rows = address.findViewById(R.id.recyclerView);
        layOut(rows);
        // Tapping the first saved address selects it, and only then must Next be shown and
        // enabled.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(address.findViewById(R.id.btnNext).isShown() && address.findViewById(R.id.btnNext).isEnabled());
        click(address, R.id.btnNext);

        PostSuccessActivity done = start(PostSuccessActivity.class, next(address));
        // Two seconds of main-looper time let the success screen's delayed work run before the
        // thank-you dialog is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(done.getString(R.string.thankyouMesg),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Exactly one post must exist, and its fields gather every step: title and description,
        // the slot, the address's first and third values joined by a comma, its latLng and city,
        // and the subcategory id and type.
        Map<String, Object> posts = map("Post");
        assertEquals(1, posts.size());
        Map<String, Object> post = (Map<String, Object>) posts.values().iterator().next();
        assertEquals("Clean my flat", post.get("title"));
        assertEquals("Two rooms and a kitchen", post.get("desc"));
        assertEquals("15/6/" + year + ",02:30 PM", post.get("slote"));
        assertEquals("MG Road,Near park", post.get("address"));
        assertEquals(HERE, post.get("latLng"));
        assertEquals("Bengaluru", post.get("city"));
        assertEquals("sc1", post.get("sCatId"));
        assertEquals("Nearby", post.get("type"));
        assertEquals("u1", post.get("uid"));
        assertEquals(true, post.get("statusA"));
        // No vendor is saved in this test, so the post type is "globle"; the next test shows
        // "single" once a vendor is saved.
        assertEquals("globle", post.get("postType"));
        Set<String> photos = new HashSet<>();
        // Each image URL is read back as a file and its text collected in a set, so neither the
        // keys nor the order matter.
        for (Object url : ((Map<String, Object>) post.get("Images")).values()) {
            photos.add(new String(Files.readAllBytes(new File(Uri.parse((String) url).getPath()).toPath())));
        }
        assertEquals(new HashSet<>(Arrays.asList("photo one", "photo two")), photos);
        assertStored((String) post.get("videoUrl"), video);
        assertStored((String) post.get("docUrl"), doc);

        // The only push goes to b1's token. A null from the following nextPush shows that b2, at
        // FAR, got none.
        RecordedRequest push = nextPush();
        JsonObject body = JsonParser.parseString(push.getBody().readUtf8()).getAsJsonObject();
        assertEquals("tok-v1", body.get("to").getAsString());
        assertEquals("Alvanex", body.getAsJsonObject("notification").get("title").getAsString());
        assertEquals(done.getString(R.string.newJobMegs), body.getAsJsonObject("notification").get("body").getAsString());
        assertEquals("newJob", body.getAsJsonObject("data").get("type").getAsString());
        assertNull(nextPush());
    }

    /** Starts the last posting step with what the earlier steps saved; returns the tokens pushed to. */
    private Set<String> postAndCollectPushes(String type) throws Exception {
        // Saving these preference keys lets PostSuccessActivity post on its own, with a fixed slot
        // and an address at HERE.
        signInAndPick(type);
        pref().saveData("saveTitle", "Fix a tap");
        pref().saveData("saveDecs", "Kitchen tap leaks");
        pref().saveData("selectDateTime", "1/1/2030,10:00 AM");
        pref().saveData("selectAddress", "MG Road,Near park");
        pref().saveData("slectedAddressLatlng", HERE);
        pref().saveData("slectedAddressCity", "Bengaluru");
        start(PostSuccessActivity.class);
        Set<String> tokens = new HashSet<>();
        // Pushes are read until nextPush gives null, so a second call starts from an empty queue
        // and sees only its own post's pushes.
        for (RecordedRequest push; (push = nextPush()) != null; ) {
            tokens.add(JsonParser.parseString(push.getBody().readUtf8()).getAsJsonObject().get("to").getAsString());
        }
        return tokens;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachJobTypeNotifiesOnlyMatchingBusinesses() throws Exception {
        // These static fields keep their values between tests in one run. Clearing them keeps
        // media chosen in another test out of the posts made here.
        AddNewJobActivity.outputFile = null;
        AddNewJobActivity.docUri = null;
        GalleryCustomAdapter.imageListArray.clear();
        business("near", "v1", NEAR, "Bengaluru", true);
        business("farSameCity", "v2", FAR, "Bengaluru", true);
        business("farOtherCity", "v3", FAR, "Mysuru", true);
        business("noCity", "v4", FAR, "", true);
        business("offCategory", "v5", NEAR, "Bengaluru", false);
        business("noCategory", "v6", NEAR, "Bengaluru", null);
        business("own", "u1", NEAR, "Bengaluru", true);

        // For Within City, v1 and v2 share the post's city whatever their distance. Left out are
        // v3 in another city, v4 with an empty city, v5 with sc1 set false, v6 with no category
        // and the customer's own profile.
        assertEquals(Set.of("tok-v1", "tok-v2"), postAndCollectPushes("Within City"));

        // An invited vendor makes the post "single" for that vendor; matching still goes by type.
        UserModel vendor = new UserModel("Ravi", "ravi@mail.com", "+911234567890", true);
        vendor.setUid("v3");
        pref().saveUser(vendor, "saveVenderDetails");
        // The first post is removed so that map("Post") holds only the Virtual post read below.
        put("Post", null);
        // Virtual ignores the city, which adds v3 and v4, but it still needs sc1 set true and
        // still leaves out the customer's own profile.
        assertEquals(Set.of("tok-v1", "tok-v2", "tok-v3", "tok-v4"), postAndCollectPushes("Virtual"));
        Map<String, Object> post = (Map<String, Object>) map("Post").values().iterator().next();
        assertEquals("single", post.get("postType"));
        assertEquals("v3", post.get("vid"));
    }

    @Test
    public void aPhotoTakenOffTheChoiceIsUntickedInTheGalleryAndCanBeTickedAgain() throws Exception {
        signInAndPick("Nearby");
        File photo1 = path(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg", "image/jpeg", "photo one"));
        File photo2 = path(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p2.jpg", "image/jpeg", "photo two"));
        AddNewJobActivity job = start(AddNewJobActivity.class);
        RecyclerView gallery = job.findViewById(R.id.recyclerViewGallery);
        // The grid is filled and two photos are ticked and taken, as in the full flow.
        click(job, R.id.tvAddPhotos);
        job.onRequestPermissionsResult(40, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        layOut(gallery);
        for (int i = 0; i < 2; i++) {
            gallery.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cbSelect).performClick();
        }
        click(job, R.id.tvAddPhotos);

        // One of the two chosen photos is taken off, then the gallery is opened again.
        RecyclerView chosen = job.findViewById(R.id.recyclerView);
        layOut(chosen);
        // imgCancel on the first chosen thumbnail removes that photo from the choice.
        chosen.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCancel).performClick();
        click(job, R.id.tvAddPhotos);
        job.onRequestPermissionsResult(40, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        layOut(gallery);
        // Exactly one gallery row must come back unticked: the loop fails on a second unticked
        // box, and the check after it fails if there is none.
        CheckBox unticked = null;
        for (int i = 0; i < 2; i++) {
            CheckBox box = gallery.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cbSelect);
            if (!box.isChecked()) {
                assertNull("two rows are unticked", unticked);
                unticked = box;
            }
        }
        assertNotNull("the photo taken off is still ticked", unticked);
        // Ticking it again must bring both paths back into imageListArray.
        unticked.performClick();
        assertEquals(new HashSet<>(Arrays.asList(photo1.getPath(), photo2.getPath())), new HashSet<>(GalleryCustomAdapter.imageListArray));
    }
}
