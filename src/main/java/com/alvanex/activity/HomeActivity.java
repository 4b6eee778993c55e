/*
 * Hosts the main screen, where a bottom navigation bar swaps fragments into one container, a
 * bottom-sheet profile dialog offers account and business actions, and a pager dialog shows
 * pending pop-up items for the signed-in user. onCreate reads the saved user and business profile
 * from shared preferences and builds the profile dialog. It then picks the first fragment from the
 * launching intent's checker extra or action, and starts the intro tour and, for a signed-in user,
 * the database watchers. Menu items are addressed both by id and by position 0 to 4 (home, post,
 * job, proposal, more), and each load path repaints all five icons and sets the checked item by
 * hand. The serviceFetch flag, set once the business profile query returns a match, gates the job
 * tab and the business profile button; onStart refreshes the user and runs the update check, and
 * onDestroy stops the tour timer and detaches the user watcher.
 */
package com.alvanex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alvanex.Adapter.PopPopViewPagerAdapter;
import com.alvanex.Fragment.HomeFragment;
import com.alvanex.Fragment.JobTabFragment;
import com.alvanex.Fragment.PostTabFragment;
import com.alvanex.Fragment.ProposalTabFragment;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PopPopModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.alvanex.utils.NonSwipeableViewPager;
import com.alvanex.utils.UpdateHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.idlestar.ratingstar.RatingStarView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.relex.circleindicator.CircleIndicator;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as its own bottom-navigation listener and as the update-check callback, so
 * onNavigationItemSelected and onUpdateCheckListner are both entered from outside this class.
 */
