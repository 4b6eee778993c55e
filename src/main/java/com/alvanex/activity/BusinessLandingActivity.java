/*
 * Collects the business name, email and number and checks them, stopping at the first field that
 * fails. It then saves them as a UserModel under saveBusinessProfile together with the signed-in
 * user's uid, and opens BusinessCategoryActivity. Nothing is written to the database on this
 * screen.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

/**
 * First step of opening a business account: name, email and number. They are kept as the saved
 * "saveBusinessProfile" with the owner's uid, which Maps_2Activity writes to the database at the
 * end of the setup.
 */
public class BusinessLandingActivity extends AppCompatActivity {
    private Activity activity = BusinessLandingActivity.this;
    private EditText edtUserName, edtEmail, edtNumber;
    private TextView tvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_landing);
        initViews();
        toolbarSetup();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Create Business Account");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onClick() {
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edtUserName.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();
                String number = edtNumber.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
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

                // The number is stored with the country code in front, as EditBusinessProfileActivity
                // expects when it strips it again.
                UserModel business = new UserModel();
                business.setName(name);
                business.setEmail(email);
                // The stored value is CommonClass.countryCode followed by the digits typed.
                business.setNumber(CommonClass.countryCode + number);
                // The owner is the uid of the user saved under saveUser.
                business.setUid(MySharedPref.getInstance(activity).getUser("saveUser").getUid());
                MySharedPref.getInstance(activity).saveUser(business, "saveBusinessProfile");
                CommonClass.intentMethod(activity, BusinessCategoryActivity.class);
            }
        });
    }

    private void initViews() {
        edtUserName = findViewById(R.id.edtUserName);
        edtEmail = findViewById(R.id.edtEmail);
        edtNumber = findViewById(R.id.edtNumber);
        tvNext = findViewById(R.id.tvNext);
    }
}
