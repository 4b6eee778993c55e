/*
 * Drives the proposal chat from both sides against seeded database paths. The customer sends a
 * message, which must land in the chat, in both inbox entries and in exactly one push to the
 * vendor's token. The customer then accepts through the confirm dialog. The vendor's screen,
 * opened afterwards on the same proposal, must show that message and reset the vendor's unread
 * count.
 */
package com.alvanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The customer and the vendor chat about a proposal; the customer accepts it. */
public class ProposalChatTest extends AppTest {

    /**
     * Saves me as the signed-in user before starting the screen, so the screen's own identity
     * comes from preferences while the other party comes from the extras; the proposal id is p1
     * for every caller.
     */
    private ChatProposalActivity open(String me, String other, String otherName, String meName) {
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(ChatTest.user(me, meName), "saveUser");
        // the extras ReceviedProposalActivity (customer) and the inbox (vendor) pass; "uid" is the customer
        Intent intent = new Intent().putExtra("senderId", me).putExtra("senderName", meName)
                .putExtra("receiverId", other).putExtra("receiverName", otherName)
                .putExtra("proposalId", "p1").putExtra("serviceName", "Plumbing").putExtra("uid", "c1");
        return start(ChatProposalActivity.class, intent);
    }

    @Test
    public void customerChatsAndAcceptsTheProposal() throws Exception {
        put("Users/c1", ChatTest.user("c1", "Asha"));
        put("Users/v1", ChatTest.user("v1", "Ravi"));
        Map<String, Object> business = new HashMap<>();
        business.put("uid", "v1");
        business.put("name", "Ravi Plumbing");
        // The business's uid ties b1 to the vendor v1, and the proposal points at b1, so accepting
        // can record b1 for the customer.
        put("BusinessProfile/b1", business);
        Map<String, Object> proposal = new HashMap<>();
        proposal.put("status", "send");
        proposal.put("businessId", "b1");
        proposal.put("title", "Tap repair");
        put("Proposal/p1", proposal);
        // The push for the customer's message is addressed to this token, and the first queued
        // push body is checked for it.
        put("Token/v1/token", "tok-v1");

        ChatProposalActivity customer = open("c1", "v1", "Ravi Plumbing", "Asha");
        View acceptBar = customer.findViewById(R.id.llHandle);
        assertEquals(View.VISIBLE, acceptBar.getVisibility());
        type(customer, R.id.edtMessage, "When can you come?");
        click(customer, R.id.imgSend);

        assertEquals(1, map("Chat/p1").size());
        assertEquals("When can you come?", get("Inbox/c1/p1/lastMesg"));
        assertEquals("v1", get("Inbox/c1/p1/vid"));
        assertEquals("1", get("Inbox/v1/p1/mesgCount"));
        assertTrue(nextPush().getBody().readUtf8().contains("\"to\":\"tok-v1\""));
        // One push per message: a second queued push would fail here.
        assertNull(nextPush());

        click(customer, R.id.tvAccept);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's click before the results are read.
        idle();
        assertEquals("accept", get("Proposal/p1/status"));
        assertEquals(View.GONE, acceptBar.getVisibility());
        // The accepted business is recorded under the customer's PopPop entry for this proposal.
        assertEquals("b1", get("PopPop/c1/p1/businessId"));
        assertTrue(nextPush().getBody().readUtf8().contains(customer.getString(R.string.aceeptProposal)));

        ChatProposalActivity vendor = open("v1", "c1", "Asha", "Ravi Plumbing");
        assertEquals(View.GONE, vendor.findViewById(R.id.llHandle).getVisibility());
        assertEquals("When can you come?", text(ChatTest.row(vendor, 0), R.id.tvMesg));
        // Opening the chat as the vendor clears the unread count that the customer's message had
        // set to "1".
        assertNull(get("Inbox/v1/p1/mesgCount"));
    }
}
