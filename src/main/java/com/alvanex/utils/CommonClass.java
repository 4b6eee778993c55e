/*
 * Static holder shared by the screens. It holds database references built once at class load,
 * constants for request codes, job reach and colours, and the image_URI and video_URI slots that
 * the pick dialogs fill before the camera runs. It also has helpers for intents, tinting, time
 * formatting, distance and chat text checks. The pick dialogs and documentDialog start activities
 * for result with the REQUEST_* codes, and the calling activity's onActivityResult reads camera
 * output back from the static slots, so a second capture before the first returns overwrites the
 * first Uri.
 */
package com.alvanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alvanex.R;
import com.alvanex.activity.LoginActivity;
import com.alvanex.model.UserModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Database references, shared constants and small helpers used across the app.
 */
public class CommonClass {

    /**
     * Evaluated when CommonClass is first loaded, so Firebase must already be set up in the
     * process. Every reference below is a child path of this root; for example, usersRef points at
     * /Users.
     */
    private static final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    public static final DatabaseReference usersRef = rootRef.child("Users");
    public static final DatabaseReference businessProfileRef = rootRef.child("BusinessProfile");
    public static final DatabaseReference postRef = rootRef.child("Post");
    public static final DatabaseReference proposalRef = rootRef.child("Proposal");
    public static final DatabaseReference categoryRef = rootRef.child("Category");
    public static final DatabaseReference subCategoryRef = rootRef.child("SubCategory");
    public static final DatabaseReference bannerRef = rootRef.child("Banners");
    public static final DatabaseReference chatRef = rootRef.child("Chat");
    public static final DatabaseReference chatNormalRef = rootRef.child("ChatNormal");
    public static final DatabaseReference inboxRef = rootRef.child("Inbox");
    public static final DatabaseReference inboxNormalRef = rootRef.child("InboxNormal");
    public static final DatabaseReference popPopRef = rootRef.child("PopPop");
    public static final DatabaseReference tokenRef = rootRef.child("Token");
    public static final DatabaseReference addressRef = rootRef.child("Address");
    public static final DatabaseReference termsRef = rootRef.child("Terms");
    public static final DatabaseReference qaFormRef = rootRef.child("QaForm");
    /** The published app version entry: version, url, message, lable. */
    public static final DatabaseReference appVersionRef = rootRef.child("AppVersion");
    /**
     * Root of the Documents folder in Firebase Storage, also created at class load.
     */
    public static final StorageReference documentsStorage = FirebaseStorage.getInstance().getReference().child("Documents");

    /** Plus sign and dialling code of the signed-in number; LoginActivity replaces it. */
    public static String countryCode = "+91";
    public static final String plusSignKey = "+";
    /** Folder, under the app-name folder, where voice messages are kept. */
    public static final String audioKey = "Audio";

    /** Subcategory types: who sees a job (within defaultDistance km, anyone, the same city). */
    public static final String nearBy = "Nearby";
    public static final String virtual = "Virtual";
    public static final String withinCity = "Within City";
    /**
     * In kilometres, the same unit that locationDistance returns.
     */
    public static final double defaultDistance = 5;

    /** Highest colour index; getColors holds maxColorCount + 1 colours. */
    public static final int maxColorCount = 5;
    /**
     * ARGB colour values, indexed 0 to maxColorCount. Arrays.asList gives a fixed-size list, so
     * add or remove throws, and an index outside 0..5 throws IndexOutOfBoundsException.
     */
    public static final List<Integer> getColors = Arrays.asList(
            0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF009688, 0xFFFF9800, 0xFF795548);

    /** Where a business video is compressed before upload. */
    public static final String videoReduceName = Environment.getExternalStorageDirectory() + "/videoReduce.mp4";
    /** The photo or video being captured or picked; the camera writes into it. */
    public static Uri image_URI, video_URI;

