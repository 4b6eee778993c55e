/*
 * Base class for every Robolectric test here. Before each test it signs out, detaches database
 * listeners, wipes the database, clears FileProvider's static folder cache and starts a
 * MockWebServer whose URL is published as a system property. The static helpers wrap database
 * reads and writes, screen start-up and user input, and most end by idling the main looper so that
 * listeners and posted work finish before the caller asserts. Subclasses chain them: start or
 * controller a screen, click or type, call next to get the intent it launched, then start that
 * screen.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;

/** Shared set-up for the job tests: an empty database, no signed-in user, a local push service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server is created for each test in startServices and shut down in stopServices;
     * nextPush reads the requests it received.
     */
    protected MockWebServer push;

    @Before
    public void startServices() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // Screens of earlier tests are gone, and so are their database listeners.
        Query.removeAllListeners();
        FirebaseDatabase.getInstance().getReference().removeValue();
        // FileProvider keeps the storage folder of the first test that used it, and each test has its own.
        Field fileProviderFolders = FileProvider.class.getDeclaredField("sCache");
        fileProviderFolders.setAccessible(true);
        ((Map<?, ?>) fileProviderFolders.get(null)).clear();
        push = new MockWebServer();
        // The push service answers every request, as the real one does.
        push.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A bare MockResponse is a 200 with an empty body.
                return new MockResponse();
            }
        });
        push.start();
        // This can only be set after start(), because the URL includes the port the server was
        // bound to.
        System.setProperty("alvanex.push.url", push.url("/").toString());
        idle();
    }

    @After
    public void stopServices() throws Exception {
        push.shutdown();
    }

    protected static void idle() {
        // Runs every task due on the main looper; database callbacks and posted UI work happen
        // there, so skipping this would leave them pending.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a value (bean, map, string...) at a database path, as the app would. */
    protected static void put(String path, Object value) {
        // The path may hold several segments, for example "Address/a1", and child resolves them as
        // nested nodes.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** Reads the value at a database path (null when absent). */
    protected static Object get(String path) {
        // A one-element array lets the anonymous listener write a result that this method can
        // return; it stays null when the node is absent.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback only fires once the looper runs, so returning before idle
        // would always give null.
        idle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> map(String path) {
        // An absent node gives null; a node holding a plain value instead of children would fail
        // the cast when the result is used as a map.
        return (Map<String, Object>) get(path);
    }

    /** Starts a screen as the host does and returns its controller, to pause, resume or destroy it later. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() carries the screen through create, start, post-create, resume and visible, as
        // the host would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The device allows the app its location, and its GPS last knew it at the given point. */
    protected static void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission on the shadow application makes permission checks pass without
        // showing a prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Screens that ask for the GPS provider's last known location get exactly this point,
        // because the provider is also marked enabled.
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Makes the shown tab's view again while the fragment stays, as when it comes back from a back stack. */
    protected static Fragment tabShownAgain(FragmentActivity home) {
        FragmentManager manager = home.getSupportFragmentManager();
        Fragment tab = manager.findFragmentById(R.id.framlayout);
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously while the fragment instance stays the same.
        manager.beginTransaction().detach(tab).commitNow();
        manager.beginTransaction().attach(tab).commitNow();
        idle();
        return tab;
    }

    /** The next activity the given one started, or fails. */
    protected static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each launch can be read only
        // once and a second call returns the launch after it.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The code the phone sign-in last sent to the number, read from its log line as a user reads the SMS; null if none. */
    protected static String smsCode(String number) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            // Every matching log line is checked and the last one wins, so a resent code replaces
            // an earlier one; the code is taken as the last six characters of the message.
            if (item.msg.startsWith("Verification code for " + number + ": ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    /** The next push request the app sent to the local push service, or null within a second. */
    protected RecordedRequest nextPush() throws InterruptedException {
        // Blocks for up to one second and then returns null if the app sent nothing.
        return push.takeRequest(1, TimeUnit.SECONDS);
    }
}
