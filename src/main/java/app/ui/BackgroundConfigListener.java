/*
 * Parses a Volley string response as JSON and, when it has a "back" key, loads that image URL with
 * Glide into a BackgroundTarget2, which paints the top layout of the SettingActivity it was built
 * for. The image skips both Glide's memory cache and its disk cache, so every response fetches it
 * again.
 */
package app.ui;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvaria.bobplayerdk.SettingActivity;

import org.json.JSONObject;

public class BackgroundConfigListener implements Response.Listener
{
    public SettingActivity activity;
    
    public BackgroundConfigListener(final SettingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResponse(final Object response) {
        // The cast expects the request to deliver a String, and it sits outside the try, so any
        // other type would throw from here.
        final String s = (String) response;
        if (s != null) {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                // Without a "back" key the current background is left as it is; malformed JSON or
                // a failing getString is caught and only printed.
                if (jsonObject.has("back")) {
                    ((RequestBuilder)((RequestBuilder)Glide.with(this.activity).load(jsonObject.getString("back")).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new BackgroundTarget2(this));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
