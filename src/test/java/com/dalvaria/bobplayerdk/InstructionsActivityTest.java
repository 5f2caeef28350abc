package com.dalvaria.bobplayerdk;

import static com.dalvaria.bobplayerdk.LivePlayback.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;
import com.renvavo.ibo4k.Config.mConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import app.ui.AppConfig2;
import app.util.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {

    private TestServer server;
    private String apiUrl, dashUrl;

    @Before
    public void setUp() throws Exception {
        // Set before the screen starts and cleared in tearDown, so the value does not carry into
        // other test classes run in the same JVM.
        System.setProperty("panel.key", "instr-test-key16");
        server = new TestServer();
        // These endpoints are static, so they are saved here and restored in tearDown; otherwise
        // later tests would call a server that is already closed.
        apiUrl = mConfig.mApiUrl;
        dashUrl = AppConfig2.dashUrl;
        mConfig.mApiUrl = server.url() + "/api";
        AppConfig2.dashUrl = server.url() + "/dash";
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("panel.key");
        mConfig.mApiUrl = apiUrl;
        AppConfig2.dashUrl = dashUrl;
    }

    @Test
    public void showsTheDeviceMacAndTheDeviceKeyFromThePanel() throws Exception {
        // The doubled "/api" is needed because mApiUrl already ends in "/api" and the request path
        // adds its own "/api/getappuser.php".
        server.on("/api/api/getappuser.php", HomeActivityTest.panel("2099-12-31"));
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();

        TestServer.await(() -> "123456".equals(text(instructions, R.id.device_key)));
        // The panel request carries its JSON encrypted under "data"; only the first call is read.
        JSONObject sent = new JSONObject(LocaleHelper.decrypt(new JSONObject(server.calls.get(0).body).getString("data")));
        assertFalse(instructions.macAddress.isEmpty());
        assertEquals(instructions.macAddress, sent.getString("mac_address"));
        assertEquals(instructions.macAddress, text(instructions, R.id.device_id));
        assertEquals("android", sent.getString("app_type"));
    }

    @Test
    public void unreadablePanelAnswerIsRetriedAfterTheDashCheck() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        String good = HomeActivityTest.panel("2099-12-31");
        // The first answer cannot be decrypted and the second is valid, so the device key shows
        // only after exactly one retry.
        server.on("/api/api/getappuser.php", call -> asked.incrementAndGet() == 1 ? "{\"data\":\"not-encrypted\"}" : good);
        // The dash answer points back at this server, so the retry reaches the same handler.
        server.on("/dash", "{\"url\":\"" + server.url() + "\"}");
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();

        TestServer.await(() -> "123456".equals(text(instructions, R.id.device_key)));
        assertEquals(2, asked.get());
        assertEquals(1, server.count("/dash"));
    }

    @Test
    public void okOpensHomeInANewTask() {
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();

        instructions.findViewById(R.id.ok_button).performClick();

        Intent next = shadowOf(instructions).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags checks that both are set and ignores any other flags the screen
        // adds.
        int taskCleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(taskCleared, next.getFlags() & taskCleared);
    }
}
