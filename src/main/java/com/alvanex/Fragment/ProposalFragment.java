/*
 * Lists proposals for the stored business profile from a live query on businessId, split by the
 * "position" argument: 0 keeps status "send" and 1 keeps status "accept". Each callback clears and
 * refills the list given to the adapter, sets a per-tab value through setDummyDateTime, reverses
 * the order and notifies the adapter. The shimmer stops on the first result, and the empty-list
 * snackbar shows only on position 0. onDestroyView removes the listener by rebuilding the same
 * query.
 */
package com.alvanex.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.ProposalAdapter;
import com.alvanex.R;
import com.alvanex.model.PostModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class ProposalFragment extends Fragment {

    private ShimmerFrameLayout shimmerLayout;
    private String businessId;
    private final String TAG = "ProposalFragment ";
    private int myPosition;
    private View view;
    private ProposalAdapter adapter;
    private ArrayList<PostModel> modelArrayList = new ArrayList<>();
    private Snackbar snackbar;
    private ValueEventListener listener;

    public ProposalFragment() {
    }

    public static ProposalFragment newInstance() {
        return new ProposalFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_list, container, false);

        myPosition = getArguments().getInt("position");
        initlizeViewsMethod();
        loadProposals();

        return view;
    }

    private void loadProposals() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProposalAdapter(getContext(), modelArrayList);
        recyclerView.setAdapter(adapter);

        // A live query: every change to a proposal with this businessId delivers the whole
        // matching set again. It is removed when the view is destroyed.
        listener = CommonClass.proposalRef.orderByChild("businessId").equalTo(businessId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                modelArrayList.clear();
                if (snapshot.exists()) {

                    for (DataSnapshot proposalSnapshot : snapshot.getChildren()) {
                        PostModel model = proposalSnapshot.getValue(PostModel.class);
                        model.setId(proposalSnapshot.getKey());

                        // Status is matched exactly and case-sensitively. For example, a proposal
                        // with status "accept" is skipped on position 0, and any status other than
                        // the two listed is only logged.
                        if (myPosition == 0 && model.getStatus().equals("send")) {
                            // The two tabs feed different sources into the same field: the Sent
                            // tab uses the node key, and the Accepted tab uses updatedTime.
                            model.setDummyDateTime(proposalSnapshot.getKey());
                            modelArrayList.add(model);
                        } else if (myPosition == 1 && model.getStatus().equals("accept")) {
                            model.setDummyDateTime(model.getUpdatedTime());
                            modelArrayList.add(model);
                        } else {
                            Log.e(TAG, "nothing");
                        }
                    }

                }

                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);

                // Reversing shows matched children A, B, C as C, B, A.
                Collections.reverse(modelArrayList);
                adapter.notifyDataSetChanged();

                // An empty Accepted tab stays silent, because it dismisses the snackbar rather
                // than showing it.
                if (myPosition == 0 && modelArrayList.size() == 0) {
                    snackbar.show();
                } else {
                    snackbar.dismiss();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        // The query is built the same way as in loadProposals, so removal targets the query the
        // listener was added to. businessId is set only in initlizeViewsMethod, so it still
        // matches.
        CommonClass.proposalRef.orderByChild("businessId").equalTo(businessId).removeEventListener(listener);
        super.onDestroyView();
    }

    private void initlizeViewsMethod() {
        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "You haven't replied to any requirement yet. Check JOBS section for requirements to quote your price.", Snackbar.LENGTH_SHORT);
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        shimmerLayout.startShimmerAnimation();

        // Read once per view creation from the stored "saveBusinessProfile" entry, this id is the
        // only filter on the query.
        businessId = MySharedPref.getInstance(getContext()).getUser("saveBusinessProfile").getBusinessId();
    }
}
