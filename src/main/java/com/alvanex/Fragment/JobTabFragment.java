package com.alvanex.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvanex.Adapter.TablayoutAdapter;
import com.alvanex.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class JobTabFragment extends Fragment {
    private final String TAG = "JobTabFragment ";
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<String> arrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bookingtab, container, false);
        initViewsMethod();
        toolbarSetup();
        setDynamicFragmentToTabLayout();
        return view;
    }

    private void setDynamicFragmentToTabLayout() {
        // With only two tabs, a limit of 2 keeps both job pages alive while switching.
        viewPager.setOffscreenPageLimit(2);
        // Listening in both directions keeps them in step: swiping selects the tab, and selecting
        // a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tabs must be added before the adapter is built, because the adapter receives
        // getTabCount(). The list outlives a recreated view, so it starts empty.
        arrayList.clear();
        arrayList.add("Jobs");
        arrayList.add("UnCategorised");

        for (String serviceTitle : arrayList) {
            tabLayout.addTab(tabLayout.newTab().setText(serviceTitle));
        }

        final TablayoutAdapter adapter = new TablayoutAdapter(getChildFragmentManager(),
                tabLayout.getTabCount(), TAG);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

    }

    private void initViewsMethod() {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    private void toolbarSetup() {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Jobs");
        ImageView imgBack = view.findViewById(R.id.imgBack);
        // The back button stays hidden on this screen.
        imgBack.setVisibility(View.GONE);
    }

}
