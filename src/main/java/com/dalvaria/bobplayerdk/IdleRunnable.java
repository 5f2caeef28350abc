/*
 * A Runnable whose run method does nothing, so running or posting it performs no work.
 */
package com.dalvaria.bobplayerdk;

public class IdleRunnable implements Runnable {

    @Override
    public void run() {

    }

}
