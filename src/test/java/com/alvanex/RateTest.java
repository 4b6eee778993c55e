/*
 * Walks the customer's rating flow. An accepted proposal with a pending PopPop entry makes the
 * details screen offer a rating, and the rating screen then takes stars, text and photos. Each
 * photo is chosen through a permission request, a chooser dialog and a picked image. Two small
 * content providers answer the media lookups, one with a file path column and one with only a
 * display name, so uploads by path and by uri are both covered. Saving writes the review onto the
 * proposal, updates the business profile, removes the PopPop entry and closes the screen.
 */
package com.alvanex;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;

import com.alvanex.activity.PostDetailsActivity;
import com.alvanex.activity.RateActivity;
import com.alvanex.model.PopPopModel;
import com.idlestar.ratingstar.RatingStarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rate the accepted business with stars, a text and photos. */
public class RateTest extends AppTest {

    /** Opens the rating screen from the accepted business's card, as the customer would. */
    private RateActivity openRating() {
        // The seeded proposal is made accepted and given a PopPop entry under u1, the state in
        // which the details screen shows its rating row.
        AcceptProposalTest.seedOpenPostWithProposal();
        put("Proposal/1700000001000/status", "accept");
        put("Proposal/1700000001000/updatedTime", "1700000002000");
        put("PopPop/u1/1700000001000", new PopPopModel("b1", "1600000000000"));
        PostDetailsActivity details = start(PostDetailsActivity.class);
        assertEquals(View.VISIBLE, details.findViewById(R.id.llRating).getVisibility());
        click(details, R.id.myRatingbar);
        // The rating screen starts from the intent the star tap fired, so it gets the same extras
        // the app passes.
        return start(RateActivity.class, next(details));
    }

    /** The device gallery: every picture it is asked about is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates reads the value the test set; it
         * outlives a single test, so each test sets it before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or projection, gets one row with only the DATA column
            // holding path; a null path gives a row whose DATA is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds a touch at (x, 10) with equal down and event times and sends it straight to the view;
     * the view must be laid out first for x to map to a star position.
     */
    private static void touch(View view, float x, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void fourStarsTextAndPhotosAreStoredAndUpdateTheBusiness() throws Exception {
        RateActivity rate = openRating();
        RatingStarView stars = rate.findViewById(R.id.myRatingbar);
        // Gives the star bar a 500 by 100 pixel size so a touch position has meaning; a press and
        // release at x 350 is expected to set a rating of 4.
        stars.layout(0, 0, 500, 100);
        touch(stars, 350, MotionEvent.ACTION_DOWN);
        touch(stars, 350, MotionEvent.ACTION_UP);
        type(rate, R.id.edtDescription, "Quick and tidy");

        // Add four photos from the gallery: grant the permissions, pick "Gallery", return a picture.
        File photo = File.createTempFile("tap", ".jpg");
        // Three bytes are enough, because the upload only needs a readable file at the path the
        // provider reports.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Gallery.path = photo.getPath();
        // Registers Gallery for the media authority, so looking up a picked media uri returns the
        // temp file's path.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        ShadowActivity shadow = Shadows.shadowOf(rate);
        for (int i = 0; i < 4; i++) {
            click(rate, R.id.imgAdd);
            // The two grant results assume the screen asks for two permissions in one request; the
            // request code is passed back unchanged so the screen can match it.
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            rate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // Answers the activity that was started for a result with RESULT_OK and the picked
            // uri, the same uri on every round.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
            // Lets the upload of this photo finish before the next round adds another.
            idle();
        }

        click(rate, R.id.tvNext);
        Map<String, Object> proposal = map("Proposal/1700000001000");
        assertEquals(4.0, ((Number) proposal.get("rating")).doubleValue(), 0);
        assertEquals("Quick and tidy", proposal.get("review"));
        @SuppressWarnings("unchecked")
        Map<String, Object> photos = (Map<String, Object>) proposal.get("ImagesReview");
        // Uploads that finish together each keep their own entry.
        assertEquals(4, photos.size());
        // Only the first stored value is checked, and it is expected to keep the file scheme.
        assertTrue(String.valueOf(photos.values().iterator().next()).startsWith("file:"));
        // The business profile's rating and rater count change with the new four-star rating; the
        // count is stored as a string.
        assertEquals(3.5, ((Number) get("BusinessProfile/b1/rating")).doubleValue(), 0.001);
        assertEquals("2", get("BusinessProfile/b1/ratedby"));
        // A saved rating removes the pending PopPop entry, while a refused one keeps it.
        assertNull(get("PopPop/u1/1700000001000"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void ratingWithoutStarsIsRefused() {
        RateActivity rate = openRating();
        type(rate, R.id.edtDescription, "No stars");
        click(rate, R.id.tvNext);
        // With no star touched, saving stops at the toast: no rating is written and the PopPop
        // entry stays.
        assertEquals("Please give Rating", ShadowToast.getTextOfLatestToast());
        assertNull(get("Proposal/1700000001000/rating"));
        assertTrue(get("PopPop/u1/1700000001000") != null);
    }

    /** A document provider: its pictures have a name but no DATA column. */
    public static class Documents extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only DISPLAY_NAME is offered, so a lookup of a file path for this uri finds no DATA
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"tap.jpg"});
            return cursor;
        }
    }

    @Test
    public void photosWithoutAFilePathAreUploadedByTheirUri() {
        RateActivity rate = openRating();
        RatingStarView stars = rate.findViewById(R.id.myRatingbar);
        stars.layout(0, 0, 500, 100);
        touch(stars, 350, MotionEvent.ACTION_DOWN);
        touch(stars, 350, MotionEvent.ACTION_UP);

        // One picture from media storage that gives no path, one from a document provider.
        Gallery.path = null;
        // Gallery now reports a null path, so neither picture has a file path and each must be
        // read through its uri.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The document uri below uses this authority; its last segment is a document id with an
        // escaped colon.
        Robolectric.setupContentProvider(Documents.class, "com.alvanex.documents");
        Uri[] picked = {Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"),
                Uri.parse("content://com.alvanex.documents/document/image%3A9")};
        ShadowActivity shadow = Shadows.shadowOf(rate);
        for (Uri uri : picked) {
            // Registered before the pick, so the screen can open a stream on the uri and read
            // three bytes without any file.
            Shadows.shadowOf(rate.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
            click(rate, R.id.imgAdd);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            rate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
            idle();
        }

        click(rate, R.id.tvNext);
        // One entry per picked picture, both uploaded from their uri streams.
        assertEquals(2, map("Proposal/1700000001000/ImagesReview").size());
        assertTrue(rate.isFinishing());
    }
}
