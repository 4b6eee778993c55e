/*
 * Shows the inbox as two tabs over a ViewPager. initViews must run before setTabs, which adds the
 * tabs and links tab and pager in both directions. Only then does it set the adapter, passing the
 * tab count and this screen's TAG.
 */
package com.alvanex.chatting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alvanex.Adapter.TablayoutAdapter;
import com.alvanex.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The inbox: proposal chats on tab 0 and normal chats on tab 1, both built by TablayoutAdapter.
 */
public class InboxActivity extends AppCompatActivity {
    public static final String TAG = "InboxActivity ";
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        initViews();
        toolbarSetup();
        setTabs();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Inbox");
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
    }

    private void setTabs() {
        // The tab order must match TablayoutAdapter: proposal chat is 0, normal chat is 1.
        tabLayout.addTab(tabLayout.newTab().setText("Proposal Chat"));
        tabLayout.addTab(tabLayout.newTab().setText("Chat"));
        // With two pages, a limit of 2 keeps both alive, so switching tabs does not rebuild either
        // chat list.
        viewPager.setOffscreenPageLimit(2);
        // This listener and the one below keep the selected tab and the visible page in step:
        // swiping selects the tab, and tapping a tab moves the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // The count comes from the tabs added above, so the adapter is given 2.
        viewPager.setAdapter(new TablayoutAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), TAG));
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }
}
