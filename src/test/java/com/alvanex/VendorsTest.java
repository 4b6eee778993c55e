/*
 * Runs the vendor list screen under Robolectric against seeded BusinessProfile records and checks
 * two things: which businesses a subcategory lists for each subcategory type, and what tapping a
 * row's buttons starts for a guest and for a signed-in user. Each check reopens the screen through
 * vendors, which saves the subcategory, starts the activity, fixes the geocoded city and answers
 * the location request. row lays the list out so that its rows can be read and tapped.
 */
package com.alvanex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.AddNewJobActivity;
import com.alvanex.activity.LoginActivity;
import com.alvanex.activity.VenderListActivity;
import com.alvanex.activity.ViewProfileBusinessActivity;
import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The vendors of a subcategory, chosen by its type, and what a user can do with one. */
public class VendorsTest extends AppTest {
    /**
     * Device position; each business below is placed by shifting only the latitude away from it.
     */
    private static final double LAT = 18.5204, LNG = 73.8567;

    /** The device is in Pune; one business 2 km away, one 20 km away in Pune, one in Mumbai. */
    @Before
    public void placeDeviceAndBusinesses() {
        deviceAt(LAT, LNG);
        // One degree of latitude is about 111 km, so +0.018 puts this business about 2.0 km north
        // of the device and +0.18 puts the next one about 20 km north, both on the device's
        // longitude.
        put("BusinessProfile/b1", business("u1", "Near Fixers", (LAT + 0.018) + "," + LNG, "Pune"));
        put("BusinessProfile/b2", business("u2", "Far Fixers", (LAT + 0.18) + "," + LNG, "Pune"));
        // The only business outside Pune, so only a type that ignores both distance and city can
        // list it.
        put("BusinessProfile/b3", business("u3", "Bay Fixers", "19.0760,72.8777", "Mumbai"));
    }

    /**
     * Each record offers subcategory s1 only, so a subcategory such as s9 finds no business at
     * all.
     */
    private static Map<String, Object> business(String uid, String name, String latLng, String city) {
        Map<String, Object> category = new HashMap<>();
        category.put("s1", true);
        Map<String, Object> business = new HashMap<>();
        business.put("uid", uid);
        business.put("name", name);
        // The number ends in the uid's digits: u1 gives +919000000001, which is the number the
        // hire check expects to be dialled.
        business.put("number", "+91900000000" + uid.substring(1));
        business.put("latLng", latLng);
        business.put("city", city);
        business.put("status", true);
        business.put("Category", category);
        return business;
    }

    /** Opens the vendor list for a subcategory the way the post-option sheet does, then grants location. */
    private VenderListActivity vendors(String subId, String type) {
        // The subcategory is saved under saveSubCategory before start, so it is already in place
        // when the activity first reads its state.
        CategoryModel sub = new CategoryModel();
        sub.setId(subId);
        sub.setName("Plumber");
        sub.setType(type);
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveCategory(sub, "saveSubCategory");
        VenderListActivity list = start(VenderListActivity.class);
        Address pune = new Address(Locale.getDefault());
        pune.setLocality("Pune");
        // The activity creates the geocoder, so it can only be fetched after start. It is primed
        // before the location grant is delivered, so any reverse lookup the grant sets off answers
        // Pune.
        Geocoder geocoder = ReflectionHelpers.getField(list, "geocoder");
        Shadows.shadowOf(geocoder).setFromLocation(Collections.singletonList(pune));
        // Reuses the request the activity itself made, so the request code matches; this throws if
        // the activity asked for no permission.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work queued by the grant, so the list is already filled when it is returned.
        idle();
        return list;
    }

