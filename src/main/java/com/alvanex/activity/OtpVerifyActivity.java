/*
 * Confirms a phone number with a one-time code from Firebase phone auth before saving it. onCreate
 * reads the number in initViews and then starts verification; the callbacks keep the verification
 * id or fill in a code retrieved automatically. verifyCode builds a credential from that id and
 * the code and signs in with it. Only on success does saveNumber write the number to the user's
 * database node and the saved user, and then close the screen.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Verifies the new number that EditProfileActivity passes as "mobile" (country code included) with
 * a one-time code. Only a verified number is written to the user's node and the saved user.
 */
public class OtpVerifyActivity extends AppCompatActivity {
    private Activity activity = OtpVerifyActivity.this;
    private final String TAG = "OtpVerifyActivity ";
    private EditText edtOtp;
    private TextView tvVerify;
    /**
     * mVerificationId stays null until onCodeSent delivers it.
     */
    private String mobile, mVerificationId;
    private ProgressDialog progressDialog;

    /**
     * The callbacks run on the main thread, because onCreate passes TaskExecutors.MAIN_THREAD, so
     * they can touch views.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // An auto-retrieved code is filled in and checked like a typed one.
            if (phoneAuthCredential.getSmsCode() != null) {
                edtOtp.setText(phoneAuthCredential.getSmsCode());
                verifyCode();
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // A failed verification only shows the error message; a new code is requested only
            // when the screen opens again.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(verificationId, forceResendingToken);
            mVerificationId = verificationId;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        initViews();
        toolbarSetup();
        onClick();
        // initViews must run first, because it reads mobile. The 60-second timeout bounds how long
        // the code is waited for.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(mobile, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, mCallbacks);
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Verify Number");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void onClick() {
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
    }

    private void verifyCode() {
        String code = edtOtp.getText().toString().trim();
        // An empty code is stopped here, before any credential is built or sign-in started.
        if (TextUtils.isEmpty(code)) {
            edtOtp.setError("Enter Otp");
            edtOtp.requestFocus();
            return;
        }
        progressDialog.show();
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        // Passing the activity ties the listener to its lifecycle, so the listener is removed when
        // the activity stops.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
            // The dialog is dismissed before the branch, so it closes on both success and failure.
            progressDialog.dismiss();
            if (task.isSuccessful()) {
                saveNumber();
            } else {
                Log.e(TAG, "invalid code");
                edtOtp.setError("Enter Wrong Otp");
                edtOtp.requestFocus();
                Toast.makeText(activity, "Invalid code entered...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveNumber() {
        // The saved user already holds the name and email EditProfileActivity wrote before opening
        // this screen, so only the number changes here.
        UserModel user = MySharedPref.getInstance(activity).getUser("saveUser");
        // The database write is not awaited: the saved user is updated, the toast shown and the
        // screen finished at once.
        CommonClass.usersRef.child(user.getUid()).child("number").setValue(mobile);
        user.setNumber(mobile);
        MySharedPref.getInstance(activity).saveUser(user, "saveUser");
        Toast.makeText(activity, getString(R.string.verifed), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initViews() {
        // The number arrives with its country code already in front, and the same string is both
        // verified and saved.
        mobile = getIntent().getStringExtra("mobile");
        edtOtp = findViewById(R.id.edtOtp);
        tvVerify = findViewById(R.id.tvVerify);
        TextView tvNumber = findViewById(R.id.tvNumber);
        tvNumber.setText("Enter the code sent to " + mobile);
        progressDialog = CommonClass.progressDialog(activity);
    }
}
