/*
 * Robolectric tests of InboxActivity. Proposal chats are seeded under Inbox/<user> and normal
 * chats under InboxNormal/<user>, then the inbox opens as one user signed in through MySharedPref.
 * Tabs are found by fragment type among the fragment manager's fragments, and rows come from each
 * tab's recyclerView. The tests check each side's row text, the screens a tap starts, that opening
 * a chat clears its unread count, that recycled rows ignore stale name lookups, and that a
 * destroyed inbox's adapters stop updating.
 */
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The inbox lists proposal chats on its first tab and normal chats on its second. */
public class InboxTest extends AppTest {

    /**
     * The user stored under "saveUser" decides which side's chats the inbox lists. The intent is
     * empty.
     */
    private InboxActivity openInbox(String uid, String name) {
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(ChatTest.user(uid, name), "saveUser");
        return start(InboxActivity.class, new Intent());
    }

    /** The first row of the tab holding the given fragment type. */
    private static View firstRow(InboxActivity inbox, Class<? extends Fragment> type) {
        // Tabs live in a pager, so every fragment is searched. Exactly one row is required before
        // layout, and the idle after layout lets asynchronous name lookups bind before the row is
        // returned.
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
        // c1 is the customer and v1 the vendor, whose business b1 supplies the name the customer
        // sees. The proposal chat is stored under both users so each side lists it.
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
        // The count "2" is set before the customer's copy is stored, and the customer's row shows
        // it in tvCount.
        normalChat.setMesgCount("2");
        put("InboxNormal/c1/v1", normalChat);

        InboxActivity customer = openInbox("c1", "Asha");
        View proposalRow = firstRow(customer, ProposalChatFragment.class);
        // The customer sees the vendor's business name, and the proposal row's message is the post
        // title prefixed with "Post : ".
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
        // Opening the normal chat as the customer should remove that chat's mesgCount.
        start(ChatNormalActivity.class, toChat);
        assertNull(get("InboxNormal/c1/v1/mesgCount"));

        // On the vendor's side the name is the customer's user name, and the message is the
        // proposal title prefixed with "Proposal : ".
        InboxActivity vendor = openInbox("v1", "Ravi");
        View customerRow = firstRow(vendor, ProposalChatFragment.class);
        assertEquals("Asha", text(customerRow, R.id.tvUserName));
        assertEquals("Proposal : Tap repair", text(customerRow, R.id.tvMessage));
        assertEquals("Asha", text(firstRow(vendor, NormalChatFragment.class), R.id.tvUserName));
    }

    /** The list of the tab holding the given fragment type. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> list(InboxActivity inbox, Class<? extends Fragment> type) {
        // Returns the adapter without laying out the list, for tests that create and bind holders
        // by hand.
        for (Fragment fragment : inbox.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
            }
        }
        throw new AssertionError("no tab with " + type.getSimpleName());
    }

    /**
     * A proposal chat from customer c1 to the given vendor, stamped with the given time string.
     */
    private static InboxModel proposalChat(String vendor, String timeStamp) {
        InboxModel chat = new InboxModel("When can you come?", timeStamp, "Plumbing");
        chat.setUid("c1");
        chat.setVid(vendor);
        chat.setPostTitle("Fix the tap");
        return chat;
    }

    @Test
    public void aRecycledRowShowsOnlyTheNameOfItsOwnChat() {
        put("Users/v1", ChatTest.user("v1", "Ravi"));
        put("Users/u2", ChatTest.user("u2", "Meera"));
        put("BusinessProfile/b1/uid", "v1");
        put("BusinessProfile/b1/name", "Ravi Plumbing");
        // Meera has no business profile, so her name takes a second lookup
        put("InboxNormal/c1/u2", new InboxModel("Hello", "1700000000000", null));
        put("InboxNormal/c1/v1", new InboxModel("Yes, done", "1700000001000", null));
        // the vendor u2 has no business profile, so that proposal chat has no name yet
        put("Inbox/c1/p1", proposalChat("v1", "1700000000000"));
        put("Inbox/c1/p2", proposalChat("u2", "1700000001000"));
        InboxActivity inbox = openInbox("c1", "Asha");

        // the user scrolls on: a row bound to Meera's chat is reused for Ravi's before her name arrives
        RecyclerView.Adapter<RecyclerView.ViewHolder> normal = list(inbox, NormalChatFragment.class);
        // One holder is bound to position 0 (Meera's chat) and then to position 1 (Ravi's) before
        // idling, so Meera's lookup is still pending when the holder is reused. After idle, only
        // Ravi's name and initial are expected, so a late reply for the old position must not
        // overwrite the row.
        RecyclerView.ViewHolder holder = normal.createViewHolder(inbox.findViewById(R.id.viewPager), 0);
        normal.bindViewHolder(holder, 0);
        normal.bindViewHolder(holder, 1);
        idle();
        assertEquals("Ravi Plumbing", text(holder.itemView, R.id.tvUserName));
        assertEquals("R", text(holder.itemView, R.id.tvNameCharacter));

        // a row that showed Ravi Plumbing is reused for the chat with no name
        RecyclerView.Adapter<RecyclerView.ViewHolder> proposals = list(inbox, ProposalChatFragment.class);
        holder = proposals.createViewHolder(inbox.findViewById(R.id.viewPager), 0);
        proposals.bindViewHolder(holder, 0);
        idle();
        assertEquals("Ravi Plumbing", text(holder.itemView, R.id.tvUserName));
        // Rebinding to the proposal chat with no name must clear the previous name to empty.
        // Tapping that row should start no screen.
        proposals.bindViewHolder(holder, 1);
        idle();
        assertEquals("", text(holder.itemView, R.id.tvUserName));
        holder.itemView.performClick();
        assertNull(Shadows.shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void aClosedInboxNoLongerFollowsTheChats() {
        put("InboxNormal/c1/v1", new InboxModel("Yes, done", "1700000000000", null));
        put("Inbox/c1/p1", proposalChat("v1", "1700000000000"));
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(ChatTest.user("c1", "Asha"), "saveUser");
        // The adapters are taken while the inbox is alive, and the controller then drives it
        // through pause, stop and destroy.
        ActivityController<InboxActivity> inbox = controller(InboxActivity.class, new Intent());
        RecyclerView.Adapter<RecyclerView.ViewHolder> normal = list(inbox.get(), NormalChatFragment.class);
        RecyclerView.Adapter<RecyclerView.ViewHolder> proposals = list(inbox.get(), ProposalChatFragment.class);
        inbox.pause().stop().destroy();

        // New entries after destroy must leave both adapters at one row.
        put("InboxNormal/c1/u2", new InboxModel("Hello", "1700000001000", null));
        put("Inbox/c1/p2", proposalChat("u2", "1700000001000"));
        assertEquals(1, normal.getItemCount());
        assertEquals(1, proposals.getItemCount());
    }
}
