/*
 * Shows the signed-in user's inbox from the inboxNormalRef tree in a reversed RecyclerView. A
 * Firebase listener rebuilds the list on every change: each entry gets a rotating color and its
 * key as id, then the list is sorted. The listener is kept in a field and removed in
 * onDestroyView.
 */
package com.alvanex.chatting.chatFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.chatting.InboxModel;
import com.alvanex.chatting.InboxNormalAdapter;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class NormalChatFragment extends Fragment {
    private final String TAG = "NormalChatFragment ";

    private View view;
    private Activity activity;
    private InboxNormalAdapter adapter;
    /**
     * Shared with the adapter and refilled in place, so the adapter keeps pointing at the live
     * list.
     */
    private ArrayList<InboxModel> modelArrayList = new ArrayList<>();
    private int colorIndex = 0;
    private UserModel userModel;
    private ValueEventListener inboxListener;

    public NormalChatFragment() {
        //required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceStace) {
        view = inflater.inflate(R.layout.recycler_list, container, false);
        // Must run before retriveData, which uses the activity and userModel it sets.
        initViews();

        retriveData();

        return view;
    }

    private void retriveData() {

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Position 0 is drawn at the bottom, so the sorted list reads from bottom to top.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InboxNormalAdapter(activity, modelArrayList);
        recyclerView.setAdapter(adapter);

        // Fires once with the current data and again on each change; every call rebuilds the whole
        // list.
        CommonClass.inboxNormalRef.child(userModel.getUid()).addValueEventListener(inboxListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                modelArrayList.clear();
                colorIndex = 0;
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        InboxModel model = snapshot.getValue(InboxModel.class);
                        // The index goes up before use and wraps to 0 once past maxColorCount, so
                        // with 3 the colors go 1, 2, 3, 0, 1; they follow snapshot order, not
                        // sorted order.
                        colorIndex++;
                        if (colorIndex > CommonClass.maxColorCount) {
                            colorIndex = 0;
                        }
                        model.setColor(CommonClass.getColors.get(colorIndex));
                        model.setId(snapshot.getKey());
                        modelArrayList.add(model);
                    }
                }
                // Uses InboxModel's natural ordering.
                Collections.sort(modelArrayList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        // Same path as when the listener was added, so that exact listener is detached.
        CommonClass.inboxNormalRef.child(userModel.getUid()).removeEventListener(inboxListener);
        super.onDestroyView();
    }

    private void initViews() {
        activity = getActivity();
        // The saved user's uid keys the inbox path.
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");

        view.findViewById(R.id.shimmerLayout).setVisibility(View.GONE);

    }
}
