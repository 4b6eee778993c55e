/*
 * Seeds categories, subcategories and Q&A entries in the database, then follows them through the
 * home, subcategory, search and Q&A screens. The subcategory and search screens should list only
 * active entries, and tapping one saves it in shared preferences and shows the post-option sheet.
 * The remaining tests check that the sheet comes back after the screen is recreated, and that
 * destroyed screens stop updating their lists. Helpers build database maps, lay out lists so their
 * rows exist, and fetch the sheet's view.
 */
package com.alvanex;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Fragment.PostOptionFragment;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.LoginActivity;
import com.alvanex.activity.QaForumActivity;
import com.alvanex.activity.SearchActivity;
import com.alvanex.activity.SubCategoryActivity;
import com.alvanex.activity.VenderListActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A category to its subcategories and the post-option sheet, search, the Q&A forum. */
public class BrowseTest extends AppTest {

    /**
     * Reads arguments as key, value pairs: entry("name", "x", "status", true) gives {name=x,
     * status=true}. An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a
     * String throws ClassCastException.
     */
    private static Map<String, Object> entry(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> sub(String cId, String name, boolean status) {
        // Only the category id, the name and the status flag differ between entries; the status
        // decides whether the screens list the subcategory.
        return entry("cId", cId, "name", name, "image", "", "type", "Nearby", "status", status);
    }

    /**
     * Measures and lays out the list at a fixed size so its rows get bound holders before row is
     * called.
     */
    private static RecyclerView list(AppCompatActivity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // A position that was never bound gives a null holder, so the list must first pass through
        // list().
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The post-option sheet the screen shows, with its views. */
    private static View postOptions(AppCompatActivity activity) {
        PostOptionFragment sheet = (PostOptionFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // Fails when the sheet was dismissed or never shown, rather than returning a view that is
        // not on screen.
        assertTrue(((DialogFragment) sheet).getDialog().isShowing());
        return sheet.getView();
    }

    private static void putServices() {
        // c1 has three subcategories, one of them inactive (s3), and c2 has two, one of them
        // inactive (s5). This leaves s1, s2 and s4 active, which the counts below rely on.
        put("Category", entry(
                "c1", entry("name", "Home Cleaning", "mCount", "3", "status", true),
                "c2", entry("name", "Repairs", "mCount", "1", "status", true)));
        put("SubCategory", entry(
                "s1", sub("c1", "Deep Cleaning", true),
                "s2", sub("c1", "Sofa Cleaning", true),
                "s3", sub("c1", "Carpet Cleaning", false),
                "s4", sub("c2", "Plumber", true),
                "s5", sub("c2", "Window Cleaning Robot", false)));
    }

    @Test
    public void categoryOpensActiveSubcategoriesAndPostOptions() {
        putServices();
        HomeActivity home = start(HomeActivity.class);
        // Row 0 of the home cleaning list is the category c1.
        row(list(home, R.id.rvHomeCleaing), 0).performClick();
        Intent toSub = next(home);
        assertEquals(SubCategoryActivity.class.getName(), toSub.getComponent().getClassName());

        SubCategoryActivity subs = start(SubCategoryActivity.class, toSub);
        assertEquals("Home Cleaning", text(subs.getWindow().getDecorView(), R.id.tvTitle));
        RecyclerView rv = list(subs, R.id.rvSubCategory);
        // Two rows: s3 is inactive and s4 and s5 belong to c2.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Deep Cleaning", text(row(rv, 0), R.id.tv_title));
        assertEquals("Sofa Cleaning", text(row(rv, 1), R.id.tv_title));

        row(rv, 1).performClick();
        idle();
        // The tapped subcategory is saved in shared preferences before the sheet opens; row 1 is
        // s2.
        assertEquals("s2", MySharedPref.getInstance(subs).getCategory("saveSubCategory").getId());
        View sheet = postOptions(subs);
        sheet.findViewById(R.id.llViewVenders).performClick();
        assertEquals(VenderListActivity.class.getName(), next(subs).getComponent().getClassName());
        // A guest who wants to post is sent to sign in first.
        sheet.findViewById(R.id.llPost).performClick();
        Intent toLogin = next(subs);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("Invite", toLogin.getStringExtra("checkerActivity"));
    }

    @Test
    public void searchShowsMatchingActiveSubcategoriesAsTypedAndNothingWhenEmpty() {
        putServices();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tvSearch);
        SearchActivity search = start(SearchActivity.class, next(home));
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        // With nothing typed, the result list is hidden.
        assertEquals(View.GONE, rv.getVisibility());

        // "c" matches Deep Cleaning and Sofa Cleaning; Carpet Cleaning and Window Cleaning Robot
        // also contain it but are inactive, and Plumber does not contain it.
        type(search, R.id.edtSearch, "c");
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());
        // "cLeAn" gives the same two results, which shows that matching ignores case.
        type(search, R.id.edtSearch, "cLeAn");
        assertEquals(2, rv.getAdapter().getItemCount());
        type(search, R.id.edtSearch, "sofa");
        // The result set changed, so the list is laid out again before a row is read.
        rv = list(search, R.id.recyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Sofa Cleaning", text(row(rv, 0), R.id.tv_title));
        type(search, R.id.edtSearch, "piano");
        assertEquals(0, rv.getAdapter().getItemCount());

        // Cancelling hides the result list again.
        click(search, R.id.imgCancel);
        assertEquals(View.GONE, rv.getVisibility());

        type(search, R.id.edtSearch, "plum");
        rv = list(search, R.id.recyclerView);
        // "plum" leaves only Plumber, so row 0 is s4.
        row(rv, 0).performClick();
        idle();
        assertEquals("s4", MySharedPref.getInstance(search).getCategory("saveSubCategory").getId());
        postOptions(search);
    }

    @Test
    public void qaForumListsTheEntries() {
        put("QaForm", entry(
                "q1", entry("name", "How do I post a job?", "desc", "https://help.example.com/post"),
                "q2", entry("name", "How do I rate?", "desc", "https://help.example.com/rate")));
        QaForumActivity qa = start(QaForumActivity.class);
        RecyclerView rv = list(qa, R.id.recyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("How do I post a job?", text(row(rv, 0), R.id.tvTitle));
        assertEquals("https://help.example.com/rate", text(row(rv, 1), R.id.tvSubTitle));
        // The shimmer placeholder is hidden once the entries have loaded.
        assertEquals(View.GONE, qa.findViewById(R.id.shimmerLayout).getVisibility());
        row(rv, 1).findViewById(R.id.tvVisit).performClick();
        // Visit launches an intent whose data is the entry's "desc" text.
        assertEquals("https://help.example.com/rate", next(qa).getDataString());
    }

    @Test
    public void postOptionsSheetComesBackWhenTheScreenIsRecreated() {
        putServices();
        HomeActivity home = start(HomeActivity.class);
        row(list(home, R.id.rvHomeCleaing), 0).performClick();
        // A controller is kept, not just the screen, so the screen can be recreated below.
        org.robolectric.android.controller.ActivityController<SubCategoryActivity> subs = controller(SubCategoryActivity.class, next(home));
        row(list(subs.get(), R.id.rvSubCategory), 1).performClick();
        idle();
        // recreate replaces the instance, so later calls use subs.get() again; the sheet has to be
        // restored by the new screen's fragment manager.
        subs.recreate();
        idle();
        postOptions(subs.get()).findViewById(R.id.llViewVenders).performClick();
        assertEquals(VenderListActivity.class.getName(), next(subs.get()).getComponent().getClassName());
    }

    @Test
    public void leftBrowseScreensStopFollowingTheDatabase() {
        putServices();
        put("QaForm/q1", entry("name", "How do I post a job?", "desc", "https://help.example.com/post"));
        CategoryModel category = new CategoryModel();
        category.setId("c1");
        category.setName("Home Cleaning");
        // With an empty intent, SubCategoryActivity finds its category only through this saved
        // entry.
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveCategory(category, "saveCategory");

        ActivityController<QaForumActivity> qa = controller(QaForumActivity.class, new Intent());
        RecyclerView.Adapter<?> qaList = ((RecyclerView) qa.get().findViewById(R.id.recyclerView)).getAdapter();
        ActivityController<SubCategoryActivity> subs = controller(SubCategoryActivity.class, new Intent());
        RecyclerView.Adapter<?> subList = ((RecyclerView) subs.get().findViewById(R.id.rvSubCategory)).getAdapter();
        ActivityController<SearchActivity> search = controller(SearchActivity.class, new Intent());
        RecyclerView.Adapter<?> searchList = ((RecyclerView) search.get().findViewById(R.id.recyclerView)).getAdapter();
        assertEquals(1, qaList.getItemCount());
        assertEquals(2, subList.getItemCount());
        // The search adapter already holds all three active subcategories before anything is
        // typed, even though the list is hidden.
        assertEquals(3, searchList.getItemCount());

        qa.pause().stop().destroy();
        subs.pause().stop().destroy();
        search.pause().stop().destroy();
        put("QaForm/q2", entry("name", "How do I rate?", "desc", "https://help.example.com/rate"));
        put("SubCategory/s6", sub("c1", "Kitchen Cleaning", true));
        // These adapters were captured before destroy, so unchanged counts after adding q2 and s6
        // show that the screens' database listeners were removed.
        assertEquals(1, qaList.getItemCount());
        assertEquals(2, subList.getItemCount());
        assertEquals(3, searchList.getItemCount());
    }
}
