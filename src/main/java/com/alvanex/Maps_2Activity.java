/*
 * Lets the user pick a business location on a map and saves it as an address, either for a new
 * business profile or to update an existing one. On start it asks for location permission, has
 * GpsHelper turn on GPS, and then fetchLastLocation gets a fix. Once a fix is stored,
 * mapOnCreateMethod loads the map, and onMapReady centres the camera on it. Each time the camera
 * stops moving, the map centre is reverse-geocoded into the address field and stored in latitude,
 * longitude and city. The Next button checks the four fields and writes the result to the Firebase
 * business-profile node and to shared preferences.
 */
package com.alvanex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alvanex.activity.BusinessCategoryActivity;
import com.alvanex.activity.ProfileBusinessActivity;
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
import com.google.firebase.database.DatabaseReference;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Maps_2Activity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mGoogleMap;
    /**
     * Map centre at the last camera-idle event; it becomes the saved coordinates.
     */
    private LatLng mCenterLatLong;
    private Geocoder geocoder;
    private List<Address> addresses;
    private Activity activity = this;
    private Location curruntLocation;
    /**
     * Start from the fetched location, then follow the map centre; Next saves them as "lat,lng".
     */
    private double latitude, longitude;
    private GpsHelper gpsHelper;
    private CountDownTimer countDownTimer;
    /**
     * True while no countdown is running; startTimer clears it and onFinish sets it again.
     */
    private boolean canStartTimer = true;
    private String TAG = "MapsActivity ";
    /**
     * Filled by the last successful reverse geocode; only city is saved, and a failed geocode
     * keeps the previous value.
     */
    private String city,state,postalCode,knownName,subLocality;
    private EditText edtFullAddress,edtLandMark,edtCity,edtPincode;
    private TextView btnNext,tvLocationStatus;
    private static final float DEFAULT_ZOOM  = 18f;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private int REQUEST_LOCATION_PERMISSION = 68;
    private ProgressDialog progressDialog;
    /**
     * Non-null means an existing business is being edited; null means a new business is being
     * created.
     */
    private String checkerActivityKey;
    private String getFullName,getNumber,getEmail;
    private FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps2);
        initViewsMethod();
        editAddress();
        toolbarSetup();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

        // Runs the permission, GPS and location chain again on demand.
        findViewById(R.id.imageCurruntLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();

            }
        });
    }

    private void editAddress() {
        checkerActivityKey = getIntent().getStringExtra("checkerActivity");
    }

    private void toolbarSetup() {
        TextView toolbarTitle = findViewById(R.id.tvTitle);
        toolbarTitle.setText("Add Business Location");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



    }

    /**
     * Moves the camera to the last known location; a null result triggers another request straight
     * away, with no limit.
     */
    private void currentAddress() {

        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    curruntLocation = location;
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curruntLocation.getLatitude(), curruntLocation.getLongitude())
                            , DEFAULT_ZOOM));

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

        // Runs each time the screen becomes visible, so a fix is fetched again when the user
        // returns.
        requestPermission();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from calling requestPermission after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    private void requestPermission() {
        // On API 23 and above the system dialog is always shown, and its answer arrives in
        // onRequestPermissionsResult. Below that, permissions are granted at install time, so the
        // code goes straight to turning on GPS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);

        } else {
            gpsHelper.turnGPSOn(new GpsHelper.onGpsListener() {
                @Override
                public void gpsStatus(boolean isGPSEnable) {

                    // The GPS status is ignored; the fix is requested whether or not GPS was
                    // enabled.
                    fetchLastLocation();
                }
            });


        }
    }

    private void fetchLastLocation() {

        // Runs from onStart, the current-location button and onActivityResult, so it can run
        // several times. Each success asks for the map again and replaces the Next listener. A
        // null result starts the countdown once and asks again until a location arrives or the
        // screen is destroyed. Any exception in the callback is dropped.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Callbacks that arrive after destroy would touch views and the map fragment of a
                // finished screen.
                if (isDestroyed()) return;
                try {
                    if (location != null) {
                        if (countDownTimer != null) {

                            countDownTimer.cancel();
                        }
                        tvLocationStatus.setVisibility(View.GONE);
                        curruntLocation = location;

                        mapOnCreateMethod();
                        onClickMethod();


                    } else {

                        Log.e(TAG, "location null");
                        tvLocationStatus.setVisibility(View.VISIBLE);
                        if (canStartTimer) {
                            Log.e(TAG, "timer current condition enter");

                            startTimer();

                        }

                        // keep polling until a last known location becomes available
                        fetchLastLocation();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Counts down 30 s in 1 s ticks while no fix is available. Clearing canStartTimer first keeps the
     * repeated null results in fetchLastLocation from starting a second countdown.
     */
    private void startTimer() {
        canStartTimer = false;
        // The display is seconds minus whole minutes. For example, 29500 ms left gives toSeconds
        // 29 minus 0, shown as "29". The 30 s total keeps the minutes at 0.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String secondsLeft = String.format("%02d",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                tvLocationStatus.setText(getString(R.string.pleaseWait) + " " + secondsLeft + " Sec...");

            }

            @Override
            public void onFinish() {
                // After a full 30 s with no fix, the permission and GPS chain restarts and a new
                // countdown may begin.
                canStartTimer = true;

                requestPermission();
                Log.e(TAG, "timer finish ");

            }
        }.start();
    }

    private void onClickMethod() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getAddress  = edtFullAddress.getText().toString().trim();
                String getLandMark  = edtLandMark.getText().toString().trim();
                String getCity  = edtCity.getText().toString().trim();
                String getPincode  = edtPincode.getText().toString().trim();


                // Fields are checked in form order; the first empty one shows a toast and stops
                // the save.
                if (TextUtils.isEmpty(getAddress)){
                    Toast.makeText(activity, "Add Location", Toast.LENGTH_SHORT).show();

                    return;
                }

                if (TextUtils.isEmpty(getLandMark)){
                    Toast.makeText(activity, "Add Landmark", Toast.LENGTH_SHORT).show();

                    return;
                }
                if (TextUtils.isEmpty(getCity)){
                    Toast.makeText(activity, "Add City", Toast.LENGTH_SHORT).show();

                    return;
                }

                if (TextUtils.isEmpty(getPincode)){
                    Toast.makeText(activity, "Add Pincode", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Reuses the profile stored under "saveBusinessProfile" by earlier steps; its
                // fields are updated before writing.
                progressDialog.show();
                UserModel userModel = MySharedPref.getInstance(activity).getUser("saveBusinessProfile");
              String  businessId ;
                if (checkerActivityKey!=null){
                businessId = userModel.getBusinessId();

                }
                else {
                // A new business gets its id from the current time in milliseconds.
                businessId = String.valueOf(System.currentTimeMillis());


                }

                // Joined with plain commas, e.g. "12 Main St,Park,Pune,411001".
                userModel.setAddress(getAddress+","+getLandMark+","+getCity+","+getPincode);
                userModel.setLatLng(latitude+","+longitude);
                userModel.setCity(city);

                final DatabaseReference databaseReferenceNode = CommonClass.businessProfileRef.child(businessId);

                if (checkerActivityKey!=null){

                    // In edit mode only these three children change, so the other fields on the
                    // node stay as they were.
                    databaseReferenceNode.child("address").setValue(userModel.getAddress());
                    databaseReferenceNode.child("city").setValue(userModel.getCity());
                    databaseReferenceNode.child("latLng").setValue(userModel.getLatLng());
                    // finish() only schedules closing; the shared-preference save below still
                    // runs.
                    finish();

                }
                else {
                    // Writes the whole model, then marks each category chosen in
                    // BusinessCategoryActivity as a Category child set to true, keyed by the tag
                    // id.
                    databaseReferenceNode.setValue(userModel);
                    for (int i=0;i<BusinessCategoryActivity.tagArrayList.size();i++){
                        databaseReferenceNode.child("Category").child(BusinessCategoryActivity.tagArrayList.get(i).getId()).setValue(true);

                    }
                    // Set after the node write, so the copy saved to preferences carries the new
                    // id.
                    userModel.setBusinessId(businessId);

                    Intent intent = new Intent(activity, ProfileBusinessActivity.class);
                    // Clearing the task means back navigation cannot return to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }




                MySharedPref.getInstance(activity).saveUser(userModel,"saveBusinessProfile");

                // The Firebase writes are asynchronous and are not awaited, so the dialog closes
                // as soon as they are issued.
                progressDialog.dismiss();


            }
        });

    }

    private void mapOnCreateMethod() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // requireNonNull throws if the layout has no map fragment. getMapAsync delivers the map to
        // onMapReady.
        Objects.requireNonNull(mapFragment).getMapAsync(this);
        // The camera-idle listener uses this geocoder to turn the map centre into an address.
        geocoder = new Geocoder(this, Locale.getDefault());

    }


    private void initViewsMethod() {
        gpsHelper = new GpsHelper(activity);

        edtFullAddress = findViewById(R.id.edtFullAddress);
        edtLandMark = findViewById(R.id.edtLandMark);
        edtCity = findViewById(R.id.edtCity);
        edtPincode = findViewById(R.id.edtPincode);
        btnNext = findViewById(R.id.btnNext);
        tvLocationStatus = findViewById(R.id.tvLocationStatus);
        tvLocationStatus.setVisibility(View.GONE);
        progressDialog = CommonClass.progressDialog(activity);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Relies on fetchLastLocation having stored curruntLocation before it called
        // mapOnCreateMethod.
        Log.d(TAG, "orignal latlong " + curruntLocation.getLongitude());
        longitude = curruntLocation.getLongitude();
        latitude = curruntLocation.getLatitude();

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude)
                , DEFAULT_ZOOM));

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.d("mapdebug", "enter");

                if (mGoogleMap != null) {

                    // Clears anything drawn on the map before reading the new centre.
                    mGoogleMap.clear();
                    mCenterLatLong = mGoogleMap.getCameraPosition().target;
                }


                latitude = mCenterLatLong.latitude;
                longitude = mCenterLatLong.longitude;
                try {
                    // Asks for at most one result. An empty list makes get(0) throw, and that is
                    // caught below, so the address field keeps its old text while latitude and
                    // longitude still move.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    city = addresses.get(0).getLocality();
                    state = addresses.get(0).getAdminArea();
                    postalCode = addresses.get(0).getPostalCode();
                    knownName = addresses.get(0).getFeatureName();
                    subLocality = addresses.get(0).getSubLocality();
                    StringBuilder builder = new StringBuilder();
                    // Only non-empty parts are kept. For example, sublocality "A", no city, state
                    // "B" and postcode "123" give "A, B, 123". A missing postcode leaves a
                    // trailing ", ".
                    if (!TextUtils.isEmpty(subLocality)) {
                        builder.append(subLocality).append(", ");

                    }
                    if (!TextUtils.isEmpty(city)) {
                        builder.append(city).append(", ");

                    }
                    if (!TextUtils.isEmpty(state)) {
                        builder.append(state).append(", ");
                    }

                    if (!TextUtils.isEmpty(postalCode)) {
                        builder.append(postalCode);
                    }

                    edtFullAddress.setText(builder);
                    // Puts the cursor at the end of the filled text.
                    edtFullAddress.setSelection(edtFullAddress.length());

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // GpsHelper.GPS_REQUEST coming back with RESULT_OK fetches the location; any other
            // result does nothing.
            if (requestCode == GpsHelper.GPS_REQUEST) {
                fetchLastLocation();

            }
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // A denied or cancelled request, which gives an empty grantResults, does nothing, and
            // the user must tap the location button to ask again.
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
