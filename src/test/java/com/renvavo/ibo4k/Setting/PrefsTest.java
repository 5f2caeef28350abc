package com.renvavo.ibo4k.Setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void putStringStoresInVodInfoPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        new Prefs.Builder()
                .setContext(context)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName("vod_info")
                .setUseDefaultSharedPreference(true)
                .build();

        Prefs.putString("vod_id", "splash-result");

        // setUseDefaultSharedPreference(true) adds the "_preferences" suffix, as EasyPrefs does
        assertEquals("splash-result",
                context.getSharedPreferences("vod_info_preferences", Context.MODE_PRIVATE).getString("vod_id", null));
    }
}
