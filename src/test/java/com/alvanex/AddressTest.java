/*
 * Drives the Manage Address screen end to end under Robolectric, using a seeded user and a fixed
 * device location. ManageAddressActivity opens MapsActivity to add an address and MapsEditActivity
 * to edit it, and a row's delete button removes it. Each step is checked both in the database
 * under "Address" and in the list's adapter. The shadowed geocoder fixes the address text on every
 * map screen, so the saved "location" and the row strings can be asserted exactly. The other tests
 * check that the edit screen keeps working when tapped before the permission answer, and that a
 * destroyed list stops following database writes.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.ManageAddressActivity;
import com.alvanex.model.AddressModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Add, edit and delete an address on the map, from Manage Address. */
@Config(shadows = AddressTest.AreaGeocoder.class)
public class AddressTest extends AppTest {

    /** The geocoder answers every point with one area of Bengaluru. */
    @Implements(Geocoder.class)
    public static class AreaGeocoder {
        /**
         * Robolectric runs this in place of Geocoder.getFromLocation for every screen in this
         * class, whatever point or maxResults is passed, so reverse geocoding always yields the
         * same four parts.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubLocality("Indiranagar");
            address.setLocality("Bengaluru");
            address.setAdminArea("Karnataka");
            address.setPostalCode("560038");
            // The parts joined with ", " give "Indiranagar, Bengaluru, Karnataka, 560038", the
            // text asserted in the address field and in the saved "location".
            return Collections.singletonList(address);
        }
    }

    /** Starts a map screen and answers its location request as the system would once granted. */
    private static <T extends Activity> T startMap(Class<T> type, Activity from) {
        // Robolectric records started intents instead of launching them, so the intent is checked
        // for the expected class and then started by hand.
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T map = start(type, intent);
        // The request code 68 is passed as given, and a grant is returned, so the screen goes on
        // to read the last known location set by deviceAt; idle then runs that work.
        map.onRequestPermissionsResult(68, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        return map;
    }

    /**
     * Measuring and laying out at a fixed size makes RecyclerView bind its holders; without
     * layout, findViewHolderForAdapterPosition returns null and the callers would throw.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void addEditAndDeleteAnAddress() {
        Application app = RuntimeEnvironment.getApplication();
        UserModel user = new UserModel("Ravi", "ravi@mail.com", "+911234567890", true);
        put("Users/u1", user);
        user.setUid("u1");
        // The screens take the current user from shared preferences, so "u1" saved here ends up as
        // the new address's "uid".
        MySharedPref.getInstance(app).saveUser(user, "saveUser");
        // This point becomes the saved latLng: 12.97 and 77.64 are written as "12.97,77.64".
        deviceAt(12.97, 77.64);

        ManageAddressActivity manage = start(ManageAddressActivity.class);
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        click(manage, R.id.llAdd);
        MapsActivity map = startMap(MapsActivity.class, manage);
        assertEquals("Indiranagar, Bengaluru, Karnataka, 560038", text(map.getWindow().getDecorView(), R.id.edtFullAddress));
        // A first Next without a landmark only shows the "Add Landmark" toast, and the assertNull
        // below proves nothing was written.
        click(map, R.id.btnNext);
        assertEquals("Add Landmark", ShadowToast.getTextOfLatestToast());
        assertNull(get("Address"));

        type(map, R.id.edtLandMark, "Near the park");
        // Choosing llOffice is what makes the saved "type" equal "Office".
        click(map, R.id.llOffice);
        click(map, R.id.btnNext);
        assertTrue(map.isFinishing());
        Map<String, Object> addresses = map("Address");
        assertEquals(1, addresses.size());
        // The key is generated when the entry is written, so it is read back rather than assumed;
        // the edit step must reuse it.
        String key = addresses.keySet().iterator().next();
        Map<String, Object> saved = (Map<String, Object>) addresses.get(key);
        assertEquals("Indiranagar, Bengaluru, Karnataka, 560038", saved.get("location"));
        assertEquals("Near the park", saved.get("landMark"));
        assertEquals("Office", saved.get("type"));
        assertEquals("12.97,77.64", saved.get("latLng"));
        assertEquals("Bengaluru", saved.get("city"));
        assertEquals("u1", saved.get("uid"));
        assertEquals(1, list.getAdapter().getItemCount());
        // The row joins location and landmark with a bare comma, with no space after it.
        assertEquals("Indiranagar, Bengaluru, Karnataka, 560038,Near the park", text(row(list, 0).itemView, R.id.llAddress));

        // Edit: the same entry takes the new landmark and type.
        row(list, 0).itemView.findViewById(R.id.imgEdit).performClick();
        // The edit button records an intent on the list screen, so startMap reads it from manage,
        // not from the finished map screen.
        MapsEditActivity edit = startMap(MapsEditActivity.class, manage);
        assertEquals("Near the park", text(edit.getWindow().getDecorView(), R.id.edtLandMark));
        type(edit, R.id.edtLandMark, "Opposite the school");
        // Choosing llOther lets edtOther supply a free-text type, so "Gym" replaces "Office".
        click(edit, R.id.llOther);
        type(edit, R.id.edtOther, "Gym");
        click(edit, R.id.btnNext);
        assertTrue(edit.isFinishing());
        // Reading the original key shows the edit rewrote the entry in place, and the size check
        // below rules out a second entry.
        saved = map("Address/" + key);
        assertEquals("Opposite the school", saved.get("landMark"));
        assertEquals("Gym", saved.get("type"));
        assertEquals("12.97,77.64", saved.get("latLng"));
        assertEquals(1, map("Address").size());
        assertEquals("Gym", text(row(list, 0).itemView, R.id.tvType));

        row(list, 0).itemView.findViewById(R.id.imgDelete).performClick();
        // The delete reaches the list only through its database listener, so the looper must run
        // before the count is checked.
        idle();
        assertNull(get("Address"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void editScreenSurvivesAnEarlyTapAndKeepsEditsAcrossAReturn() {
        Application app = RuntimeEnvironment.getApplication();
        // The address reaches the edit screen only through shared preferences; the intent below is
        // empty.
        AddressModel address = new AddressModel("Indiranagar, Bengaluru, Karnataka, 560038", "Bengaluru", "Near the park", "Home", "12.97,77.64", "u1");
        address.setId("a1");
        MySharedPref.getInstance(app).saveAddress(address, "saveAddress");
        // The device point differs from the saved "12.97,77.64", so the landmark assertions show
        // the form is filled from the saved address and not from the device.
        deviceAt(12.98, 77.65);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // The user taps the current-location button while the permission prompt is still up.
        ActivityController<MapsEditActivity> controller = controller(MapsEditActivity.class, new Intent());
        MapsEditActivity edit = controller.get();
        // This tap comes before any permission answer, so it exercises the current-location button
        // while no location is available yet.
        click(edit, R.id.imageCurruntLocation);
        edit.onRequestPermissionsResult(68, location, granted);
        idle();
        assertEquals("Near the park", text(edit.getWindow().getDecorView(), R.id.edtLandMark));

        // The user edits the landmark, leaves the app briefly and comes back.
        type(edit, R.id.edtLandMark, "Opposite the school");
        // A full pause, stop, restart, start and resume cycle, followed by a second grant, checks
        // that the typed landmark is not replaced by the saved one on return.
        controller.pause().stop().restart().start().resume();
        edit.onRequestPermissionsResult(68, location, granted);
        idle();
        assertEquals("Opposite the school", text(edit.getWindow().getDecorView(), R.id.edtLandMark));
    }

    @Test
    public void aClosedAddressListNoLongerFollowsTheAddresses() {
        UserModel user = new UserModel("Ravi", "ravi@mail.com", "+911234567890", true);
        user.setUid("u1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, "saveUser");
        ActivityController<ManageAddressActivity> screen = controller(ManageAddressActivity.class, new Intent());
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // The adapter reference is kept past destroy, so a write made afterwards can show whether
        // the screen's listener was detached.
        screen.pause().stop().destroy();
        put("Address/a1", Collections.singletonMap("uid", "u1"));
        // A count of 0 after an address for "u1" appears means the destroyed screen no longer
        // receives database updates.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
