/*
 * Builds a two-tab screen titled "Proposal", with "Sent" and "Accepted" tabs over a ViewPager, and
 * opens on the tab named by an optional "position" argument. The layout, tab wiring and pager
 * adapter follow the same steps as the posted-jobs tab screen, with this class's TAG passed to the
 * adapter.
 */
package com.alvanex.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvanex.Adapter.TablayoutAdapter;
import com.alvanex.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class ProposalTabFragment extends Fragment {

    private ArrayList<String> arrayList = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View view;
    /**
     * Defaults to the first tab when no arguments were supplied.
     */
    private int myPosition = 0;
    public static final String TAG = "ProposalTabFragment ";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bookingtab, container, false);
        if (getArguments()!=null){
            myPosition = getArguments().getInt("position");
        }

        initViewsMethod();
        toolbarSetup();
        setDynamicFragmentToTabLayout();

        return view;

    }

    private void setDynamicFragmentToTabLayout() {
        // A limit of 3 exceeds the two pages, so both stay created.
        viewPager.setOffscreenPageLimit(3);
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

        //Add tabs to tablayout, according to array; the list outlives a recreated view
        arrayList.clear();
        arrayList.add("Sent");
        arrayList.add("Accepted");

        for (String title : arrayList) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // The tab count is read after the tabs are added, so the adapter gets 2.
        TablayoutAdapter pagerAdapter = new TablayoutAdapter(getChildFragmentManager(), tabLayout.getTabCount(), TAG);
        viewPager.setAdapter(pagerAdapter);
        // This must follow setAdapter, since the pager has no pages before it. A position of 1
        // opens Accepted, and ViewPager clamps values outside 0 to 1.
        viewPager.setCurrentItem(myPosition);
    }

    private void initViewsMethod() {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    private void toolbarSetup() {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Proposal");

        ImageView imgBack = view.findViewById(R.id.imgBack);
        imgBack.setVisibility(View.GONE);
    }
}
