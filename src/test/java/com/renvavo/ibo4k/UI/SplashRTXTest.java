package com.renvavo.ibo4k.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.TestServer;
import com.renvavo.ibo4k.Config.mConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashRTXTest {

    @Test
    public void splashStoresThePanelAnswerAndOpensHome() throws Exception {
        try (TestServer panel = new TestServer().on("/api", "panel-answer")) {
            // Set before the activity is built so the splash asks this server.
            mConfig.mApiUrl = panel.url() + "/api";
            SplashRTX splash = Robolectric.buildActivity(SplashRTX.class).setup().get();
            Context app = RuntimeEnvironment.getApplication();

            TestServer.await(() -> "panel-answer".equals(app.getSharedPreferences("vod_info_preferences", 0).getString("vod_id", null)));
            // Advances the main looper's clock by five seconds so delayed posts run before the
            // next activity is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void nativeGetGivesEmptyBodyWhenTheHostRefuses() throws Exception {
        String url;
        // The server is closed before the call, so its port refuses the connection; an empty
        // string, not an exception, is expected.
        try (TestServer gone = new TestServer()) {
            url = gone.url() + "/api";
        }
        assertEquals("", new SplashRTX().performHttpsGet(url));
    }
}
