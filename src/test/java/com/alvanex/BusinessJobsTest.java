/*
 * Robolectric tests for the business side of jobs. businessHome seeds a customer, a business owner
 * and the owner's profile into the test data store, signs the owner in and opens the home screen;
 * post adds jobs under Post/<key>; jobList opens the Job tab and lays out its first page so rows
 * can be read. The tests follow a job from the list through ProposalSendActivity and
 * ProposalDetailsActivity to the stored proposal and its push. They also check which posts the tab
 * keeps, that a reused row keeps its own category name, and that a document download finishing
 * after the screen is destroyed starts nothing.
 */
package com.alvanex;

import android.content.Intent;
import android.os.Looper;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.PostDetailsActivity;
import com.alvanex.activity.ProposalDetailsActivity;
import com.alvanex.activity.ProposalSendActivity;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A business sees the jobs in its reach, opens one and sends a proposal. */
public class BusinessJobsTest extends AppTest {

    /** A customer c1 with a push token, and a signed-in business owner b1 with a profile in Bengaluru. */
    private HomeActivity businessHome() {
        put("Users/c1", new UserModel("Cara", "cara@mail.com", "+911111111111", true));
        // The customer's token at Token/c1/token is the address the proposal push in the first
        // test must carry.
        put("Token/c1/token", "tok-c1");
        put("Users/b1", new UserModel("Bala", "bala@mail.com", "+912222222222", true));
        Map<String, Object> business = new HashMap<>();
        business.put("name", "Bala Cleaners");
        business.put("email", "bala@mail.com");
        business.put("uid", "b1");
        // The location is one "lat,lng" string, and the jobs below are placed relative to
        // 12.9716,77.5946.
        business.put("latLng", "12.9716,77.5946");
        business.put("city", "Bengaluru");
        Map<String, Object> services = new HashMap<>();
        services.put("s1", true);
        services.put("s2", true);
        // s1 and s2 are offered; s3 is present but false, so a post in s3 must stay out of the Job
        // tab.
        services.put("s3", false);
        business.put("Category", services);
        put("BusinessProfile/bp1", business);
        UserModel owner = new UserModel("Bala", "bala@mail.com", "+912222222222", true);
        owner.setUid("b1");
        // Saving b1 under "saveUser" before the start is what makes the home screen open with b1
        // as the current user.
        MySharedPref.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveUser(owner, "saveUser");
        return start(HomeActivity.class);
    }

    private static PostModel post(String key, String title, String sCatId, String type, String latLng, String city) {
        PostModel post = new PostModel(title, "Desc of " + title, "Tomorrow 10 AM", "MG Road", sCatId, "c1",
                type, latLng, city, true);
        // Every job starts with postType "globle"; tests that invite one business overwrite
        // postType and vid afterwards.
        post.setPostType("globle");
        put("Post/" + key, post);
        // The returned model carries its key as id, so tests can write child paths such as
        // Post/<id>/statusA and save it as the selected post.
        post.setId(key);
        return post;
    }

