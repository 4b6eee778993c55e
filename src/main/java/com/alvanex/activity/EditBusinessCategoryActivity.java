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
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Edits the services of the saved business profile. Adding a service sets Category/<id> true and
 * TagAdapter sets it false on removal. The tags are kept in BusinessCategoryActivity.tagArrayList,
 * so ProfileBusinessActivity shows the new services when it starts again.
 */
public class EditBusinessCategoryActivity extends AppCompatActivity {
    public static final String TAG = "EditBusinessCategoryActivity ";

    private Activity activity = EditBusinessCategoryActivity.this;
    private EditText edtSearch;
    private RecyclerView recyclerView, recyclerViewTag;
    private ArrayList<CategoryModel> subCategoryModels = new ArrayList<>();
    private ArrayList<CategoryModel> tagArrayList = BusinessCategoryActivity.tagArrayList;
    private SearchCategoryAdapter mAdapter;
    private TagAdapter tagAdapter;
    private DatabaseReference categoryRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_category);
        initViews();
        toolbarSetup();
        retriveData();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Edit Services");
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.imgCancel).setOnClickListener(view -> edtSearch.setText(""));
    }

    /**
     * Called by SearchCategoryAdapter when a result is tapped; the service is added to the business
     * unless it is already one of its tags.
     */
    public void setCategory(CategoryModel model) {
        if (addTag(model)) {
            categoryRef.child(model.getId()).setValue(true);
        }
        edtSearch.setText("");
    }

    private boolean addTag(CategoryModel model) {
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
        mAdapter = new SearchCategoryAdapter(activity, subCategoryModels, TAG, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(mAdapter);

        tagAdapter = new TagAdapter(activity, tagArrayList, TAG);
        recyclerViewTag.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTag.setAdapter(tagAdapter);

        // The business's current services: Category ids whose value is true.
        tagArrayList.clear();
        tagAdapter.notifyDataSetChanged();
        categoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot tagSnapshot : dataSnapshot.getChildren()) {
                    if (Boolean.TRUE.equals(tagSnapshot.getValue(Boolean.class))) {
                        CommonClass.subCategoryRef.child(tagSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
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

        // Active subcategories only, each with its key as id, as in SearchActivity.
        CommonClass.subCategoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                subCategoryModels.clear();
                for (DataSnapshot c : dataSnapshot.getChildren()) {
                    CategoryModel categoryModel = c.getValue(CategoryModel.class);
                    if (categoryModel.isStatus()) {
                        categoryModel.setId(c.getKey());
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
                ArrayList<CategoryModel> filteredList = new ArrayList<>();
                for (CategoryModel item : subCategoryModels) {
                    if (item.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredList.add(item);
                    }
                }
                mAdapter.searchFilter(filteredList);
                recyclerView.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Every change is already written, so Done only closes the screen.
        TextView tvNext = findViewById(R.id.tvNext);
        tvNext.setText("Done");
        tvNext.setOnClickListener(view -> finish());
    }

    private void initViews() {
        String businessId = MySharedPref.getInstance(activity).getUser("saveBusinessProfile").getBusinessId();
        categoryRef = CommonClass.businessProfileRef.child(businessId).child("Category");
        edtSearch = findViewById(R.id.edtSearch);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewTag = findViewById(R.id.recyclerViewTag);
    }
}
