package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;

import com.playsupremetvapk.live.TestServer;
import com.renvavo.ibo4k.Config.mConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppFileTest {

    @Test
    public void downloadsThePanelImagesIntoTheCacheKeepingThePreviousBackground() throws Exception {
        String apiUrl = mConfig.mApiUrl;
        // Each path answers with fixed text, so the cache files can be compared with what was
        // served.
        try (TestServer panel = new TestServer().on("/api/logo/bg.php", "logo-bytes").on("/api/Background/bg.php", "new-background")) {
            mConfig.mApiUrl = panel.url() + "/api";
            AppFile app = (AppFile) RuntimeEnvironment.getApplication();
            File cache = app.getCacheDir();
            // This file stands for the background of an earlier run. downImage must move it to
            // old_image1.jpg before it writes the new one.
            Files.write(new File(cache, "image1.jpg").toPath(), "old-background".getBytes(StandardCharsets.UTF_8));

            app.downImage();

            File background = new File(cache, "image1.jpg");
            // The files are written in the background, so the test waits for both requests and the
            // new background before it asserts.
            TestServer.await(() -> panel.calls.size() == 2 && "new-background".equals(read(background)));
            assertEquals("logo-bytes", read(new File(cache, "image0.jpg")));
            assertEquals("old-background", read(new File(cache, "old_image1.jpg")));
        } finally {
            // mConfig.mApiUrl is static, so it is restored for the tests that follow.
            mConfig.mApiUrl = apiUrl;
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing file reads as null, so await keeps polling instead of throwing.
            return null;
        }
    }
}