    /** Opens the Job tab and returns its first page's list (the business's own services). */
    private static RecyclerView jobList(HomeActivity home) {
        // Each call clicks the tab again, so a later call shows the list rebuilt from the data as
        // it then stands; the check after sending a proposal relies on this.
        click(home, R.id.job);
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.framlayout);
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their "position" argument, not by their order in the child
            // fragment manager; a page without arguments would throw here.
            if (page.getArguments().getInt("position") == 0) {
                RecyclerView list = page.getView().findViewById(R.id.recyclerView);
                // findViewHolderForAdapterPosition returns rows only after a measure and layout;
                // the 4000 px height keeps every row of these small lists bound.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                return list;
            }
        }
        throw new AssertionError("no job page");
    }

    /**
     * A set is collected, so the comparison ignores row order and two rows with the same title
     * count once.
     */
    private static Set<String> titles(RecyclerView list) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tvTitle));
        }
        return titles;
    }

    @Test
    public void businessOpensAJobAndSendsAProposalTheCustomerSees() throws Exception {
        HomeActivity home = businessHome();
        // Starting the home screen must have looked up the profile whose uid is b1 and saved it
        // under "saveBusinessProfile"; its id bp1 is what the proposal later carries.
        assertEquals("bp1", MySharedPref.getInstance(home).getUser("saveBusinessProfile").getBusinessId());
        PostModel job = post("1700000000001", "Sofa wash", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        // Two images and a document under the post give the photo count of 2 and the visible
        // document row on the proposal screen.
        put("Post/1700000000001/Images/a", "file:///img/a.jpg");
        put("Post/1700000000001/Images/b", "file:///img/b.jpg");
        put("Post/1700000000001/docUrl", "file:///doc/quote.pdf");

        // The job is written after the home screen started, and opening the tab now still lists
        // it.
        RecyclerView list = jobList(home);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's tap asks for ProposalSendActivity; the test starts that screen itself from the
        // intent the home screen sent.
        ProposalSendActivity send = start(ProposalSendActivity.class, next(home));
        View screen = send.getWindow().getDecorView();
        assertEquals("Sofa wash", text(screen, R.id.tvTitletx));
        assertEquals("MG Road", text(screen, R.id.llAddress));
        assertEquals(2, ((RecyclerView) send.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, send.findViewById(R.id.llViewDocument).getVisibility());
        // No video was stored, so the recorder row stays hidden; the close-job action is hidden on
        // this screen as well.
        assertEquals(View.GONE, send.findViewById(R.id.llVideoRecorder).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.tvCloseJob).getVisibility());

        click(send, R.id.tvSend);
        ProposalDetailsActivity details = start(ProposalDetailsActivity.class, next(send));
        // Sending with an empty price must set the error on the price box and write nothing under
        // Proposal.
        click(details, R.id.tvSend);
        assertEquals("Enter your price", ((EditText) details.findViewById(R.id.edtPrice)).getError().toString());
        assertNull(get("Proposal"));

        type(details, R.id.edtPrice, "1500");
        type(details, R.id.edtProposalDesc, "Two people, four hours");
        click(details, R.id.tvSend);
        // The single proposal sits under a generated key, so the test takes the only value rather
        // than a known path.
        Map<String, Object> proposals = map("Proposal");
        assertEquals(1, proposals.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> proposal = (Map<String, Object>) proposals.values().iterator().next();
        assertEquals("send", proposal.get("status"));
        assertEquals("1500", proposal.get("price"));
        assertEquals("Two people, four hours", proposal.get("proposalDesc"));
        // The proposal links the post (postId), the business profile (businessId bp1), the post's
        // customer (uid c1) and the signed-in owner (vid b1).
        assertEquals("1700000000001", proposal.get("postId"));
        assertEquals("bp1", proposal.get("businessId"));
        assertEquals("c1", proposal.get("uid"));
        assertEquals("b1", proposal.get("vid"));
        // Exactly one push is sent, to the customer's token, and no second one follows.
        RecordedRequest push = nextPush();
        assertTrue(push.getBody().readUtf8().contains("\"to\":\"tok-c1\""));
        assertNull(nextPush());
        Intent back = next(details);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ProposalDetailsAc ", back.getStringExtra("checkerActivity"));
        // Opened again, the Job tab no longer lists a job this business has already sent a
        // proposal for.
        assertEquals(0, jobList(home).getAdapter().getItemCount());

        // The post's owner sees the proposal on the post.
        UserModel customer = new UserModel("Cara", "cara@mail.com", "+911111111111", true);
        customer.setUid("c1");
        // With c1 signed in and the job saved under "savePostDetails", PostDetailsActivity opens
        // the post as its owner sees it and must list the one proposal.
        MySharedPref.getInstance(home).saveUser(customer, "saveUser");
        MySharedPref.getInstance(home).savePost(job, "savePostDetails");
        PostDetailsActivity owner = start(PostDetailsActivity.class);
        RecyclerView received = owner.findViewById(R.id.recyclerViewProposal);
        assertEquals(1, received.getAdapter().getItemCount());
    }

    @Test
    public void jobTabKeepsOnlyPostsInReach() {
        HomeActivity home = businessHome();
        // Near lies about 0.008 degrees of latitude from the business, Far about 0.53 degrees,
        // roughly 59 km north; the nearBy rule must keep the first and drop the second.
        post("1700000000001", "Near", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        post("1700000000002", "Far", "s1", CommonClass.nearBy, "13.50,77.59", "Bengaluru");
        // withinCity posts are judged by city: Same city is kept though it is farther off than
        // Near, and Other city is dropped though it sits next to the business.
        post("1700000000003", "Same city", "s2", CommonClass.withinCity, "13.10,77.70", "Bengaluru");
        post("1700000000004", "Other city", "s2", CommonClass.withinCity, "12.98,77.60", "Mysuru");
        // A virtual post from Delhi is kept because its service s2 is offered; the virtual post in
        // s3 is dropped.
        post("1700000000005", "Online", "s2", CommonClass.virtual, "28.61,77.20", "Delhi");
        post("1700000000006", "Unselected service", "s3", CommonClass.virtual, "12.98,77.60", "Bengaluru");
        PostModel closed = post("1700000000007", "Closed", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        // statusA false removes a job that would otherwise match.
        put("Post/" + closed.getId() + "/statusA", false);
        PostModel mine = post("1700000000008", "Invited me", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        // A "single" post is kept for the business named in vid: b1's invitation is listed and
        // b2's is dropped.
        put("Post/" + mine.getId() + "/postType", "single");
        put("Post/" + mine.getId() + "/vid", "b1");
        PostModel other = post("1700000000009", "Invited other", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        put("Post/" + other.getId() + "/postType", "single");
        put("Post/" + other.getId() + "/vid", "b2");

        Set<String> expected = new HashSet<>();
        expected.add("Near");
        expected.add("Same city");
        expected.add("Online");
        expected.add("Invited me");
        assertEquals(expected, titles(jobList(home)));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aJobRowShowsOnlyItsOwnCategoryAndATapKeepsTheCategoryId() {
        HomeActivity home = businessHome();
        Map<String, Object> sofa = new HashMap<>();
        sofa.put("name", "Sofa Cleaning");
        put("SubCategory/s1", sofa);
        Map<String, Object> carpet = new HashMap<>();
        carpet.put("name", "Carpet Cleaning");
        put("SubCategory/s2", carpet);
        post("1700000000001", "Sofa wash", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        post("1700000000002", "Carpet wash", "s2", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        RecyclerView list = jobList(home);
        // The category names are read only after idle, because they are filled in after the rows
        // are bound.
        idle();
        // Row order is not fixed, so the position of Sofa wash is found from the first row's
        // title.
        int sofaAt = text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle).equals("Sofa wash") ? 0 : 1;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(sofaAt);
        assertEquals("Sofa Cleaning", text(row.itemView, R.id.tvCategoryName));

        // Tapping the row saves the tapped post under "savePostDetails" with its sCatId kept as
        // s1.
        row.itemView.performClick();
        assertEquals("s1", MySharedPref.getInstance(home).getPost("savePostDetails").getsCatId());

        // The row is bound to the other job and back, as when scrolling, and the first read is answered late.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding the holder to the carpet job and back leaves lookups for both jobs pending. The
        // loop runs them one task at a time, and after each the row must still name s1's category,
        // so a late answer for the carpet job must never land on it.
        adapter.bindViewHolder(row, 1 - sofaAt);
        adapter.bindViewHolder(row, sofaAt);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            assertEquals("Sofa Cleaning", text(row.itemView, R.id.tvCategoryName));
        }
    }

    @Test
    public void jobTabShownAgainKeepsTwoTabsAndListsAnUncategorisedPostOnce() {
        HomeActivity home = businessHome();
        // The post's sCatId matches no service of the business and no SubCategory entry, and the
        // test expects it on the page at position 1.
        post("1700000000001", "Garden", "1601524043964", CommonClass.virtual, "12.98,77.60", "Bengaluru");
        jobList(home);
        // tabShownAgain shows the Job tab a second time; the tab and page counts must stay at 2
        // rather than grow, and the post must be listed once.
        Fragment tab = tabShownAgain(home);
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) tab.getView().findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) tab.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        // If no page has position 1 the variable stays null and reading its count below throws.
        RecyclerView uncategorised = null;
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == 1) {
                uncategorised = page.getView().findViewById(R.id.recyclerView);
            }
        }
        assertEquals(1, uncategorised.getAdapter().getItemCount());
    }

    @Test
    public void documentDownloadEndingAfterTheScreenClosedOpensNoViewer() throws Exception {
        PostModel job = post("1700000000001", "Sofa wash", "s1", CommonClass.nearBy, "12.98,77.60", "Bengaluru");
        // A real temporary file gives the post a file: document URL that the download can read.
        job.setDocUrl(Uri.fromFile(File.createTempFile("quote", ".pdf")).toString());
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).savePost(job, "savePostDetails");
        // The screen is driven through its controller so it can be destroyed while the download is
        // still pending.
        ActivityController<ProposalSendActivity> screen = controller(ProposalSendActivity.class, new Intent());
        List<Runnable> background = new ArrayList<>();
        // AsyncTask background work is captured in this list instead of running, so the test
        // decides when the download finishes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        click(screen.get(), R.id.imgShowDoc);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen.get()).getLastRequestedPermission();
        // Robolectric shows no permission dialog, so the request just made is answered by hand
        // with two grants (0 is PERMISSION_GRANTED).
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // Starts made before this point are cleared, so the final check sees only what the
        // download's end would start.
        Shadows.shadowOf(screen.get()).clearNextStartedActivities();
        screen.pause().stop().destroy();
        // The captured download runs only now, after destroy, and idle delivers its result to the
        // main thread.
        background.get(0).run();
        idle();
        assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());
    }
}
