/*
 * Runs the app's home screen: it picks a phone, tablet or TV layout and shows a looping six-entry
 * menu, a clock and a network icon. Once a network is up, it registers the device by posting its
 * MAC address, app type and version in encrypted form to a user-info endpoint. The decrypted reply
 * carries an expiry date and a list of playlists. An expired account is sent to
 * SubscriptionActivity; otherwise one playlist is chosen and is either logged into as a
 * username/password portal, through a chain of fallbacks, or loaded as an M3U list. Portal content
 * is fetched on demand, categories first and streams second, into static caches in the model
 * classes before a player or browser activity opens. Shared state lives in this activity's public
 * fields, above all requestParams, and in AppConfig2's static fields, where null portalKey and
 * deviceId mark M3U mode; a Firebase listener and an update check can also download and install a
 * matching package.
 */
package com.dalvaria.bobplayerdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.adapters.ModuleAdapter;
import app.adapters.ModuleMobileAdapter;
import app.model.Category;
import app.model.Category2;
import app.model.CategoryNode;
import app.model.Channel;
import app.model.ChannelGroup;
import app.model.ChannelSection;
import app.model.ExtraInfo;
import app.model.ListItem;
import app.model.LiveChannel;
import app.model.Movie;
import app.model.MovieSection;
import app.model.SeriesSection;
import app.model.ServerItem;
import app.recycler.click.ItemClickSupport;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.SecondSharedInstanceHolder;
import app.storage.SharedInstanceHolder;
import app.ui.AesDecryptTask;
import app.ui.AppConfig2;
import app.ui.BackgroundTarget;
import app.ui.ConfigHolder;
import app.ui.DeviceMac;
import app.ui.M3uParser;
import app.ui.MediaLists;
import app.ui.NetworkUtils;
import app.ui.StalkerProtocol;
import app.util.LocaleHelper;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.TvBoxIjkTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcTvPlayerActivity;
import com.dalvaria.bobplayerdk.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.bobplayerdk.M3uTv.M3uClassicIjkMobileActivity;
import com.dalvaria.bobplayerdk.M3uTv.M3uClassicVlcMobileActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesMobileActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesMobileActivity;
import com.dalvaria.bobplayerdk.OldLiveTv.OIjkTvPlayerActivity;
import com.dalvaria.bobplayerdk.OldLiveTv.ONExoTvPlayerActivity;
import com.dalvaria.bobplayerdk.OldLiveTv.ONIjkTvPlayerActivity;
import com.dalvaria.bobplayerdk.OldLiveTv.ONVlcTvPlayerActivity;
import com.dalvaria.bobplayerdk.OldLiveTv.OVlcTvPlayerActivity;
import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileLivePlayerActivity;
import com.playsupremetvapk.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity owns the menu and every network step that leads to content. The anonymous
 * listeners, the inner AsyncTask classes and the static forwarders below all read and write its
 * public fields. Everything runs on the main thread except the doInBackground bodies and Volley's
 * own network work.
 */
