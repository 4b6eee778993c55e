/*
 * Robolectric tests for ViewProfileBusinessActivity opened by a visitor. Each test seeds
 * SubCategory, BusinessProfile, Users and Proposal entries, saves the business under
 * "viewBusinessProfile" as the screen's input and then starts the screen. The first test checks
 * the header, services, photos, videos and which proposals count as reviews, and that a review
 * written while the screen is open is added once. The second checks that each review row keeps its
 * own reviewer's name after the rows are reordered and a user is renamed. The third checks that
 * once destroyed the screen no longer reacts to data changes.
 */
package com.alvanex;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.ViewProfileBusinessActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A business's profile as another user sees it. */
public class BusinessProfileViewTest extends AppTest {

    /**
     * Arguments are read as key, value pairs: keys must be Strings and the count even, since an
     * odd count reads past the end and throws ArrayIndexOutOfBoundsException. A repeated key keeps
     * its last value.
     */
    private static Map<String, Object> values(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void showsDetailsServicesPhotosVideosAndOnlyItsRatedReviews() {
        String image = "android.resource://com.alvanex/drawable/ic_launcher";
        put("SubCategory/s1", values("name", "Plumber", "type", "Nearby", "status", true));
        put("SubCategory/s2", values("name", "Electrician", "type", "Virtual", "status", true));
        put("SubCategory/s3", values("name", "Painter", "type", "Nearby", "status", true));
        // s3 is false in Category, so Painter must be left out of the services line even though it
        // exists in SubCategory.
        put("BusinessProfile/b1", values("uid", "u1", "name", "Near Fixers", "email", "near@mail.com",
                "address", "12 Main Rd,Near Park,Pune,411001", "ratedby", "1", "rating", 4.0,
                "Category", values("s1", true, "s2", true, "s3", false),
                "Images", values("1700000000001", image, "1700000000002", image),
                "Videos", values("1700000000003", "file:///video.mp4")));
        put("Users/u7", values("name", "Meera"));
        // Of the three proposals only p1 is a review of b1: p2 has no rating and p3 belongs to b2,
        // so the list shows one row.
        put("Proposal/p1", values("businessId", "b1", "uid", "u7", "rating", 4.0, "review", "Quick and tidy",
                "ratingTime", "1700000000000"));
        put("Proposal/p2", values("businessId", "b1", "uid", "u8", "review", "not rated yet"));
        put("Proposal/p3", values("businessId", "b2", "uid", "u7", "rating", 1.0, "review", "Late"));

        // Saved as the vendor list saves the tapped business.
        UserModel business = new UserModel("Near Fixers", "near@mail.com", null, true);
        business.setUid("u1");
        business.setBusinessId("b1");
        business.setAddress("12 Main Rd,Near Park,Pune,411001");
        business.setRatedby("1");
        business.setRating(4f);
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(business, "viewBusinessProfile");

        ViewProfileBusinessActivity profile = start(ViewProfileBusinessActivity.class);
        View root = profile.getWindow().getDecorView();
        assertEquals("Near Fixers", text(root, R.id.tvBusineesName));
        // ratedby "1" is shown as "( 1 )".
        assertEquals("( 1 )", text(root, R.id.tvRated));
        String services = text(root, R.id.tvServices);
        assertTrue(services, services.startsWith("Services : ") && services.contains("Plumber") && services.contains("Electrician"));
        assertFalse(services, services.contains("Painter"));
        // The edit action stays hidden on this visitor view.
        assertEquals(View.GONE, root.findViewById(R.id.tvEdit).getVisibility());

        assertEquals(View.VISIBLE, root.findViewById(R.id.llPhotos).getVisibility());
        // Two Images entries and one Videos entry give lists of 2 and 1, and both sections are
        // shown.
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.recyclerViewPhoto)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.llVideo).getVisibility());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.recyclerViewVideo)).getAdapter().getItemCount());

        assertEquals(View.VISIBLE, root.findViewById(R.id.llReviews).getVisibility());
        RecyclerView reviews = root.findViewById(R.id.recyclerViewReview);
        assertEquals(1, reviews.getAdapter().getItemCount());
        // An exact 1000 by 2000 measure and layout bind the review rows; idle then lets the
        // reviewer's name load from Users/u7.
        reviews.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        reviews.layout(0, 0, 1000, 2000);
        idle();
        View review = reviews.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Quick and tidy", text(review, R.id.tvReview));
        assertEquals("Meera", text(review, R.id.tvUserName));

        // A review written while the profile is open is added once, not on top of the old list again.
        put("Proposal/p4", values("businessId", "b1", "uid", "u7", "rating", 5.0, "review", "Came back, great",
                "ratingTime", "1700000009000"));
        // The count must reach 2, that is 1 + 1; appending the new full list after the old rows
        // would give 1 + 2 = 3.
        assertEquals(2, reviews.getAdapter().getItemCount());
    }

    @Test
    public void aReviewRowShowsItsOwnReviewersNameWhenAnEarlierProposalIsRatedLater() {
        put("BusinessProfile/b1", values("uid", "u1", "name", "Near Fixers", "email", "near@mail.com"));
        put("Users/u7", values("name", "Meera"));
        put("Users/u8", values("name", "Ravi"));
        // p1 starts without a rating, so at first only p2, written by Meera, is a review.
        put("Proposal/p1", values("businessId", "b1", "uid", "u8", "review", "Fixed it"));
        put("Proposal/p2", values("businessId", "b1", "uid", "u7", "rating", 4.0, "review", "Quick and tidy",
                "ratingTime", "1700000000000"));
        UserModel business = new UserModel("Near Fixers", "near@mail.com", null, true);
        business.setUid("u1");
        business.setBusinessId("b1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(business, "viewBusinessProfile");
        ViewProfileBusinessActivity profile = start(ViewProfileBusinessActivity.class);
        RecyclerView reviews = profile.findViewById(R.id.recyclerViewReview);
        reviews.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        reviews.layout(0, 0, 1000, 2000);
        idle();

        // The earlier proposal is rated now, so the rows are bound again to other reviews; then Meera renames.
        put("Proposal/p1/ratingTime", "1700000005000");
        put("Proposal/p1/rating", 5.0);
        reviews.layout(0, 0, 1000, 2000);
        idle();
        // The rename comes after the rebinding, so a row still following its earlier reviewer
        // would show the wrong name.
        put("Users/u7/name", "Meera K");
        assertEquals(2, reviews.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View review = reviews.findViewHolderForAdapterPosition(i).itemView;
            // Each row is checked against its own review text: "Fixed it" belongs to u8, Ravi, and
            // the other review to u7, now Meera K.
            assertEquals(text(review, R.id.tvReview).equals("Fixed it") ? "Ravi" : "Meera K", text(review, R.id.tvUserName));
        }
    }

    @Test
    public void aClosedProfileNoLongerFollowsVideosAndReviews() {
        put("BusinessProfile/b1", values("uid", "u1", "name", "Near Fixers",
                "Videos", values("1700000000003", "file:///video.mp4")));
        put("Users/u7", values("name", "Meera"));
        put("Proposal/p0", values("businessId", "b1", "uid", "u7", "rating", 5.0, "review", "Spotless",
                "ratingTime", "1700000000000"));
        UserModel business = new UserModel("Near Fixers", "near@mail.com", null, true);
        business.setUid("u1");
        business.setBusinessId("b1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(business, "viewBusinessProfile");
        // The controller lets the test destroy the screen later; the video and review lists are
        // read while it is still alive.
        ActivityController<ViewProfileBusinessActivity> screen = controller(ViewProfileBusinessActivity.class, new Intent());
        View root = screen.get().getWindow().getDecorView();
        RecyclerView.Adapter<?> videos = ((RecyclerView) root.findViewById(R.id.recyclerViewVideo)).getAdapter();
        RecyclerView reviewList = MyPostsTest.list(root, R.id.recyclerViewReview);
        RecyclerView.Adapter<?> reviews = reviewList.getAdapter();
        // The row's view is kept so its name can still be checked after destroy.
        View review = reviewList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, videos.getItemCount());
        // After destroy a new video, a new rated review and a rename are written; the counts stay
        // at 1 and the row keeps "Meera", so none of the screen's listeners still act on changes.
        screen.pause().stop().destroy();
        put("BusinessProfile/b1/Videos/1700000000004", "file:///video2.mp4");
        put("Proposal/p1", values("businessId", "b1", "uid", "u7", "rating", 4.0, "review", "Quick and tidy"));
        put("Users/u7/name", "Meera K");
        assertEquals(1, videos.getItemCount());
        assertEquals(1, reviews.getItemCount());
        assertEquals("Meera", text(review, R.id.tvUserName));
    }
}
