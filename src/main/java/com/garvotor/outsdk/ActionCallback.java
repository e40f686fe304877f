/*
 * Gives screen actions a single no-argument run method to implement.
 */
package com.garvotor.outsdk;

/**
 * 界面动作回调
 */
public interface ActionCallback {
    void run();
}
