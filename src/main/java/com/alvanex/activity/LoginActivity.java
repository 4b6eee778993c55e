/*
 * Signs a user in by phone number with Firebase phone authentication, then routes them by whether
 * that number already belongs to a stored user. Get Code checks the country code and a
 * 10-character number, locks those fields, starts a 60-second resend countdown and asks Firebase
 * to send an SMS. A typed six-character code or an auto-retrieved one becomes a credential and is
 * signed in, which turns the status text to the verified string. Login requires that status and a
 * signed-in Firebase user, then looks up the users node by the verified number. It either saves
 * the account and leaves through homeIntent, or stores the number and opens SignupActivity, with
 * the checkerActivity extra steering both.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alvanex.R;
import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {
    /**
     * Kept as a field so toasts, dialogs and intents inside anonymous callbacks can reach the
     * activity, where this would be the callback object.
     */
    private Activity activity = LoginActivity.this;
    private final String TAG = "LoginActivity ";
    private LinearLayout llNumber, llOtp;
    private Button btnLogin;
    private TextView tvGetCode,tvStatus;
    private ImageView imgStatus;
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    /**
     * strCode is the trimmed OTP text, and strCoutryCode is the typed country code, which has no
     * prefix until the plus sign key is added.
     */
    private String strCode, strCoutryCode;
    /**
     * Set only by onCodeSent and null before that; verifyVerificationCode builds every typed-code
     * credential from it.
     */
    private String mVerificationId;
    private EditText edtCountryCode, edtNmber, edtOtp;
    /**
     * Value of the checkerActivity intent extra, or null when none was sent; it picks the
     * destination in homeIntent and the signup handling.
     */
    private String strMobile,getChecker;
    private ProgressDialog progressDialog;

    /**
     * Shape backgrounds of the number row, the Get Code button and the OTP row, recolored to show
     * which step is active; initViews casts them, so the layout must give these views
     * GradientDrawable backgrounds.
     */
    private GradientDrawable llNumberbackground, tvGetCodeBack, llOtpbackground;

    /**
     * Runs on the main thread because sendVerificationCode passes TaskExecutors.MAIN_THREAD, so
     * these callbacks can touch views directly.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // The credential carries an SMS code only when it was auto-retrieved. Without one,
            // the number was verified instantly and no code was sent, so it signs in as it is.
            getFirebaseCode = phoneAuthCredential.getSmsCode();
            // Setting the text fires the OTP watcher, which verifies when the code has six
            // characters; the direct call also verifies a code of any other length.
            if (getFirebaseCode != null) {
                edtOtp.setText(getFirebaseCode);
                // Moves the cursor to the end of the filled-in code.
                edtOtp.setSelection(edtOtp.length());
                btnClickMethod();
            } else {
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            // Unlocks the number fields so the user can correct them; Get Code itself stays
            // disabled until the countdown's onFinish.
            edtCountryCode.setEnabled(true);
            edtNmber.setEnabled(true);
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(verificationId, forceResendingToken);
            // The resend token is not kept, so ReSend runs a fresh verifyPhoneNumber through
            // sendVerificationCode.
            mVerificationId = verificationId;
        }
    };
    private String getFirebaseCode;
    /**
     * Non-null while the resend countdown runs; onFinish sets it back to null.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        onClick();
    }


    private void onClick() {
        findViewById(R.id.imgBack).setOnClickListener(v -> {
            onBackPressed();
        });
        // Nothing is requested unless CommonClass.isNetworkAvailable reports a connection.
        tvGetCode.setOnClickListener(v -> {
            if (CommonClass.isNetworkAvailable(activity)) {
                sendVerificationCode();
            }
        });

        // Skip goes through homeIntent without a sign-in; with no saved user, every
        // checkerActivity value leads to HomeActivity there.
        findViewById(R.id.tvSkipLogin).setOnClickListener(v -> {
            homeIntent();
        });
        btnLogin.setOnClickListener(v -> {
            if (CommonClass.isNetworkAvailable(activity)) {
                strCoutryCode = edtCountryCode.getText().toString().trim();
                if (TextUtils.isEmpty(strCoutryCode)) {
                    edtCountryCode.setError("Enter CountryCode");
                    edtCountryCode.requestFocus();
                    return;
                }
                strMobile = edtNmber.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    edtNmber.setError("Enter Mobile No");
                    edtNmber.requestFocus();
                    return;
                }
                strCode = edtOtp.getText().toString().trim();
                // An instantly verified number has no code to type.
                if (TextUtils.isEmpty(strCode) && !tvStatus.getText().toString().equals(getString(R.string.verifed))) {
                    edtOtp.setError("Enter Otp");
                    edtOtp.requestFocus();
                    return;
                }

                // The status text is this screen's only record of a successful sign-in; only a
                // successful signInWithPhoneAuthCredential sets it to the verified string.
                String status = tvStatus.getText().toString();
                if (!status.equals(getString(R.string.verifed))) {
                    edtOtp.setError("Enter Wrong Otp");
                    edtOtp.requestFocus();
                    return;
                }
                // The number queried is the one Firebase verified, not the typed text, so the
                // lookup uses the format Firebase returns from getPhoneNumber.
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser == null || TextUtils.isEmpty(firebaseUser.getPhoneNumber())) {
                    edtOtp.setError("Enter Wrong Otp");
                    edtOtp.requestFocus();
                    return;
                }
                String verifiedNumber = firebaseUser.getPhoneNumber();
                progressDialog.show();

                // Writes the shared static CommonClass.countryCode, which sendVerificationCode
                // also sets before requesting a code.
                CommonClass.countryCode = CommonClass.plusSignKey + strCoutryCode;
                Log.e(TAG, "final country code " + CommonClass.countryCode);
                // A single-value listener, so the users query is read once per Login press.
                CommonClass.usersRef.orderByChild("number").equalTo(verifiedNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Each matching record is handled on its own; an active one is saved
                            // and leaves the screen, and a blocked one only shows a toast, so the
                            // user stays here.
                            for (DataSnapshot userDb : dataSnapshot.getChildren()) {
                                UserModel user = userDb.getValue(UserModel.class);
                                if (user != null) {
                                    // Status is compared with Boolean true, so a null or false
                                    // status both count as blocked.
                                    if (user.getStatus() != null && user.getStatus().equals(true)) {
                                        // The node key is not part of the stored value, so it is
                                        // copied into uid before the user is saved under
                                        // "saveUser".
                                        user.setUid(userDb.getKey());
                                        MySharedPref.getInstance(activity).saveUser(user, "saveUser");
                                        homeIntent();
                                        finish();
                                    } else {
                                        Toast.makeText(activity, "Your Account Block by admin", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            // An unknown number is stored in preferences under "number" before
                            // SignupActivity opens, and checkerActivity is forwarded.
                            MySharedPref.getInstance(activity).saveData("number", verifiedNumber);
                            Intent intent = new Intent(activity, SignupActivity.class);
                            intent.putExtra("checkerActivity", getChecker);
                            // From Profile this screen closes and signup opens without extra
                            // flags; otherwise signup opens with CLEAR_TOP and NEW_TASK.
                            if (getChecker != null) {
                                if (getChecker.equals("Profile")) {
                                    finish();
                                } else {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            startActivity(intent);
                        }
                        // Runs after both branches, including after finish, so the dialog never
                        // stays up once the query returns.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }
        });
        // Shared by both number fields. The row stroke turns orange once both fields have text.
        // Get Code turns orange only for exactly 10 characters plus a country code, the same
        // length rule sendVerificationCode applies; for example "98765" stays gray.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = edtNmber.getText().toString();
                String countryCode = edtCountryCode.getText().toString();

                if (number.isEmpty() || countryCode.isEmpty()) {
                    llNumberbackground.setStroke(3, getResources().getColor(R.color.gray));


                } else {
                    llNumberbackground.setStroke(3, getResources().getColor(R.color.orange));
                }

                if (number.length() == 10 && !countryCode.isEmpty()) {
                    tvGetCodeBack.setTint(getResources().getColor(R.color.orange));
                    Log.e("jordan ", "orange ");
                } else {
                    tvGetCodeBack.setTint(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edtCountryCode.addTextChangedListener(textWatcher);
        edtNmber.addTextChangedListener(textWatcher);
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters starts verification, and each edit that brings the length
                // back to six verifies again. Any other length hides the status, grays the login
                // button and resets the OTP stroke to orange.
                if (edtOtp.getText().toString().length() == 6) {
                    btnClickMethod();
                } else {
                    otpVerify(View.GONE, R.color.gray);
                    llOtpbackground.setStroke(3, getResources().getColor(R.color.orange));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows or hides the status text and icon together, and recolors the login button with the
     * btn_rect drawable through CommonClass.icon.
     */
    private void otpVerify(int visibility, int color) {
        tvStatus.setVisibility(visibility);
        imgStatus.setVisibility(visibility);
        CommonClass.icon(activity, R.drawable.btn_rect, color, null, btnLogin);
    }

    /**
     * Sets the number row stroke and the Get Code tint to one color, gray when the OTP step is
     * active.
     */
    private void numberActive(int color) {
        llNumberbackground.setStroke(3, getResources().getColor(color));
        tvGetCodeBack.setTint(getResources().getColor(color));
    }

    /**
     * Shared by auto-retrieval and the OTP watcher; it checks only that the number and code are
     * non-empty, not their lengths or the country code.
     */
    private void btnClickMethod() {
        strMobile = edtNmber.getText().toString().trim();
        if (TextUtils.isEmpty(strMobile)) {
            edtNmber.setError("Enter Mobile No");
            edtNmber.requestFocus();
            return;
        }
        strCode = edtOtp.getText().toString().trim();
        if (TextUtils.isEmpty(strCode)) {
            edtOtp.setError("Enter Otp");
            edtOtp.requestFocus();
            return;

        }
        verifyVerificationCode();
    }

    private void verifyVerificationCode() {
        // Shows the orange in-progress status before the asynchronous sign-in; success or an
        // invalid-code failure replaces it.
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(getString(R.string.verify));
        tvStatus.setTextColor(getResources().getColor(R.color.orange));
        try {
            // Any exception from building the credential or starting the sign-in is shown as a
            // toast, and the status stays at the verify text.
            signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(mVerificationId, strCode));
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * On success the OTP field and status turn green. Failure UI is shown only when the entered
     * text differs from any auto-retrieved code and the error is
     * FirebaseAuthInvalidCredentialsException. Other failures only log. The listener is bound to
     * this activity, so it is dropped once the activity stops.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.e(TAG, "otp verify");
                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    tvStatus.setText(getString(R.string.verifed));
                    imgStatus.setVisibility(View.VISIBLE);
                    llOtpbackground.setStroke(3, ContextCompat.getColor(activity, R.color.green));
                    // An orange login button marks that Login can now proceed.
                    CommonClass.icon(activity, R.drawable.btn_rect, R.color.orange, null, btnLogin);

                } else {
                    String opt = edtOtp.getText().toString();
                    Log.e(TAG, "ivalid code");
                    if (!TextUtils.isEmpty(opt)) {
                        if (!opt.equals(getFirebaseCode)) {
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(activity, "Invalid code entered...", Toast.LENGTH_SHORT).show();

                                tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                tvStatus.setText(getString(R.string.failed));
                                imgStatus.setVisibility(View.GONE);
                                CommonClass.icon(activity, R.drawable.btn_rect, R.color.gray, null, btnLogin);
                                llOtpbackground.setStroke(3, ContextCompat.getColor(activity, R.color.red));
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Routes by checkerActivity once a user is saved: Invite opens AddNewJobActivity, Chat opens
     * ChatNormalActivity, Profile opens ViewProfileBusinessActivity and closes this screen, and
     * anything else opens HomeActivity. With no checker or no saved user it always opens
     * HomeActivity, and the checker value is forwarded in every case.
     */
    private void homeIntent() {
        Intent intent;
         if (getChecker != null) {
            UserModel user = MySharedPref.getInstance(activity).getUser("saveUser");
            if (user != null) {
                if (getChecker.equals("Invite")) {
                    intent = new Intent(activity, AddNewJobActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                } else if (getChecker.equals("Chat")) {
                    // The chat partner is read from the user saved under "saveVenderDetails"; its
                    // uid and name become the receiver extras.
                    UserModel receiver = MySharedPref.getInstance(activity).getUser("saveVenderDetails");
                    intent = new Intent(activity, ChatNormalActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // push().getKey() makes a new unique key on the client without writing data;
                    // it becomes the proposalId of the chat.
                    String proposalId = CommonClass.chatNormalRef.push().getKey();
                    intent.putExtra("proposalId", proposalId);
                    intent.putExtra("receiverId", receiver.getUid());
                    intent.putExtra("receiverName", receiver.getName());
                    intent.putExtra("senderId", user.getUid());

                } else if (getChecker.equals("Profile")) {
                    intent = new Intent(activity, ViewProfileBusinessActivity.class);
                    // finish only schedules the close, so the startActivity below still runs; this
                    // branch adds no intent flags.
                    finish();
                }else {
                    intent = new Intent(activity, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else {
                intent = new Intent(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        intent.putExtra("checkerActivity", getChecker);
        startActivity(intent);
    }

    private void sendVerificationCode() {
        String countryCode = edtCountryCode.getText().toString().trim();
        if (TextUtils.isEmpty(countryCode)) {
            edtCountryCode.setError("Enter CountryCode");
            edtCountryCode.requestFocus();
            return;
        }
        String number = edtNmber.getText().toString().trim();
        // The trimmed number must be exactly 10 characters, so "98765 43210" (11 characters with
        // the inner space) is rejected like an empty field.
        if (TextUtils.isEmpty(number) || number.length() != 10) {
            edtNmber.setError("Enter Mobile No");
            edtNmber.requestFocus();
        } else {
            // Moves the highlight to the OTP step: the number row and Get Code turn gray and the
            // OTP row turns orange.
            numberActive(R.color.gray);
            llOtpbackground.setStroke(3, getResources().getColor(R.color.orange));
            edtOtp.requestFocus();
            // The number stays locked until onVerificationFailed, so a code is never matched
            // against an edited number; Get Code stays disabled until the countdown ends.
            edtCountryCode.setEnabled(false);
            edtNmber.setEnabled(false);
            tvGetCode.setEnabled(false);
            edtOtp.setEnabled(true);
            startTimer();
            CommonClass.countryCode = CommonClass.plusSignKey + countryCode;
            // The phone number sent is CommonClass.plusSignKey, the country code and the number
            // joined together, with a 60-second auto-retrieval timeout.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(CommonClass.countryCode + number, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, mCallbacks);
        }
    }

    private void startTimer() {
        // Counts down 60 seconds in one-second ticks, matching the verifyPhoneNumber timeout.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows the seconds left within the current minute as two digits. For example,
                // 45,300 ms gives 45 seconds minus 0 minutes' worth, so the text is "45 Sec...".
                String text = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                tvGetCode.setText(text + " Sec...");
            }

            // Only the Get Code button is re-enabled. The country code and number stay locked unless
            // verification failed, so a resend goes to the same number.
            public void onFinish() {
                tvGetCode.setText("ReSend");
                countDownTimer = null;
                tvGetCode.setEnabled(true);
            }
        }.start();
    }


    private void initViews() {
        // Read once here; the routing in homeIntent and the signup handling both depend on it.
        getChecker = getIntent().getStringExtra("checkerActivity");
        llNumber = findViewById(R.id.llNumber);
        llOtp = findViewById(R.id.llOtp);
        btnLogin = findViewById(R.id.btnLogin);
        tvGetCode = findViewById(R.id.tvGetCode);
        tvStatus = findViewById(R.id.tvStatus);
        imgStatus = findViewById(R.id.imgStatus);
        edtCountryCode = findViewById(R.id.edtCountryCode);
        edtNmber = findViewById(R.id.edtNmber);
        edtOtp = findViewById(R.id.edtOtp);

        tvStatus.setVisibility(View.GONE);
        imgStatus.setVisibility(View.GONE);
        // The OTP field stays disabled until sendVerificationCode enables it, so no code can be
        // typed before one is requested.
        edtOtp.setEnabled(false);
        progressDialog = CommonClass.progressDialog(activity);
        llNumberbackground = (GradientDrawable) llNumber.getBackground();
        tvGetCodeBack = (GradientDrawable) tvGetCode.getBackground();
        llOtpbackground = (GradientDrawable) llOtp.getBackground();
        numberActive(R.color.gray);
        llOtpbackground.setStroke(3, ContextCompat.getColor(activity, R.color.gray));
        edtNmber.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A user saved by an earlier login skips this screen, which closes so that back from the
        // next screen does not return here.
        UserModel user = MySharedPref.getInstance(activity).getUser("saveUser");
        if (user != null) {
            homeIntent();
            finish();

        }

    }

    @Override
    public void onBackPressed() {

        // Exit is confirmed only when this screen is the last in its task; otherwise back behaves
        // normally.
        if (isTaskRoot()) {
            new AlertDialog.Builder(activity)
                    .setMessage("Are you sure you want to exit?")
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.super.onBackPressed();
                        }
                    }).create().show();
        } else {
            super.onBackPressed();
        }
    }
}
