/*
 * Shows a grid of playlist servers tied to the device's MAC address and activates the one the user
 * picks. Once content is ready it returns RESULT_OK with the extra loadtv=yes. On create it asks
 * getlins.getlin() plus AppConfig2.userInfoPath for the server list, and any failure falls back
 * through fetchDashUrl to loadAllApiData. An item with credentials runs activatePlaylist, then
 * ServerRedirectResolver, loginWithFallback, loginAccount and finally PlaylistLoader, each step
 * starting only if the one before it failed; an item without credentials goes straight to
 * PlaylistLoader. The steps share state through static AppConfig2 fields, requestParams and
 * selectedPlaylist, so each later step reads what an earlier one wrote.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

import app.adapters.ServerMobileAdapter;
import app.adapters.ServerTvAdapter;
import app.model.Category;
import app.model.Category2;
import app.model.CategoryNode;
import app.model.Channel;
import app.model.ChannelGroup;
import app.model.ChannelSection;
import app.model.ExtraInfo;
import app.model.ListItem;
import app.model.Movie;
import app.model.MovieSection;
import app.model.SeriesSection;
import app.model.ServerItem;
import app.ui.AppConfig2;
import app.ui.DeviceMac;
import app.ui.M3uParser;
import app.ui.MediaLists;
import app.ui.NetworkUtils;
import app.ui.ServerListAdapter;
import app.ui.StalkerProtocol;
import app.util.LocaleHelper;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Read from the R.bool.isTablet resource. It picks the tablet layout and adapter only when the
     * device is not a TV, and it alone decides whether immersive mode is applied and later
     * restored.
     */
    public boolean isTablet;

    /**
     * Filled at the start of onCreate. Its densityDpi goes to HomeActivity.isTvDevice every time a
     * layout or adapter has to be chosen, including inside network callbacks, so it must be set
     * before any request is sent.
     */
    public DisplayMetrics displayMetrics;
    /**
     * First address from DeviceMac, in its raw colon form. Both list requests send it as
     * mac_address; if the lookup in onCreate throws, it stays the empty string and that is what
     * gets sent.
     */
    public String macAddress = "";
    public GridView serverGrid;
    public RelativeLayout backgroundLayout;
    /**
     * Only one of tabletAdapter, tvAdapter and mobileAdapter is created in onCreate, and the other
     * two stay null. Any notifyDataSetChanged call must therefore repeat the same order used
     * there: TV first, then tablet, then mobile.
     */
    public ServerListAdapter tabletAdapter;
    public ServerTvAdapter tvAdapter;
    public ServerMobileAdapter mobileAdapter;
    /**
     * The item from the most recent click. loginAccount's error path reads its serverUrl and url,
     * so it must still be the clicked item when that fallback runs.
     */
    public ServerItem selectedPlaylist;
    /**
     * Backing list shared with whichever adapter is active. Both list responses append to it on
     * the main thread and then notify the adapter, which is how new items reach the grid.
     */
    public Vector<ServerItem> playlists = new Vector<ServerItem>();
    /**
     * selectedIndex is the grid position restored from the saved playlist name. selectedPosition
     * holds the last position reported by the item-selected listener.
     */
    public int selectedIndex =0, selectedPosition;
    public TextView notificationTitle, notificationContent;
    public String networkType = "", networkStatus = "";
    public TextView netStatusText, netTypeText, deviceKeyText, deviceIdText;
    /**
     * Static, so it refers to the view found by the most recent onCreate. networkCheckTask writes
     * to the same view.
     */
    public static ImageView netIcon;
    /**
     * Form fields sent with both login POSTs, filled by activatePlaylist with username and
     * password. While it is null, getParams returns null and the request carries no form fields.
     */
    public HashMap<String, String> requestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if it is tablet or phone.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Must be filled before setContentView, because the layout choice below depends on
        // densityDpi.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("SettingsActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(
                AppCompatActivity.UI_MODE_SERVICE);

        // The TV check wins over the tablet flag. A TV inflates activity_tv_servers, otherwise a
        // tablet gets activity_servers and a phone activity_servers_mobile. Every findViewById
        // below expects its id in whichever layout was inflated.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_tv_servers : (isTablet) ? R.layout.activity_servers : R.layout.activity_servers_mobile);

        //SET BACKGROUND
        try {
            backgroundLayout =  findViewById(R.id.top_relative_layout);
            // Glide loads the default background asynchronously into a custom target so the
            // drawable can become the layout's background rather than an ImageView's content. The
            // plain setting colour is shown while loading and again on failure.
            Glide.with(SettingsActivity.this).load(R.drawable.def_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            backgroundLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            backgroundLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            backgroundLayout.setBackground(resource);

                        }

                        // Nothing to release here; the layout keeps whatever background it already
                        // has.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

        } catch (Exception e) {
            // If building the Glide request throws, the plain setting colour is used instead.
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


// Tablets get fullscreen with the action bar hidden and, from KitKat on,
// HomeActivity.hideSystemUi. Other devices get fullscreen plus keep-screen-on instead. The
// visibility listener at the end of onCreate puts the tablet mode back when the bars reappear.
if (isTablet){getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);getWindow() .getDecorView().setSystemUiVisibility(8);ActionBar actionBar = this.getActionBar();if (actionBar != null) {actionBar.hide();}if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {HomeActivity.hideSystemUi(this);}
        }else{getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}

        TextView txtSettingsTitle = (TextView)findViewById(R.id.settings_text);
        // Reads the title font from the santor.otf asset. That asset must exist, because this call
        // is not inside a try block.
        Typeface txtTypeface=Typeface.createFromAsset(getAssets(), "santor.otf");
        txtSettingsTitle.setTypeface(txtTypeface);

