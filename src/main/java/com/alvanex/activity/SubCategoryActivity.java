/*
 * Lists the active subcategories of the category saved in prefs under "saveCategory", and opens
 * PostOptionFragment when one is tapped. initViews loads categoryModel first because toolbarSetup
 * uses its name and retriveData its id. A live database listener refills the shared list that the
 * adapter displays, and onDestroy detaches that listener.
 */
package com.alvanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.SubCategoryAdapter;
import com.alvanex.Fragment.PostOptionFragment;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SubCategoryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    private SubCategoryAdapter mAdapter;
    /**
     * This one list instance is handed to the adapter and is never replaced, only cleared and
     * refilled. That is why notifyDataSetChanged is enough to show new data.
     */
    private ArrayList<CategoryModel> subCategoryModels = new ArrayList<>();
    private CategoryModel categoryModel;
    /**
     * Kept in a field so that onDestroy can pass the same listener object to removeEventListener.
     */
    private ValueEventListener subCategoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // The order matters: toolbarSetup and retriveData both read categoryModel, which is null
        // until initViews loads it.
        initViews();
        toolbarSetup();
        retriveData();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(categoryModel.getName());
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void retriveData() {
        mAdapter = new SubCategoryAdapter(SubCategoryActivity.this, subCategoryModels, new SubCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                try {
                    PostOptionFragment dialog = new PostOptionFragment(s -> {

                    });
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogAnimation);
                    // Any exception while building or showing the dialog is caught and turned into
                    // a "Click Again" toast instead of a crash.
                    dialog.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    Toast.makeText(SubCategoryActivity.this, "Click Again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(SubCategoryActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // This is a persistent listener, removed in onDestroy. Every change under matching nodes
        // redelivers the full result set, so the list is cleared and rebuilt each time.
        CommonClass.subCategoryRef.orderByChild("cId").equalTo(categoryModel.getId()).addValueEventListener(subCategoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                subCategoryModels.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        CategoryModel subCategoryModel = dataSnapshot.getValue(CategoryModel.class);
                        // Only entries whose status is true are kept, and each takes its node key
                        // as its id. For example, three matching children with one inactive give a
                        // list of two.
                        if (subCategoryModel.isStatus()) {
                            subCategoryModel.setId(dataSnapshot.getKey());
                            subCategoryModels.add(subCategoryModel);
                        }
                    }
                }
                // This runs even when no snapshot exists, so if every match is removed, the
                // already cleared list empties the screen.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    private void initViews() {
        categoryModel = MySharedPref.getInstance(getApplicationContext()).getCategory("saveCategory");
        recyclerView = findViewById(R.id.rvSubCategory);


    }

    @Override
    protected void onDestroy() {
        // The same query as in retriveData, so the listener is removed where it was added.
        CommonClass.subCategoryRef.orderByChild("cId").equalTo(categoryModel.getId()).removeEventListener(subCategoryListener);
        super.onDestroy();
    }


}
