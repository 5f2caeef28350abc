/*
 * Shows the device's address and the key the server returns for it, then sends the user on to
 * HomeActivity. onCreate picks a TV, tablet or mobile layout, sets the background and window
 * flags, and takes the first address from DeviceMac.getMacAddresses. It then posts an encrypted
 * device-key request whose listeners receive this activity. fetchStreamUrl and requestDeviceKey
 * form a second path: a GET to dashUrl that, when the url field is non-empty, posts the same
 * encrypted payload and writes the decrypted device_key into deviceKeyText. Both paths share
 * macAddress, which stays empty if no address could be read.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.AppConfig2;
import app.ui.DeviceKeyRequest;
import app.ui.DeviceMac;
import app.ui.InstructionsErrorListener;
import app.ui.InstructionsResponseListener;
import app.ui.StalkerProtocol;
import app.util.LocaleHelper;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
import com.playsupremetvapk.live.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstructionsActivity extends AppCompatActivity {
    public boolean isTablet;
    /**
     * Starts empty and is set in onCreate. Both device-key requests send whatever it holds at that
     * point, so an empty string is posted if reading the addresses failed.
     */
    public String macAddress = "";
    public TextView deviceIdText;
    public Button okButton;
    public TextView deviceKeyText;
    public DisplayMetrics displayMetrics;
    public RelativeLayout topLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("InstructionsActivity", "onCreate: " + isTablet+" "+displayMetrics.densityDpi+ " "+displayMetrics.density+ " "+displayMetrics.widthPixels+ " "+displayMetrics.heightPixels);
        // TV detection takes priority, then the isTablet resource picks tablet or mobile. All
        // three layouts must provide the view ids looked up below.
        if(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)){
            setContentView(R.layout.activity_instructions_tv);
        }
        else{
            if (isTablet){
                setContentView(R.layout.activity_instructions);
            }
            else{
                setContentView(R.layout.activity_instructions_mobile);
            }
        }

        try{
            // Solid setting colour while loading or on failure, and def_background once it is
            // ready. Memory and disk caching are both turned off for this image.
            topLayout = findViewById(R.id.top_relative_layout);
            ((RequestBuilder) ((RequestBuilder) Glide.with(InstructionsActivity.this).load(Integer.valueOf(R.drawable.def_background))
                    .skipMemoryCache(true))
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                    });
        }
        catch (Exception ex){
            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        if (isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }
        else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        TextView settings_text = findViewById(R.id.settings_text);
        // Applies the santor.otf font from the assets folder to the title text.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "santor.otf");
        settings_text.setTypeface(myFont);

        try {
            // Both branches use the first address and pass it to StalkerProtocol.macToSerial with
            // each colon replaced by %3A; for example, 00:1A:2B:3C:4D:5E becomes
            // 00%3A1A%3A2B%3A3C%3A4D%3A5E. An empty array throws on index 0 and is caught, which
            // leaves macAddress empty.
            String[] macAddresses = DeviceMac.getMacAddresses(InstructionsActivity.this);
            if(macAddresses.length > 1){
                StalkerProtocol.macToSerial(macAddresses[0].replace(":","%3A"));
                macAddress = macAddresses[0];
            }
            else {
                macAddress = macAddresses[0];
                StalkerProtocol.macToSerial(macAddresses[0].replace(":","%3A"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        deviceIdText = findViewById(R.id.device_id);
        deviceKeyText = findViewById(R.id.device_key);
        okButton = findViewById(R.id.ok_button);
        // Shows the plain address with colons, not the encoded form.
        deviceIdText.setText(macAddress);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Opens HomeActivity with the extra playlist=yes. NEW_TASK plus CLEAR_TASK
                    // removes this activity and the rest of its task, so Back does not return
                    // here.
                    Intent lvac = new Intent(InstructionsActivity.this,HomeActivity.class);
                    lvac.putExtra("playlist","yes");
                    lvac.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(lvac);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        String requestUrl = getlins.getlin() + AppConfig2.userInfoPath;
        try{
            // The payload {mac_address, app_type, version} is encrypted as a whole by
            // LocaleHelper.encrypt and sent as the single field data of the outer object.
            JSONObject peobj = new JSONObject();
            peobj.put("mac_address", macAddress);
            peobj.put("app_type", AppConfig2.platformName);
            peobj.put("version", AppConfig2.appVersion);
            String dataStr = LocaleHelper.encrypt(peobj);
            JSONObject finalObj = new JSONObject();
            finalObj.put("data", dataStr);
            RequestQueue queue = Volley.newRequestQueue(InstructionsActivity.this);
            // Method 1 is Volley's POST. The response and error handling live in
            // InstructionsResponseListener and InstructionsErrorListener, both of which receive
            // this activity.
            Request getRequest = new DeviceKeyRequest(InstructionsActivity.this, 1, requestUrl, finalObj,
                    new InstructionsResponseListener(InstructionsActivity.this),
                    new InstructionsErrorListener(InstructionsActivity.this));
            getRequest.setShouldCache(false);
            queue.add(getRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * GETs dashUrl and expects a JSON object with a url field. When that field is non-empty, it
     * posts the device-key request to getlins.getlin() + userInfoPath. Invalid JSON or a missing
     * url field throws inside the listener and is caught, so no device-key request follows.
     */
    public final void fetchStreamUrl(){
        try {
            RequestQueue queue = Volley.newRequestQueue(InstructionsActivity.this);
            Request getRequest = new StringRequest(Request.Method.GET,
                    AppConfig2.dashUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            try {
                                String Response = (String) response;
                                JSONObject jsonObject = new JSONObject(Response);
                                String setUrl = jsonObject.getString("url");
                                if(setUrl != null && !setUrl.isEmpty()) {
                                    Log.d("InstructionsActivity", "run: via dash...");
                                    getlins.getlin();
                                    requestDeviceKeyOf(InstructionsActivity.this, getlins.getlin() + AppConfig2.userInfoPath);
                                }

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            // Uses a 9000 ms first timeout and one retry that waits up to 18000 ms, because the
            // multiplier of 1.0 adds the current timeout again.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            getRequest.setShouldCache(false);
            queue.add(getRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted payload to requestUrl as JSON. On success, it decrypts the response's
     * data field with LocaleHelper.decrypt, parses the result as JSON and shows its device_key. A
     * missing field or a decryption failure is caught and leaves deviceKeyText unchanged; network
     * errors are only printed.
     */
    public final void requestDeviceKey(String requestUrl){
        try{
            JSONObject peobj = new JSONObject();
            peobj.put("mac_address", macAddress);
            peobj.put("app_type", AppConfig2.platformName);
            peobj.put("version", AppConfig2.appVersion);
            String dataStr = LocaleHelper.encrypt(peobj);
            JSONObject finalObj = new JSONObject();
            finalObj.put("data", dataStr);
            Log.d("InstructionsActivity", "loadAllApiData: " + requestUrl );
            Log.d("InstructionsActivity", "loadAllApiData: " + peobj.toString());
            Log.d("InstructionsActivity", "loadAllApiData: " + dataStr.toString());
            Log.d("InstructionsActivity", "loadAllApiData: " + finalObj.toString());
            RequestQueue queue = Volley.newRequestQueue(InstructionsActivity.this);
            // Method 1 is POST, and JsonObjectRequest sends finalObj as the JSON body, shaped as
            // {"data": encrypted text}.
            Request getRequest = new JsonObjectRequest(1,
                    requestUrl,
                    finalObj,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            try{
                                JSONObject jsonObject = (JSONObject) response;
                                String dec = LocaleHelper.decrypt(jsonObject.getString("data"));
                                JSONObject result = new JSONObject(dec);
                                // A queue from Volley.newRequestQueue delivers responses on the
                                // main thread, so the TextView can be updated directly.
                                deviceKeyText.setText(result.getString("device_key"));
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                /** Passing some request headers*
                 */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            getRequest.setShouldCache(false);
            queue.add(getRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that forwards to fetchStreamUrl on the given activity instance.
     */
    public static void startStreamFetch(InstructionsActivity instructionsActivity) {
        instructionsActivity.fetchStreamUrl();
    }

    /**
     * Forwards to requestDeviceKey. The dashUrl success handler above calls it with the getlin() +
     * userInfoPath endpoint.
     */
    public static void requestDeviceKeyOf(InstructionsActivity instructionsActivity, String cString) {
        instructionsActivity.requestDeviceKey(cString);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
