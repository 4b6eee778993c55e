/*
 * Builds a two-tab screen titled "Jobs you posted", with "Ongoing" and "Closed" tabs over a
 * ViewPager. onCreateView finds the tab layout and pager, sets the title, then adds the tabs and
 * the pager adapter. Tab selection and page swipes are linked in both directions, so each keeps
 * the other in step.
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

public class PostTabFragment extends Fragment {

    private ArrayList<String> arrayList = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View view;
    public static final String TAG = "PostTabFragment ";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bookingtab, container, false);
        initViewsMethod();
        toolbarSetup();
        setDynamicFragmentToTabLayout();

        return view;

    }

    private void setDynamicFragmentToTabLayout() {
        // With only two pages, a limit of 2 keeps both page fragments created while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        // Swiping pages moves the selected tab, while the listener below moves the page when a tab
        // is tapped.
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
        arrayList.add("Ongoing");
        arrayList.add("Closed");

        for (String title : arrayList) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // getTabCount() is read after the loop, so it is 2 here. The child fragment manager ties
        // the page fragments to this fragment.
        TablayoutAdapter pagerAdapter = new TablayoutAdapter(getChildFragmentManager(), tabLayout.getTabCount(), TAG);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void initViewsMethod() {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    private void toolbarSetup() {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Jobs you posted");

        ImageView imgBack = view.findViewById(R.id.imgBack);
        imgBack.setVisibility(View.GONE);
    }
}