    private static View row(VenderListActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // A RecyclerView binds no rows until it is measured and laid out. 1000 by 3000 px gives
        // room for the rows these tests read. A position outside the laid-out area yields a null
        // holder and a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Set<String> names(VenderListActivity list) {
        // The names are collected in a set, so row order does not matter and only the set's size
        // shows how many rows there are.
        Set<String> names = new HashSet<>();
        int count = ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            names.add(text(row(list, i), R.id.tvName));
        }
        return names;
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Lets work posted by the click finish before the caller asserts or reads the next started
        // activity.
        idle();
    }

    @Test
    public void typeOfSubcategoryDecidesWhichVendorsAreListed() {
        VenderListActivity nearby = vendors("s1", "Nearby");
        assertEquals("City : Pune", text(nearby.getWindow().getDecorView(), R.id.tvCategoryName));
        assertEquals(new HashSet<>(Collections.singletonList("Near Fixers")), names(nearby));
        // Within City adds Far Fixers, which is 20 km away but still in Pune; Virtual also adds
        // Bay Fixers in Mumbai.
        assertEquals(new HashSet<>(Arrays.asList("Near Fixers", "Far Fixers")), names(vendors("s1", "Within City")));
        assertEquals(new HashSet<>(Arrays.asList("Near Fixers", "Far Fixers", "Bay Fixers")), names(vendors("s1", "Virtual")));

        // No business offers s9, so the list is empty and the no-content view is shown.
        VenderListActivity none = vendors("s9", "Virtual");
        assertEquals(0, names(none).size());
        assertEquals(View.VISIBLE, none.findViewById(R.id.llNoContent).getVisibility());

        // A signed-in business owner does not see their own business.
        UserModel owner = new UserModel("Farid", "f@mail.com", "+919000000002", true);
        // u2 is the uid of Far Fixers, so that business drops out of the Within City list.
        owner.setUid("u2");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(owner, "saveUser");
        assertEquals(new HashSet<>(Collections.singletonList("Near Fixers")), names(vendors("s1", "Within City")));

        // A business that switched the service off is not listed for it.
        put("BusinessProfile/b1/Category/s1", false);
        // Near Fixers is now switched off for s1, and Far Fixers is still hidden from its
        // signed-in owner, so nothing is left.
        assertEquals(0, names(vendors("s1", "Within City")).size());
    }

    @Test
    public void guestIsSentToSignInAndSignedInUserChatsInvitesCallsAndShares() {
        VenderListActivity guest = vendors("s1", "Nearby");
        tap(row(guest, 0), R.id.tvChat);
        Intent toLogin = next(guest);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("Chat", toLogin.getStringExtra("checkerActivity"));
        tap(row(guest, 0), R.id.tvInvite);
        assertEquals("Invite", next(guest).getStringExtra("checkerActivity"));
        // Guest taps still count: one chat tap and one invite tap leave both counters at the
        // string 1.
        assertEquals("1", get("BusinessProfile/b1/chatCount"));
        assertEquals("1", get("BusinessProfile/b1/inviteCount"));

        UserModel user = new UserModel("Asha", "asha@mail.com", "+919876543210", true);
        user.setUid("u9");
        MySharedPref.getInstance(guest).saveUser(user, "saveUser");
        // Seeds an existing conversation between u9 and u1, which the chat intent must carry as
        // its proposalId.
        put("InboxNormal/u9/u1/chatId", "c7");
        // The list is reopened so that the new screen sees the user saved just above.
        VenderListActivity list = vendors("s1", "Nearby");
        tap(row(list, 0), R.id.tvChat);
        Intent toChat = next(list);
        assertEquals("u1", toChat.getStringExtra("receiverId"));
        assertEquals("c7", toChat.getStringExtra("proposalId"));
        ChatNormalActivity chat = start(ChatNormalActivity.class, toChat);
        assertEquals("Near Fixers", text(chat.getWindow().getDecorView(), R.id.tvTitle));

        tap(row(list, 0), R.id.tvInvite);
        assertEquals(AddNewJobActivity.class.getName(), next(list).getComponent().getClassName());
        // b1 is the record's key under BusinessProfile, not its uid u1.
        assertEquals("b1", MySharedPref.getInstance(list).getUser("saveVenderDetails").getBusinessId());

        tap(row(list, 0), R.id.llVenderProfile);
        assertEquals(ViewProfileBusinessActivity.class.getName(), next(list).getComponent().getClassName());
        assertEquals("b1", MySharedPref.getInstance(list).getUser("viewBusinessProfile").getBusinessId());

        // Granting CALL_PHONE before the tap, and then answering the last permission request,
        // covers both a permission check and a requested grant.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(row(list, 0), R.id.tvHire);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next(list);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // This is u1's number from business(): +91900000000 followed by 1.
        assertEquals("tel:+919000000001", call.getDataString());

        // The invite link is looked up inside rlNoVender because the rows also hold a tvInvite.
        list.findViewById(R.id.rlNoVender).findViewById(R.id.tvInvite).performClick();
        Intent share = next(list);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(": https://play.google.com/store/apps/details?id=com.alvanex Download"));
    }
}
