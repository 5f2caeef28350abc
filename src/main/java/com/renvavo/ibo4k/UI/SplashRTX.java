/*
 * A splash activity that shows its layout, then fetches the configured API URL through a native
 * HTTPS GET on a background thread. The response string is saved in Prefs under vod_id. Five
 * seconds later, HomeActivity is started. The native library is loaded in a static initializer, so
 * the native methods are bound before onCreate can call them. The static context field is set in
 * onCreate and later used by the delayed Runnable.
 */
package com.renvavo.ibo4k.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;
import com.renvavo.ibo4k.Config.mConfig;
import com.renvavo.ibo4k.Setting.Prefs;

public class SplashRTX extends Activity {
    /**
     * Static so the inner task's delayed Runnable can start the next activity; it holds the latest
     * splash instance.
     */
    private static Context context;

    /**
     * Implemented in the library loaded by the static block below, and called from the worker
     * thread.
     */
    public native String performHttpsGet(String url);
    public static native String nativeDecrypt(String encryptedContent);
    public static native String nativeDecryptName(String encryptedContent);

    static {
        // Runs when the class loads; a missing library throws UnsatisfiedLinkError before the
        // activity is created.
        System.loadLibrary("rtx_rebrand");
    }
    public static String decryptedKey;
    public static String sessionToken = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_rtx);
        context = this;
        // mApiUrl is read at this moment, so any change must happen before onCreate.
        new HttpsGetTask().execute(mConfig.mApiUrl);
    }

    private class HttpsGetTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // A blocking call, kept off the main thread by doInBackground.
            return performHttpsGet(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the Prefs write and the Handler, which
            // binds to the main looper, happen there.
            Prefs.putString("vod_id", result);
            // open the home screen after a delay
            Handler handler = new Handler();
            // HomeActivity opens 5000 ms after the response is stored, using the static context.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, HomeActivity.class);
                    context.startActivity(intent);
                }
            }, 5000L);
        }
    }
}
