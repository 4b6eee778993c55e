/*
 * Drives the customer's My posts screens against seeded database paths. signIn stores a customer
 * and a subcategory, and post and proposal build the records. Each test starts HomeActivity, opens
 * the post tab and reads the Ongoing and Closed pages that page finds. list lays a RecyclerView
 * out so its rows can be read at once. The tests check three things: lists already on screen
 * follow later database writes by themselves, rebound rows show only their current item, and a
 * left tab or destroyed details screen stops following.
 */
package com.alvanex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Fragment.PostFragment;
import com.alvanex.Fragment.PostTabFragment;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.PostDetailsActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** My posts, Ongoing and Closed, a post's details with photos and proposals, closing a job. */
public class MyPostsTest extends AppTest {

    /** A signed-in customer u1 (saved as the app saves it) and the subcategory sc1 "Plumbing". */
    static void signIn() {
        // The record goes to "Users/u1", and the same object, with its uid now set, goes to the
        // shared preferences under "saveUser", which ProfileTest reads back with getUser.
        UserModel user = new UserModel("Asha", "asha@mail.com", "+919876543210", true);
        put("Users/u1", user);
        user.setUid("u1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, "saveUser");
        // post() files every post under sc1, so rows look this name up and the tests expect
        // "Plumbing" in the category column.
        CategoryModel plumbing = new CategoryModel();
        plumbing.setName("Plumbing");
        put("SubCategory/sc1", plumbing);
    }

    /**
     * The description is the title plus " details" and the subcategory is always sc1; open decides
     * whether the post lists under Ongoing (true) or Closed (false), as the first test's seeds
     * show.
     */
    static PostModel post(String title, String uid, boolean open) {
        return new PostModel(title, title + " details", "Morning", "12 Main Rd", "sc1", uid,
                "Nearby", "18.5,73.8", "Pune", open);
    }

    /**
     * The proposal is from businessId for postId, addressed to customer u1, with status "send" and
     * vid built as "v-" plus the business id (b1 gives "v-b1"); its price appears on the details
     * screen followed by the rupee sign.
     */
    static PostModel proposal(String postId, String businessId, String price) {
        PostModel p = new PostModel();
        p.setTitle("Fix tap");
        p.setPostId(postId);
        p.setBusinessId(businessId);
        p.setUid("u1");
        p.setVid("v-" + businessId);
        p.setPrice(price);
        p.setProposalDesc("Can come today");
        p.setStatus("send");
        return p;
    }

    /** A list laid out, its rows bound and their database reads answered. */
    static RecyclerView list(View root, int id) {
        // measure(0, 0) passes an unspecified spec of size 0, and the fixed 1000 by 2000 bounds
        // that follow are what give the list room to create rows for its first positions.
        RecyclerView rv = root.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        idle();
        return rv;
    }

    private static PostFragment page(HomeActivity home, int position) {
        // Takes the last PostTabFragment among the activity's fragments, then the child page whose
        // "position" argument matches: 0 is Ongoing and 1 is Closed in these tests. The post tab
        // must already be shown, which the tests do by clicking R.id.post first.
        PostTabFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostTabFragment) {
                tab = (PostTabFragment) f;
            }
        }
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == position) {
                return (PostFragment) f;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void ongoingAndClosedListPostsDetailsShowPhotosAndProposalsAndClosingMovesThePost() {
        // Three posts are seeded: u1's open post with two images, u1's closed post and another
        // user's open post, plus two proposals on the first. Only u1's posts should list, one on
        // each page.
        signIn();
        put("Post/1700000000000", post("Fix tap", "u1", true));
        put("Post/1700000000000/Images/1", "file:///photo1.jpg");
        put("Post/1700000000000/Images/2", "file:///photo2.jpg");
        put("Post/1700000000001", post("Paint wall", "u1", false));
        put("Post/1700000000002", post("Not mine", "u2", true));
        put("Proposal/1700000001000", proposal("1700000000000", "b1", "500"));
        put("Proposal/1700000002000", proposal("1700000000000", "b2", "650"));
        HomeActivity home = start(HomeActivity.class);

        click(home, R.id.post);
        // Both pages are laid out before anything changes, so the later asserts check adapters
        // that were already attached and must follow the database on their own.
        RecyclerView ongoing = list(page(home, 0).getView(), R.id.recyclerView);
        RecyclerView closed = list(page(home, 1).getView(), R.id.recyclerView);
        assertEquals(1, ongoing.getAdapter().getItemCount());
        assertEquals(1, closed.getAdapter().getItemCount());
        View row = ongoing.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fix tap", text(row, R.id.tvTitle));
        assertEquals("Plumbing", text(row, R.id.tvCategoryName));
        // The count is the number of proposals whose postId is this post: two are seeded, so "2".
        assertEquals("2", text(row, R.id.tvPostRequest));
        assertEquals("Paint wall", text(closed.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle));

        // The row click starts PostDetailsActivity, and next(home) hands its intent to start, so
        // the details screen opens on the clicked post.
        row.performClick();
        PostDetailsActivity details = start(PostDetailsActivity.class, next(home));
        assertEquals("Fix tap", text(details.getWindow().getDecorView(), R.id.tvTitletx));
        // The first list holds the post's two Images entries; the proposal list is laid out
        // separately so that its rows bind.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        RecyclerView proposals = list(details.getWindow().getDecorView(), R.id.recyclerViewProposal);
        assertEquals(2, proposals.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.llProposal).getVisibility());
        // Position 0 is the proposal with the smaller key (b1, price 500), shown as "500" followed
        // by the rupee sign.
        assertEquals("500\u20B9", text(proposals.findViewHolderForAdapterPosition(0).itemView, R.id.tvPrice));

        // Closing asks for confirmation; the positive button writes statusA false on the post, and
        // idle() lets that write reach the screens.
        click(details, R.id.tvCloseJob);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(false, get("Post/1700000000000/statusA"));
        // The close button's text turns into the jobStatus string. Both pages, laid out before the
        // close, move the post across: Ongoing goes from 1 to 0 and Closed from 1 to 2.
        assertEquals(details.getString(R.string.jobStatus), text(details.getWindow().getDecorView(), R.id.tvCloseJob));
        assertEquals(0, ongoing.getAdapter().getItemCount());
        assertEquals(2, closed.getAdapter().getItemCount());
    }

    /**
     * With a rating, the map also gets ratedby "3"; with null, neither key is set, so that
     * business's row must show no rating at all.
     */
    private static Map<String, Object> business(String name, Double rating) {
        Map<String, Object> business = new HashMap<>();
        business.put("name", name);
        business.put("city", "Pune");
        if (rating != null) {
            business.put("rating", rating);
            business.put("ratedby", "3");
        }
        return business;
    }

    @Test
    public void rowsBoundAgainToOtherPostsOrBusinessesShowOnlyTheirOwn() {
        // Row binding must follow the item now at each position: anything a row picked up for an
        // earlier post or business must not land in a row rebound to another.
        signIn();
        put("Post/1700000000000", post("Fix tap", "u1", true));
        put("Proposal/1700000001000", proposal("1700000000000", "b1", "500"));
        put("BusinessProfile/b1", business("Bala Fixers", 4.0));
        put("BusinessProfile/b2", business("Quick Fix", 3.0));
        put("BusinessProfile/b3", business("New Hands", null));
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.post);
        list(page(home, 0).getView(), R.id.recyclerView);

        // A newer post goes on top, so the first post's row is bound to it; then the first post gets a proposal.
        put("Post/1700000000005", post("Paint wall", "u1", true));
        RecyclerView ongoing = list(page(home, 0).getView(), R.id.recyclerView);
        // This proposal is written after the rebinding, so the count has to reach the second row,
        // which now holds the first post. The top row, which used to hold that post, must keep its
        // count GONE.
        put("Proposal/1700000002000", proposal("1700000000000", "b2", "650"));
        View top = ongoing.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paint wall", text(top, R.id.tvTitle));
        assertEquals(View.GONE, top.findViewById(R.id.tvPostRequest).getVisibility());
        View below = ongoing.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", text(below, R.id.tvPostRequest));

        below.performClick();
        PostDetailsActivity details = start(PostDetailsActivity.class, next(home));
        // The proposal list is bound once with b1 and b2 before the smaller-keyed b3 proposal is
        // added, so every row is rebound to a different business.
        list(details.getWindow().getDecorView(), R.id.recyclerViewProposal);
        // A proposal sent from a phone whose clock is behind goes first, so the rows are bound to other businesses.
        put("Proposal/1700000000500", proposal("1700000000000", "b3", "450"));
        RecyclerView proposals = list(details.getWindow().getDecorView(), R.id.recyclerViewProposal);
        // The name change comes after the rebinding, and only the row now showing b1 may pick it
        // up.
        put("BusinessProfile/b1/name", "Bala Home Fixers");
        View first = proposals.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New Hands", text(first, R.id.tvBusineesName));
        // b3 has no rating keys, so its row shows rating 0 and an empty rated-by text, not the
        // values its earlier business had.
        assertEquals(0f, ((RatingBar) first.findViewById(R.id.ratingbarBusinessMan)).getRating(), 0f);
        assertEquals("", text(first, R.id.tvRatedByBusineesMan));
        View second = proposals.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bala Home Fixers", text(second, R.id.tvBusineesName));
        assertEquals(4f, ((RatingBar) second.findViewById(R.id.ratingbarBusinessMan)).getRating(), 0f);
        assertEquals("Quick Fix", text(proposals.findViewHolderForAdapterPosition(2).itemView, R.id.tvBusineesName));
    }

    @Test
    public void removingTheLastPostEmptiesOngoingAndALeftTabNoLongerFollowsPosts() {
        signIn();
        put("Post/1700000000000", post("Fix tap", "u1", true));
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.post);
        // However the tab comes back, it must hold exactly two tabs and not add Ongoing and Closed
        // a second time.
        Fragment tab = tabShownAgain(home);
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) tab.getView().findViewById(R.id.tabLayout)).getTabCount());
        RecyclerView.Adapter<?> ongoing = list(page(home, 0).getView(), R.id.recyclerView).getAdapter();
        assertEquals(1, ongoing.getItemCount());

        // Writing null removes the post, and the Ongoing adapter drops it without a new layout.
        put("Post/1700000000000", null);
        assertEquals(0, ongoing.getItemCount());

        // After switching to the home item, a new open post must not reach the old Ongoing
        // adapter, which stays at 0.
        click(home, R.id.home);
        put("Post/1700000000001", post("Paint wall", "u1", true));
        assertEquals(0, ongoing.getItemCount());
    }

    @Test
    public void cancelledCardStaysWithoutChatAndAClosedDetailsScreenNoLongerFollowsTheProposals() {
        // The seeded proposal is then marked "accept" with an updatedTime, so the details card
        // starts with its chat button visible.
        AcceptProposalTest.seedOpenPostWithProposal();
        put("Proposal/1700000001000/updatedTime", "1700000003000");
        put("Proposal/1700000001000/status", "accept");
        // The ActivityController is kept so that the same screen can be paused, stopped and
        // destroyed later in the test.
        ActivityController<PostDetailsActivity> screen = controller(PostDetailsActivity.class, new Intent());
        PostDetailsActivity details = screen.get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvChat).getVisibility());

        // Cancelled, the card's chat button stays hidden when the business's profile changes.
        click(details, R.id.tvCancel);
        // A profile change on b1 makes the card read its data again, and the chat button must stay
        // GONE after the cancel.
        put("BusinessProfile/b1/city", "Mumbai");
        assertEquals(View.GONE, details.findViewById(R.id.tvChat).getVisibility());

        // Closed, the screen's list, its rows and its card no longer change.
        RecyclerView proposals = list(details.getWindow().getDecorView(), R.id.recyclerViewProposal);
        // The adapter and the first row are captured before destroy, to check that nothing written
        // afterwards reaches them.
        RecyclerView.Adapter<?> adapter = proposals.getAdapter();
        View row = proposals.findViewHolderForAdapterPosition(0).itemView;
        screen.pause().stop().destroy();
        // A new proposal, a return to "accept" and a name change would each alter the list, the
        // row or the card if the screen still listened. Instead the count stays 1, the row keeps
        // its earlier name and the card stays hidden.
        put("Proposal/1700000002000", proposal("1700000000000", "b2", "650"));
        put("Proposal/1700000001000/status", "accept");
        put("BusinessProfile/b1/name", "Ravi Home Plumbing");
        assertEquals(1, adapter.getItemCount());
        assertEquals("Ravi Plumbing", text(row, R.id.tvBusineesName));
        assertEquals(View.GONE, details.findViewById(R.id.llItemProposal).getVisibility());
    }
}
