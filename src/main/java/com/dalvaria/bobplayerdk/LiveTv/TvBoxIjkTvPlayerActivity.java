/*
 * Runs the live TV screen: a category grid, a channel grid and an IJK video view that switches
 * between a preview box and full screen. Channel and category lists come from local databases
 * whose table names are built from AppConfig2.serverPass. The shared channels vector backs the
 * channel adapter, so the loaders refill it in place and then notify the adapter. Playing a
 * channel resolves one HTTP redirect on a worker thread and starts the video on the UI thread,
 * while Volley short-EPG requests fill the program texts and progress bars. Debounced focus loads
 * and overlay hiding are self-reposting Runnables that compare SystemClock.uptimeMillis with a
 * timestamp each new event refreshes; the clock and EPG progress loops repost on fixed delays
 * until activityDestroyed is set.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseGridView;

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
import com.playsupremetvapk.live.R;

import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.listeners.TvBoxIjkTvClickListener;
import app.listeners.TvBoxIjkTvFavouriteClickListener;
import app.listeners.TvBoxIjkTvShowControlsTask;
import app.recycler.click.ItemClickSupport;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The activity passes itself to the listener and task classes it builds, and keeps its state in
 * public fields. Most methods run on the UI thread. Only the redirect lookup and the two save
 * tasks run in the background.
 */
public class TvBoxIjkTvPlayerActivity extends AppCompatActivity {

    /**
     * Category names read from the catptable list, with the serverPass prefix cut off; categories
     * with these names go to extraCats instead of the visible grid.
     */
    public Vector<String> customCatNames = new Vector<>();
    /**
     * Categories kept out of the adapter; SaveCategoryOrderTask writes them back after the visible
     * ones so the table clear does not lose them.
     */
    public Vector<CategoryNode> extraCats = new Vector<>();
    public RearrangeLiveTvCat catList;
    public RearrangeLiveTvChannels channelList;
    /**
     * Static and set in onCreate after snapping to common panel sizes, so every instance shares
     * the last computed values.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Backing vector of channelAdapter; every loader clears and refills this same instance and
     * then notifies the adapter, so replacing the reference would detach it from the grid.
     */
    public Vector<LiveChannel> channels = new Vector<>();
    public int channelCount;
    public LiveChannel firstChannel;
    /**
     * While true, onRestart does not replay the current channel; onActivityResult clears it and
     * replays instead.
     */
    public boolean refreshPending;
    public TextView channelsCount;
    public CategoryRecyclerAdapter catAdapter;
    /**
     * selectedCatName is the display text of the focused or clicked row; selectedCatTitle gets the
     * looked-up category id and selectedCatKey its name, and playChannel saves that pair as the
     * recent category.
     */
    public String selectedCatName, selectedCatTitle, selectedCatKey;
    public LiveChannelAdapter channelAdapter;
    /**
     * The one handler that carries retryPlaybackRunnable, so handler.removeCallbacks cancels any
     * queued retry; the other runnables go through fresh Handler instances and stop through their
     * own flags.
     */
    public Handler handler = new Handler();
    /**
     * Debounce state for the list EPG fetch: epgShownTime is refreshed by each channel focus
     * change and epgHidden ends the polling.
     */
    public long epgShownTime;
    public boolean epgHidden;

    /**
     * Set by the error listener and cleared by playChannel; while set, the completion listener
     * does not queue its own retry.
     */
    public boolean playbackError;
    /**
     * Checked by the clock and EPG progress loops before they repost, so setting it in onDestroy
     * ends both.
     */
    public boolean activityDestroyed;
    /**
     * Length in milliseconds of the program used for the progress bar, written by
     * epgProgressRunnable.
     */
    public long programLength;

    public DisplayMetrics displayMetrics;

    public TextView currentProgramDateTime, nextProgramTitle, nextProgramDateTime;
    public ImageView epgSampleImg;
    public SeekBar progressBar, secondaryProgressBar;

    /**
     * False until the category grid reports its first focus, so that first event only flips this
     * flag and does not start a category load.
     */
    public boolean categoryFocusSeen;

    public RelativeLayout catListLayout;

    public boolean isTablet;
    public UiModeManager uiModeManager;

    /**
     * Debounce state for category loads; sampleImg is visible while a load is pending.
     */
    public boolean categorySampleHidden;
    public ImageView sampleImg;
    public long categorySampleTime;
    /**
     * When true, the next exitFullscreen leaves the channel grid selection where it is;
     * exitFullscreen then resets it.
     */
    public boolean skipSelectionSync = false;
    /**
     * Row of the playing channel in channels; -1 means none chosen yet, which makes the first
     * nextChannel play row 0.
     */
    public int currentChannelIndex = -1;

    public TextView resolutionView;
    public String resolutionText;
    public LinearLayout rearrangeInfoLayout;
    public TextView viewingChannelProgram, viewingChannelDesc;
    public boolean isHistoryMode;
    public boolean isFavouriteMode = false;

    /**
     * Debounce state for the playing channel's EPG fetch, with playingSampleImg visible while a
     * fetch is pending.
     */
    public boolean playingSampleHidden;
    public ImageView playingSampleImg;
    public long playingSampleShownTime;
    public Button searchButton, favouriteButton;
    public TextView clockText;
    public RelativeLayout topLayout;

    /**
     * The three stores are created in setupLists and stay null before it runs.
     */
    public RecentChannelStore lastPlayedStore;
    public CategoryDatabase2 categoryStore;
    public ChannelDatabase channelStore;
    public String username, password;

    public boolean isFullscreen;
    /**
     * Shared by both short EPG adapters and all four fetchers, and holds at most two programs;
     * since every fetcher clears and refills it, the list shows whichever response arrived last.
     */
    public Vector<Program> epgPrograms = new Vector<>();
    public ShortEpgTvAdapter epgListTvAdapter;
    public ShortEpgAdapter epgListAdapter;
    public ListView shortEpgList;
    public String currentEpgName;
    /**
     * Texts of the first and second programs from the playing channel's EPG; reset before each
     * such request so missing programs stay null.
     */
    public String firstProgramFullTitle, firstProgramDescription, firstProgramName, firstProgramTime;
    public String secondProgramName, secondProgramTime;
    public String programStartTime, currentTimeText, programEndTime;


    public TimeFormatter progressCalculator;
    public Calendar baseCalendar;
    public Calendar nowCalendar;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /**
     * The java.time zones and formatters are only set on Android O and later and feed the zoned
     * program parser.
     */
    public DateTimeFormatter serverDateFormatter;
    public DateTimeFormatter serverTimeFormatter;
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public String currentDate;
    /**
     * Patterns shared by the SimpleDateFormat and DateTimeFormatter instances, so EPG times are
     * compared as 24-hour HH:mm text.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<String>();
    }

    /**
     * Title and description of the focused channel's current program, filled by the two
     * focused-channel fetchers.
     */
    public String programFullTitle = null;
    public String programDescription = null;
    /**
     * Created on first use by a fetcher and reused for every later EPG request.
     */
    public RequestQueue requestQueue;

