/*
 * Lists the signed-in user's saved addresses so one can be chosen before PostSuccessActivity.
 * retriveData attaches AddressListAdapter and then keeps a live Firebase listener on addressRef,
 * filtered by the saved user's uid. The list is therefore rebuilt on every add, change or removal,
 * including an address saved through MapsActivity. When a row is picked, the adapter calls
 * btnTextChange to enable Next.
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

import com.alvanex.Adapter.AddressListAdapter;
import com.alvanex.MapsActivity;
import com.alvanex.R;
import com.alvanex.model.AddressModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Posting step after the time slot: the user picks one of the saved addresses (or adds one on the
 * map) and goes on to PostSuccessActivity. AddressListAdapter saves the pick under "selectAddress",
 * "slectedAddressLatlng" and "slectedAddressCity".
 */
public class AddressActivity extends AppCompatActivity {
    /** AddressListAdapter saves the picked address only when its checker is this tag. */
    public static final String TAG = "AddressActivity ";
    private Activity activity = AddressActivity.this;
    /**
     * Read once in initViews. initViews must run before retriveData, because the query filters on
     * this value.
     */
    private String uid;
    private RecyclerView recyclerView;
    private Button btnNext;
    private ArrayList<AddressModel> modelArrayList = new ArrayList<>();
    private AddressListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_address);

        // initViews comes first because every later step uses the views or the uid it sets.
        initViews();
        toolbarSetup();
        retriveData();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Select Address");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        uid = MySharedPref.getInstance(activity).getUser("saveUser").getUid();
        recyclerView = findViewById(R.id.recyclerView);
        btnNext = findViewById(R.id.btnNext);
    }

    private void onClick() {
        // MapsActivity saves the address for the saved user and finishes, so it comes back here
        // and the listener below shows the new row.
        findViewById(R.id.llAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonClass.intentMethod(activity, MapsActivity.class);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonClass.intentMethod(activity, PostSuccessActivity.class);
            }
        });
    }

    /**
     * Called by AddressListAdapter when a row is picked.
     */
    public void btnTextChange() {
        // Enables the button and sets its label to Next once any row is picked.
        btnNext.setEnabled(true);
        btnNext.setText("Next");
    }

    private void retriveData() {
        adapter = new AddressListAdapter(activity, modelArrayList, TAG);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The query returns only records whose uid child equals this user's uid.
        // addValueEventListener stays attached and fires again on every change.
        CommonClass.addressRef.orderByChild("uid").equalTo(uid)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each snapshot replaces the whole list. Without the clear, adding a
                        // fourth address would show seven rows: the old three plus the new four.
                        modelArrayList.clear();
                        // When no address matches, the list stays empty and the adapter is still
                        // notified, so old rows disappear.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot addressSnapshot : dataSnapshot.getChildren()) {
                                AddressModel model = addressSnapshot.getValue(AddressModel.class);
                                // The node key becomes the model's id, so each row carries the key
                                // of its own record.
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
}
