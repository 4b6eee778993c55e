/*
 * Lists the logged-in user's saved addresses and keeps the list in step with the database while
 * the screen exists. The uid comes from the user saved in shared preferences, so a saved user must
 * exist before this screen opens. A live query on addressRef filtered by that uid refills the list
 * on every change, and onDestroy removes the listener through an equal query. The add row opens
 * MapsActivity, and the layout's Next button is hidden.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.Adapter.ManageAddressAdapter;
import com.alvanex.MapsActivity;
import com.alvanex.R;
import com.alvanex.model.AddressModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ManageAddressActivity extends AppCompatActivity {
    private String uid;
    public static String TAG = "ManageAddressActivity ";
    private Activity activity = ManageAddressActivity.this;
    private RecyclerView recyclerView;
    private Button btnNext;
    /**
     * Passed to the adapter once; each update clears and refills it in place rather than replacing
     * it, then notifies the adapter.
     */
    private ArrayList<AddressModel> modelArrayList = new ArrayList<>();

    private ManageAddressAdapter adapter;
    /**
     * Handle returned by addValueEventListener, needed to detach the live listener in onDestroy.
     */
    private ValueEventListener addressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);


        initViews();
        toolbarSetup();

        retriveData();
        onclcik();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Manage Address");
        findViewById(R.id.imgBack).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void onclcik() {
        findViewById(R.id.llAdd).setOnClickListener(v -> {
            CommonClass.intentMethod(activity, MapsActivity.class);
        });
    }

    private void initViews() {
        // The user saved under "saveUser" must exist here; its uid filters the address query and
        // is read only once.
        uid = MySharedPref.getInstance(activity).getUser("saveUser").getUid();

        recyclerView = findViewById(R.id.recyclerView);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setVisibility(View.GONE);

    }


    private void retriveData() {
        //fetching Data
        adapter = new ManageAddressAdapter(activity, modelArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached before any data arrives, so the list starts empty until the
        // first onDataChange.
        recyclerView.setAdapter(adapter);

        // This listener stays attached until onDestroy. Each change clears and rebuilds the whole list, so deleted
        // addresses disappear and new ones from MapsActivity appear without a reload.
        addressListener = CommonClass.addressRef.orderByChild("uid").equalTo(uid)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        modelArrayList.clear();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot addressSnapshot : dataSnapshot.getChildren()) {
                                AddressModel model = addressSnapshot.getValue(AddressModel.class);
                                // The node key is not part of the stored value, so it is set as
                                // the model's id.
                                model.setId(addressSnapshot.getKey());
                                modelArrayList.add(model);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });


    }

    @Override
    protected void onDestroy() {
        // Builds the same uid query again to detach the listener; Firebase matches queries by path
        // and parameters, so this removes the one added in retriveData.
        CommonClass.addressRef.orderByChild("uid").equalTo(uid).removeEventListener(addressListener);
        super.onDestroy();
    }
}
