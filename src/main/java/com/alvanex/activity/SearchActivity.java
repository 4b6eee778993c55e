/*
 * Filters the enabled subcategories as the user types and opens PostOptionFragment when a result
 * is tapped. A Firebase listener keeps an in-memory list current. Each keystroke filters that list
 * by a case-insensitive substring match on the name and hands the result to the adapter. The
 * results list stays hidden while the search box is empty. The listener is attached in retriveData
 * and removed in onDestroy, so it lives as long as the activity.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.SearchCategoryAdapter;
import com.alvanex.Fragment.PostOptionFragment;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    public static String TAG ="SearchActivity ";
    private EditText edtSearch;
    private ShimmerFrameLayout shimmerLayout;
    private RecyclerView recyclerView;
    private Activity activity = this;
    /**
     * The full unfiltered list. The listener replaces its contents and the text watcher reads it;
     * filtered results go to the adapter as separate lists.
     */
    private ArrayList<CategoryModel> subCategoryModels = new ArrayList<>();
    private SearchCategoryAdapter mAdapter;
    /**
     * Kept so onDestroy can detach exactly this listener instance.
     */
    private ValueEventListener subCategoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        toolbarSetup();
        retriveData();
        onClick();

    }

    private void toolbarSetup() {
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
        // Clearing the text fires onTextChanged with an empty query, which hides the list.
        findViewById(R.id.imgCancel).setOnClickListener(view -> edtSearch.setText(""));
    }

    private void retriveData() {
        mAdapter = new SearchCategoryAdapter(activity, subCategoryModels, TAG,new SearchCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                try {
                    // The dialog's callback does nothing. If showing the dialog throws, for
                    // example after the state is saved, the user gets a "Click Again" toast
                    // instead of a crash.
                    PostOptionFragment postOptionFragment = new PostOptionFragment(s -> { });
                    postOptionFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogAnimation);
                    postOptionFragment.show(getSupportFragmentManager(), "");
                }catch (Exception e){
                    Toast.makeText(activity,"Click Again",Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // This listener stays attached until onDestroy, and each change rebuilds the list from
        // scratch, which is why it is cleared first. Only entries with status true are kept, and
        // each takes its database key as its id.
        CommonClass.subCategoryRef.addValueEventListener(subCategoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                subCategoryModels.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot subCategorySnapshot : dataSnapshot.getChildren()) {

                        CategoryModel categoryModel = subCategorySnapshot.getValue(CategoryModel.class);
                        if (categoryModel.isStatus()){
                            categoryModel.setId(subCategorySnapshot.getKey());
                            subCategoryModels.add(categoryModel);
                        }

                    }
                }
                // The first data delivery ends the shimmer even when it brings no entries. Later
                // deliveries repeat these calls with no further effect on the shimmer.
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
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
                // The filter always runs over the current full list. An empty query matches every
                // name, since contains("") is true, and "PLU" matches "Plumber".
                ArrayList<CategoryModel> filteredList = new ArrayList<>();
                for (CategoryModel item : subCategoryModels) {
                    if (item.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredList.add(item);
                    }
                }
                mAdapter.searchFilter(filteredList);

                // Visibility follows the box's content rather than the match count, so a query
                // with no matches still shows an empty list.
                if (!TextUtils.isEmpty(edtSearch.getText().toString())){
                    recyclerView.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void initViews() {
        edtSearch = findViewById(R.id.edtSearch);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The shimmer runs and the list stays hidden until the first data arrives and the user
        // types.
        shimmerLayout.startShimmerAnimation();
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no later database change reaches this screen's views.
        CommonClass.subCategoryRef.removeEventListener(subCategoryListener);
        super.onDestroy();
    }
}