public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, UpdateHelper.onUpdateCheckListnerClass {
    /**
     * Static, so the shimmer placeholder is reachable as HomeActivity.shimmerLayout; it is
     * reassigned on every onCreate, and getBusinessProfile stops and hides it once the business
     * query answers.
     */
    public static ShimmerFrameLayout shimmerLayout;
    public static final String TAG = "HomeActivity ";
    /**
     * Held as a field so the anonymous listeners below can pass the activity as a context.
     */
    private Activity activity = this;
    private BottomNavigationView bottomNavigationView;
    /**
     * userModel is null when nobody is signed in; businessModel is the business profile saved on
     * an earlier run and may differ from the database until getBusinessProfile overwrites it.
     */
    private UserModel userModel, businessModel;
    private TextView tvProfile, tvUserName, tvEmail, tvEdit, tvLogout, tvBusineesName, imgBusinessProfile, tvBusineesEmail;
    private LinearLayout llCreateBusiness, llCreateUser, llAddress, llQa, llBusiness;
    private Dialog dialog, dialogPopPop;
    /**
     * Backs the pop-up pager adapter; the single-value listener in checkPopPop refills it, and the
     * skip and rate-result paths index into it with popPos.
     */
    private ArrayList<PopPopModel> viewPagerList = new ArrayList<>();
    private NonSwipeableViewPager viewPager;
    /**
     * Index of the pop-up page being acted on; when it reaches viewPagerList.size() the pop-up
     * dialog is closed.
     */
    private int popPos;
    /**
     * False until the business profile query returns at least one profile; until then the job tab
     * and the business profile button only show a wait message.
     */
    private boolean serviceFetch = false;
    /**
     * Request code that ties RateActivity's result back to the pop-up pager in onActivityResult.
     */
    private int REQUEST_POPPOP = 10;
    /**
     * The first tour, polled every second by showCaseTimer to learn when it has been shown.
     */
    private MaterialShowcaseSequence sequence;
    private CountDownTimer showCaseTimer;
    /**
     * Kept so onDestroy can detach the user-node watcher that userCheckExits adds.
     */
    private ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The shimmer runs until getBusinessProfile's query answers and stops it.
        shimmerLayout = findViewById(R.id.shimmerLayout);
        shimmerLayout.startShimmerAnimation();
        // Both models come from shared preferences under fixed keys, and either may be null.
        userModel = MySharedPref.getInstance(getApplicationContext()).getUser("saveUser");
        businessModel = MySharedPref.getInstance(getApplicationContext()).getUser("saveBusinessProfile");
        bottomNavigationView = findViewById(R.id.navigation);
        // Passing null removes the icon tint, so the drawables keep their own colors; that is how
        // the gray and colored icons mark the selected tab.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.setItemIconTintList(null);

        // Job and proposal start visible only when a business id was saved on an earlier run;
        // getBusinessProfile can turn them on later once the database confirms a profile, but
        // nothing in this class turns them off again.
        if (businessModel != null && !TextUtils.isEmpty(businessModel.getBusinessId())) {
            bottomNavigationView.getMenu().findItem(R.id.job).setVisible(true);
            bottomNavigationView.getMenu().findItem(R.id.proposal).setVisible(true);
        } else {
            bottomNavigationView.getMenu().findItem(R.id.job).setVisible(false);
            bottomNavigationView.getMenu().findItem(R.id.proposal).setVisible(false);
        }
        // Must run before the routing below and before any navigation tap, because it builds the
        // dialog and binds the views that getBusinessProfile and the navigation handler use.
        dialogProfile();
        String checker = getIntent().getStringExtra("checkerActivity");
        String action = getIntent().getAction();
        Log.e(TAG, "checker " + checker);
        Log.e(TAG, "action from auto genrate notification " + action);
        // Routing order: an explicit checker extra wins, then an intent action carrying a type
        // extra, and otherwise the home fragment loads.
        if (!TextUtils.isEmpty(checker)) {
            // The match includes the trailing space. Unlike proposalLoad, this opens the proposal
            // tab without a position argument.
            if (checker.equals("ProposalDetailsAc ")) {
                loadFragment(new ProposalTabFragment());
                bottomNavigationView.getMenu().findItem(R.id.proposal).setChecked(true);
                bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home_gray);
                bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_post_gray);
                bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_job_gray);
                bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_proposal_color);
                bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_more_gray);
            } else if (checker.equals(getString(R.string.type1))) {
                jobLoad();
            } else if (checker.equals(getString(R.string.type2))) {
                postLoad();
            } else if (checker.equals(getString(R.string.type3))) {
                proposalLoad();
            } else {
                loadFragment(new HomeFragment());

            }
        } else if (!TextUtils.isEmpty(action)) {
            // Only the activity1 action combined with one of the three known types routes away
            // from home; any other action or type loads the home fragment.
            String type = getIntent().getExtras().getString("type");
            if (action.equals(getString(R.string.activity1)) && type.equals(getString(R.string.type1))) {
                jobLoad();
            } else if (action.equals(getString(R.string.activity1)) && type.equals(getString(R.string.type2))) {
                postLoad();
            } else if (action.equals(getString(R.string.activity1)) && type.equals(getString(R.string.type3))) {
                proposalLoad();
            } else {
                loadFragment(new HomeFragment());

            }
        } else {
            loadFragment(new HomeFragment());
        }
        // The tour starts for signed-out users too; its timer later decides between the business
        // tour and the sign-up prompt.
        showCase1();
        // lastUsage, the user watcher and the pop-up check all build database paths from the
        // user's uid, so they run only when a user is saved.
        if (userModel != null) {
            lastUsage();
            userCheckExits();
            checkPopPop();
        }
    }

    /**
     * Builds the pop-up pager dialog and fills it from the user's pop-up node with one read; the
     * dialog is shown only if at least one item passes the time filter. Skipping an item stores a
     * time six days ahead for it, and the filter compares against that stored time on later reads.
     */
    private void checkPopPop() {

        dialogPopPop = new Dialog(activity);
        dialogPopPop.setContentView(R.layout.dialog_view_pager);
        dialogPopPop.setCanceledOnTouchOutside(false);
        dialogPopPop.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogPopPop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewPager = dialogPopPop.findViewById(R.id.viewPager);
        // The adapter is created over the still-empty list; the listener below fills the list and
        // then calls notifyDataSetChanged.
        PopPopViewPagerAdapter viewPagerAdapter = new PopPopViewPagerAdapter(activity, viewPagerList);
        viewPager.setAdapter(viewPagerAdapter);

        // A single read, so pop-up items added during this session do not appear until the
        // activity is created again.
        CommonClass.popPopRef.child(userModel.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                viewPagerList.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        PopPopModel model = snapshot.getValue(PopPopModel.class);
                        // CommonClass.dateDifference compares the current millisecond clock with
                        // the item's stored time string, and only items whose absolute gap exceeds
                        // 5 are kept. For example, gaps of 3 and -7 keep just the -7 item.
                        long difference = CommonClass.dateDifference(String.valueOf(System.currentTimeMillis()), model.getTime());
                        Log.e(TAG, "days " + difference);
                        if (5 < Math.abs(difference)) {
                            // The database key becomes the item id, which the skip handler uses to
                            // write back that item's time and which the rate screen receives as
                            // proposalId.
                            model.setId(snapshot.getKey());
                            viewPagerList.add(model);
                        }

                    }
                    // Nothing is shown when the node is missing or every item was filtered out.
                    if (viewPagerList.size() != 0) {
                        if (dialogPopPop != null) {
                            dialogPopPop.show();
                        }
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The indicator follows the pager and observes the adapter, so its dots match the item
        // count after notifyDataSetChanged.
        CircleIndicator indicator = dialogPopPop.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        viewPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        // swallow all keys so the dialog can't be closed with back
        dialogPopPop.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // Skip postpones the current item: its time is rewritten to six days from now, the pager
        // moves on, and the dialog closes after the last page.
        dialogPopPop.findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPos = viewPager.getCurrentItem();
                Log.e(TAG, "popPos " + popPos);
                // Formatting with this pattern and parsing it back drops the milliseconds, so a
                // time ending in 05.734 seconds is stored as 05.000; both steps use the local time
                // zone, so the zone cancels out.
                @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 6);
                String date = df.format(calendar.getTime());
                try {
                    Date parsedDate = df.parse(date);
                    // Written as a string under the uid, then the item id, then time, which is the
                    // same field the read above passes to dateDifference.
                    CommonClass.popPopRef.child(userModel.getUid()).child(viewPagerList.get(popPos).getId()).child("time").setValue(String.valueOf(parsedDate.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Example with three items: skipping on page 2 makes popPos 3, which equals the
                // size and closes the dialog; on pages 0 and 1 the pager just advances.
                popPos++;
                viewPager.setCurrentItem(popPos);
                Log.e(TAG, "popPos " + popPos+" array size "+viewPagerList.size());
                if (viewPagerList.size()==popPos) {
                    dialogPopPopMethod();
                }
            }
        });
    }

    /**
     * The null check covers launches without a saved user, where checkPopPop never ran and
     * dialogPopPop was never built.
     */
    private void dialogPopPopMethod(){
        if (dialogPopPop != null) {
            dialogPopPop.dismiss();
        }
    }

    /**
     * Counts down 54,000,000 ms (15 hours) in 1,000 ms ticks, checking on each tick whether the
     * first tour has fired. When it has, onFinish is called directly and the timer is cancelled,
     * so the follow-up runs within about a second of the tour ending; a tour already shown on an
     * earlier run is detected on an early tick.
     */
    private void timerShowCase1() {
        showCaseTimer = new CountDownTimer(54000000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "seq " + sequence.hasFired());
                if (sequence.hasFired()) {
                    onFinish();
                    cancel();
                }
            }

            public void onFinish() {
                // Item 2 is the job tab, which is visible only once a business profile is known,
                // so business users get the second tour and everyone else gets the sign-up prompt
                // check.
                if (bottomNavigationView.getMenu().getItem(2).isVisible()) {
                    showCase2();
                } else {
                    dialogBusinessStart();
                }
            }
        }.start();
    }

    /**
     * Only a launch from sign-up, marked by the checker extra "SignupActivity " with its trailing
     * space, shows the prompt to create a business account; any other launch does nothing here.
     */
    private void dialogBusinessStart() {
        String checker = getIntent().getStringExtra("checkerActivity");
        if (!TextUtils.isEmpty(checker)) {
            if (checker.equals("SignupActivity ")) {
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dailog_new_user_for_business);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                TextView tvCreateBusinessAccount = dialog.findViewById(R.id.tvCreateBusinessAccount);
                TextView tvSkipBusiness = dialog.findViewById(R.id.tvSkipBusiness);
                // Both buttons close the prompt; the create button also opens the business landing
                // screen first.
                tvCreateBusinessAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonClass.intentMethod(activity, BusinessLandingActivity.class);
                        dialog.dismiss();
                    }
                });
                tvSkipBusiness.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The business tour highlights the job and proposal tabs; no timer polls it, so nothing
     * follows it.
     */
    private void showCase2() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        config.setMaskColor(ContextCompat.getColor(activity, R.color.primaryLight));
        MaterialShowcaseSequence businessSequence = new MaterialShowcaseSequence(activity, "20");
        businessSequence.setConfig(config);
        // The menu item's view is looked up from the root view by the same id as the menu item.
        businessSequence.addSequenceItem(bottomNavigationView.getRootView().findViewById(R.id.job), getString(R.string.show4), getString(R.string.done));
        businessSequence.addSequenceItem(bottomNavigationView.getRootView().findViewById(R.id.proposal), getString(R.string.show5), getString(R.string.done));
        businessSequence.start();

    }

    /**
     * Highlights home, post and profile in order, then starts the timer that waits for this
     * sequence to finish.
     */
    private void showCase1() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        config.setMaskColor(ContextCompat.getColor(activity, R.color.primaryLight));
        // The id string passed here is what the library uses to record that this sequence has
        // already been shown, separately from the business tour's id.
        sequence = new MaterialShowcaseSequence(activity, "32");
        sequence.setConfig(config);
        sequence.addSequenceItem(bottomNavigationView.getRootView().findViewById(R.id.home), getString(R.string.show1), getString(R.string.done));
        sequence.addSequenceItem(bottomNavigationView.getRootView().findViewById(R.id.post), getString(R.string.show2), getString(R.string.done));
        sequence.addSequenceItem(bottomNavigationView.getRootView().findViewById(R.id.profile), getString(R.string.show3), getString(R.string.done));
        sequence.start();
        // Started only after sequence is assigned, because every tick reads sequence.hasFired().
        timerShowCase1();
    }

    /**
     * jobLoad, postLoad and proposalLoad each swap in one tab fragment and repaint all five icons
     * with only that tab colored, matching what onNavigationItemSelected does for a tap.
     */
    private void jobLoad() {
        loadFragment(new JobTabFragment());
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home_gray);
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_post_gray);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_job_color);
        bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_proposal_gray);
        bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_more_gray);
        bottomNavigationView.getMenu().findItem(R.id.job).setChecked(true);
    }

    private void postLoad() {
        loadFragment(new PostTabFragment());
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home_gray);
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_post_color);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_job_gray);
        bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_proposal_gray);
        bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_more_gray);
        bottomNavigationView.getMenu().findItem(R.id.post).setChecked(true);
    }

    private void proposalLoad() {
        // The position argument 1 is handed to ProposalTabFragment; among the paths that open the
        // proposal tab, only this one sets it.
        ProposalTabFragment proposalFragment = new ProposalTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", 1);
        proposalFragment.setArguments(bundle);
        loadFragment(proposalFragment);
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home_gray);
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_post_gray);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_job_gray);
        bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_proposal_color);
        bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_more_gray);
        bottomNavigationView.getMenu().findItem(R.id.proposal).setChecked(true);
    }

    /**
     * This listener stays attached until onDestroy and re-runs on every change to the user node. A missing
     * "number" or a status of false logs the user out, and a null status counts as active.
     */
    private void userCheckExits() {
        userListener = CommonClass.usersRef.child(userModel.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean status = dataSnapshot.child("status").getValue(Boolean.class);
                // The number check comes first: when that child is missing, the user is logged out
                // whatever the status says.
                if (!dataSnapshot.child("number").exists()) {
                    CommonClass.loginIntent(activity, userModel, "logout");
                } else {
                    if (status != null) {
                        if (status.equals(false)) {
                            CommonClass.loginIntent(activity, userModel, "logout");
                        } else {
                            // This runs on every qualifying change, so the token is written again
                            // whenever any field of the user node changes.
                            updateToken();
                        }
                    } else {
                        updateToken();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener, such as one refused by database permissions, also logs out
                // and shows the timeout message.
                CommonClass.loginIntent(activity, userModel, "logout");
                Toast.makeText(activity, "Session Time out please login again", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Fetches this device's instance id token and stores it under tokenRef, then the uid, then
     * token; only a success listener is attached, so a failed fetch writes nothing.
     */
    public void updateToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        CommonClass.tokenRef.child(userModel.getUid()).child("token").setValue(instanceIdResult.getToken());
                    }
                });

    }

    /**
     * Builds the profile dialog as a full-width sheet anchored to the bottom with a custom
     * animation style, then binds its views, wires its clicks and fills the business section. The
     * order matters: views exist only after setContentView, and both the listeners and
     * getBusinessProfile use the fields that dialogInit sets.
     */
    @SuppressLint("ResourceAsColor")
    private void dialogProfile() {
        dialog = new Dialog(this, R.style.CustomDialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Set on the window's own attributes before copyFrom, so the copied parameters keep the
        // animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        // Tapping outside or pressing back cancels the dialog, which onClickDialog turns into a
        // return to the home tab.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_profile);
        dialogInit();
        onClickDialog();
        getBusinessProfile();
    }

    /**
     * For a signed-in user, finds business profiles whose uid field equals the user's uid, shows
     * the business section, saves the profile locally and loads its enabled categories into
     * BusinessCategoryActivity.tagArrayList. Without a user it switches the dialog to signed-out
     * mode.
     */
    private void getBusinessProfile() {
        if (userModel != null) {
            loginUser();
            // The shared category list is cleared before the async reads below append to it, so
            // entries from an earlier load are not kept.
            BusinessCategoryActivity.tagArrayList.clear();
            CommonClass.businessProfileRef.orderByChild("uid").equalTo(userModel.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot profilesSnapshot) {
                    // A match turns on job and proposal and stops the shimmer; no match shows the
                    // create-business entry and also stops the shimmer.
                    if (profilesSnapshot.exists()) {
                        llCreateBusiness.setVisibility(View.GONE);
                        llBusiness.setVisibility(View.VISIBLE);
                        bottomNavigationView.getMenu().findItem(R.id.job).setVisible(true);
                        bottomNavigationView.getMenu().findItem(R.id.proposal).setVisible(true);
                        shimmerLayout.stopShimmerAnimation();
                        HomeActivity.shimmerLayout.setVisibility(View.GONE);
                        Log.e(TAG, "exits");
                        // If several profiles match, each is saved under the same key in turn, so
                        // the last child read ends up in shared preferences and in the dialog.
                        for (DataSnapshot snapshot : profilesSnapshot.getChildren()) {
                            UserModel model = snapshot.getValue(UserModel.class);
                            model.setBusinessId(snapshot.getKey());
                            MySharedPref.getInstance(getApplicationContext()).saveUser(model, "saveBusinessProfile");
                            tvBusineesName.setText(model.getName());
                            tvBusineesEmail.setText(model.getEmail());
                            // The avatar is the upper-cased first letter of the business name, so
                            // a name starting with "a" shows "A".
                            imgBusinessProfile.setText(model.getName().substring(0, 1).toUpperCase());
                            // Reads the profile's Category map; only keys whose value is true are
                            // looked up in subCategoryRef.
                            CommonClass.businessProfileRef.child(model.getBusinessId()).child("Category").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        for (DataSnapshot tagSnapshot : dataSnapshot.getChildren()) {
                                            if (tagSnapshot.getValue(Boolean.class).equals(true)) {
                                                CommonClass.subCategoryRef.child(tagSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {
                                                            CategoryModel categoryModel = dataSnapshot.getValue(CategoryModel.class);
                                                            categoryModel.setId(dataSnapshot.getKey());
                                                            // Each found sub-category is appended with its key
                                                            // as id; the lookups complete independently, so list
                                                            // order follows arrival rather than the order of the
                                                            // Category map.
                                                            BusinessCategoryActivity.tagArrayList.add(categoryModel);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                        // Set right after the loop, once the profile query has answered; the
                        // category lookups started in the loop may still be pending at this point.
                        serviceFetch = true;
                    } else {
                        llCreateBusiness.setVisibility(View.VISIBLE);
                        llBusiness.setVisibility(View.GONE);
                        shimmerLayout.stopShimmerAnimation();
                        HomeActivity.shimmerLayout.setVisibility(View.GONE);
                        Log.e(TAG, "not exits");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            notLogin();
        }
    }

    /**
     * loginUser and notLogin mirror each other: one shows the user details, address and logout and
     * hides the create-account row, the other does the reverse.
     */
    private void loginUser() {
        dialog.findViewById(R.id.llUserDetails).setVisibility(View.VISIBLE);
        llCreateUser.setVisibility(View.GONE);
        llAddress.setVisibility(View.VISIBLE);
        tvLogout.setVisibility(View.VISIBLE);
    }

    private void notLogin() {
        dialog.findViewById(R.id.llUserDetails).setVisibility(View.GONE);
        llCreateUser.setVisibility(View.VISIBLE);
        llAddress.setVisibility(View.GONE);
        tvLogout.setVisibility(View.GONE);
    }

    /**
     * Called from onStart with a freshly read user, so name and email changes saved while another
     * screen was in front appear here. The avatar is the upper-cased first letter of the name.
     */
    private void userDetailsSet() {
        tvUserName.setText(userModel.getName());
        tvEmail.setText(userModel.getEmail());
        tvProfile.setText(userModel.getName().substring(0, 1).toUpperCase());
    }

    /**
     * Attaches every click, cancel and key handler of the profile dialog, all on fields bound in
     * dialogInit.
     */
    private void onClickDialog() {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Resets navigation to the home tab, undoing the more-tab selection that was made when
            // the dialog opened.
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                homeLoad();
            }
        });
        // Returns true for every key, so the dialog's default key handling never runs; back
        // dismisses the dialog and goes home here instead.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // HomeActivity.this.dialog is needed because the parameter named dialog
                    // shadows the field.
                    HomeActivity.this.dialog.dismiss();
                    homeLoad();
                }
                return true;
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit and address screens open only when CommonClass.isNetworkAvailable
                // reports a connection; otherwise the tap does nothing here and the dialog stays
                // open.
                if (CommonClass.isNetworkAvailable(HomeActivity.this)) {
                    CommonClass.intentMethod(HomeActivity.this, EditProfileActivity.class);
                    dialog.dismiss();
                }
            }
        });
        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonClass.isNetworkAvailable(HomeActivity.this)) {
                    CommonClass.intentMethod(HomeActivity.this, ManageAddressActivity.class);
                    dialog.dismiss();
                }
            }
        });
        llQa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the edit and address rows, this leaves the dialog open.
                CommonClass.intentMethod(HomeActivity.this, QaForumActivity.class);
            }
        });
        dialog.findViewById(R.id.llFeedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback and rate both open external web pages through the generic VIEW action.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.helpdesk.example/faq/")));
            }
        });
        dialog.findViewById(R.id.llRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.alvanex")));
            }
        });
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout passes the current user to CommonClass.loginIntent; llCreateUser below
                // makes the same call with null for the signed-out case.
                CommonClass.loginIntent(activity, userModel, "logout");
            }
        });
        llCreateBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonClass.intentMethod(HomeActivity.this, BusinessLandingActivity.class);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tvBusinessProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits for getBusinessProfile to set serviceFetch; before that, only a wait
                // message appears.
                if (serviceFetch) {
                    startActivity(new Intent(HomeActivity.this, ProfileBusinessActivity.class).putExtra("checker", "rename"));
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, getString(R.string.loadWaitMesg), Toast.LENGTH_SHORT).show();
                }
            }
        });
        llCreateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonClass.loginIntent(activity, null, "logout");
            }
        });
    }

    /**
     * Binds the dialog's views to fields; this must follow setContentView in dialogProfile, or
     * every lookup would find nothing.
     */
    private void dialogInit() {
        tvProfile = dialog.findViewById(R.id.tvProfile);
        imgBusinessProfile = dialog.findViewById(R.id.imgBusinessProfile);
        tvUserName = dialog.findViewById(R.id.tvUserName);
        tvBusineesName = dialog.findViewById(R.id.tvBusineesName);
        tvBusineesEmail = dialog.findViewById(R.id.tvBusineesEmail);
        llBusiness = dialog.findViewById(R.id.llBusiness);
        tvEmail = dialog.findViewById(R.id.tvEmail);
        tvEdit = dialog.findViewById(R.id.tvEdit);
        llCreateBusiness = dialog.findViewById(R.id.tvCreateBusiness);
        llCreateUser = dialog.findViewById(R.id.llCreateUser);
        llAddress = dialog.findViewById(R.id.llAddress);
        llQa = dialog.findViewById(R.id.llQa);
        tvLogout = dialog.findViewById(R.id.tvLogout);
    }

    /**
     * Records the current time in epoch milliseconds, as a string, under the user's lastLogin on
     * every activity creation.
     */
    private void lastUsage() {
        CommonClass.usersRef.child(userModel.getUid()).child("lastLogin").setValue(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * All five icons are first set to gray, and the tapped one is colored only if its tab actually
     * opens.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home_gray);
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_post_gray);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_job_gray);
        bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_proposal_gray);
        bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_more_gray);
        // Post needs a signed-in user and job needs serviceFetch; when either is refused, all
        // icons stay gray and the item is not checked.
        switch (item.getItemId()) {
            case R.id.home:
                loadFragment(new HomeFragment());
                item.setChecked(true);
                item.setIcon(R.drawable.ic_home_color);
                break;
            case R.id.post:
                if (userModel != null) {
                    loadFragment(new PostTabFragment());
                    item.setChecked(true);
                    item.setIcon(R.drawable.ic_post_color);
                } else {
                    CommonClass.loginIntent(activity, userModel, null);
                }
                break;
            case R.id.job:
                if (serviceFetch) {
                    loadFragment(new JobTabFragment());
                    item.setChecked(true);
                    item.setIcon(R.drawable.ic_job_color);
                } else {
                    Toast.makeText(this, getString(R.string.loadWaitMesg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.proposal:
                loadFragment(new ProposalTabFragment());
                item.setChecked(true);
                item.setIcon(R.drawable.ic_proposal_color);
                break;

            case R.id.profile:
                if (dialog != null) {
                    dialog.show();
                }
                item.setChecked(true);
                item.setIcon(R.drawable.ic_more_color);
                break;
        }
        // loadFragment(null) always returns false, so the navigation view is told not to select
        // the item itself; the selection comes only from the setChecked calls above.
        return loadFragment(null);
    }

    /**
     * Replaces whatever the container holds; a null fragment changes nothing and returns false,
     * which onNavigationItemSelected relies on.
     */
    public boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.framlayout, fragment).commit();
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start so that changes saved while another screen was in front reach
        // the dialog.
        userModel = MySharedPref.getInstance(getApplicationContext()).getUser("saveUser");
        if (userModel != null) {
            userDetailsSet();
        }
        // Runs the update check on each start; when a newer version is reported, it comes back
        // through onUpdateCheckListner.
        UpdateHelper.with(activity).onUpdateCheck(this).check();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tour timer is always created in onCreate, so it is cancelled here whether or not it
        // has already finished.
        showCaseTimer.cancel();
        // A closed home stops watching its user, so a later change cannot sign out whoever uses the app then.
        if (userListener != null) {
            CommonClass.usersRef.child(userModel.getUid()).removeEventListener(userListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Exiting asks for confirmation only from the home fragment; from any other tab, back
        // returns to home first.
        if (getSupportFragmentManager().findFragmentById(R.id.framlayout) instanceof HomeFragment) {
            new AlertDialog.Builder(activity).setMessage("Are you sure you want to exit?").setNegativeButton("No", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    HomeActivity.super.onBackPressed();
                }
            }).create().show();

        } else {
            homeLoad();

        }
    }

    /**
     * Gives the home tab the same repaint that jobLoad and the others give theirs; back handling
     * and closing the profile dialog both use it.
     */
    private void homeLoad() {
        loadFragment(new HomeFragment());
        bottomNavigationView.getMenu().findItem(R.id.home).setChecked(true);
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home_color);
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_post_gray);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_job_gray);
        bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_proposal_gray);
        bottomNavigationView.getMenu().getItem(4).setIcon(R.drawable.ic_more_gray);
    }

    /**
     * Shows a non-cancellable update dialog. Update opens urlApp with the package name appended
     * and falls back to the store's web page when no activity can handle that link.
     */
    @Override
    public void onUpdateCheckListner(final String urlApp, String currentVersion, String newVersion, String message, String lable) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("New Version Available " + newVersion);

        alertDialogBuilder
                .setMessage("Please Update version " + currentVersion + " to " + newVersion + "\n" + message)
                .setCancelable(false)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp + appPackageName)));
                                    Log.e("Update Dialog ", "enter try");
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    Log.e("Update Dialog ", "exception catche " + anfe.getMessage());
                                }
                            }
                        });
        // An empty lable adds a Cancel button; a non-empty one leaves Update as the only way out,
        // since the dialog cannot be cancelled.
        if (TextUtils.isEmpty(lable)) {
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();

    }

    /**
     * Sends the pop-up item to RateActivity with the first character of the rating, so 4.5 stars
     * becomes "4" and 3.0 becomes "3"; the result returns through onActivityResult.
     */
    public void openRateActivity(RatingStarView ratingStarView, PopPopModel popModel) {
        String ratingStars = String.valueOf(ratingStarView.getRating()).substring(0,1);
        Intent intent = new Intent(activity,RateActivity.class);
        intent.putExtra("businessId",popModel.getBusinessId());
        intent.putExtra("proposalId",popModel.getId());
        intent.putExtra("rating",ratingStars);
        startActivityForResult(intent,REQUEST_POPPOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful rating advances popPos past the item and closes the dialog when popPos
        // reaches the list size, as the skip handler does; any other result leaves the pager as it
        // is.
        if (requestCode==REQUEST_POPPOP){
            if (resultCode==RESULT_OK){
                    popPos++;
                if (viewPagerList.size()==popPos) {
                    dialogPopPopMethod();
                }
                 viewPager.setCurrentItem(popPos);
            }
        }
    }
}
