package com.alvanex;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.chatting.InboxActivity;
import com.alvanex.chatting.InboxModel;
import com.alvanex.chatting.chatFragment.NormalChatFragment;
import com.alvanex.chatting.chatFragment.ProposalChatFragment;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 18: the inbox lists proposal chats on its first tab and normal chats on its second. */
public class InboxTest extends AppTest {

    private InboxActivity openInbox(String uid, String name) {
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(ChatTest.user(uid, name), "saveUser");
        return start(InboxActivity.class, new Intent());
    }

    /** The first row of the tab holding the given fragment type. */
    private static View firstRow(InboxActivity inbox, Class<? extends Fragment> type) {
        for (Fragment fragment : inbox.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                RecyclerView rv = fragment.getView().findViewById(R.id.recyclerView);
                assertEquals(1, rv.getAdapter().getItemCount());
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 2000);
                idle();
                return rv.findViewHolderForAdapterPosition(0).itemView;
            }
        }
        throw new AssertionError("no tab with " + type.getSimpleName());
    }

    @Test
    public void bothTabsListTheChatsWithTheOtherSidesName() {
        put("Users/c1", ChatTest.user("c1", "Asha"));
        put("Users/v1", ChatTest.user("v1", "Ravi"));
        put("BusinessProfile/b1/uid", "v1");
        put("BusinessProfile/b1/name", "Ravi Plumbing");
        InboxModel proposalChat = new InboxModel("When can you come?", "1700000000000", "Plumbing");
        proposalChat.setUid("c1");
        proposalChat.setVid("v1");
        proposalChat.setSendername("Asha");
        proposalChat.setRecevierName("Ravi Plumbing");
        proposalChat.setPostTitle("Fix the tap");
        proposalChat.setProposalTitle("Tap repair");
        put("Inbox/c1/p1", proposalChat);
        put("Inbox/v1/p1", proposalChat);
        InboxModel normalChat = new InboxModel("Yes, done", "1700000000000", null);
        normalChat.setChatId("chat1");
        put("InboxNormal/v1/c1", normalChat);
        normalChat.setMesgCount("2");
        put("InboxNormal/c1/v1", normalChat);

        InboxActivity customer = openInbox("c1", "Asha");
        View proposalRow = firstRow(customer, ProposalChatFragment.class);
        assertEquals("Ravi Plumbing", text(proposalRow, R.id.tvUserName));
        assertEquals("Post : Fix the tap", text(proposalRow, R.id.tvMessage));
        View normalRow = firstRow(customer, NormalChatFragment.class);
        assertEquals("Ravi Plumbing", text(normalRow, R.id.tvUserName));
        assertEquals("2", text(normalRow, R.id.tvCount));

        proposalRow.performClick();
        Intent toProposalChat = next(customer);
        assertEquals(ChatProposalActivity.class.getName(), toProposalChat.getComponent().getClassName());
        assertEquals("v1", toProposalChat.getStringExtra("receiverId"));
        normalRow.performClick();
        Intent toChat = next(customer);
        assertEquals(ChatNormalActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("chat1", toChat.getStringExtra("proposalId"));
        start(ChatNormalActivity.class, toChat);
        assertNull(get("InboxNormal/c1/v1/mesgCount"));

        InboxActivity vendor = openInbox("v1", "Ravi");
        View customerRow = firstRow(vendor, ProposalChatFragment.class);
        assertEquals("Asha", text(customerRow, R.id.tvUserName));
        assertEquals("Proposal : Tap repair", text(customerRow, R.id.tvMessage));
        assertEquals("Asha", text(firstRow(vendor, NormalChatFragment.class), R.id.tvUserName));
    }
}
