/*
 * Reuses the parent's search and tag screen to edit an existing business's services, writing each
 * added service straight to the database. After super.onCreate has built the screen, it relabels
 * the title and the Next button. It then points categoryRef at the saved business's Category node
 * and reloads the tags from it. loadTags reads the ids marked true and fetches each subcategory
 * separately, so the tags appear as each fetch completes.
 */
package com.alvanex.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Edits the services of the saved business profile, with BusinessCategoryActivity's search and tags.
 * Adding a service sets Category/<id> true and TagAdapter sets it false on removal. The tags are kept
 * in BusinessCategoryActivity.tagArrayList, so ProfileBusinessActivity shows the new services when it
 * starts again.
 */
public class EditBusinessCategoryActivity extends BusinessCategoryActivity {
    public static final String TAG = "EditBusinessCategoryActivity ";

    /**
     * Set only after super.onCreate returns; setCategory writes through it.
     */
    private DatabaseReference categoryRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvTitle)).setText("Edit Services");
        // Every change is already written, so Done only closes the screen.
        TextView tvNext = findViewById(R.id.tvNext);
        tvNext.setText("Done");
        // Replaces the click listener the parent set, so Maps_2Activity is not opened from here.
        tvNext.setOnClickListener(view -> finish());

        // The Category node belongs to the businessId of the profile saved under
        // saveBusinessProfile.
        String businessId = MySharedPref.getInstance(activity).getUser("saveBusinessProfile").getBusinessId();
        categoryRef = CommonClass.businessProfileRef.child(businessId).child("Category");
        loadTags();
    }

    /**
     * The parent calls checker() during super.onCreate, so the adapters built there already
     * receive this TAG.
     */
    @Override
    protected String checker() {
        return TAG;
    }

    /**
     * Called by SearchCategoryAdapter when a result is tapped; the service is added to the business
     * unless it is already one of its tags.
     */
    @Override
    public void setCategory(CategoryModel model) {
        // Only a newly added tag is written; a second tap on the same service writes nothing.
        if (addTag(model)) {
            categoryRef.child(model.getId()).setValue(true);
        }
        edtSearch.setText("");
    }

    /** The business's current services: Category ids whose value is true. */
    private void loadTags() {
        // The static list may still hold tags from the setup flow or an earlier edit, so it is
        // emptied before the stored ones load.
        tagArrayList.clear();
        tagAdapter.notifyDataSetChanged();
        categoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot tagSnapshot : dataSnapshot.getChildren()) {
                    // Ids stored as false, such as services removed through TagAdapter, are
                    // skipped. So is any value that is not a Boolean.
                    if (Boolean.TRUE.equals(tagSnapshot.getValue(Boolean.class))) {
                        CommonClass.subCategoryRef.child(tagSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // An id missing from subCategoryRef is skipped. Unlike the
                                // parent's list, this load does not filter out inactive
                                // subcategories.
                                if (snapshot.exists()) {
                                    CategoryModel categoryModel = snapshot.getValue(CategoryModel.class);
                                    categoryModel.setId(snapshot.getKey());
                                    addTag(categoryModel);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