// Reset to the first item. It changes only if a list response finds a server matching the saved
// playlist name.
selectedIndex = 0;
        try {
            // Both branches use the first address. macToSerial gets it with its colons escaped as
            // %3A, while macAddress keeps the colon form. An empty array throws here, which leaves
            // macAddress empty.
            String macAddresses[] = DeviceMac.getMacAddresses(this);
            if (macAddresses.length > 1) {
                StalkerProtocol.macToSerial(macAddresses[0].replace(":", "%3A"));
                macAddress = macAddresses[0];
            } else {
                macAddress = macAddresses[0];
                StalkerProtocol.macToSerial(macAddresses[0].replace(":", "%3A"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before fetchServerList, which calls LocaleHelper.encrypt on the request body.
        try{LocaleHelper.init();}catch (Exception e){e.printStackTrace();}
        // obtain grid view of the server list screen.
        serverGrid = (GridView) findViewById(R.id.server_list);

        notificationTitle = (TextView) findViewById(R.id.not_title);
        notificationContent = (TextView) findViewById(R.id.not_content);
        netStatusText = (TextView) findViewById(R.id.net_status);
        netTypeText = (TextView) findViewById(R.id.net_type);
        netIcon = (ImageView) findViewById(R.id.net_iv);
        NetworkInfo netInfo = null;
        try {
            // Reads the active network once for the labels. Wi-Fi and Ethernet each set a text and
            // a background icon; any other type leaves networkType empty and the background
            // unchanged.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = getResources().getString(R.string.wlan);
                    netIcon.setBackgroundResource(R.drawable.wifi_net);
                }
                if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = getResources().getString(R.string.lan);
                    netIcon.setBackgroundResource(R.drawable.ethernet_net);
                }
            }
            // The status label checks every network the system reports, not only the active one
            // (see isNetworkConnected). It can therefore say connected while networkType stays
            // empty.
            if (isNetworkConnected(this)) {
                networkStatus = getResources().getString(R.string.connected);
            } else {
                networkStatus = getResources().getString(R.string.not_connected);
            }
            netStatusText.setText(networkStatus);
            netTypeText.setText(networkType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // NetworkUtils decides the image drawn over the background set above. Any result other
        // than wifi or eth shows the no-network image.
        String nwStatus = NetworkUtils.getNetworkType(this);
        if (nwStatus.equalsIgnoreCase("wifi")) {
            netIcon.setImageResource(R.drawable.wifi_net);
        } else if (nwStatus.equalsIgnoreCase("eth")) {
            netIcon.setImageResource(R.drawable.ethernet_net);
        } else {

            netIcon.setImageResource(R.drawable.nonetwork);
        }

        Handler dashHandler2 = new Handler();

        // The first network poll runs after 1200 ms. networkCheckTask then posts itself again
        // until a connection appears.
        dashHandler2.postDelayed(networkCheckTask, 1200);


        // Emptied before the adapter is built, so the grid starts with no items until a list
        // response arrives.
        playlists.clear();

        // initialize adapters for grid view.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            tvAdapter = new ServerTvAdapter(this, playlists);
            serverGrid.setAdapter(tvAdapter);
            serverGrid.invalidate();
        } else if (isTablet) {
            tabletAdapter = new ServerListAdapter(this, playlists);
            serverGrid.setAdapter(tabletAdapter);
            serverGrid.invalidate();

        } else {

            mobileAdapter = new ServerMobileAdapter(this, playlists);
            serverGrid.setAdapter(mobileAdapter);
            serverGrid.invalidate();

        }

        deviceIdText = (TextView) findViewById(R.id.device_id);
        deviceKeyText = (TextView) findViewById(R.id.device_key);

        // Looked up again only to display it as the device id. Both branches show the first
        // address.
        String macAddresses[] = DeviceMac.getMacAddresses(this);
        if (macAddresses.length > 1) {
            deviceIdText.setText("" + macAddresses[0]);
        } else {
            deviceIdText.setText("" + macAddresses[0]);
        }
        // call api list
        try {
        // Starts the server-list request. Its error paths lead to fetchDashUrl and from there to
        // loadAllApiData.
        fetchServerList(getlins.getlin() + AppConfig2.userInfoPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        serverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Credentials count as missing when either field is null or is the literal
                    // string "null".
                    selectedPlaylist = playlists.get(position);
                    if (selectedPlaylist.username == null || "null".equals(selectedPlaylist.username) || selectedPlaylist.password == null || "null".equals(selectedPlaylist.password)) {
                        // no credentials: load the playlist url directly
                        showConnectingIndicator();
                        // Caches are cleared before the new playlist loads, so entries from the
                        // previous server are not mixed in with the new ones.
                        clearCaches();
                        PlaylistLoader playlistLoader = new PlaylistLoader();
                        // With no credentials, the server url is used as both serverUser and
                        // serverPass, and portalKey and deviceId are cleared. serverUser is then
                        // saved as the activated playlist name, which list responses later match
                        // to pick selectedIndex.
                        AppConfig2.serverUser = selectedPlaylist.serverUrl;
                        AppConfig2.portalKey = null;
                        AppConfig2.deviceId = null;
                        AppConfig2.serverPass = selectedPlaylist.serverUrl;
                        SharedPreferences.Editor editor = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit();
                        editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig2.serverUser);
                        editor.commit();

                        // The adapters are notified after the activated name is saved, so the grid
                        // redraws with the new state.
                        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(AppCompatActivity.UI_MODE_SERVICE), displayMetrics.densityDpi)) tvAdapter.notifyDataSetChanged();

                        else if (isTablet) tabletAdapter.notifyDataSetChanged();
                        else mobileAdapter.notifyDataSetChanged();
                        serverGrid.invalidateViews();


                        // Loads the item's url field, not serverUrl, on a background thread.
                        // PlaylistLoader.onPostExecute decides whether the activity finishes.
                        playlistLoader.execute(new String[]{selectedPlaylist.url});
                    } else {
                        // With credentials, the login goes through activatePlaylist's chain of
                        // redirect check, first login and fallbacks.
                        activatePlaylist(selectedPlaylist);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        serverGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent,
                                           View view, final int position, long id) {

                // Returning false leaves the long press unconsumed, so no long-press action
                // happens here.
                return false;
            }
        });

        serverGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Updated on every selection change in the grid; clicks are handled separately by
                // the item-click listener.
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Whenever the fullscreen flag is cleared, immersive mode is restored 2000 ms later.
        // restoreImmersiveMode only acts on tablets, so on other devices the delayed call changes
        // nothing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-enter immersive mode shortly after the bars become visible again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreImmersiveMode();
                        }
                    }, 2000);
                }
            }
        });

    }

    /**
     * Fallback for when the server list fails: it GETs AppConfig2.dashUrl and, depending on the
     * reply, calls loadAllApiData. Every branch targets getlins.getlin() plus userInfoPath; the
     * dash reply's url field and licenseKey only decide whether that request is sent. If url is
     * empty and licenseKey is null or empty, nothing further happens.
     */
    public final void fetchDashUrl() {
        try {
            // Each call builds its own RequestQueue, as every request method in this activity
            // does.
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfig2.dashUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String url;
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        // getString throws when the url key is absent. The catch below then logs
                        // it and no list request is sent.
                        url = jsonObject1.getString("url");
                        if (url != null && !url.isEmpty()) {
                            Log.d("SettingsActivity", "run: via dash...");
                            url = getlins.getlin();
                            loadApiDataFor(SettingsActivity.this, getlins.getlin() + AppConfig2.userInfoPath);
                        } else {
                            if (AppConfig2.licenseKey != null && !AppConfig2.licenseKey.isEmpty()) {
                                Log.d("SettingsActivity", "run: via fire...");
                                url = AppConfig2.licenseKey;
                                url = getlins.getlin();
                                loadApiDataFor(SettingsActivity.this, getlins.getlin() + AppConfig2.userInfoPath);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                // Even when the dash request itself fails, the list is still requested if a
                // licenseKey is configured.
                @Override
                public void onErrorResponse(VolleyError error) {
                    String url;
                    error.printStackTrace();
                    if (AppConfig2.licenseKey != null && !AppConfig2.licenseKey.isEmpty()) {
                        Log.d("SettingsActivity", "run: via fire...");
                        url = AppConfig2.licenseKey;
                        url = getlins.getlin();
                        loadApiDataFor(SettingsActivity.this, getlins.getlin() + AppConfig2.userInfoPath);
                    }
                }
            });
            // Caching is off, so each call reaches the server instead of reusing a stored reply.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs M3uParser over a playlist url off the main thread. doInBackground returns an empty
     * string on success and "error" on an exception, but onPostExecute does not read that value.
     * It judges the load only by whether MediaLists has any favorite, recent or history entries
     * after the parse.
     */
    public class PlaylistLoader extends AsyncTask {

        public Map<String, String> headers = new HashMap<>();

        @Override
        public Object doInBackground(Object[] urls) {
            try{

                M3uParser parser=new M3uParser();
                // The Object[] from execute is cast to String[]. Callers pass a one-element String
                // array, so only index 0 is read.
                parser.makeHttpRequest(((String[])urls)[0], "GET", headers);
                return"";
            }catch (Exception e){e.printStackTrace();return"error";}
        }

        @Override
        public void onPostExecute(final Object result) {
            try {
                hideConnectingIndicator();
                // If all three lists are empty, the load counts as failed: the error toast is
                // shown and the activity stays open so the user can pick another server.
                if (MediaLists.favoriteEntries.size() == 0 && MediaLists.recentEntries.size()==0&& MediaLists.historyEntries.size()==0) {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.playlist_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.playlist_successfully_added), Toast.LENGTH_LONG).show();

                    try {
                        // RESULT_OK with loadtv=yes is the same result both login paths set before
                        // finishing.
                        Intent intent = new Intent();
                        intent.putExtra("loadtv", "yes");
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                hideConnectingIndicator();
                e2.printStackTrace();
            }
        }
    }

    /**
     * Empties every static lookup and list in the model classes and in MediaLists, so a newly
     * chosen server starts from nothing. It is called before each activation and before the
     * PlaylistLoader fallback. If one clear throws, the collections after it in this list are left
     * as they were.
     */
    public final void clearCaches() {
        try {
            Category.categoriesById.clear();
            Channel.channelsByName.clear();
            SeriesSection.seriesSectionsById.clear();
            Movie.moviesById.clear();
            ExtraInfo.seriesById.clear();
            Category2.byId.clear();
            MediaLists.clearAll();
            MediaLists.favoriteEntries.clear();
            MediaLists.favoriteKeys.clear();
            ListItem.itemsByName.clear();
            ChannelSection.sectionsById.clear();
            MediaLists.recentEntries.clear();
            MediaLists.recentKeys.clear();
            MovieSection.sectionsById.clear();
            MediaLists.historyEntries.clear();
            MediaLists.historyKeys.clear();
            ChannelGroup.groupsById.clear();
            CategoryNode.nodesById.clear();

        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * First login attempt, made against the redirect target or the unchanged server url. It POSTs
     * requestParams as a form to url plus apiPathMain with a 3000 ms timeout and one retry;
     * Volley's default backoff multiplier of 1 makes the retry wait 6000 ms. On a network error it
     * resets serverUser and serverPass to deviceToken, which activatePlaylist set to the original
     * serverUrl, and calls loginAccount with that value.
     */
    public final void loginWithFallback(String url){
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                url + AppConfig2.apiPathMain,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String serverName = "";

                JSONObject jsonObject;
                try {

                    // Shown again here because an earlier step may have hidden it. Each early
                    // return below hides it before leaving.
                    showConnectingIndicator();

                    JSONObject jObject = new JSONObject(response);
                    // A reply without user_info, or one that is not JSON, stops the login quietly:
                    // the indicator is hidden, no toast appears and the activity stays open.
                    jsonObject = jObject.getJSONObject("user_info");
                    try {
                        JSONObject server_info = jObject.getJSONObject("server_info");
                        String protocol = server_info.getString("server_protocol");
                        if (protocol.equals("http")) {AppConfig2.serverHost= "http://" + server_info.getString("url") + ":" + server_info.getString("port");} else if (protocol.equals("https")) {AppConfig2.serverHost = "https://" + server_info.getString("url") + ":" + server_info.getString("https_port");} else {AppConfig2.serverHost = "http://" + server_info.getString("url") + ":" + server_info.getString("port");}AppConfig2.timeZone = server_info.getString("timezone");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e) {
                    hideConnectingIndicator();
                    e.printStackTrace();
                    return;
                }

                // auth equal to "0" is checked before status, so a rejected login reports wrong
                // credentials even if the account has also expired. A missing auth or status key
                // ends the login silently in the catch.
                try {if (jsonObject.getString("auth").equals("0")) {
                    hideConnectingIndicator();
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                    return;
                } else if (jsonObject.getString("status").equalsIgnoreCase("Expired")) {
                    hideConnectingIndicator();
                    Toast.makeText(SettingsActivity.this,  getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                    return;

                }
                    Toast.makeText(SettingsActivity.this,  getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                } catch (Exception uInfoError2) {
                    hideConnectingIndicator();
                    uInfoError2.printStackTrace();
                    return;
                }

                // An exp_date that is present but null is stored as Unlimited. Otherwise it is
                // read as Unix seconds and formatted with the pattern EEEE dd, MMM yyyy. The
                // result is stored in M3UPreferences under the current serverUser. Without an
                // exp_date key nothing is stored and lastUser becomes the empty string.
                try {if (jsonObject.has("exp_date")) {
                    if (jsonObject.isNull("exp_date")) {
                        SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences",MODE_PRIVATE).edit();
                        editor.putString(AppConfig2.serverUser, "Unlimited");
                        editor.commit();
                        serverName = "Unlimited";

                    } else {
                        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                        // Calendar takes milliseconds, so the seconds are multiplied by 1000; for
                        // example, 90 seconds becomes 90000. A non-numeric value throws here,
                        // which skips the adapter refresh and the lastUser update, but the
                        // activity still finishes below.
                        cal.setTimeInMillis(Long.parseLong(jsonObject.getString("exp_date")) * 1000);
                        serverName = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                        SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences",MODE_PRIVATE).edit();
                        editor.putString(AppConfig2.serverUser, serverName);
                        editor.commit();
                    }
                }

                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(AppCompatActivity.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        tvAdapter.notifyDataSetChanged();
                    } else if (isTablet) {
                        tabletAdapter.notifyDataSetChanged();
                    }else{mobileAdapter.notifyDataSetChanged();}
                    serverGrid.invalidateViews();
                    // userName takes portalKey, which activatePlaylist set to the item's username.
                    AppConfig2.userName = AppConfig2.portalKey;
                    AppConfig2.lastUser = serverName;
                } catch (Exception expDtError) {expDtError.printStackTrace();}

                // Reached whenever user_info parsed and the auth and status checks passed, even if
                // the expiry step failed.
                try {
                    hideConnectingIndicator();

                    try{
                        Intent intent = new Intent();
                        intent.putExtra("loadtv", "yes");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    catch (Exception e3) {
                        e3.printStackTrace();
                    }


                } catch (Exception e2) {
                    hideConnectingIndicator();
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network failure or timeout, the login falls back to the server url kept in
                // deviceToken. This undoes any redirect target that ServerRedirectResolver had
                // written.
                hideConnectingIndicator();
                AppConfig2.serverUser = AppConfig2.deviceToken;
                AppConfig2.serverPass = AppConfig2.deviceToken;
                loginAccount(AppConfig2.serverPass);
            }
        }) {
            // Copies requestParams into a fresh map on every call. A null return makes Volley send
            // no form body.
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key,requestParams.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Declares the body as URL-encoded form data, matching the map that getParams
                // returns.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Second login attempt, against the original server url. Request, parsing and success handling
     * are the same as in loginWithFallback, but it uses a 10000 ms timeout and two retries; with
     * Volley's default multiplier of 1, the attempts wait 10000, 20000 and 40000 ms. If this also
     * fails, the error listener drops the credentials and loads selectedPlaylist.url as a plain
     * playlist through PlaylistLoader.
     */
    public final void loginAccount(String url){

RequestQueue requestQueue = Volley.newRequestQueue(this);
StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url + AppConfig2.apiPathMain,
        new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
        String serverName = "";

        JSONObject jsonObject;
        try {

            // From here to the end of onResponse the code is the same as loginWithFallback's, so
            // the two must be changed together.
            showConnectingIndicator();

            JSONObject jObject = new JSONObject(response);
            jsonObject = jObject.getJSONObject("user_info");
            try {
                JSONObject server_info = jObject.getJSONObject("server_info");
                String protocol = server_info.getString("server_protocol");
                if (protocol.equals("http")) {AppConfig2.serverHost= "http://" + server_info.getString("url") + ":" + server_info.getString("port");} else if (protocol.equals("https")) {AppConfig2.serverHost = "https://" + server_info.getString("url") + ":" + server_info.getString("https_port");} else {AppConfig2.serverHost = "http://" + server_info.getString("url") + ":" + server_info.getString("port");}AppConfig2.timeZone = server_info.getString("timezone");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            hideConnectingIndicator();
            e.printStackTrace();
            return;
        }

        try {if (jsonObject.getString("auth").equals("0")) {
            hideConnectingIndicator();
            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
            return;
        } else if (jsonObject.getString("status").equalsIgnoreCase("Expired")) {
            hideConnectingIndicator();
            Toast.makeText(SettingsActivity.this,  getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
            return;

        }
            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
        } catch (Exception uInfoError2) {
            hideConnectingIndicator();
            uInfoError2.printStackTrace();
            return;
        }

        try {if (jsonObject.has("exp_date")) {
            if (jsonObject.isNull("exp_date")) {
                SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences",MODE_PRIVATE).edit();
                editor.putString(AppConfig2.serverUser, "Unlimited");
                editor.commit();
                serverName="Unlimited";

            } else {
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTimeInMillis(Long.parseLong(jsonObject.getString("exp_date")) * 1000);
                serverName = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences",MODE_PRIVATE).edit();
                editor.putString(AppConfig2.serverUser, serverName);
                editor.commit();
            }
        }

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(AppCompatActivity.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                tvAdapter.notifyDataSetChanged();
            } else if (isTablet) {
                tabletAdapter.notifyDataSetChanged();
            }else{mobileAdapter.notifyDataSetChanged();}
            serverGrid.invalidateViews();
            AppConfig2.userName = AppConfig2.portalKey;
            AppConfig2.lastUser = serverName;
        } catch (Exception expDtError) {expDtError.printStackTrace();}

        try {
            hideConnectingIndicator();

            try{
                Intent intent = new Intent();
                intent.putExtra("loadtv", "yes");
                setResult(RESULT_OK, intent);
                finish();
            }
            catch (Exception e3) {
                e3.printStackTrace();
            }


        } catch (Exception e2) {
            hideConnectingIndicator();
            e2.printStackTrace();
        }
    }
}, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            // Last fallback. It clears the caches, activates the server url without portalKey or
            // deviceId, and loads the item's playlist url, exactly as a click on an item without
            // credentials does. It relies on selectedPlaylist still being the clicked item.
            showConnectingIndicator();
            clearCaches();

            AppConfig2.serverUser = selectedPlaylist.serverUrl;
            AppConfig2.portalKey = null;
            AppConfig2.deviceId = null;
            AppConfig2.serverPass = selectedPlaylist.serverUrl;
            SharedPreferences.Editor editor4 = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit();
            editor4.putString("Server_Activated_Playlist_Pref_Name", AppConfig2.serverUser);
            editor4.commit();

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(AppCompatActivity.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                tvAdapter.notifyDataSetChanged();
            } else if (isTablet) {
                tabletAdapter.notifyDataSetChanged();
            }else{mobileAdapter.notifyDataSetChanged();}
            serverGrid.invalidateViews();


            new PlaylistLoader().execute(new String[]{selectedPlaylist.url});

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}) {
    @Override
    public Map<String, String> getParams() {
        if (requestParams == null) return null;
        Map<String, String> params = new HashMap<String, String>();
        for (String key : requestParams.keySet()) {
            params.put(key,requestParams.get(key));
        }

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
};

stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        10000, 2,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
stringRequest.setShouldCache(false);
requestQueue.add(stringRequest);

    }

    /**
     * Opens InstructionsActivity; no result is expected back from it.
     */
    public void addAccount(View view) {
    Intent i = new Intent(this, InstructionsActivity.class);
    startActivity(i);
}


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * These static forwarders let the anonymous Volley and AsyncTask callbacks reach the instance
     * methods through an explicit activity reference.
     */
    public static void loadApiDataFor(SettingsActivity settingsActivity, String s) {
        settingsActivity.loadAllApiData(s);
    }

    public static void retryFetchDashUrl(SettingsActivity settingsActivity) {
        settingsActivity.fetchDashUrl();
    }

    /**
     * Resolves a possible 301/302 redirect of the server url off the main thread. It then starts
     * loginWithFallback on the main thread, with either the redirect target or the unchanged
     * serverUser.
     */
    public class ServerRedirectResolver extends AsyncTask {

        @Override
        public Object doInBackground(Object[] urls) {
            try {
                // On an exception, null is returned. onPostExecute then throws on the comparison,
                // and its catch only hides the indicator, so no login starts.
                return resolveRedirect(((String[]) urls)[0]);
            }catch(Exception e){e.printStackTrace();return null;}
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                String newUrl = (String) result;
                // a redirect to the search engine's home page is not a usable server
                if (newUrl != "" && !newUrl.equalsIgnoreCase("https://www.google.com:443") && !newUrl.equalsIgnoreCase("http://www.google.com:80") && !newUrl.equalsIgnoreCase("https://www.google.com") && !newUrl.equalsIgnoreCase("http://www.google.com")) {
                    AppConfig2.serverUser = newUrl;
                    AppConfig2.serverPass = newUrl;
                    loginAccountFor(SettingsActivity.this, newUrl);
                } else {
                    loginAccountFor(SettingsActivity.this, AppConfig2.serverUser);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideConnectingIndicator();
            }
        }
    }


    public static void loginAccountFor(SettingsActivity settingsActivity, String s) {
        settingsActivity.loginWithFallback(s);
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, even one that is
     * not the active network. A null manager or a null array gives false.
     */
    public boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfoArr = cm.getAllNetworkInfo();
            if (netInfoArr != null) {
                for (int i = 0; i < netInfoArr.length; i++) {
                    if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The activity's resources are resolved through the context that LocaleHelper.wrap
        // returns, which is set up before any view is inflated.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    // Returns scheme, host and port of a 301/302 redirect target, or "" when there is none.
    public String resolveRedirect(String str) {
        HttpURLConnection httpc;
        try {

            // A value without a scheme is treated as http so that URL can parse it.
            if (!str.startsWith("http://") && !str.startsWith("https://")) {
                str = "http://" + str;
            }

            URL url = new URL(str);

            httpc = (HttpURLConnection) url.openConnection();
            httpc.setRequestMethod("GET");
            httpc.setReadTimeout(5000);
            httpc.setConnectTimeout(5000);
            // Redirects are not followed for this connection, so the 301/302 status and its
            // Location header stay visible. Any other status, or any exception, ends with the
            // empty string.
            httpc.setInstanceFollowRedirects(false);
            HttpURLConnection.setFollowRedirects(true);

            int response = httpc.getResponseCode();

            if (response == 301 || response == 302) {
                str = httpc.getHeaderField("Location");
                URL newURL = new URL(str);

                if (str.startsWith("http://")) {
                    if (newURL.getPort() == -1) {
                        str = "http://" + newURL.getHost() + ":80";
                    } else {
                        str = "http://" + newURL.getHost() + ":" + newURL.getPort();
                    }


                } else {
                    if (newURL.getPort() == -1) {
                        str = "https://" + newURL.getHost() + ":443";
                    } else {
                        str = "https://" + newURL.getHost() + ":" + newURL.getPort();
                    }

                }

                return str;
            }


        } catch(Exception e){e.printStackTrace();}
return"";
    }

    public void hideConnectingIndicator() {

            try {
                // If the inflated layout lacks the indicator, the resulting exception is caught
                // and logged.
                findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
            } catch (Exception e) {

                e.printStackTrace();
            }
    }


    /**
     * Activates a playlist that has credentials. It clears the caches; writes the server url into
     * serverUser, serverPass and deviceToken (the url loginWithFallback falls back to); writes the
     * username into portalKey and the password into deviceId; and saves the activated name.
     * loggedIn is set as soon as the chain starts, before any login reply arrives.
     */
    public final void activatePlaylist(ServerItem selectedPlaylist) {
try {
    showConnectingIndicator();
    clearCaches();
    AppConfig2.serverUser = selectedPlaylist.serverUrl;
    AppConfig2.portalKey = selectedPlaylist.username;
    AppConfig2.deviceId = selectedPlaylist.password;
    AppConfig2.serverPass = selectedPlaylist.serverUrl;
    AppConfig2.deviceToken = selectedPlaylist.serverUrl;
    SharedPreferences.Editor editor4 = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit();
    editor4.putString("Server_Activated_Playlist_Pref_Name", AppConfig2.serverUser);
    editor4.commit();
    // A fresh map on each activation, so fields from an earlier selection never reach this login's
    // form.
    requestParams = new HashMap<>();
    requestParams.clear();
    requestParams.put("username", AppConfig2.portalKey);
    requestParams.put("password", AppConfig2.deviceId);
    // executeOnExecutor with THREAD_POOL_EXECUTOR runs the redirect check in parallel, instead of
    // queueing it behind other AsyncTasks on the default serial executor.
    new ServerRedirectResolver().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AppConfig2.serverUser});

AppConfig2.loggedIn = true;
}catch (Exception w){
    w.printStackTrace();
    hideConnectingIndicator();
}
    }

    /**
     * Requests the server list for this device. The body holds mac_address, app_type and version;
     * it is passed through LocaleHelper.encrypt and posted as the data field. The reply's data
     * field goes through LocaleHelper.decrypt and must contain a urls array. Any failure, whether
     * a network error or a parse error, calls retryFetchDashUrl.
     */
    public final void fetchServerList(final String url) {
        try {

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("mac_address", macAddress);
            jsonRequest.put("app_type", AppConfig2.platformName);
            jsonRequest.put("version", AppConfig2.appVersion);
            String enReq = LocaleHelper.encrypt(jsonRequest);

            JSONObject encReq = new JSONObject();
            encReq.put("data", enReq);

            showConnectingIndicator();

            RequestQueue requestQueue = Volley.newRequestQueue(this);

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, encReq, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hideConnectingIndicator();
                        String decResponse = response.getString("data");
                        String deResponse = LocaleHelper.decrypt(decResponse);

                        JSONObject jsonObject = new JSONObject(deResponse);
                        JSONArray jsonArray = jsonObject.getJSONArray("urls");

                        try {
                            // notification, expire_date and device_key are optional. Each one sits
                            // in its own try, so a missing key skips only that field.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("notification");
                            String title = jsonObject1.getString("title");
                            String content = jsonObject1.getString("content");
                            notificationTitle.setText(title);
                            notificationContent.setText(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{AppConfig2.customHeader = jsonObject.getString("expire_date");
                        Log.d("SettingsActivity", "onResponse:::: " + AppConfig2.customHeader);
                        }catch (Exception eDate){eDate.printStackTrace();}

                        try {
                            deviceKeyText.setText(jsonObject.getString("device_key"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Restores the highlighted item: the last server whose serverUrl equals
                        // the saved activated name wins. For example, if items 1 and 3 both match,
                        // selectedIndex ends at 3. With no saved name or no match, it keeps its
                        // earlier value.
                        SharedPreferences prefs = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
                        String playlistName = prefs.getString("Server_Activated_Playlist_Pref_Name", "");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Items are appended to whatever playlists already holds; nothing here
                            // removes earlier entries.
                            ServerItem serverItem = ServerItem.parse(jsonArray.getJSONObject(i));
                            playlists.add(serverItem);
                            if (playlistName != null && !playlistName.isEmpty()) {
                                if (serverItem.serverUrl.equals(playlistName)) {
                                    selectedIndex = i;
                                }
                            }
                        }

                        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(AppCompatActivity.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                            tvAdapter.notifyDataSetChanged();
                        } else if (isTablet) {
                            tabletAdapter.notifyDataSetChanged();
                        }else{mobileAdapter.notifyDataSetChanged();}

                        serverGrid.invalidateViews();
                        // Focus goes to the grid before setSelection, so key navigation starts on
                        // the restored item.
                        serverGrid.requestFocus();
                        serverGrid.setSelection(selectedIndex);

                    } catch (Exception e) {
                        // A reply that cannot be decrypted, or that lacks urls, is handled like a
                        // network error and passed to the dash fallback.
                        retryFetchDashUrl(SettingsActivity.this);
                        hideConnectingIndicator();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    retryFetchDashUrl(SettingsActivity.this);
                    error.printStackTrace();
                    hideConnectingIndicator();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            objectRequest.setShouldCache(false);
            requestQueue.add(objectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and response handling as fetchServerList, reached only through fetchDashUrl.
     * The differences are a 9000 ms timeout with one retry (18000 ms on the retry with Volley's
     * default backoff) and no further fallback: any failure just hides the indicator.
     */
    public final void loadAllApiData(final String url) {
        try{

                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("mac_address", macAddress);
                jsonRequest.put("app_type", AppConfig2.platformName);
                jsonRequest.put("version", AppConfig2.appVersion);

                String enReq = LocaleHelper.encrypt(jsonRequest);

                JSONObject encReq = new JSONObject();
                encReq.put("data", enReq);

                Log.d("SettingsActivity", "loadAllApiData: "+url);
                Log.d("SettingsActivity", "loadAllApiData: "+jsonRequest.toString());
                Log.d("SettingsActivity", "loadAllApiData: "+enReq.toString());
                Log.d("SettingsActivity", "loadAllApiData: "+encReq.toString());
                showConnectingIndicator();

                RequestQueue requestQueue = Volley.newRequestQueue(this);

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, encReq, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hideConnectingIndicator();
                            String decResponse = response.getString("data");
                            String deResponse = LocaleHelper.decrypt(decResponse);

                            JSONObject jsonObject = new JSONObject(deResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("urls");

                            try {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("notification");
                                String title = jsonObject1.getString("title");
                                String content = jsonObject1.getString("content");
                                notificationTitle.setText(title);
                                notificationContent.setText(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                AppConfig2.customHeader = jsonObject.getString("expire_date");
                                Log.d("SettingsActivity", "onResponse:::: " + AppConfig2.customHeader);
                            }catch (Exception eDate){eDate.printStackTrace();}
                            try {
                                deviceKeyText.setText(jsonObject.getString("device_key"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SharedPreferences prefs = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
                            String playlistName = prefs.getString("Server_Activated_Playlist_Pref_Name", "");
                            // Appends to the same playlists Vector that fetchServerList fills, and
                            // picks the selection by the same last-match rule.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ServerItem serverItem = ServerItem.parse(jsonArray.getJSONObject(i));
                                playlists.add(serverItem);
                                if (playlistName != null && !playlistName.isEmpty()) {
                                    if (serverItem.serverUrl.equals(playlistName)) {
                                        selectedIndex = i;
                                    }
                                }
                            }

                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(AppCompatActivity.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                tvAdapter.notifyDataSetChanged();
                            } else if (isTablet) {
                                tabletAdapter.notifyDataSetChanged();
                            }else{mobileAdapter.notifyDataSetChanged();}

                            serverGrid.invalidateViews();
                            serverGrid.requestFocus();
                            serverGrid.setSelection(selectedIndex);

                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();


                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                        hideConnectingIndicator();

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

                objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        9000, 1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                objectRequest.setShouldCache(false);
                requestQueue.add(objectRequest);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


    // Polls every 1.2 s until a network is connected, then updates the network icon.
    public Runnable networkCheckTask = new Runnable() {
        @Override
        public void run() {
            // Checks through the application context. Each offline pass posts itself again through
            // a new Handler; the first online pass sets the icon and stops, so a connection lost
            // later is not tracked.
            boolean isOnline = isNetworkConnected(getApplication());
            if (!isOnline) {
                Handler dashHandler1 = new Handler();
                dashHandler1.postDelayed(SettingsActivity.this.networkCheckTask, 1200);
            }
            if (isOnline) {
                String nwStatus = NetworkUtils.getNetworkType(SettingsActivity.this);
                if (nwStatus.equalsIgnoreCase("wifi")) {
                    netIcon.setImageResource(R.drawable.wifi_net);
                } else if (nwStatus.equalsIgnoreCase("eth")) {
                    netIcon.setImageResource(R.drawable.ethernet_net);
                } else {

                    netIcon.setImageResource(R.drawable.nonetwork);
                }
            }
        }
    };

    /**
     * Only tablets re-enter immersive mode; phones and TVs keep the bars as the system shows them.
     */
    public void restoreImmersiveMode() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    public void showConnectingIndicator() {
            try {
                // If the inflated layout lacks the indicator, the exception is caught and logged,
                // as in hideConnectingIndicator.
                findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
            } catch (Exception e) {

                e.printStackTrace();
            }

}
}
