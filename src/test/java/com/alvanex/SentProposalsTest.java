/*
 * Checks the business side of proposals on the home screen. The Proposal tab holds a Sent and an
 * Accepted page whose lists follow database changes, and its rows open either the chat or the
 * proposal details, where the job's document can be downloaded. Each test seeds users, a business
 * profile owned by b1, a job and a proposal, saves b1 as the signed-in user, then opens the tab;
 * page() finds a page's list by its position argument and lays it out so that rows exist. The
 * document tests run AsyncTask work inline or hold it back. They check where the file is saved,
 * that a failed read keeps nothing, and that a download ending after the screen is destroyed
 * starts no viewer.
 */
package com.alvanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.activity.HomeActivity;
import com.alvanex.activity.ProposalDetailsViewActivity;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.chatting.InboxModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The business's Proposal tab lists its sent proposals, then the accepted one. */
public class SentProposalsTest extends AppTest {
    /**
     * Id of the proposal entry; the job it answers has the separate id 1700000000001, which names
     * the downloaded document.
     */
    private static final String PROPOSAL = "1700000001000";

    /** The list of the Proposal tab's page (0 Sent, 1 Accepted), laid out. */
    private static RecyclerView page(HomeActivity home, int position) {
        // The Proposal tab is the fragment in the home screen's container, and its pages are its
        // child fragments, not fragments of the activity.
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.framlayout);
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == position) {
                RecyclerView list = page.getView().findViewById(R.id.recyclerView);
                // Measuring and laying out at a fixed 1000 by 4000 size makes the RecyclerView
                // bind its rows; otherwise findViewHolderForAdapterPosition would return null even
                // for a row that exists.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                return list;
            }
        }
        // Reached when no child page carries the asked position, for example before the tab has
        // been opened.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void sentProposalWithChatBadgeMovesToAcceptedWhenTheCustomerAccepts() throws Exception {
        put("Users/c1", new UserModel("Cara", "cara@mail.com", "+911111111111", true));
        put("Users/b1", new UserModel("Bala", "bala@mail.com", "+912222222222", true));
        Map<String, Object> business = new HashMap<>();
        business.put("name", "Bala Cleaners");
        business.put("uid", "b1");
        business.put("latLng", "12.9716,77.5946");
        business.put("city", "Bengaluru");
        put("BusinessProfile/bp1", business);
        put("Post/1700000000001", new PostModel("Sofa wash", "Three seater", "Tomorrow 10 AM", "MG Road", "s1",
                "c1", CommonClass.nearBy, "12.98,77.60", "Bengaluru", true));
        // The proposal as ProposalDetailsActivity stores it.
        PostModel proposal = new PostModel();
        proposal.setTitle("Sofa wash");
        proposal.setDesc("Three seater");
        proposal.setPostId("1700000000001");
        proposal.setBusinessId("bp1");
        proposal.setUid("c1");
        proposal.setVid("b1");
        proposal.setPrice("1500");
        proposal.setProposalDesc("Two people, four hours");
        proposal.setStatus("send");
        // Status send puts the proposal on the Sent page.
        put("Proposal/" + PROPOSAL, proposal);
        // The customer's first chat message about it, as ChatProposalActivity leaves the business's inbox entry.
        InboxModel inbox = new InboxModel("When can you come?", "1700000002000", "Sofa wash");
        inbox.setUid("c1");
        inbox.setSendername("Cara");
        inbox.setVid("b1");
        inbox.setRecevierName("Bala");
        inbox.setMesgCount("1");
        // The unread count is stored as a string, and the row badge must show it as "1".
        put("Inbox/b1/" + PROPOSAL, inbox);

        UserModel owner = new UserModel("Bala", "bala@mail.com", "+912222222222", true);
        owner.setUid("b1");
        // Saving b1 as the user makes the home screen work for the business owned by b1, whose
        // proposals fill the tab.
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(owner, "saveUser");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.proposal);

        RecyclerView sent = page(home, 0);
        assertEquals(1, sent.getAdapter().getItemCount());
        View row = sent.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sofa wash", text(row, R.id.tvTitle));
        // The price 1500 is shown with a rupee sign in front.
        assertEquals("₹1500", text(row, R.id.tvCategoryName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llCountBack).getVisibility());
        assertEquals("1", text(row, R.id.tvCount));
        // The badge opens the chat rather than the details, with b1 as the sender and the customer
        // c1 as the receiver.
        row.findViewById(R.id.llCountBack).performClick();
        Intent chat = next(home);
        assertEquals(ChatProposalActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PROPOSAL, chat.getStringExtra("proposalId"));
        assertEquals("b1", chat.getStringExtra("senderId"));
        assertEquals("c1", chat.getStringExtra("receiverId"));

        row.performClick();
        ProposalDetailsViewActivity view = start(ProposalDetailsViewActivity.class, next(home));
        assertEquals("Proposed amount.: 1500", text(view.getWindow().getDecorView(), R.id.tvPrice));
        // The customer's number stays hidden while the proposal is only sent.
        assertEquals(View.GONE, view.findViewById(R.id.llNumber).getVisibility());
        assertEquals(0, page(home, 1).getAdapter().getItemCount());

        // The customer accepts, as ReceviedProposalActivity writes it.
        put("Proposal/" + PROPOSAL + "/updatedTime", "1700000003000");
        put("Proposal/" + PROPOSAL + "/status", "accept");
        // The lists follow the database: the status change alone moves the row from page 0 to page
        // 1.
        assertEquals(0, page(home, 0).getAdapter().getItemCount());
        RecyclerView accepted = page(home, 1);
        assertEquals(1, accepted.getAdapter().getItemCount());
        File doc = File.createTempFile("job", ".pdf");
        Files.write(doc.toPath(), "%PDF sofa".getBytes());
        // A file uri lets the download read the local temp file.
        put("Post/1700000000001/docUrl", Uri.fromFile(doc).toString());
        accepted.findViewHolderForAdapterPosition(0).itemView.performClick();
        view = start(ProposalDetailsViewActivity.class, next(home));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llNumber).getVisibility());
        // Once the proposal is accepted, the customer's number from Users/c1 is shown.
        assertEquals("+911111111111", text(view.getWindow().getDecorView(), R.id.tvNumber));

        // The job's document is downloaded under the job's own id, then opened.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(view, R.id.llViewDocument);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(view).getLastRequestedPermission();
        // Both grant results are 0, the value of PERMISSION_GRANTED.
        view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        idle();
        // The saved name is DOC plus the job's post id, not the proposal id, with the .pdf
        // extension.
        File saved = new File(Environment.getExternalStorageDirectory(), "ClapService/DOC1700000000001.pdf");
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(saved.toPath()));
        // The viewer is started on the saved copy, not on the source address.
        assertTrue(next(view).getData().getPath().endsWith("/DOC1700000000001.pdf"));
    }

    @Test
    public void proposalTabShownAgainKeepsTwoPagesAndALeftTabNoLongerFollowsProposals() {
        put("Users/b1", new UserModel("Bala", "bala@mail.com", "+912222222222", true));
        Map<String, Object> business = new HashMap<>();
        business.put("name", "Bala Cleaners");
        business.put("uid", "b1");
        business.put("latLng", "12.9716,77.5946");
        business.put("city", "Bengaluru");
        put("BusinessProfile/bp1", business);
        UserModel owner = new UserModel("Bala", "bala@mail.com", "+912222222222", true);
        owner.setUid("b1");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).saveUser(owner, "saveUser");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.proposal);
        // Showing the tab again must not add tabs or pages, so both counts stay at two.
        Fragment tab = tabShownAgain(home);
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) tab.getView().findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) tab.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        // This list is kept after the switch to home, when its tab is no longer shown.
        RecyclerView sent = page(home, 0);
        assertEquals(0, sent.getAdapter().getItemCount());

        click(home, R.id.home);
        PostModel proposal = new PostModel();
        proposal.setTitle("Sofa wash");
        proposal.setPostId("1700000000001");
        proposal.setBusinessId("bp1");
        proposal.setStatus("send");
        put("Proposal/" + PROPOSAL, proposal);
        // The new sent proposal is not added to the list left behind when home was chosen.
        assertEquals(0, sent.getAdapter().getItemCount());
    }

    /** The sent proposal 1700000001000 on the job 1700000000001 whose document is at docUrl, as the Sent tab saves it. */
    private static ActivityController<ProposalDetailsViewActivity> sentProposal(String docUrl) {
        PostModel job = new PostModel("Sofa wash", "Three seater", "Tomorrow 10 AM", "MG Road", "s1",
                "c1", CommonClass.nearBy, "12.98,77.60", "Bengaluru", true);
        job.setDocUrl(docUrl);
        put("Post/1700000000001", job);
        PostModel proposal = new PostModel();
        // The proposal is saved to preferences with its id set, and the intent carries no extras,
        // so the screen can only read the proposal from there.
        proposal.setId(PROPOSAL);
        proposal.setTitle("Sofa wash");
        proposal.setPostId("1700000000001");
        proposal.setPrice("1500");
        proposal.setStatus("send");
        MySharedPref.getInstance(RuntimeEnvironment.getApplication()).savePost(proposal, "saveProposalDetails");
        // Returns the controller, so each caller chooses how far to drive the lifecycle and can
        // destroy the screen later.
        return controller(ProposalDetailsViewActivity.class, new Intent());
    }

    /** Taps the job's document and grants storage. */
    private static void viewJobDocument(ProposalDetailsViewActivity view) {
        click(view, R.id.llViewDocument);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(view).getLastRequestedPermission();
        view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // Runs the results posted to the main looper, such as the end of a download.
        idle();
    }

    @Test
    public void failedDocumentDownloadLeavesNoFileAndTheNextTapDownloadsIt() throws Exception {
        // The file is named inside a fresh folder but never created, so the first download cannot
        // read it.
        File doc = new File(Files.createTempDirectory("net").toFile(), "job.pdf");
        ProposalDetailsViewActivity view = sentProposal(Uri.fromFile(doc).toString()).get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The document cannot be read: nothing is kept under the job's name.
        viewJobDocument(view);
        File saved = new File(Environment.getExternalStorageDirectory(), "ClapService/DOC1700000000001.pdf");
        // A failed read must leave no file, so the next tap downloads again instead of opening an
        // empty document.
        assertFalse(saved.exists());
        // Drops anything the failed attempt started, so next() below sees only what the second tap
        // starts.
        Shadows.shadowOf(view).clearNextStartedActivities();

        // Once it can be read, the next tap downloads it and opens it.
        Files.write(doc.toPath(), "%PDF sofa".getBytes());
        viewJobDocument(view);
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(next(view).getData().getPath().endsWith("/DOC1700000000001.pdf"));
    }

    @Test
    public void documentDownloadEndingAfterTheScreenClosedOpensNoViewer() throws Exception {
        File doc = File.createTempFile("job", ".pdf");
        ActivityController<ProposalDetailsViewActivity> screen = sentProposal(Uri.fromFile(doc).toString());
        List<Runnable> background = new ArrayList<>();
        // Background work is queued instead of run, holding the download back until the screen is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        viewJobDocument(screen.get());
        Shadows.shadowOf(screen.get()).clearNextStartedActivities();
        // The screen is destroyed while its download is still waiting.
        screen.pause().stop().destroy();
        // Runs the held download, and idle() then delivers its result to the destroyed screen.
        background.get(0).run();
        idle();
        // A screen that no longer exists must start no viewer.
        assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());
    }
}
