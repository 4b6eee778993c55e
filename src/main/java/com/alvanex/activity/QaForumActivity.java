/*
 * Lists Q&A forum entries from the qaFormRef database node and keeps the list live while the
 * screen exists. onCreate starts the shimmer, sets up the toolbar, then attaches a value listener
 * that rebuilds modelArrayList from every child and refreshes the adapter sharing that list. The
 * listener is kept in qaListener so that onDestroy detaches that same instance.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.QaFormAdapter;
import com.alvanex.R;
import com.alvanex.model.QaFormModel;
import com.alvanex.utils.CommonClass;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class QaForumActivity extends AppCompatActivity {

    private Activity activity = this;
    private RecyclerView recyclerView;
    private QaFormAdapter adapter;
    /**
     * The adapter holds this same list; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing current data.
     */
    private ArrayList<QaFormModel> modelArrayList = new ArrayList<>();

    // shimmer view
    private ShimmerFrameLayout shimmerFrameLayout;
    private ValueEventListener qaListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);

        initViews();
        toolbarSetup();
        retriveDataMethod();
    }

    private void initViews() {
        shimmerFrameLayout = findViewById(R.id.shimmerLayout);
        // The shimmer acts as the loading indicator and stays until at least one entry arrives or
        // the read fails.
        shimmerFrameLayout.startShimmerAnimation();
    }

    private void retriveDataMethod() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        recyclerView.setNestedScrollingEnabled(false);
        // Reverse layout anchored from the end puts the last child read at the top of the list.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new QaFormAdapter(activity, modelArrayList);
        recyclerView.setAdapter(adapter);

        // This listener fires once on attach and again on every change under qaFormRef, until
        // onDestroy removes it.
        CommonClass.qaFormRef.addValueEventListener(qaListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first makes each event replace the list rather than append, so deleted
                // entries disappear.
                modelArrayList.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        QaFormModel qaFormModel = snapshot.getValue(QaFormModel.class);
                        // getValue does not fill in the node key, so it is copied into the model
                        // as its id.
                        qaFormModel.setId(snapshot.getKey());
                        modelArrayList.add(qaFormModel);
                    }
                }

                // If every entry is removed later, the list becomes empty and the shimmer shows
                // again.
                if (!modelArrayList.isEmpty()) {
                    shimmerFrameLayout.stopShimmerAnimation();
                    shimmerFrameLayout.setVisibility(View.GONE);
                } else {
                    shimmerFrameLayout.startShimmerAnimation();
                    shimmerFrameLayout.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the shimmer is hidden and the error message is shown; entries
                // already listed stay.
                shimmerFrameLayout.stopShimmerAnimation();
                shimmerFrameLayout.setVisibility(View.GONE);
                Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so no later change updates this screen's
        // views.
        CommonClass.qaFormRef.removeEventListener(qaListener);
        super.onDestroy();
    }

    private void toolbarSetup() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Q&A Forum");

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
