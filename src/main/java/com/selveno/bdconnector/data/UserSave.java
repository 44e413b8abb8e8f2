package com.selveno.bdconnector.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selveno.bdconnector.entity.User;

/**
 * Reads the user that sign-in saved: the JSON of a User under the key "user" of the "user"
 * preferences. Sign-in itself is not part of this module.
 */
public class UserSave {
    public static final String PREFERENCES = "user";
    public static final String KEY = "user";

    /**
     * The saved user, or an empty User when nobody has signed in.
     */
    public static User getUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY, null);
        User user = json == null ? null : new Gson().fromJson(json, User.class);
        return user == null ? new User() : user;
    }
}
