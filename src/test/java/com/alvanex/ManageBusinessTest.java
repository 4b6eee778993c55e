/*
 * End-to-end Robolectric tests of a business owner's screens. The flow goes from the home profile
 * sheet to ProfileBusinessActivity, then on to EditBusinessProfileActivity,
 * EditBusinessCategoryActivity and Maps_2Activity, checking each write under BusinessProfile/b1. A
 * photo and a video are added by inserting real files into Robolectric's media store and answering
 * the permission callback, the chooser dialog and the pick result in order. BusinessAccountTest's
 * helpers sign in a user with services, pick a service and place the map. The other tests check
 * that a valid email is saved verbatim and that a destroyed profile stops updating its lists.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.EditBusinessCategoryActivity;
import com.alvanex.activity.EditBusinessProfileActivity;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.ProfileBusinessActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner manages the business: details, services, location, a photo and a video. */
public class ManageBusinessTest extends AppTest {

    /** Saves a file into the device's media store, as a camera app would, and returns its content Uri. */
    private static Uri inGallery(Activity activity, Uri collection, String name, int size) throws Exception {
        // Inserts a media row, then reads its DATA column to learn the backing file path. It
        // writes size zero bytes there, so the file exists with the stated size before any read.
        // The cursor is closed before writing.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.SIZE, size);
        Uri uri = activity.getContentResolver().insert(collection, values);
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Read the file directly: the provider's file descriptors need java.io opened to Robolectric.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** Taps add, allows the permissions, picks "Gallery" and returns the picked item. */
    private static void addFromGallery(ProfileBusinessActivity profile, int addButton, int permissionCode, Uri picked) {
        // The steps must follow this order: tap add, grant both permissions through the screen's
        // own callback with its request code, choose item 1 of the chooser, expect ACTION_PICK,
        // return the picked Uri as result data, then idle so the upload finishes.
        click(profile, addButton);
        profile.onRequestPermissionsResult(permissionCode,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = next(profile);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    private static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void ownerEditsDetailsServicesLocationAndAddsMedia() throws Exception {
        // s1 is the signed-in user's Plumbing service, marked true under the business's Category
        // map.
        BusinessAccountTest.signedInUserWithServices();
        Map<String, Object> business = new HashMap<>();
        business.put("uid", "u1");
        business.put("name", "Asha Services");
        business.put("email", "biz@mail.com");
        business.put("number", "+919000000001");
        business.put("address", "Kothrud,Near Park,Pune,411038");
        business.put("latLng", "18.53,73.86");
        business.put("Category", Collections.singletonMap("s1", true));
        put("BusinessProfile/b1", business);
        // Reviews received: a rated proposal counts, a merely sent one does not.
        Map<String, Object> rated = new HashMap<>();
        rated.put("businessId", "b1");
        rated.put("uid", "u2");
        rated.put("rating", 4.0);
        rated.put("review", "Quick fix");
        rated.put("ratingTime", "1700000000000");
        put("Proposal/p1", rated);
        put("Proposal/p2", Collections.singletonMap("businessId", "b1"));

        // Home loads the business; its profile sheet opens the business profile.
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.profile).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBusinessProfile).performClick();
        ProfileBusinessActivity profile = start(ProfileBusinessActivity.class, next(home));
        assertEquals("Services : Plumbing", text(profile.getWindow().getDecorView(), R.id.tvServices));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llReviews).getVisibility());
        assertEquals(1, count(profile, R.id.recyclerViewReview));

        click(profile, R.id.tvEdit);
        EditBusinessProfileActivity edit = start(EditBusinessProfileActivity.class, next(profile));
        // The number field shows the stored number without its country-code prefix, and a save
        // writes it back with the prefix unchanged.
        assertEquals("9000000001", text(edit.getWindow().getDecorView(), R.id.edtNumber));

