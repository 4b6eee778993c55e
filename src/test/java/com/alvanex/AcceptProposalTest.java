/*
 * Robolectric test of the accept flow. seedOpenPostWithProposal fills the database, the push token
 * and the preferences. The test then opens the post's details, follows the first proposal row to
 * the proposal screen and confirms acceptance. It checks the stored status, the PopPop entry, a
 * single push, the chat intent, the refreshed details card and the dial intent. The seed method is
 * static, so other tests can start from the same state.
 */
package com.alvanex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.PostDetailsActivity;
import com.alvanex.activity.ReceviedProposalActivity;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Review a received proposal and accept it. */
public class AcceptProposalTest extends AppTest {

    /** The open post 1700000000000 of u1, saved as the post list saves it, with proposal p1 of business b1 (owner v1). */
    static PostModel seedOpenPostWithProposal() {
        // Sign-in runs first; the post is owned by u1, which is later checked as the parent key of
        // the PopPop entry.
        MyPostsTest.signIn();
        PostModel post = MyPostsTest.post("Fix tap", "u1", true);
        put("Post/1700000000000", post);
        // The proposal is keyed 1700000001000 and points at post 1700000000000 and business b1
        // with price 500; these are the values the proposal screen and the accept step are checked
        // against.
        put("Proposal/1700000001000", MyPostsTest.proposal("1700000000000", "b1", "500"));
        // The profile's owner uid v1 differs from its key b1: the chat receiver and the push token
        // use v1, while the PopPop entry records b1.
        UserModel business = new UserModel("Ravi Plumbing", "ravi@mail.com", "+911234567890", true);
        business.setUid("v1");
        business.setCity("Pune");
        business.setRating(3f);
        business.setRatedby("1");
        put("BusinessProfile/b1", business);
        // Token of owner v1; the push sent on accept must carry it in its "to" field.
        put("Token/v1/token", "token-of-v1");
        // The id is set before the preferences copy is saved, so the saved post carries the same
        // key as the Post node and the proposal's post reference.
        post.setId("1700000000000");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).savePost(post, "savePostDetails");
        return post;
    }

    @Test
    public void acceptingAProposalStoresItNotifiesTheBusinessOnceAndShowsItsCard() throws Exception {
        seedOpenPostWithProposal();
        PostDetailsActivity details = start(PostDetailsActivity.class);
        RecyclerView proposals = MyPostsTest.list(details.getWindow().getDecorView(), R.id.recyclerViewProposal);
        View row = proposals.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.tvViewProposal).performClick();
        idle();

        // The intent started by the row's view-proposal click is launched as the proposal screen.
        ReceviedProposalActivity proposal = start(ReceviedProposalActivity.class, next(details));
        View screen = proposal.getWindow().getDecorView();
        assertEquals("Ravi Plumbing", text(screen, R.id.tvBusineesName));
        assertEquals("500\u20B9", text(screen, R.id.tvPrice));
        // llHandle is visible while the proposal is still open.
        assertEquals(View.VISIBLE, proposal.findViewById(R.id.llHandle).getVisibility());

        click(proposal, R.id.tvAccept);
        // Accepting goes through a confirmation dialog; the accept happens only after its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The proposal's status child becomes accept, and a PopPop entry keyed by the proposal id
        // under owner u1 records business b1 and a time.
        assertEquals("accept", get("Proposal/1700000001000/status"));
        Map<String, Object> pending = map("PopPop/u1/1700000001000");
        assertEquals("b1", pending.get("businessId"));
        assertNotNull(pending.get("time"));
        // Exactly one push is sent, addressed to v1's token; the second nextPush returning null
        // shows that accepting does not send twice.
        RecordedRequest push = nextPush();
        assertTrue(push.getBody().readUtf8().contains("\"to\":\"token-of-v1\""));
        assertNull(nextPush());
        // After acceptance, the accept control hides and the number row shows.
        assertEquals(View.GONE, proposal.findViewById(R.id.tvAccept).getVisibility());
        assertEquals(View.VISIBLE, proposal.findViewById(R.id.llNumber).getVisibility());

        click(proposal, R.id.tvChatBtn);
        Intent chat = next(proposal);
        assertEquals(ChatProposalActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the proposal id, with the business owner v1 as receiver rather than
        // the business key b1.
        assertEquals("1700000001000", chat.getStringExtra("proposalId"));
        assertEquals("v1", chat.getStringExtra("receiverId"));

        // The post's details now show the accepted business's card, and hide "view proposal".
        assertEquals(View.VISIBLE, details.findViewById(R.id.llItemProposal).getVisibility());
        assertEquals("Ravi Plumbing", text(details.getWindow().getDecorView(), R.id.tvBusineesName));
        MyPostsTest.list(details.getWindow().getDecorView(), R.id.recyclerViewProposal);
        assertEquals(View.GONE, proposals.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvViewProposal).getVisibility());
        // The details screen's own chat button opens the same chat screen.
        click(details, R.id.tvChat);
        assertEquals(ChatProposalActivity.class.getName(), next(details).getComponent().getClassName());
        // Call: the card's number is dialled once the call permission is granted.
        click(details, R.id.llNumber);
        // Robolectric shows no permission prompt, so the test grants CALL_PHONE and delivers the
        // result itself with request code 78.
        Shadows.shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(78, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the business profile's number from the seed, unchanged.
        assertEquals("tel:+911234567890", call.getDataString());
    }
}