    // Request codes the screens' onActivityResult handle.
    public static final int REQUEST_IMAGE_CAMERA = 56, REQUEST_IMAGE_GALLERY = 57,
            REQUEST_VIDEO_GALLERY = 60, REQUEST_VIDEO_CAMERA = 61, REQUEST_DOCUMENT = 62;
    /**
     * statementNumberCheck uses find(), so ten or more consecutive digits anywhere in the text
     * match; the pattern does not have to match the whole string.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\d{10,}");

    /**
     * Starts the activity with an explicit intent and no extras or flags; no
     * FLAG_ACTIVITY_NEW_TASK is added, so callers pass an activity context.
     */
    public static void intentMethod(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    /**
     * Opens the login screen with the checker as its "checkerActivity" extra. "logout" first signs
     * out, forgets the saved user and business data, and starts login in a new task.
     */
    public static void loginIntent(Activity activity, UserModel userModel, String checker) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("checkerActivity", checker);
        // The constant comes first in equals, so a null checker just skips the logout branch and
        // opens login normally.
        if ("logout".equals(checker)) {
            FirebaseAuth.getInstance().signOut();
            MySharedPref pref = MySharedPref.getInstance(activity);
            // Each listed key is removed one by one. Removing a key that was never saved does
            // nothing, and a value saved under any key not listed here survives logout.
            for (String key : new String[]{"saveUser", "saveBusinessProfile", "saveVenderDetails", "viewBusinessProfile",
                    "savePostDetails", "receivedProposalDetail", "saveProposalDetails", "saveAddress", "number"}) {
                pref.clear(key);
            }
            // NEW_TASK with CLEAR_TASK finishes every activity of the old task, so pressing back
            // from login cannot return to a signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * True when a network is connected. Shows nothing otherwise; callers just skip the action.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both give false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ProgressDialog progressDialog(Activity activity) {
        // The dialog cannot be cancelled, so back and outside taps do not dismiss it; it is
        // returned unshown, and callers must show and dismiss it themselves.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.pleaseWait));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Camera (result 56, photo written to image_URI) or gallery (result 57, photo in the data).
     */
    public static void pictureDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Select Photo").setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
            // which is the index of the tapped item: 0 for Camera, 1 for Gallery.
            if (which == 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "IMG" + System.currentTimeMillis());
                // A new MediaStore row is created first, so the camera has a Uri to write into.
                // The Uri is kept in the static slot because the slot outlives this lambda, so the
                // result handler can read the photo after the camera returns.
                image_URI = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, image_URI);
                activity.startActivityForResult(intent, REQUEST_IMAGE_CAMERA);
            } else {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE_GALLERY);
            }
        }).show();
    }

    /**
     * Camera (result 61, 20 s at most, video written to video_URI) or gallery (result 60, video
     * in the data).
     */
    public static void videoDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Select Video").setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
            if (which == 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, "VID" + System.currentTimeMillis());
                video_URI = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, video_URI);
                // EXTRA_DURATION_LIMIT is in seconds, so recording stops at 20 s.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
                activity.startActivityForResult(intent, REQUEST_VIDEO_CAMERA);
            } else {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO_GALLERY);
            }
        }).show();
    }

    /**
     * Picks a PDF document (result 62, its Uri in the data).
     */
    public static void documentDialog(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME type limits the choice to PDFs, and CATEGORY_OPENABLE limits it to documents
        // that can be opened as a stream.
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_DOCUMENT);
    }

    /**
     * A fresh copy of the drawable tinted with the colour (a colour value, not a resource id).
     */
    public static Drawable getDrawable(Context context, int color, int drawable) {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of the same resource that share its cached constant state.
        Drawable tinted = ContextCompat.getDrawable(context, drawable).mutate();
        // SRC_ATOP keeps the drawable's alpha shape and paints the colour over every visible
        // pixel.
        tinted.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return tinted;
    }

    /**
     * Gives the same result as getDrawable with the colour and drawable arguments swapped; mixing
     * up the order passes a resource id as a colour.
     */
    public static Drawable changeIconColorLinear(Context context, int drawable, int color) {
        return getDrawable(context, color, drawable);
    }

    /**
     * Tints the drawable with the colour resource and sets it as the image and/or background.
     */
    public static void icon(Activity activity, int drawable, int colorRes, ImageView imageView, View view) {
        // colorRes is a colour resource id, resolved to a colour value here, unlike getDrawable,
        // which takes the value. When both views are given, one tinted instance is shared by
        // imageView and view.
        Drawable tinted = getDrawable(activity, ContextCompat.getColor(activity, colorRes), drawable);
        if (imageView != null) {
            imageView.setImageDrawable(tinted);
        }
        if (view != null) {
            view.setBackground(tinted);
        }
    }

    /**
     * Formats a time kept as epoch-millisecond text: the time alone for today, else date and time.
     */
    public static String timeAndDateMethod(Context context, String time) {
        // Throws NumberFormatException for null or non-numeric text, such as an empty time field.
        long millis = Long.parseLong(time);
        // isToday compares with the device's current date in its time zone; for example, a message
        // sent at 09:15 today uses timeFormate2, and one from yesterday uses fullDateTime.
        String format = context.getString(DateUtils.isToday(millis) ? R.string.timeFormate2 : R.string.fullDateTime);
        return getTimeDate(format, millis);
    }

    public static String getTimeDate(String format, long millis) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; Locale.getDefault decides month names and digits.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Whole days from the second epoch-millisecond text to the first, truncated towards zero.
     */
    public static long dateDifference(String first, String second) {
        // Example: first 1700172800000 and second 1700000000000 differ by 172800000 ms, which
        // gives 2. A gap of 1.5 days gives 1, and a later second gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(Long.parseLong(first) - Long.parseLong(second));
    }

    /**
     * Distance in km between two points.
     */
    public static double locationDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // distanceBetween writes metres into results[0]; for example, 5230 m becomes 5.23 km, in
        // the same unit as defaultDistance.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0] / 1000.0;
    }

    /**
     * Dials the number; callers ask for CALL_PHONE first.
     */
    public static void call(Activity activity, String number) {
        // ACTION_CALL places the call without the dialer, so startActivity throws
        // SecurityException unless CALL_PHONE has been granted.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    /**
     * False, with an error on the field, when the message holds a phone number (10 or more
     * digits, spaces and dashes ignored): contact details are not to be swapped in chat.
     */
    public static boolean statementNumberCheck(EditText editText, Activity activity) {
        // Spaces and dashes are removed first, so "98765 43210" becomes "9876543210", ten digits,
        // and is rejected, while "room 12345" passes.
        String text = editText.getText().toString().replaceAll("[\\s-]", "");
        if (PHONE_NUMBER.matcher(text).find()) {
            // The error shows on the field and focus moves there; the text is left unchanged for
            // the user to edit.
            editText.setError("Sharing phone numbers is not allowed");
            editText.requestFocus();
            return false;
        }
        return true;
    }
}
