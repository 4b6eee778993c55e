/*
 * Lets the user pick a delivery address on a map and save it. On start it asks for fine-location
 * permission, has GpsHelper turn GPS on, then polls the last known location until one arrives,
 * showing a 30-second countdown meanwhile. Only after a fix is stored does it request the map, so
 * onMapReady can centre on curruntLocation. Each time the camera stops, the centre point is
 * reverse-geocoded into the full-address field. The Home, Office and Other rows set addressType,
 * and Next validates the input and writes an AddressModel, first creating a user record when no
 * saved uid exists.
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

import androidx.fragment.app.FragmentActivity;

import com.alvanex.activity.HomeActivity;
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
 * Acts as the map-ready callback requested in mapOnCreateMethod, and as the click listener for the
 * three address-type rows.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    public static final String TAG = "MapsActivity ";
    private static final float DEFAULT_ZOOM = 18;
    private GoogleMap mGoogleMap;
    private List<Address> addresses;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LatLng mCenterLatLong;
    /**
     * Set only when a non-null fix arrives; onMapReady reads it without a null check, so the map
     * must not be requested before this is assigned.
     */
    private Location curruntLocation;
    private String city;
    private String postalCode;
    private String knownName;
    private String subLocality;
    private EditText edtFullAddress;
    private EditText edtLandMark;
    private TextView btnNext;
    /**
     * Holds the map centre after each camera stop, and is joined as "lat,lng" into the saved
     * AddressModel.
     */
    private double latitude;
    private double longitude;
    private Activity activity = MapsActivity.this;
    private Geocoder geocoder;
    private String state;
    /**
     * Uid of the locally saved user; when it is empty, addData creates a new user and then opens
     * HomeActivity instead of finishing.
     */
    private String uid;
    /**
     * Starts as "Home"; selectionMethod overwrites it, with null for Other until addData copies in
     * the edtOther text.
     */
    private String addressType = "Home";
    private LinearLayout llOtherField;
    private View view1;
    private View view2;
    private View view3;
    private ImageView imgHome;
    private ImageView imgOffice;
    private ImageView imgMore;
    private TextView tvHome;
    private TextView tvOffice;
    private TextView tvOther;
    private EditText edtOther;
    private String getNumber;
    private String getFullName;
    private String getEmail;
    private GpsHelper gpsHelper;
    private TextView tvLocationStatus;
    private CountDownTimer countDownTimer;
    /**
     * Keeps fetchLastLocation from starting a second countdown while one is running; startTimer
     * clears it and onFinish sets it again.
     */
    private boolean canStartTimer = true;
    /**
     * Request code that onRequestPermissionsResult matches before it continues with GPS.
     */
    private int REQUEST_LOCATION_PERMISSION = 68;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


        // Must run before any permission flow, because it creates gpsHelper, which
        // requestPermission uses on older API levels.
        initViewsMethod();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

        // The current-location button reruns the whole permission, GPS and location sequence.
        findViewById(R.id.imageCurruntLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();
            }
        });


    }

    //=========================================find current address at all time==========================================
    private void currentAddress() {
        // Moves the camera to the last known location, so it needs mGoogleMap already set by
        // onMapReady; on a null location it asks again straight away.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {

                    curruntLocation = location;
                    //updating map with current location
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curruntLocation.getLatitude(),
                            curruntLocation.getLongitude()), DEFAULT_ZOOM));
                } else {
                    currentAddress();
                    Log.e(TAG, "location null");
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen fetches the location again and requests
        // the map again.
        requestPermission();

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that its onFinish cannot restart the permission flow after the
        // activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    //==========request permission for gps and do other operation====================
    private void requestPermission() {
        //how sdk is above or equals to marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On API 23 and above the answer comes back in onRequestPermissionsResult, which
            // carries on with GPS and location.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }

        //for lollipop and down
        else {

            // Below API 23 the permission is granted at install, so the flow goes straight to GPS;
            // the callback fetches the location whatever isGPSEnable reports.
            gpsHelper.turnGPSOn(new GpsHelper.onGpsListener() {

                @Override
                public void gpsStatus(boolean isGPSEnable) {
                    fetchLastLocation();
                }
            });
        }
    }

    //==================fetching current last latest location=============================================
    private void fetchLastLocation() {
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // The location task can complete after the activity is destroyed, so it returns
                // before touching any views.
                if (isDestroyed()) return;
                try {
                    if (location != null) {
                        // A fix has arrived, so the waiting countdown and status text are no
                        // longer needed.
                        if (countDownTimer!=null){
                            countDownTimer.cancel();
                        }
                        tvLocationStatus.setVisibility(View.GONE);
                        curruntLocation = location;
                        // Requesting the map only now guarantees that onMapReady finds
                        // curruntLocation set; the Next listener is also attached here, so Next
                        // does nothing before a fix.
                        mapOnCreateMethod();
                        onClickMethod();


                    } else {

                        Log.e(TAG, "location null");
                        // With no fix yet, the status text is shown and a single countdown starts;
                        // canStartTimer stops later null results from stacking more timers.
                        tvLocationStatus.setVisibility(View.VISIBLE);
                        if (canStartTimer) {
                            Log.e(TAG, "timer current condition enter");
                            startTimer();
                        }
                        // Asks again with no delay and keeps repeating until a non-null location
                        // arrives or the activity is destroyed.
                        fetchLastLocation();
                    }


                } catch (Exception e) {

                }
            }
        });
    }

    private void startTimer() {
        canStartTimer = false;
        // Counts down 30 seconds, ticking once a second; when it ends without a fix the permission
        // flow starts over.
        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Seconds within the current minute: for 25400 ms left, toSeconds gives 25 and the
                // minutes part gives 0, so "25". Below one minute the minute part is always 0, and
                // %02d pads 5 to "05".
                String seconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                tvLocationStatus.setText(getString(R.string.pleaseWait) + " " + seconds + " Sec...");
            }

            public void onFinish() {
                // Allows a new timer and restarts the permission and GPS flow, which polls for the
                // location again.
                canStartTimer = true;
                requestPermission();
                Log.e(TAG, "timer finish ");
            }

        }.start();
    }

    //===================on click listener=================================================================
    private void onClickMethod() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens only with a network connection; otherwise the tap has no effect.
                if (CommonClass.isNetworkAvailable(activity)) {
                    addData();
                }
            }
        });
    }

    private void addData() {
        // Checks run in order: the address, then the landmark, then the address type. Each failure
        // shows a toast and stops the save.
        String fullAddress = edtFullAddress.getText().toString().trim();
        String landMark = edtLandMark.getText().toString().trim();
        if (TextUtils.isEmpty(fullAddress)) {
            Toast.makeText(activity, "Add Location", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(landMark)) {
            Toast.makeText(activity, "Add Landmark", Toast.LENGTH_SHORT).show();
        } else {
            // view3 is visible only when Other is selected; its typed text replaces the null that
            // selectionMethod stored.
            if (view3.getVisibility() == View.VISIBLE) {

                addressType = edtOther.getText().toString();

            }
            // Blocks saving when Other is chosen but its field is left blank.
            if (TextUtils.isEmpty(addressType)) {
                Toast.makeText(activity, "Add Delivery Type", Toast.LENGTH_SHORT).show();
            } else {
                String userUid;
                if (!TextUtils.isEmpty(uid)) {
                    userUid = uid;
                } else {
                    // A user with no saved uid gets a new one made from the current time in
                    // milliseconds, along with the name, email and number kept in shared
                    // preferences.
                    userUid = String.valueOf(System.currentTimeMillis());
                    //for number
                    getNumber = MySharedPref.getInstance(activity).getData("number");

                    //for fullname
                    getFullName = MySharedPref.getInstance(activity).getData("name");
                    //for email
                    getEmail = MySharedPref.getInstance(activity).getData("email");

                    UserModel userModel = new UserModel(getFullName, getEmail,  getNumber, true);
                    // The record is written under the new uid, then the uid is set on the model
                    // and saved locally, so later visits take the existing-user path.
                    CommonClass.usersRef.child(userUid).setValue(userModel);
                    userModel.setUid(userUid);
                    MySharedPref.getInstance(activity).saveUser(userModel, "saveUser");
                }
                // city comes from the last successful geocode and may be null. Coordinates are
                // joined as text; for example, 12.5 and 77.25 become "12.5,77.25".
                AddressModel addressModel = new AddressModel(fullAddress, city, landMark, addressType, latitude + "," + longitude, userUid);
                // push() adds a new child under the address reference on each save, so saving
                // twice stores two addresses.
                CommonClass.addressRef.push().setValue(addressModel);

                // Existing users go back to the screen they came from; new users are sent to
                // HomeActivity.
                if (!TextUtils.isEmpty(uid)) {
                    finish();
                } else {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("checkerActivity", "MapsActivity "); //Optional parameters
                    // Clearing the task means Back from HomeActivity does not return to this
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                }
            }
        }
    }


    //==================map on create method===========================
    private void mapOnCreateMethod() {
        /*
         * Obtain the SupportMapFragment and get notified when the map is ready to be used.
         */
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Throws if the layout has no map fragment; otherwise onMapReady is called once the map is
        // ready.
        Objects.requireNonNull(mapFragment).getMapAsync(this);

        // Reverse geocoding in onMapReady uses this instance and the device's default locale.
        geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());
    }

    //=========================inits views===========================================

    private void initViewsMethod() {

        gpsHelper = new GpsHelper(activity);

        // Whether a user is saved here decides between the new-user and existing-user paths in
        // addData.
        UserModel user = MySharedPref.getInstance(activity).getUser("saveUser");
        if (user != null) {
            uid = user.getUid();
        }


        edtFullAddress = findViewById(R.id.edtFullAddress);
        edtLandMark = findViewById(R.id.edtLandMark);
        btnNext = findViewById(R.id.btnNext);

        LinearLayout llHome = findViewById(R.id.llHome);
        LinearLayout llOffice = findViewById(R.id.llOffice);
        LinearLayout llOther = findViewById(R.id.llOther);
        llOtherField = findViewById(R.id.llOtherField);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        edtOther = findViewById(R.id.edtOther);

        imgHome = findViewById(R.id.imgHome);
        tvLocationStatus = findViewById(R.id.tvLocationStatus);
        imgOffice = findViewById(R.id.imgOffice);
        imgMore = findViewById(R.id.imgMore);

        tvHome = findViewById(R.id.tvHome);
        tvOffice = findViewById(R.id.tvOffice);
        tvOther = findViewById(R.id.tvOther);
        // Stays hidden until fetchLastLocation receives a null location.
        tvLocationStatus.setVisibility(View.GONE);

        // Existing users see "Add", since for them the button only adds an address and closes the
        // screen.
        if (!TextUtils.isEmpty(uid)) {
            btnNext.setText("Add");
        }


        llHome.setOnClickListener(this);
        llOffice.setOnClickListener(this);
        llOther.setOnClickListener(this);


    }


    //============================map initialization=======================================

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        Log.d(TAG, "orignal latlong " + curruntLocation.getLongitude());
        longitude = curruntLocation.getLongitude();
        latitude = curruntLocation.getLatitude();
        // Centring on the fix also fires the idle listener below, so the address field is filled
        // for the starting point.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));


        // Fires after every camera stop, including the first move, and keeps the address field in
        // step with the map centre.
        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.d("jordan", "enter");
                if (mGoogleMap != null) {

                    // Clears any shapes or markers on the map before the new centre is read.
                    mGoogleMap.clear();
                    //get latlng at the center by calling get position on camera move
                    mCenterLatLong = mGoogleMap.getCameraPosition().target;
                }

                latitude = mCenterLatLong.latitude;
                longitude = mCenterLatLong.longitude;

                try {
                    // Asks for one result; an empty list makes get(0) throw, and the catch below
                    // then leaves the address field as it was.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    city = addresses.get(0).getLocality();
                    state = addresses.get(0).getAdminArea();
                    postalCode = addresses.get(0).getPostalCode();
                    knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL
                    subLocality = addresses.get(0).getSubLocality(); // Only if available else return NULL

                    // Joins the non-empty parts with ", "; for example, subLocality "A", city "B",
                    // state "C" and no postal code give "A, B, C, " with a trailing separator.
                    StringBuilder localityString = new StringBuilder();
                    if (!TextUtils.isEmpty(subLocality)) {
                        localityString = localityString.append(subLocality).append(", ");
                    }
                    if (!TextUtils.isEmpty(city)) {
                        localityString = localityString.append(city).append(", ");
                    }
                    if (!TextUtils.isEmpty(state)) {
                        localityString = localityString.append(state).append(", ");
                    }
                    if (!TextUtils.isEmpty(postalCode)) {
                        localityString = localityString.append(postalCode);
                    }

                    edtFullAddress.setText(localityString);
                    // Puts the cursor at the end of the filled-in address.
                    edtFullAddress.setSelection(edtFullAddress.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each row underlines itself and turns its icon and label redC, while the other two rows
        // are set to black.
        switch (view.getId()) {
            case R.id.llHome:
                llOtherField.setVisibility(View.GONE);
                selectionMethod(view1, view2, view3, "Home");
                tvHome.setTextColor(getResources().getColor(R.color.redC));
                tvOffice.setTextColor(getResources().getColor(R.color.black));
                tvOther.setTextColor(getResources().getColor(R.color.black));

                imgHome.setColorFilter(getResources().getColor(R.color.redC));
                imgOffice.setColorFilter(getResources().getColor(R.color.black));
                imgMore.setColorFilter(getResources().getColor(R.color.black));

                break;
            case R.id.llOffice:
                llOtherField.setVisibility(View.GONE);
                selectionMethod(view2, view1, view3, "Office");
                tvOffice.setTextColor(getResources().getColor(R.color.redC));
                tvHome.setTextColor(getResources().getColor(R.color.black));
                tvOther.setTextColor(getResources().getColor(R.color.black));

                imgOffice.setColorFilter(getResources().getColor(R.color.redC));
                imgHome.setColorFilter(getResources().getColor(R.color.black));
                imgMore.setColorFilter(getResources().getColor(R.color.black));
                break;
            case R.id.llOther:
                llOtherField.setVisibility(View.VISIBLE);
                // Passes null as the type; addData fills it from edtOther when view3 is visible.
                selectionMethod(view3, view2, view1, null);
                tvOther.setTextColor(getResources().getColor(R.color.redC));
                tvOffice.setTextColor(getResources().getColor(R.color.black));
                tvHome.setTextColor(getResources().getColor(R.color.black));

                imgMore.setColorFilter(getResources().getColor(R.color.redC));
                imgOffice.setColorFilter(getResources().getColor(R.color.black));
                imgHome.setColorFilter(getResources().getColor(R.color.black));

                break;

        }
    }

    /**
     * Shows one underline, hides the other two, and stores the type that addData saves.
     */
    private void selectionMethod(View shownView, View hiddenView1, View hiddenView2, String addressType) {
        shownView.setVisibility(View.VISIBLE);
        hiddenView1.setVisibility(View.GONE);
        hiddenView2.setVisibility(View.GONE);
        this.addressType = addressType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the GPS request matching GpsHelper.GPS_REQUEST returns RESULT_OK;
        // any other result leaves the screen waiting.
        if (resultCode == RESULT_OK && requestCode == GpsHelper.GPS_REQUEST) {
            fetchLastLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // If permission is denied or the result is empty, nothing further happens until the
            // location button is tapped or the activity starts again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
