/*
 * Writes a debug line under the tag outsdk that names the method which called log(), read from the
 * current thread's stack.
 */
package com.garvotor.outsdk;

import android.util.Log;

/**
 * 调试日志：记录调用者的类名和方法名
 */
public final class Logger {
    private static final String TAG = "outsdk";

    public static void log() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 为 getStackTrace，1 为本方法，2 为调用者
        if (stack.length > 2) {
            Log.d(TAG, stack[2].getClassName() + "." + stack[2].getMethodName());
        }
    }
}
