/*
 * Used as UpdateHelper.with(activity).onUpdateCheck(listener).check(). The listener is stored
 * first; check then reads the app version node once and compares its version text with the
 * installed versionName. Any difference, older or newer, calls the listener with the url, both
 * versions, the message and the lable. Equal or missing versions do nothing.
 */
package com.alvanex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads the published app version entry (url, version, message, lable) once and calls the
 * listener when it differs from the installed versionName.
 */
public class UpdateHelper {

    private final Activity activity;
    /**
     * Read only when the data arrives, inside the callback.
     */
    private onUpdateCheckListnerClass listener;

    private UpdateHelper(Activity activity) {
        this.activity = activity;
    }

    public static UpdateHelper with(Activity activity) {
        return new UpdateHelper(activity);
    }

    public UpdateHelper onUpdateCheck(onUpdateCheckListnerClass listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        // A single-value listener is removed after one delivery, so later changes to the node are
        // not reported.
        CommonClass.appVersionRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String newVersion = snapshot.child("version").getValue(String.class);
                String currentVersion = currentVersion();
                // Example: installed 1.2 with published 1.3 calls the listener; 1.3 with 1.3 does
                // not; a missing version child returns silently.
                if (newVersion == null || newVersion.equals(currentVersion) || listener == null) {
                    return;
                }
                // url, message and lable are passed as read, and each may be null when its child
                // is absent.
                listener.onUpdateCheckListner(snapshot.child("url").getValue(String.class), currentVersion, newVersion,
                        snapshot.child("message").getValue(String.class), snapshot.child("lable").getValue(String.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only logged; the listener is not told of the failure.
                Log.e("UpdateHelper ", "version check cancelled " + error.getMessage());
            }
        });
    }

    private String currentVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpdateHelper ", "no package info " + e.getMessage());
            // With a null current version, any published version counts as different, so the
            // listener is called with a null currentVersion.
            return null;
        }
    }

    public interface onUpdateCheckListnerClass {
        void onUpdateCheckListner(String urlApp, String currentVersion, String newVersion, String message, String lable);
    }
}
