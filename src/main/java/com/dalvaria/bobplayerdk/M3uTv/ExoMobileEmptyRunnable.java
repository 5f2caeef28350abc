/*
 * Supplies a Runnable whose run method does nothing, for any place that needs a task object but no
 * work.
 */
package com.dalvaria.bobplayerdk.M3uTv;

public class ExoMobileEmptyRunnable implements Runnable {
    @Override
    public void run() {
    }
}
