package app.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @After
    public void clearKey() {
        // The key is a JVM-wide system property, so clearing it after each test keeps one test's
        // key from reaching the next.
        System.clearProperty("panel.key");
    }

    @Test
    public void encryptedRequestDecryptsToTheSameJson() throws Exception {
        System.setProperty("panel.key", "testkey-16-chars");
        JSONObject request = new JSONObject();
        request.put("mac_address", "00:1A:79:00:00:01");
        request.put("app_type", "android");
        request.put("version", "1.0");

        String decrypted = LocaleHelper.decrypt(LocaleHelper.encrypt(request));

        // Both sides are reparsed before comparing, so only the content has to survive the round
        // trip.
        assertEquals(request.toString(), new JSONObject(decrypted).toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void encryptFailsWithoutPanelKey() throws Exception {
        System.clearProperty("panel.key");
        LocaleHelper.encrypt(new JSONObject().put("version", "1.0"));
    }
}
