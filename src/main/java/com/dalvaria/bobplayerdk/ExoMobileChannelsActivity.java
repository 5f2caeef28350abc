/*
 * Runs a live-channel screen made of a category list, a channel list, a small video surface that
 * can grow to full screen, and a short programme guide with a progress bar. Taps, long presses and
 * D-pad keys end up in playChannel, which builds a stream URL from AppConfig2 values, hands it to
 * playUrl for ExoPlayer, records history and debounces a guide fetch through epgPollRunnable.
 * loadShortEpg fills epgPrograms and the info labels from a JSON reply, while epgRefreshRunnable
 * rechecks progress every 8 seconds until onDestroy. The player is released in onPause and rebuilt
 * in onResume, and playerActive decides whether a prepared source actually starts.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import app.adapters.ChannelNameAdapter;
import app.adapters.ChannelNameAdapter2;
import app.adapters.ShortEpgMobileAdapter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.ui.ChannelPlaybackListener;
import app.ui.ChannelPlayerListener;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.util.LocaleHelper;
import app.util.LogFormatter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.playsupremetvapk.live.R;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * All screen state lives in public fields; the list adapters and both player listeners are
 * constructed with this activity.
 */
public class ExoMobileChannelsActivity extends Activity {



    public ImageView channelFullLogo;
    public TextView channelFullName;
    public View channelInfoLayout;
    /**
     * Set by hideInfoRunnable when it hides the info panel and cleared whenever the panel is shown
     * again; while false the 1-second recheck loop keeps reposting itself.
     */
    public boolean infoHidden;
    /**
     * Uptime in ms at which the info panel was last shown or refreshed; hideInfoRunnable hides the
     * panel once more than 5000 ms have passed since this value.
     */
    public long lastControlTouch;
    /**
     * Channel under the list cursor, or the first entry of a newly chosen category; this is
     * separate from currentChannel, which is the one actually playing.
     */
    public Channel selectedChannel;
    public SimpleExoPlayer exoPlayer;
    public DefaultTrackSelector trackSelector;
    /**
     * Rebuilt on each loadTracks call; each entry keeps the group index, the group array and the
     * renderer index so a track can be picked later.
     */
    public ArrayList<TrackEntry> textTracks;
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> videoTracks;
    /**
     * Channel last passed to playChannel. Its channelsByName map is also the lookup table that
     * turns stored favourite and history keys back into Channel objects.
     */
    public Channel currentChannel;
    public String pendingTitle;
    public SurfaceView surfaceView;
    public SeekBar progressBar;
    /**
     * Static, so the first onCreate creates one FavouritesDb and later instances of this activity
     * reuse it.
     */
    public static FavouritesDb favourites;
    public TimeFormatter timeUtils;
    /**
     * Programme length in ms last computed by epgRefreshRunnable.
     */
    public long progressDuration;
    public RelativeLayout topRelativeLayout;
    /**
     * When false, playUrl still builds the media source but neither prepares nor starts it;
     * onPause clears the flag, and onCreate, onResume and onActivityResult set it again.
     */
    public boolean playerActive;
    /**
     * True while the surface fills the screen; list taps, the back key and the D-pad keys all
     * behave differently in this mode.
     */
    public boolean fullscreen;
    public HistoryDb historyDb;
    public String todayDate;
    public String portalKey;
    /**
     * Set in onDestroy; epgRefreshRunnable stops reposting itself at its next run once this is
     * true.
     */
    public boolean destroyed;

    /**
     * Display size snapped to common values in onCreate. For example, a reported height of 1200
     * becomes 1080 and a width of 1300 becomes 1280; sizes outside the bands are kept as measured.
     */
    public static int screenHeight;
    public static int screenWidth;

    /**
     * Patterns shared by the SimpleDateFormat and DateTimeFormatter fields; the time pattern gives
     * 24-hour strings such as 21:05.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * Uptime in ms of the latest channel switch; epgPollRunnable waits until 700 ms have passed
     * since this value before it fetches the guide.
     */
    public long lastLogoTime;

    public String deviceId;

    public ListView chanList, catList, shortEpgList;

    public TextView currentProgramDateTime, channelFullProgram, nextProgramDateTime, channelNextFullProgram, viewingChannelText,channelResolution;
    public ShortEpgMobileAdapter shortEpgAdapter;
    public ImageView playingSampleImage;
    /**
     * Backs shortEpgAdapter; loadShortEpg keeps at most the current and the next programme here,
     * at indices 0 and 1.
     */
    public Vector<Program> epgPrograms = new Vector<Program>();
    public ChannelNameAdapter2 channelAdapter;

    public TextClock textClock;
    public ZoneId sourceZone;
    public ZoneId localZone;
    public DateTimeFormatter hourMinuteFormatter;
    public DateTimeFormatter dateFormatter;
    public Calendar epgCalendar;
    /**
     * False while a guide fetch is pending after a channel switch; epgPollRunnable sets it to true
     * when it fires the fetch, which ends its 100 ms polling.
     */
    public boolean epgLoaded;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar calendar;
    public RequestQueue requestQueue;
    /**
     * Filled by loadShortEpg with titles and "start - end" strings for the current and next
     * programmes; epgTitle is also copied onto the playing channel.
     */
    public String epgTitle, currentProgramTitle, currentProgramTime, nextProgramTitle, nextProgramTime;
    /**
     * Time strings last used for the progress bar; updateProgress and epgRefreshRunnable share
     * them, and both run on the main thread.
     */
    public String startTimeText, nowTimeText, endTimeText;
    /**
     * Backing list for channelAdapter. Every filter (category, favourites, recents, search,
     * PIN-unlocked group) clears and refills this same Vector and then notifies the adapter.
     */
    public Vector<Channel> channelList = new Vector<Channel>();
    public Handler handler = new Handler();

