/*
 * Shows the terms text stored at termsRef/"term" under a fixed title, with a back arrow that
 * leaves the screen.
 */
package com.alvanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.utils.CommonClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class TermsConditionActivity extends AppCompatActivity {
    private TextView tvTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        tvTerms = findViewById(R.id.tvTerms);
        toolbarSetup();
        // A single-value listener fires once and then detaches itself, so it needs no removal.
        // Edits made while the screen is open are not shown until it is reopened.
        CommonClass.termsRef.child("term").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the node is missing or the read is cancelled, tvTerms keeps whatever text the
                // layout gives it.
                if (snapshot.exists()) {
                    tvTerms.setText(snapshot.getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Terms and Condition");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
