/*
 * Robolectric tests of the home screen. Each test seeds slash-separated data paths through the
 * base class's put, launches HomeActivity and checks what the screen shows or starts: filtered
 * categories and banners, the tabs and profile sheet for guests and signed-in users, the
 * walkthrough overlay, the pending-rating pop-up, the update prompt, push routing, page-timer
 * cleanup and the listeners a destroyed screen drops. The helpers build nested maps, format
 * relative dates, store a signed-in user both remotely and in MySharedPref, and force list layout
 * so rows exist. Dialog checks read ShadowDialog.getLatestDialog, so they depend on the last
 * dialog shown.
 */
package com.alvanex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvanex.Fragment.HomeFragment;
import com.alvanex.Fragment.JobTabFragment;
import com.alvanex.Fragment.PostTabFragment;
import com.alvanex.Fragment.ProposalTabFragment;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.LoginActivity;
import com.alvanex.activity.RateActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.idlestar.ratingstar.RatingStarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen, its profile sheet, walkthrough, update prompt and pending-rating pop-up. */
public class HomeTest extends AppTest {
    /**
     * One day in milliseconds, used to place pending-rating times relative to the current clock.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Pairs alternate key and value, e.g. entry("a", 1, "b", 2) gives {a=1, b=2}. A non-String key
     * fails the cast, and an odd argument count throws ArrayIndexOutOfBoundsException on the last
     * key's missing value.
     */
    private static Map<String, Object> entry(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Returns the date offset days from now, in the default zone, formatted day/month/year with
     * the US locale so the digits are ASCII; day(0) is today, day(-1) yesterday and day(1)
     * tomorrow. Used to put banners exactly on the edges of their active windows.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    private static void signIn(String uid, String name) {
        UserModel user = new UserModel(name, name.toLowerCase() + "@mail.com", "+919876543210", true);
        user.setUid(uid);
        put("Users/" + uid, user);
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, "saveUser");
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. A fixed 1000 by
     * 2000 box holds the few seeded rows, so findViewHolderForAdapterPosition returns a holder
     * instead of null.
     */
    private static RecyclerView categories(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rvHomeCleaing);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** The dismiss button of the walkthrough overlay showing the given text, or null. */
    private static View showcaseButton(Activity activity, String text) {
        // Idling first lets a pending overlay step get posted before the touchables are scanned. A
        // Button matches when the first child of its parent is a TextView with exactly this text,
        // and the first match wins.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            // Touchables that are not Buttons give a null label and fail the instanceof check
            // below.
            View label = v instanceof Button ? ((ViewGroup) v.getParent()).getChildAt(0) : null;
            if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void guestSeesActiveCategoriesCurrentBannersAndWalkthrough() {
        // c3 has status false, so two categories are expected. mCount is a string and shows with a
        // " Service" suffix, so "2" becomes "2 Service".
        put("Category", entry(
                "c1", entry("name", "Home Cleaning", "mCount", "3", "status", true),
                "c2", entry("name", "Repairs", "mCount", "2", "status", true),
                "c3", entry("name", "Pest Control", "mCount", "0", "status", false)));
        // Only b1 (open-ended and active) and b2 (starts and ends today, so both window ends are
        // inclusive) should show. b3 ended yesterday, b4 starts tomorrow and b5 is inactive, so
        // the pager count is 2.
        put("Banners", entry(
                "b1", entry("image", "", "startDate", "01/01/2020", "endDate", "31/12/2099", "status", true),
                "b2", entry("image", "", "startDate", day(0), "endDate", day(0), "status", true),
                "b3", entry("image", "", "startDate", "01/01/2020", "endDate", day(-1), "status", true),
                "b4", entry("image", "", "startDate", day(1), "endDate", "31/12/2099", "status", true),
                "b5", entry("image", "", "startDate", "01/01/2020", "endDate", "31/12/2099", "status", false)));
        HomeActivity home = start(HomeActivity.class);

        RecyclerView rv = categories(home);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Home Cleaning", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle));
        assertEquals("2 Service", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvSubTitle));
        ViewPager banners = home.findViewById(R.id.viewPager);
        assertEquals(2, banners.getAdapter().getCount());

        // A guest's tabs: no job or proposal; Post asks to sign in; Profile offers sign-in, no logout.
        BottomNavigationView nav = home.findViewById(R.id.navigation);
        assertFalse(nav.getMenu().findItem(R.id.job).isVisible());
        // As a guest, Post starts LoginActivity instead of switching tabs.
        click(home, R.id.post);
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.profile);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.llCreateUser).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.tvLogout).getVisibility());
        // The Q&A row is checked by class-name string, because QaForumActivity is not imported
        // here.
        sheet.findViewById(R.id.llQa).performClick();
        assertEquals("com.alvanex.activity.QaForumActivity", next(home).getComponent().getClassName());

        // The walkthrough: three steps, each dismissed with Done.
        for (int step : new int[]{R.string.show1, R.string.show2, R.string.show3}) {
            View done = showcaseButton(home, home.getString(step));
            assertNotNull(done);
            done.performClick();
        }
    }

    @Test
    public void signedInProfileSheetShowsUserBusinessAndChatBadge() {
        signIn("u1", "Asha");
        put("BusinessProfile/biz1", entry("uid", "u1", "name", "Asha Cleaners", "email", "biz@mail.com"));
        // An Inbox entry with a nonzero mesgCount is expected to tint the chat frame green.
        // PorterDuffColorFilter instances compare equal when their color and mode match.
        put("Inbox/u1/c1", entry("mesgCount", 2));
        HomeActivity home = start(HomeActivity.class);

        View chat = home.findViewById(R.id.frameChat);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(home, R.color.green), PorterDuff.Mode.SRC_ATOP),
                chat.getBackground().getColorFilter());
        BottomNavigationView nav = home.findViewById(R.id.navigation);
        // A signed-in user gets the job tab that a guest does not.
        assertTrue(nav.getMenu().findItem(R.id.job).isVisible());

        click(home, R.id.profile);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        assertEquals("Asha", text(root, R.id.tvUserName));
        assertEquals("asha@mail.com", text(root, R.id.tvEmail));
        assertEquals("Asha Cleaners", text(root, R.id.tvBusineesName));
        assertEquals("biz@mail.com", text(root, R.id.tvBusineesEmail));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvLogout).getVisibility());

        // Logout both starts LoginActivity and removes the user stored under "saveUser".
        sheet.findViewById(R.id.tvLogout).performClick();
        Intent out = next(home);
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertNull(MySharedPref.getInstance(home).getUser("saveUser"));
    }

    @Test
    public void oldPendingRatingPopsUpAndRateOrSkipHandlesEachEntry() {
        signIn("u1", "Asha");
        long now = System.currentTimeMillis();
        // p1 is seven days old and p2 is six days and one second old, so both are old enough to
        // show. p3 is two days old and should not show, which gives two cards.
        put("BusinessProfile/b1", entry("uid", "u9", "name", "Ravi Repairs", "number", "+911234567890"));
        put("PopPop/u1", entry(
                "p1", entry("businessId", "b1", "time", String.valueOf(now - 7 * DAY)),
                "p2", entry("businessId", "b1", "time", String.valueOf(now - 6 * DAY - 1000)),
                "p3", entry("businessId", "b1", "time", String.valueOf(now - 2 * DAY))));
        HomeActivity home = start(HomeActivity.class);

        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        ViewPager pager = popUp.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Ravi Repairs", text(pager.getChildAt(0), R.id.tvName));

        // Rating the first card opens the rate screen; its success moves to the next card.
        RatingStarView stars = pager.getChildAt(0).findViewById(R.id.myRatingbar);
        // The rating is set before the click, and it reaches RateActivity as the string "4".
        stars.setRating(4f);
        stars.performClick();
        // The star click acts only after a short delay on the main looper, so the looper is
        // advanced before the started intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent rate = next(home);
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("b1", rate.getStringExtra("businessId"));
        assertEquals("p1", rate.getStringExtra("proposalId"));
        assertEquals("4", rate.getStringExtra("rating"));
        // Returning RESULT_OK for the same intent is what moves the pager from card 0 to card 1.
        Shadows.shadowOf(home).receiveResult(rate, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, pager.getCurrentItem());

        // Skip stamps the shown entry six days ahead and closes the pop-up after the last card. The
        // device's zone is set so that it is afternoon there, whatever the hour of this run.
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone where local time is 14:00, whatever the real hour. For example, at 09 UTC
        // the offset is 14 - 9 = +5, so "GMT+05:00". The %+03d format always gives a sign and two
        // digits. Offsets run from +14 (at hour 0) to -09 (at hour 23), all valid GMT offsets.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 14 - utcHour)));
        try {
            popUp.findViewById(R.id.tvSkip).performClick();
        } finally {
            // Restoring the zone in finally keeps the shifted default from leaking into later
            // tests, even if the click throws.
            TimeZone.setDefault(zone);
        }
        // Skip rewrites p2's time as a millisecond string about six days ahead. The one-minute
        // tolerance covers the time between reading now and the click.
        long skipped = Long.parseLong((String) get("PopPop/u1/p2/time"));
        assertTrue(Math.abs(skipped - (now + 6 * DAY)) < 60000);
        // p3 was never shown, so its time stays exactly as seeded.
        assertEquals(String.valueOf(now - 2 * DAY), get("PopPop/u1/p3/time"));
        assertFalse(popUp.isShowing());
    }

    @Test
    public void newerPublishedVersionPromptsUpdateAndEqualOneDoesNot() {
        // The published version matches what the app reports as installed ("1.0", per the message
        // below), so no dialog is expected.
        put("AppVersion", entry("url", "market://details?id=", "version", "1.0", "message", "Fixes", "lable", ""));
        start(HomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // Raising only the version and starting again should prompt, with the message "Please
        // Update version <installed> to <published>" followed by a newline and the stored message.
        put("AppVersion/version", "1.1");
        HomeActivity home = start(HomeActivity.class);
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Please Update version 1.0 to 1.1\nFixes",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts a view intent whose data is the stored url with the app's
        // package appended.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.alvanex", Shadows.shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** A tapped push resolves to the home screen, which opens the tab of the push's type. */
    @Test
    public void tappedPushOpensTheTabOfItsType() {
        signIn("u1", "Asha");
        put("BusinessProfile/biz1", entry("uid", "u1", "name", "Asha Cleaners", "latLng", "12.97,77.59", "city", "Bengaluru"));
        start(HomeActivity.class); // an earlier start keeps the user's business
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the intent action, the push type and the fragment class expected in
        // framlayout. A chat push lands on HomeFragment.
        Object[][] pushes = {{"OPEN_HOME_TAB", "newJob", JobTabFragment.class}, {"OPEN_HOME_TAB", "newProposal", PostTabFragment.class},
                {"OPEN_HOME_TAB", "proposalAccepted", ProposalTabFragment.class}, {"OPEN_CHAT", "chatMessage", HomeFragment.class}};
        for (Object[] push : pushes) {
            // The default category and the package limit resolveActivity to this app's manifest
            // filters. Each action must resolve to HomeActivity.
            Intent tap = new Intent((String) push[0]).addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName())
                    .putExtra("type", (String) push[1]);
            ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
            assertEquals(HomeActivity.class.getName(), target.activityInfo.name);
            // The resolved class is set on the tap before starting, so the screen starts from the
            // same intent the filter matched.
            HomeActivity home = start(HomeActivity.class, tap.setClassName(app, target.activityInfo.name));
            assertEquals(push[2], home.getSupportFragmentManager().findFragmentById(R.id.framlayout).getClass());
        }
    }

    /** Live java.util.Timer threads, once those just cancelled have ended. */
    private static int timerThreads() throws InterruptedException {
        // The sleep gives cancelled Timer threads time to end. java.util.Timer names unnamed timer
        // threads "Timer-" plus a number, which is what the prefix test counts.
        Thread.sleep(300);
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bannerChangesAndANewHomeTabLeaveOnePageTimer() throws Exception {
        // Baseline count, because earlier tests or the runtime may leave timers alive.
        int before = timerThreads();
        put("Banners", entry(
                "b1", entry("image", "", "startDate", "01/01/2020", "endDate", "31/12/2099", "status", true),
                "b2", entry("image", "", "startDate", "01/01/2020", "endDate", "31/12/2099", "status", true)));
        HomeActivity home = start(HomeActivity.class);
        // A banner change while running, re-selecting the home tab, and a further change can each
        // start a page timer. Exactly one more live Timer thread than at the baseline is expected,
        // with all four banners shown.
        put("Banners/b3", entry("image", "", "startDate", "01/01/2020", "endDate", "31/12/2099", "status", true));
        click(home, R.id.home);
        put("Banners/b4", entry("image", "", "startDate", "01/01/2020", "endDate", "31/12/2099", "status", true));
        assertEquals(4, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(before + 1, timerThreads());
    }

    @Test
    public void chatBadgeStaysGreenWhenTheNormalInboxChangesWithoutCounts() {
        signIn("u1", "Asha");
        // Only InboxNormal has data at start, so the badge should keep colorPrimaryDark.
        put("InboxNormal/u1/c1", entry("text", "Hi"));
        HomeActivity home = start(HomeActivity.class);
        View chat = home.findViewById(R.id.frameChat);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(home, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP),
                chat.getBackground().getColorFilter());

        // Once Inbox has a count, a later InboxNormal change without counts must not undo the
        // green tint.
        put("Inbox/u1/c2", entry("mesgCount", 1));
        put("InboxNormal/u1/c3", entry("text", "Hello"));
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(home, R.color.green), PorterDuff.Mode.SRC_ATOP),
                chat.getBackground().getColorFilter());
    }

    /** The walkthrough's timer ends with its screen: a home left before the walkthrough is done shows nothing later. */
    @Test
    public void walkthroughTimerStopsWhenTheScreenIsDestroyed() {
        // A home created with the checkerActivity extra is destroyed before its walkthrough ends.
        // A fresh home then runs its own three steps.
        controller(HomeActivity.class, new Intent().putExtra("checkerActivity", "SignupActivity ")).destroy();
        HomeActivity home = start(HomeActivity.class);
        for (int step : new int[]{R.string.show1, R.string.show2, R.string.show3}) {
            showcaseButton(home, home.getString(step)).performClick();
        }
        // Two seconds of looper time lets any timer posted by either instance fire. A null latest
        // dialog means nothing showed afterwards.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A closed home no longer watches its user: blocking that account later signs nobody out. */
    @Test
    public void aClosedHomeNoLongerWatchesItsUser() {
        signIn("u1", "Asha");
        // The home is destroyed right after creation. The later status change must leave the
        // stored user in place.
        controller(HomeActivity.class, new Intent()).destroy();
        put("Users/u1/status", false);
        assertNotNull(MySharedPref.getInstance(RuntimeEnvironment.getApplication()).getUser("saveUser"));
    }
}