    /**
     * Replays the current channel. playChannel and onPause remove it from handler, so a pending
     * restart cannot fire after a switch or while the activity is paused.
     */
    public Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    public int errorCount;
    public View errorView;
    public String resolution;
    /**
     * One-shot flag: when true, the next showNormal skips restoring the list selection and then
     * resets the flag to false.
     */
    public boolean skipReselect = false;
    /**
     * Position of the playing channel in channelList, -1 until one is chosen; channelUp and
     * channelDown step from this value and clamp at the list ends.
     */
    public int selectedIndex = -1;
    /**
     * startFullscreen makes the next playChannel call with a non-null channel open full screen and
     * is then cleared; categorySelected records that a category row was tapped.
     */
    public boolean startFullscreen, categorySelected;
    public Channel hoveredChannel;

    /**
     * Set by the long-click handler and cleared only when its dialog closes; while it is true,
     * item taps do not switch channels.
     */
    public boolean longPressing = false;
    /**
     * Records which special list chanList shows; the long-click dialog uses these flags to offer
     * removal instead of adding to favourites.
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    public String selectedName = "";

    /**
     * Created in onCreate and used only to schedule and cancel hideControlsRunnable for the
     * full-screen buttons.
     */
    public Handler controlsHandler = null;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public ImageView nextButton, prevButton;
    public boolean isTablet;

