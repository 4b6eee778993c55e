/*
 * Lets the user pick a date and a time, builds them into one string, saves it in prefs under
 * "selectDateTime", and then moves on to AddressActivity. initViews stops the date picker from
 * offering past days.
 */
package com.alvanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanex.R;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeSloteActivity extends AppCompatActivity {
    private Activity activity = TimeSloteActivity.this;
    private TimePicker timePicker;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_slote);
        initViews();
        toolbarSetup();
        onClick();
    }

    private void toolbarSetup() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Select Time Slot");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private boolean click = true;

    private void onClick() {
        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (click) {
                    click = false;
                    // The slot is saved before navigation, so the value is already in prefs when
                    // intentMethod opens AddressActivity.
                    saveDateTime();
                    CommonClass.intentMethod(activity, AddressActivity.class);
                    click = true;
                }
            }
        });
    }

    public void saveDateTime() {
        // getHour returns 0 to 23, so hours 12 and above are labelled PM.
        String am_pm = timePicker.getHour() >= 12 ? "PM" : "AM";
        StringBuilder sb = new StringBuilder();
        sb.append(datePicker.getDayOfMonth() + "/");
        // DatePicker months are zero-based, hence the +1. Day 5 with month index 2 gives "5/3/"
        // followed by the year.
        sb.append(datePicker.getMonth() + 1 + "/");
        sb.append(datePicker.getYear());

        // The minutes are not zero-padded, so 14:05 is built as "14:5". It is parsed and
        // reformatted with the pattern in R.string.timeFormate before " AM" or " PM" is appended.
        String timePickerTime =
                timePicker.getHour() +
                        ":" + timePicker.getMinute();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.timeFormate));
            sb.append("," + sdf.format(sdf.parse(timePickerTime)) + " " + am_pm);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        MySharedPref.getInstance(activity).saveData("selectDateTime", sb.toString());
    }


    private void initViews() {
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);

        // Setting the minimum to just before the current time keeps earlier days from being
        // selected.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

    }

}
