package com.dalvaria.bobplayerdk.VlcPlayer;

/**
 * A Runnable whose run does nothing, for use wherever a non-null callback is required.
 */
public class VlcLivePlayerEmptyRunnable implements Runnable {
    @Override
    public void run() {
    }
}