    /**
     * Auto-hides the channel info panel. If more than 5000 ms have passed since lastControlTouch
     * it hides the panel, otherwise it checks again after 1 second. Example: the panel is shown at
     * 10,000 ms; the checks at 11,000 to 15,000 keep waiting, and the check at 16,000 hides it.
     * Moving lastControlTouch forward extends the wait without starting a second loop.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastControlTouch > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!infoHidden) {
                        // Reposts only while infoHidden is false. A Handler created here on the
                        // main thread posts to the main looper.
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    /**
     * Fades out and hides the next, previous and back-arrow controls, but only in full screen;
     * showNormal hides them directly when leaving full screen.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            Log.d("LEE", "here");
            if (fullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the whole screen in order: background, window flags, screen size, views and
     * formatters, storage, then the first favourite group's channels, playing the first one.
     * Listeners and density-specific layout follow, and the guide refresh loop starts 3 seconds
     * later. Most of this sits in one try, so an exception silently skips the remaining setup,
     * except for the search button wired at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);
        try {
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            // Loads the background drawable through Glide. While loading, and on failure, the
            // layout gets a plain colour; onLoadCleared leaves the current background as it is.
            Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topRelativeLayout.setBackground(drawable);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                }
            });

        } catch (Exception ex) {
            // Reached only if Glide throws synchronously; it applies the same fallback colour.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }


        // Tablets also hide the action bar and the system bars; both kinds of device keep the
        // screen on and use the full-screen window flag.
        isTablet = ExoMobileChannelsActivity.this.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        timeUtils = new TimeFormatter();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMobileChannelsAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getHeight and getWidth on the default display give pixel sizes; the bands below round
        // near-standard sizes to 720 or 1080 and 1280 or 1920.
        int height0 = wm.getDefaultDisplay().getHeight();
        screenHeight = height0;
        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        int width0 = wm.getDefaultDisplay().getWidth();
        screenWidth = width0;
        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        shortEpgAdapter = new ShortEpgMobileAdapter(epgPrograms, this);
        shortEpgList.setAdapter(shortEpgAdapter);
        playingSampleImage = findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        channelFullProgram = findViewById(R.id.channel_full_program);
        currentProgramDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        // errorView and channelInfoLayout refer to the same view.
        errorView = channelInfoLayout;
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        // The formatters and zones exist only on API 26 and up. The guide reply parsing and
        // epgRefreshRunnable check the same API level before using them.
        if (Build.VERSION.SDK_INT >= 26) {
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            // sourceZone comes from AppConfig2.timeZone and localZone from the device default;
            // both go to Program.parseProgramZoned for every guide listing.
            sourceZone = ZoneId.of(AppConfig2.timeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());
            hourMinuteFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
            dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("ExoMobileChannelsAct", "onCreate: " + AppConfig2.timeZone + " " + sourceZone + " " + localZone);
        }
        try {
            skipReselect = false;
            portalKey = AppConfig2.portalKey;
            deviceId = AppConfig2.deviceId;
            showingFavourites = false;
            // Must be true before the first playChannel below, or playUrl would build the source
            // without starting it.
            playerActive = true;
            if (favourites == null) {
                favourites = new FavouritesDb(this);
            }
            historyDb = new HistoryDb(this);
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("ExoMobileChannelsAct", "onCreate: "+(screenWidth * 9 / 16));
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // Toggles between the small preview and full screen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        showFullscreen();
                    } else {
                        showNormal();
                    }
                }
            });


            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            channelResolution = (TextView) findViewById(R.id.channel_resolution);
            // Category rows: index 0 is favourites, 1 is recents, and any index i of 2 or more
            // maps to MediaLists.favoriteGroups.get(i - 2). Selecting row 2 highlights the first
            // real group, the same one loaded below.
            catList.setAdapter(new ChannelNameAdapter(this, MediaLists.getFavoriteGroupNames()));
            catList.setSelection(2);
            channelList.clear();
            Category channelGroup;

            // Starts with the first group; favoriteGroups must hold at least one entry, or the
            // catch skips the rest of setup.
            channelGroup = MediaLists.favoriteGroups.get(0);

            channelList.addAll(channelGroup.channels);
            channelAdapter = new ChannelNameAdapter2(ExoMobileChannelsActivity.this, R.layout.text_item49, channelList);
            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);
            chanList.requestFocus();
            chanList.setSelection(0);
            // Autoplays the first channel; an empty group leaves nothing playing and selectedIndex
            // at -1.
            if (channelGroup.channels != null && !channelGroup.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(channelGroup.channels.get(0));
            }
            // Rebuilds channelList for the tapped category and preselects its first entry; taps
            // are ignored while in full screen.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (fullscreen) {

                        } else {
                            categorySelected = true;

                            channelList.clear();
                            if (i == 0) {

                                showingFavourites = true;
                                showingRecents = false;

                                // Favourites are stored as AppConfig2.serverUser followed by the
                                // channel name. Only keys with the current prefix are kept, and
                                // the name after the prefix is looked up in
                                // currentChannel.channelsByName, so names no longer present drop
                                // out. Example: prefix "S" with key "SNews" looks up "News". Each
                                // entry has its own try, so one failing lookup skips only that
                                // entry.
                                for (String s : favourites.getFavourites()) {
                                    try {
                                        if (s.startsWith(AppConfig2.serverUser)) {
                                            if (currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                                channelList.add(currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);

                            } else if (i == 1) {
                                showingFavourites = false;
                                showingRecents = true;
                                Vector<String> recents = historyDb.getLiveChHistory();
                                // Walked from the end, so the vector's last entry appears first in
                                // the list; the same prefix filter and name lookup as for
                                // favourites apply.
                                for (int z = recents.size() - 1; z >= 0; z--) {
                                    String recent = recents.get(z);
                                    if (recent.startsWith(AppConfig2.serverUser)) {
                                        if (currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())) != null) {
                                            channelList.add(currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            } else {
                                showingFavourites = false;
                                showingRecents = false;
                                Category catItem = MediaLists.favoriteGroups.get(i - 2);
                                // Any group whose name contains "adult" in any letter case is held
                                // behind the PIN dialog, and channelList stays empty until the
                                // correct PIN is entered.
                                if (catItem.categoryName.toLowerCase().contains("adults") || catItem.categoryName.toLowerCase().contains("adult")) {
                                    showLockDialog(catItem);
                                } else {
                                    channelList.addAll(catItem.channels);
                                    channelAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);

                                }
                            }

                            // An empty list (no matches, or a locked group) leaves selectedChannel
                            // unchanged.
                            try {
                                if (!channelList.isEmpty()) {
                                    selectedChannel = channelList.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // In full screen a list tap only returns to the small view.
                        if (fullscreen) {
                            showNormal();
                        }
                        else{
                            if(!longPressing)
                            {
                                Channel channel = channelList.get(i);

                                // The index is recorded before the same-channel check, so
                                // channelUp and channelDown step from the tapped row even when
                                // that row is already playing.
                                selectedIndex = i;
                                // Counts as the same channel when the numbers match and the
                                // playing name contains the tapped name, or when the names are
                                // equal ignoring case. Such a tap never restarts the stream.
                                if ((channel != null && currentChannel != null) && ((currentChannel.number!=null) && currentChannel.number.equalsIgnoreCase(channel.number) && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(channel.name))) {
                                    // 3: player is ready
                                    if (exoPlayer.getPlaybackState() == 3) {
                                        showFullscreen();
                                    }
                                    return;
                                }
                                Log.d("Bala", "ijkVideoView Starts ");
                                Channel chosenChannel = channelList.get(i);
                                playChannel(chosenChannel);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Fires when the list cursor moves, for example with the D-pad. The hovered row
            // becomes selectedChannel and its name is shown by the preview, without starting
            // playback.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        hoveredChannel = channelList.get(i);
                        selectedChannel = hoveredChannel;
                        viewingChannelText.setText(hoveredChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Opens one of three confirm dialogs, chosen by which list is shown: remove from
            // recents, remove from favourites, or add to favourites. Returns false, so the long
            // press is not reported as handled; longPressing keeps taps from switching channels
            // until the dialog closes.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    Log.d("Bala", "long click pressed");
                    longPressing = true;
                    Channel channel0 = channelList.get(pos);
                    if (channel0 != null) {
                        // Kept in a field and read when the OK button is pressed.
                        selectedName = channel0.name;
                        final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alertLayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        TextView favouritesText = (TextView) alertLayout.findViewById(R.id.fav_text);
                        Button ok_button = (Button) alertLayout.findViewById(R.id.dialog_okay);
                        Button cancel_button = (Button) alertLayout.findViewById(R.id.dialog_cancel);
                        if (showingRecents) {
                            ok_button.setText(getResources().getString(R.string.remove));
                            favouritesText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_recents));
                            // Not cancelable, so the dialog closes only through its buttons, and
                            // every button clears longPressing.
                            dialog.setCancelable(false);
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Deletes the prefixed key, then rebuilds the recents list
                                        // the same way the category tap does.
                                        historyDb.removeLiveChHistory(AppConfig2.serverUser + selectedName);
                                        channelList.clear();
                                        java.util.Vector<String> recents = historyDb.getLiveChHistory();
                                        for (int z = recents.size() - 1; z >= 0; z--) {
                                            String recent = recents.get(z);
                                            if (recent.startsWith(AppConfig2.serverUser)) {
                                                if (currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())) != null) {
                                                    channelList.add(currentChannel.channelsByName.get(recent.substring(AppConfig2.serverUser.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        chanList.setSelection(0);
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (showingFavourites) {
                            ok_button.setText(getResources().getString(R.string.remove));
                            favouritesText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        favourites.removeFavourite(AppConfig2.serverUser + selectedName);
                                        channelList.clear();
                                        // Rebuilds from the updated store with the same prefix
                                        // filter; unlike the recents path, this path does not
                                        // reset the list selection.
                                        for (String s : favourites.getFavourites()) {
                                            if (s.startsWith(AppConfig2.serverUser) && currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                                channelList.add(currentChannel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            }
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + s);
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + channelList.size());
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            ok_button.setText(getResources().getString(R.string.add));
                            favouritesText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The duplicate check uses the full prefixed key; an
                                        // existing favourite only gets a toast.
                                        if (favourites.getFavourites().contains(AppConfig2.serverUser + selectedName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedName);
                                            favourites.addFavourite(AppConfig2.serverUser + selectedName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                        dialog.show();
                    }

                    return false;
                }
            });

            // First guide progress check runs 3 s after setup; the runnable then reposts itself
            // every 8 s.
            new Handler().postDelayed(epgRefreshRunnable, 3000);


            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            textClock = findViewById(R.id.text_clock);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();

            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (fullscreen) {
                            showNormal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap on next or previous restarts the 5 s countdown that hides the
                    // controls.
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    channelUp();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    channelDown();
                }
            });
            long touchStart = System.currentTimeMillis();
            // Returns true, so the surface consumes every touch event itself. Outside full screen
            // any touch enters it. In full screen a touch fades the controls in, or, if they are
            // already shown, restarts the 5 s hide timer.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!fullscreen) {
                        showFullscreen();
                    } else {

                        if (nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsRunnable);
                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            controlsHandler.postDelayed(hideControlsRunnable, 5000);
                        }
                    }
                    return true;
                }
            });
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Fixed layouts for two densities. A densityDpi of 480 means density 3.0, so 200 dp
            // becomes 600 px and 395 dp becomes 1185 px; showNormal repeats these sizes when
            // leaving full screen.
            if (metrics.densityDpi == 480) {
                ViewGroup.LayoutParams params = null;
                params = chanList.getLayoutParams();
                int dpAsPixels = (int) (200 * metrics.density);
                params.width = dpAsPixels;
                chanList.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = null;
                params1 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                dpAsPixels = (int) (200 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (395 * metrics.density);
                params1.leftMargin = dpAsPixels;
                textClock.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                dpAsPixels = (int) (200 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (106 * metrics.density);
                params1.height = dpAsPixels;
                dpAsPixels = (int) (395 * metrics.density);
                params1.leftMargin = dpAsPixels;
                surfaceView.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                dpAsPixels = (int) (200 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (395 * metrics.density);
                params1.leftMargin = dpAsPixels;
                viewingChannelText.setLayoutParams(params1);
            }

            // A densityDpi of 560 means density 3.5: 190 dp becomes 665 px, 270 dp becomes 945 px
            // and 500 dp becomes 1750 px.
            if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams params = null;
                params = catList.getLayoutParams();
                int dpAsPixels = (int) (190 * metrics.density);
                params.width = dpAsPixels;
                catList.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = null;
                params1 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                dpAsPixels = (int) (270 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (500 * metrics.density);
                params1.leftMargin = dpAsPixels;
                textClock.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
                dpAsPixels = (int) (275 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (215 * metrics.density);
                params1.leftMargin = dpAsPixels;
                chanList.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                dpAsPixels = (int) (270 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (136 * metrics.density);
                params1.height = dpAsPixels;
                dpAsPixels = (int) (500 * metrics.density);
                params1.leftMargin = dpAsPixels;
                surfaceView.setLayoutParams(params1);

                params1 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                dpAsPixels = (int) (270 * metrics.density);
                params1.width = dpAsPixels;
                dpAsPixels = (int) (500 * metrics.density);
                params1.leftMargin = dpAsPixels;
                dpAsPixels = (int) (190 * metrics.density);
                params1.topMargin = dpAsPixels;
                viewingChannelText.setLayoutParams(params1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wired outside the main try, so the search button works even when the setup above threw
        // partway.
        liveSearchButton = (ImageButton) findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });


    }





    /**
     * Parses and formats HH:mm strings for the progress bar. With no date part, parsed times all
     * fall on the same day, so differences between them are plain time-of-day gaps in ms.
     */
    public SimpleDateFormat timeParser = new SimpleDateFormat(timeFormatPattern);
    public ImageButton liveSearchButton;
    /**
     * Sorts every track of every renderer into video, audio and text lists, labelling video by
     * bitrate and audio and text by language. A null track info leaves all three lists empty.
     * CEA-608 captions are left out, and when any text track remains, an extra entry with index -1
     * and no group goes first. Needs exoPlayer to be non-null for the renderer types.
     */
    public final void loadTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (trackInfo == null) {

            return;
        }

        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup group = trackGroups.get(j);

