/*
 * Reads and writes the state string as a single entry in the private outsdk_state preferences. A
 * read gives null until something is written, and a write uses commit, so the value is stored
 * before it returns.
 */
package com.garvotor.outsdk;

import android.content.Context;

/**
 * 状态串（key-count|…）的本地存储
 */
public final class StateStorage {
    private static final String PREFS_NAME = "outsdk_state";
    private static final String KEY_STATE_INFO = "state_info";

    public static String readStateInfo(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_STATE_INFO, null);
    }

    public static void writeStateInfo(Context context, String stateInfo) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_STATE_INFO, stateInfo)
            .commit();
    }
}
