/*
 * Runs a live TV player: a category list and a channel list sit beside an ijkplayer video view
 * that can be toggled to fullscreen, with favourites, watch history, search and PIN-locked
 * categories. onCreate binds the views and listeners, then populateChannels fills the channel list
 * from the first section and plays its first item. Choosing a category rebuilds currentChannels,
 * which backs the channel adapter, and allChannels, which search filters from; choosing a channel
 * goes through playChannel, whose worker thread resolves a redirect before playStream starts
 * playback. Several Runnables poll SystemClock.uptimeMillis against a "last activity" timestamp to
 * hide overlays after a quiet period, and retryPlayRunnable replays the current channel after
 * errors, stalls or completion.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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

import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.M3uIjkNormalButtonClickListener;
import app.listeners.M3uIjkNormalFavouriteClickListener;
import app.util.LocaleHelper;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.ui2.ChannelAdapter;

import com.bumptech.glide.Glide;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class M3uTvBoxIjkNormalTvPlayerActivity extends AppCompatActivity
{
    private static final String LOG_TAG = "IjkClassicTvPlayerAct";

    /**
     * Markers copied into lastKeyAction by the channel list's key listener to record whether the
     * last D-pad move was up or down.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Each overlay image has a timestamp and a hidden flag: the timestamp is refreshed on every
     * user action, and the matching Runnable hides the overlay only after a quiet period, while
     * the flag stops that Runnable from reposting once it has hidden.
     */
    public long lastCategorySampleTime;
    public boolean categorySampleHidden;
    public long lastPlayingSampleTime;
    public long lastNavigationTime;
    public boolean playingSampleHidden;
    public boolean epgSampleHidden;
    public boolean categoryInitialized;

    public ImageView playingSampleImage;
    public ImageView epgSampleImage;
    public ImageView categorySampleImage;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Unfiltered channels of the current category; filterChannels reads from here and writes
     * matches into currentChannels, so repeated searches always start from the full category.
     */
    public Vector<ListItem> allChannels = new Vector<ListItem>();
    public Button searchButton, favouriteButton;

    /**
     * Seek amounts gathered while keys are pressed; seekApplyRunnable applies them after a quiet
     * second and resets all four fields.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean seekForwardPending;
    public boolean seekBackwardPending;
    public TextView secondsForwardText;
    public LinearLayout forwardBackwardLayout;
    public TextView clockText;
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    /**
     * Used by epgUpdateRunnable both to format the device time and to parse EPG start and end
     * strings, so EPG times must be in the same HH:mm form.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    public SeekBar secondProgressBar;

    public boolean playbackError;
    public boolean fullscreenRequested;
    public boolean fullscreen;
    /**
     * When true, the next exitFullscreen keeps the channel list where it is instead of reselecting
     * the playing row; exitFullscreen clears it after one use.
     */
    public boolean skipSelectionReset = false;
    public boolean categoryLoading;
    public View channelInfoLayout;
    public boolean channelInfoHidden = false;

    public long lastChannelInfoTime;
    /**
     * While true, clicks on channel rows are ignored by the channel click listener.
     */
    public boolean channelClickLocked = false;

    public boolean favouritesCategory = false;

    public boolean recentCategory;
    public int currentChannelPosition = 0;

    /**
     * When true, onRestart does not replay the current channel; onActivityResult clears it before
     * replaying.
     */
    public boolean pendingResume;

    /**
     * Category position as used by the listeners: 0 is favourites, 1 is recently watched, and any
     * position p of 2 or more maps to MediaLists.favoriteEntries.get(p - 2).
     */
    public int selectedCategoryIndex;
    public boolean destroyed;
    public String videoSizeText;
    public RelativeLayout videoViewLayout;
    public TextView resolutionText;
    public ListView shortEpgList;
    public ListItem selectedChannel;
    /**
     * The channel being played; besides playback it supplies itemsByName, the title-to-channel map
     * used to turn stored favourite and history keys back into channels.
     */
    public ListItem currentChannel;
    /**
     * Same Vector instance that populateChannels hands to ChannelAdapter, so clearing and
     * refilling it followed by notifyDataSetChanged is how the channel list is redrawn.
     */
    public Vector<ListItem> currentChannels = new Vector<ListItem>();

    /**
     * The one Handler kept in a field; retryPlayRunnable is always posted through it so
     * removeCallbacks in playChannel, onStop and onDestroy can cancel a pending retry. Other
     * Runnables are posted through new Handler instances and cannot be cancelled this way.
     */
    public Handler handler = new Handler();
    public boolean seekDone;
    public String startTime;
    public String nowTime;
    public String endTime;
    public ZoneId sourceZone;
    public ZoneId localZone;
    /**
     * Shared with the short EPG adapter created in onCreate; epgUpdateRunnable treats element 0 as
     * the programme on now.
     */
    public Vector<Program> epgEntries = new Vector<>();
    public long programDuration;
    public TimeFormatter progressCalculator;
    public long lastSeekTime;
    public SeekBar progressBar;
    /**
     * Read and written only through getLiveChHistory and addLiveChHistory, so it backs the
     * recently watched category rather than favourites.
     */
    public HistoryDb favouritesStore;
    /**
     * Index into currentChannels of the playing row; -1 until populateChannels sets 0. playChannel
     * shows currentIndex + 1 as the channel number.
     */
    public int currentIndex = -1;
    public TextView channelCountText;
    public TextView viewingChannelText;
    public ShortEpgAdapter shortEpgAdapter;
    public ShortEpgTvAdapter tvShortEpgAdapter;

    public RelativeLayout topLayout;
    public static int screenWidth, screenHeight;
    public TextView channelFullName;
    public TextView categoryNameText;
    public ImageView channelLogo;

    public ListView categoryList;
    public ListView channelList;

    public IjkVideoView videoView;

    public int channelCount;

    public ChannelAdapter channelAdapter;

    /**
     * Static, so one store is shared by every instance; onCreate creates it only when it is still
     * null. Its favourite entries are AppConfig2.serverUser followed by a channel title.
     */
    public static FavouritesDb appPrefs = null;

    static {
        new LinkedList<>();
    }

    /**
     * Builds the whole screen: picks a TV or touch layout, sets window flags, snaps the display
     * size, creates adapters, wires player and list listeners, then loads the first category and
     * starts the clock and EPG timers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(LOG_TAG, "onCreate 11: " + "" + isTablet + " " + displayMetrics.densityDpi + " " +  displayMetrics.density + " " +  displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // isTvDevice decides the layout here and again for each adapter and dialog, so TV and
        // touch layouts must provide the same view ids.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_ijk_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_ijk_normal_tv_player);
        }

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyUiMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(LOG_TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();

        // Snap the reported size to the nearest standard resolution
        screenHeight = height;
        Log.d(LOG_TAG, "Height: " + screenHeight);
        // Example: a reported height of 1200 becomes 1080 and 700 becomes 720, while 1500 or 600
        // are kept as reported.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        int width = display.getWidth();
        screenWidth = width;
        Log.d(LOG_TAG, "Width: " + screenWidth);
        // Example: a width of 1900 becomes 1920 and 1300 becomes 1280; anything outside both
        // ranges is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = findViewById(R.id.short_epg);
        // Both short EPG adapters wrap the same epgEntries Vector, so changes to that Vector are
        // what the list shows once the adapter is notified.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            tvShortEpgAdapter = new ShortEpgTvAdapter(epgEntries, this);
            shortEpgList.setAdapter(tvShortEpgAdapter);
        } else {
            shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        shortEpgList.setFocusable(false);
        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);
        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(new M3uIjkNormalButtonClickListener(this));
            // currentChannel is assigned only by playChannel, so on first creation this branch is
            // passed over and the favourite button text is set each time playChannel starts a
            // channel.
            if (currentChannel != null) {
                if (appPrefs != null) {
                    if (appPrefs.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            }
            favouriteButton.setOnClickListener(new M3uIjkNormalFavouriteClickListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextView nowPlaying = findViewById(R.id.viewing_channel_program);
        TextView nowName = findViewById(R.id.viewing_channel_desc);
        viewingChannelText = findViewById(R.id.viewing_channel_text);

        channelCountText = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);

        channelFullName = findViewById(R.id.channel_full_name);
        TextView nowDescription = findViewById(R.id.channel_full_program);
        categoryNameText = findViewById(R.id.channels_category);

        TextView durationText = findViewById(R.id.current_program_date_time);
        TextView programNowTime = findViewById(R.id.channel_next_full_program);
        TextView nextProgramTime = findViewById(R.id.next_program_date_time);
        // Both bars run 0 to 100 as a percentage; epgUpdateRunnable drives secondProgressBar with
        // the current programme's progress and playChannel resets it to 0.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondProgressBar.setProgress(0);
        secondProgressBar.setMax(100);

        progressCalculator = new TimeFormatter();
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekForwardPending = false;
        seekBackwardPending = false;
        secondsForwardText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        // All remaining setup shares this one try, so an exception in any step, such as ZoneId.of
        // rejecting AppConfig2.timeZone, leaves every later listener and the channel list unset.
        try {
            skipSelectionReset = false;
            pendingResume = false;
            String pin = AppConfig2.portalKey;
            String url = AppConfig2.deviceId;
            favouritesCategory = false;
            categoryInitialized = false;
            if (appPrefs == null) {
                appPrefs = new FavouritesDb(this);
            }
            favouritesStore = new HistoryDb(this);
            // Passing "no" rebuilds MediaLists.channelNames without touching channelAdapter, which
            // populateChannels has not created yet.
            updateFavouriteChannelNames("no");
            videoView = (IjkVideoView) findViewById(R.id.video_window);

            videoView.clearFocus();
            videoView.setFocusable(false);
            // Shows the stream size as "width x height" once the player is prepared, then installs
            // the info listener on that player, so the listener is attached again on every
            // prepare.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionText != null) {
                            videoSizeText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionText.setText(videoSizeText);
                        }
                        try {
                            String text = StalkerProtocol.resolutionName(mp.getVideoWidth());
                            if (currentChannel.title.contains("HEVC")) {
                                text = text + "  HEVC";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer player, int what, int extra) {
                            switch (what) {
                                // Video or audio rendering starting, or buffering ending, means
                                // playback is running: the loading layout is hidden and any retry
                                // armed by a stall or error is cancelled.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (videoViewLayout != null)
                                                videoViewLayout.setVisibility(View.GONE);
                                            handler.removeCallbacks(retryPlayRunnable);
                                        }
                                    });
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // Retry the channel if buffering does not finish in time
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            handler.postDelayed(retryPlayRunnable, 20000L);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }
            });
            // Marks the error so onCompletion will not schedule a second retry, schedules a replay
            // after 4 seconds, briefly shows the info panel for 2 seconds if it was hidden, and
            // re-hides the system UI after 3 seconds.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra)
                {
                    playbackError = true;
                    handler.postDelayed(retryPlayRunnable, 4000L);
                    if(channelInfoLayout.getVisibility() == View.GONE){
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        channelInfoLayout.setVisibility(View.GONE);
                                        onHideTimeout();
                                    }
                                },
                                2000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                   HomeActivity.hideSystemUi(M3uTvBoxIjkNormalTvPlayerActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });
            // A stream that ends without an error is replayed after 200 ms; playChannel clears
            // playbackError, so the guard applies only to the error in the current attempt.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(IMediaPlayer mp)
                {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
                    if (!playbackError)
                    {
                        handler.postDelayed(retryPlayRunnable, 200L);
                    }
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            categorySampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {
                clockText = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentTime = sdf.format(calendar.getTime());
                clockText.setText(currentTime);
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sourceZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());

                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d(LOG_TAG, "onCreate: " + AppConfig2.timeZone + " " + sourceZone + " " + localZone);
            }
            // D-pad right from the category list first makes the search and favourite buttons
            // unfocusable for 500 ms so focus lands on row 0 of the channel list; returning false
            // lets the list handle the key as well.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // Keep the top buttons from taking focus while moving into the channel list
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            },500);
                            Log.d(LOG_TAG, "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            Animation myGoneAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation myVisibleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Left returns focus to the category list; up and down record the direction in
            // lastKeyAction and show the EPG overlay, debounced by hideEpgRunnable. Returning
            // false lets the ListView still move its selection.
            channelList.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
                {
                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        try{
                            categoryList.requestFocus();
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        try{
                            lastKeyAction = keyDownAction;
                            if(epgSampleImage.getVisibility() == View.VISIBLE)
                            {
                                lastNavigationTime = SystemClock.uptimeMillis();
                            }
                            else
                            {
                                epgSampleHidden = false;
                                new android.os.Handler().postDelayed(hideEpgRunnable, 100);
                                lastNavigationTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        try{
                            lastKeyAction = keyUpAction;
                            if(epgSampleImage.getVisibility() == View.VISIBLE)
                            {
                                lastNavigationTime = SystemClock.uptimeMillis();
                            }
                            else
                            {
                                epgSampleHidden = false;
                                new android.os.Handler().postDelayed(hideEpgRunnable, 100);
                                lastNavigationTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    return false;
                }
            });
            currentChannels.clear();
            allChannels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                // Both category adapters take the same name list; the listeners rely on the
                // positions described at selectedCategoryIndex.
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteNames()));
            } else {
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteNames()));
            }
            Log.d(LOG_TAG, "Fresh Load: 5");
            // Loads and starts playing the first section before the EPG timer is armed 3 seconds
            // later.
            populateChannels();
            new Handler().postDelayed(epgUpdateRunnable, 3000);
            // Selection is only recorded and debounced here; categorySelectRunnable loads the
            // category once selection has been still for half a second, so scrolling through
            // categories does not rebuild the list at each step.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        Log.d(LOG_TAG, "onItemSelected: catlist...");
                        TextView cat = view.findViewById(R.id.cat_name);
                        if (cat != null && categoryNameText != null) {
                            if (position == 0) {
                                categoryNameText.setText("Favourite");
                            } else {
                                categoryNameText.setText("" + cat.getText().toString());
                            }
                        }
                        // The first selection comes from the initial layout and is ignored
                        if (categoryInitialized) {
                            selectedCategoryIndex = position;
                            // If the overlay is already showing, a poll is running and refreshing
                            // the timestamp postpones it; otherwise a new poll is started every
                            // 100 ms.
                            if (categorySampleImage.getVisibility() == View.VISIBLE) {
                                lastCategorySampleTime = SystemClock.uptimeMillis();
                            } else {
                                categorySampleHidden = false;
                                new Handler().postDelayed(categorySelectRunnable, 100);
                                lastCategorySampleTime = SystemClock.uptimeMillis();
                                categorySampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryInitialized = true;
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // In fullscreen a click only leaves fullscreen. A click on the channel already
            // playing, matched by title ignoring case, goes fullscreen if it is playing or resumes
            // it; any other row becomes currentIndex and is played.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    try
                    {
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (channelClickLocked) {
                            return;
                        }
                        ListItem chan = (ListItem) currentChannels.get(position);
                        if ((chan != null) && (currentChannel != null) &&
                                (currentChannel.title.equalsIgnoreCase(chan.title)))
                        {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                            return;
                        }
                        Log.d("Nilo","ijkVideoView Starts ");
                        currentIndex = position;
                        ListItem item = (ListItem) currentChannels.get(position);
                        playChannel(item);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // Tracks the highlighted row and shows a 1-based counter; for example the third row of
            // 40 channels shows "(3 / 40)".
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
                {
                    try
                    {
                        ListItem chan = (ListItem) currentChannels.get(position);
                        selectedChannel = chan;
                        try {
                            currentChannelPosition = position+1;
                            if(channelCountText != null)
                                channelCountText.setText("("+ (currentChannelPosition + " / " + channelCount)+")");
                        }catch (Exception ex) {ex.printStackTrace();}

                        if (selectedChannel != null) {}
                        viewingChannelText.setText(chan.title);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Returning true consumes the long press, so it does not also fire a click.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id)
                {
                 return true;
                }
            });
            // Immediate version of the load done by categorySelectRunnable, ignored while
            // fullscreen; both lists are cleared before the chosen category is added.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    try
                    {
                        if (fullscreen) {
                            return;
                        }
                        selectedCategoryIndex = position;
                        categoryLoading = true;
                        currentChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            MediaLists.channelNames.clear();
                            favouritesCategory = true;
                            recentCategory = false;

                            // Only entries for the current AppConfig2.serverUser are used; the
                            // prefix is stripped and the rest looked up in
                            // currentChannel.itemsByName, so favourites not present in that map
                            // are dropped, and a null currentChannel throws inside the per-entry
                            // catch, leaving the list empty.
                            for (String i : appPrefs.getFavourites()) {
                                try {
                                    if(i.startsWith(AppConfig2.serverUser)) {

                                        if (currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())) != null)
                                        {
                                            currentChannels.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            favouritesCategory = false;
                            recentCategory = true;

                            Vector<String> liveChHistoryList = favouritesStore.getLiveChHistory();
                            // History is walked from its last element back, so the most recently
                            // added channel is listed first; for example history A, B, C is shown
                            // as C, B, A.
                            for (int i = liveChHistoryList.size() - 1; i >= 0; i--) {
                                String idList = liveChHistoryList.get(i);

                                if(idList.startsWith(AppConfig2.serverUser)) {

                                    if (currentChannel.itemsByName.get(idList.substring(AppConfig2.serverUser.length())) != null)
                                    {
                                        currentChannels.add(currentChannel.itemsByName.get(idList.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(currentChannel.itemsByName.get(idList.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouritesCategory = false;
                            recentCategory = false;
                            Log.d(LOG_TAG, "run: else called...");

                            ChannelSection section = MediaLists.favoriteEntries.get(position-2);
                            // Any section whose lowercased name contains "adult" or "top xxx" is
                            // not added here; its channels are added only when the PIN dialog
                            // accepts the code.
                            if(section.name.toLowerCase().contains("adults") || section.name.toLowerCase().contains("adult") || section.name.toLowerCase().contains("top xxx"))
                            {
                                showLockDialog(section);
                            }
                            else
                            {
                                currentChannels.addAll(section.items);
                                allChannels.addAll(section.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        // The count shown pairs the new channelCount with currentChannelPosition
                        // from the last row selection, so the position part can still belong to
                        // the previous list until a row is selected.
                        try {
                            if(!currentChannels.isEmpty())
                                selectedChannel = (currentChannels.get(0));
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        try {
                            channelCount = currentChannels.size();
                            if(channelCountText != null)
                                channelCountText.setText("("+ (currentChannelPosition + " / " + channelCount)+")");
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    // Records the channel in the watch history
    public final void addToFavourites(String value) {
        // The key is AppConfig2.serverUser plus the title, and it is added only if absent, so each
        // channel appears once and watching it again does not move it in the history.
        try {
            if (favouritesStore != null && !favouritesStore.getLiveChHistory().contains(AppConfig2.serverUser + value)) {
                favouritesStore.addLiveChHistory(AppConfig2.serverUser + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the selected category once the selection has settled for half a second
    public Runnable categorySelectRunnable = new Runnable() {
        public void run() {
            try
            {
                // Runs every 100 ms while not hidden; it loads only once 500 ms pass with no new
                // selection. Example: selections at 0 and 300 ms leave it waiting until the check
                // at about 900 ms, the first one more than 500 ms after 300.
                if (SystemClock.uptimeMillis() - lastCategorySampleTime > 500)
                {
                    categorySampleHidden = true;
                    categorySampleImage.setVisibility(View.GONE);
                    try
                    {
                        // In fullscreen the overlay is hidden but the category is not loaded and
                        // the selection is dropped.
                        if (!fullscreen) {
                            categoryLoading = true;
                            currentChannels.clear();
                            allChannels.clear();
                            if (selectedCategoryIndex == 0) {
                                MediaLists.channelNames.clear();
                                favouritesCategory = true;
                                recentCategory = false;

                                for (String i : appPrefs.getFavourites()) {
                                    try {
                                        if(i.startsWith(AppConfig2.serverUser)) {

                                            if (currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())) != null)
                                            {
                                                currentChannels.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())));
                                                allChannels.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())));
                                                MediaLists.channelNames.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())).title);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }//recently watched channel
                            else if(selectedCategoryIndex == 1) {
                                favouritesCategory = false;
                                recentCategory = true;

                                Vector<String> liveChHistoryList = favouritesStore.getLiveChHistory();
                                for (int i = liveChHistoryList.size() - 1; i >= 0; i--) {
                                    String idList = liveChHistoryList.get(i);

                                    if(idList.startsWith(AppConfig2.serverUser)) {

                                        if (currentChannel.itemsByName.get(idList.substring(AppConfig2.serverUser.length())) != null)
                                        {
                                            currentChannels.add(currentChannel.itemsByName.get(idList.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(currentChannel.itemsByName.get(idList.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                }

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            } else {
                                favouritesCategory = false;
                                recentCategory = false;
                                Log.d(LOG_TAG, "run: else called...");

                                ChannelSection section = MediaLists.favoriteEntries.get(selectedCategoryIndex-2);
                                if(section.name.toLowerCase().contains("adults") || section.name.toLowerCase().contains("adult") || section.name.toLowerCase().contains("top xxx"))
                                {
                                    showLockDialog(section);
                                }
                                else
                                {
                                    currentChannels.addAll(section.items);
                                    allChannels.addAll(section.items);
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                        }
                        else
                        {
                            return;
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
                    try {
                        if(!currentChannels.isEmpty())
                            selectedChannel = (currentChannels.get(0));
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    try {
                        channelCount = currentChannels.size();
                        if (channelCountText != null)
                            channelCountText.setText("(" + (currentChannelPosition + " / " + channelCount) + ")");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if (!categorySampleHidden)
                {
                    new Handler().postDelayed(categorySelectRunnable,100);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the clock text as HH:mm every 20 seconds and stops reposting once onDestroy sets
     * destroyed.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(sdf.format(calendar.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception e) {
                Log.d("Nilo", "Exception in setTime");
            }
        }
    };

    // Hides the channel info panel after five seconds without activity
    public Runnable hideChannelInfoRunnable = new Runnable() {
        public void run() {
            try {
                // Polls once a second and hides only after 5 seconds without a refresh of
                // lastChannelInfoTime. Example: shown at 0 and never refreshed, it hides at the
                // first check after 5000 ms, about 6000 ms.
                if (SystemClock.uptimeMillis() - lastChannelInfoTime > 5000L) {
                    channelInfoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onHideTimeout();
                } else if (!channelInfoHidden) {
                    new Handler().postDelayed(hideChannelInfoRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Applies the pending forward/backward seek once the key presses have settled
    public Runnable seekApplyRunnable = new Runnable() {
        public void run() {
            try {
                // The 1-second quiet period lets repeated key presses accumulate before one seek;
                // while waiting and not done it rechecks every 100 ms.
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000L) {
                    seekDone = true;
                    if (secondsForwardText != null) {
                        if (seekForwardPending && videoView != null) {
                            long position = videoView.getCurrentPosition();
                            if (forwardSeconds + position <= videoView.getDuration()) {
                                forwardSeconds *= 1000;
                                videoView.seekTo((int) (position + forwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (seekBackwardPending && videoView != null) {
                            long position = videoView.getCurrentPosition();
                            if (backwardSeconds + position <= videoView.getDuration()) {
                                backwardSeconds *= 1000;
                                videoView.seekTo((int) (position + backwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekForwardPending = false;
                        seekBackwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo();
                    }
                } else if (!seekDone) {
                    new Handler().postDelayed(seekApplyRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * An empty string leaves currentChannels as it is. Otherwise matching is a case-insensitive
     * substring test on titles, so "news" keeps "World News HD"; allChannels is not changed.
     */
    public final void filterChannels(String search) {
        try {
            if (search.length() == 0) {
            } else {
                currentChannels.clear();
                for (ListItem item : allChannels) {
                    if (item.title.toLowerCase().contains(search.toLowerCase())) {
                        currentChannels.add(item);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves the stream address off the main thread, then plays it
    public class RedirectResolveTask implements Runnable {
        public M3uTvBoxIjkNormalTvPlayerActivity activity;
        public String url;

        public RedirectResolveTask(M3uTvBoxIjkNormalTvPlayerActivity ac, String i) {
            activity = ac;
            url = i;
        }

        /**
         * resolveRedirect does network work, so it runs on this worker thread; playback starts on
         * the UI thread only if the current channel's details still equal this url, which drops a
         * resolve that finishes after the user has switched to another channel.
         */
        @Override
        public void run() {
            final String resolved = M3uTvBoxIjkNormalTvPlayerActivity.this.resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (activity.currentChannel != null && TextUtils.equals(url, activity.currentChannel.details)) {
                        playStream(resolved);
                    }
                }
            });
        }
    }

    /**
     * Stops any running playback, then plays the url with the same User-Agent header that
     * resolveRedirect sends.
     */
    public final void playStream(String url) {
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");

            Uri uri = Uri.parse(url);
            videoView.setVideoURI(uri, headers);
            videoView.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playPreviousChannel() {
        try
        {
            // At index 0 or below, currentIndex is unchanged and the current channel is replayed
            // rather than wrapping to the end of the list.
            ListItem nextItem = currentChannel;
            if (currentIndex - 1 >= 0) {
                currentIndex--;
                nextItem = currentChannels.get(currentIndex);
            }
            // In fullscreen the info panel is shown or its hide timer extended, so the new
            // channel's name appears.
            playChannel(nextItem);
            if(fullscreen){
                if(channelInfoLayout.getVisibility() == View.VISIBLE){
                    lastChannelInfoTime = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(hideChannelInfoRunnable, 1000L);
                    lastChannelInfoTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void showChannelInfo(){
        try {
            // If the panel is already visible only the timestamp is refreshed, which postpones the
            // running hide poll; otherwise a new poll is started.
            if(channelInfoLayout.getVisibility() == View.VISIBLE){
                lastChannelInfoTime = SystemClock.uptimeMillis();
            } else {
                channelInfoHidden = false;
                new Handler().postDelayed(hideChannelInfoRunnable, 1000L);
                lastChannelInfoTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void playNextChannel() {
        try
        {
            // On the last row currentIndex is unchanged and the current channel is replayed; there
            // is no wrap to row 0.
            ListItem nextItem = currentChannel;
            if (currentIndex + 1 < currentChannels.size()) {
                currentIndex++;
                nextItem = currentChannels.get(currentIndex);
            }
            playChannel(nextItem);
            if(fullscreen){
                if(channelInfoLayout.getVisibility() == View.VISIBLE){
                    lastChannelInfoTime = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(hideChannelInfoRunnable, 1000L);
                    lastChannelInfoTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a search dialog; blank input shows a toast and keeps the dialog open, any other text
     * closes it and filters the current category.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchText = (EditText) view.findViewById(R.id.search_et);
            Button okButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((searchText != null) && (searchText.getText().toString().trim().isEmpty())) {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, M3uTvBoxIjkNormalTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        filterChannels(searchText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Asks for the PIN before showing the channels of a locked category
    public void showLockDialog(final ChannelSection Section)
    {
        try
        {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText lockText = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input and a wrong code each show a toast and leave the dialog open;
                    // only an exact match with AppConfig2.pinCode adds the section to the lists,
                    // which the caller cleared before opening the dialog.
                    if (lockText.getText().toString().equals("") || lockText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, M3uTvBoxIjkNormalTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lockText.getText().toString().equals(AppConfig2.pinCode)) {
                        currentChannels.addAll(Section.items);
                        allChannels.addAll(Section.items);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } else {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, M3uTvBoxIjkNormalTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Set to keyUpAction or keyDownAction by the channel list key listener and read by
     * hideEpgRunnable.
     */
    public String lastKeyAction = "";
    public Runnable hideEpgRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                // Hides the EPG overlay once 500 ms pass with no up or down key in the channel
                // list; until then it rechecks every 100 ms while not hidden.
                if (SystemClock.uptimeMillis() - lastNavigationTime > 500)
                {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try
                    {
                        if(lastKeyAction.equals(keyDownAction)) {
                            if (channelList != null) {
                                int nextPosition = channelList.getSelectedItemPosition();
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if(currentChannels != null && !currentChannels.isEmpty()) {
                                        if((nextPosition >= (currentChannels.size()-1))) {
                                            nextPosition = 0;
                                        } else {
                                            nextPosition = ++nextPosition;
                                        }
                                    }
                                } else {
                                    if(currentChannels != null && !currentChannels.isEmpty()) {
                                        if((nextPosition >= (currentChannels.size()-1))) {
                                            nextPosition = 0;
                                        } else {
                                            nextPosition = ++nextPosition;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (channelList != null) {
                                int nextPosition = channelList.getSelectedItemPosition();
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if(currentChannels != null && !currentChannels.isEmpty()) {
                                        if((nextPosition == 0)) {
                                            nextPosition = currentChannels.size()-1;
                                        } else {
                                            nextPosition = --nextPosition;
                                        }
                                    }
                                } else {
                                    if(currentChannels != null && !currentChannels.isEmpty()) {
                                        if((nextPosition == 0)) {
                                            nextPosition = currentChannels.size()-1;
                                        } else {
                                            nextPosition = --nextPosition;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (!epgSampleHidden)
                    new android.os.Handler().postDelayed(hideEpgRunnable,100);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    public Runnable hideSampleRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                // Hides the playing overlay once 500 ms pass after the last playChannel; until
                // then it rechecks every 100 ms while not hidden.
                if (SystemClock.uptimeMillis() - lastPlayingSampleTime > 500)
                {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try
                    {
                        if (Build.VERSION.SDK_INT < 23) {
                        } else {
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    if (!playingSampleHidden)
                    {
                        new android.os.Handler().postDelayed(hideSampleRunnable,100);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * A null item does nothing except clear fullscreenRequested. Otherwise any pending retry is
     * cancelled, the redirect resolve starts on a new thread, and the info panel, history,
     * favourite button and logo are updated for this item.
     */
    public void playChannel(ListItem item) {
        if (item != null) {
            if (secondProgressBar != null) {
                secondProgressBar.setProgress(0);
            }
            // Example: with currentIndex 4 the panel shows "5. " followed by the title; retries
            // and onRestart reuse whatever currentIndex is then.
            int channelNumber = currentIndex + 1;
            playbackError = false;
            handler.removeCallbacks(retryPlayRunnable);
            String url = item.details;
            Thread thread = new Thread(new RedirectResolveTask(this, url));
            thread.start();


            Log.d("Nilo","ijkVideoView Actually Starts ");
            // Set after the worker starts but before the resolve result can be checked: that check
            // is posted to the UI thread, which finishes this method first, so it sees this item.
            currentChannel = item;
            try
            {
                if (playingSampleImage.getVisibility() == View.VISIBLE)
                {
                    this.lastPlayingSampleTime = SystemClock.uptimeMillis();
                }
                else
                {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hideSampleRunnable, 100);
                    lastPlayingSampleTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            try {
                addToFavourites(item.title);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (currentChannel != null && appPrefs != null)
                    if (appPrefs.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            channelFullName.setText(channelNumber + ". " + item.title);
            try {
                // An empty icon URL loads the placeholder directly; a URL that fails to load also
                // falls back to the placeholder through error().
                if(!item.iconUrl.isEmpty())//for tv icon
                    Glide.with(this)
                            .load(item.iconUrl)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelLogo);
                else
                    Glide.with(this)
                            .load(R.drawable.placefinal2)
                            .into(channelLogo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // fullscreenRequested applies to one play only; the line after this block resets it
            // whether or not an item was given.
            if (fullscreenRequested) {
                enterFullscreen();
            }
            Log.d("Nilo","at the end of play LiveChannels ");
        }
        fullscreenRequested = false;
    }

    // Updates the progress bar of the current programme from the short EPG
    public Runnable epgUpdateRunnable = new Runnable() {
        public void run() {
            try {
                // Works only when a channel is set and EPG entries exist; the repost at the end
                // sits outside the try, so the 8-second cycle continues after a parse failure and
                // stops only when destroyed is set.
                if(currentChannel != null) {
                    if(epgEntries != null && !epgEntries.isEmpty())
                    {
                        // get device current time...
                        Calendar calendar = Calendar.getInstance();

                        // current date time
                        String currentTime = String.valueOf(timeFormat.format(calendar.getTime()));

                        if(epgEntries.get(0).endTime.equalsIgnoreCase(currentTime)) {
                            Log.d(LOG_TAG,"run: update please...");
                            if(Build.VERSION.SDK_INT >= 8) {
                            }
                        }

                        if(!epgEntries.isEmpty()) {
                            // Start, now and end are all parsed with the HH:mm format onto the
                            // same base date, so only time of day is compared.
                            startTime = String.valueOf(epgEntries.get(0).startTime);
                            nowTime = timeFormat.format(calendar.getTime());
                            endTime = String.valueOf(epgEntries.get(0).endTime);

                            Date start_date = timeFormat.parse(startTime);
                            Date now_date = timeFormat.parse(nowTime);
                            Date endTime_date = timeFormat.parse(endTime);

                            int progress;
                            // In order to handle the transition from PM to AM and vice versa correctly...
                            if ((startTime.contains("PM") || startTime.contains("pm"))
                                    && (nowTime.contains("AM") || nowTime.contains("am"))) {

                                long different = start_date.getTime() - now_date.getTime();

                                int hoursInMilli = (int) (different / (1000 * 60 * 60));
                                int minutesInMilli = (int) (different / (1000 * 60)) % 60;
                                long secondsInMilli = (int) (different / 1000) % 60;

                                String elapsedTimeFromStartToNow = hoursInMilli + ":"
                                        + minutesInMilli + ":"
                                        + secondsInMilli;

                                long startSecond = 86400L
                                        - (TimeUnit.HOURS.toSeconds(hoursInMilli)
                                                + TimeUnit.MINUTES.toSeconds(minutesInMilli)
                                                + secondsInMilli);

                                different = endTime_date.getTime() - start_date.getTime();
                                hoursInMilli = (int) (different / (1000 * 60 * 60));
                                minutesInMilli = (int) (different / (1000 * 60)) % 60;
                                secondsInMilli = (int) (different / 1000) % 60;

                                long hoursSecond = TimeUnit.HOURS.toSeconds(hoursInMilli);
                                long minutesSecond = TimeUnit.MINUTES.toSeconds(minutesInMilli);

                                long duration = (86400L + hoursSecond + minutesSecond + secondsInMilli) * 1000L;

                                long total_seconds = startSecond * 1000;
                                programDuration = duration;

                                progress = progressCalculator.progressPercent(total_seconds, duration);

                            } else {
                                // Elapsed time from start to now is split into hours, minutes and
                                // seconds and summed back into seconds. Example: start 20:00, now
                                // 20:30, end 21:00 gives 1800 s, so 1,800,000 ms and a length of
                                // 3,600,000 ms go to progressPercent.
                                long different = now_date.getTime() - start_date.getTime();
                                int hoursInMilli = (int) (different / (1000 * 60 * 60));
                                int minutesInMilli = (int) (different / (1000 * 60)) % 60;
                                long secondsInMilli = (int) (different / 1000) % 60;

                                String elapsedTimeFromStartToNow = hoursInMilli + ":"
                                        + minutesInMilli + ":"
                                        + secondsInMilli;

                                long startSecond =
                                        TimeUnit.HOURS.toSeconds(hoursInMilli)
                                                + TimeUnit.MINUTES.toSeconds(minutesInMilli)
                                                + secondsInMilli;

                                different = endTime_date.getTime() - start_date.getTime();
                                hoursInMilli = (int) (different / (1000 * 60 * 60));
                                minutesInMilli = (int) (different / (1000 * 60)) % 60;
                                secondsInMilli = (int) (different / 1000) % 60;

                                long hoursSecond = TimeUnit.HOURS.toSeconds(hoursInMilli);
                                long minutesSecond = TimeUnit.MINUTES.toSeconds(minutesInMilli);

                                long startEndSecond = (hoursSecond + minutesSecond + secondsInMilli) * 1000L;

                                long total_seconds = startSecond * 1000;
                                // An end before the start makes the length negative, so the
                                // programme is taken to cross midnight. Example: 23:30 to 00:30
                                // gives 30 minutes before midnight plus 30 after, 3,600,000 ms;
                                // SimpleDateFormat is lenient by default, so "24:00" parses as the
                                // next day's 00:00.
                                if (startEndSecond < 0) {
                                    // The programme runs past midnight
                                    Date midnight = timeFormat.parse("24:00");
                                    Date dayStart = timeFormat.parse("00:00");
                                    long beforeMidnight = midnight.getTime() - start_date.getTime();
                                    long duration = endTime_date.getTime() - dayStart.getTime() + beforeMidnight;
                                    programDuration = duration;
                                    progress = progressCalculator.progressPercent(total_seconds, duration);
                                } else {
                                    programDuration = startEndSecond;
                                    progress = progressCalculator.progressPercent(total_seconds, startEndSecond);
                                }
                            }
                            secondProgressBar.setProgress(progress);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!destroyed)
                new Handler().postDelayed(epgUpdateRunnable, 8000);
        }
    };

    /**
     * Replays whatever channel is current when it runs; it is posted only through the handler
     * field so it can be cancelled, and with no current channel playChannel does nothing.
     */
    public Runnable retryPlayRunnable = new Runnable() {
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Rebuilds MediaLists.channelNames from favourites keyed by the current server user that
     * resolve through currentChannel.itemsByName; "yes" also redraws the channel list, any other
     * value only rebuilds the names.
     */
    public final void updateFavouriteChannelNames(String FromSet) {
        try {
            if (appPrefs != null) {
                MediaLists.channelNames.clear();
                Log.d(LOG_TAG, "updateFavouriteChNameList: clear...");

                for (String i : appPrefs.getFavourites()) {
                    try {
                        if (i.startsWith(AppConfig2.serverUser)) {

                            if (currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())) != null) {
                                MediaLists.channelNames.add(currentChannel.itemsByName.get(i.substring(AppConfig2.serverUser.length())).title);
                                Log.d(LOG_TAG, "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if(FromSet.equalsIgnoreCase("yes")) {
                Log.d(LOG_TAG, "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads MediaLists.favoriteEntries.get(0) and selects category row 2, which maps to that same
     * section; because categoryInitialized is still false, the selection event this causes is
     * ignored rather than reloading the list.
     */
    public final void populateChannels() {
        try {
            currentChannels.clear();
            allChannels.clear();
            Animation myGoneAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation myVisibleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryList.requestFocus();
            categoryList.setSelection(2);

            ChannelSection section = MediaLists.favoriteEntries.get(0);
            currentChannels.addAll(section.items);
            allChannels.addAll(section.items);

            channelCount = section.items.size();

            UiModeManager uiMode = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            // The adapter is created over currentChannels itself, so later clears and adds
            // followed by notifyDataSetChanged update the visible list.
            if (HomeActivity.isTvDevice(uiMode, displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, currentChannels);
            } else {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, currentChannels);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            // Starts playback of the first channel at index 0; an empty first section shows an
            // empty list and nothing plays.
            if (section.items != null && !section.items.isEmpty()) {
                currentIndex = 0;
                playChannel(section.items.get(0));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // come from the context it returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    // Follows a single HTTP redirect and returns the final stream address
    public String resolveRedirect(String link) {
        // Redirects are not followed automatically, so at most one hop is resolved: for 301, 302
        // or 303 the Location header is used, and a path-only Location is prefixed with the
        // original protocol and authority, keeping scheme, host and port. Any other status, or any
        // exception such as a missing Location, returns the original link.
        try {
            URL url = new URL(link);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "cardimumtea");
            urlc.setInstanceFollowRedirects(false);
            urlc.connect();
            urlc.setReadTimeout(5000);

            int responseCode = urlc.getResponseCode();
            Log.v(LOG_TAG, " - Status: " + responseCode);
            String locationURL=link;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    locationURL = urlc.getHeaderField("Location");
                    if (locationURL.startsWith("/")) {
                        locationURL = url.getProtocol() + "://" + url.getAuthority() + locationURL;
                    }
                    break;

                default:
                    Log.d(LOG_TAG,"- default call...");
                    break;
            }
            urlc.disconnect();
            return locationURL;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return link;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(LOG_TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only this request code is handled: pendingResume is cleared and the current channel is
        // played again.
        if (requestCode == 12219) {
            pendingResume = false;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Setting destroyed stops the clock and EPG reposts, and the retry is cancelled before
        // playback stops so it cannot restart the stream.
        destroyed = true;
        handler.removeCallbacks(retryPlayRunnable);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, up plays the next channel and down the previous one. Back in fullscreen
        // first hides a visible info panel, then on the next press leaves fullscreen, and is
        // consumed; outside fullscreen it finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (fullscreen)) {
            playNextChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (fullscreen)) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Playback stops whenever the activity leaves the foreground; onRestart starts it again.
        super.onPause();
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Cancels a pending retry so a stall or error does not restart playback while the activity
        // is stopped.
        handler.removeCallbacks(retryPlayRunnable);
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Replays the channel that was playing when the activity was stopped, unless pendingResume
        // is set.
        if (!pendingResume) {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
            Log.d(LOG_TAG, "onRestart: called");
        }
    }

    /**
     * Sets the video view and its container to fill the parent (-1 is MATCH_PARENT) with no
     * margins, gives the video focus and makes both lists unfocusable so the D-pad cannot move
     * into them, then shows the info panel.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = -1;
        params.height = -1;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();

        params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params.width = -1;
        params.height = -1;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoViewLayout.setLayoutParams(params);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreen = true;

        if(channelInfoLayout.getVisibility() == View.VISIBLE){
            lastChannelInfoTime = SystemClock.uptimeMillis();
        } else {
            channelInfoHidden = false;
            new Handler().postDelayed(hideChannelInfoRunnable, 1000L);
            lastChannelInfoTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyUiMode();
    }

    public void exitFullscreen() {
        // Reselects the playing row so focus returns to it, unless skipSelectionReset asks to keep
        // the current position once.
        if (!skipSelectionReset) {
            try {
                if (currentIndex < currentChannels.size()) {
                    channelList.setSelection(currentIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        skipSelectionReset = false;
        RelativeLayout.LayoutParams params;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Window size in dp is 515 x 290 on TV and 622 x 350 otherwise, scaled by density; for
        // example density 2.0 gives 1244 x 700 pixels on a touch device.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = ((int) (515.0F * metrics.density));
            params.height = ((int) (290.0F * metrics.density));
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = ((int) (622.0F * metrics.density));
            params.height = ((int) (350.0F * metrics.density));
        }
        channelInfoLayout.setVisibility(View.GONE);
        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = ((int) (515.0F * displayMetrics.density));
            params.height = ((int) (290.0F * displayMetrics.density));
        } else {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = ((int) (622.0F * displayMetrics.density));
            params.height = ((int) (350.0F * displayMetrics.density));
        }

        videoViewLayout.setLayoutParams(params);
        // Lists become focusable again and the channel list takes focus, reversing
        // enterFullscreen.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        applyUiMode();
    }

    /**
     * Delegates to HomeActivity.hideSystemUi; enterFullscreen, exitFullscreen and tablet setup in
     * onCreate all go through here.
     */
    public void applyUiMode() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Called after the info panel is hidden by its timeout and by the error display; it has no
     * body in this class.
     */
    public final void onHideTimeout()
    {
    }
}
