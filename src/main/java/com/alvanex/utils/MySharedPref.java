/*
 * Every instance wraps the same private preferences file, so data saved through one instance can
 * be read through any other. The typed save and get pairs all go through saveObject and getObject,
 * which store Gson JSON text under the key. Writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.alvanex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvanex.model.AddressModel;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.google.gson.Gson;

/**
 * Local store of the app: models are kept as JSON (Gson) and plain values as strings, each under
 * its caller's key. A key that was never saved, or was cleared, reads as null.
 */
public class MySharedPref {
    private static final String PREF_NAME = "MySharedPref";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private MySharedPref(Context context) {
        // The application context is used, so an instance holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static MySharedPref getInstance(Context context) {
        // Makes a new wrapper on each call; the platform returns the same cached SharedPreferences
        // for the same name within a process, so this stays cheap.
        return new MySharedPref(context);
    }

    public void saveUser(UserModel model, String key) {
        saveObject(model, key);
    }

    public UserModel getUser(String key) {
        return getObject(key, UserModel.class);
    }

    public void savePost(PostModel model, String key) {
        saveObject(model, key);
    }

    public PostModel getPost(String key) {
        return getObject(key, PostModel.class);
    }

    public void saveCategory(CategoryModel model, String key) {
        saveObject(model, key);
    }

    public CategoryModel getCategory(String key) {
        return getObject(key, CategoryModel.class);
    }

    public void saveAddress(AddressModel model, String key) {
        saveObject(model, key);
    }

    public AddressModel getAddress(String key) {
        return getObject(key, AddressModel.class);
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return preferences.getString(key, null);
    }

    public void clear(String key) {
        preferences.edit().remove(key).apply();
    }

    private void saveObject(Object model, String key) {
        // Saving null stores the JSON text null, which getObject reads back as null.
        preferences.edit().putString(key, gson.toJson(model)).apply();
    }

    private <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // The type must match the one saved under the key; Gson fills only fields whose names
        // match and leaves the rest at their defaults.
        return json == null ? null : gson.fromJson(json, type);
    }
}
