/*
 * Lets the user block or unblock live, movie and series categories shown in three side-by-side
 * lists. onCreate prepares the window and background, wires D-pad focus between the lists and
 * starts the live-category request. That request's success handler fills liveCategories and then
 * calls loadVodCategories, whose request and listener objects receive this activity. The shared
 * requestParams field is rebuilt before each request, and the live request reads it only when
 * Volley builds the body. bindCategoryLists wraps the three category vectors in adapters, and each
 * tap flips a row between blocked and allowed in PlayerCategoryDatabase.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.ui.AppConfig2;
import app.ui.CategoriesResponseListener;
import app.ui.CategoryListListener;
import app.ui.CategoryRequest;
import app.ui.ErrorLogListener;
import app.ui.HideCategoryRequest;
import app.ui.HideMobileCatErrorListener;
import app.adapters.CategoryLockAdapter;
import app.storage.PlayerCategoryDatabase;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends AppCompatActivity {
    /**
     * Read from the isTablet boolean resource in onCreate; it chooses between the tablet window
     * setup, with the action bar and system UI hidden, and the plain full-screen setup.
     */
    public boolean isTablet;
    /**
     * Category names for the live column, in the order the server returns them; bindCategoryLists
     * passes this Vector to liveAdapter.
     */
    public Vector<String> liveCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    /**
     * Form fields for the next category request. Each load method replaces the whole map, and the
     * live request's getParams reads it lazily, so whatever it holds when Volley builds that body
     * is what gets posted.
     */
    public HashMap<String,String> requestParams;
    public ListView liveList;
    public ListView vodList;
    public ListView tvSeriesList;
    public CategoryLockAdapter liveAdapter;
    public CategoryLockAdapter vodAdapter;
    public CategoryLockAdapter seriesAdapter;
    public RelativeLayout topLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_hide_mobile_cat);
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
        // The try block ensures that if Glide throws synchronously, topLayout still gets the solid
        // setting colour in the catch.
        try{
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads a drawable resource id into a CustomTarget rather than an ImageView, because
            // the image becomes the layout's background; the solid colour covers the time while it
            // loads and the case where it fails.
            Glide.with(HideMobileCatActivity.this).load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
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
            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        liveList = findViewById(R.id.tv_list_is);
        vodList = findViewById(R.id.movies_list_is);
        tvSeriesList = findViewById(R.id.tvseries_list_is);
        // Explicit D-pad focus chain across the three columns: right moves live → movies → series,
        // and left moves series → movies → live.
        liveList.setNextFocusRightId(R.id.movies_list_is);
        vodList.setNextFocusRightId(R.id.tvseries_list_is);
        tvSeriesList.setNextFocusLeftId(R.id.movies_list_is);
        vodList.setNextFocusLeftId(R.id.tv_list_is);

        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        Log.d("HideMobileCatActivity", "onCreate: load player categories");
        try {
            // These parameters are read only when the live request is sent, so they must be in
            // place before loadLiveCategories queues it.
            requestParams = new HashMap<String,String>();
            requestParams.clear();
            requestParams.put("username", AppConfig2.portalKey);
            requestParams.put("password", AppConfig2.deviceId);
            requestParams.put("action", "get_live_categories");
            loadLiveCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int code) {
                        // True when either bar is visible. For example, with code =
                        // SYSTEM_UI_FLAG_FULLSCREEN only, the hide-navigation test yields 0, so
                        // the branch runs.
                        if ((code & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (code & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable(){
                                public void run() {

                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Posts the live-category request as a URL-encoded form to serverUser + apiPathTertiary. On
     * success, the response text must be a JSON array of objects that each carry category_name;
     * the names are appended in array order and loadVodCategories runs next. A parse error
     * anywhere stops the chain, so the VOD request is not sent. Network errors are only logged.
     */
    public final void loadLiveCategories(){

        RequestQueue queue = Volley.newRequestQueue(HideMobileCatActivity.this);
        Request stringRequest = new StringRequest(Request.Method.POST,
                AppConfig2.serverUser+ AppConfig2.apiPathTertiary,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            // Cleared again inside the callback so that a repeated response
                            // replaces the list instead of appending to it.
                            liveCategories.clear();
                            // response
                            String Response = (String) response;
                            // Example: [{"category_name":"News"},{"category_name":"Sports"}]
                            // yields liveCategories = [News, Sports]. An object missing
                            // category_name throws and keeps only the names added before it.
                            JSONArray live_array_categories = new JSONArray(Response);
                            for (int i = 0; i < live_array_categories.length(); i++) {
                                JSONObject item = live_array_categories.getJSONObject(i);
                                liveCategories.add(item.getString("category_name"));
                            }
                            // Reached only after the whole array has parsed, so VOD loading
                            // depends on a successful live response.
                            loadVodCategories();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("mylog", "Volley error : " + error);
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Declares form encoding to match the key/value pairs that getParams returns.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
            @Override
            public Map<String, String> getParams() {
                // Posting parameters to server url
                if(requestParams == null){
                    // A null map makes Volley send the POST without a form body.
                    return null;
                }
                Map<String, String> params;

                // Copies requestParams at send time. Here that means username, password and
                // action=get_live_categories as set in onCreate, because loadVodCategories
                // replaces the field only after the live response arrives.
                params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }
        };
        // Uses a 10000 ms first timeout, one retry and a backoff multiplier of 1.0. Volley adds
        // timeout × multiplier before retrying, so the retry waits up to 20000 ms. Caching is
        // turned off, so every call reaches the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Sends get_series_categories to serverUser + apiPathSecondary through HideCategoryRequest,
     * where method 1 is Volley's POST. Handling of the result is left to
     * CategoriesResponseListener and ErrorLogListener, which both receive this activity.
     */
    public final void loadSeriesCategories(){
        requestParams = new HashMap<String,String>();
        requestParams.clear();
        requestParams.put("username", AppConfig2.portalKey);
        requestParams.put("password", AppConfig2.deviceId);
        requestParams.put("action", "get_series_categories");
        RequestQueue queue = Volley.newRequestQueue(HideMobileCatActivity.this);
        Request stringRequest = new HideCategoryRequest(HideMobileCatActivity.this,
                1,
                AppConfig2.serverUser+AppConfig2.apiPathSecondary,
                new CategoriesResponseListener(HideMobileCatActivity.this),
                new ErrorLogListener(HideMobileCatActivity.this)) ;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Sends get_vod_categories to serverUser + apiPathTertiary, the same endpoint the live request
     * uses, through CategoryRequest with method 1 (POST). CategoryListListener and
     * HideMobileCatErrorListener receive this activity and handle the outcome.
     */
    public final void loadVodCategories(){
        requestParams = new HashMap<String,String>();
        requestParams.clear();
        requestParams.put("username", AppConfig2.portalKey);
        requestParams.put("password", AppConfig2.deviceId);
        requestParams.put("action", "get_vod_categories");
        RequestQueue queue = Volley.newRequestQueue(HideMobileCatActivity.this);
        Request stringRequest = new CategoryRequest(HideMobileCatActivity.this,
                1,
                AppConfig2.serverUser+AppConfig2.apiPathTertiary,
                new CategoryListListener(HideMobileCatActivity.this),
                new HideMobileCatErrorListener(HideMobileCatActivity.this)) ;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Builds the three adapters over the category vectors and installs tap handlers. Each handler
     * reads the row's state from the content description of its cat_img view: "allowit" means
     * allowed, and anything else means blocked. A tap on an allowed row stores serverPass + name
     * in that list's table and shows the lock icon. A tap on a blocked row deletes that key and
     * shows the allow icon. One PlayerCategoryDatabase instance, declared final so the listeners
     * can capture it, is shared by all three handlers.
     */
    public final void bindCategoryLists(){
        try{
            final PlayerCategoryDatabase db = new PlayerCategoryDatabase(HideMobileCatActivity.this);
            liveAdapter = new CategoryLockAdapter(HideMobileCatActivity.this,R.layout.text_item24_mobile, liveCategories, "live");
            liveList.setAdapter(liveAdapter);

            liveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Defaults to allowed, and only the blocking branch switches it to lockit,
                        // so each tap flips the stored description.
                        String status = "allowit";
                         ImageView cat_img = view.findViewById(R.id.cat_img);
                         TextView cat_name = view.findViewById(R.id.cat_name);

                        // Example: a row named Sports with description allowit inserts serverPass
                        // + "Sports" into catptable, switches the icon to lock_pic and sets the
                        // description to lockit; tapping it again deletes that key and restores
                        // allowit. A null description throws here and is caught before anything
                        // changes.
                        if(cat_img.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            // Because the key is prefixed with serverPass, the same category name
                            // is stored under a different key for each serverPass value.
                            db.insertCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"catptable");
                            cat_img.setBackgroundResource(R.drawable.lock_pic);
                            status = "lockit";
                        }
                        else{
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            db.deleteCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"catptable");
                            cat_img.setBackgroundResource(R.drawable.allow_pic);
                        }
                        cat_img.setContentDescription(status);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Movie column: same toggle as the live column, but stored in movieptable.
            vodAdapter = new CategoryLockAdapter(HideMobileCatActivity.this,R.layout.text_item24_mobile, vodCategories, "vod");
            vodList.setAdapter(vodAdapter);

            vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        String status = "allowit";
                        ImageView cat_img = view.findViewById(R.id.cat_img);
                        TextView cat_name = view.findViewById(R.id.cat_name);
                        if(cat_img.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            db.insertCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"movieptable");
                            cat_img.setBackgroundResource(R.drawable.lock_pic);
                            status = "lockit";
                        }
                        else{
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            db.deleteCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"movieptable");
                            cat_img.setBackgroundResource(R.drawable.allow_pic);
                        }
                        cat_img.setContentDescription(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Series column: same toggle, stored in seriesptable.
            seriesAdapter = new CategoryLockAdapter(HideMobileCatActivity.this,R.layout.text_item24_mobile, seriesCategories, "series");
            tvSeriesList.setAdapter(seriesAdapter);

            tvSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        String status = "allowit";
                        ImageView cat_img = view.findViewById(R.id.cat_img);
                        TextView cat_name = view.findViewById(R.id.cat_name);
                        if(cat_img.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            db.insertCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"seriesptable");
                            cat_img.setBackgroundResource(R.drawable.lock_pic);

                            status = "lockit";
                        }
                        else{
                            Toast.makeText(HideMobileCatActivity.this,cat_name.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            db.deleteCategory(AppConfig2.serverPass+ cat_name.getText().toString(),"seriesptable");
                            cat_img.setBackgroundResource(R.drawable.allow_pic);
                        }
                        cat_img.setContentDescription(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
