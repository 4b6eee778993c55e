/*
 * Collects a name and email, checks them and the terms tick, then writes a new user record under
 * usersRef and stores the same user in MySharedPref under "saveUser". After that it opens the next
 * screen, chosen by the "checkerActivity" extra read at startup. onCreate runs initViews before
 * onClick because the click handlers use the view fields that initViews assigns. The activity is
 * its own TextWatcher on both fields, so it can recolour the create button as the user types.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.chatting.ChatNormalActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

public class SignupActivity extends AppCompatActivity implements TextWatcher {
    public static final String TAG = "SignupActivity ";
    private Activity activity = SignupActivity.this;
    private EditText edtName, edtEmail;
    private Button btnCreat;
    private ImageView imgTick;
    /**
     * Holds the "checkerActivity" extra read in initViews. It is null when the screen is launched
     * without that extra, which sends the user to HomeActivity.
     */
    private String getChecker;
    private GradientDrawable nameBack, emailBack, frameBack;
    /**
     * The phone number read from prefs key "number". It is passed as is into the new UserModel.
     */
    private String getNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // initViews must run first: onClick dereferences btnCreat, edtName, edtEmail and imgTick,
        // which stay null until initViews assigns them.
        initViews();
        onClick();
    }


    private void onClick() {
        findViewById(R.id.tvTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, TermsConditionActivity.class));

            }
        });

        // The terms checkbox is only imgTick's visibility. VISIBLE means accepted, and the create
        // handler reads it back the same way.
        findViewById(R.id.frameTick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgTick.getVisibility() == View.VISIBLE) {
                    imgTick.setVisibility(View.INVISIBLE);
                } else {
                    imgTick.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnCreat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in a fixed order: empty name, empty email, email format, terms tick.
                // The first failure shows an error or toast and returns, so nothing is written to
                // the database or prefs.
                String getName = edtName.getText().toString().trim();
                if (TextUtils.isEmpty(getName)) {
                    edtName.setError("Enter Name");
                    edtName.requestFocus();
                    return;
                }
                String getEmail = edtEmail.getText().toString().trim();
                if (TextUtils.isEmpty(getEmail)) {
                    edtEmail.setError("Enter Email");
                    edtEmail.requestFocus();
                    return;
                } else if (!(getEmail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))) {
                    edtEmail.setError("Enter Valid Email");
                    edtEmail.requestFocus();
                    return;
                }


                // INVISIBLE is the state set in initViews, so the user must tap frameTick once
                // before signup can go ahead.
                if (imgTick.getVisibility() == View.INVISIBLE) {
                    Toast.makeText(activity, "Please Tick terms and condition", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The record key is the current millisecond clock as a decimal string. The same
                // string is then set as the uid on the local model.
                String getKey = String.valueOf(System.currentTimeMillis());
                UserModel userModel = new UserModel(getName, getEmail, getNumber, true);
                CommonClass.usersRef.child(getKey).setValue(userModel);
                // The uid set here reaches the prefs copy and the senderId extra; in the database
                // the key itself already carries it.
                userModel.setUid(getKey);
                MySharedPref.getInstance(activity).saveUser(userModel, "saveUser");
                Intent intent;
                // "Invite" goes to AddNewJobActivity, "Chat" to ChatNormalActivity, "Profile" to
                // ViewProfileBusinessActivity, and any other value or null to HomeActivity.
                // CLEAR_TASK with NEW_TASK clears the back stack, so Back cannot return here.
                if (getChecker != null) {
                    if (getChecker.equals("Invite")) {
                        intent = new Intent(activity, AddNewJobActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if (getChecker.equals("Chat")) {
                        // The vendor saved earlier under "saveVenderDetails" supplies the receiver
                        // id and name for the chat.
                        UserModel venderModel = MySharedPref.getInstance(activity).getUser("saveVenderDetails");
                        intent = new Intent(activity, ChatNormalActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // push().getKey() generates a new unique child key on the client without
                        // writing anything, giving the chat screen a fresh proposalId.
                        String getProposalId = CommonClass.chatNormalRef.push().getKey();
                        intent.putExtra("proposalId", getProposalId);
                        intent.putExtra("receiverId", venderModel.getUid());
                        intent.putExtra("receiverName", venderModel.getName());
                        intent.putExtra("senderId", userModel.getUid());
                    } else if (getChecker.equals("Profile")) {
                        // This branch alone keeps the existing task and calls finish(), so this
                        // screen is dropped while earlier screens stay on the stack.
                        intent = new Intent(activity, ViewProfileBusinessActivity.class);
                        finish();
                    } else {
                        intent = new Intent(activity, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    intent = new Intent(activity, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Every destination receives TAG, including its trailing space, so a receiver that
                // compares this extra must use that exact string.
                intent.putExtra("checkerActivity", TAG);
                startActivity(intent);
            }
        });


        edtEmail.addTextChangedListener(this);
        edtName.addTextChangedListener(this);
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        btnCreat = findViewById(R.id.btnCreat);
        edtName = findViewById(R.id.edtName);
        edtEmail = findViewById(R.id.edtEmail);
        imgTick = findViewById(R.id.imgTick);
        FrameLayout frameTick = findViewById(R.id.frameTick);
        getChecker = getIntent().getStringExtra("checkerActivity");
        getNumber = MySharedPref.getInstance(activity).getData("number");

        imgTick.setVisibility(View.INVISIBLE);
        tvTitle.setText("Create your account");

        // Each cast requires the view's background to be a GradientDrawable shape, otherwise it
        // throws ClassCastException. All three outlines get a 3px gray stroke.
        emailBack = (GradientDrawable) edtEmail.getBackground();
        emailBack.setStroke(3, getResources().getColor(R.color.gray));

        nameBack = (GradientDrawable) edtName.getBackground();
        nameBack.setStroke(3, getResources().getColor(R.color.gray));

        frameBack = (GradientDrawable) frameTick.getBackground();
        frameBack.setStroke(3, getResources().getColor(R.color.gray));

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String getName = edtName.getText().toString();
        String getEmail = edtEmail.getText().toString();
        // The button turns orange only when both fields are non-empty. This check does not trim,
        // so spaces alone turn it orange, while the click handler's trimmed check still rejects
        // them.
        if (TextUtils.isEmpty(getName) || TextUtils.isEmpty(getEmail)) {
            CommonClass.icon(activity, R.drawable.btn_rect,R.color.gray, null, btnCreat);
        } else {
            CommonClass.icon(activity, R.drawable.btn_rect,R.color.orange, null, btnCreat);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