        // Services: remove Plumbing, add Painting.
        click(edit, R.id.tvEditService);
        EditBusinessCategoryActivity services = start(EditBusinessCategoryActivity.class, next(edit));
        RecyclerView tags = services.findViewById(R.id.recyclerViewTag);
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 200);
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCancel).performClick();
        idle();
        BusinessAccountTest.pickService(services, "paint");
        // Removing a service sets its flag to false instead of deleting the key, and picking one
        // sets its flag to true.
        assertEquals(false, get("BusinessProfile/b1/Category/s1"));
        assertEquals(true, get("BusinessProfile/b1/Category/s2"));

        // Location: the map in edit mode changes only the address, city and position.
        click(edit, R.id.tvEditAddress);
        Maps_2Activity maps = BusinessAccountTest.placeOnMap(next(edit));
        type(maps, R.id.edtLandMark, "Opp Mall");
        type(maps, R.id.edtCity, "Pune");
        type(maps, R.id.edtPincode, "411038");
        click(maps, R.id.btnNext);
        assertTrue(maps.isFinishing());
        assertEquals("Kothrud, Pune, Maharashtra, 411038,Opp Mall,Pune,411038", get("BusinessProfile/b1/address"));
        assertEquals("Pune", get("BusinessProfile/b1/city"));

        type(edit, R.id.edtUserName, "Asha Home Services");
        type(edit, R.id.edtEmail, "home@mail.com");
        click(edit, R.id.tvSave);
        assertTrue(edit.isFinishing());
        // Save writes the typed name and email, and the number and uid keep their stored values.
        assertEquals("Asha Home Services", get("BusinessProfile/b1/name"));
        assertEquals("home@mail.com", get("BusinessProfile/b1/email"));
        assertEquals("+919000000001", get("BusinessProfile/b1/number"));
        assertEquals("u1", get("BusinessProfile/b1/uid"));

        // A photo from the gallery is uploaded and shown.
        Uri photo = inGallery(profile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shop.jpg", 3);
        addFromGallery(profile, R.id.tvAddPhoto, 90, photo);
        Map<String, Object> images = map("BusinessProfile/b1/Images");
        assertEquals(1, images.size());
        assertTrue(new File(Uri.parse((String) images.values().iterator().next()).getPath()).isFile());
        assertEquals(1, count(profile, R.id.recyclerViewPhoto));

        // A video from the gallery is compressed, uploaded and shown.
        Uri video = inGallery(profile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 2048);
        addFromGallery(profile, R.id.tvAddVideo, 98, video);
        Map<String, Object> videos = map("BusinessProfile/b1/Videos");
        assertEquals(1, videos.size());
        assertTrue(new File(Uri.parse((String) videos.values().iterator().next()).getPath()).isFile());
        assertEquals(1, count(profile, R.id.recyclerViewVideo));
    }

    @Test
    public void editDetailsSavesAnyValidEmail() {
        // The business is stored under "saveBusinessProfile", which the edit screen reads. An
        // email with capitals, a hyphen, a digit and a multi-part domain must be accepted and
        // saved exactly as typed.
        com.alvanex.model.UserModel business = new com.alvanex.model.UserModel("Asha Services", "biz@mail.com", "+919000000001", true);
        business.setBusinessId("b1");
        put("BusinessProfile/b1", business);
        com.alvanex.utils.MySharedPref.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveUser(business, "saveBusinessProfile");
        EditBusinessProfileActivity edit = start(EditBusinessProfileActivity.class);
        type(edit, R.id.edtEmail, "Desk@Asha-Services2.example.in");
        click(edit, R.id.tvSave);
        assertTrue(edit.isFinishing());
        assertEquals("Desk@Asha-Services2.example.in", get("BusinessProfile/b1/email"));
    }

    @Test
    public void aClosedProfileNoLongerFollowsItsVideosAndReviews() {
        UserModel business = new UserModel("Asha Services", "biz@mail.com", "+919000000001", true);
        business.setUid("u1");
        business.setBusinessId("b1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(business, "saveBusinessProfile");
        // One video is seeded before the screen opens, so the video list starts with one item.
        put("BusinessProfile/b1/Videos/1700000000003", "file:///video.mp4");
        ActivityController<ProfileBusinessActivity> screen = controller(ProfileBusinessActivity.class, new Intent());
        ProfileBusinessActivity profile = screen.get();
        assertEquals(1, count(profile, R.id.recyclerViewVideo));
        RecyclerView.Adapter<?> videos = ((RecyclerView) profile.findViewById(R.id.recyclerViewVideo)).getAdapter();
        RecyclerView.Adapter<?> reviews = ((RecyclerView) profile.findViewById(R.id.recyclerViewReview)).getAdapter();
        // The adapters are held across destroy, so the later video and rated proposal must leave
        // them at one and zero items.
        screen.pause().stop().destroy();
        put("BusinessProfile/b1/Videos/1700000000004", "file:///video2.mp4");
        Map<String, Object> rated = new HashMap<>();
        rated.put("businessId", "b1");
        rated.put("uid", "u2");
        rated.put("rating", 4.0);
        put("Proposal/p1", rated);
        assertEquals(1, videos.getItemCount());
        assertEquals(0, reviews.getItemCount());
    }
}
