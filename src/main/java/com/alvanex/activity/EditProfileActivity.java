/*
 * Lets the signed-in user edit their name, email and phone number, starting from the profile saved
 * in MySharedPref under "saveUser". Name and email are written to the user's node in
 * CommonClass.usersRef and saved locally as soon as the fields pass their checks. The number field
 * stays disabled until its edit link enables it. On save, an unchanged number is written again and
 * the screen closes. A changed number is first looked up among all users by their "number" child
 * and, if no user has it, is handed to OtpVerifyActivity.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class EditProfileActivity extends AppCompatActivity {
    private Activity activity;
    private TextView tvEditNumber, tvEditPassword, tvSave;
    private EditText edtUserName, edtEmail, edtPassword, edtNumber;
    private UserModel userDetails;
    private ProgressDialog progressDialog;

    public EditProfileActivity() {
        // The screen is kept as a field so the anonymous listeners and the database callback can
        // use it.
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initViews();
        toolbarSetup();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Back");

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onClick() {
        tvEditNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling the field, moving the cursor to the end and focusing it lets the number
                // be typed; until then the loaded value cannot change.
                edtNumber.setEnabled(true);
                edtNumber.setSelection(edtNumber.length());
                edtNumber.requestFocus();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = edtUserName.getText().toString();
                String email = edtEmail.getText().toString();
                String number = edtNumber.getText().toString();

                // The first empty or invalid field gets an error and focus, and the click ends
                // with no writes. For example, "user_1@host-a.org" passes the email pattern, while
                // "user@host" fails because it has no dot after the "@".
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

                String finalNumber = CommonClass.countryCode + number;


                progressDialog.show();
                // Name and email are written and saved locally before the number branch. They stay
                // saved even when the number later proves taken or the lookup fails.
                DatabaseReference userRef = CommonClass.usersRef.child(userDetails.getUid());
                userRef.child("name").setValue(userName);
                userRef.child("email").setValue(email);

                userDetails.setEmail(email);
                userDetails.setName(userName);
                MySharedPref.getInstance(activity).saveUser(userDetails, "saveUser");


                // Example: if the stored number is CommonClass.countryCode + "5551234" and the
                // field reads "5551234", the two are equal and this branch runs. The write and the
                // second save then store the same values again.
                if (userDetails.getNumber().equals(finalNumber)) {
                    userRef.child("number").setValue(finalNumber);
                    userDetails.setNumber(finalNumber);
                    MySharedPref.getInstance(activity).saveUser(userDetails, "saveUser");
                    progressDialog.dismiss();
                    finish();
                } else {
                    // A changed number must not belong to another user and is verified by OTP first
                    CommonClass.usersRef.orderByChild("number").equalTo(finalNumber)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    // Any match means another account already has this number, so
                                    // the screen stays open for another try.
                                    if (snapshot.exists()) {
                                        progressDialog.dismiss();
                                        Toast.makeText(activity, "Already Register Mobile Number", Toast.LENGTH_SHORT).show();
                                    } else {
                                        progressDialog.dismiss();
                                        // The new number is passed on as "mobile" and not written
                                        // here. This screen closes, so its old number is not reused.
                                        Intent intent = new Intent(activity, OtpVerifyActivity.class);
                                        intent.putExtra("mobile", finalNumber);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    // On a failed or refused read, the message is shown and the
                                    // screen stays open, with name and email already saved.
                                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    private void initViews() {
        userDetails = MySharedPref.getInstance(activity).getUser("saveUser");
        edtUserName = findViewById(R.id.edtUserName);
        edtEmail = findViewById(R.id.edtEmail);
        edtNumber = findViewById(R.id.edtNumber);

        tvSave = findViewById(R.id.tvSave);
        tvEditNumber = findViewById(R.id.tvEditNumber);

        edtUserName.setText(userDetails.getName());
        edtUserName.setSelection(edtUserName.length());
        edtEmail.setText(userDetails.getEmail());
        // Drops the first three characters of the stored number to show the rest. A stored number
        // shorter than three characters makes substring throw.
        edtNumber.setText(userDetails.getNumber().substring(3));

        // Disabled at start, so the number can change only after tvEditNumber is tapped.
        edtNumber.setEnabled(false);
        progressDialog = CommonClass.progressDialog(activity);
    }


}
