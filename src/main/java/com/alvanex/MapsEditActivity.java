/*
 * Lets the user edit one saved delivery address on a map screen. initViewsMethod loads the saved
 * address and user from shared preferences and binds the views. onStart then runs the chain of
 * location permission, GPS switch-on and fetchLastLocation, whose first fix loads the map and
 * wires the save button. onMapReady moves the camera to the saved coordinates and restores the
 * landmark and type. Each time the camera stops, the centre is reverse-geocoded into the
 * full-address field and the latitude and longitude fields. The save button writes a new
 * AddressModel under the saved address's id and closes the screen.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alvanex.model.AddressModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.GpsHelper;
import com.alvanex.utils.MySharedPref;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnMapReadyCallback for getMapAsync and View.OnClickListener for the three type tabs;
 * the edit state lives in fields shared by the callbacks below.
 */
public class MapsEditActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    private Activity activity = MapsEditActivity.this;
    private EditText edtOther, edtFullAddress, edtLandMark;
    private TextView btnNext, tvHome, tvOffice, tvOther, tvLocationStatus;
    private ImageView imgHome, imgOffice, imgMore;
    private View view1, view2, view3;
    /**
     * Starts as "Home" and is replaced by selectionMethod. It is null while the Other tab is
     * selected, until the save handler reads edtOther.
     */
    private String addressType = "Home";
    /**
     * Set by both location callbacks before any map work, so onMapReady can read it without a null
     * check.
     */
    private Location curruntLocation;

    private GpsHelper gpsHelper;
    private static final float DEFAULT_ZOOM = 18;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private GoogleMap mGoogleMap;
    private String getFullName, getEmail, getNumber;
    /**
     * Camera target recorded at each camera stop; latitude and longitude are copied from it.
     */
    private LatLng mCenterLatLong;

    // GeoCoder
    private Geocoder geocoder;
    /**
     * Holds at most one result, because getFromLocation is called with maxResults 1.
     */
    private List<Address> addresses;

    /**
     * Refreshed on every successful geocode. Only city is saved; the others only build the display
     * string.
     */
    private String city, state, postalCode, knownName, subLocality;
    /**
     * Start from the saved latLng in onMapReady, then follow the camera centre; these are the
     * coordinates that get saved.
     */
    private double latitude, longitude;
    /**
     * Saved address loaded from preferences. Its id is the key the update is written under, and
     * its latLng seeds the camera.
     */
    private AddressModel addressModel;


    /**
     * Stays null when no user is saved under "saveUser".
     */
    private String uid;


    private LinearLayout llOtherField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        initViewsMethod();


        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

        // The location button only recentres the camera; it does not reload the map or the saved
        // values.
        findViewById(R.id.imageCurruntLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAddress();
            }
        });


    }

    /**
     * Makes one getLastLocation request. On a null result it shows the status text, starts the
     * countdown if none is running, and restarts the permission chain, which ends in the retrying
     * fetchLastLocation.
     */
    private void currentAddress() {
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    tvLocationStatus.setVisibility(View.GONE);
                    curruntLocation = location;
                    // Before the map is ready there is no camera to move; onMapReady places it.
                    if (mGoogleMap != null) mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curruntLocation.getLatitude(),
                            curruntLocation.getLongitude()), DEFAULT_ZOOM));

                } else {
                    Log.e(TAG, "location null");
                    tvLocationStatus.setVisibility(View.VISIBLE);
                    if (canStartTimer){
                        Log.e(TAG, "timer currant condition enter");
                        startTimer();
                    }

                    requestPermission();
                }
            }
        });
    }

    /**
     * False while a countdown runs, so repeated null results share one 60-second countdown instead
     * of stacking timers.
     */
    private boolean canStartTimer = true;
    private CountDownTimer countDownTimer;

    private void startTimer(){
        canStartTimer = false;
        // Runs 60000 ms with a tick every 1000 ms. It only updates the status text and does not
        // stop or pace the location retries.
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the seconds within the current minute. At millisUntilFinished = 59500 this
                // gives 59 - 0, so "59". At millisUntilFinished = 60000 it gives 60 - 60, so "00".
                String seconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));


                tvLocationStatus.setText(getString(R.string.pleaseWait) + " " + seconds + " Sec...");
            }

            @Override
            public void onFinish() {
                // Lets the next null result start a fresh countdown.
                canStartTimer = true;
                Log.e(TAG, "timer finish ");

            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("map ", "start");
        // Runs on every return to the foreground, so the permission → GPS → location chain
        // restarts each time; onMapReady fills the fields from the saved address only once.
        requestPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("map ", "resume");
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so ticks no longer write to the status view after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * On API 23 and above the chain continues in onRequestPermissionsResult. Below that,
     * permissions are granted at install, so it goes straight to the GPS step. The gpsStatus flag
     * is ignored, so the location is fetched whether or not GPS came on.
     */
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


    /**
     * Calls itself again on every null result and keeps retrying until a fix arrives or the screen
     * is destroyed. The map and the save button are wired only after the first non-null location,
     * so onMapReady can rely on curruntLocation being set.
     */
    private void fetchLastLocation() {
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Stops the retry loop once the activity is destroyed.
                if (isDestroyed()) return;
                if (location != null) {
                    tvLocationStatus.setVisibility(View.GONE);

                    curruntLocation = location;
                    // Runs on every non-null fix, including reruns from onStart; the guard in
                    // onMapReady keeps those reruns from resetting the fields.
                    mapOnCreateMethod();
                    onClickMethod();
                } else {
                    Log.e(TAG, "location null");
                    tvLocationStatus.setVisibility(View.VISIBLE);

                    if (canStartTimer){
                        Log.e(TAG, "timer currant condition enter");
                        startTimer();
                    }

                    // Re-requests immediately with no delay between attempts.
                    fetchLastLocation();
                }
            }
        });
    }

    private void onClickMethod() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullAddress = edtFullAddress.getText().toString().trim();
                String landMark = edtLandMark.getText().toString().trim();

                // Checks run in order: address, then landmark, then type. Only the first failing
                // check shows a toast.
                if (TextUtils.isEmpty(fullAddress)) {
                    Toast.makeText(activity, "Add Location", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(landMark)) {
                    Toast.makeText(activity, "Add Landmark", Toast.LENGTH_SHORT).show();
                } else {

                    // view3 is visible only after otherSelect, so the typed label replaces
                    // addressType, which otherSelect had set to null.
                    if (view3.getVisibility() == View.VISIBLE) {
                        addressType = edtOther.getText().toString();
                    }

                    // TextUtils.isEmpty is true for both null and "", so an empty Other label
                    // blocks the save.
                    if (TextUtils.isEmpty(addressType)) Toast.makeText(activity, "Add Delivery Type", Toast.LENGTH_SHORT).show();
                    else {


                        // Coordinates are stored as "lat,lng". For example, 12.5 and 77.25 give
                        // "12.5,77.25", the same format onMapReady splits. city comes from the
                        // last successful geocode and stays null if none succeeded.
                        AddressModel addressModel = new AddressModel(fullAddress, city, landMark, addressType, latitude + "," + longitude, uid);

                        // The local model shadows the field. The key comes from the field's saved
                        // id, so the edit is written to the existing address record rather than a
                        // new one.
                        CommonClass.addressRef.child(MapsEditActivity.this.addressModel.getId()).setValue(addressModel);
                        finish();



                    }


                }


            }
        });

    }

    private void mapOnCreateMethod() {
        // requireNonNull throws at once if the layout has no map fragment with this id.
        SupportMapFragment mapFragment = (SupportMapFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);


        // Initialize Geocoder
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    private String TAG = "MapsEditActivity ";

    private void initViewsMethod() {
        gpsHelper = new GpsHelper(activity);

        // A null result here makes onMapReady fail when it reads the saved type and coordinates.
        addressModel = MySharedPref.getInstance(activity).getAddress("saveAddress");
        UserModel userModel = MySharedPref.getInstance(activity).getUser("saveUser");

        if (userModel != null) uid = userModel.getUid();


        edtFullAddress = findViewById(R.id.edtFullAddress);
        edtLandMark = findViewById(R.id.edtLandMark);
        btnNext = findViewById(R.id.btnNext);

        LinearLayout llHome = findViewById(R.id.llHome);
        LinearLayout llOffice = findViewById(R.id.llOffice);
        LinearLayout llOtherTag = findViewById(R.id.llOther);


        llOtherField = findViewById(R.id.llOtherField);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        edtOther = findViewById(R.id.edtOther);


        imgHome = findViewById(R.id.imgHome);
        imgOffice = findViewById(R.id.imgOffice);
        imgMore = findViewById(R.id.imgMore);

        tvHome = findViewById(R.id.tvHome);
        tvLocationStatus = findViewById(R.id.tvLocationStatus);
        tvOffice = findViewById(R.id.tvOffice);
        tvOther = findViewById(R.id.tvOther);

        // Labels the button "Update", since this screen edits an existing address.
        btnNext.setText("Update");
        // Hidden until a location request returns null.
        tvLocationStatus.setVisibility(View.GONE);

        // All three tabs route to this activity's onClick.
        llHome.setOnClickListener(this);
        llOffice.setOnClickListener(this);
        llOtherTag.setOnClickListener(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // A rerun of the chain (onStart) asks for the map again; it keeps the user's edits.
        if (mGoogleMap != null) return;
        mGoogleMap = googleMap;

        // curruntLocation is set before mapOnCreateMethod runs, so it is non-null here.
        Log.d(TAG, "orignal latlong " + curruntLocation.getLongitude());


        // Expects the "lat,lng" form written on save; "12.5,77.25" yields 12.5 and 77.25.
        String[] latlng = addressModel.getLatLng().split(",");

        latitude = Double.parseDouble(latlng[0]);
        longitude = Double.parseDouble(latlng[1]);

        // This move ends in a camera stop, whose listener geocodes the saved point into the
        // full-address field.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
        edtLandMark.setText(addressModel.getLandMark());


        // equals is case-sensitive, so any type other than exactly "Home" or "Office" opens the
        // Other tab with the stored text.
        if (addressModel.getType().equals("Home")){
            homeSelect();
        } else if (addressModel.getType().equals("Office")){
            officeSelect();
        } else {
            otherSelect();
            // Runs after otherSelect, so the field is already visible; addressType stays null
            // until save reads this text.
            edtOther.setText(addressModel.getType());
        }


        // Registered after the initial moveCamera, yet the first camera stop after that move still
        // reaches it.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {
                // get latlng at the center of the camera
                Log.d("MapDebug", "enter");


                if (mGoogleMap != null) {
                    // Clears any markers or overlays before reading the centre.
                    mGoogleMap.clear();
                    mCenterLatLong = mGoogleMap.getCameraPosition().target;

                }
                // mGoogleMap was assigned before this listener was registered, so mCenterLatLong
                // is set on this path.
                latitude = mCenterLatLong.latitude;
                longitude = mCenterLatLong.longitude;

                try {

                    // The synchronous Geocoder call asks for one result. An empty list makes
                    // get(0) throw, which is caught below.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);

                    city = addresses.get(0).getLocality();
                    state = addresses.get(0).getAdminArea();
                    postalCode = addresses.get(0).getPostalCode();
                    knownName = addresses.get(0).getFeatureName();
                    subLocality = addresses.get(0).getSubLocality();

                    StringBuilder builder = new StringBuilder();

                    // Each present part adds a ", " separator. For example, subLocality "A", city
                    // "B", no state and postal code "123" give "A, B, 123". With no postal code
                    // the result ends in ", ".
                    if (!TextUtils.isEmpty(subLocality)) builder.append(subLocality).append(", ");
                    if (!TextUtils.isEmpty(city)) builder.append(city).append(", ");
                    if (!TextUtils.isEmpty(state)) builder.append(state).append(", ");
                    if (!TextUtils.isEmpty(postalCode)) builder.append(postalCode);


                    edtFullAddress.setText(builder);
                    // Puts the cursor after the generated text.
                    edtFullAddress.setSelection(edtFullAddress.length());

                } catch (Exception e) {
                    // On failure the address field keeps its previous text, but latitude and
                    // longitude already hold the new centre.
                    e.printStackTrace();
                }

            }
        });


    }


    @Override
    public void onClick(View v) {
        // Maps each tab to its select method; the last case needs no break.
        switch (v.getId()) {
            case R.id.llHome: {
                homeSelect();

            }
            break;

            case R.id.llOffice: {
                officeSelect();

            }
            break;

            case R.id.llOther: {
                otherSelect();

            }
        }
    }

    private void otherSelect() {
        llOtherField.setVisibility(View.VISIBLE);
        // view3 marks the Other tab, which save checks. The null type defers the label to
        // edtOther.
        selectionMethod(view3, view2, view1, null);

        tvOther.setTextColor(getResources().getColor(R.color.redC));
        tvOffice.setTextColor(getResources().getColor(R.color.black));
        tvHome.setTextColor(getResources().getColor(R.color.black));


        imgMore.setColorFilter(getResources().getColor(R.color.redC));
        imgOffice.setColorFilter(getResources().getColor(R.color.black));
        imgHome.setColorFilter(getResources().getColor(R.color.black));
    }

    private void officeSelect() {
        llOtherField.setVisibility(View.GONE);
        // Shows view2 and hides view1 and view3, and sets the type to "Office".
        selectionMethod(view2, view1, view3, "Office");

        tvOffice.setTextColor(getResources().getColor(R.color.redC));
        tvHome.setTextColor(getResources().getColor(R.color.black));
        tvOther.setTextColor(getResources().getColor(R.color.black));


        imgOffice.setColorFilter(getResources().getColor(R.color.redC));
        imgHome.setColorFilter(getResources().getColor(R.color.black));
        imgMore.setColorFilter(getResources().getColor(R.color.black));
    }

    private void homeSelect() {
        llOtherField.setVisibility(View.GONE);
        // Shows view1 and hides view2 and view3, and sets the type to "Home".
        selectionMethod(view1, view2, view3, "Home");

        tvHome.setTextColor(getResources().getColor(R.color.redC));
        tvOffice.setTextColor(getResources().getColor(R.color.black));
        tvOther.setTextColor(getResources().getColor(R.color.black));


        imgHome.setColorFilter(getResources().getColor(R.color.redC));
        imgOffice.setColorFilter(getResources().getColor(R.color.black));
        imgMore.setColorFilter(getResources().getColor(R.color.black));
    }

    /**
     * Shows the first view and hides the other two. type becomes addressType; null means the type
     * comes from edtOther when saving.
     */
    private void selectionMethod(View shownView, View hiddenView1, View hiddenView2, String type) {
        shownView.setVisibility(View.VISIBLE);
        hiddenView1.setVisibility(View.GONE);
        hiddenView2.setVisibility(View.GONE);
        addressType = type;

    }


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private int REQUEST_LOCATION_PERMISSION = 68;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fetches the location only when the request with GpsHelper.GPS_REQUEST returns RESULT_OK;
        // any other result ends the chain here.
        if (resultCode == Activity.RESULT_OK && requestCode == GpsHelper.GPS_REQUEST) {
            fetchLastLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array or a denied permission ends the chain; nothing is retried
        // until the next onStart or a tap on the location button.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gpsHelper.turnGPSOn(new GpsHelper.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        fetchLastLocation();
                    }
                });

            }
        }
    }
}
