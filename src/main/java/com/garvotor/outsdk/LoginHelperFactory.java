/*
 * Builds a LoginHelper from a version string; the context is not used.
 */
package com.garvotor.outsdk;

import android.content.Context;

/**
 * 创建 LoginHelper
 */
public final class LoginHelperFactory {
    public static LoginHelper create(Context context, String version) {
        return new LoginHelper(version);
    }
}
