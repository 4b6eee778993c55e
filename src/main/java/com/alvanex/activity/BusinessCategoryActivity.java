/*
 * Lets the user search active service subcategories and collect the chosen ones as tags. All
 * subcategories are loaded once into subCategoryModels, and each keystroke filters them with a
 * case-insensitive substring match for SearchCategoryAdapter. Tapping a result calls setCategory,
 * which adds a tag through addTag's id check and clears the search. The tag list is static, so it
 * outlives this screen. EditBusinessCategoryActivity shares it and overrides checker and
 * setCategory.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.SearchCategoryAdapter;
import com.alvanex.Adapter.TagAdapter;
import com.alvanex.Maps_2Activity;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Second step of opening a business account: the services (subcategories) it offers. The chosen
 * ones stay in the static tagArrayList, which Maps_2Activity writes under the new business.
 */
public class BusinessCategoryActivity extends AppCompatActivity {
    public static final String TAG = "BusinessCategoryActivity ";
    /**
     * Shared by every instance and subclass. This class never clears it, so tags picked on an
     * earlier visit are still there on return.
     */
    public static ArrayList<CategoryModel> tagArrayList = new ArrayList<>();

    /**
     * These members are protected because EditBusinessCategoryActivity uses them directly.
     */
    protected Activity activity = this;
    protected EditText edtSearch;
    private RecyclerView recyclerView, recyclerViewTag;
    private ArrayList<CategoryModel> subCategoryModels = new ArrayList<>();
    private SearchCategoryAdapter mAdapter;
    protected TagAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_category);
        // initViews must come first: retriveData, onClick and toolbarSetup's clear button all use
        // the views it looks up.
        initViews();
        toolbarSetup();
        retriveData();
        onClick();
    }

    /** The TAG by which SearchCategoryAdapter and TagAdapter route to this screen. */
    protected String checker() {
        return TAG;
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Select Services");
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
        // Clearing the text fires the text watcher, which hides the result list.
        findViewById(R.id.imgCancel).setOnClickListener(view -> edtSearch.setText(""));
    }

    /**
     * Called by SearchCategoryAdapter when a result is tapped. A service already chosen is not
     * added twice.
     */
    public void setCategory(CategoryModel model) {
        addTag(model);
        // Emptying the search hides the results again through the text watcher.
        edtSearch.setText("");
    }

    /** Adds the service to the tags unless it is there already; true when added. */
    protected boolean addTag(CategoryModel model) {
        // Duplicates are found by id, so two separate CategoryModel objects with the same key
        // count as one tag.
        for (CategoryModel tag : tagArrayList) {
            if (tag.getId().equals(model.getId())) {
                return false;
            }
        }
        tagArrayList.add(model);
        tagAdapter.notifyDataSetChanged();
        return true;
    }

    private void retriveData() {
        // checker() is called instead of TAG, so a subclass override reaches both adapters. This
        // call runs inside onCreate, and the override still applies during the subclass's
        // super.onCreate.
        mAdapter = new SearchCategoryAdapter(activity, subCategoryModels, checker(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(mAdapter);

        tagAdapter = new TagAdapter(activity, tagArrayList, checker());
        // The chosen tags show as one horizontal row.
        recyclerViewTag.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTag.setAdapter(tagAdapter);

        // Active subcategories only, each with its key as id, as in SearchActivity.
        CommonClass.subCategoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                subCategoryModels.clear();
                for (DataSnapshot subCategorySnapshot : dataSnapshot.getChildren()) {
                    CategoryModel categoryModel = subCategorySnapshot.getValue(CategoryModel.class);
                    // Inactive subcategories are dropped and never get an id, so they cannot be
                    // found by search.
                    if (categoryModel.isStatus()) {
                        categoryModel.setId(subCategorySnapshot.getKey());
                        subCategoryModels.add(categoryModel);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void onClick() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke filters the full list, so deleting letters widens the results
                // again. For example, "PL" and "pl" both match "Plumbing".
                ArrayList<CategoryModel> filteredList = new ArrayList<>();
                for (CategoryModel item : subCategoryModels) {
                    if (item.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredList.add(item);
                    }
                }
                mAdapter.searchFilter(filteredList);
                // An empty query hides the list, even though every item matches it.
                recyclerView.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.tvNext).setOnClickListener(view -> {
            // No "checkerActivity" extra: Maps_2Activity creates a new business.
            CommonClass.intentMethod(activity, Maps_2Activity.class);
        });
    }

    private void initViews() {
        edtSearch = findViewById(R.id.edtSearch);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewTag = findViewById(R.id.recyclerViewTag);
    }
}
