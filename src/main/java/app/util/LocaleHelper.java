package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Base64;

import app.ui.AesDecryptTask;
import app.ui.DeviceMac;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocaleHelper {

    private static Cipher cipher;

    public static Context wrap(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
        return setLocale(context, preferences.getString("stblanguageis", "en"));
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static void init() throws GeneralSecurityException {
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    }

    // request body of the panel: {"data": encrypt(request)}
    public static String encrypt(JSONObject request) throws GeneralSecurityException, UnsupportedEncodingException {
        if (cipher == null) {
            init();
        }
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(panelKey(), "AES"));
        byte[] encrypted = cipher.doFinal(request.toString().getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // "data" of the panel's answer -> JSON text
    public static String decrypt(String data) throws GeneralSecurityException, UnsupportedEncodingException {
        return AesDecryptTask.decrypt(data, panelKey());
    }

    public static String getMacAddress(Context context) {
        return DeviceMac.getMacAddresses(context)[0];
    }

    public static String getWifiMacAddress() {
        return DeviceMac.getMacAddress2("wlan0");
    }

    // The panel key is a setting that ships empty (system property "panel.key"):
    // without it no panel request can be encrypted nor any answer read.
    private static byte[] panelKey() throws UnsupportedEncodingException {
        return System.getProperty("panel.key", "").getBytes("UTF-8");
    }
}
