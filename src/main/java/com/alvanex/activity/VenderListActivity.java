/*
 * Lists vendors for the subcategory saved in shared preferences and filters them by the user's
 * location. On each start it asks for fine location permission, turns GPS on through GpsHelper,
 * reads the last known location and geocodes it to a city. Only after that does getData read the
 * business profiles once and fill the list the adapter shows. Each profile passes through
 * categoryCheck, then addListData, which applies the subcategory's type (virtual, nearby distance
 * or same city), then addVendersList, which tags it with its id and a color. Row buttons open the
 * profile, open or create a chat, start a job invite, or place a call once CALL_PHONE is granted;
 * profile, chat and invite need a saved user and otherwise go to login.
 */
package com.alvanex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.VendersListAdapter;
import com.alvanex.R;
import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.GpsHelper;
import com.alvanex.utils.MySharedPref;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class VenderListActivity extends AppCompatActivity {
    private static final String TAG = "VenderListActivity ";
    private TextView tvCategoryName;
    private RecyclerView recyclerView;
    private VendersListAdapter adapter;
    /**
     * Number of the vendor whose Hire button was pressed last, kept in a field because the call
     * itself is placed later from onRequestPermissionsResult.
     */
    private String businessNumber;
    private LinearLayout rlNoVender,llNoContent;
    private ShimmerFrameLayout shimmerLayout;

    /**
     * Subcategory read from preferences in initViews; its id picks vendors in categoryCheck and
     * its type picks the location rule in addListData, so it must be set before toolbarSetup reads
     * its name.
     */
    private CategoryModel categoryModel;

    Activity activity = this;
    /**
     * Separates the call permission result from the location one in onRequestPermissionsResult.
     */
    private int REQUEST_CALL_PERMISSION = 78;
    /**
     * The adapter is given this same list instance, so getData and fetchLastLocation change it in
     * place and then call notifyDataSetChanged; assigning a new list here would detach it from the
     * adapter.
     */
    private ArrayList<UserModel> modelArrayList = new ArrayList<>();
    /**
     * Color cursor for addVendersList; it is never reset, so a reload continues the colors from
     * where the last load stopped.
     */
    private int index = 0;

    // GPS Data
    private int REQUEST_LOCATION_PERMISSION = 68;
    private GpsHelper gpsHelper;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set in fetchLastLocation before getData can run, which is why the nearby distance check in
     * addListData can read it.
     */
    private Location currentLocation;
    private Geocoder geocoder;
    /**
     * Locality from the geocoder; it stays null until a location is found, and getData does
     * nothing while it is null or empty.
     */
    private String city;


    /**
     * Passed to CommonClass.loginIntent by the chat, invite and profile row actions.
     */
    public static final String TAG_CHAT = "Chat";
    public static final String TAG_INVITE = "Invite";
    public static final String TAG_POFILE = "Profile";

    /**
     * initViews must run first, because toolbarSetup reads categoryModel; retriveData sets the
     * adapter before onStart's location flow can reach getData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        initViews();
        toolbarSetup();
        retriveData();
        onClick();
    }

    /**
     * Wires the screen's own invite button, separate from the one in each row, to a plain-text
     * ACTION_SEND intent; any exception while building or starting it is caught and shown as a
     * toast.
     */
    private void onClick() {
        findViewById(R.id.tvInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String shareMessage = getString(R.string.invite_mesg1);
                    // The share text is the first message, then the store link, then the second
                    // message; the messages carry the spaces around the link.
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.alvanex" + getString(R.string.invite_mesg2);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(activity, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Logged-in user from preferences, or null when none is saved; onStart reads it again so a
     * login done on another screen applies on return.
     */
    UserModel userModel;

    private void initViews() {
        // The shimmer starts here and stops when a business load completes or finding the city
        // fails.
        gpsHelper = new GpsHelper(activity);
        geocoder = new Geocoder(this, Locale.getDefault());
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
        categoryModel = MySharedPref.getInstance(activity).getCategory("saveSubCategory");

        shimmerLayout = findViewById(R.id.shimmerLayout);
        rlNoVender = findViewById(R.id.rlNoVender);
        llNoContent = findViewById(R.id.llNoContent);
        shimmerLayout.startShimmerAnimation();
    }

    /**
     * Creates the adapter over the still-empty modelArrayList and routes row clicks by the id of
     * the tapped view.
     */
    private void retriveData() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new VendersListAdapter(activity, modelArrayList, (view, position, model) -> {
            switch (view.getId()) {
                case R.id.llVenderProfile:
                    // The tapped vendor is saved before the login check, so it is already stored
                    // whichever screen opens next.
                    MySharedPref.getInstance(activity).saveUser(model, "viewBusinessProfile");
                    if (userModel != null) {
                        CommonClass.intentMethod(activity, ViewProfileBusinessActivity.class);
                    } else {
                        CommonClass.loginIntent(activity, null, TAG_POFILE);
                    }
                    break;
                case R.id.tvChat:
                    // The chat count goes up even when the user is not logged in and is sent to
                    // login instead.
                    countClick(model.getBusinessId(), "chatCount");
                    MySharedPref.getInstance(activity).saveUser(model, "saveVenderDetails");
                    if (userModel != null) {
                        // Reads the chat id kept under this user's inbox entry for the vendor;
                        // when none exists, push().getKey() makes a new unique key on the client
                        // without writing anything, and the chat screen gets that fresh id.
                        CommonClass.inboxNormalRef.child(userModel.getUid()).child(model.getUid()).child("chatId")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        String proposalId;
                                        if (snapshot.exists()) {
                                            proposalId = snapshot.getValue(String.class);
                                        } else {
                                            proposalId = CommonClass.chatNormalRef.push().getKey();
                                        }
                                        Intent intent = new Intent(activity, ChatNormalActivity.class);
                                        intent.putExtra("senderId", userModel.getUid());
                                        intent.putExtra("receiverId", model.getUid());
                                        intent.putExtra("receiverName", model.getName());
                                        intent.putExtra("proposalId", proposalId);
                                        startActivity(intent);
                                    }

                                    // A failed read is ignored, so the chat screen does not open.
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                    } else {
                        CommonClass.loginIntent(activity, null, TAG_CHAT);
                    }
                    break;
                case R.id.tvHire:
                    countClick(model.getBusinessId(), "hireCount");
                    // Stored before the permission request because the call is placed from the
                    // permission result.
                    businessNumber = model.getNumber();
                    requestPermissionCall();
                    break;
                case R.id.tvInvite:
                    countClick(model.getBusinessId(), "inviteCount");
                    MySharedPref.getInstance(activity).saveUser(model, "saveVenderDetails");
                    if (userModel != null) {
                        CommonClass.intentMethod(activity, AddNewJobActivity.class);
                    } else {
                        CommonClass.loginIntent(activity, null, TAG_INVITE);
                    }
                    break;
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns at once when no city is known, so loading only happens after fetchLastLocation has
     * geocoded one; it reads the whole business profile node once and rebuilds the list from
     * nothing.
     */
    private void getData() {
        if (!TextUtils.isEmpty(city)) {
            CommonClass.businessProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    modelArrayList.clear();
                    if (snapshot.exists()) {
                        for (DataSnapshot businessSnapshot : snapshot.getChildren()) {
                            UserModel model = businessSnapshot.getValue(UserModel.class);
                            if (userModel == null) {
                                categoryCheck(businessSnapshot, model);
                            } else {
                                // A logged-in user's own business is left out, while a guest sees
                                // every matching vendor.
                                if (!model.getUid().equals(userModel.getUid())) {
                                    categoryCheck(businessSnapshot, model);
                                }
                            }
                        }
                    }
                    // The shimmer is hidden and the list container shown whether or not the
                    // snapshot existed.
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    rlNoVender.setVisibility(View.VISIBLE);

                    // categoryCheck can add the same model object once per Category child; copying
                    // through a HashSet drops those repeats, but the list then follows the set's
                    // iteration order, not the database order.
                    HashSet<UserModel> allUserSet = new HashSet<>(modelArrayList);
                    modelArrayList.clear();
                    modelArrayList.addAll(allUserSet);
                    adapter.notifyDataSetChanged();
                    // The empty-state view appears only when no vendor passed the filters.
                    if (modelArrayList.isEmpty()){
                        llNoContent.setVisibility(View.VISIBLE);
                    }else {
                        llNoContent.setVisibility(View.GONE);
                    }
                }

                // A cancelled read leaves the shimmer running and the list as it was.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * A vendor with no Category children is never added, not even for the three ids that accept
     * any vendor. Otherwise only an entry stored as true for this subcategory adds it.
     */
    private void categoryCheck(DataSnapshot businessSnapshot, UserModel model) {
        // For the three ids below, addListData runs once per Category child, so a vendor with
        // children a, b and c is added three times as the same object, and getData's HashSet
        // reduces that to one.
        for (DataSnapshot categorySnapshot : businessSnapshot.child("Category").getChildren()) {
            // These category ids accept a vendor whatever its own categories are
            if ("1601524043964".equals(categoryModel.getId())||"1601524147920".equals(categoryModel.getId())||"1601524086868".equals(categoryModel.getId())){
                addListData(model, businessSnapshot);
            }else if (categorySnapshot.getKey().equals(categoryModel.getId()) && Boolean.TRUE.equals(categorySnapshot.getValue(Boolean.class))) {
                addListData(model,businessSnapshot);
            }
        }
    }

    /**
     * Virtual adds every vendor that reaches it, nearBy and withinCity filter by location, and any
     * other type adds nothing.
     */
    private void addListData(UserModel model, DataSnapshot businessSnapshot) {
        if (categoryModel.getType().equals(CommonClass.virtual)) {
            Log.e(TAG, "if virtual ");
            addVendersList(model, businessSnapshot);
        } else {
            Log.e(TAG, "else");
            if (categoryModel.getType().equals(CommonClass.nearBy)) {
                // The vendor's latLng is read as "lat,lng"; a value without a comma or with
                // non-numeric parts makes this line throw.
                String[] latLngs = model.getLatLng().split(",");
                double distance = CommonClass.locationDistance(Double.parseDouble(latLngs[0]), Double.parseDouble(latLngs[1]), currentLocation.getLatitude(), currentLocation.getLongitude());
                // A vendor exactly at defaultDistance is still included, since the test is
                // greater-or-equal.
                if (CommonClass.defaultDistance >= distance) {
                    Log.e(TAG, "under km ");
                    addVendersList(model, businessSnapshot);
                }
            } else {
                if (categoryModel.getType().equals(CommonClass.withinCity)) {
                    // Vendors with no city are skipped, and the match is an exact, case-sensitive
                    // comparison with the geocoded locality.
                    if (!TextUtils.isEmpty(model.getCity())) {
                        if (model.getCity().equals(city)) {
                            Log.e(TAG, "add in whithin city");
                            addVendersList(model, businessSnapshot);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the database key as the business id, which countClick later uses as the child path
     * for the counters.
     */
    private void addVendersList(UserModel model, DataSnapshot businessSnapshot) {
        model.setBusinessId(businessSnapshot.getKey());
        // The index rises before use, so with a maxColorCount of 3 the colors picked run 1, 2, 3,
        // 0, 1 and so on, and getColors needs maxColorCount + 1 entries.
        index++;
        if (index > CommonClass.maxColorCount) {
            index = 0;
        }
        model.setColor(CommonClass.getColors.get(index));
        Log.e(TAG, "businessId " + model.getBusinessId());
        modelArrayList.add(model);
    }

    /**
     * Counters are stored as strings: a missing or empty value becomes "1", and "4" becomes "5"; a
     * stored value that is not a decimal integer makes parseInt throw.
     */
    private void countClick(String businessId, String countKey) {
        CommonClass.businessProfileRef.child(businessId).child(countKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        String count;
                        String value = dataSnapshot.getValue(String.class);
                        if (TextUtils.isEmpty(value)) {
                            count = "1";
                        } else {
                            count = String.valueOf(Integer.parseInt(value) + 1);
                        }
                        CommonClass.businessProfileRef.child(businessId).child(countKey).setValue(count);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }


    /**
     * On Android 6.0 and later the request is made every time; if the permission is already held,
     * the system reports it granted without a dialog and the call is placed from
     * onRequestPermissionsResult.
     */
    private void requestPermissionCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        } else {
            CommonClass.call(activity, businessNumber);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers an empty result array, which skips the call branch.
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_CALL_PERMISSION) {
                boolean isPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isPermission) {
                    CommonClass.call(activity, businessNumber);
                } else {
                    // On denial a snackbar offers ENABLE, which asks for the permission again.
                    Snackbar.make(activity.findViewById(android.R.id.content), "Please Grant Permissions for Call", Snackbar.LENGTH_LONG)
                            .setAction("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissionCall();
                                }
                            }).show();
                }
            }
        }

        // When location permission is denied nothing else happens, so the shimmer keeps running
        // and no vendors load.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // fetchLastLocation runs whatever GPS status the helper reports.
                gpsHelper.turnGPSOn(new GpsHelper.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        fetchLastLocation();
                    }
                });
            }
        }
    }

    /**
     * The subtitle shows a waiting message until fetchLastLocation replaces it with the city.
     */
    private void toolbarSetup() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        tvCategoryName.setVisibility(View.VISIBLE);
        tvCategoryName.setText("Wait we fetch your Current City");
        tvTitle.setText(String.format("%s - Vendors", categoryModel.getName()));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs on every return to the screen: the saved user is read again and location permission
     * requested again, which restarts the location and loading flow.
     */
    @Override
    protected void onStart() {
        super.onStart();
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
        requestPermission();
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            gpsHelper.turnGPSOn(new GpsHelper.onGpsListener() {
                @Override
                public void gpsStatus(boolean isGPSEnable) {
                    fetchLastLocation();
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(Location location) {
                try {
                    // getLastLocation can succeed with a null location when no fix is cached yet.
                    if (location != null) {
                        currentLocation = location;
                        Log.e("Location ", "location get");
                        // Only the first geocoder result is used; an empty result list or a
                        // geocoder IOException throws and lands in the catch below.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        city = addresses.get(0).getLocality();
                        tvCategoryName.setText("City : " + city);
                        // The first fix loads vendors; on later starts the list is kept and only
                        // the current user's own entry is removed, for example after logging in as
                        // one of the listed vendors.
                        if (modelArrayList.isEmpty()) {
                            getData();
                        } else {
                            if (userModel != null) {
                                for (int i = 0; i < modelArrayList.size(); i++) {
                                    // Only the first matching entry is removed before the loop
                                    // stops.
                                    if (modelArrayList.get(i).getUid().equals(userModel.getUid())) {
                                        modelArrayList.remove(i);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        Log.e("Location ", "location null");
                        // A null last location triggers another request at once, repeating until a
                        // location is available.
                        fetchLastLocation();
                    }
                } catch (Exception e) {
                    // City stays unset on this path, so getData is never called and the list
                    // remains empty.
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
