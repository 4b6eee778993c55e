/*
 * Supplies the pages of a tab pager, choosing which fragment to build from the checker string
 * given at construction and from the page position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * only the visible page reaches the resumed state. Each page receives its own index in a position
 * argument.
 */
package com.alvanex.Adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alvanex.Fragment.JobFragment;
import com.alvanex.Fragment.PostFragment;
import com.alvanex.Fragment.ProposalFragment;
import com.alvanex.chatting.chatFragment.NormalChatFragment;
import com.alvanex.chatting.chatFragment.ProposalChatFragment;

public class TablayoutAdapter extends FragmentPagerAdapter {
    private String checker;
    private int mNumOfTabs;

    public TablayoutAdapter(FragmentManager fm, int NumOfTabs, String checker) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
        this.checker = checker;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment myFragment;
        Bundle args = new Bundle();
        args.putInt("position", position);

        // Checker strings are compared exactly, trailing space included. The proposal and post
        // screens get one fragment type on every tab. For the inbox, page 0 is proposal chat and
        // every other page is normal chat. Any other checker gets JobFragment.
        if (checker.equals("ProposalTabFragment ")) {
            myFragment = ProposalFragment.newInstance();
        } else if (checker.equals("PostTabFragment ")) {
            myFragment = PostFragment.newInstance();
        } else if (checker.equals("InboxActivity ")) {
            if (position == 0) {
                myFragment = new ProposalChatFragment();
            } else {

                myFragment = new NormalChatFragment();
            }

        } else {
            myFragment = JobFragment.newInstance();
        }
        // Set after the fragment is created, which replaces any arguments it already carried.
        myFragment.setArguments(args);
        return myFragment;

    }

    @Override
    public int getCount() {
        // The page count is taken as given, so getItem is asked for positions 0 to mNumOfTabs - 1.
        return mNumOfTabs;
    }
}