public class HomeActivity extends AppCompatActivity implements AesDecryptTask.Callback {
    /**
     * Download address of the update package, set by the Firebase listener or by checkForUpdate.
     * It is read again when permission result 4123 arrives, so it must be assigned before the
     * permission request goes out.
     */
    public String apkUrl = "";
    /**
     * Read from the isTablet boolean during creation. Together with isTvDevice it picks the
     * layout, the menu adapter and the set of content activities: TV and tablet share one set,
     * phones use another.
     */
    public boolean isTablet;
    /**
     * Static, filled in onCreate with the default display's size in pixels, and left in place
     * after this activity is gone.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Form fields for the next portal POST. Each step replaces the whole map with username,
     * password and usually an action before queuing its request. The request's getParams copies
     * whatever map this field holds when Volley builds the body, not when the request is queued. A
     * step that swaps the map before an earlier request has been sent therefore changes what that
     * earlier request carries.
     */
    public HashMap<String, String> requestParams;
    /**
     * Text view that showLoadingMessage writes into; it may be null if the layout lacks it, and
     * showLoadingMessage checks for that.
     */
    public TextView connectingMsg;
    /**
     * Registered in onCreate for the screen-on broadcast. Each time the screen turns on, it starts
     * a fresh HomeActivity in a new task that replaces this one, so the whole start-up sequence,
     * registration included, runs again.
     */
    public BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                Log.d("HomeActivity", "onReceive: screen off ho gai...");
                try {
                    Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
                    // CLEAR_TASK only works together with NEW_TASK; it finishes every activity
                    // already in the task, this one included, before the new instance starts.
                    restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    HomeActivity.this.startActivityForResult(restartIntent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public TextView usernameText, expiryText;
    public ImageView connectionIcon;
    public String deviceKey = "";
    /**
     * Refreshes the clock labels and reposts itself every 20 seconds. Setting destroyed ends the
     * chain, but a run already queued at that moment still updates the labels once more and then
     * stops.
     */
    public Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                // The pattern pairs a 24-hour hour with an AM/PM marker, so 14:05 shows as "14:05
                // PM" and 09:30 as "09:30 AM".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm a");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                String shown_time = simpleDateFormat.format(calendar.getTime());
                String shown_date = simpleDateFormat1.format(calendar.getTime());
                showTime.setText(shown_time);
                showDate.setText(shown_date);
                if (!destroyed) {
                    // A Handler created on the main thread posts back to the main thread, which is
                    // what lets the next run touch the text views.
                    new Handler().postDelayed(timeRunnable, 20000);
                }
            } catch (Exception ignored) {
                Log.d("Lorin", "Exception in setTime");
            }
        }
    };
    public TextView showDate, showTime;
    /**
     * Polls every 800 ms until some network reports CONNECTED. After that it calls startDataSync
     * once, and only if the activity is in the foreground at that moment. If the activity was
     * paused right then, nothing reposts, so this instance does not start registration again.
     */
    public Runnable checkReadyRunnable = new Runnable() {
        @Override
        public void run() {
            boolean ready = isNetworkConnected(getApplication());
            if (!ready) {
                new Handler().postDelayed(checkReadyRunnable, 800);
            }
            if (ready) {
                Log.d("HomeActivity", "can start: " + isActive);
                if (isActive) {
                    startDataSync();
                }
            }
        }
    };
    /**
     * True for three seconds after a first Back press; a second press inside that window exits the
     * app.
     */
    public Boolean backPressed = false;
    /**
     * Ends the whole process, not just this activity. onBackPressed posts it 1.5 seconds after
     * finish.
     */
    public Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Filled in onCreate before any menu action can run. Every isTvDevice call reads densityDpi
     * from it, so it must be set before the first click.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Set in onDestroy, and also by the Firebase listener when an update is due. It stops the
     * clock loop and stops handleExpiryResponse from picking the first playlist on its own.
     */
    public boolean destroyed = false;
    /**
     * Set in onCreate and onResume, cleared in onPause and onDestroy. checkReadyRunnable only
     * starts registration while it is true. The first-run branch clears it so an activity that is
     * about to finish does not register.
     */
    public boolean isActive;
    /**
     * Root layout whose background applyDefaultBackground and the remote background loader
     * replace.
     */
    public ConstraintLayout topLayout;
    /**
     * Handles the Wi-Fi and connectivity broadcasts registered in onCreate. It maps
     * NetworkUtils.getNetworkType to an icon: "wifi" and "eth" are matched ignoring case, and any
     * other non-null type shows the no-network icon. A null type or a missing icon view leaves the
     * icon as it was.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String type = NetworkUtils.getNetworkType(HomeActivity.this);
                if (type != null && connectionIcon != null) {
                    if (type.equalsIgnoreCase("wifi")) {
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                    } else if (type.equalsIgnoreCase("eth")) {
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                    } else {
                        connectionIcon.setImageResource(R.drawable.nonetwork);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isNetworkConnected(HomeActivity.this);
        }
    };
    /**
     * First MAC address found in onCreate, or empty if none could be read. It is the device
     * identity sent, encrypted, in every user-info request.
     */
    public String macAddress = "";
    /**
     * The running update download. The Cancel button in its dialog cancels whatever task this
     * field holds, so callers assign it before calling execute.
     */
    public ApkDownloadTask downloadTask = null;
    /**
     * Written by ApkDownloadTask on its worker thread as the external storage download folder,
     * ending in a slash. installApk appends app.apk to it, so a download must have set it before
     * installApk runs.
     */
    public String apkDirPath = "";
    /**
     * Copied from the bobp_domain child of the Firebase Data node. While it is null or empty,
     * retryRunnable keeps waiting instead of calling loadAllData.
     */
    public String firebaseDomain;
    /**
     * Number of retryRunnable runs since the last restartFirebaseCheck; it limits how long that
     * fallback waits for the Firebase domain.
     */
    public int retryCount = 0;
    /**
     * Last fallback in the registration chain, started by restartFirebaseCheck. It waits in
     * one-second steps for firebaseDomain. Counting from zero, it reposts while retryCount is 0 to
     * 4 and increments after each run, so it runs at most six times, about six seconds, before
     * stopping silently. As soon as the domain is known it calls loadAllData, which has no further
     * fallback of its own.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (firebaseDomain != null && !firebaseDomain.isEmpty()) {
                    Log.d("HomeActivity", "run: via firebase...");
                    getlins.getlin();
                    loadAllDataStatic(HomeActivity.this, getlins.getlin() + AppConfig2.userInfoPath);
                } else {
                    if (retryCount < 5)
                        new Handler().postDelayed(retryRunnable, 1000);
                }
                retryCount++;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };
    /**
     * Default Firebase database instance; onCreate sets it and builds dbReference from it.
     */
    public FirebaseDatabase firebaseDatabase;
    /**
     * Points at the Data child. It is kept so onDestroy can detach firebaseListener from the same
     * reference.
     */
    public DatabaseReference dbReference;
    /**
     * Receives the whole Data node once when it is attached and again on every later change, so an
     * update flag or domain set on the server takes effect while this screen is open.
     */
    public ValueEventListener firebaseListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                // An update is only considered when both the update flag and its download address
                // are present. bobp_ver is read alongside them for the version comparison.
                if (dataSnapshot.hasChild("bobp_isupdate") && dataSnapshot.hasChild("bobp_url")) {
                    String isUpdate = dataSnapshot.child("bobp_isupdate").getValue(String.class);
                    apkUrl = dataSnapshot.child("bobp_url").getValue(String.class);
                    String updatedVersion = dataSnapshot.child("bobp_ver").getValue(String.class);
                    if (isUpdate.equalsIgnoreCase("yes")) {
                        // Versions are compared as floats: an installed 2.5 against a remote 2.6
                        // starts a download, while a remote 2.5 or lower does nothing.
                        if (Float.parseFloat(AppConfig2.appVersion) < Float.parseFloat(updatedVersion)) {
                            // Marks the screen as ending, which stops the clock loop and the
                            // automatic first-playlist choice while the update takes over.
                            destroyed = true;
                            if (hasStoragePermission()) {
                                downloadTask = new ApkDownloadTask(HomeActivity.this);
                                downloadTask.execute(new String[]{apkUrl});
                            } else {
                                // Without storage access the download is deferred; permission
                                // result 4123 starts it with the apkUrl stored above.
                                requestStoragePermission();
                            }
                        }
                    } else {
                        Log.d("HomeActivity", "onDataChange: No From FireBase...");
                    }

                }
                // The domain is read independently of the update fields, so it can be set even
                // when no update is offered.
                if (dataSnapshot.hasChild("bobp_domain")) {
                    firebaseDomain = dataSnapshot.child("bobp_domain").getValue(String.class);
                    // The same value is also published as AppConfig2.licenseKey for other code to
                    // read.
                    AppConfig2.licenseKey = firebaseDomain;
                    Log.d("HomeActivity", "google is ready...");
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i("HomeActivity", "FireBase Database cancelled");
        }
    };
    /**
     * Rebuilt by SaveCategoriesTask with Favourite and History first, then read by
     * ApkDownloadTaskLoader to fill the per-category sort tables. Both tasks touch it from worker
     * threads, and it is a synchronized Vector.
     */
    public Vector<CategoryNode> channelCategories = new Vector<>();
    /**
     * Category store keyed by AppConfig2.serverPass, created in onCreate. While it is null,
     * openLiveTv does nothing in the non-normal live mode.
     */
    public CategoryDatabase2 localDb;
    /**
     * Channel store with one table per category key of the form serverPass_categoryId, used to
     * keep user-sorted channel lists between runs.
     */
    public ChannelDatabase sortDb;

    /**
     * Playlist most recently chosen by selectPlaylist. When every portal login attempt fails,
     * loginUser falls back to its M3U url.
     */
    public ServerItem playlist;
    /**
     * Horizontal menu grid; onStart gives it focus and onResume restores its selected position.
     */
    public CustomHorizontalGridView moduleList;
    // the module list loops; start far into it on the first module
    public int selectedPosition = 1073741820;
    /**
     * Click handler for the looping menu. The adapter position modulo 6 picks the entry in the
     * order of the icon array built in onCreate: live, movies, series, change server, settings,
     * catch-up. Every case first shows the loading_please_wait text. For live, movies and series,
     * null portalKey and deviceId mean an M3U playlist is active, so those entries go to the M3U
     * screens instead of the portal fetch chain.
     */
    public ItemClickSupport.OnItemClickListener itemSelectListener = (parent, position, view1) -> {
        selectedPosition = position;
        // For example, position 1073741825 leaves remainder 5 and opens catch-up, while 1073741821
        // leaves 1 and opens movies.
        int actualPosition = position % 6;
        switch (actualPosition) {
            case 0:
                try {
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    // Live TV checks for a network first and only shows a toast when there is
                    // none; movies and series skip this check.
                    if (isNetworkConnected(getApplication())) {
                        if (AppConfig2.portalKey == null && AppConfig2.deviceId == null) {
                            openLiveSection();
                        } else {
                            // TV and tablet go through openLiveTv, which honours the ltt_key live
                            // style, while phones go straight to loadLiveChannels with "live".
                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                openLiveTv();
                            } else if (isTablet) {
                                openLiveTv();
                            } else {
                                loadLiveChannels("live");
                            }
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.make_sure_you_are_connected_to_network), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    if (AppConfig2.portalKey == null && AppConfig2.deviceId == null) {
                        openM3uMovies();
                    } else {
                        openMovies();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    if (AppConfig2.portalKey == null && AppConfig2.deviceId == null) {
                        openM3uSeries();
                    } else {
                        openSeries();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    // Request code 8888 lets onActivityResult refresh the account labels
                    // afterwards and, if the result asks for it, open live TV.
                    startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), 8888);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    // Request code 7777 has its own case in onActivityResult.
                    startActivityForResult(new Intent(HomeActivity.this, SettingActivity.class), 7777);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    if (isNetworkConnected(getApplication())) {
                        // Catch-up reuses the live category and stream fetch; openLiveByType then
                        // sends the "catchup" type to CatchUpTvActivity.
                        loadLiveChannels("catchup");
                    } else {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.make_sure_you_are_connected_to_network), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    };

    public static void doNothing() {
    }

    /**
     * Stores the task on the activity and returns it, so a caller can assign and execute in one
     * flow. The assignment has to come before execute because the dialog's Cancel button reads
     * downloadTask.
     */
    public static ApkDownloadTask setDownloadTask(HomeActivity homeActivity, ApkDownloadTask downloadTask) {
        homeActivity.downloadTask = downloadTask;
        return downloadTask;
    }

    /**
     * Sets the hide-navigation and fullscreen flags on the decor view before and after hiding the
     * action bar. Only the framework ActionBar returned by getActionBar is checked here.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Static forwarders like this one only call the instance method of the same name. The
     * anonymous listeners call some of them and call other methods directly, with the same effect.
     */
    public static void refreshBackgroundInfo(HomeActivity activity) {
        activity.fetchBackgroundInfo();
    }

    public static void openLiveByTypeStatic(HomeActivity homeActivity, String type) {
        homeActivity.openLiveByType(type);
    }

    /**
     * True only when the UI mode is television and the density is exactly 213 or 320 dpi. A
     * television reporting any other density, such as 240 or 480, is treated by every caller as a
     * tablet or phone. A thrown exception also gives false.
     */
    public static boolean isTvDevice(UiModeManager uiModeManager, int densityDpi) {
        try {
            return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi == 213) || (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi == 320);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public static void fetchDashUrlStatic(HomeActivity homeActivity) {
        homeActivity.fetchDashUrl();
    }

    public static void loginUserWithFallbackStatic(HomeActivity homeActivity, String url) {
        homeActivity.loginUserWithFallback(url);
    }

    public static void handleExpiryResponseStatic(HomeActivity homeActivity, String s) {
        homeActivity.handleExpiryResponse(s);
    }

    public static void checkForUpdateStatic(HomeActivity homeActivity, String s) {
        homeActivity.checkForUpdate(s);
    }

    public static boolean hasStoragePermissionStatic(HomeActivity homeActivity) {
        return homeActivity.hasStoragePermission();
    }

    public static void requestStoragePermissionStatic(HomeActivity homeActivity) {
        homeActivity.requestStoragePermission();
    }

    public static void loadAllDataStatic(HomeActivity homeActivity, String url) {
        homeActivity.loadAllData(url);
    }

    public static void showLoadingMessageStatic(HomeActivity activity, String s) {
        activity.showLoadingMessage(s);
    }

    /**
     * Second registration step, used when postEncryptedRequest fails. It fetches
     * AppConfig2.dashUrl and only checks that the JSON has a non-empty url field. That value is
     * not used further: the follow-up loadAllData posts to getlins.getlin() plus userInfoPath. An
     * empty value, a missing key, bad JSON or a network error hands over to restartFirebaseCheck.
     */
    public final void fetchDashUrl() {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
            StringRequest configRequest = new StringRequest(Request.Method.GET, AppConfig2.dashUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String res = (String) response;
                    try {
                        JSONObject jobj = new JSONObject(res);
                        String redirect = jobj.getString("url");
                        if (redirect != null && !redirect.isEmpty()) {
                            Log.d("HomeActivity", "run: via dash...");
                            getlins.getlin();
                            String url = getlins.getlin() + AppConfig2.userInfoPath;
                            loadAllDataStatic(HomeActivity.this, url);
                        } else {
                            restartFirebaseCheck(HomeActivity.this);
                        }
                    } catch (Exception e) {
                        restartFirebaseCheck(HomeActivity.this);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    restartFirebaseCheck(HomeActivity.this);
                }
            });
            // Caching is off so each start asks the server again instead of reusing an earlier
            // answer.
            configRequest.setShouldCache(false);
            requestQueue.add(configRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the counter so retryRunnable gets its full run of attempts, then schedules the first
     * attempt one second later on the main thread.
     */
    public static void restartFirebaseCheck(HomeActivity activity) {
        activity.retryCount = 0;
        new Handler().postDelayed(activity.retryRunnable, 1000);
    }

    /**
     * Code 1192 does nothing further when granted. Code 4123 is the one requestStoragePermission
     * uses, and a grant there restarts the update download with the stored apkUrl. On a denial, a
     * toast appears only when the system would still show a rationale, which is not the case after
     * the user has chosen never to be asked again.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1192) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (requestCode == 4123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadTask = new ApkDownloadTask(HomeActivity.this);
                downloadTask.execute(new String[]{apkUrl});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted. The array holds only
     * write-external-storage, so in practice this is a single check.
     */
    public final boolean hasStoragePermission() {
        String[] perms = {
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        for (String r : perms) {
            int status = checkCallingOrSelfPermission(r);
            if (status != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts a downloaded archive only if the package manager can parse it, its package name
     * equals this app's, and its signature array equals the installed app's element by element. A
     * parse failure, missing signatures, an empty array or any exception rejects it, and
     * ApkDownloadTask then deletes the file.
     */
    private boolean isOwnUpdate(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures.length > 0 && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hands the downloaded apkDirPath plus app.apk to the system installer. The intent built first
     * is the unknown-sources settings page for this package; it is only used when API 26 or later
     * still denies install requests.
     */
    public final void installApk() {
        try {
            Intent intent;
            Log.d("HomeActivity", "installApkProgramatically: " + apkDirPath);
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
            if (Build.VERSION.SDK_INT >= 26) {
                Log.d("HomeActivity", "installApkProgramatically: called0");
                // Without install permission, the settings page opens with request 79 and the
                // method returns. onActivityResult(79) calls installApk again, which re-checks the
                // permission.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d("HomeActivity", "installApkProgramatically: called1");
                    startActivityForResult(intent, 79);
                    return;
                } else {
                    Log.d("HomeActivity", "installApkProgramatically: called2");
                    Uri app;
                    // The content URI authority is the package name plus .provider;
                    // FLAG_GRANT_READ_URI_PERMISSION below lets the installer read the file
                    // through it.
                    app = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".provider", new File(apkDirPath + "app.apk"));
                    intent = new Intent(Intent.ACTION_VIEW, app);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(app, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                // From API 24 a file URI may not be passed to another app in an intent, so API 24
                // and 25 also go through FileProvider, here with a fixed authority string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri app;
                    intent = new Intent(Intent.ACTION_VIEW);
                    app = FileProvider.getUriForFile(HomeActivity.this, "com.dalvaria.bobplayerdk.provider", new File(apkDirPath + "app.apk"));
                    intent.setDataAndType(app, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 0);
                    return;
                } else {
                    // Below API 24, a plain file URI to the same file is accepted.
                    Uri app;
                    app = Uri.fromFile(new File(apkDirPath, "app.apk"));
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(app, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            // Reached from the permitted API 26 branch and the pre-24 branch; request code 0 has
            // no case in onActivityResult.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Log.i("HomeActivity", "" + e.getMessage());
        }
    }

    /**
     * Chooses between the old live screens and the category-based ones using the ltt_key
     * preference, which the first run sets to ltt_set_normal. In the other mode, categories are
     * downloaded only when the store has none for the current server, or the user chose
     * loadonruntime, and only if CategoryNode.nodesById is still empty. Otherwise the cached data
     * is used and the live screens open at once.
     */
    public void openLiveTv() {
        try {
            SharedPreferences prefs001 = getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
            String live_tv_versionselect0 = prefs001.getString("ltt_key", "ltt_set_normal");
            if (live_tv_versionselect0.equals("ltt_set_normal")) {
                loadLiveChannels("normal");
            } else {
                if (localDb != null) {
                    SharedPreferences sortPref = getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    String contentType = sortPref.getString("contenttype", "loadallinone");
                    if (localDb.getCategories(AppConfig2.serverPass).isEmpty() || contentType.equals("loadonruntime")) {
                        if (CategoryNode.nodesById.isEmpty()) {
                            showConnecting();
                            showLoadingMessage(getResources().getString(R.string.loading_live_tv_categories));
                            // Sets up get_live_categories for the chain loadLiveCategories →
                            // SaveCategoriesTask → loadLiveStreams → ApkDownloadTaskLoader, whose
                            // last step opens the "live" screens.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username", AppConfig2.portalKey);
                            requestParams.put("password", AppConfig2.deviceId);
                            requestParams.put("action", "get_live_categories");
                            loadLiveCategories();
                        } else {
                            openLiveByType("live");
                        }
                    } else {
                        openLiveByType("live");
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Asks the update endpoint whether a newer package exists; startDataSync builds the URL with
     * the current version appended. A body of [], an empty body or an HTML page means there is no
     * update. Otherwise the JSON file field becomes apkUrl and the download starts, or the storage
     * permission is requested first and permission result 4123 starts it.
     */
    public final void checkForUpdate(String url) {
        StringRequest mJsonArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String res = (String) response;
                try {
                    if (res.trim().equals("[]") || res.isEmpty() || res.startsWith("<!DOCTYPE")) {
                        return;
                    }
                    JSONObject obj = new JSONObject(res);
                    apkUrl = obj.getString("file");
                    if (hasStoragePermissionStatic(HomeActivity.this)) {
                        setDownloadTask(HomeActivity.this, new ApkDownloadTask(HomeActivity.this));
                        downloadTask.execute(new String[]{apkUrl});
                    } else {
                        requestStoragePermissionStatic(HomeActivity.this);
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        requestQueue.add(mJsonArrayRequest);
    }

    /**
     * Same encrypted registration post as postEncryptedRequest, but used at the end of the
     * fallback chain, so any failure only hides the connecting indicator. The reply's data field
     * is decrypted and passed to handleExpiryResponse.
     */
    public final void loadAllData(final String url) {
        try {
            JSONObject jsonObject0 = new JSONObject();
            jsonObject0.put("mac_address", macAddress);
            jsonObject0.put("app_type", AppConfig2.platformName);
            jsonObject0.put("version", AppConfig2.appVersion);
            // The server receives the whole JSON object encrypted by LocaleHelper.encrypt, wrapped
            // as the single data field of the outer body.
            String channelSortArray = LocaleHelper.encrypt(jsonObject0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", channelSortArray);
            Log.d("HomeActivity", "loadAllApiData: " + url);
            Log.d("HomeActivity", "loadAllApiData: " + jsonObject0.toString());
            Log.d("HomeActivity", "loadAllApiData: " + channelSortArray.toString());
            Log.d("HomeActivity", "loadAllApiData: " + jsonObject.toString());
            showConnecting();
            RequestQueue queue = Volley.newRequestQueue(HomeActivity.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    JSONObject responseObject = (JSONObject) response;
                    try {
                        String results = responseObject.getString("data");
                        String decoded = LocaleHelper.decrypt(results);
                        handleExpiryResponseStatic(HomeActivity.this, decoded);
                    } catch (Exception e) {
                        hideConnecting();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    hideConnecting();
                }
            }) {
                // Overrides Volley's headers to declare a UTF-8 JSON body for this request.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // 9-second first timeout and one retry. With backoff 1.0 the retry's timeout doubles
            // to 18 seconds, so an unreachable server takes about 27 seconds to fail.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the scrolling info line and the contact e-mail and phone labels from the info, email
     * and phone keys. setSelected(true) is what lets a marquee TextView scroll. The keys are read
     * in that order, so a missing key throws and leaves the labels after it unchanged.
     */
    public final void loadApkInfo(String url) {
        JsonObjectRequest mJsonArrayRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject response0 = (JSONObject) response;
                try {
                    TextView scrollText = (TextView) findViewById(R.id.scrollText);
                    scrollText.setSelected(true);
                    TextView emailCon = (TextView) findViewById(R.id.email_con);
                    TextView phoneCon = (TextView) findViewById(R.id.phone_con);
                    scrollText.setText(response0.getString("info"));
                    emailCon.setText(response0.getString("email"));
                    phoneCon.setText(response0.getString("phone"));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        requestQueue.add(mJsonArrayRequest);
    }

    /**
     * Posts the current requestParams, set to get_live_categories, to serverUser plus
     * apiPathTertiary. The raw JSON goes to SaveCategoriesTask so parsing and database writes
     * happen off the main thread. Errors only hide the indicator.
     */
    public final void loadLiveCategories() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                try {
                    new SaveCategoriesTask().execute(new String[]{s});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
            }
        }) {
            // Copies requestParams at the moment Volley builds the body. A null map returns null,
            // and the request then carries no form body.
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 10-second first timeout and one retry; with backoff 1.0 the retry allows 20 seconds,
        // about 30 seconds in all.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Last step of the series chain started by openSeries. It posts get_series, set by
     * fetchSeriesCategories, to apiPathSecondary and parses every entry with ExtraInfo.parse using
     * an English-locale calendar. It then opens TvSeriesOneActivity on TV or tablet and
     * TvSeriesMobileActivity on phones. hideConnecting and the screen change run only after every
     * entry has parsed.
     */
    public final void openTvSeries() {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathSecondary, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String t = (String) response;
                try {
                    Calendar timeZone = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray iptvchannels = new JSONArray(t);
                    for (int i = 0, channelArraySize = iptvchannels.length(); i < channelArraySize; i++) {
                        JSONObject iptvchannel = iptvchannels.getJSONObject(i);
                        ExtraInfo.parse(iptvchannel, timeZone);
                    }
                    hideConnecting();
                    Intent intent;
                    UiModeManager uiModeManager = (UiModeManager) HomeActivity.this.getSystemService(Context.UI_MODE_SERVICE);
                    if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        intent = new Intent(HomeActivity.this, TvSeriesOneActivity.class);
                    } else if (isTablet) {
                        intent = new Intent(HomeActivity.this, TvSeriesOneActivity.class);
                    } else {
                        intent = new Intent(HomeActivity.this, TvSeriesMobileActivity.class);
                    }
                    startActivity(intent);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("mylog", "Volley error : " + volleyError.toString());
                hideConnecting();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches get_live_streams for the openLiveTv path. The raw text goes to
     * ApkDownloadTaskLoader, which parses channels and fills the sort tables off the main thread
     * before opening the live screens.
     */
    public final void loadLiveStreams() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                try {
                    new ApkDownloadTaskLoader().execute(new String[]{s});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Portal login against url plus apiPathMain, posting requestParams as set by selectPlaylist
     * (username and password, no action). A successful reply decides the server address, shows the
     * account labels and opens live TV. A failed request switches the playlist to M3U mode.
     */
    public final void loginUser(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request jsonArrayRequest = new StringRequest(Request.Method.POST, url + AppConfig2.apiPathMain,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object firstres) {
                        String response = (String) firstres;
                        JSONObject userInfo;
                        try {
                            showConnecting();
                            JSONObject mainObj = new JSONObject(response);
                            userInfo = mainObj.getJSONObject("user_info");
                            try {
                                // server_info is optional here; if it is absent, the inner catch
                                // leaves serverHost and timeZone as they were. https uses
                                // https_port, while http and any other protocol use plain http and
                                // port. For example, protocol https, host h and https_port 443
                                // give the https scheme, host h and :443.
                                JSONObject serverInfo = mainObj.getJSONObject("server_info");
                                String protocol = serverInfo.getString("server_protocol");
                                if (protocol.equals("http")) {
                                    AppConfig2.serverHost = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                } else if (protocol.equals("https")) {
                                    AppConfig2.serverHost = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                                } else {
                                    AppConfig2.serverHost = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                }
                                AppConfig2.timeZone = serverInfo.getString("timezone");
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                            String auth = userInfo.getString("auth");
                            // auth "0" means the credentials were rejected, and status Expired in
                            // any letter case means the account is out of time. Both only show a
                            // toast and stay on the home screen.
                            if (auth.equals("0")) {
                                hideConnecting();
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                            } else {
                                String status = userInfo.getString("status");
                                if (status.equalsIgnoreCase("Expired")) {
                                    hideConnecting();
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                                } else {
                                    String exp_date = "";
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                                    try {
                                        if (userInfo.has("exp_date")) {
                                            if (userInfo.isNull("exp_date")) {
                                                exp_date = "Unlimited";
                                            } else {
                                                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                                // exp_date is in Unix seconds; multiplying by 1000
                                                // gives the milliseconds Calendar expects. A JSON
                                                // null shows Unlimited, and an absent key leaves the
                                                // label empty.
                                                calendar.setTimeInMillis(Long.parseLong(userInfo.getString("exp_date")) * 1000);
                                                String date = DateFormat.format("EEEE dd, MMM yyyy", calendar).toString();
                                                exp_date = date;
                                            }
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    // The labels and AppConfig2.userName and lastUser change only
                                    // while the views exist and a portal username is set.
                                    // onActivityResult(8888) restores the labels from those two
                                    // fields.
                                    if (usernameText != null && AppConfig2.portalKey != null) {
                                        expiryText.setText(exp_date);
                                        usernameText.setText(AppConfig2.portalKey);
                                        AppConfig2.userName = AppConfig2.portalKey;
                                        AppConfig2.lastUser = exp_date;
                                    }
                                    hideConnecting();
                                    getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).getString("contenttype", "loadonruntime").equals("loadallinone");
                                    UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                    // After a successful login, TV and tablet go through
                                    // openLiveTv and phones through loadLiveChannels with "live",
                                    // the same split the menu's first entry uses.
                                    if (isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet) {
                                        openLiveTv();
                                    } else {
                                        loadLiveChannels("live");
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                            hideConnecting();
                            ignored.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Reached when the login request itself fails, after its retries. When
                        // called through loginUserWithFallback, both the resolved and the original
                        // server have then failed. It switches to M3U mode: portalKey and deviceId
                        // become null, the server is saved as the active playlist, and the
                        // playlist's url is loaded by PlaylistLoadTask.
                        hideConnecting();
                        try {
                            AppConfig2.serverUser = playlist.serverUrl;
                            AppConfig2.portalKey = null;
                            AppConfig2.deviceId = null;
                            AppConfig2.serverPass = playlist.serverUrl;
                            SharedPreferences.Editor editor2 = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit();
                            editor2.putString("Server_Activated_Playlist_Pref_Name", AppConfig2.serverUser);
                            editor2.commit();
                            new PlaylistLoadTask().execute(new String[]{playlist.url});
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 10-second first timeout and two retries. With backoff 1.0 the timeouts grow to 10, 20
        // and 40 seconds, about 70 seconds before the M3U fallback.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Same login and success handling as loginUser, tried first against the address ResolveUrlTask
     * produced. The only difference is the error path: the server fields go back to
     * AppConfig2.originalServer, and loginUser retries there with its own M3U fallback.
     */
    public final void loginUserWithFallback(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request jsonArrayRequest = new StringRequest(Request.Method.POST, url + AppConfig2.apiPathMain,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object firstres) {
                        String response = (String) firstres;
                        JSONObject userInfo;
                        try {
                            showConnecting();
                            JSONObject mainObj = new JSONObject(response);
                            userInfo = mainObj.getJSONObject("user_info");
                            try {
                                JSONObject serverInfo = mainObj.getJSONObject("server_info");
                                String protocol = serverInfo.getString("server_protocol");
                                if (protocol.equals("http")) {
                                    AppConfig2.serverHost = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                } else if (protocol.equals("https")) {
                                    AppConfig2.serverHost = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                                } else {
                                    AppConfig2.serverHost = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                }
                                AppConfig2.timeZone = serverInfo.getString("timezone");
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                            String auth = userInfo.getString("auth");
                            if (auth.equals("0")) {
                                hideConnecting();
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                            } else {
                                String status = userInfo.getString("status");
                                if (status.equalsIgnoreCase("Expired")) {
                                    hideConnecting();
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                                } else {
                                    String exp_date = "";
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                                    try {
                                        if (userInfo.has("exp_date")) {
                                            if (userInfo.isNull("exp_date")) {
                                                exp_date = "Unlimited";
                                            } else {
                                                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                                calendar.setTimeInMillis(Long.parseLong(userInfo.getString("exp_date")) * 1000);
                                                String date = DateFormat.format("EEEE dd, MMM yyyy", calendar).toString();
                                                exp_date = date;
                                            }
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    if (usernameText != null && AppConfig2.portalKey != null) {
                                        expiryText.setText(exp_date);
                                        usernameText.setText(AppConfig2.portalKey);
                                        AppConfig2.userName = AppConfig2.portalKey;
                                        AppConfig2.lastUser = exp_date;
                                    }
                                    hideConnecting();
                                    getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).getString("contenttype", "loadonruntime").equals("loadallinone");
                                    UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                    if (isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet) {
                                        openLiveTv();
                                    } else {
                                        loadLiveChannels("live");
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                            hideConnecting();
                            ignored.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideConnecting();
                        // originalServer was saved by selectPlaylist before any redirect was
                        // resolved, so this restores the address from the playlist itself.
                        AppConfig2.serverUser = AppConfig2.originalServer;
                        AppConfig2.serverPass = AppConfig2.originalServer;
                        loginUser(AppConfig2.serverPass);
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 3-second timeout and one retry (3 then 6 seconds), so a bad resolved address is given up
        // after about 9 seconds.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * First step of the phone live path and of catch-up. It parses live categories into
     * Category.categoriesById and adds to MediaLists.favoriteGroups every category not hidden in
     * the catptable list of PlayerCategoryDatabase. It then rewrites requestParams for
     * get_live_streams and calls fetchLiveStreams with the same type, so categories always arrive
     * before streams.
     */
    public final void fetchLiveCategories(final String type) {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String string = (String) o;
                try {
                    PlayerCategoryDatabase catDb = new PlayerCategoryDatabase(HomeActivity.this);
                    Vector<String> names = catDb.getTvCategories("catptable");
                    JSONArray channelsArray = new JSONArray(string);
                    for (int i = 0, channelArraySize = channelsArray.length(); i < channelArraySize; i++) {
                        JSONObject channelObject = channelsArray.getJSONObject(i);
                        Category category = new Category();
                        try {
                            category.categoryId = channelObject.getString("category_id");
                            category.categoryName = channelObject.getString("category_name");
                            // getString throws when parent_id is absent, which skips the put into
                            // categoriesById for that entry; the hidden-list test below still
                            // runs.
                            channelObject.getString("parent_id");
                            Category.categoriesById.put(category.categoryId, category);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        // Hidden names are stored with the server prefix and no separator:
                        // serverPass "S" and category "News" are looked up as "SNews".
                        if (!names.contains(AppConfig2.serverPass + category.categoryName))
                            MediaLists.favoriteGroups.add(category);
                    }
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig2.portalKey);
                    requestParams.put("password", AppConfig2.deviceId);
                    requestParams.put("action", "get_live_streams");
                    fetchLiveStreams(type);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Parses each live stream with Channel.fromJson, which fills the static channel caches; the
     * log line prints the resulting Channel.channelsByName size. Only after the whole array has
     * parsed does it hide the indicator and open the screen for the given type.
     */
    public final void fetchLiveStreams(final String type) {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String text = (String) response;
                try {
                    JSONArray channelsArray = new JSONArray(text);
                    for (int i = 0, channelArraySize = channelsArray.length(); i < channelArraySize; i++) {
                        JSONObject channelObject = channelsArray.getJSONObject(i);
                        Channel.fromJson(channelObject);
                    }
                    Log.d("HomeActivity", "onResponse: " + Channel.channelsByName.size());
                    hideConnecting();
                    openLiveByTypeStatic(HomeActivity.this, type);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * First registration step, called by startDataSync. A reply whose data field decrypts goes to
     * handleExpiryResponse. A network error, or a failure to read or decrypt the reply, moves on
     * to fetchDashUrl. Errors inside handleExpiryResponse are caught there and do not trigger that
     * fallback. Volley's default retry policy applies.
     */
    public final void postEncryptedRequest(String url) {
        try {
            // send mac address, app type and version
            JSONObject dataObj0 = new JSONObject();
            dataObj0.put("mac_address", macAddress);
            dataObj0.put("app_type", AppConfig2.platformName);
            dataObj0.put("version", AppConfig2.appVersion);
            String encData0 = LocaleHelper.encrypt(dataObj0);

            JSONObject jsonObject00 = new JSONObject();
            jsonObject00.put("data", encData0);

            showConnecting();
            RequestQueue queue = Volley.newRequestQueue(HomeActivity.this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject00, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    JSONObject responseObject = (JSONObject) response;
                    try {
                        String results = responseObject.getString("data");
                        String decoded = LocaleHelper.decrypt(results);
                        handleExpiryResponseStatic(HomeActivity.this, decoded);
                    } catch (Exception ignored) {
                        fetchDashUrlStatic(HomeActivity.this);
                        ignored.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    fetchDashUrlStatic(HomeActivity.this);
                    volleyError.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Movie categories are stored as SeriesSection objects in SeriesSection.seriesSectionsById,
     * which openMovies uses as its already-loaded test. Hidden names come from the movieptable
     * list and use the same serverPass prefix as the live categories. Once done, it requests
     * get_vod_streams through fetchVodStreams.
     */
    public final void fetchMovieCategories() {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String string = (String) o;
                try {
                    PlayerCategoryDatabase catDb = new PlayerCategoryDatabase(HomeActivity.this);
                    Vector<String> names = catDb.getTvCategories("movieptable");
                    JSONArray channelsArray = new JSONArray(string);
                    for (int i = 0, channelArraySize = channelsArray.length(); i < channelArraySize; i++) {
                        JSONObject channelObject = channelsArray.getJSONObject(i);
                        SeriesSection category = new SeriesSection();
                        try {
                            category.categoryId = channelObject.getString("category_id");
                            category.name = channelObject.getString("category_name");
                            channelObject.getString("parent_id");
                            SeriesSection.seriesSectionsById.put(category.categoryId, category);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        if (!names.contains(AppConfig2.serverPass + category.name)) {
                            MediaLists.movieGroups.add(category);
                        }
                    }
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig2.portalKey);
                    requestParams.put("password", AppConfig2.deviceId);
                    requestParams.put("action", "get_vod_streams");
                    fetchVodStreams();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Parses every VOD entry with Movie.fromJson, using an English-locale calendar. It then opens
     * MoviesOneActivity on TV or tablet and MoviesMobileActivity on phones, completing the chain
     * started by openMovies.
     */
    public final void fetchVodStreams() {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathTertiary, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String text = (String) response;
                try {
                    Calendar timeZone = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray iptvchannels = new JSONArray(text);
                    for (int i = 0, channelArraySize = iptvchannels.length(); i < channelArraySize; i++) {
                        JSONObject iptvchannel = iptvchannels.getJSONObject(i);
                        Movie.fromJson(iptvchannel, timeZone);
                    }
                    hideConnecting();
                    Intent intent;
                    UiModeManager uiModeManager = (UiModeManager) HomeActivity.this.getSystemService(Context.UI_MODE_SERVICE);
                    if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        intent = new Intent(HomeActivity.this, MoviesOneActivity.class);
                    } else if (isTablet) {
                        intent = new Intent(HomeActivity.this, MoviesOneActivity.class);
                    } else {
                        intent = new Intent(HomeActivity.this, MoviesMobileActivity.class);
                    }
                    startActivity(intent);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Series categories go to apiPathSecondary rather than apiPathTertiary and are stored as
     * Category2 in Category2.byId, the map openSeries tests. Hidden names come from seriesptable.
     * Afterwards get_series is requested through openTvSeries.
     */
    public final void fetchSeriesCategories() {
        RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathSecondary, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                String string = (String) o;
                try {
                    PlayerCategoryDatabase catDb = new PlayerCategoryDatabase(HomeActivity.this);
                    Vector<String> names = catDb.getTvCategories("seriesptable");
                    JSONArray channelsArray = new JSONArray(string);
                    for (int i = 0, channelArraySize = channelsArray.length(); i < channelArraySize; i++) {
                        JSONObject channelObject = channelsArray.getJSONObject(i);
                        Category2 category = new Category2();
                        try {
                            category.id = channelObject.getString("category_id");
                            category.name = channelObject.getString("category_name");
                            channelObject.getString("parent_id");
                            Category2.byId.put(category.id, category);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        if (!names.contains(AppConfig2.serverPass + category.getName())) {
                            MediaLists.seriesGroups.add(category);
                        }
                    }
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig2.portalKey);
                    requestParams.put("password", AppConfig2.deviceId);
                    requestParams.put("action", "get_series");
                    openTvSeries();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String s : requestParams.keySet()) {
                    params.put(s, requestParams.get(s));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Handles the decrypted registration reply: expire_date in yyyy-MM-dd form gives the days
     * left, and urls lists the playlists. The expiry string is also kept in
     * AppConfig2.customHeader for other code.
     */
    public final void handleExpiryResponse(String response) {
        try {
            hideConnecting();
            JSONObject object = new JSONObject(response);
            Calendar calendar = Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            String expireDate = object.getString("expire_date");
            AppConfig2.customHeader = expireDate;
            Log.d("HomeActivity", "onPostExecute: " + today + " --- " + expireDate);
            long daysLeft;
            if (!today.isEmpty() && !expireDate.isEmpty()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    Date todayDate = format.parse(today);
                    Date expiryDate = format.parse(expireDate);
                    // Both dates parse at local midnight, and TimeUnit.DAYS.convert truncates
                    // toward zero. An expiry ten days ahead gives 10, today gives 0 and passes,
                    // and yesterday gives -1 and is blocked. An empty or unparsable date counts as
                    // 0 and also passes.
                    daysLeft = TimeUnit.DAYS.convert(expiryDate.getTime() - todayDate.getTime(), TimeUnit.MILLISECONDS);
                } catch (ParseException e) {
                    e.printStackTrace();
                    daysLeft = 0L;
                }
            } else {
                daysLeft = 0L;
            }
            Log.d("HomeActivity", "doInBackground expire: " + daysLeft);
            // An expired device opens SubscriptionActivity in a fresh task, carrying device_key if
            // the reply has one and otherwise the current deviceKey. It returns before any
            // playlist is chosen.
            if (daysLeft < 0L) {
                if (object.has("device_key")) {
                    deviceKey = object.getString("device_key");
                }
                Intent intent = new Intent(this, SubscriptionActivity.class);
                intent.putExtra("key", deviceKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            // The playlist saved by selectPlaylist is reused when its serverUrl appears in urls,
            // even when destroyed is set. Otherwise the first entry is taken, unless destroyed is
            // set or the list is empty. A missing urls key throws, and no playlist is chosen.
            String activePlaylist = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE)
                    .getString("Server_Activated_Playlist_Pref_Name", "");
            JSONArray urls = object.getJSONArray("urls");
            boolean found = false;
            for (int i = 0; i < urls.length(); i++) {
                ServerItem item = ServerItem.parse(urls.getJSONObject(i));
                if (activePlaylist != null && !activePlaylist.isEmpty() && item.serverUrl.equals(activePlaylist)) {
                    selectPlaylist(item);
                    found = true;
                    break;
                }
            }
            if (!found && !destroyed && urls.length() > 0) {
                selectPlaylist(ServerItem.parse(urls.getJSONObject(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes item the active playlist, first clearing every static content cache so nothing from
     * the previous playlist is reused. A username and password that are both present and not the
     * literal text "null" select portal mode. Anything else selects M3U mode. In both modes the
     * serverUrl is saved as the last active playlist.
     */
    public final void selectPlaylist(ServerItem item) {
        try {
            playlist = item;
            showConnecting();
            clearCaches();
            if (item.username != null) {
                String username = item.username;
                if (!"null".equals(username)) {
                    String password = item.password;
                    if (password != null && !"null".equals(password)) {
                        String name = item.serverUrl;
                        AppConfig2.serverUser = name;
                        AppConfig2.portalKey = username;
                        AppConfig2.deviceId = password;
                        AppConfig2.serverPass = name;
                        // originalServer keeps the configured address so loginUserWithFallback can
                        // return to it if the resolved address fails.
                        AppConfig2.originalServer = name;
                        SharedPreferences.Editor editor = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit();
                        editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig2.serverUser);
                        editor.commit();
                        requestParams = new HashMap<>();
                        requestParams.clear();
                        requestParams.put("username", AppConfig2.portalKey);
                        requestParams.put("password", AppConfig2.deviceId);
                        // THREAD_POOL_EXECUTOR runs the redirect lookup in parallel rather than
                        // queuing it behind other AsyncTasks on the default serial executor.
                        // loggedIn is set as soon as the lookup starts, before any login result
                        // arrives.
                        new ResolveUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AppConfig2.serverUser});
                        AppConfig2.loggedIn = true;
                        return;
                    }
                }
            }
            // M3U mode: null portalKey and deviceId make the menu and result handlers pick the M3U
            // screens from here on.
            String name = AppConfig2.serverUser = item.serverUrl;
            AppConfig2.portalKey = null;
            AppConfig2.deviceId = null;
            AppConfig2.serverPass = name;
            SharedPreferences.Editor editor = getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE).edit();
            editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig2.serverUser);
            editor.commit();
            new PlaylistLoadTask().execute(new String[]{item.url});
        } catch (Exception e) {
            hideConnecting();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which happens
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HomeActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);

        SharedPreferences mainPrefs = getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
        mainPrefs.getString("stbmainscreen", "stbmainscreenitalic");
        int layoutId;

        // The same device test picks one of three layouts; every layout is expected to provide the
        // views looked up below.
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            layoutId = R.layout.activity_newhome_androidtv;
        } else if (isTablet) {
            layoutId = R.layout.activity_newhome;
        } else {
            layoutId = R.layout.activity_mobile_newhome;
        }

        setContentView(layoutId);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            applyDefaultBackground();
            // The click listener's % 6 mapping follows this icon order. The titles from
            // module_items are passed alongside to the adapter.
            int[] iconsList = new int[]{R.drawable.bob_live_tv_icon_background, R.drawable.bob_movies_icon_background, R.drawable.bob_series_icon_background, R.drawable.bob_change_server_icon_background, R.drawable.bob_settings_icon_background, R.drawable.bob_catch_up_icon_background};
            String[] titlesList = getResources().getStringArray(R.array.module_items);

            moduleList = findViewById(R.id.module_list_view);
            moduleList.setHorizontalSpacing(20);
            moduleList.setWindowAlignment(0);
            // Window alignment is set with an offset of 50 percent of the grid's width.
            moduleList.setWindowAlignmentOffsetPercent(50.0F);

            RecyclerView.Adapter moduleAdapter;
            UiModeManager uiModeManager2 = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
            if (isTvDevice(uiModeManager2, displayMetrics.densityDpi)) {
                moduleAdapter = new ModuleAdapter(this, iconsList, titlesList);
            } else if (isTablet) {
                moduleAdapter = new ModuleAdapter(this, iconsList, titlesList);
            } else {
                moduleAdapter = new ModuleMobileAdapter(this, iconsList, titlesList);
            }

            moduleList.setAdapter(moduleAdapter);
            // Attaches the menu click handler through ItemClickSupport rather than through the
            // adapter.
            ItemClickSupport.get(moduleList).itemClickListener = itemSelectListener;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Clears the static caches at every creation, so an instance restarted by the screen-on
        // receiver fetches content afresh.
        clearCaches();

        connectingMsg = (TextView) findViewById(R.id.connecting_msg);
        usernameText = (TextView) findViewById(R.id.username_tv);
        expiryText = (TextView) findViewById(R.id.expiry_date);

        ImageView webIcon = (ImageView) findViewById(R.id.weather_icon2);
        TextView location = (TextView) findViewById(R.id.city2);
        TextView temp = (TextView) findViewById(R.id.max_weather_temp2);
        TextView temp2 = (TextView) findViewById(R.id.min_weather_temp2);
        TextView weatherCon = (TextView) findViewById(R.id.weather_con2);

        showTime = (TextView) findViewById(R.id.showtime);
        showDate = (TextView) findViewById(R.id.showdate);

        // Sets the initial icon from the current network type; later changes come through
        // networkReceiver, registered just below.
        connectionIcon = (ImageView) findViewById(R.id.connection_icon);
        String networkType = NetworkUtils.getNetworkType(this);
        if (networkType.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (networkType.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(networkReceiver, filter);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm a");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
        String shown_time = simpleDateFormat.format(calendar.getTime());
        String shown_date = simpleDateFormat1.format(calendar.getTime());
        showTime.setText(shown_time);
        showDate.setText(shown_date);
        // The clock is filled once right away and then refreshed every 20 seconds by timeRunnable.
        new Handler().postDelayed(timeRunnable, 20000);

        try {
            Calendar mcurrentTime = Calendar.getInstance();
            SimpleDateFormat timeZone = new SimpleDateFormat("HH : mm");
            SimpleDateFormat timeZone1 = new SimpleDateFormat("dd - MM - yyyy");
            String shown_time0000 = timeZone.format(mcurrentTime.getTime());
            String shown_date0000 = timeZone1.format(mcurrentTime.getTime());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        isActive = true;
        try {
            // The installed versionName becomes AppConfig2.appVersion, which the registration
            // body, the Firebase version comparison and the update-check URL all use.
            AppConfig2.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Tablets keep the screen on, go fullscreen and hide the system bars; phones only keep the
        // screen on and go fullscreen.
        if (isTablet) {
            //tablet
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi(this);
        } else {
            //mobile
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // first start: write default settings and show the instructions
        SharedPreferences sharedPreferences = getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE);
        // A missing or different home_pref_1111 value marks the first start, and tot becomes 1
        // only in that case.
        String prefV = sharedPreferences.getString("home_pref_1111", "");
        int tot = 0;
        if (!prefV.equals("good")) {
            tot = tot + 1;
        }

        // Writes the default preferences that the open methods read: normal live style, the Exo
        // players, loadonruntime and Livescreennormal, among others. It marks the flag as good,
        // then opens InstructionsActivity and finishes. Clearing isActive stops checkReadyRunnable
        // from registering. The rest of onCreate still runs on this finishing instance, and
        // onDestroy later unregisters what it registered.
        if (tot == 1) {
            SharedPreferences.Editor editor = getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit();
            editor.putString("ltt_key", "ltt_set_normal");
            editor.commit();
            SharedPreferences.Editor editorN2q1 = getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).edit();
            editorN2q1.putString("currentbootornot", "setno");
            editorN2q1.commit();
            SharedPreferences.Editor editorH = getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).edit();
            editorH.putString("contenttype", "loadonruntime");
            editorH.commit();
            SharedPreferences.Editor editorA = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE).edit();
            editorA.putString("Livemainscreen", "Livescreennormal");
            editorA.commit();
            SharedPreferences.Editor editorB = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            editorB.putString("stbmodelis", "mag250");
            editorB.commit();
            SharedPreferences.Editor editorC = getSharedPreferences("StbHwPreferences", Context.MODE_PRIVATE).edit();
            editorC.putString("stbhwis", "hw17");
            editorC.commit();
            SharedPreferences.Editor editorD = getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE).edit();
            editorD.putString("tvlivestyle", "tvsmartstyle");
            editorD.commit();
            SharedPreferences.Editor editorE = getSharedPreferences("vodPreferences", Context.MODE_PRIVATE).edit();
            editorE.putString("vodstyle", "gridstyle");
            editorE.commit();
            SharedPreferences.Editor editor3c1 = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit();
            editor3c1.putString("liveappplayer1", "liveexoplayer1");
            editor3c1.commit();
            SharedPreferences.Editor editorF = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit();
            editorF.putString("appplayer", "vodexoplayer");
            editorF.commit();
            SharedPreferences.Editor editorG = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            editorG.putString("portalpass", "0000");
            editorG.commit();

            SharedPreferences.Editor editorG0000 = getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE).edit();
            editorG0000.putString("home_pref_1111", "good");
            editorG0000.commit();

            SharedPreferences.Editor editor2 = getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE).edit();
            editor2.putString("stbmainscreen", "stbmainscreenitalic");
            editor2.commit();

            try {
                isActive = false;
                Intent newIntent = new Intent(HomeActivity.this, InstructionsActivity.class);
                HomeActivity.this.startActivity(newIntent);
                HomeActivity.this.finish();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // A second once-only flag, independent of the first: it sets the live style back to normal
        // and the movie and series sort orders to latest.
        tot = 0;
        try {
            SharedPreferences sharedPreferences0 = getSharedPreferences("IboPrefs_111", Context.MODE_PRIVATE);
            String prefV0 = sharedPreferences0.getString("ibo_pref_name_1112", "");
            if (!prefV0.equalsIgnoreCase("good")) {
                tot = tot + 1;
            }
            if (tot == 1) {
                SharedPreferences.Editor editor = getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit();
                editor.putString("ltt_key", "ltt_set_normal");
                editor.commit();
                SharedPreferences.Editor editor2a1 = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
                editor2a1.putString("stb_sort_Pref_name", "stb_sort_latest");
                editor2a1.commit();
                SharedPreferences.Editor editor2b1 = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                editor2b1.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                editor2b1.commit();
                SharedPreferences.Editor editorQW = sharedPreferences0.edit();
                editorQW.putString("ibo_pref_name_1112", "good");
                editorQW.commit();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // listen to the "Data" node of the Firebase database
        firebaseDatabase = FirebaseDatabase.getInstance();
        dbReference = firebaseDatabase.getReference().child("Data");
        // The listener stays attached until onDestroy removes it through dbReference.
        dbReference.addValueEventListener(firebaseListener);

        // Reset for each new instance; selectPlaylist sets loggedIn again once a portal login
        // starts.
        AppConfig2.maxItems = -1;
        destroyed = false;
        AppConfig2.loggedIn = false;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();

        try {
            // Both branches take the first address found. StalkerProtocol.macToSerial receives it
            // with each colon encoded, so AA:BB:CC:DD:EE:FF is passed as
            // AA%3ABB%3ACC%3ADD%3AEE%3AFF. An empty array throws, and the catch leaves macAddress
            // empty.
            String[] macs = DeviceMac.getMacAddresses(this);
            if (macs.length > 1) {
                String mac1 = macs[0];
                StalkerProtocol.macToSerial(mac1.replace(":", "%3A"));
                macAddress = macs[0];
            } else {
                macAddress = macs[0];
                StalkerProtocol.macToSerial(macs[0].replace(":", "%3A"));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            String deviceUserAgent = AppConfig2.appVersion + "_" + Build.VERSION.SDK_INT + "_tvapp_" + Build.MODEL;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The stored portal PIN is read into AppConfig2.pinCode for other screens.
        AppConfig2.pinCode = prefs.getString("portalpass", "0000");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, intentFilter);
        // Starts the network poll 100 ms after creation; registration begins from there once a
        // network is up.
        new Handler().postDelayed(checkReadyRunnable, 100);
        // Each holder is created once per process with this activity as its context and reused by
        // later instances.
        if (SharedInstanceHolder.instance == null) {
            SharedInstanceHolder.instance = new SharedInstanceHolder(this);
        }
        if (SecondSharedInstanceHolder.instance == null) {
            SecondSharedInstanceHolder.instance = new SecondSharedInstanceHolder(this);
        }
        // Both stores must exist before openLiveTv's category branch, SaveCategoriesTask or
        // ApkDownloadTaskLoader run.
        localDb = new CategoryDatabase2(this);
        sortDb = new ChannelDatabase(this);
        // The remote background is requested four seconds after creation, after the default
        // background was set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshBackgroundInfo(HomeActivity.this);
            }

        }, 4000);
        // When the user brings back the status or navigation bar, clearing either flag, tablets
        // hide the bars again two seconds later; phones leave them visible.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTablet) {
                                hideSystemUi(HomeActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * M3U movie browser: M3uMoviesActivity on TV or tablet, M3uMoviesMobileActivity on phones.
     * Nothing is fetched here.
     */
    public final void openM3uMovies() {
        try {
            UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
            Intent vodIntent;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                vodIntent = new Intent(HomeActivity.this, M3uMoviesActivity.class);
                startActivity(vodIntent);
            } else if (isTablet) {
                vodIntent = new Intent(HomeActivity.this, M3uMoviesActivity.class);
                startActivity(vodIntent);
            } else {
                vodIntent = new Intent(HomeActivity.this, M3uMoviesMobileActivity.class);
                startActivity(vodIntent);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * M3U series browser, split between TV or tablet and phone in the same way as openM3uMovies.
     */
    public final void openM3uSeries() {
        try {
            UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
            Intent vodIntent;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                vodIntent = new Intent(HomeActivity.this, M3uTvSeriesActivity.class);
                startActivity(vodIntent);
            } else if (isTablet) {
                vodIntent = new Intent(HomeActivity.this, M3uTvSeriesActivity.class);
                startActivity(vodIntent);
            } else {
                vodIntent = new Intent(HomeActivity.this, M3uTvSeriesMobileActivity.class);
                startActivity(vodIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty SeriesSection.seriesSectionsById means movie categories were already fetched for
     * this playlist, since selectPlaylist clears it, so the movie screen opens at once. Otherwise
     * get_vod_categories starts the fetchMovieCategories → fetchVodStreams chain, which opens the
     * screen itself.
     */
    public void openMovies() {
        try {
            if (!SeriesSection.seriesSectionsById.isEmpty()) {
                UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
                Intent intent;
                if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    intent = new Intent(HomeActivity.this, MoviesOneActivity.class);
                } else if (isTablet) {
                    intent = new Intent(HomeActivity.this, MoviesOneActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, MoviesMobileActivity.class);
                }
                startActivity(intent);
            } else {

                showConnecting();
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_vod_categories");

                fetchMovieCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty Category2.byId means series categories are cached, so the series screen opens at
     * once. Otherwise get_series_categories starts fetchSeriesCategories → openTvSeries.
     */
    public void openSeries() {
        try {
            if (!Category2.byId.isEmpty()) {
                UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
                Intent intent;
                if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    intent = new Intent(HomeActivity.this, TvSeriesOneActivity.class);
                } else if (isTablet) {
                    intent = new Intent(HomeActivity.this, TvSeriesOneActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, TvSeriesMobileActivity.class);
                }
                startActivity(intent);
            } else {

                showConnecting();
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_series_categories");

                fetchSeriesCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runtime requests exist only from API 23. The answer arrives in onRequestPermissionsResult as
     * 4123, which then starts the download.
     */
    @TargetApi(23)
    public final void requestStoragePermission() {
        String[] perms = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, 4123);
        }
    }

    /**
     * Loads def_background through Glide, with memory and disk caching off, into a custom target
     * that sets topLayout's background. While the image loads, or if loading fails, the layout
     * shows colorSettingBackground. An exception thrown during setup falls back to the same color.
     */
    public void applyDefaultBackground() {
        try {
            ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                    .load(Integer.valueOf(R.drawable.def_background))
                    .skipMemoryCache(true))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable background = (Drawable) resource;
                    topLayout.setBackground(background);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception ignored) {
            try {
                topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                ignored.printStackTrace();
            } catch (Exception ignored2) {
                ignored2.printStackTrace();
            }
        }
    }

    /**
     * The endpoint address is decrypted at call time by AesDecryptTask.decrypt from an encoded
     * string and key bytes. The GET reply goes to BackgroundLoader, and errors are only logged,
     * leaving the default background in place.
     */
    public final void fetchBackgroundInfo() {
        try {
            // the background info endpoint is stored encrypted
            StringRequest mJsonArrayRequest = new StringRequest(Request.Method.GET,
                    AesDecryptTask.decrypt("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-cwirVq5O-1LkbDElVsdyOzo6Jpj02NJMMtg-eLsAcTugg==",
                            "REPLACE_WITH_KEY".getBytes()), new BackgroundLoader(HomeActivity.this), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
            RequestQueue requestQueue = Volley.newRequestQueue(HomeActivity.this);
            requestQueue.add(mJsonArrayRequest);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    // answer of the background info endpoint: JSON "back" is the background image
    public static class BackgroundLoader implements Response.Listener {
        /**
         * Activity that Glide ties the image load to, so the load follows this activity's
         * lifecycle.
         */
        public HomeActivity activity;

        public BackgroundLoader(HomeActivity activity) {
            this.activity = activity;
        }

        /**
         * Only a JSON object with a back key starts a load. Its value is loaded as an image
         * address, with caches off, into a BackgroundTarget built from this loader. Any other
         * reply leaves the current background.
         */
        @Override
        public void onResponse(Object response) {
            String res = (String) response;
            if (res != null) {
                try {
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.has("back")) {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                .load(jobj.getString("back"))
                                .skipMemoryCache(true))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)).into(new BackgroundTarget(this));
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the connecting_indicator view; every fetch chain pairs it with hideConnecting. A
     * layout without that view throws, and the catch only logs it.
     */
    public void showConnecting() {
        try {
            View progressBar = findViewById(R.id.connecting_indicator);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty Category.categoriesById means live categories and streams for this playlist are
     * cached, so the screen opens at once. Otherwise fetchLiveCategories downloads both first.
     * type is passed through unchanged: live, normal or catchup.
     */
    public void loadLiveChannels(String type) {
        try {
            if (!Category.categoriesById.isEmpty()) {
                openLiveByType(type);
            } else {
                showConnecting();
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_live_categories");
                fetchLiveCategories(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * catchup opens CatchUpTvActivity and normal opens the old live screens. Any other type picks
     * by device and the Livemainscreen preference: Livescreenclassic, or no stored value, opens
     * the classic screens, and any other value opens the normal ones. TV and tablet use
     * openTvBoxLive or openTvBoxNormalLive, phones openMobileLive or openMobileLiveSection.
     */
    public final void openLiveByType(String type) {
        try {
            if (type.equals("catchup")) {
                startActivity(new Intent(HomeActivity.this, CatchUpTvActivity.class));
            } else {
                if (type.equals("normal")) {
                    openOldLiveTv();
                } else {
                    UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
                    if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                        String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
                        if (mode.equals("Livescreenclassic")) {
                            openTvBoxLive();
                        } else {
                            openTvBoxNormalLive();
                        }
                    } else if (isTablet) {
                        SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                        String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
                        if (mode.equals("Livescreenclassic")) {
                            openTvBoxLive();
                        } else {
                            openTvBoxNormalLive();
                        }
                    } else {
                        SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                        String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
                        if (mode.equals("Livescreenclassic")) {
                            openMobileLive();
                        } else {
                            openMobileLiveSection();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * M3U counterpart of openLiveByType; it does nothing unless portalKey and deviceId are both
     * null. On phones both preference values lead to openM3uClassicLive.
     */
    public final void openLiveSection() {
        try {
            if (AppConfig2.portalKey == null && AppConfig2.deviceId == null) {
                UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
                if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
                    if (mode.equals("Livescreenclassic")) {
                        openM3uTvBoxLive();
                    } else {
                        openM3uTvBoxNormalLive();
                    }
                } else if (isTablet) {
                    SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
                    if (mode.equals("Livescreenclassic")) {
                        openM3uTvBoxLive();
                    } else {
                        openM3uTvBoxNormalLive();
                    }
                } else {
                    SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
                    if (mode.equals("Livescreenclassic")) {
                        openM3uClassicLive();
                    } else {
                        openM3uClassicLive();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the player from liveappplayer1. liveandroidplayer1, in any letter case, gives the
     * Ijk activity; liveexoplayer1 or no stored value gives the Exo one; any other value gives the
     * Vlc one. The open methods below repeat this three-way mapping with their own target
     * activities.
     */
    public final void openTvBoxLive() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, TvBoxIjkTvPlayerActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, TvBoxExoTvPlayerActivity.class);
            else
                intent = new Intent(HomeActivity.this, TvBoxVlcTvPlayerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normal-style portal live screens for TV and tablet, using the same player mapping.
     */
    public final void openTvBoxNormalLive() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, TvBoxIjkNormalTvPlayerActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, TvBoxExoNormalTvPlayerActivity.class);
            else
                intent = new Intent(HomeActivity.this, TvBoxVlcNormalTvPlayerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Classic-style M3U live screens for TV and tablet.
     */
    public final void openM3uTvBoxLive() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, M3uTvBoxIjkTvPlayerActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, M3uTvBoxExoTvPlayerActivity.class);
            else
                intent = new Intent(HomeActivity.this, M3uTvBoxVlcTvPlayerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * M3U live screens for phones, reached from both Livemainscreen values.
     */
    public final void openM3uClassicLive() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, M3uClassicIjkMobileActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, M3uClassicExoMobileActivity.class);
            else
                intent = new Intent(HomeActivity.this, M3uClassicVlcMobileActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normal-style M3U live screens for TV and tablet.
     */
    public final void openM3uTvBoxNormalLive() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, M3uTvBoxIjkNormalTvPlayerActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, M3uTvBoxExoNormalTvPlayerActivity.class);
            else
                intent = new Intent(HomeActivity.this, M3uTvBoxVlcNormalTvPlayerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone portal live screens. openMobileLiveSection maps to the same three activities, so on
     * phones the Livemainscreen choice leads to the same screen.
     */
    public final void openMobileLive() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, IjkMobileTvSectionActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            else
                intent = new Intent(HomeActivity.this, VlcMobileLivePlayerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as openMobileLive; openLiveByType calls it for a non-classic Livemainscreen on
     * phones.
     */
    public final void openMobileLiveSection() {
        try {
            SharedPreferences prefs = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            String playerString = prefs.getString("liveappplayer1", "liveexoplayer1");
            Intent intent;
            if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                intent = new Intent(HomeActivity.this, IjkMobileTvSectionActivity.class);
            else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            else
                intent = new Intent(HomeActivity.this, VlcMobileLivePlayerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Old live screens, reached through the normal ltt_key style. Classic mode maps Ijk to
     * OIjkTvPlayerActivity and Vlc to OVlcTvPlayerActivity, and the other mode maps them to the ON
     * variants. The Exo choice opens ONExoTvPlayerActivity in both modes.
     */
    public final void openOldLiveTv() {
        try {
            Intent intent;
            SharedPreferences prefs = getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
            String mode = prefs.getString("Livemainscreen", "Livescreenclassic");
            if (mode.equals("Livescreenclassic")) {
                SharedPreferences prefs1 = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                String playerString = prefs1.getString("liveappplayer1", "liveexoplayer1");
                if (playerString.equalsIgnoreCase("liveandroidplayer1"))
                    intent = new Intent(HomeActivity.this, OIjkTvPlayerActivity.class);
                else if (playerString.equalsIgnoreCase("liveexoplayer1"))
                    intent = new Intent(HomeActivity.this, ONExoTvPlayerActivity.class);
                else
                    intent = new Intent(HomeActivity.this, OVlcTvPlayerActivity.class);
            } else {
                SharedPreferences prefs2 = getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                String playerString2 = prefs2.getString("liveappplayer1", "liveexoplayer1");
                if (playerString2.equalsIgnoreCase("liveandroidplayer1"))
                    intent = new Intent(HomeActivity.this, ONIjkTvPlayerActivity.class);
                else if (playerString2.equalsIgnoreCase("liveexoplayer1"))
                    intent = new Intent(HomeActivity.this, ONExoTvPlayerActivity.class);
                else
                    intent = new Intent(HomeActivity.this, ONVlcTvPlayerActivity.class);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if any network listed by the ConnectivityManager is CONNECTED; a missing service or a
     * null list gives false. It reports a local link, not that a server is reachable.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] info;
        if (connectivityManager != null) {
            info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Wraps the base context with LocaleHelper.wrap before anything reads resources, so every
     * string and layout this activity loads goes through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    public String resolveRedirectUrl(String address) {
        try {
            String target = !address.startsWith("http://") && !address.startsWith("https://") ? "http://" + address : address;
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setInstanceFollowRedirects(false);
            // This static call sets the default for connections created later; the instance flag
            // on the line above still governs this connection.
            HttpURLConnection.setFollowRedirects(true);
            int responseCode = connection.getResponseCode();
            if (responseCode == 301 || responseCode == 302) {
                String location = connection.getHeaderField("Location");
                URL url = new URL(location);
                // An http Location without a port comes back as http, host and :80, and an https
                // one without a port as https, host and :443. An explicit port, such as 8080, is
                // kept.
                if (location.startsWith("http://")) {
                    if (url.getPort() == -1) {
                        return "http://" + url.getHost() + ":80";
                    }
                    return "http://" + url.getHost() + ":" + url.getPort();
                }
                if (url.getPort() == -1) {
                    return "https://" + url.getHost() + ":443";
                }
                return "https://" + url.getHost() + ":" + url.getPort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Return from the unknown-sources settings page opened by installApk; installApk
            // checks the permission again.
            case 79:
                Log.d("HomeActivity", "onActivityResult: called ");
                installApk();
                break;
            case 111:
                break;
            case 7777:
                try {
                    SharedPreferences backPref = getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);
                    String backNamem = backPref.getString("newbackgroundis", "back113");
                    int backRi = getResources().getIdentifier(backNamem, "drawable", getPackageName());
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                break;
            // Restores the account labels from AppConfig2. If SettingsActivity returned OK with
            // loadtv set to yes, it opens live TV the same way the first menu entry does, without
            // the network check.
            case 8888:
                try {
                    if (usernameText != null && expiryText != null) {
                        usernameText.setText(AppConfig2.userName);
                        expiryText.setText(AppConfig2.lastUser);
                    }
                    if (resultCode == RESULT_OK && data != null) {
                        String resultString = data.getStringExtra("loadtv");
                        if (resultString.equals("yes")) {
                            showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                            if (AppConfig2.portalKey == null && AppConfig2.deviceId == null) {
                                openLiveSection();
                            } else {
                                if (isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                    openLiveTv();
                                } else if (isTablet) {
                                    openLiveTv();
                                } else {
                                    loadLiveChannels("live");
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {

                    ignored.printStackTrace();
                }
                break;
            default:
                break;
        }
        try {
            if (requestCode != 111) {
                if (ConfigHolder.firstValue != null) {
                    boolean debugMode = AppConfig2.debugMode;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Background half of the openLiveTv path, started by loadLiveStreams with the raw stream JSON.
     * It parses every channel, then copies each server category's channels into its sort table. It
     * depends on SaveCategoriesTask having rebuilt channelCategories just before.
     */
    public class ApkDownloadTaskLoader extends AsyncTask {
        @Override
        public Object doInBackground(Object[] o) {
            String[] sList = (String[]) o;
            try {
                JSONArray channelsArray = new JSONArray(sList[0]);
                int order = 0;
                for (int i = 0, channelArraySize = channelsArray.length(); i < channelArraySize; i++) {
                    JSONObject channelObject = channelsArray.getJSONObject(i);
                    order++;
                    // order counts from 1, so the first channel in the reply gets 1 and the tenth
                    // gets 10.
                    LiveChannel.parse(channelObject, order);
                }
                if (channelCategories != null) {
                    for (int i = 0; i < channelCategories.size(); i++) {
                        // The progress text is saving_live_channels_of_cat followed by the index,
                        // the total and a closing parenthesis; the third of twelve categories
                        // shows ...3/12).
                        publishProgress(new String[]{getResources().getString(R.string.saving_live_channels_of_cat) + (i + 1) + "/" + channelCategories.size() + ")"});
                        if (!channelCategories.get(i).categoryName.equals("Favourite")) {
                            if (!channelCategories.get(i).categoryName.equals("History")) {
                                // Spaces are stripped from the category id: serverPass "S" and id
                                // "1 2" give the key "S_12".
                                String prsId = AppConfig2.serverPass + "_" + channelCategories.get(i).categoryId.replace(" ", "").trim();
                                SharedPreferences sortPref = getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE);
                                String sortStatus = sortPref.getString(prsId, "");
                                // With no saved sort state, the table is replaced by the
                                // category's children in server order. With a saved sort, only
                                // channels whose name is not stored yet are appended, so the
                                // user's order survives.
                                if (sortStatus == null || sortStatus.isEmpty()) {
                                    sortDb.clearTable(prsId);
                                    sortDb.insertChannels(channelCategories.get(i).getChildren(), prsId);
                                } else {
                                    Log.d("HomeActivity", "sort applied in: " + sortStatus + " " + channelCategories.get(i).categoryName);

                                    Vector<String> names2 = sortDb.getChannelNames(prsId);
                                    for (LiveChannel channel : channelCategories.get(i).getChildren()) {
                                        if (!names2.contains(channel.name))
                                            sortDb.insertChannel(channel, prsId);
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return "";
        }

        /**
         * Opens the live screens with "live" whether or not parsing succeeded; doInBackground
         * always returns an empty string.
         */
        @Override
        public void onPostExecute(Object o4) {
            try {
                hideConnecting();
                openLiveByTypeStatic(HomeActivity.this, "live");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Runs on the main thread, so the progress text can be written into connectingMsg.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            String[] sList = (String[]) values;
            showLoadingMessageStatic(HomeActivity.this, sList[0]);
        }
    }

    /**
     * Downloads and parses an M3U playlist in the background with M3uParser. Its own empty
     * requestParams map shadows the activity's field, so the GET carries no portal fields.
     */
    public class PlaylistLoadTask extends AsyncTask {
        public Map<String, String> requestParams = new HashMap<>();

        @Override
        public Object doInBackground(Object[] o) {
            String[] sList = (String[]) o;
            try {
                M3uParser parser = new M3uParser();
                parser.makeHttpRequest(sList[0], "GET", requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * The playlist counts as failed only when MediaLists' favorite, recent and history entry
         * lists are all still empty. The M3U live screens open either way.
         */
        @Override
        public void onPostExecute(Object o2) {
            try {
                hideConnecting();
                String msg;
                if (MediaLists.favoriteEntries.size() == 0 && MediaLists.recentEntries.size() == 0 && MediaLists.historyEntries.size() == 0) {
                    msg = getResources().getString(R.string.playlist_error);
                } else {
                    msg = getResources().getString(R.string.playlist_successfully_added);
                }
                Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                openLiveSection();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Downloads the update package to external storage with a progress dialog. If the file belongs
     * to this app, it passes it to installApk.
     */
    public class ApkDownloadTask extends AsyncTask {
        public ProgressDialog progressDialog;
        public Context context;

        /**
         * Context for the dialog and the toast; callers pass this activity.
         */
        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Returns apkDirPath after a finished or cancelled download. It returns "shut" when the
         * size is unknown or the package check fails, and null when an exception occurs.
         */
        @Override
        public Object doInBackground(Object[] arg) {
            String[] sList = (String[]) arg;
            String res = null;
            try {
                URL url = new URL(sList[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // getContentLength is -1 when the server sends no length, for example a chunked
                // reply; then nothing is written and the result is "shut".
                int fileLength = connection.getContentLength();
                if (fileLength != -1) {
                    apkDirPath = Environment.getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", apkDirPath);
                    File folder = new File(apkDirPath);
                    folder.mkdirs();
                    File apkDir = new File(folder, "app.apk");
                    // A leftover app.apk from an earlier run is removed so the new download starts
                    // from an empty file.
                    if (apkDir.exists()) {
                        apkDir.delete();
                    }
                    final FileOutputStream outputStream = new FileOutputStream(apkDir);
                    InputStream inputStream = connection.getInputStream();
                    byte[] buffer0 = new byte[1024];
                    long total = 0;
                    int cnt;
                    while ((cnt = inputStream.read(buffer0)) != -1) {
                        // Cancellation is checked once per 1024-byte chunk, so a cancel stops the
                        // loop at the next read.
                        if (isCancelled()) {
                            break;
                        }
                        total += cnt;
                        // The sum is a long, so total * 100 cannot overflow for large files. For
                        // example, 1,024,000 of 2,048,000 bytes gives 50. A 30 MB file's
                        // 31,457,280 bytes times 100 already exceed the int range.
                        publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                        outputStream.write(buffer0, 0, cnt);
                    }
                    outputStream.close();
                    inputStream.close();
                    // After a full download the package is verified before installApk runs from
                    // this worker thread. A rejected package is deleted and reported as "shut".
                    if (!isCancelled()) {
                        if (!isOwnUpdate(apkDir)) {
                            apkDir.delete();
                            return "shut";
                        }
                        installApk();
                    }
                    res = apkDirPath;
                } else {
                    res = "shut";
                }
            } catch (Exception ignored) {
            }

            return res;
        }

        /**
         * Dismisses the dialog, and shows the cannot-download toast for a null, "null", empty or
         * "shut" result. A successful path result shows nothing, because the installer has taken
         * over.
         */
        @Override
        public void onPostExecute(Object o1) {
            String res = (String) o1;
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Lorin", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            if (res == null || res.equalsIgnoreCase("null") || res.isEmpty() || res.equals("shut")) {
                Toast.makeText(context, getResources().getString(R.string.sorry_app_cannot_download_at_moment), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The worker passes the percentage as a string; it is parsed back here to move the bar
         * between 0 and 100.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            String[] sList = (String[]) values;
            progressDialog.setProgress(Integer.parseInt(sList[0]));
        }

        /**
         * After cancel, AsyncTask calls this instead of onPostExecute, so the dialog has to be
         * dismissed here as well.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Lorin", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        /**
         * The dialog cannot be dismissed by Back or an outside touch; only its Cancel button ends
         * it. That button cancels the task held in downloadTask with interruption.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.downloading_application));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadTask.cancel(true);
                }
            });
            try {
                progressDialog.show();
            } catch (Exception ignored) {
            }
            super.onPreExecute();
        }
    }

    /**
     * Sets the flags that stop the clock loop and any pending registration start. It unregisters
     * both receivers registered in onCreate and detaches the Firebase listener. Any exception is
     * logged, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            isActive = false;
            destroyed = true;
            Log.d("HomeActivity", "onDestroy: called.");
            if (networkReceiver != null)
                unregisterReceiver(networkReceiver);
            if (screenOnReceiver != null)
                unregisterReceiver(screenOnReceiver);
            if (dbReference != null)
                dbReference.removeEventListener(firebaseListener);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Gives the menu focus at every start, so remote-control keys move through it straight away.
     */
    @Override
    public void onStart() {
        super.onStart();
        moduleList.requestFocus();
    }

    /**
     * The first press shows a toast and sets backPressed for three seconds. A second press inside
     * that window finishes the activity and ends the process 1.5 seconds later through
     * exitRunnable.
     */
    @Override
    public void onBackPressed() {
        if (backPressed) {
            finish();
            new Handler().postDelayed(exitRunnable, 1500);
        } else {
            Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            backPressed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 3000);
        }

    }

    @Override
    public void onPause() {
        // Clearing isActive keeps checkReadyRunnable from starting registration while another
        // screen is in front.
        super.onPause();
        Log.d("HomeActivity", "onPause: called");
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // Returns the menu to the last clicked position, or to the start value on the first
        // resume.
        moduleList.setSelectedPosition(selectedPosition);
    }

    /**
     * Only logs the key code; the default handling is unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("HomeActivity", "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registration starts here once a network is up. postEncryptedRequest begins the chain
     * postEncryptedRequest → fetchDashUrl → retryRunnable → loadAllData, where each step runs only
     * when the one before it fails. Two seconds later, independently of that chain, it checks for
     * an update with the version appended to updateCheckUrl and loads the info banner.
     */
    public void startDataSync() {
        try {
            postEncryptedRequest(getlins.getlin() + AppConfig2.userInfoPath);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForUpdateStatic(HomeActivity.this, AppConfig2.updateCheckUrl + AppConfig2.appVersion);
                    loadApkInfo(AppConfig2.appInfoUrl);
                }
            }, 2000);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Hides the connecting_indicator view; called at the end or failure of every fetch chain.
     */
    public void hideConnecting() {
        try {
            View progressBar = findViewById(R.id.connecting_indicator);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every static content cache in the model classes and MediaLists. The open methods
     * treat an empty map as not fetched yet, so this must run before a new playlist's data
     * arrives, as selectPlaylist does.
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
            ListItem.itemsByCategory.clear();
            MovieSection.sectionsById.clear();
            MediaLists.historyEntries.clear();
            MediaLists.historyKeys.clear();
            ListItem.itemsById.clear();
            ChannelGroup.groupsById.clear();
            CategoryNode.nodesById.clear();
        } catch (Exception ignored) {

            ignored.printStackTrace();
        }
    }

    /**
     * Resolves AppConfig2.serverUser in the background with resolveRedirectUrl, then starts the
     * portal login on the main thread.
     */
    public class ResolveUrlTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] urls0) {
            String[] urls = (String[]) urls0;
            String url;
            try {
                url = resolveRedirectUrl(urls[0]);
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            return url;
        }

        @Override
        public void onPostExecute(Object result) {
            String url = (String) result;
            Log.d("HomeActivity", "getPortalActualUrlTask: " + url + " " + AppConfig2.serverUser);
            try {
                // A resolved address replaces serverUser and serverPass, while originalServer
                // still holds the configured one for the fallback. An empty result, or a redirect
                // to the Google host on port 80 or 443 or with no port, keeps the configured
                // address.
                if (url != "" && !url.equalsIgnoreCase("https://www.google.com:443") && !url.equalsIgnoreCase("http://www.google.com:80") && !url.equalsIgnoreCase("https://www.google.com") && !url.equalsIgnoreCase("http://www.google.com")) {
                    AppConfig2.serverUser = url;
                    AppConfig2.serverPass = url;
                    loginUserWithFallbackStatic(HomeActivity.this, url);
                } else {
                    loginUserWithFallbackStatic(HomeActivity.this, AppConfig2.serverUser);
                }
            } catch (Exception e) {
                hideConnecting();
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds channelCategories from the live category JSON, stores new categories for the
     * current server, then starts the live stream fetch.
     */
    public class SaveCategoriesTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] o) {
            String[] sList = (String[]) o;
            try {
                channelCategories.clear();
                // Favourite gets order 1 and History order 2, and server categories follow from 3.
                // With ten categories the orders run from 3 to 12, and progress shows 1/10 to
                // 10/10.
                channelCategories.add(new CategoryNode("Favourite", "Favourite", "0", 1));
                channelCategories.add(new CategoryNode("History", "History", "0", 2));
                JSONArray categoriesArray = new JSONArray(sList[0]);
                int catSize = categoriesArray.length();
                int order = 2;
                for (int i = 0; i < catSize; i++) {
                    publishProgress(new String[]{getResources().getString(R.string.saving_live_cat) + (i + 1) + "/" + catSize + ")"});
                    ++order;
                    CategoryNode categoryNode = CategoryNode.fromJson(categoriesArray.getJSONObject(i), order);
                    channelCategories.add(categoryNode);
                }
                // If nothing is stored yet for this server, the store is deleted and every
                // category is inserted. Otherwise only categories whose names are not stored yet
                // are added, which keeps the existing rows.
                if (localDb != null && localDb.getCategories(AppConfig2.serverPass).isEmpty()) {
                    localDb.deleteDatabase();
                    localDb.insertCategories(channelCategories, AppConfig2.serverPass);
                } else {
                    Vector<String> names = localDb.getCategoryNames(AppConfig2.serverPass);
                    if (names != null) {
                        for (CategoryNode node : channelCategories) {
                            if (names.contains(node.categoryName)) continue;
                            localDb.insertCategory(node, AppConfig2.serverPass);
                        }
                    }
                }
            } catch (Exception ignored) {

                ignored.printStackTrace();
            }
            return "";
        }

        /**
         * Back on the main thread, it sets up get_live_streams and calls loadLiveStreams, which
         * hands the reply to ApkDownloadTaskLoader.
         */
        @Override
        public void onPostExecute(Object o3) {
            try {
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_live_streams");
                showLoadingMessage(getResources().getString(R.string.loading_live_tv_channel));
                loadLiveStreams();
            } catch (Exception ignored) {

                ignored.printStackTrace();
            }
        }

        /**
         * Shows the per-category progress text produced in doInBackground.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            String[] sList = (String[]) values;
            showLoadingMessageStatic(HomeActivity.this, sList[0]);
        }
    }

    /**
     * Pads the message with runs of spaces on both sides and appends four dots, so "Loading" shows
     * as spaces, Loading...., spaces. If connectingMsg is null, nothing is shown.
     */
    public final void showLoadingMessage(String msg) {
        try {
            if (connectingMsg != null) connectingMsg.setText("                   " + msg + "....              ");

        } catch (Exception ignored) {

            ignored.printStackTrace();
        }
    }
}