    /**
     * Debounced category load: a focus change refreshes categorySampleTime and, when no load is
     * pending, shows sampleImg and posts this runnable. It reposts every 100 ms until 500 ms pass
     * with no new focus change, then hides sampleImg and loads once. Example: focus at t=0 and
     * again at t=300 ms moves the deadline to 800 ms, so the load happens on the first poll after
     * that, near 900 ms.
     */
    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - categorySampleTime > 500) {
                    categorySampleHidden = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        // Returning after sampleImg is hidden drops the pending load instead of
                        // deferring it, so focus changes never replace the channel list through
                        // this path while in full screen.
                        if(isFullscreen)return;
                        categoryLoaded = true;
                        channels.clear();

                        // selectedCatTitle gets the category id and selectedCatKey the display
                        // name; table names are built from the id, and playChannel later saves the
                        // pair.
                        CategoryNode node = MediaLists.findItemByName(selectedCatName);
                        selectedCatTitle = node.categoryId;
                        selectedCatKey = node.categoryName;

                        if (node.categoryName != null) {
                            // Favourite and History are matched exactly and case-sensitively; each
                            // reads its own table and sets the two mode flags accordingly.
                            if (node.categoryName.equals("Favourite")) {
                                isFavouriteMode = true;
                                isHistoryMode = false;
                                loadFavouriteChannels();
                            } else if (node.categoryName.equals("History")) {
                                isFavouriteMode = false;
                                isHistoryMode = true;
                                loadHistoryChannels();
                            } else {
                                isFavouriteMode = false;
                                isHistoryMode = false;

                                Log.d("TvBoxExoTvPlayerAct", "run: else called...");

                                // The lower-cased name is matched on adult (which already covers
                                // adults) or top xxx; such categories open the PIN dialog, and
                                // channels, cleared above, stays empty until a correct PIN loads
                                // the table.
                                if (node.categoryName.toLowerCase().contains("adults") || node.categoryName.toLowerCase().contains("adult") || node.categoryName.toLowerCase().contains("top xxx")) {
                                    showLockDialog(node);
                                } else {
                                    // Spaces are stripped from the id and the result is prefixed
                                    // with serverPass and an underscore; e.g. id "Live 1" with
                                    // serverPass abc reads table abc_Live1. reload=true refreshes
                                    // the adapter and selects row 0.
                                    String ct = node.categoryId.replace(" ", "").trim();
                                    String tableName = AppConfig2.serverPass + "_" + ct;
                                    loadCategoryChannels(tableName, true);
                                }
                            }
                        }

                        try {
                            if (!channels.isEmpty()) {
                                firstChannel = channels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The counter is written right after the synchronous load, so it reads "(1
                        // / n)" for the new list, and "(1 / 0)" for a locked category while its
                        // dialog is up.
                        try {
                            channelCount = channels.size();
                            if (channelsCount != null) {
                                channelsCount.setText("(1 / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (!categorySampleHidden) {
                    // Not yet quiet for 500 ms: poll again in 100 ms.
                    new Handler().postDelayed(categoryLoadRunnable, 100);
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    public long seekTime;
    public boolean categoryLoaded;
    public ImageView channelFullLogo;

    public TextView channelFullName, channelFullProgram, categoryNameText;
    public View channelInfoLayout;

    public boolean seekDone;

    /**
     * Clock tick: writes the current HH:mm and reposts every 20 s until activityDestroyed is set.
     * With a 20 s period the shown minute can trail the real one by up to 20 s.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                if (clockText != null) {
                    clockText.setText(sdf.format(currentTime.getTime()));
                }

                if(!activityDestroyed)
                    new Handler().postDelayed(clockRunnable,20000);

            } catch (Exception ex) {
                Log.d("PlayerDebug","Exception in setTime");
            }

        }
    };
    public long overlayShownTime;
    public boolean overlayHidden = false;

    /**
     * Overlay auto-hide: callers refresh overlayShownTime and post this once after 1 s; it then
     * reposts every second until more than 5 s pass since the last refresh. Example: shown at t=0
     * and refreshed by a channel change at t=3 s, it hides on the first poll after 8 s, around 9
     * s.
     */
    public Runnable overlayHideRunnable = new Runnable() {
        @Override public void run() {

            try {
                if (SystemClock.uptimeMillis() - overlayShownTime > 5000) {
                    overlayHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    // onOverlayHidden is the hook run after the overlay disappears, both here and
                    // after the error flash.
                    onOverlayHidden();

                } else if (!overlayHidden) {
                    new Handler().postDelayed(overlayHideRunnable,1000);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Seek commit: polls every 100 ms until seekTime is more than 1 s old, then applies the
     * accumulated seek to the video once, clears both counters and direction flags, hides the seek
     * indicator and shows the channel overlay. seekDone is set before the null check, so polling
     * stops even when secondsForwardText is null.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override public void run() {
            try {
                if (SystemClock.uptimeMillis() - seekTime > 1000) {
                    seekDone = true;
                    if (secondsForwardText != null) {

                        if (isForwardSeek) {
                            if (videoView != null) {
                                long currentPosition = videoView.getCurrentPosition();
                                if (currentPosition + forwardSeconds <= videoView.getDuration()) {
                                    forwardSeconds = forwardSeconds * 1000;
                                    videoView.seekTo((int) (currentPosition + forwardSeconds));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }

                            }
                        }
                        if (isBackwardSeek) {
                            if (videoView != null) {
                                long currentPosition = videoView.getCurrentPosition();
                                if (currentPosition + backwardSeconds <= videoView.getDuration()) {
                                    backwardSeconds = backwardSeconds * 1000;
                                    videoView.seekTo((int) (currentPosition + backwardSeconds));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }

                            }
                        }
                        // Counters and flags are cleared after each commit so the next key presses
                        // start a new accumulation.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        isForwardSeek = false;
                        isBackwardSeek = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showOverlay();
                    }
                } else if (!seekDone) {
                    new Handler().postDelayed(seekRunnable, 100);
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
    /**
     * Pending seek amount and direction, consumed and reset by seekRunnable.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean isForwardSeek;
    public boolean isBackwardSeek;
    public TextView secondsForwardText;
    public LinearLayout forwardBackwardLayout;

    /**
     * Debounced EPG fetch for the focused channel: it runs once 700 ms have passed since the last
     * channel focus change, polling every 100 ms, with epgSampleImg visible while pending. It
     * reads channelList.getSelectedPosition() when it fires, so the request is for the row
     * selected after the pause, not the one that started the wait.
     */
    public Runnable epgFetchRunnable = new Runnable() {
        @Override public void run() {

            try {
                if (SystemClock.uptimeMillis() - epgShownTime > 700) {

                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (channelList != null && channels != null) {
                            if (!channels.isEmpty()) {
                                LiveChannel itv = channels.get(channelList.getSelectedPosition());
                                if (itv != null) {
                                    // Android O and later use the zone-aware fetcher, since
                                    // serverZone and deviceZone are only set there; earlier
                                    // versions use the SimpleDateFormat path. Both URLs request
                                    // get_short_epg with limit 50 for the channel's stream id.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        String url2 = AppConfig2.serverUser + AppConfig2.apiPathTertiary+"?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=" +
                                                "get_short_epg&stream_id=" + itv.streamId + "&limit=50";
                                        fetchChannelEpgOrClear(url2,itv);
                                    }else{
                                        String url2 = AppConfig2.serverUser + AppConfig2.apiPathTertiary+"?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=" +
                                                "get_short_epg&stream_id=" + itv.streamId + "&limit=50";
                                        fetchChannelEpgLegacyOrClear(url2,itv);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (!epgHidden) {
                    new Handler().postDelayed(epgFetchRunnable,100);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Same 700 ms debounce for the playing channel, started by playChannel. It reads
     * currentChannel when it fires, so zapping faster than 700 ms sends one EPG request, for the
     * last channel only. These fetchers fill the full-screen overlay texts and both progress bars.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override public void run() {

            try {
                if (SystemClock.uptimeMillis() - playingSampleShownTime > 700) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String url2 = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=" +
                                    "get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchChannelEpg(url2, currentChannel);
                        } else {
                            String url2 = AppConfig2.serverUser + AppConfig2.apiPathTertiary +"?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=" +
                                    "get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchChannelEpgLegacy(url2, currentChannel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingSampleRunnable,100);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Order matters: layout and window flags first, then views and player callbacks, then
     * setupLists, and only after that the resume block that reads what setupLists creates. From
     * the player callbacks onward the setup sits in one try block, so an exception there skips the
     * remaining steps and only prints the stack trace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag comes from a boolean resource, so it follows the resource qualifiers of the
        // running device configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Initialize displayMetrics before any isTvDevice call
        displayMetrics = new DisplayMetrics();

        // These metrics are reused by the isTvDevice checks, the adapters, the fetchers and
        // exitFullscreen.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvBoxExoTvPlayerAct", "onCreate 11: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // TV devices get their own layout; the same test is repeated later to pick the EPG
        // adapter, the search dialog layout and the preview size, so those choices must stay
        // consistent with this one.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_box_ijk_tv_player_tv);
        }else{
            setContentView(R.layout.activity_tv_box_ijk_tv_player);
        }

        // Both branches keep the screen on and request full screen; tablets also hide the action
        // bar and call applyDisplayFlags, which delegates to HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if(actionBar != null){
                actionBar.hide();
            }

            applyDisplayFlags();
        }else{
            // Keep screen awake while playing and hide system UI globally
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try{
            topLayout = findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously; the settings background colour shows
            // while it loads or if it fails, and onLoadCleared leaves the current background as it
            // is.
            Glide.with(this)
                        .load(R.drawable.live_tv_back)
                        .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        topLayout.setBackground(resource);
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholderDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });

        }catch (Exception ex){
            // If the Glide call itself throws, topLayout falls back to the same colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkTvPlayerActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        // Create a new DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        // Ask the Display Manager for the current metrics
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct","metrics density: "+metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Reported heights are snapped to common panel sizes: above 1000 and below 1400 becomes
        // 1080, above 650 and below 800 becomes 720, e.g. 1008 becomes 1080; other values stay as
        // reported.
        screenHeight = wm.getDefaultDisplay().getHeight();


        Log.d("TvBoxExoTvPlayerAct","Height: "+screenHeight);

        if(screenHeight>1000 && screenHeight<1400){
            screenHeight = 1080;
        }else if(screenHeight>650 && screenHeight<800){
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();

        Log.d("TvBoxExoTvPlayerAct","Width: "+screenWidth);

        // Widths snap the same way: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes 1280.
        if(screenWidth>1850 && screenWidth<2000){
            screenWidth = 1920;
        }else if(screenWidth>1200 && screenWidth<1350){
            screenWidth = 1280;
        }
        // Either adapter wraps the same epgPrograms vector, so the fetchers only refill that
        // vector and notify whichever adapter this branch created.
        shortEpgList = findViewById(R.id.short_epg);
        if(HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            epgListTvAdapter = new ShortEpgTvAdapter(epgPrograms,this);
            shortEpgList.setAdapter(epgListTvAdapter);
        }else{
            epgListAdapter = new ShortEpgAdapter(epgPrograms,this);
            shortEpgList.setAdapter(epgListAdapter);
        }
        // The short EPG list is not focusable, so D-pad focus stays on the category and channel
        // grids.
        shortEpgList.setFocusable(false);

        playingSampleImg = findViewById(R.id.playing_sample_img);
        epgSampleImg = findViewById(R.id.epg_sample_img);
        catListLayout = findViewById(R.id.cat_list_layout);

        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);

            // The buttons start invisible, and a TvBoxIjkTvShowControlsTask built with this
            // activity is posted to run 1.3 s later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new TvBoxIjkTvShowControlsTask(this),1300);

            searchButton.setOnClickListener(new TvBoxIjkTvClickListener(this));

            // Favourites live in the table serverPass + "_Favourite"; playChannel, the favourite
            // loaders and the listener created below use the same name.
            String tableNamex= AppConfig2.serverPass+"_Favourite";
            if(currentChannel!=null && channelStore!=null){
                if(channelStore.getChannelNames(tableNamex).contains(currentChannel.name)){
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                }else{
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            favouriteButton.setOnClickListener(new TvBoxIjkTvFavouriteClickListener(this,tableNamex));

        }catch (Exception ex){
            ex.printStackTrace();
        }


        viewingChannelProgram = findViewById(R.id.viewing_channel_program);
        viewingChannelDesc = findViewById(R.id.viewing_channel_desc);


        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelsCount = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        categoryNameText = findViewById(R.id.channels_category);
        currentProgramDateTime = findViewById(R.id.current_program_date_time);
        nextProgramTitle = findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = findViewById(R.id.next_program_date_time);
        progressBar = findViewById(R.id.progressBar);
        // Both bars start empty with a maximum of 100; the EPG progress code writes
        // progressPercent results into them.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondaryProgressBar = findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);
        progressCalculator = new TimeFormatter();

        // Seek state starts cleared so seekRunnable has nothing to apply until input accumulates.
        forwardSeconds = 0;
        backwardSeconds = 0;
        isForwardSeek = false;
        isBackwardSeek = false;
        secondsForwardText = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);

        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipSelectionSync = false;
            refreshPending = false;

            // These become the second and third path segments of every stream URL built in
            // playChannel.
            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            isFavouriteMode = false;
            categoryFocusSeen = false;
            refreshFavourites("no");

            // In preview mode the video view is unfocusable so the grids keep D-pad focus;
            // enterFullscreen makes it focusable and exitFullscreen reverts that.
            videoView = (IjkVideoView) findViewById(R.id.video_window);

            videoView.clearFocus();
            videoView.setFocusable(false);

            // Runs for each prepared stream: writes the resolution as width x height and registers
            // the info listener on that player instance.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer mp) {

                    try {
                        if (resolutionView != null) {
                            resolutionText = mp.getVideoWidth()+" x "+mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }

                        try{
                            String res = StalkerProtocol.resolutionName(mp.getVideoWidth());

                            if (currentChannel.name.contains("HEVC")) {
                                res = res + "  HEVC";
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }



                    // Rendering or buffering-end events cancel the queued retry and a buffering
                    // start queues one, so a stream that stalls for 20 s without recovering is
                    // reopened by playChannel.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer player, int what, int extra) {
                            switch (what) {
                                // First video frame, first audio or end of buffering:
                                // videoViewLayout is hidden and any queued retry is removed from
                                // the shared handler.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (videoViewLayout != null) {
                                                videoViewLayout.setVisibility(View.GONE);
                                            }
                                            handler.removeCallbacks(retryPlaybackRunnable);
                                        }
                                    });
                                    break;
                                // Buffering started: queue a retry 20 s out on the shared handler;
                                // if buffering ends first, the cases above remove it. Example:
                                // buffering from t=10 s with no recovery replays the channel at
                                // t=30 s.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            handler.postDelayed(retryPlaybackRunnable, 20000);
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }
            });
            // On an error the channel is replayed after 4 s, the overlay flashes for 2 s if it was
            // hidden, and the system bars are hidden again after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Setting playbackError keeps the completion listener from queuing its own 200
                    // ms retry on top of the 4 s one; playChannel clears it again.
                    playbackError = true;
                    handler.postDelayed(retryPlaybackRunnable, 4000);

                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onOverlayHidden();
                            }
                        }, 2000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    HomeActivity.hideSystemUi(TvBoxIjkTvPlayerActivity.this);
                                }
                            }, 3000); // 3 seconds

                        }
                    });
                    return false;
                }
            });
            // A completion is replayed after 200 ms through playChannel, unless an error has
            // already queued a retry.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion "+playbackError);
                    if (!playbackError)
                        handler.postDelayed(retryPlaybackRunnable, 200);
                }
            });
            // Tapping the video toggles between the preview box and full screen.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }

                }
            });

            sampleImg = findViewById(R.id.sample_img);

            resolutionView = findViewById(R.id.channel_resolution);
            videoViewLayout = findViewById(R.id.video_view_rl);
            rearrangeInfoLayout = findViewById(R.id.rearrange_info_layout);

            // The rearrange hint stays hidden until a long press turns on rearrange mode.
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {
                clockText = findViewById(R.id.vod_date_time);

                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                clockText.setText(sdf.format(currentTime.getTime()));
                // The first clock text is drawn at once and the 20 s loop starts here.
                new Handler().postDelayed(clockRunnable, 20000);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // These formatters turn the device clock into the date and time strings the fetchers
            // pass to the program parsers.
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);

            // Server and device zones are resolved only on Android O and later, because java.time
            // needs that API level; on older devices the fetchers take the legacy parser and these
            // fields stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                // AppConfig2.timeZone must be a valid zone id; otherwise ZoneId.of throws, the
                // outer catch takes it, and the rest of onCreate is skipped.
                serverZone = ZoneId.of(AppConfig2.timeZone);

                deviceZone = ZoneId.of(TimeZone.getDefault().getID());

                serverTimeFormatter = DateTimeFormatter.ofPattern(timePattern);
                serverDateFormatter = DateTimeFormatter.ofPattern(datePattern);

                Log.d("TvBoxExoTvPlayerAct","onCreate: "+AppConfig2.timeZone+" "+serverZone+" "+deviceZone);

            }

            // The EPG progress loop starts after 3 s and then reposts itself every 8 s.
            new Handler().postDelayed(epgProgressRunnable, 3000);

            // setupLists must come first: it creates lastPlayedStore, channelStore, both grids and
            // MediaLists.items, all of which the resume block below reads.
            setupLists();

            // for reloading
            final String ct = lastPlayedStore.getCategoryId();

            // A saved category id means a channel was recorded by playChannel; the code tries to
            // reopen that channel directly in full screen.
            if (ct != null && !ct.isEmpty()) {

                Log.d("TvBoxExoTvPlayerAct","onCreate: reload...");

                // LiveChannel will be played.
                final String categoryId = lastPlayedStore.getCategoryId();
                final String categoryName = lastPlayedStore.getCategoryName();
                final String channelName = lastPlayedStore.getChannelName();

                // All three saved values are required; if any is missing, onCreate returns here
                // without opening the category panel.
                if(categoryId==null || categoryId.isEmpty() || categoryName==null || categoryName.isEmpty() || channelName==null || channelName.isEmpty()){
                    return;
                }

                Log.d("TvBoxExoTvPlayerAct","onCreate1: "+categoryId);
                Log.d("TvBoxExoTvPlayerAct","onCreate2: "+categoryName);
                Log.d("TvBoxExoTvPlayerAct","onCreate4: "+channelName);

                // Favourites are resumed by searching the favourites table for the channel name
                // rather than through a category table.
                if(categoryName.equalsIgnoreCase("Favourite")){
                    resumeFavouriteChannel(channelName);
                    return;
                }

                // reload is false because a fresh adapter is attached just below; with two or
                // fewer categories the resumed category is not loaded and channels stays empty.
                if(MediaLists.items.size()>2){
                    String ctx = categoryId.replace(" ", "").trim();
                    String tableNamex = AppConfig2.serverPass+"_" + ctx;

                    loadCategoryChannels(tableNamex, false);
                    selectedCatTitle = categoryId;
                    selectedCatKey = categoryName;
                }


                channelAdapter = new LiveChannelAdapter(this,channels,uiModeManager,metrics.densityDpi);
                channelList.setAdapter(channelAdapter);

                boolean playFound = false;

                int cPosition = -1;
                int categoryPosition = -1;

                if (channels != null) {
                    int count = 0;
                    // Matching is by exact channel name and the first match wins; a channel whose
                    // name changed is not found and the category panel opens instead.
                    for (LiveChannel channel : channels) {

                        if (channel.name.equals(channelName)) {
                            cPosition = count;
                            playFound = true;
                            break;
                        }
                        count++;
                    }

                    if (playFound) {
                        Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: "+cPosition);
                        currentChannelIndex = cPosition;

                        categoryNameText.setText(""+categoryName);
                        try{
                            // channelPosition is 1-based for display: index 4 in a 20-channel list
                            // shows "(5 / 20)".
                            channelPosition = cPosition+1;
                            channelCount = channels.size();

                            if (channelsCount != null) {
                                channelsCount.setText("("+channelPosition + " / " + channelCount+")");
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }


                        count = 0;
                        // The grid row is found by category name; a name not in MediaLists.items
                        // falls back to row 2, the default row setupLists selects.
                        for (CategoryNode itvd : MediaLists.items) {
                            if (itvd.categoryName.equals(selectedCatKey)) {
                                categoryPosition = count;
                                break;
                            }
                            count++;

                        }
                        if(categoryPosition==-1)
                            categoryPosition=2;

                        Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: "+categoryPosition);

                        if(categoryPosition!=-1){
                            catList.setSelectedPosition(categoryPosition);
                        }

                        // The resumed channel is selected in the grid, the view goes full screen,
                        // and playback starts.
                        LiveChannel itv = channels.get(cPosition);
                        if(itv!=null){
                            channelList.setSelectedPosition(cPosition);
                            enterFullscreen();
                            playChannel(itv);
                        }else{
                            Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 1");
                            showCategoryPanel();
                        }

                    }else{
                        Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 2");
                        // The saved channel is no longer in that category, so the screen opens on
                        // the category panel instead.
                        showCategoryPanel();
                    }

                }else{
                    Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 3");
                    showCategoryPanel();
                }
            }else{
                Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 5");
                showCategoryPanel();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds all list state: opens the three stores, empties the shared vectors including the
     * static MediaLists.items, splits categories into visible and extra ones, wires the click,
     * focus and key listeners of both grids, and attaches the category adapter. MediaLists.items
     * is static, so any other holder of that list sees it emptied and refilled here.
     */
    public final void setupLists() {
        // Setup channel info UI
        try {
            lastPlayedStore = new RecentChannelStore(this);

            categoryStore = new CategoryDatabase2(TvBoxIjkTvPlayerActivity.this);
            channelStore = new ChannelDatabase(TvBoxIjkTvPlayerActivity.this);

            customCatNames.clear();
            extraCats.clear();
            MediaLists.items.clear();
            channels.clear();
            selectedCatName = "";

            // catptable entries are category names prefixed with serverPass; only entries for the
            // current serverPass are kept, with the prefix cut off. Example: with serverPass abc,
            // "abcSports" becomes "Sports" and "xyzNews" is ignored.
            Vector<String> list = new PlayerCategoryDatabase(TvBoxIjkTvPlayerActivity.this).getTvCategories("catptable");

            if (!list.isEmpty()) {
                for (String cat : list) {

                    if (cat.startsWith(AppConfig2.serverPass)) {
                        String url3 = cat.substring(AppConfig2.serverPass.length());
                        customCatNames.add(url3);
                    }
                }
            }

            catList = findViewById(R.id.live_tv_cat_list_view);
            // Both grids use a single column, so a row index equals a list position.
            catList.setNumColumns(1);

            channelList = findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            // A long press turns on category rearrange mode and returns true to consume the press.
            ItemClickSupport.get(catList).itemLongClickListener = (recyclerView, position, itemView) -> {
                Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableCatRearrange();
                return true;
            };


            // While rearranging, a click ends the mode and saves the new order instead of opening
            // the category.
            ItemClickSupport.get(catList).itemClickListener = (recyclerView, position, itemView) -> {

                if(catList.isReArrangeMode()){
                    disableCatRearrange();
                    return;
                }

                try {
                    // Unlike the focus path, a click loads the category at once, and only outside
                    // full screen; it leaves isHistoryMode as it was.
                    if (!isFullscreen) {

                        if (itemView != null) {
                            TextView nameText = (TextView) itemView.findViewById(R.id.cat_name);

                            if (nameText != null && categoryNameText != null) {
                                categoryNameText.setText(""+nameText.getText().toString());
                                selectedCatName = nameText.getText().toString();
                            }
                        }


                        channels.clear();
                        CategoryNode node = MediaLists.findItemByName(selectedCatName);
                        selectedCatTitle = node.categoryId;
                        selectedCatKey = node.categoryName;


                        if (node.categoryName != null) {
                            if (node.categoryName.equals("Favourite")) {
                                isFavouriteMode = true;
                                loadFavouriteChannels();
                            }else if (node.categoryName.equals("History")) {
                                isFavouriteMode = false;
                                loadHistoryChannels();
                            } else {
                                isFavouriteMode = false;
                                Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                if (node.categoryName.toLowerCase().contains("adults") || node.categoryName.toLowerCase().contains("adult") || node.categoryName.toLowerCase().contains("top xxx")) {
                                    showLockDialog(node);
                                } else {
                                    String ct = node.categoryId.replace(" ", "").trim();
                                    String tableName = AppConfig2.serverPass + "_" + ct;
                                    loadCategoryChannels(tableName, true);
                                }
                            }
                        }

                        try {
                            if (!channels.isEmpty()) {
                                LiveChannel first = channels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            channelCount = channels.size();
                            if (channelsCount != null) {
                                channelsCount.setText("(1 / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            };

            // Focus changes update the category title at once and start or extend the 500 ms
            // debounce of categoryLoadRunnable. The first focus event only sets categoryFocusSeen,
            // so the focus the grid gets in setupLists does not load a category by itself.
            ItemClickSupport.get(catList).itemFocusListener = (recyclerView, position, itemView, hasFocus) -> {
                if (hasFocus) {

                    try {
                        Log.d("TvBoxExoTvPlayerAct", "categoryItemSelected: " + position);
                        TextView nameText = (TextView) itemView.findViewById(R.id.cat_name);
                        if (nameText != null && categoryNameText != null) {
                            categoryNameText.setText(""+nameText.getText().toString());
                            selectedCatName = nameText.getText().toString();
                        }

                        // Load the focused category after a short pause
                        if (categoryFocusSeen) {
                            // A visible sampleImg means a load is already pending, so only its
                            // deadline moves; otherwise a new wait starts.
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                categorySampleTime = SystemClock.uptimeMillis();
                            } else {
                                categorySampleHidden = false;
                                new Handler().postDelayed(categoryLoadRunnable, 100);
                                categorySampleTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryFocusSeen = true;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // A long press on a channel turns on channel rearrange mode.
            ItemClickSupport.get(channelList).itemLongClickListener = (recyclerView, position, itemView) -> {
                Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableChannelRearrange();
                return true;
            };

            // A click on a channel ends rearrange mode if it is on, leaves full screen if in it,
            // and otherwise plays or resumes the clicked channel.
            ItemClickSupport.get(channelList).itemClickListener = (recyclerView, position, itemView) -> {

                if(channelList.isReArrangeMode()){
                    disableChannelRearrange();
                    return;
                }

                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    } else {

                        // Switch channels
                        LiveChannel itv = channels.get(position);
                        currentChannelIndex = position;

                        // The clicked row counts as the current channel when the numbers match
                        // ignoring case and the current name contains the clicked one, or when the
                        // names are equal ignoring case. Example: current num 7 "News HD" and
                        // clicked num 7 "News" match, so a playing stream just goes full screen
                        // and a stopped one is restarted instead of reopened.
                        if (itv != null && currentChannel != null && ((currentChannel.num != null && currentChannel.num.equalsIgnoreCase(itv.num) && currentChannel.name.toLowerCase().contains(itv.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(itv.name))) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                        } else {
                            playChannel(channels.get(position));
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            };

            // Focus on a channel updates the 1-based counter and the name line at once, and starts
            // or extends the 700 ms EPG debounce.
            ItemClickSupport.get(channelList).itemFocusListener = (recyclerView, position, itemView, hasFocus) -> {
                if (hasFocus) {


                    try {
                        LiveChannel itv = channels.get(position);
                        channelPosition = position+1;
                        try{
                            if (channelsCount != null) {
                                channelsCount.setText("("+channelPosition + " / " + channelCount+")");
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        viewingChannelText.setText(itv.num+". "+itv.name);

                        // Fetch the focused channel's EPG after a short pause
                        if (epgSampleImg.getVisibility() == View.VISIBLE) {
                            // A visible epgSampleImg marks a fetch as pending, so only its
                            // deadline moves.
                            epgShownTime = SystemClock.uptimeMillis();
                        } else {
                            epgHidden = false;
                            new Handler().postDelayed(epgFetchRunnable, 100);
                            epgShownTime = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // Categories whose names are in customCatNames go to extraCats and stay out of the
            // grid; all others are shown.
            for (CategoryNode node : categoryStore.getCategories(AppConfig2.serverPass)) {
                if (node != null && customCatNames.contains(node.categoryName)) {
                    extraCats.add(node);
                } else {
                    MediaLists.items.add(node);
                }
            }

            // Visible categories are ordered by ascending position, e.g. positions 3, 1, 2 come
            // out as 1, 2, 3.
            Collections.sort(MediaLists.items, (first, second) -> first.position - second.position);

            catAdapter = new CategoryRecyclerAdapter(this, MediaLists.items, uiModeManager, displayMetrics.densityDpi);
            catList.setAdapter(catAdapter);
            // The category grid takes focus with row 2 selected, the default category row used
            // throughout this class.
            catList.requestFocus();
            catList.setSelectedPosition(2);

            // LEFT on the channel grid toggles the category panel when not in full screen, moving
            // focus to the category grid when the panel opens. Returning false does not mark the
            // key as consumed.
            channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (!isFullscreen) {
                                if (catListLayout.getVisibility() == View.VISIBLE) {
                                    catListLayout.setVisibility(View.GONE);
                                    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                    catListLayout.startAnimation(slideDown);
                                } else {
                                    catListLayout.setVisibility(View.VISIBLE);
                                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                    catListLayout.startAnimation(slideUp);
                                    catList.requestFocus();
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // RIGHT or LEFT on the category grid moves focus to the first channel row and slides
            // the category panel away.
            catList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {

                            // The search and favourite buttons are unfocusable for 500 ms so focus
                            // lands on the channel grid, not on them, while it moves.
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(slideDown);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {

                        try {

                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(slideDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the category panel on the default row 2: loads that category without an adapter
     * refresh, attaches a new adapter over channels, keeps the channel grid invisible for 1.5 s,
     * updates the counter and name line, and starts the first channel of the loaded table.
     */
    public final void showCategoryPanel() {
        try {
            catListLayout.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(slideUp);

            // With fewer than three categories there is no default row to load, so channels keeps
            // its current content.
            if (MediaLists.items.size() > 2) {

                String ctx = MediaLists.items.get(2).categoryId.replace(" ", "").trim();
                String tableName = AppConfig2.serverPass+"_" + ctx;

                loadCategoryChannels(tableName, false);
                selectedCatTitle = MediaLists.items.get(2).categoryId;
                selectedCatKey = MediaLists.items.get(2).categoryName;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);


            channelAdapter = new LiveChannelAdapter(this,channels,uiModeManager,displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            // This runs before the delayed runnable fires, so the grid is hidden now and shown 1.5
            // s later.
            channelList.setVisibility(View.INVISIBLE);

            try {
                if (channels != null) {
                    if (!channels.isEmpty()) {
                        channelCount = channels.size();

                        if (channelsCount != null) {
                            channelsCount.setText("(1 / " + channelCount+")");
                        }

                        viewingChannelText.setText(channels.get(0).num+". "+channels.get(0).name);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // allChannels is the table as read, before the sort applied to channels; its first
            // entry is played and index 0 becomes current.
            if (allChannels != null) {
                if (!allChannels.isEmpty()) {
                    currentChannelIndex = 0;
                    playChannel(allChannels.get(0));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Resumes a favourite channel: loads the favourites table into channels sorted by order, finds
     * the saved name, and plays it in full screen with category row 0 selected. An unset
     * channelStore, an empty table or an unknown name falls back to showCategoryPanel.
     */
    public final void resumeFavouriteChannel(String channelName) {

        try{

            isFavouriteMode = true;
            // The favourites category is recorded as id "0" and key "Favourite", so playChannel
            // saves the same pair again as the recent category.
            selectedCatTitle = "0";
            selectedCatKey = "Favourite";
            categoryNameText.setText("Favourite");

            if(channelStore==null) {
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 5");
                showCategoryPanel();
                return;
            }

            channels.clear();
            // MediaLists.channelNames is refilled with the favourite names alongside the channel
            // list.
            MediaLists.channelNames.clear();

            String tableNamex= AppConfig2.serverPass+"_Favourite";
            channels.addAll(channelStore.getChannels(tableNamex));
            MediaLists.channelNames.addAll(channelStore.getChannelNames(tableNamex));

            // Favourites are ordered by their stored order value, ascending.
            Collections.sort(channels, (first, second) -> first.order - second.order);

            if(channels==null || channels.isEmpty()) {
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                showCategoryPanel();
                return;
            }

            channelAdapter = new LiveChannelAdapter(this,channels,uiModeManager,displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            int cPosition = -1;
            boolean playFound = false;

            int count = 0;
            for (LiveChannel channel : channels) {

                if (channel.name.equals(channelName)) {
                    cPosition = count;
                    playFound = true;
                    break;

                }
                count++;
            }

            if(playFound && cPosition!=-1){

                currentChannelIndex = cPosition;
                // Row 0 of the category grid is selected for favourites, unlike the default row 2.
                catList.setSelectedPosition(0);

                LiveChannel itv = channels.get(cPosition);
                if(itv!=null){
                    channelList.setSelectedPosition(cPosition);
                    enterFullscreen();
                    playChannel(itv);
                }else{
                    Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 1");
                    showCategoryPanel();
                    return;
                }

                // The counter is set after playback starts; e.g. index 0 of 3 favourites shows "(1
                // / 3)".
                try{

                    channelPosition = cPosition+1;
                    channelCount = channels.size();

                    if (channelsCount != null) {
                        channelsCount.setText("("+channelPosition + " / " + channelCount+")");
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }else{
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                showCategoryPanel();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Counts redirect lookups; only the task holding the latest value may start playback.
     */
    private int latestResolveId;

    /**
     * Resolves the stream URL off the UI thread, then hands the result to playUrl on the UI
     * thread.
     */
    public class UrlResolveTask implements Runnable {
        public TvBoxIjkTvPlayerActivity activity;
        public String itemUrl;
        /**
         * The id is taken when the task is built, which happens on the UI thread inside
         * playChannel, so ids follow the order of channel changes.
         */
        private final int resolveId = ++latestResolveId;
        public UrlResolveTask(TvBoxIjkTvPlayerActivity activity, String url) {
            this.activity = activity;
            itemUrl = url;
        }
        @Override public void run() {
            String result = resolveRedirect(itemUrl);
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Drops stale results: zapping to A then B gives ids 1 and 2; if A's lookup
                    // finishes after B's task was built, 1 no longer equals 2 and A is never
                    // played.
                    if (resolveId == latestResolveId) {
                        playUrl(result);
                    }
                }
            });
        }
    }

    /**
     * 1-based row number shown in the counter.
     */
    public int channelPosition = 0;
    public TextView viewingChannelText;

    /**
     * Entry point for playback, also used by retries, resume and onRestart. It resets error and
     * retry state, records the recent channel, builds the stream URL and resolves it on a worker
     * thread, then sets currentChannel, schedules the debounced EPG fetch, adds the channel to
     * history, and updates the favourite button, name and logo. A null channel only clears
     * isFullscreenPending.
     */
    public void playChannel(LiveChannel channel) {
        if(channel!=null) {
            if(secondaryProgressBar!=null)
                secondaryProgressBar.setProgress(0);

            playbackError = false;

            // Any queued retry is removed, so an older retry cannot replay over this new channel.
            handler.removeCallbacks(retryPlaybackRunnable);

            final String selectedChannelName = channel.name;
            try {
                // The recent channel is saved only when the lower-cased category key contains none
                // of adult, xxx or porn and the key lacks 18+, so such channels are not reopened
                // by onCreate.
                if(lastPlayedStore!=null && selectedCatTitle!=null && selectedCatKey!=null && selectedChannelName!=null && !selectedCatKey.toLowerCase().contains("adult") && !selectedCatKey.toLowerCase().contains("xxx") && !selectedCatKey.toLowerCase().contains("porn") && !selectedCatKey.contains("18+")) {
                    Log.d("TvBoxExoTvPlayerAct", "savePlayerChannelAndCatInfoToDB: "+selectedCatTitle+" "+selectedCatKey+" "+selectedChannelName);
                    lastPlayedStore.saveRecentChannel(selectedCatTitle, selectedCatKey, selectedChannelName);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

            // The stream URL is serverHost/username/password/streamId; e.g. stream id 42 ends the
            // path in /42.
            String streamUrl = AppConfig2.serverHost + "/" + username + "/" + password + "/" + channel.streamId;

            UrlResolveTask urlResolveTask = new UrlResolveTask(this,streamUrl);

            // One plain thread per call; UrlResolveTask discards its result if a newer call has
            // started.
            new Thread (urlResolveTask).start();

            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");

            // currentChannel is set here, and the debounced EPG fetch and any retry read it when
            // they run, so both use the channel of the latest call.
            currentChannel = channel;

            try {
                // Same 700 ms debounce as the list EPG fetch, with playingSampleImg marking a
                // fetch as pending.
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    playingSampleShownTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(playingSampleRunnable, 100);
                    playingSampleShownTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Add the channel to the history table
            try {
                String tableNamex = AppConfig2.serverPass+"_History";
                // A channel is added to history only if its name is not there yet and the category
                // key contains neither adult nor top xxx; a null key also passes.
                // insertChannelCapped performs the insert.
                if (currentChannel != null && channelStore != null && (selectedCatKey == null || (!selectedCatKey.toLowerCase().contains("adult") && !selectedCatKey.toLowerCase().contains("top xxx"))) && !channelStore.getChannelNames(tableNamex).contains(currentChannel.name)) {
                    channelStore.insertChannelCapped(currentChannel, tableNamex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The favourite button text follows whether the channel name is already in the
                // favourites table.
                String tableNamex = AppConfig2.serverPass+"_Favourite";
                if (currentChannel != null && channelStore != null) {
                    if (channelStore.getChannelNames(tableNamex).contains(currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            channelFullName.setText(channel.num + ". " + channel.name);

            try {
                // An empty icon URL loads the placeholder directly; otherwise the placeholder
                // shows while loading and on error.
                if(channel.streamIcon.isEmpty()){
                    Glide.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                }else{
                    Glide.with(this).load(channel.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // isFullscreenPending is consumed here and cleared after the null check, so it applies
            // to at most one call.
            if (isFullscreenPending) {
                enterFullscreen();
            }
            Log.d("PlayerDebug", "at the end of play NewLiveChannels ");
        }
        isFullscreenPending= false;
    }

    // Runnable to restart playback after error/completion.
    public Runnable retryPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            // Replays whatever channel is current when it runs, not the one playing when it was
            // posted.
            playChannel(currentChannel);
        }
    };

    public boolean isFullscreenPending;
    public RelativeLayout videoViewLayout;
    public LiveChannel currentChannel;

    /**
     * Filters allChannels by case-insensitive substring, refills channels in place and selects row
     * 0; e.g. "news" matches "World NEWS". An empty query changes nothing. allChannels holds the
     * last table read by loadCategoryChannels, since the favourite and history loaders do not set
     * it.
     */
    public final void searchChannels(String type){
        try{
            if(type.length()!=0) {
                channels.clear();
                for (LiveChannel it : allChannels) {
                    if (it.name.toLowerCase().contains(type.toLowerCase())) {
                        channels.add(it);
                    }
                }

                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the favourites table into channels sorted by order, refreshes MediaLists.channelNames
     * with the favourite names, and refreshes the grid on row 0.
     */
    public final void loadFavouriteChannels() {
        try{
            channels.clear();
            MediaLists.channelNames.clear();

            String tableNamex= AppConfig2.serverPass+"_Favourite";

            channels.addAll(channelStore.getChannels(tableNamex));
            MediaLists.channelNames.addAll(channelStore.getChannelNames(tableNamex));

            Collections.sort(channels, (first, second) -> first.order - second.order);

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads history without sorting, so rows keep the table's read order; MediaLists.channelNames
     * and allChannels stay as they were.
     */
    public final void loadHistoryChannels() {
        try{
            channels.clear();

            String tableNamex= AppConfig2.serverPass+"_History";

            channels.addAll(channelStore.getChannels(tableNamex));

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the favourite names into MediaLists.channelNames when the store exists; only "yes",
     * ignoring case, also refreshes the channel grid.
     */
    public final void refreshFavourites(String reload){
        try{

            if(channelStore!=null) {
                String tableNamex= AppConfig2.serverPass+"_Favourite";
                MediaLists.channelNames.clear();
                MediaLists.channelNames.addAll(channelStore.getChannelNames(tableNamex));
            }

            if(reload.equalsIgnoreCase("yes")){

                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();

            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public IjkVideoView videoView;

    /**
     * Short-EPG request for the playing channel on Android O and later. It resets the program
     * fields; the response keeps at most the first two parsed programs, computes progress from the
     * first, and fills the overlay texts for the current and next program. synchronized only
     * guards this setup, since Volley delivers the response later on the main thread.
     */
    public final synchronized void fetchChannelEpg(final String server_user, final LiveChannel itv) {

        try {

            // Date and calendar are captured when the request is made and used by the parser when
            // the response arrives.
            baseCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();

            currentDate = dateFormat.format(nowCalendar.getTime());
            String currentTime = timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(TvBoxIjkTvPlayerActivity.this);
            }

            // Cleared first so a response with fewer than two programs leaves the missing ones
            // null and their texts are blanked.
            firstProgramFullTitle = null;
            firstProgramDescription = null;
            firstProgramName = null;
            firstProgramTime = null;
            secondProgramName = null;
            secondProgramTime = null;
            currentEpgName = "";

            StringRequest configRequest = new StringRequest(Request.Method.GET, server_user,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A response without an epg_listings array throws here and is
                                    // only logged, so the views keep their previous texts.
                                    JSONArray epgArray = jsonObject.getJSONArray("epg_listings");

                                    epgPrograms.clear();
                                    for (int i = 0; i < epgArray.length(); i++) {

                                        JSONObject epgObject = epgArray.getJSONObject(i);
                                        Program program = Program.parseProgramZoned(epgObject, serverZone,  deviceZone, baseCalendar, serverTimeFormatter, currentDate, serverDateFormatter);
                                        if (program != null) {
                                            // Only indexes 0 and 1 are kept; the check follows the
                                            // null test, so a null parse at index 0 or 1 leaves a
                                            // gap rather than pulling in a later program.
                                            if (i > 1) {
                                                break;
                                            }
                                            epgPrograms.add(program);
                                            if (i == 0) {

                                                firstProgramFullTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                                firstProgramDescription = program.description;
                                                firstProgramName = program.title;
                                                firstProgramTime = program.startTime + " - " + program.endTime;

                                                // Progress is computed only from the program at
                                                // index 0.
                                                updateEpgProgress(program);
                                            }

                                            if (i == 1) {
                                                secondProgramName = program.title;
                                                secondProgramTime = program.startTime + " - " + program.endTime;

                                            }

                                        }
                                    }

                                    // The adapter that wraps epgPrograms is picked with the same
                                    // device test as in onCreate.
                                    if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                                        epgListTvAdapter.notifyDataSetChanged();
                                    }else{
                                        epgListAdapter.notifyDataSetChanged();
                                    }

                                    shortEpgList.invalidate();

                                    if (channelFullProgram != null && currentProgramDateTime != null && firstProgramName != null && firstProgramTime != null ) {
                                        channelFullProgram.setText(firstProgramName);
                                        currentProgramDateTime.setText(firstProgramTime);

                                        currentEpgName = firstProgramName;

                                    } else {

                                        // Without a current program both bars are reset to 0.
                                        currentEpgName = firstProgramName;
                                        channelFullProgram.setText("");
                                        currentProgramDateTime.setText("");
                                        if(progressBar!=null)
                                            progressBar.setProgress(0);
                                        if(secondaryProgressBar!=null)
                                            secondaryProgressBar.setProgress(0);

                                    }

                                    if (nextProgramTitle != null && nextProgramDateTime != null && secondProgramName != null && secondProgramTime != null) {
                                        nextProgramTitle.setText(secondProgramName);
                                        nextProgramDateTime.setText(secondProgramTime);

                                    }else {
                                        nextProgramTitle.setText("");
                                        nextProgramDateTime.setText("");
                                    }


                                    if (viewingChannelProgram != null && firstProgramFullTitle != null) {
                                        viewingChannelProgram.setText(firstProgramFullTitle);


                                    } else {
                                        viewingChannelProgram.setText("");

                                    }

                                    if (viewingChannelDesc != null && firstProgramDescription != null) {
                                        viewingChannelDesc.setText(firstProgramDescription);


                                    } else {
                                        viewingChannelDesc.setText("");
                                    }

                                    try {
                                        if (itv != null && channelAdapter != null) {
                                            // The channel object keeps the current program title
                                            // in its extra field.
                                            itv.extra = currentEpgName;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                }
            });

            // Each request times out after 4 s with no retries and is not cached, so every call
            // goes to the server.
            configRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            configRequest.setShouldCache(false);

            requestQueue.add(configRequest);

        } catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Pre-O variant of fetchChannelEpg: same flow and texts, but programs are parsed with
     * epgTimeParser instead of the zone-aware parser.
     */
    public final synchronized void fetchChannelEpgLegacy(final String server_user, final LiveChannel itv) {

        try {

            baseCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();

            currentDate = dateFormat.format(nowCalendar.getTime());
            String currentTime = timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(TvBoxIjkTvPlayerActivity.this);
            }

            firstProgramFullTitle = null;
            firstProgramDescription = null;
            firstProgramName = null;
            firstProgramTime = null;
            secondProgramName = null;
            secondProgramTime = null;
            currentEpgName = "";

            StringRequest configRequest = new StringRequest(Request.Method.GET, server_user,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray epgArray = jsonObject.getJSONArray("epg_listings");

                                epgPrograms.clear();
                                for (int i = 0; i < epgArray.length(); i++) {

                                    JSONObject epgObject = epgArray.getJSONObject(i);
                                    Program program = Program.parseProgram(epgObject,epgTimeParser);
                                    if (program != null) {
                                        if (i > 1) {
                                            break;
                                        }
                                        epgPrograms.add(program);
                                        if (i == 0) {

                                            firstProgramFullTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                            firstProgramDescription = program.description;
                                            firstProgramName = program.title;
                                            firstProgramTime = program.startTime + " - " + program.endTime;

                                            updateEpgProgress(program);
                                        }

                                        if (i == 1) {
                                            secondProgramName = program.title;
                                            secondProgramTime = program.startTime + " - " + program.endTime;

                                        }

                                    }
                                }

                                if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                                    epgListTvAdapter.notifyDataSetChanged();
                                }else{
                                    epgListAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();

                                if (channelFullProgram != null && currentProgramDateTime != null && firstProgramName != null && firstProgramTime != null ) {
                                    channelFullProgram.setText(firstProgramName);
                                    currentProgramDateTime.setText(firstProgramTime);

                                    currentEpgName = firstProgramName;

                                } else {

                                    currentEpgName = firstProgramName;
                                    channelFullProgram.setText("");
                                    currentProgramDateTime.setText("");
                                    if(progressBar!=null)
                                        progressBar.setProgress(0);
                                    if(secondaryProgressBar!=null)
                                        secondaryProgressBar.setProgress(0);

                                }

                                if (nextProgramTitle != null && nextProgramDateTime != null && secondProgramName != null && secondProgramTime != null) {
                                    nextProgramTitle.setText(secondProgramName);
                                    nextProgramDateTime.setText(secondProgramTime);

                                }else {
                                    nextProgramTitle.setText("");
                                    nextProgramDateTime.setText("");
                                }


                                if (viewingChannelProgram != null && firstProgramFullTitle != null) {
                                    viewingChannelProgram.setText(firstProgramFullTitle);


                                } else {
                                    viewingChannelProgram.setText("");

                                }

                                if (viewingChannelDesc != null && firstProgramDescription != null) {
                                    viewingChannelDesc.setText(firstProgramDescription);


                                } else {
                                    viewingChannelDesc.setText("");
                                }

                                try {
                                    if (itv != null && channelAdapter != null) {
                                        itv.extra = currentEpgName;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();

                }
            });

            configRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            configRequest.setShouldCache(false);

            requestQueue.add(configRequest);

        } catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Pre-O fetch for the focused list channel: fills programFullTitle, programDescription and the
     * viewing texts, and sets the main bar through updateChannelEpgProgress. Unlike the
     * playing-channel fetchers it blanks the texts, the progress and the channel's extra field
     * when the listing is empty. It refills the same epgPrograms as those fetchers.
     */
    public final synchronized void fetchChannelEpgLegacyOrClear(final String server_user, final LiveChannel itv) {

        try {

            baseCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();

            currentDate = dateFormat.format(nowCalendar.getTime());
            String currentTime = timeFormat.format(nowCalendar.getTime());


            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(TvBoxIjkTvPlayerActivity.this);
            }

            programFullTitle = null;
            programDescription = null;
            currentEpgName = "";

            StringRequest configRequest = new StringRequest(Request.Method.GET, server_user,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray epgArray = jsonObject.getJSONArray("epg_listings");

                                epgPrograms.clear();

                                // Empty listing: blank the texts and progress, refresh the now
                                // empty short EPG list, and clear the channel's extra field.
                                if (epgArray.length() == 0) {

                                    currentEpgName = "";
                                    viewingChannelProgram.setText("");

                                    if(progressBar!=null)
                                        progressBar.setProgress(0);
                                    viewingChannelDesc.setText("");

                                    if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                                        epgListTvAdapter.notifyDataSetChanged();
                                    }else{
                                        epgListAdapter.notifyDataSetChanged();
                                    }
                                    shortEpgList.invalidate();
                                    itv.extra = "";
                                } else {

                                    for (int i = 0; i < epgArray.length(); i++) {

                                        // Here the index check comes before parsing, so only
                                        // entries 0 and 1 are ever parsed.
                                        if (i > 1) {
                                            break;
                                        }

                                        JSONObject epgObject = epgArray.getJSONObject(i);
                                        Program program = Program.parseProgram(epgObject, epgTimeParser);
                                        if (program != null) {

                                            epgPrograms.add(program);
                                            if (i == 0) {

                                                programFullTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                                programDescription = program.description;
                                                currentEpgName = program.title;
                                                updateChannelEpgProgress(program, itv);
                                            }

                                        }
                                    }

                                    if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                                        epgListTvAdapter.notifyDataSetChanged();
                                    } else {
                                        epgListAdapter.notifyDataSetChanged();
                                    }
                                    shortEpgList.invalidate();

                                    if (viewingChannelProgram != null && programFullTitle != null) {
                                        viewingChannelProgram.setText(programFullTitle);

                                    } else {
                                        // No parsed first program: the title and progress are
                                        // cleared.
                                        currentEpgName = "";
                                        viewingChannelProgram.setText("");
                                        if (progressBar != null)
                                            progressBar.setProgress(0);

                                    }

                                    if (viewingChannelDesc != null && programDescription != null) {
                                        viewingChannelDesc.setText(programDescription);
                                    } else {
                                        viewingChannelDesc.setText("");
                                    }

                                    try {
                                        if (itv != null && channelAdapter != null) {
                                            itv.extra = currentEpgName;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();

                }
            });

            configRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            configRequest.setShouldCache(false);

            requestQueue.add(configRequest);

        } catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Android O and later version of the focused-channel fetch; it matches the legacy one except
     * that programs are parsed with the server and device zones.
     */
    public final synchronized void fetchChannelEpgOrClear(final String server_user, final LiveChannel itv) {

        try {

            baseCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();

            currentDate = dateFormat.format(nowCalendar.getTime());
            String currentTime = timeFormat.format(nowCalendar.getTime());


            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(TvBoxIjkTvPlayerActivity.this);
            }

            programFullTitle = null;
            programDescription = null;
            currentEpgName = "";

            StringRequest configRequest = new StringRequest(Request.Method.GET, server_user,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray epgArray = jsonObject.getJSONArray("epg_listings");

                                    epgPrograms.clear();

                                    if (epgArray.length() == 0) {

                                        currentEpgName = "";
                                        viewingChannelProgram.setText("");
                                        if(progressBar!=null)
                                            progressBar.setProgress(0);

                                        viewingChannelDesc.setText("");

                                        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                                            epgListTvAdapter.notifyDataSetChanged();
                                        }else{
                                            epgListAdapter.notifyDataSetChanged();
                                        }
                                        shortEpgList.invalidate();
                                        itv.extra = "";
                                    } else {

                                        for (int i = 0; i < epgArray.length(); i++) {

                                            if (i > 1) {
                                                break;
                                            }

                                            JSONObject epgObject = epgArray.getJSONObject(i);
                                            Program program = Program.parseProgramZoned(epgObject, serverZone, deviceZone, baseCalendar, serverTimeFormatter, currentDate, serverDateFormatter);
                                            if (program != null) {

                                                epgPrograms.add(program);
                                                if (i == 0) {

                                                    programFullTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                                    programDescription = program.description;
                                                    currentEpgName = program.title;
                                                    updateChannelEpgProgress(program, itv);
                                                }

                                            }
                                        }

                                        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                                            epgListTvAdapter.notifyDataSetChanged();
                                        }else{
                                            epgListAdapter.notifyDataSetChanged();
                                        }
                                        shortEpgList.invalidate();

                                        if (viewingChannelProgram != null && programFullTitle != null) {
                                            viewingChannelProgram.setText(programFullTitle);

                                        } else {
                                            currentEpgName = "";
                                            viewingChannelProgram.setText("");
                                            if(progressBar!=null)
                                                progressBar.setProgress(0);

                                        }

                                        if (viewingChannelDesc != null && programDescription != null) {
                                            viewingChannelDesc.setText(programDescription);
                                        } else {
                                            viewingChannelDesc.setText("");
                                        }

                                        try {
                                            if (itv != null && channelAdapter != null) {
                                                itv.extra = currentEpgName;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();

                }
            });

            configRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            configRequest.setShouldCache(false);

            requestQueue.add(configRequest);

        } catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Reads a category table into allChannels and copies it into channels sorted by ascending
     * order. reload=false suits callers that attach a new adapter right after; reload=true
     * refreshes the current adapter and selects row 0. An unset store or a null result leaves
     * channels untouched.
     */
    public final void loadCategoryChannels(String tableNamex, boolean reload) {

        try {

            if(channelStore!=null) {

                allChannels = channelStore.getChannels(tableNamex);

                if (allChannels != null) {
                    channels.clear();
                    channels.addAll(allChannels);
                    Collections.sort(channels, (first, second) -> first.order - second.order);

                    if (reload) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both formatters use HH:mm, and parsing a bare time yields that time on the epoch day, so
     * differences between parsed values stay within one day and need the midnight handling below.
     */
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(timePattern);
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timePattern);

    // Refreshes the current program's progress and reloads the EPG when the program has ended
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Needs a playing channel and at least one program; epgPrograms may hold the
                // focused channel's programs if a list fetch answered last.
                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Calendar cl = Calendar.getInstance();
                    // When the first program's end time equals the current HH:mm, the playing
                    // channel's EPG is requested again. The loop runs every 8 s, so several
                    // requests can go out within that minute.
                    if (epgPrograms.get(0).endTime.equalsIgnoreCase(epgTimeFormat.format(cl.getTime()))) {
                        Log.d("TvBoxExoTvPlayerAct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchChannelEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=" +
                                    "get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            fetchChannelEpgLegacy(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=" +
                                    "get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        }
                    }

                    if (!epgPrograms.isEmpty()) {
                        programStartTime = String.valueOf(epgPrograms.get(0).startTime);
                        currentTimeText = epgTimeFormat.format(cl.getTime());
                        programEndTime = String.valueOf(epgPrograms.get(0).endTime);

                        if (!programStartTime.isEmpty() && !currentTimeText.isEmpty() && !programEndTime.isEmpty()) {

                            Date date1 = epgTimeFormat.parse(programStartTime);
                            Date date2 = epgTimeFormat.parse(currentTimeText);
                            Date date3 = epgTimeFormat.parse(programEndTime);

                            int getProgress;

                            // Start marked PM and now marked AM: elapsed = 86400 minus (start -
                            // now) seconds, length = (end - start) + 86400 seconds. Example: start
                            // 23:00, now 01:00, end 02:00: start - now is 22 h, so elapsed is 2 h;
                            // end - start is -21 h, so length is 3 h.
                            if ((programStartTime.contains("PM") || programStartTime.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {

                                // The program started before midnight and the current time is after it
                                long difference = date1.getTime() - date2.getTime();

                                int hours = (int) (difference / (1000 * 60 * 60));
                                int minutes = (int) (difference / (1000 * 60)) % 60;
                                long seconds = (int) (difference / 1000) % 60;

                                String timeRemaining = hours+":"+minutes+":"+seconds;

                                long hoursInSeconds = TimeUnit.HOURS.toSeconds(hours);
                                long minutesInSeconds = TimeUnit.MINUTES.toSeconds(minutes);

                                long elapsedDuration = 86400 - (hoursInSeconds + minutesInSeconds + seconds);

                                long lengthDifference = date3.getTime() - date1.getTime();

                                int lengthHours = (int) (lengthDifference / (1000 * 60 * 60));
                                int lengthMinutes = (int) (lengthDifference / (1000 * 60)) % 60;
                                long lengthSeconds = (int) (lengthDifference / 1000) % 60;

                                long finalElapsedDuration2 = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds + 86400) * 1000;

                                long elapsedDuration2 = elapsedDuration * 1000;

                                programLength = finalElapsedDuration2;
                                getProgress = progressCalculator.progressPercent(elapsedDuration2, finalElapsedDuration2);

                            } else {
                                // Same-day case: elapsed = now - start and length = end - start,
                                // rebuilt from hours, minutes and seconds and passed in
                                // milliseconds. Example: start 20:00, now 20:30, end 21:00 gives
                                // 1,800,000 of 3,600,000 ms.
                                long difference = date2.getTime() - date1.getTime();

                                int hours = (int) (difference / (1000 * 60 * 60));
                                int minutes = (int) (difference / (1000 * 60)) % 60;
                                long seconds = (int) (difference / 1000) % 60;

                                String timeRemaining = hours+":"+minutes+":"+seconds;

                                long elapsedDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                                long lengthDifference = date3.getTime() - date1.getTime();

                                int lengthHours = (int) (lengthDifference / (1000 * 60 * 60));
                                int lengthMinutes = (int) (lengthDifference / (1000 * 60)) % 60;
                                long lengthSeconds = (int) (lengthDifference / 1000) % 60;

                                long finalElapsedDuration2 = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000;

                                long elapsedDuration2 = elapsedDuration * 1000;

                                // A negative length means the end falls on the next day. Lenient
                                // parsing turns "24:00" into the following midnight, so the length
                                // is (24:00 - start) + (end - 00:00). Example: start 23:30 and end
                                // 00:30 give 30 + 30 = 60 minutes, and at 23:45 the elapsed part
                                // is 15 minutes.
                                if (finalElapsedDuration2 < 0) {
                                    // The program ends after midnight
                                    Date midnightEnd = epgTimeFormat.parse("24:00");
                                    Date midnightStart = epgTimeFormat.parse("00:00");
                                    long beforeMidnight = midnightEnd.getTime() - date1.getTime();
                                    long wrappedLength = date3.getTime() - midnightStart.getTime() + beforeMidnight;
                                    programLength = wrappedLength;
                                    getProgress = progressCalculator.progressPercent(elapsedDuration2, wrappedLength);
                                } else {
                                    programLength = finalElapsedDuration2;
                                    getProgress = progressCalculator.progressPercent(elapsedDuration2, finalElapsedDuration2);
                                }
                            }

                            // This loop sets only the secondary bar.
                            secondaryProgressBar.setProgress(getProgress);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reposts every 8 s, also after an exception, until onDestroy sets activityDestroyed.
            if (!activityDestroyed) {
                new Handler().postDelayed(epgProgressRunnable, 8000);
            }
        }
    };

    /**
     * Computes the program's progress against the current time with the same three cases as
     * epgProgressRunnable and writes it to both bars; used for the first program of the playing
     * channel's EPG.
     */
    public final void updateEpgProgress(Program program) {

        if (program != null) {
            try {

                Calendar cl = Calendar.getInstance();
                programStartTime = String.valueOf(program.startTime);
                currentTimeText = epgTimeFormat.format(cl.getTime());
                programEndTime = String.valueOf(program.endTime);

                Date date1 = epgTimeFormat.parse(programStartTime);
                Date date2 = epgTimeFormat.parse(currentTimeText);
                Date date3 = epgTimeFormat.parse(programEndTime);

                int getProgress;

                if ((programStartTime.contains("PM") || programStartTime.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {

                    // The program started before midnight and the current time is after it
                    long difference = date1.getTime() - date2.getTime();

                    int hours = (int) (difference / (1000 * 60 * 60));
                    int minutes = (int) (difference / (1000 * 60)) % 60;
                    long seconds = (int) (difference / 1000) % 60;

                    String timeRemaining = hours+":"+minutes+":"+seconds;

                    long hoursInSeconds = TimeUnit.HOURS.toSeconds(hours);
                    long minutesInSeconds = TimeUnit.MINUTES.toSeconds(minutes);

                    long elapsedDuration = 86400 - (hoursInSeconds + minutesInSeconds + seconds);

                    long lengthDifference = date3.getTime() - date1.getTime();

                    int lengthHours = (int) (lengthDifference / (1000 * 60 * 60));
                    int lengthMinutes = (int) (lengthDifference / (1000 * 60)) % 60;
                    long lengthSeconds = (int) (lengthDifference / 1000) % 60;

                    long finalElapsedDuration2 = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds + 86400) * 1000;

                    long elapsedDuration2 = elapsedDuration * 1000;

                    getProgress = progressCalculator.progressPercent(elapsedDuration2, finalElapsedDuration2);
                    progressBar.setProgress(getProgress);

                } else {
                    long difference = date2.getTime() - date1.getTime();

                    int hours = (int) (difference / (1000 * 60 * 60));
                    int minutes = (int) (difference / (1000 * 60)) % 60;
                    long seconds = (int) (difference / 1000) % 60;

                    String timeRemaining = hours+":"+minutes+":"+seconds;

                    long elapsedDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long lengthDifference = date3.getTime() - date1.getTime();

                    int lengthHours = (int) (lengthDifference / (1000 * 60 * 60));
                    int lengthMinutes = (int) (lengthDifference / (1000 * 60)) % 60;
                    long lengthSeconds = (int) (lengthDifference / 1000) % 60;

                    long finalElapsedDuration2 = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000;

                    long elapsedDuration2 = elapsedDuration * 1000;

                    if (finalElapsedDuration2 < 0) {
                        // The program ends after midnight
                        Date midnightEnd = epgTimeFormat.parse("24:00");
                        Date midnightStart = epgTimeFormat.parse("00:00");
                        long beforeMidnight = midnightEnd.getTime() - date1.getTime();
                        long wrappedLength = date3.getTime() - midnightStart.getTime() + beforeMidnight;
                        getProgress = progressCalculator.progressPercent(elapsedDuration2, wrappedLength);
                        progressBar.setProgress(getProgress);
                    } else {
                        getProgress = progressCalculator.progressPercent(elapsedDuration2, finalElapsedDuration2);
                        progressBar.setProgress(getProgress);
                    }
                }

                secondaryProgressBar.setProgress(getProgress);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Focused-channel version of the progress calculation: it sets only the main bar and, in the
     * same-day and next-day cases, stores the percentage on the channel.
     */
    public final void updateChannelEpgProgress(Program program, LiveChannel itv) {

        if (program != null && itv != null) {
            try {

                Calendar cl = Calendar.getInstance();
                programStartTime = String.valueOf(program.startTime);
                currentTimeText = epgTimeFormat.format(cl.getTime());
                programEndTime = String.valueOf(program.endTime);

                Date date1 = epgTimeFormat.parse(programStartTime);
                Date date2 = epgTimeFormat.parse(currentTimeText);
                Date date3 = epgTimeFormat.parse(programEndTime);

                int getProgress;

                if ((programStartTime.contains("PM") || programStartTime.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {

                    // The program started before midnight and the current time is after it
                    long difference = date1.getTime() - date2.getTime();

                    int hours = (int) (difference / (1000 * 60 * 60));
                    int minutes = (int) (difference / (1000 * 60)) % 60;
                    long seconds = (int) (difference / 1000) % 60;

                    String timeRemaining = hours+":"+minutes+":"+seconds;

                    long hoursInSeconds = TimeUnit.HOURS.toSeconds(hours);
                    long minutesInSeconds = TimeUnit.MINUTES.toSeconds(minutes);

                    long elapsedDuration = 86400 - (hoursInSeconds + minutesInSeconds + seconds);

                    long lengthDifference = date3.getTime() - date1.getTime();

                    int lengthHours = (int) (lengthDifference / (1000 * 60 * 60));
                    int lengthMinutes = (int) (lengthDifference / (1000 * 60)) % 60;
                    long lengthSeconds = (int) (lengthDifference / 1000) % 60;

                    long finalElapsedDuration2 = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds + 86400) * 1000;

                    long elapsedDuration2 = elapsedDuration * 1000;

                    getProgress = progressCalculator.progressPercent(elapsedDuration2, finalElapsedDuration2);
                    progressBar.setProgress(getProgress);

                } else {
                    long difference = date2.getTime() - date1.getTime();

                    int hours = (int) (difference / (1000 * 60 * 60));
                    int minutes = (int) (difference / (1000 * 60)) % 60;
                    long seconds = (int) (difference / 1000) % 60;

                    String timeRemaining = hours+":"+minutes+":"+seconds;

                    long elapsedDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long lengthDifference = date3.getTime() - date1.getTime();

                    int lengthHours = (int) (lengthDifference / (1000 * 60 * 60));
                    int lengthMinutes = (int) (lengthDifference / (1000 * 60)) % 60;
                    long lengthSeconds = (int) (lengthDifference / 1000) % 60;

                    long finalElapsedDuration2 = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000;

                    long elapsedDuration2 = elapsedDuration * 1000;

                    if (finalElapsedDuration2 < 0) {
                        // The program ends after midnight
                        Date midnightEnd = epgTimeFormat.parse("24:00");
                        Date midnightStart = epgTimeFormat.parse("00:00");
                        long beforeMidnight = midnightEnd.getTime() - date1.getTime();
                        long wrappedLength = date3.getTime() - midnightStart.getTime() + beforeMidnight;
                        getProgress = progressCalculator.progressPercent(elapsedDuration2, wrappedLength);
                    } else {
                        getProgress = progressCalculator.progressPercent(elapsedDuration2, finalElapsedDuration2);
                    }

                    progressBar.setProgress(getProgress);

                    // The percentage goes into itv.order, the same field the channel lists are
                    // sorted by.
                    itv.order = getProgress;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Moves to the next row, or replays the current channel at the end of the list; from the
     * initial index -1 it plays row 0. Example: with 10 channels at index 9 the index stays 9 and
     * the stream is reopened. In full screen the overlay is shown or its hide deadline moved.
     */
    public void nextChannel() {

        try {

            LiveChannel chx;
            if (currentChannelIndex + 1 < channels.size()) {
                currentChannelIndex++;
                chx = channels.get(currentChannelIndex);
            } else {
                chx = currentChannel;
            }

            playChannel(chx);

            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    overlayShownTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    new Handler().postDelayed(overlayHideRunnable, 1000);
                    overlayShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at index 0 or below, the current channel is replayed.
     */
    public void previousChannel() {

        try {

            LiveChannel chx;
            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex--;
                chx = channels.get(currentChannelIndex);
            } else {
                chx = currentChannel;
            }

            playChannel(chx);

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    overlayShownTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    new Handler().postDelayed(overlayHideRunnable, 1000);
                    overlayShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unsorted copy of the last category table read, used for search, auto-play and saving order;
     * null until a category loads.
     */
    public Vector<LiveChannel> allChannels;

    /**
     * Shows the channel overlay or, if it is already visible, moves its hide deadline to 5 s from
     * now.
     */
    public final void showOverlay() {

        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                overlayShownTime = SystemClock.uptimeMillis();
            } else {
                overlayHidden = false;
                new Handler().postDelayed(overlayHideRunnable, 1000);
                overlayShownTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public final void onOverlayHidden() {
    }

    /**
     * Search dialog with a TV or touch layout; OK with empty text shows a toast and keeps the
     * dialog open, otherwise the dialog closes and searchChannels filters the list.
     */
    public void showSearchDialog() {
        try {

            final Dialog searchDialog = new Dialog(TvBoxIjkTvPlayerActivity.this);

            View myView;
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                myView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog,null);
            }else{
                myView = getLayoutInflater().inflate(R.layout.live_search_dialog,null);
            }

            final EditText nameSearch = myView.findViewById(R.id.search_et);
            Button btnOk = myView.findViewById(R.id.search_ok_button);
            Button btnCancel = myView.findViewById(R.id.search_cancel_button);


            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(myView);
            try{
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch(Exception ex){
                ex.printStackTrace();
            }

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (nameSearch!=null && nameSearch.getText().toString().isEmpty()) {
                        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (searchDialog.isShowing()) {

                        searchDialog.dismiss();
                    }
                    searchChannels(nameSearch.getText().toString());
                }

            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing())
                        searchDialog.dismiss();
                }

            });

            searchDialog.show();

        } catch(Exception ex ){

            ex.printStackTrace();
        }
    }

    /**
     * Puts the category grid in rearrange mode and shows the hint layout; disableCatRearrange ends
     * it and saves.
     */
    public void enableCatRearrange(){

        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();

        catList.setReArrangeMode(true);

        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    public void enableChannelRearrange(){

        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();

        channelList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving rearrange mode saves the category order on a background task.
     */
    public void disableCatRearrange(){

        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();

        catList.setReArrangeMode(false);

        rearrangeInfoLayout.setVisibility(View.GONE);

        SaveCategoryOrderTask saveCategoryOrderTask = new SaveCategoryOrderTask();
        saveCategoryOrderTask.execute();

    }

    /**
     * Leaving channel rearrange mode saves the current channel order of the selected category in
     * the background.
     */
    public void disableChannelRearrange(){

        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();

        channelList.setReArrangeMode(false);

        rearrangeInfoLayout.setVisibility(View.GONE);

        SaveChannelOrderTask saveChannelOrderTask = new SaveChannelOrderTask();
        saveChannelOrderTask.execute();
    }


    /**
     * Follows at most one redirect by hand: for 301, 302 or 303 it returns the Location target,
     * turning a value that starts with / into an absolute URL on the same protocol and authority.
     * Any other status, or any exception, returns the input URL. It does blocking network I/O,
     * which is why UrlResolveTask calls it from a worker thread.
     */
    public String resolveRedirect(String urlString) {

        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // playUrl sends the same User-Agent, so the lookup and the player identify the same
            // way to the server.
            urlConnection.setRequestProperty("User-Agent", "cardimumtea");
            // Automatic following is off so the Location header of the first response can be read.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            urlConnection.setReadTimeout(5000);
            int status = urlConnection.getResponseCode();
            Log.v("TvBoxExoTvPlayerAct", " - Status: " + status);
            String location = urlString;
            switch (status) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    location = urlConnection.getHeaderField("Location");
                    if (location.startsWith("/")) {
                        location = url.getProtocol() + "://" + url.getAuthority() + location;
                    }
                    break;
                default:
                    break;
            }
            urlConnection.disconnect();
            urlString = location;

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return urlString;
    }

    /**
     * PIN gate for locked categories: the table loads only when the entered text equals
     * AppConfig2.pinCode. A wrong PIN shows a toast and keeps the dialog open, and cancel leaves
     * the channel list empty.
     */
    public void showLockDialog(CategoryNode item){

        try {
            final Dialog lockDialog = new Dialog(TvBoxIjkTvPlayerActivity.this);

            View myView = getLayoutInflater().inflate(R.layout.lock_dialog,null);
            final EditText nameSearch = myView.findViewById(R.id.lock_et);
            Button btnOk = myView.findViewById(R.id.lock_ok_button);
            Button btnCancel = myView.findViewById(R.id.lock_cancel_button);

            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(myView);
            try{
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch(Exception ex){
                ex.printStackTrace();
            }

            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(nameSearch.getText().toString().equals("") || nameSearch.getText().toString().isEmpty()){

                        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On a match the category table is loaded with reload=true, then the dialog
                    // closes.
                    if(nameSearch.getText().toString().equals(AppConfig2.pinCode)){
                        String ct = item.categoryId.replace(" ","").trim();
                        String tableName = AppConfig2.serverPass+"_" + ct;
                        loadCategoryChannels(tableName,true);
                        if (lockDialog.isShowing()) {

                            lockDialog.dismiss();
                        }
                    }else{
                        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }


                }

            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing())
                        lockDialog.dismiss();
                }

            });

            lockDialog.show();
            // the list was emptied for the locked category
            channelAdapter.notifyDataSetChanged();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Wrapping the base context through LocaleHelper before super makes the activity read its
     * resources from the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /** Plays the given stream url in the video view */
    public final void playUrl(String url) {
        try {
            // A running stream is stopped before the new URI is set.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Map<String, String> httpHeaderX = new HashMap<>();
            httpHeaderX.put("User-Agent","cardimumtea");
            videoView.setVideoURI(Uri.parse(url),httpHeaderX);
            videoView.start();

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Request code 12219 clears refreshPending and replays the current channel; onRestart skips
     * its own replay while refreshPending is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("TvBoxExoTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 12219) {
            refreshPending = false;
            playChannel(currentChannel);

        }
    }

    /**
     * Setting activityDestroyed ends the clock and EPG progress loops on their next run; the retry
     * is removed from the shared handler and the player is stopped before super.
     */
    @Override
    public void onDestroy() {
        activityDestroyed = true;
        handler.removeCallbacks(retryPlaybackRunnable);
        if (videoView!=null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    // Capture all key presses
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // UP = 19, DOWN = 20, LEFT = 21, RIGHT = 22, CENTER ENTER = 66


        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            // In full screen UP plays the next row and DOWN the previous one; outside full screen
            // these keys go straight to super.
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK in full screen first hides a visible overlay and only a second press leaves
            // full screen; both cases consume the key.
            if (isFullscreen) {
                if(channelInfoLayout.getVisibility()==View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                }else {
                    exitFullscreen();
                }
                return true;
            } else {

                // Outside full screen BACK ends category or channel rearrange mode first, which
                // saves the order, then hides the category panel, and only then closes the
                // activity.
                if (catList != null && catList.isReArrangeMode()) {

                    disableCatRearrange();
                    return true;
                } else if (channelList != null && channelList.isReArrangeMode()) {
                    disableChannelRearrange();
                    return true;

                }else if (catListLayout.getVisibility() == View.VISIBLE) {
                    try{
                        Log.d("TvBoxExoTvPlayerAct","onKey: calls");
                        channelList.setSelectedPosition(0);
                        channelList.requestFocus();
                        catListLayout.setVisibility(View.GONE);
                        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        catListLayout.startAnimation(slideDown);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                    return true;
                } else {
                    // finish is followed by the super call below, which also receives this BACK.
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Playback stops whenever the activity leaves the foreground; onRestart starts it again.
        super.onPause();

        try{

            if (videoView!=null) {
                videoView.stopPlayback();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Replays the current channel when the activity comes back, unless refreshPending is set.
        if (!refreshPending) {
            if(currentChannel!=null){
                playChannel(currentChannel);
            }

            Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
        }

    }

    @Override public void onResume() {
        super.onResume();
    }

    /** Go to fullscreen mode */
    public void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The video view and its wrapper are both stretched to the parent, with left, top and
        // right margins set to zero.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        videoView .setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();


        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params2.alignWithParent = true;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.rightMargin = 0;

        videoViewLayout.setLayoutParams(params2);


        // The grids become unfocusable so they cannot take focus while the video fills the screen.
        catList.setFocusable(false);
        channelList.setFocusable(false);

        isFullscreen = true;

        // Entering full screen shows the channel overlay with the usual 5 s hide deadline.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            overlayShownTime = SystemClock.uptimeMillis();
        } else {
            overlayHidden = false;
            new Handler().postDelayed(overlayHideRunnable, 1000);
            overlayShownTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);

        }

        // Hide the system bars again
        applyDisplayFlags();
    }

    /**
     * When user exit fullscreen set proper sizes to views
    */

    public void exitFullscreen() {

        // Unless skipSelectionSync is set, the channel grid is moved back to the playing row; the
        // flag is then cleared so it affects only one exit.
        if (!skipSelectionSync) {
            try{
                if(currentChannelIndex<channels.size()){
                    channelList.setSelectedPosition(currentChannelIndex);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        skipSelectionSync = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The preview is 515 x 290 dp on TV layouts and 622 x 350 dp otherwise, converted with the
        // display density; e.g. at density 2.0 the TV preview is 1030 x 580 pixels. The overlay is
        // hidden when leaving full screen.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);


            channelInfoLayout.setVisibility(View.GONE);
            videoView .setLayoutParams(params);
            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params2.width = (int) (515 * displayMetrics.density);
            params2.height = (int) (290 * displayMetrics.density);

            videoViewLayout.setLayoutParams(params2);
        }else{
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);

            channelInfoLayout.setVisibility(View.GONE);
            videoView .setLayoutParams(params);
            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params2.width = (int) (622 * displayMetrics.density);
            params2.height = (int) (350 * displayMetrics.density);

            videoViewLayout.setLayoutParams(params2);
        }


        // The grids become focusable again and the channel grid takes focus.
        catList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;

        channelList.requestFocus();

        applyDisplayFlags();
    }

    /**
     * Re-applies system bar hiding through HomeActivity.hideSystemUi after layout changes, and on
     * tablets at start.
     */
    public void applyDisplayFlags() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Saves the channel order of the selected category: the visible rows first, then every channel
     * of the full table missing from them, replacing the table's contents. Favourite and History
     * map to their own tables.
     */
    public class SaveChannelOrderTask extends AsyncTask<String,String,String> {

        public String tableName = "";
        /**
         * Both vectors are copied when the task is built on the UI thread, so list changes after
         * that do not change what is saved.
         */
        private final Vector<LiveChannel> orderedChannels = new Vector<>(channels);
        private final Vector<LiveChannel> categoryChannels = allChannels != null ? new Vector<LiveChannel>(allChannels) : new Vector<LiveChannel>();

        @Override
        public String doInBackground(String... strings) {

            try{

                if (channelStore != null && channels != null) {

                    if (!channels.isEmpty()) {

                        if (selectedCatName != null) {
                            CategoryNode item = MediaLists.findItemByName(selectedCatName);

                            if (item != null && item.categoryName!=null) {
                                // Store channels to DB
                                String ct;

                                if(item.categoryName.equals("Favourite")){
                                    tableName = AppConfig2.serverPass+"_Favourite";
                                }else if(item.categoryName.equals("History")){
                                    tableName = AppConfig2.serverPass+"_History";
                                }else {
                                    ct = item.categoryId.replace(" ", "").trim();
                                    tableName = AppConfig2.serverPass+"_" + ct;
                                }
                                // Channels hidden by a search are appended after the visible ones
                                // so they are kept. Example: table A, B, C, D with a search
                                // showing only C saves C, A, B, D. Membership is tested with
                                // LiveChannel.equals.
                                for (LiveChannel ch : categoryChannels) {
                                    if (!orderedChannels.contains(ch)) {
                                        orderedChannels.add(ch);
                                    }
                                }

                                // The table is cleared and rewritten, so the stored sequence
                                // becomes the list order.
                                channelStore.clearTable(tableName);
                                channelStore.insertChannels(orderedChannels, tableName);

                                // Remember the category's sort key
                                SharedPreferences.Editor categorySortEditor = getSharedPreferences("SortManagementPref", MODE_PRIVATE).edit();
                                // The preference key is serverPass, an underscore and the id, and
                                // the value is the id, both with spaces removed.
                                categorySortEditor.putString(AppConfig2.serverPass + "_" + item.categoryId.replace(" ", "").trim(),item.categoryId.replace(" ","").trim());
                                categorySortEditor.apply();
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }


        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Rewrites the category table for serverPass: the visible categories in their current order,
     * then the extra categories kept out of the grid, so those survive the clear.
     */
    public class SaveCategoryOrderTask extends AsyncTask<String,String,String> {

        @Override
        public String doInBackground(String... strings) {

            try{

                if (categoryStore != null && MediaLists.items != null) {

                    if (!MediaLists.items.isEmpty()) {

                        // Nothing is cleared when the visible list is empty, so an empty grid
                        // cannot wipe the stored categories.
                        categoryStore.clearTable(AppConfig2.serverPass);
                        categoryStore.insertCategories(MediaLists.items, AppConfig2.serverPass);
                    }
                }

                if (categoryStore != null && extraCats != null) {

                    if (!extraCats.isEmpty()) {
                        categoryStore.insertCategories(extraCats, AppConfig2.serverPass);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }


        @Override
        public void onPostExecute(String result) {
        }
    }
}
