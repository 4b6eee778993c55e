/*
 * Lists the signed-in user's posts from a live database query on the uid field and splits them by
 * the "position" argument: 0 keeps posts whose statusA is true, 1 keeps those whose statusA is
 * false. onCreateView reads the argument, sets up the shimmer, snackbar and uid, and hides the
 * toolbar, then attaches the adapter and the listener. Every callback clears and refills the list
 * given to the adapter, reverses it and notifies the adapter. onDestroyView detaches the listener
 * and the adapter.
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

import com.alvanex.Adapter.PostAdapter;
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

public class PostFragment extends Fragment {
    private ShimmerFrameLayout shimmerLayout;
    private String uid;
    private final String TAG = "BookingFragment ";
    private int myPosition;
    private View view;
    private PostAdapter adapter;
    /**
     * The shown code passes this list to the adapter and refills it in place on each callback, so
     * it is cleared and never reassigned.
     */
    private ArrayList<PostModel> modelArrayList = new ArrayList<>();
    private Snackbar snackbar;
    private ValueEventListener listener;

    public PostFragment() {
    }

    public static PostFragment newInstance() {
        return new PostFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_list, container, false);

        // position only decides which posts pass the filter. Any value other than 0 or 1 adds no
        // posts, and because only 0 shows the snackbar, it leaves an empty list with no message.
        myPosition = getArguments().getInt("position");
        // Must run before loadPosts, because it sets uid for the query and creates the
        // shimmer and snackbar that the listener uses.
        initlizeViewsMethod();
        toolbarSetup();
        loadPosts();
        Log.e(TAG, "call");

        return view;
    }

    private void toolbarSetup() {
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.imgBack).setVisibility(View.GONE);
    }

    private void loadPosts() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PostAdapter(getContext(), modelArrayList);
        recyclerView.setAdapter(adapter);

        // A value listener fires again on every change under the query, so each callback rebuilds
        // the list from the full matching set of posts. It is removed when the view is destroyed.
        listener = CommonClass.postRef.orderByChild("uid").equalTo(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                modelArrayList.clear();
                if (snapshot.exists()) {

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        PostModel model = postSnapshot.getValue(PostModel.class);
                        // The node key is not part of the child's value, so it is set on the model
                        // by hand after deserialising.
                        model.setId(postSnapshot.getKey());

                        // A post with statusA true appears only on position 0, and one with false
                        // appears only on position 1, so a post never shows in both lists.
                        if (myPosition == 0 && model.getStatusA()==true) {
                            modelArrayList.add(model);
                        } else if (myPosition == 1 && model.getStatusA()==false) {
                            modelArrayList.add(model);
                        }

                    }
                }

                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);

                // Reversing the snapshot's order shows matched children A, B, C as C, B, A.
                Collections.reverse(modelArrayList);
                // Only the first tab warns about having no posts. Every other result dismisses any
                // snackbar that an earlier empty result showed.
                if (myPosition == 0 && modelArrayList.size() == 0) {
                    snackbar.show();
                } else {
                    snackbar.dismiss();
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        // The query is rebuilt the same way as in loadPosts, so removal targets the query the
        // listener was added to. uid is set only in initlizeViewsMethod, so it still matches.
        CommonClass.postRef.orderByChild("uid").equalTo(uid).removeEventListener(listener);
        // Dropping the adapter recycles its rows, which stop following their proposal counts.
        ((RecyclerView) view.findViewById(R.id.recyclerView)).setAdapter(null);
        super.onDestroyView();
    }

    private void initlizeViewsMethod() {
        // The snackbar is anchored to the activity's content view rather than this fragment's
        // view. It is created once here and reused by every callback.
        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "You haven't posted any requirement yet. Check HOME section for services to post your service request", Snackbar.LENGTH_SHORT);

        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        shimmerLayout.startShimmerAnimation();

        uid = MySharedPref.getInstance(getContext()).getUser("saveUser").getUid();
    }
}
