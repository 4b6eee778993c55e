/*
 * Lets the user edit the business profile's name, email and phone number, starting from the
 * profile saved in MySharedPref under "saveBusinessProfile". On save, the fields are checked in
 * order and CommonClass.countryCode is put in front of the number. The three values are then
 * written under the business's node in CommonClass.businessProfileRef and into the local copy,
 * which is saved back before the screen closes. The address is shown read-only and reloaded in
 * onStart. Its edit link opens Maps_2Activity, and the service link opens
 * EditBusinessCategoryActivity.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.Maps_2Activity;
import com.alvanex.R;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DatabaseReference;

public class EditBusinessProfileActivity extends AppCompatActivity {
    public static final String TAG = "EditBusinessProfileActivity ";


    private Activity activity;
    private TextView tvEditAddress, tvSave;
    private EditText edtUserName, edtEmail, edtNumber;
    private TextView tvAddress;

    private UserModel userModel;
    private ProgressDialog progressDialog;

    public EditBusinessProfileActivity() {
        // The screen is kept as a field so the anonymous listeners can use it; this runs before
        // onCreate.
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_business_profile);

        // initViews must run before onClick, because the listeners use the views it looks up and
        // the userModel it loads.
        initViews();
        toolbarSetup();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Edit Business Profile");

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onClick() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = edtUserName.getText().toString();
                String email = edtEmail.getText().toString();
                String number = edtNumber.getText().toString();

                if (TextUtils.isEmpty(userName)) {
                    edtUserName.setError("Enter Name");
                    edtUserName.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(email)) {
                    edtEmail.setError("Enter Email");
                    edtEmail.requestFocus();
                    return;
                } else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                    edtEmail.setError("Enter Valid Email");
                    edtEmail.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(number)) {
                    edtNumber.setError("Enter Number");
                    edtNumber.requestFocus();
                    return;
                }

                // The field holds only the local part; the stored number always carries
                // CommonClass.countryCode in front.
                String finalNumber = CommonClass.countryCode + number;


                // The three setValue writes are not awaited, and the local copy is updated and
                // saved right away.
                progressDialog.show();
                DatabaseReference businessRef = CommonClass.businessProfileRef.child(userModel.getBusinessId());
                businessRef.child("name").setValue(userName);
                businessRef.child("email").setValue(email);
                businessRef.child("number").setValue(finalNumber);

                userModel.setName(userName);
                userModel.setEmail(email);
                userModel.setNumber(finalNumber);

                // It is saved under the same key that initViews and onStart read, so a reload
                // shows this edit.
                MySharedPref.getInstance(activity).saveUser(userModel, "saveBusinessProfile");
                progressDialog.dismiss();
                finish();

            }
        });

        tvEditAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Maps_2Activity.class);
                // The extra's value keeps the trailing space, the same as TAG.
                intent.putExtra("checkerActivity", "EditBusinessProfileActivity ");
                startActivity(intent);
            }
        });

        findViewById(R.id.tvEditService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonClass.intentMethod(activity, EditBusinessCategoryActivity.class);
            }
        });
    }

    private void initViews() {
        userModel = MySharedPref.getInstance(activity).getUser("saveBusinessProfile");

        edtUserName = findViewById(R.id.edtUserName);
        edtEmail = findViewById(R.id.edtEmail);
        edtNumber = findViewById(R.id.edtNumber);
        tvAddress = findViewById(R.id.tvAddress);
        tvEditAddress = findViewById(R.id.tvEditAddress);
        tvSave = findViewById(R.id.tvSave);

        edtUserName.setText(userModel.getName());
        edtEmail.setText(userModel.getEmail());
        // Drops the first three characters of the stored number to show the rest. A stored number
        // shorter than three characters makes substring throw.
        edtNumber.setText(userModel.getNumber().substring(3));
        edtUserName.setSelection(edtUserName.length());
        progressDialog = CommonClass.progressDialog(activity);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the saved profile each time the screen becomes visible, including just after
        // onCreate. An address saved under this key while another screen was in front is therefore
        // shown on return.
        userModel = MySharedPref.getInstance(activity).getUser("saveBusinessProfile");
        tvAddress.setText(userModel.getAddress());
    }
}
