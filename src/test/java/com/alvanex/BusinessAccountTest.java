/*
 * Walks a signed-in user from the profile sheet through the business landing form, a service
 * picker and a map to a saved business profile. The test then checks the "BusinessProfile" record
 * and the home screen's extra tabs. The helpers seed a user and services, pick services by search,
 * and prepare Maps_2Activity with a granted permission, a stubbed geocoder and a settled camera.
 * Separate tests check that the map screen stops its location countdown once destroyed, and that
 * an email with mixed case, hyphens and digits is accepted.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.BusinessCategoryActivity;
import com.alvanex.activity.BusinessLandingActivity;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.ProfileBusinessActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A signed-in user opens a business account from the profile sheet. */
public class BusinessAccountTest extends AppTest {

    /** A signed-in user and three active services. */
    static void signedInUserWithServices() {
        // The user is written both to the database and to shared preferences, since the screens
        // here read it from both places.
        UserModel user = new UserModel("Asha", "asha@mail.com", "+919876543210", true);
        user.setUid("u1");
        put("Users/u1", user);
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, "saveUser");
        put("SubCategory/s1", service("Plumbing"));
        put("SubCategory/s2", service("Painting"));
        put("SubCategory/s3", service("Carpentry"));
    }

    /**
     * Each service has only a name and an active status, which is enough for it to appear in
     * search.
     */
    static Map<String, Object> service(String name) {
        Map<String, Object> service = new HashMap<>();
        service.put("name", name);
        service.put("status", true);
        return service;
    }

    /** Types into the search field and taps the first result, as on both service screens. */
    static void pickService(Activity activity, String search) {
        type(activity, R.id.edtSearch, search);
        RecyclerView results = activity.findViewById(R.id.recyclerView);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        // Taps result 0; a search with no match leaves no holder and throws.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /** Grants the location, lets the map settle and answers the geocoder for where the user drags it. */
    static Maps_2Activity placeOnMap(Intent intent) throws Exception {
        // The device point 18.52,73.85 differs from where the camera settles, so the saved latLng
        // shows which of the two is used.
        deviceAt(18.52, 73.85);

        Maps_2Activity maps = start(Maps_2Activity.class, intent);
        // The system's permission dialog answers "allow".
        maps.onRequestPermissionsResult(68, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The geocoder is a private field of the screen, so reflection reaches it after start, and
        // its shadow is given one fixed answer for any point.
        Field field = Maps_2Activity.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.getDefault());
        address.setSubLocality("Kothrud");
        address.setLocality("Pune");
        address.setAdminArea("Maharashtra");
        address.setPostalCode("411038");
        Shadows.shadowOf((Geocoder) field.get(maps)).setFromLocation(Collections.singletonList(address));
        // The user drags the map a little; the camera settles there.
        SupportMapFragment mapFragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        // The camera settles at 18.53,73.86, and that point is saved as "18.53,73.86".
        mapFragment.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.53, 73.86), 18f)));
        idle();
        return maps;
    }

    @Test
    public void userOpensBusinessAccountFromProfileSheet() throws Exception {
        signedInUserWithServices();
        HomeActivity home = start(HomeActivity.class);
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        // The job tab stays hidden until the user has a business profile.
        assertFalse(navigation.getMenu().findItem(R.id.job).isVisible());
        home.findViewById(R.id.profile).performClick();
        idle();
        // The profile click opens a dialog; the latest dialog is taken to be that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvCreateBusiness).performClick();
        idle();

        BusinessLandingActivity landing = start(BusinessLandingActivity.class, next(home));
        type(landing, R.id.edtUserName, "Asha Services");
        type(landing, R.id.edtEmail, "biz@mail.com");
        type(landing, R.id.edtNumber, "9000000001");
        click(landing, R.id.tvNext);

        BusinessCategoryActivity category = start(BusinessCategoryActivity.class, next(landing));
        pickService(category, "plumb");
        // Only s1 and s2 are picked, so Carpentry (s3) is missing from the saved "Category" and
        // from the services line.
        pickService(category, "paint");
        click(category, R.id.tvNext);

        Maps_2Activity maps = placeOnMap(next(category));
        assertEquals("Kothrud, Pune, Maharashtra, 411038", text(maps.getWindow().getDecorView(), R.id.edtFullAddress));
        type(maps, R.id.edtCity, "Pune City");
        type(maps, R.id.edtPincode, "411038");
        click(maps, R.id.btnNext);
        // As on the address screen, Next without a landmark only shows a toast and writes no
        // business.
        assertEquals("Add Landmark", ShadowToast.getTextOfLatestToast());
        assertNull(get("BusinessProfile"));

        type(maps, R.id.edtLandMark, "Near Park");
        click(maps, R.id.btnNext);
        Intent toProfile = next(maps);
        assertEquals(ProfileBusinessActivity.class.getName(), toProfile.getComponent().getClassName());

        Map<String, Object> businesses = map("BusinessProfile");
        assertEquals(1, businesses.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> business = (Map<String, Object>) businesses.values().iterator().next();
        assertEquals("u1", business.get("uid"));
        assertEquals("Asha Services", business.get("name"));
        // The saved address joins the geocoded text, the landmark, the typed city and the pincode
        // with bare commas.
        assertEquals("Kothrud, Pune, Maharashtra, 411038,Near Park,Pune City,411038", business.get("address"));
        assertEquals("18.53,73.86", business.get("latLng"));
        // The typed "Pune City" appears only inside the address; "city" takes the geocoded
        // locality.
        assertEquals("Pune", business.get("city"));  // the geocoded locality
        Map<String, Object> services = new HashMap<>();
        services.put("s1", true);
        services.put("s2", true);
        assertEquals(services, business.get("Category"));

        ProfileBusinessActivity profile = start(ProfileBusinessActivity.class, toProfile);
        assertEquals("Asha Services", text(profile.getWindow().getDecorView(), R.id.tvBusineesName));
        // Service names follow the pick order, joined by ", " after the "Services : " prefix.
        assertEquals("Services : Plumbing, Painting", text(profile.getWindow().getDecorView(), R.id.tvServices));
        click(profile, R.id.imgBack);

        HomeActivity homeAgain = start(HomeActivity.class, next(profile));
        navigation = homeAgain.findViewById(R.id.navigation);
        // The job and proposal tabs show once a business profile exists.
        assertTrue(navigation.getMenu().findItem(R.id.job).isVisible());
        assertTrue(navigation.getMenu().findItem(R.id.proposal).isVisible());
    }

    @Test
    public void mapLeftWithoutALocationStopsWaitingForOne() {
        Context app = RuntimeEnvironment.getApplication();
        // deviceAt is not called, so the permission is granted but no last known location is set.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<Maps_2Activity> controller = controller(Maps_2Activity.class, new Intent());
        Maps_2Activity maps = controller.get();
        maps.onRequestPermissionsResult(68, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // No location yet: the screen asks again and again and counts down, so the looper is stepped, not idled.
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 10; i++) {
            // Ten single tasks are enough for the countdown to write a status ending in " Sec..."
            // without running the retries forever.
            looper.runOneTask();
        }
        String status = text(maps.getWindow().getDecorView(), R.id.tvLocationStatus);
        assertTrue(status, status.endsWith(" Sec..."));

        controller.pause().stop().destroy();
        // At most ten tasks are drained after destroy; the loop stops early once the looper is
        // idle, and the assert fails if retries keep posting themselves.
        for (int i = 0; i < 10 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the left screen still asks for a location", looper.isIdle());
        // Advancing the clock by five seconds runs any delayed retry, so an unchanged status shows
        // none was still scheduled.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(status, text(maps.getWindow().getDecorView(), R.id.tvLocationStatus));
    }

    @Test
    public void anyValidEmailGoesOnToTheServices() {
        signedInUserWithServices();
        BusinessLandingActivity landing = start(BusinessLandingActivity.class);
        type(landing, R.id.edtUserName, "Asha Services");
        type(landing, R.id.edtEmail, "Desk@Asha-Services2.example.in");
        type(landing, R.id.edtNumber, "9000000001");
        click(landing, R.id.tvNext);
        assertEquals(BusinessCategoryActivity.class.getName(), next(landing).getComponent().getClassName());
        // The email is stored exactly as typed, with its case preserved, in the business profile
        // saved to preferences.
        assertEquals("Desk@Asha-Services2.example.in",
                MySharedPref.getInstance(landing).getUser("saveBusinessProfile").getEmail());
    }
}
