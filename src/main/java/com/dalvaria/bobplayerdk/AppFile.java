/*
 * Sets up the application process: a static initializer loads a native library and resets the
 * splash session token before any instance exists. onCreate then starts a background download of
 * two images from the configured API host and registers default Firebase Remote Config values.
 */
package com.dalvaria.bobplayerdk;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvavo.ibo4k.Config.mConfig;
import com.renvavo.ibo4k.Setting.Prefs;
import com.renvavo.ibo4k.Task.DownloadImageTask;
import com.renvavo.ibo4k.UI.SplashRTX;

import java.util.HashMap;
import java.util.Map;

public class AppFile extends Application {
    static {
        System.loadLibrary("rtx_rebrand");
        SplashRTX.sessionToken = "";
    }
    @Override
    public void onCreate() {
        super.onCreate();

       downImage();
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, Object> defaultConfigMap = new HashMap<>();
            defaultConfigMap.put("force_update_current_version", "1.0");
            defaultConfigMap.put("force_update_store_url", "");
            // Defaults apply only until fetched values are activated; the call is asynchronous,
            // and any exception from this setup is printed and ignored.
            firebaseRemoteConfig.setDefaultsAsync(defaultConfigMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void downImage()
    {
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName("vod_info")
                .setUseDefaultSharedPreference(true)
                .build();
        // Both URLs append a fixed path to mConfig.mApiUrl, so changing the host there redirects
        // both downloads.
        DownloadImageTask downloadImageTask = new DownloadImageTask(this, new String[]{mConfig.mApiUrl+"/logo/bg.php", mConfig.mApiUrl+"/Background/bg.php"});
        downloadImageTask.execute();
    }
}
