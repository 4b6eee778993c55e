package com.alvanex.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvanex.Adapter.CategoryAdapter;
import com.alvanex.Adapter.ViewPagerAdapter;
import com.alvanex.R;
import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.SearchActivity;
import com.alvanex.chatting.InboxActivity;
import com.alvanex.model.BannersModel;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {
    public static final String TAG = "HomeFragment ";

    private View view;
    private RecyclerView categoryRecyclerView;
    private ArrayList<CategoryModel> categoryList = new ArrayList<>();
    private List<BannersModel> viewPagerList = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CategoryAdapter categoryAdapter;
    private FrameLayout frameChat;

    private int greenColor, primaryColor;
    private Timer timer;
    private String dateFormate;
    private int currentPage = 0;
    private final long DELAY_MS = 300;
    private final long PERIOD_MS = 4000;
    private int NUM_PAGES = 5;
    private UserModel userModel;
    private boolean mesgExits = false;
    private ValueEventListener inboxListener, inboxNormalListener, bannerListener, categoryListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // initViews must run first, because the listeners below use frameChat, the colours and
        // dateFormate, which it sets.
        initViews();
        viewPagerImageRetriveMethod();
        checkNewChat();
        retriveData();
        onClick();
        return view;
    }

    /**
     * Colours the chat button green when any conversation under the user's inbox has a mesgCount
     * child, and the primary colour otherwise. Both listeners stay attached and run again on every
     * change until the view is destroyed; each inbox change replaces the inboxNormal listener.
     */
    private void checkNewChat() {
        /*check new message for buyers*/
        UserModel userModel = MySharedPref.getInstance(getActivity()).getUser("saveUser");//required userId
        if (userModel != null) {
            inboxListener = CommonClass.inboxRef.child(userModel.getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            try {
                                if (dataSnapshot.child("mesgCount").exists()) {
                                    frameChat.setBackground(CommonClass.getDrawable(getActivity(), greenColor, R.drawable.red_circle));
                                    mesgExits = true;
                                    // Stops at the first conversation with messages, so a later
                                    // one without mesgCount cannot reset the colour.
                                    break;
                                } else {
                                    frameChat.setBackground(CommonClass.getDrawable(getActivity(), primaryColor, R.drawable.red_circle));
                                    mesgExits = false;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // inboxNormalRef is checked only when the first inbox has no conversation with
                    // a mesgCount.
                    if (inboxNormalListener != null) {
                        CommonClass.inboxNormalRef.child(userModel.getUid()).removeEventListener(inboxNormalListener);
                    }
                    if (!mesgExits) {
                        inboxNormalListener = CommonClass.inboxNormalRef.child(userModel.getUid()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                        try {
                                            if (dataSnapshot.child("mesgCount").exists()) {
                                                frameChat.setBackground(CommonClass.getDrawable(getActivity(), greenColor, R.drawable.red_circle));
                                                break;
                                            } else {
                                                frameChat.setBackground(CommonClass.getDrawable(getActivity(), primaryColor, R.drawable.red_circle));
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }

    private void initViews() {
        userModel = MySharedPref.getInstance(getActivity()).getUser("saveUser");
        dateFormate = getContext().getString(R.string.dateFormate);
        categoryRecyclerView = view.findViewById(R.id.rvHomeCleaing);
        frameChat = view.findViewById(R.id.frameChat);
        greenColor = ContextCompat.getColor(getContext(), R.color.green);
        primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
    }

    private void onClick() {
        view.findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonClass.intentMethod(getActivity(), SearchActivity.class);
            }
        });

        frameChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userModel != null) {
                    CommonClass.intentMethod(getActivity(), InboxActivity.class);
                } else {
                    // With no saved user, this opens the login flow instead of the inbox.
                    CommonClass.loginIntent(getActivity(), userModel, null);

                }
            }
        });
    }

    private void viewPagerImageRetriveMethod() {
        viewPager = view.findViewById(R.id.viewPager);
        // Only banners whose status is true are loaded. The listener stays attached until the view
        // is destroyed and rebuilds the list on each change.
        bannerListener = CommonClass.bannerRef.orderByChild("status").equalTo(true).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The previous result's page timer stops; two or more banners start a new one below.
                if (timer != null) {
                    timer.cancel();
                }
                if (snapshot.exists()) {
                    viewPager.setVisibility(View.VISIBLE);
                    /*get current date time. set current date time*/
                    Calendar calendar = Calendar.getInstance();
                    // Clearing every time-of-day field makes getTime() return midnight today. A
                    // banner whose start or end date parses to today then still counts as in
                    // range.
                    calendar.clear(Calendar.HOUR_OF_DAY);
                    calendar.clear(Calendar.AM_PM);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                    calendar.clear(Calendar.HOUR);

                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormate);
                    Date currentDate = calendar.getTime();
                    // Cleared on every update so the list matches the latest query result.
                    viewPagerList.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        BannersModel model = dataSnapshot.getValue(BannersModel.class);
                        try {
                            // Keeps a banner when start date <= today <= end date, with both ends
                            // included. A date that fails to parse skips only that banner.
                            if ((!currentDate.before(formatter.parse(model.getStartDate())) || currentDate.equals(formatter.parse(model.getStartDate())))
                                    && (!currentDate.after(formatter.parse(model.getEndDate())))) {
                                viewPagerList.add(model);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    if (viewPagerList.size() == 0) {
                        viewPager.setVisibility(View.GONE);
                    }
                    if (viewPagerList.size() == 1) {
                        viewPager.setPadding(19, 10, 0, 0);
                    } else {
                        viewPager.setPadding(19, 0, 30, 10);
                        try {
                            // The Handler uses the looper of the thread running this callback, so
                            // Update runs there and the Timer thread only posts it. The first post
                            // comes after DELAY_MS (300 ms), then one every PERIOD_MS (4000 ms).
                            final Handler handler = new Handler();
                            final Runnable Update = new Runnable() {
                                @Override
                                public void run() {
                                    // Wraps the index: with 3 banners the pages shown are 0, 1, 2,
                                    // 0, 1, and so on.
                                    if (currentPage == viewPagerList.size()) {
                                        currentPage = 0;
                                    }
                                    viewPager.setCurrentItem(currentPage++, true);
                                }
                            };
                            timer = new Timer(); // This will create a new Thread
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(Update);
                                }
                            }, DELAY_MS, PERIOD_MS);
                        } catch (Exception e) {

                        }

                    }

                    pagerAdapter.notifyDataSetChanged();

                } else {
                    viewPager.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Firebase delivers onDataChange after this method returns, so pagerAdapter is set before
        // the callback first uses it.
        pagerAdapter = new ViewPagerAdapter(getContext(), viewPagerList);
        viewPager.setAdapter(pagerAdapter);
    }

    private void retriveData() {
        categoryAdapter = new CategoryAdapter(getActivity(), categoryList);

        //recyclerview
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        categoryRecyclerView.setFocusableInTouchMode(false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid scrolls with its parent instead of on its own.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Rebuilds the category list on every change. Only categories with status true are kept,
        // each with its database key as its id.
        categoryListener = CommonClass.categoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                categoryList.clear();

                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        CategoryModel model = dataSnapshot.getValue(CategoryModel.class);
                        if (model.isStatus()) {
                            model.setId(dataSnapshot.getKey());
                            categoryList.add(model);
                        }
                    }

                }
                // The HomeActivity shimmer is hidden only once at least one category exists. With
                // none, it keeps running.
                if (!categoryList.isEmpty()) {
                    HomeActivity.shimmerLayout.stopShimmerAnimation();
                    HomeActivity.shimmerLayout.setVisibility(View.GONE);
                }
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("PermissionTag ", "error " + error.getMessage());
            }
        });

    }

    @Override
    public void onDestroyView() {
        if (inboxListener != null) {
            CommonClass.inboxRef.child(userModel.getUid()).removeEventListener(inboxListener);
        }
        if (inboxNormalListener != null) {
            CommonClass.inboxNormalRef.child(userModel.getUid()).removeEventListener(inboxNormalListener);
        }
        CommonClass.bannerRef.orderByChild("status").equalTo(true).removeEventListener(bannerListener);
        CommonClass.categoryRef.removeEventListener(categoryListener);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }
}
