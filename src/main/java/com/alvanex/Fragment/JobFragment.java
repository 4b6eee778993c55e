package com.alvanex.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.JobAdapter;
import com.alvanex.R;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists posts the business user can take. At tab position 0 it uses the subcategories selected in
 * the business profile; at position 1 it uses three fixed subcategory ids.
 */
public class JobFragment extends Fragment {
    private final String TAG = "JobFragment ";
    private View view;
    private JobAdapter adapter;

    private String formate;
    private ArrayList<PostModel> modelArrayList = new ArrayList<>();
    private double currentUserLatitude = 0d, currentUserLongitude = 0d;
    private UserModel businesUser, userModel;
    private Snackbar snackbar;
    private ShimmerFrameLayout shimmerLayout;
    private int myPosition;

    public static Fragment newInstance() {
        return new JobFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_list, container, false);
        if (getArguments() != null) {
            myPosition = getArguments().getInt("position");
        }
        // Order matters: initlizeViewsMethod loads businesUser and userModel, which readBusinessLocation()
        // and the queries read.
        initlizeViewsMethod();
        readBusinessLocation();
        loadJobs();
        return view;

    }

    /**
     * latLng must be "lat,lng": for example, "12.5,77.25" gives 12.5 and 77.25. A missing business
     * profile, or a value without a comma, throws here.
     */
    private void readBusinessLocation() {
        Log.e(TAG, "address " + businesUser.getAddress());
        String[] eachLoationLatLng = businesUser.getLatLng().split(",");
        currentUserLatitude = Double.parseDouble(eachLoationLatLng[0]);
        currentUserLongitude = Double.parseDouble(eachLoationLatLng[1]);
    }

    private void loadJobs() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout together with stack-from-end puts the last list entry at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new JobAdapter(getContext(), modelArrayList);
        recyclerView.setAdapter(adapter);
        formate = getResources().getString(R.string.fullDateTime);
        if (myPosition == 0) {
            /*services selected in business profile*/
            CommonClass.businessProfileRef.child(businesUser.getBusinessId()).child("Category").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    modelArrayList.clear();
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    if (snapshot.exists()) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            Log.e(TAG, "id " + dataSnapshot.getKey());
                            Boolean status = dataSnapshot.getValue(Boolean.class);
                            if (status.equals(true)) {
                                CommonClass.postRef.orderByChild("sCatId").equalTo(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                                PostModel postModel = postSnapshot.getValue(PostModel.class);
                                                // A post with no postType, or any type other than
                                                // "single", is open to everyone. A "single" post
                                                // shows only when its vid equals the current user's
                                                // uid.
                                                if (postModel.getPostType() == null || !postModel.getPostType().equals("single")) {
                                                    postModel.setId(postSnapshot.getKey());
                                                    postConditions(postModel, postSnapshot);
                                                } else {
                                                    if (postModel.getVid().equals(userModel.getUid())) {
                                                        postModel.setId(postSnapshot.getKey());
                                                        postConditions(postModel, postSnapshot);
                                                    }
                                                }
                                            }
                                            // This runs once per subcategory result, so the
                                            // snackbar reflects the list as filled so far.
                                            if (modelArrayList.size() == 0) {
                                                snackbar.show();
                                            } else {
                                                snackbar.dismiss();
                                            }

                                            // Newest key first across every subcategory's posts.
                                            Collections.sort(modelArrayList, (a, b) -> Long.compare(Long.parseLong(b.getId()), Long.parseLong(a.getId())));
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });
                            }
                        }
                        Log.e(TAG, "array size " + modelArrayList.size());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (myPosition == 1) {
            CommonClass.postRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    modelArrayList.clear();
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    if (snapshot.exists()) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            PostModel postModel = dataSnapshot.getValue(PostModel.class);
                            postModel.setId(dataSnapshot.getKey());
                            if (postModel.getsCatId().equals("1601524043964") || postModel.getsCatId().equals("1601524147920")
                                    || postModel.getsCatId().equals("1601524086868"))
                                postConditions(postModel, dataSnapshot);

                        }
                        Collections.reverse(modelArrayList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void postConditions(PostModel postModel, DataSnapshot snapshot) {
        // The post key is parsed as a long and formatted with fullDateTime, so a non-numeric key
        // throws NumberFormatException.
        postModel.setDummyDateTime(CommonClass.getTimeDate(formate, Long.parseLong(snapshot.getKey())));
        Log.e(TAG, "date " + postModel.getDummyDateTime() + " id " + snapshot.getKey());

        // A post qualifies only if statusA is true, the current user did not post it, and it has
        // no child keyed by the current user's uid.
        if (postModel.getStatusA() && !postModel.getUid().equals(userModel.getUid()) && !snapshot.child(userModel.getUid()).exists()) {
            // Virtual posts skip the location checks.
            if (postModel.getType().equals(CommonClass.virtual)) {
                Log.e(TAG, "if virtual ");
                modelArrayList.add(postModel);
            } else {
                Log.e(TAG, "else");
                String[] eachLoationLatLng = postModel.getLatLng().split(",");
                double lat = Double.parseDouble(eachLoationLatLng[0]);
                double lon = Double.parseDouble(eachLoationLatLng[1]);
                double distance = CommonClass.locationDistance(lat, lon, currentUserLatitude, currentUserLongitude);
                Log.e(TAG, "distance " + distance);
                 /*check for nearby or within city*/
                if (postModel.getType().equals(CommonClass.nearBy)) {
                    // A nearby post is kept when its locationDistance to the business location is
                    // at most CommonClass.defaultDistance, boundary included.
                    if (CommonClass.defaultDistance >= distance) {
                        Log.e(TAG, "under km ");
                        modelArrayList.add(postModel);
                    }
                } else if (postModel.getType().equals(CommonClass.withinCity)) {
                    // A within-city post needs a non-empty business city equal to the post's city.
                    // Posts of any other type are dropped.
                    if (!TextUtils.isEmpty(businesUser.getCity()) && postModel.getCity().equals(businesUser.getCity())) {
                        Log.e(TAG, "add in whithin city");
                        modelArrayList.add(postModel);
                    }
                }
            }

        }
    }

    private void initlizeViewsMethod() {
        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No jobs Available", Snackbar.LENGTH_SHORT);
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        shimmerLayout.startShimmerAnimation();
        businesUser = MySharedPref.getInstance(getContext()).getUser("saveBusinessProfile");
        userModel = MySharedPref.getInstance(getContext()).getUser("saveUser");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only tab 1 shows the empty snackbar on resume. Tab 0 shows it from its own query
        // callback.
        if (modelArrayList.size() == 0 && myPosition == 1) {
            snackbar.show();
        } else {
            snackbar.dismiss();
        }
    }
}
