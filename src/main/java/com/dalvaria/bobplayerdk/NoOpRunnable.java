package com.dalvaria.bobplayerdk;

/**
 * Runnable whose run() has no effect.
 */
public class NoOpRunnable implements Runnable {
    @Override
    public void run() {
        // No-op: Do nothing
    }
}