                for (int k = 0; k < group.length; k++) {
                    Format trackFormat = group.getFormat(k);
                    String trackName;
                    // renderer types: 1 audio, 2 video, 3 text
                    int trackType = exoPlayer.getRendererType(i);
                    switch (trackType) {
                        case 2:

                            // j is the group index within the renderer, not the format index k, so
                            // a group with several formats yields several entries that share one
                            // group index.
                            videoTracks.add(new TrackEntry(j, trackGroups, i, String.valueOf(trackFormat.bitrate)));
                            break;
                        case 1:
                            audioTracks.add(new TrackEntry(j, trackGroups, i, trackFormat.language));
                            break;
                        case 3:
                            trackName =trackFormat.language;
                            if(!trackFormat.sampleMimeType.equals("application/cea-608"))
                                textTracks.add(new TrackEntry(j, trackGroups, i, trackName));
                            break;
                    }
                }
            }
        }
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }
    /**
     * Creates the player once and reuses it for later URLs; every call stops the current playback
     * and builds a new data source and media source. The URL's last path segment picks the type:
     * m3u or m3u8 in either case goes to HLS, mpd to DASH, and anything else to a progressive
     * source. Example: ".../42.m3u8" is HLS and ".../42" is progressive.
     */
    public final void playUrl(String url) {

        if (exoPlayer == null) {
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(factory);
            // Buffers at least 15 s and at most 50 s. Playback starts with 2.5 s buffered, or 5 s
            // after a rebuffer, and the time thresholds take priority over byte limits.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000)
                    .setPrioritizeTimeOverSizeThresholds(true).build();
            // Prefers extension renderers over the platform ones when both are available.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            exoPlayer = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            exoPlayer.setVideoSurfaceView(surfaceView);

            // Both listeners are constructed with this activity.
            ChannelPlayerListener playerListener = new ChannelPlayerListener(this);
            exoPlayer.addListener(playerListener);
            exoPlayer.addVideoListener(new ChannelPlaybackListener(this));
        }

        // Stopping first drops the previous stream before the new source is prepared.
        exoPlayer.stop();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // HTTP goes through OkHttp with a fixed user-agent string, and the bandwidth meter is
        // attached as the transfer listener.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient(), "cardimumtea"));

        final MediaSource mediaSource;
        Uri uri = Uri.parse(url);
        String urlLast = uri.getLastPathSegment();
        // A URL with no path segment gives null here; treating it as empty sends it to the
        // progressive branch.
        if (urlLast == null) urlLast = "";
        if (urlLast.contains("m3u8") || urlLast.contains("m3u") || urlLast.contains("M3U8") || urlLast.contains("M3U")) {

            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory).createMediaSource(Uri.parse(url));
        } else if (urlLast.contains("mpd") || urlLast.contains("MPD")) {
            final DashMediaSource.Factory mediaFactory = new DashMediaSource.Factory(dataSourceFactory);
            mediaSource = mediaFactory.createMediaSource(Uri.parse(url));
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            // The progressive loader checks whether to keep loading after every 1 MiB read.
            mediaSource =  new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }
        if (playerActive) {
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Replaces channelList with every channel in MediaLists.channelGroups whose name contains the
     * query, ignoring case. An empty query returns without touching the list, and a query with no
     * matches empties it. selectedIndex is not reset, so next and previous then step from the old
     * position in the new list.
     */
    public final void searchChannels(String searchString ) {
        try {
            if(searchString.length()==0)
                return;
            channelList.clear();
            for(Channel channel: MediaLists.channelGroups) {
                if(channel.name.toLowerCase().contains(searchString.toLowerCase())) {
                    channelList.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting exoPlayer to null makes the next playUrl build a fresh player, which is how onResume
     * restarts playback after onPause.
     */
    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }
    /**
     * Debounces the guide fetch after channel switches. It polls every 100 ms and fires only once
     * 700 ms have passed since lastLogoTime, which every switch moves forward. Example: switches
     * at 0, 300 and 600 ms give a single fetch at about 1300 ms, for the last channel. When it
     * fires, it hides playingSampleImage and sets epgLoaded.
     */
    public Runnable epgPollRunnable = new  Runnable() {
        @Override
        public void run() {
            try {

                if (SystemClock.uptimeMillis() - lastLogoTime > 700) {
                    epgLoaded = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        // The query sends portalKey and deviceId as credentials and asks for up to
                        // 50 listings for the playing channel's stream id.
                        loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey +
                                "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                currentChannel.streamId + "&limit=50", currentChannel);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgLoaded) {
                    new Handler().postDelayed(epgPollRunnable, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs first 3 s after onCreate and then every 8 s. It requests a fresh guide when the current
     * programme's end time equals the current HH:mm, then recomputes elapsed and total time and
     * moves the progress bar. It needs API 26, a playing channel and at least one programme,
     * otherwise it only reschedules. It reschedules even after an exception and stops only once
     * destroyed is set.
     */
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Date startDate,nowDate,endDate;
            try {
                if(Build.VERSION.SDK_INT >= 26){
                    if(currentChannel != null  && epgPrograms != null && !epgPrograms.isEmpty()){
                        Log.d("ExoMobileChannelsAct", "run: called...1");
                        Calendar cal = Calendar.getInstance();
                        // A string match, so it holds for the whole minute in which the programme
                        // ends. With checks 8 s apart, that minute gets about seven checks, and
                        // each one asks for the guide again until the reply replaces the first
                        // programme.
                        if(epgPrograms.get(0).endTime.equalsIgnoreCase(timeParser.format(cal.getTime()))){
                            Log.d("ExoMobileChannelsAct", "run: update please...");
                            loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey +
                                    "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                    currentChannel.streamId + "&limit=50", currentChannel);
                        }

                        // The reload's reply arrives later through Volley, so this pass still uses
                        // the old first programme.
                        if (!epgPrograms.isEmpty()) {
                            Log.d("ExoMobileChannelsAct", "run: run 222...");

                            startTimeText = String.valueOf(epgPrograms.get(0).startTime);
                            nowTimeText = timeParser.format(cal.getTime());
                            endTimeText = String.valueOf(epgPrograms.get(0).endTime);

                            startDate = timeParser.parse(startTimeText);
                            nowDate = timeParser.parse(nowTimeText);
                            endDate = timeParser.parse(endTimeText);

                            long difference, Hours,Mins,Sec;
                            long startSeconds1,endSeconds1;

                            // When the start is marked PM and now is marked AM, the gap is taken
                            // from now to start and passed to LogFormatter.daySeconds together
                            // with 86400, the number of seconds in a day.
                            if ((startTimeText.contains("PM") || startTimeText.contains("pm"))&& (nowTimeText.contains("AM") || nowTimeText.contains("am"))){
                                difference = startDate.getTime() - nowDate.getTime();
                                Hours = difference / (1000 * 60 * 60);
                                Mins = (difference / (1000 * 60)) % 60;
                                Sec = (difference / (1000)) % 60;
                                String diff = Hours + ":" + Mins + ":" + Sec;
                                startSeconds1 = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L);
                                startSeconds1 = startSeconds1 * 1000;
                                long difference_to_end = endDate.getTime() - startDate.getTime();
                                Hours = difference_to_end / (1000 * 60 * 60);
                                Mins = (difference_to_end / (1000 * 60)) % 60;
                                Sec = (difference_to_end / (1000)) % 60;
                                endSeconds1 = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L, 1000L);

                            }else {
                                // Usual case: elapsed is now minus start. Example: start 20:30 and
                                // now 21:15 give 45 min, so startSeconds1 = 2700 s × 1000 =
                                // 2,700,000 ms; the programme length, end minus start, goes
                                // through LogFormatter.totalMillis.
                                difference = nowDate.getTime() - startDate.getTime();
                                Hours = difference / (1000 * 60 * 60);
                                Mins = (difference / (1000 * 60)) % 60;
                                Sec = (difference / (1000)) % 60;
                                String diff = Hours + ":" + Mins + ":" + Sec;
                                startSeconds1 = TimeUnit.HOURS.toSeconds(Hours) + TimeUnit.MINUTES.toSeconds(Mins) + Sec;
                                startSeconds1 = startSeconds1 * 1000;
                                long difference_to_end = endDate.getTime() - startDate.getTime();
                                Hours = difference_to_end / (1000 * 60 * 60);
                                Mins = (difference_to_end / (1000 * 60)) % 60;
                                Sec = (difference_to_end / (1000)) % 60;
                                endSeconds1 = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 1000L);
                                if (endSeconds1 < 0) {
                                    // the program ends after midnight: measure its length across the day boundary
                                    Date dayEnd = timeParser.parse("24:00");
                                    Date dayStart = timeParser.parse("00:00");
                                    // Example: start 23:30 and end 00:30. The parser is lenient by
                                    // default, so "24:00" becomes midnight one day later;
                                    // untilMidnight is 30 min, and endSeconds1 = 30 min + 30 min =
                                    // 3,600,000 ms.
                                    long untilMidnight = dayEnd.getTime() - startDate.getTime();
                                    endSeconds1 = endDate.getTime() - dayStart.getTime() + untilMidnight;
                                }
                            }






                            try {
                                // progressDuration keeps the total length; the bar's maximum is
                                // the 100 set in onCreate.
                                progressDuration = endSeconds1;
                                int progress = timeUtils.progressPercent(startSeconds1, endSeconds1);
                                progressBar.setProgress(progress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }



                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!destroyed) {
                new Handler().postDelayed(this, 8000);
            }
        }
    };



    /**
     * Static entry point used by the search dialog's OK button; forwards to searchChannels on the
     * given activity.
     */
    public static void search(ExoMobileChannelsActivity activity, String searchString ) {
        activity.searchChannels(searchString);
    }
    /**
     * Stretches the surface to the parent with zero margins, moves focus from the lists to the
     * surface and shows the info panel with a fresh 5 s auto-hide. If the panel is already
     * visible, only its timer is restarted, so no second hide loop is posted.
     */
    public void showFullscreen() {
        DisplayMetrics metrics  = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = null;

        params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        surfaceView.setLayoutParams(params);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        // The lists cannot take focus in full screen; showNormal makes them focusable again.
        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlTouch = SystemClock.uptimeMillis();
        }else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastControlTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }


        hideSystemUi();
    }
    /**
     * Asks for the PIN. On a match with AppConfig2.pinCode it appends the group's channels to
     * channelList, which the caller cleared, and refreshes the list. An empty field or a wrong PIN
     * shows a toast and keeps the dialog open; cancel closes it and leaves the list empty.
     */
    public void showLockDialog(final Category categoryName) {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.lock_dialog, null);
            final EditText lock_edittext = (EditText) alertLayout.findViewById(R.id.lock_et);
            Button lockOk = (Button) alertLayout.findViewById(R.id.lock_ok_button);
            Button lockCancel = (Button) alertLayout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lockOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
                    if (lock_edittext.getText().toString().equals("") || lock_edittext.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lock_edittext.getText().toString().equals(AppConfig2.pinCode)) {
                        channelList.addAll(categoryName.channels);
                        channelAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            lockCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the prefixed name to the live history unless that exact key is already there, so
     * replaying a channel does not change its place in the history.
     */
    public final void recordHistory(String channelName) {
        try {

            if (historyDb != null && !historyDb.getLiveChHistory().contains(AppConfig2.serverUser + channelName)) {
                historyDb.addLiveChHistory(AppConfig2.serverUser + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The activity's base context is the one returned by LocaleHelper.wrap, so resource and string
     * lookups in this class read through it.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Leaves full screen. It restores the list cursor to selectedIndex unless skipReselect asks to
     * skip that once, gives the surface its small-view size for the current density, returns focus
     * to the channel list and hides the full-screen controls.
     */
    public void showNormal() {
        if (!skipReselect) {
            try {
                // Guards against an index left over from a longer list, such as index 7 after a
                // search shrank the list to 3 rows.
                if (selectedIndex < channelList.size()) {
                    chanList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipReselect = false;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = null;
        // Same 480 and 560 dpi sizes as onCreate, plus a 50 dp top margin for the surface, which
        // is 150 px at density 3.0.
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams params3 = null;
            params3 = chanList.getLayoutParams();
            int dpAsPixels = (int) (200 * metrics.density);
            params3.width = dpAsPixels;
            chanList.setLayoutParams(params3);
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            dpAsPixels = (int) (200 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (106 * metrics.density);
            params.height = dpAsPixels;
            dpAsPixels = (int) (395 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels = (int) (50 * metrics.density);
            params.topMargin = dpAsPixels;
            surfaceView.setLayoutParams(params);
            params = null;
            params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            dpAsPixels = (int) (200 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (395 * metrics.density);
            params.leftMargin = dpAsPixels;
            viewingChannelText.setLayoutParams(params);
        } else if (metrics.densityDpi==560) {
            ViewGroup.LayoutParams params3 = null;
            params3 = catList.getLayoutParams();
            int dpAsPixels = (int) (190 * metrics.density);
            params3.width = dpAsPixels;
            catList.setLayoutParams(params3);
            params = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            dpAsPixels = (int) (275 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (215 * metrics.density);
            params.leftMargin = dpAsPixels;
            chanList.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            dpAsPixels = (int) (270 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (136 * metrics.density);
            params.height = dpAsPixels;
            dpAsPixels = (int) (500 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels =  (int) (50 * metrics.density);
            params.topMargin = dpAsPixels;
            surfaceView.setLayoutParams(params);
            params = null;
            params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            dpAsPixels = (int) (270 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (500 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels = (int) (190 * metrics.density);
            params.topMargin = dpAsPixels;
            viewingChannelText.setLayoutParams(params);
        }else {


            // Any other density gets 230 × 116 dp at 430 dp from the left, for example 460 × 232
            // px at density 2.0; only this branch also hides the info panel.
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            int dpAsPixels = (int) (230 * metrics.density);
            params.width = dpAsPixels;
            dpAsPixels = (int) (116 * metrics.density);
            params.height = dpAsPixels;
            dpAsPixels = (int) (430 * metrics.density);
            params.leftMargin = dpAsPixels;
            dpAsPixels =  (int) (50 * metrics.density);
            params.topMargin = dpAsPixels;

            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
        }

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullscreen = false;
        chanList.requestFocus();

        if (nextButton != null && (prevButton != null && backArrowLayout != null)) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        hideSystemUi();
    }


    /**
     * Only tablets hide the system bars here; phones keep just the window flags set in onCreate.
     */
    public void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }
    /**
     * Plays the next row of channelList. At the last row the index stays put and the current
     * channel is played again, which restarts its stream. Example: with 5 rows and selectedIndex 4
     * nothing advances, while selectedIndex -1 moves to row 0. In full screen it also shows the
     * info panel again or extends its timer.
     */
    public void channelUp() {

        try {
            Channel chosenChnl = currentChannel;
            if (selectedIndex + 1 < channelList.size()) {
                selectedIndex++;
                chosenChnl = channelList.get(selectedIndex);
            }
            playChannel(chosenChnl);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Mirror of channelUp: it steps to the previous row, and at row 0 or with no selection it
     * replays currentChannel.
     */
    public void channelDown() {

        try {
            Channel chosenChnl = currentChannel;
            if (selectedIndex - 1 >= 0) {
                selectedIndex--;
                chosenChnl = channelList.get(selectedIndex);
            }
            playChannel(chosenChnl);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the short guide for one channel through a shared Volley queue and keeps the first
     * two listings of the reply as the current and next programme. The programme fields are
     * cleared before the request, so a failed reply leaves them null. The reply is parsed only on
     * API 26 and up. The first programme also updates the progress bar, and its title is written
     * to the channel's epgChannelId before the channel list refreshes.
     */
    public final synchronized void loadShortEpg(String url, Channel channel) {
        try {
            // todayDate and epgCalendar are taken when the request is made and reused when the
            // reply is parsed; onCreate creates dateFormat only on API 26 and up.
            epgCalendar = Calendar.getInstance();
            calendar = Calendar.getInstance();
            todayDate = dateFormat.format(calendar.getTime());
            timeFormat.format(calendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            epgTitle = "";
            // Volley delivers this listener on the main thread, so it can update views directly.
            Request getEpgRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject object = new JSONObject(response);

                            JSONArray listings = object.getJSONArray("epg_listings");
                            // Cleared only once a reply parses, so the old programmes stay in the
                            // list until then.
                            epgPrograms.clear();
                            for (int i = 0; i < listings.length(); i++) {
                                JSONObject programObject = listings.getJSONObject(i);

                                Program program;
                                program = Program.parseProgramZoned(programObject, sourceZone, localZone, epgCalendar, hourMinuteFormatter, todayDate, dateFormatter);

                                if (program != null) {
                                    // i is the listing index, so only listings 0 and 1 are used,
                                    // and a null parse at index 0 leaves no current programme
                                    // rather than promoting listing 1. The loop stops at the first
                                    // non-null listing past index 1.
                                    if (i <= 1) {
                                        epgPrograms.add(program);
                                        if (i == 0) {
                                            currentProgramTitle = program.title;
                                            currentProgramTime = program.startTime + " - " + program.endTime;
                                            updateProgress(program);
                                        }

                                        if (i == 1) {
                                            nextProgramTitle = program.title;
                                            nextProgramTime = program.startTime + " - " + program.endTime;
                                        }
                                    } else {
                                        break;
                                    }
                                }

                            }
                            shortEpgAdapter.notifyDataSetChanged();
                            shortEpgList.invalidate();
                            // Without a current programme, the labels are blanked and the bar is
                            // reset to 0, and epgTitle becomes null.
                            if (channelFullProgram != null && (currentProgramDateTime != null && currentProgramTitle != null && currentProgramTime != null)) {
                                channelFullProgram.setText(currentProgramTitle);
                                currentProgramDateTime.setText(currentProgramTime);
                                epgTitle = currentProgramTitle;
                            } else {
                                epgTitle = currentProgramTitle;
                                channelFullProgram.setText("");
                                currentProgramDateTime.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                            }

                            if (channelNextFullProgram != null && (nextProgramDateTime != null && nextProgramTitle != null && nextProgramTime != null)) {
                                channelNextFullProgram.setText(nextProgramTitle);
                                nextProgramDateTime.setText(nextProgramTime);
                            } else {
                                channelNextFullProgram.setText("");
                                nextProgramDateTime.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    // A null epgTitle is written here too, which clears the
                                    // channel's earlier value.
                                    channel.epgChannelId = epgTitle;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // 4 s timeout with no retries; caching is off, so every refresh goes to the server.
            getEpgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            getEpgRequest.setShouldCache(false);
            requestQueue.add(getEpgRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the progress bar for one programme from its start and end strings and the current
     * HH:mm, using the same arithmetic as epgRefreshRunnable but without storing progressDuration.
     * A time string that does not parse as HH:mm ends the method and leaves the bar unchanged.
     */
    public final void updateProgress(Program program) {
        if (program != null) {

            Calendar cal = Calendar.getInstance();
            startTimeText = String.valueOf(program.startTime);
            nowTimeText = timeParser.format(cal.getTime());
            endTimeText = String.valueOf(program.endTime);

            Date startDate,nowDate,endDate;
            try {
                startDate = timeParser.parse(startTimeText);
                nowDate = timeParser.parse(nowTimeText);
                endDate = timeParser.parse(endTimeText);

                long difference, Hours,Mins,Sec;
                long startSeconds1,endSeconds1;

                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))&& (nowTimeText.contains("AM") || nowTimeText.contains("am"))){
                    difference = startDate.getTime() - nowDate.getTime();
                    Hours = difference / (1000 * 60 * 60);
                    Mins = (difference / (1000 * 60)) % 60;
                    Sec = (difference / (1000)) % 60;
                    String diff = Hours + ":" + Mins + ":" + Sec;
                    startSeconds1 = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L);
                    startSeconds1 = startSeconds1 * 1000;
                    long difference_to_end = endDate.getTime() - startDate.getTime();
                    Hours = difference_to_end / (1000 * 60 * 60);
                    Mins = (difference_to_end / (1000 * 60)) % 60;
                    Sec = (difference_to_end / (1000)) % 60;
                    endSeconds1 = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 86400L, 1000L);

                }else {
                    difference = nowDate.getTime() - startDate.getTime();
                    Hours = difference / (1000 * 60 * 60);
                    Mins = (difference / (1000 * 60)) % 60;
                    Sec = (difference / (1000)) % 60;
                    String diff = Hours + ":" + Mins + ":" + Sec;
                    startSeconds1 = TimeUnit.HOURS.toSeconds(Hours) + TimeUnit.MINUTES.toSeconds(Mins) + Sec;
                    startSeconds1 = startSeconds1 * 1000;
                    long difference_to_end = endDate.getTime() - startDate.getTime();
                    Hours = difference_to_end / (1000 * 60 * 60);
                    Mins = (difference_to_end / (1000 * 60)) % 60;
                    Sec = (difference_to_end / (1000)) % 60;
                    endSeconds1 = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(Hours), TimeUnit.MINUTES.toSeconds(Mins), Sec, 1000L);
                    if (endSeconds1 < 0) {
                        // the program ends after midnight: measure its length across the day boundary
                        Date dayEnd = timeParser.parse("24:00");
                        Date dayStart = timeParser.parse("00:00");
                        long untilMidnight = dayEnd.getTime() - startDate.getTime();
                        endSeconds1 = endDate.getTime() - dayStart.getTime() + untilMidnight;
                    }
                }






                try {
                    int progress = timeUtils.progressPercent(startSeconds1, endSeconds1);
                    progressBar.setProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }



            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    /**
     * Switches playback to a channel. It resets the progress bar, cancels a pending restart,
     * builds the stream URL and plays it, then updates currentChannel, schedules the guide fetch,
     * records history and shows the channel's number, name and logo. A null channel does nothing
     * except clear startFullscreen.
     */
    public void playChannel(Channel chosenChannel) {
        if (chosenChannel != null) {
            if(progressBar!=null) {
                progressBar.setProgress(0);
            }
            handler.removeCallbacks(restartRunnable);
            String streamId = chosenChannel.streamId;
            // URL shape is serverUser/portalKey/deviceId/streamId, so playUrl's type check looks
            // at the stream id as the last segment.
            String url = AppConfig2.serverUser + "/" + portalKey + "/" + deviceId + "/" + streamId;
            playUrl(url);
            Log.d("Bala", "ijkVideoView Actually Starts ");
            // currentChannel changes only after playUrl returns, so code reached from playUrl
            // still sees the previous channel.
            currentChannel = chosenChannel;

            try {
                if(Build.VERSION.SDK_INT >= 26){
                    // The sample image doubles as the marker for a pending fetch. While it is
                    // visible a poll is already queued and only the timestamp moves; otherwise a
                    // new poll starts and the image is shown.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastLogoTime = SystemClock.uptimeMillis();
                    } else {
                        epgLoaded = false;
                        new Handler().postDelayed(epgPollRunnable, 100);
                        lastLogoTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            try {
                recordHistory(chosenChannel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullName.setText(chosenChannel.number + ". " + chosenChannel.name);
            try {
                RequestBuilder cover;
                // An empty icon URL loads the placeholder drawable directly, and an icon that
                // fails to load falls back to the same drawable.
                if (!chosenChannel.streamIcon.isEmpty()) {
                    cover = (RequestBuilder) Glide.with(this).load(chosenChannel.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2);
                } else {
                    cover = Glide.with((this)).load(R.drawable.placefinal2);
                }

                cover.into(channelFullLogo);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startFullscreen) {
                showFullscreen();
            }
        }
        // Cleared even for a null channel, so the flag never outlives one playChannel call.
        startFullscreen = false;
    }
    /**
     * Shows a search box. A blank entry, as judged by LogFormatter.isBlank, only shows a toast;
     * otherwise the dialog closes and the text goes to searchChannels through search.
     */
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.live_mobile_search_dialog, null);
            final EditText search_edittext = (EditText) alertLayout.findViewById(R.id.search_et);
            Button searchOk = (Button) alertLayout.findViewById(R.id.search_ok_button);
            Button searchCancel = (Button) alertLayout.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
                    if (search_edittext != null && (LogFormatter.isBlank(search_edittext))) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        search(ExoMobileChannelsActivity.this, search_edittext.getText().toString());
                    }
                }
            });
            searchCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View position) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When this request code returns, playback is re-enabled and the current channel restarted; a
     * null currentChannel makes that call do nothing. Other results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playerActive = true;
            playChannel(currentChannel);
        }
    }

    /**
     * destroyed is set before the player is released; the guide loop sees it at its next run and
     * does not repost.
     */
    @Override
    public void onDestroy() {
        destroyed = true;

        releasePlayer();
        super.onDestroy();
    }

    /**
     * D-pad up and down switch channels only in full screen and still fall through to the default
     * handling. In full screen, back first hides a visible info panel and a second press returns
     * to the small view; either way the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            channelUp();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            channelDown();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                }else {
                    showNormal();
                }

                return true;
            }
            // Outside full screen, back finishes the activity, and the default handler below still
            // receives the key.
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Releases the player entirely and clears playerActive, so nothing plays in the background and
     * a playUrl call while paused does not start playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(restartRunnable);
        try {
            playerActive = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds playback only when the player was released and a channel had been played. On first
     * start onCreate has already begun playing, so exoPlayer is non-null and nothing happens here.
     */
    @Override
    public void onResume() {
        super.onResume();
        playerActive = true;
        if (exoPlayer == null && currentChannel != null) {
            playChannel(currentChannel);
        }
    }

}
