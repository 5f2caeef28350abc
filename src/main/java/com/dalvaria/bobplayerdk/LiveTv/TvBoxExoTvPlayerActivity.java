/*
 * Runs a live-TV screen: it lists categories and their channels from local databases, plays the
 * chosen channel with ExoPlayer, and shows short EPG data for the focused and the playing channel.
 * Focus and click listeners on the two grids record an uptime timestamp, show a "sample" image and
 * post a polling runnable; once input has been quiet long enough, that runnable loads the channel
 * list or sends a Volley EPG request. playChannel records history, builds the stream address,
 * resolves one redirect on a background thread and hands the result to playUrl, which picks an
 * HLS, DASH or progressive source. The state these paths share is the in-place `channels` vector,
 * `channelsOfCategory`, `currentChannel`, `selectedChannelIndex`, the `fullscreen` flag and
 * `epgEntries`; the clock and EPG-progress loops repost themselves until `destroyed` is set.
 * Player errors, buffering and stream end schedule a delayed replay, and leaving rearrange mode
 * saves the new order on a background task.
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
import android.view.SurfaceView;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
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
import com.google.android.exoplayer2.video.VideoListener;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.recycler.click.ItemClickSupport;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.listeners.TvBoxExoTvClickListener;
import app.listeners.TvBoxExoTvFavouriteClickListener;
import app.listeners.TvBoxExoTvShowControlsTask;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;
import app.util.LocaleHelper;
import app.util.LogFormatter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;
import com.playsupremetvapk.live.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

public class TvBoxExoTvPlayerActivity extends AppCompatActivity {
    /**
     * Written in onCreate from the default display and snapped to common sizes: heights between
     * 1000 and 1400 become 1080, heights between 650 and 800 become 720, widths between 1850 and
     * 2000 become 1920, and widths between 1200 and 1350 become 1280.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Both patterns are assigned in the static initializer, which runs at class initialization and
     * therefore before any instance field initializer such as epgTimeFormatter reads timePattern.
     */
    public static String datePattern;
    public static String timePattern;
    public RelativeLayout categoryListLayout;
    /**
     * playChannel calls enterFullscreen when this is set and then clears it on every call, even
     * when it is given a null channel, so one request lasts for exactly one playChannel call.
     */
    public boolean pendingFullscreen;
    public String currentProgramTimeRange;
    public ImageView epgSampleImage;
    public LiveChannel currentChannel;
    public String nextProgramTitle;
    /**
     * Uptime of the last channel-grid focus change; epgSampleRunnable sends the EPG request only
     * after 700 ms have passed without a newer focus change.
     */
    public long lastChannelChangeTime;
    public LiveChannel firstChannelItem;
    public String nextProgramTimeRange;
    /**
     * Stop flag for the epgSampleRunnable polling chain; the focus listener clears it when it
     * starts a chain, and the runnable sets it when it finally fires.
     */
    public boolean epgSampleHidden;
    public String username;
    public String password;
    public ImageView playingSampleImage;
    public String startTimeText;
    /**
     * Uptime of the last playChannel call; playingSampleRunnable waits 700 ms past this value
     * before it fetches EPG data for the playing channel, so fast zapping sends only one request.
     */
    public long lastPlayingChangeTime;
    public boolean historyMode;
    public String currentTimeText;
    public boolean playingSampleHidden;
    public RelativeLayout topRelativeLayout;
    /**
     * Length in milliseconds of the current program as computed by epgProgressUpdater, including
     * the case where the program runs past midnight.
     */
    public long programDuration;
    /**
     * False until the category grid reports its first focus. That first focus comes from the
     * initial setSelectedPosition, so it must not start a category reload.
     */
    public boolean categoryFocusSeen;
    public TextView viewingProgramText;
    public TextView channelsCountText;
    public String endTimeText;
    public String lastProgramTitle;
    public SeekBar programProgressBar;
    public TextView viewingChannelDesc;
    /**
     * Denominator of the "(n / total)" label; it is refreshed whenever a category, favourites or a
     * restored list fills `channels`.
     */
    public int channelsTotal;
    public Button searchButton;
    public TextView currentProgramTimeView;
    public String resolutionText;
    public Button favouriteButton;
    public TextView nextProgramView;
    public TextView resolutionView;
    public TextView nextProgramTimeView;
    public DisplayMetrics displayMetrics;
    public RearrangeLiveTvCat categoryList;
    public boolean isTablet;
    public CategoryRecyclerAdapter categoryAdapter;
    public ImageView sampleImage;
    public String selectedCategoryName;
    /**
     * Uptime of the last category focus change; categoryLoadRunnable loads the category only after
     * 500 ms pass with no newer change.
     */
    public long lastCategoryChangeTime;
    public RearrangeLiveTvChannels channelList;
    /**
     * Stop flag for the categoryLoadRunnable polling chain, paired with the visibility of
     * sampleImage.
     */
    public boolean sampleHidden;
    public LiveChannelAdapter channelAdapter;
    /**
     * When true, onRestart does not replay the current channel; onActivityResult and onCreate
     * reset it to false.
     */
    public boolean reloadOnRestart;
    /**
     * Unfiltered list for the current category as last read from the store by loadCategory, or the
     * Favourite or History list during a search. searchChannels filters from it, and
     * SaveChannelOrderTask appends the channels that a search left out.
     */
    public Vector<LiveChannel> channelsOfCategory;
    public boolean destroyed;
    public CategoryDatabase2 channelDbStore;
    /**
     * Uptime of the last action that showed the channel info overlay; hideControlsRunnable hides
     * the overlay once 5000 ms pass after it.
     */
    public long lastControlTouch;
    /**
     * One ChannelDatabase for all channel lists. Tables are keyed as serverPass + "_" + a category
     * id without spaces, or as serverPass + "_Favourite" or serverPass + "_History".
     */
    public ChannelDatabase favouritesStore;
    public TextView channelNameText;
    public ImageView channelLogo;
    public TextView channelNameView;
    public TextView channelProgramView;
    public View channelInfoLayout;
    public SeekBar secondaryProgressBar;
    public LinearLayout seekLayout;
    /**
     * Seek state read by seekRunnable. The two counters hold pending amounts, the two flags say
     * which direction is pending, and lastSeekTouch and seekHandled drive the 1000 ms debounce in
     * the same way as the other sample loops.
     */
    public TextView seekSecondsText;
    public int seekForwardSeconds;
    public int seekBackwardSeconds;
    public boolean seekingForward;
    public boolean seekingBackward;
    public long lastSeekTouch;
    public boolean seekHandled;
    /**
     * Turns elapsed and total milliseconds into the 0..100 value that both program progress bars
     * display.
     */
    public TimeFormatter epgProgressCalculator;
    public TextView categoryNameView;
    public TextView clockView;
    public RecentChannelStore historyStore;
    public String currentCategoryName;
    public String currentCategoryGroup;
    public boolean categoryLoading;
    public boolean playerVisible;
    public RelativeLayout videoContainer;
    public String firstProgramSummary;
    public String firstProgramDesc;
    public String currentProgramTitle;
    public UiModeManager uiModeManager;
    public boolean fullscreen;
    public LinearLayout rearrangeInfoLayout;
    /**
     * Gates player.prepare in playUrl. onPause sets it to false and onResume, onRestart and
     * onActivityResult set it to true, so a redirect that resolves while the screen is paused does
     * not start playback.
     */
    public boolean resumed;
    public SimpleExoPlayer player;
    public SurfaceView videoSurface;
    public DefaultTrackSelector trackSelector;
    /**
     * Filled by buildTrackList after the first rendered frame, one TrackEntry per playable track,
     * split by renderer type.
     */
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> subtitleTracks;
    public ArrayList<TrackEntry> videoTracks;
    public ListView epgListView;
    public ShortEpgAdapter epgAdapter;
    public ShortEpgTvAdapter epgTvAdapter;
    /**
     * Created lazily by the first EPG fetch and reused by all later fetches.
     */
    public RequestQueue requestQueue;
    /**
     * Set only on API 26 and later, where the zoned EPG parsers convert program times from the
     * server zone to the device zone.
     */
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;
    public String currentDateText;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar currentCalendar;
    public Calendar epgCalendar;
    /**
     * Delay before reloadChannelRunnable replays the current channel after an error, or when
     * buffering or stream end does not resolve in time.
     */
    public int errorRetryDelayMs = 5000;
    /**
     * Address of the most recent playChannel request. ResolveStreamTask plays its resolved address
     * only while its own input still equals this value, so a slow lookup for an earlier channel
     * cannot replace a newer channel.
     */
    private String requestedStreamUrl;
    /**
     * True after searchChannels narrowed `channels`; every full reload sets it to false, and
     * SaveChannelOrderTask checks it to decide whether to merge hidden channels back in.
     */
    private boolean searchFiltered;

    /**
     * Debounces EPG requests while the user scrolls the channel grid. The focus listener posts
     * this once; it repolls every 100 ms until 700 ms have passed since the last focus change,
     * then hides epgSampleImage and fetches EPG for the channel at the grid's current selection.
     * Example: focus changes at 0, 300 and 500 ms give one request at the first poll after 1200
     * ms.
     */
    public Runnable epgSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastChannelChangeTime > 700L) {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        // The list can be empty while a category is loading or locked; returning
                        // here also ends the polling chain, because epgSampleHidden is already
                        // true.
                        if (channelList == null || channels == null || channels.isEmpty()) {
                            return;
                        }
                        // Reads the grid's current selection rather than the position that started
                        // the chain, so the EPG always matches the row that is focused when the
                        // delay ends.
                        LiveChannel channel = channels.get(channelList.getSelectedPosition());
                        if (channel == null) {
                            return;
                        }
                        // The request asks for 50 listings, but the response handlers keep only
                        // the first two: the current and the next program.
                        String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey
                                + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id="
                                + channel.streamId + "&limit=50";
                        // The zoned parser uses java.time, which exists only from API 26; older
                        // devices use the parser based on SimpleDateFormat.
                        if (Build.VERSION.SDK_INT >= 26) {
                            fetchEpgZoned(url, channel);
                        } else {
                            fetchEpgSimple(url, channel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!epgSampleHidden) {
                    // Keeps polling while the chain is still live; once the flag is set, the chain
                    // stops without another post.
                    new Handler().postDelayed(epgSampleRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Same 700 ms debounce as epgSampleRunnable, but keyed on playChannel calls and on the playing
     * channel. It uses the refresh fetchers, which also fill the current-program and next-program
     * views of the info overlay.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingChangeTime > 700L) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey
                                + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id="
                                + currentChannel.streamId + "&limit=50";
                        if (Build.VERSION.SDK_INT >= 26) {
                            fetchEpgZonedRefresh(url, currentChannel);
                        } else {
                            fetchEpgLegacy(url, currentChannel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Names read from the "catptable" store with the serverPass prefix removed. Categories whose
     * names match are kept in hiddenCategories and left out of the grid, but SaveCategoryOrderTask
     * writes them back so they stay stored.
     */
    public Vector<String> hiddenCategoryNames = new Vector<>();
    public Vector<CategoryNode> hiddenCategories = new Vector<>();
    /**
     * Rows shown in the channel grid. The vector is never reassigned, only cleared and refilled in
     * place, and each refill is followed by notifyDataSetChanged when the adapter is already
     * attached.
     */
    public Vector<LiveChannel> channels = new Vector<>();
    /**
     * The only handler used for reloadChannelRunnable; removeCallbacks cancels messages only on
     * the handler they were posted to, so every reload must be posted here for the cancellations
     * in playChannel, the player listeners and onDestroy to work.
     */
    public Handler handler = new Handler();

    /**
     * Replays currentChannel from scratch, including redirect resolution. It is scheduled after
     * errorRetryDelayMs and cancelled by READY, by the first rendered frame, by a new playChannel
     * and by onDestroy.
     */
    public Runnable reloadChannelRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When true, the next exitFullscreen leaves the grid selection where it is instead of moving
     * it back to selectedChannelIndex; exitFullscreen always resets it to false.
     */
    public boolean skipSelectionSync = false;
    /**
     * Index in `channels` of the channel picked last; -1 until something plays. nextChannel and
     * previousChannel step from this value.
     */
    public int selectedChannelIndex = -1;
    public boolean favouriteMode = false;
    /**
     * One-based position shown in the "(n / total)" label.
     */
    public int currentChannelNumber = 0;

    /**
     * Loads a category 500 ms after the category grid's focus stops moving, polling every 100 ms.
     * It resolves the focused name to a CategoryNode and chooses between favourites, history, a
     * normal table load and the PIN dialog for names containing "adult" or "top xxx". In
     * fullscreen it hides the sample image and stops without loading.
     */
    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryChangeTime > 500L) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    if (fullscreen) {
                        return;
                    }
                    categoryLoading = true;
                    // Cleared before branching, so a locked category shows an empty grid until the
                    // PIN dialog loads it.
                    channels.clear();
                    // A name that matches no item makes the next line throw; the outer catch only
                    // logs it, so the list stays empty.
                    CategoryNode category = MediaLists.findItemByName(selectedCategoryName);
                    currentCategoryName = category.categoryId;
                    currentCategoryGroup = category.categoryName;
                    if (currentCategoryGroup != null) {
                        if (currentCategoryGroup.equals("Favourite")) {
                            favouriteMode = true;
                            historyMode = false;
                            loadFavourites();
                        } else if (category.categoryName.equals("History")) {
                            favouriteMode = false;
                            historyMode = true;
                            loadHistory();
                        } else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                            if (!category.categoryName.toLowerCase().contains("adults")
                                    && !category.categoryName.toLowerCase().contains("adult")
                                    && !category.categoryName.toLowerCase().contains("top xxx")) {
                                // Example: serverPass "p" and categoryId "12 A" give the table key
                                // "p_12A".
                                String key = AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                                loadCategory(key, true);
                            } else {
                                showLockDialog(category);
                            }
                        }
                    }
                    try {
                        if (!channels.isEmpty()) {
                            // Kept for the default-selection paths; it is only set when the load
                            // filled the list synchronously, so it stays unchanged while a PIN
                            // dialog is open.
                            firstChannelItem = channels.get(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        channelsTotal = channels.size();
                        if (channelsCountText != null) {
                            // A new list always starts at row 1 in the counter, matching the
                            // selection reset done by the loaders.
                            channelsCountText.setText("(1 / " + channelsTotal + ")");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!sampleHidden) {
                    new Handler().postDelayed(categoryLoadRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows HH:mm on clockView and reposts itself every 20 s until onDestroy sets destroyed.
     * onCreate draws the first value directly and starts the chain.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar current = Calendar.getInstance();
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
                if (clockView != null) {
                    clockView.setText(clockFormat.format(current.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception ex) {
                Log.d("Tavin", "Exception in setTime");
            }
        }
    };

    /**
     * Stop flag for the hideControlsRunnable chain.
     */
    public boolean controlsHidden = false;

    /**
     * Hides the channel info overlay once 5 s pass with no new show request, checking once per
     * second. Each show path pushes lastControlTouch forward instead of posting a second chain
     * while the overlay is visible.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastControlTouch > 5000L) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoHidden();
                } else if (!controlsHidden) {
                    new Handler().postDelayed(hideControlsRunnable, 1000L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Applies the pending seek once 1000 ms pass since lastSeekTouch, polling every 100 ms. When
     * the target sum would pass player.getDuration() it seeks to the duration instead. It then
     * clears both counters and both flags, hides the seek layout and shows the channel info
     * overlay.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTouch > 1000L) {
                    seekHandled = true;
                    if (seekSecondsText != null) {
                        if (seekingForward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (seekForwardSeconds + currentPosition <= player.getDuration()) {
                                seekForwardSeconds *= 1000;
                                player.seekTo(currentPosition + seekForwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        if (seekingBackward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (seekBackwardSeconds + currentPosition <= player.getDuration()) {
                                seekBackwardSeconds *= 1000;
                                player.seekTo(currentPosition + seekBackwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        // Cleared after any seek, so a new burst of seek key presses starts
                        // counting from zero.
                        seekForwardSeconds = 0;
                        seekBackwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        showChannelInfo();
                    }
                } else if (!seekHandled) {
                    new Handler().postDelayed(seekRunnable, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shared with whichever EPG adapter onCreate attached, which receives this vector in its
     * constructor. It holds at most two programs, the current one first, and the fetchers clear
     * and refill it in place.
     */
    public Vector<Program> epgEntries = new Vector<>();
    public String currentProgramSummary = null;
    public String currentProgramDesc = null;
    /**
     * Both use "HH:mm", so parsed times land on one fixed day and subtracting them gives a
     * duration within a day. Example: "21:30" and "22:15" parse 2,700,000 ms apart.
     */
    public SimpleDateFormat epgTimeFormatter = new SimpleDateFormat(TvBoxExoTvPlayerActivity.timePattern);
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(TvBoxExoTvPlayerActivity.timePattern);

    // Keeps the progress of the current program up to date and refetches the EPG when it ends
    public Runnable epgProgressUpdater = new Runnable() {
        // Runs every 8 s, starting 3 s after onCreate. When the first program's end text equals
        // the current HH:mm it refetches the EPG for the playing channel; because the loop ticks
        // every 8 s, that check can pass on several ticks inside the same minute.
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {
                    Calendar current = Calendar.getInstance();
                    // The text comparison works only because the end time and the formatted
                    // current time share the same HH:mm pattern.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeParser.format(current.getTime()))) {
                        Log.d("TvBoxExoTvPlayerAct", "run: update please...");
                        String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey
                                + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id="
                                + currentChannel.streamId + "&limit=50";
                        if (Build.VERSION.SDK_INT >= 26) {
                            fetchEpgZonedRefresh(url, currentChannel);
                        } else {
                            fetchEpgLegacy(url, currentChannel);
                        }
                    }
                    if (!epgEntries.isEmpty()) {
                        // Stored in fields as well as used here; the progress-bar helpers
                        // overwrite the same three fields.
                        startTimeText = String.valueOf(epgEntries.get(0).startTime);
                        currentTimeText = epgTimeParser.format(current.getTime());
                        endTimeText = String.valueOf(epgEntries.get(0).endTime);
                        if (!startTimeText.isEmpty() && !currentTimeText.isEmpty() && !endTimeText.isEmpty()) {
                            Date startTime = epgTimeParser.parse(startTimeText);
                            Date currentTime = epgTimeParser.parse(currentTimeText);
                            Date endTime = epgTimeParser.parse(endTimeText);
                            int programProgress;
                            if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                                    && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                                long untilStart = startTime.getTime() - currentTime.getTime();
                                int hours = (int) (untilStart / 3600000L);
                                int minutes = (int) (untilStart / 60000L) % 60;
                                long seconds = (int) (untilStart / 1000L) % 60;
                                String untilStartText = hours + ":" + minutes + ":" + seconds;
                                long startSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours),
                                        TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                                long length = endTime.getTime() - startTime.getTime();
                                int lengthHours = (int) (length / 3600000L);
                                int lengthMinutes = (int) (length / 60000L) % 60;
                                long lengthSeconds = (int) (length / 1000L) % 60;
                                long lengthMillis = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(lengthHours),
                                        TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 86400L, 1000L);
                                programDuration = lengthMillis;
                                programProgress = epgProgressCalculator.progressPercent(startSeconds * 1000L, lengthMillis);
                            } else {
                                // Elapsed time is split into hours, minutes and seconds and
                                // recombined into whole seconds, which drops any sub-second
                                // remainder. Example: start 21:30 and now 21:45 give 900,000 ms,
                                // then 0 h 15 m 0 s, then 900 s.
                                long elapsed = currentTime.getTime() - startTime.getTime();
                                int hours = (int) (elapsed / 3600000L);
                                int minutes = (int) (elapsed / 60000L) % 60;
                                long seconds = (int) (elapsed / 1000L) % 60;
                                String elapsedText = hours + ":" + minutes + ":" + seconds;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes)
                                        + seconds;
                                // Program length comes from the same HH:mm subtraction; it is
                                // negative when the end text is an earlier clock time than the
                                // start text.
                                long length = endTime.getTime() - startTime.getTime();
                                int lengthHours = (int) (length / 3600000L);
                                int lengthMinutes = (int) (length / 60000L) % 60;
                                long lengthSeconds = (int) (length / 1000L) % 60;
                                long lengthMillis = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(lengthHours),
                                        TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 1000L);
                                long elapsedMillis = elapsedSeconds * 1000L;
                                // Example: start 23:30 and end 00:30 give a negative length. The
                                // wrapped length is (24:00 − 23:30) + (00:30 − 00:00) = 1,800,000
                                // + 1,800,000 = 3,600,000 ms. SimpleDateFormat is lenient by
                                // default, so "24:00" parses as the following midnight.
                                if (lengthMillis < 0L) {
                                    // The program runs past midnight
                                    Date dayEnd = epgTimeParser.parse("24:00");
                                    Date dayStart = epgTimeParser.parse("00:00");
                                    long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                                    long wrappedLength = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                                    programDuration = wrappedLength;
                                    programProgress = epgProgressCalculator.progressPercent(elapsedMillis, wrappedLength);
                                } else {
                                    programDuration = lengthMillis;
                                    programProgress = epgProgressCalculator.progressPercent(elapsedMillis, lengthMillis);
                                }
                            }
                            // This loop updates only the secondary bar; programProgressBar is
                            // updated by the fetch handlers through the refresh helpers.
                            secondaryProgressBar.setProgress(programProgress);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reposted outside the try block, so an exception in one tick does not stop the loop;
            // only onDestroy ends it.
            if (!destroyed) {
                new Handler().postDelayed(epgProgressUpdater, 8000L);
            }
        }
    };

    static {
        // Runs once at class initialization and fixes the date and time patterns that every
        // SimpleDateFormat and DateTimeFormatter on this screen uses.
        new LinkedList<>();
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Fallback start-up path used when no saved channel can be restored. It slides the category
     * panel in and loads the category at index 2 of MediaLists.items, the same index initLists
     * selects. It then attaches a fresh channel adapter, keeps the grid invisible for 1.5 s, sets
     * the counter and name label and plays the first channel of channelsOfCategory.
     */
    public final void loadDefaultChannels() {
        try {
            categoryListLayout.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryListLayout.startAnimation(bottomUp);
            // Indexes 0 and 1 are skipped here; with fewer than three items no category is loaded
            // and `channels` stays empty.
            if (MediaLists.items.size() > 2) {
                // Passes false because no adapter is attached yet; the new adapter created below
                // reads the filled list directly.
                loadCategory(AppConfig2.serverPass + "_" + MediaLists.items.get(2).categoryId.replace(" ", "").trim(),
                        false);
                currentCategoryName = MediaLists.items.get(2).categoryId;
                currentCategoryGroup = MediaLists.items.get(2).categoryName;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500L);
            // Built after the load, so the adapter starts with the loaded rows without needing
            // notifyDataSetChanged.
            channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);
            try {
                if (channels != null && !channels.isEmpty()) {
                    channelsTotal = channels.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("(1 / " + channelsTotal + ")");
                    }
                    channelNameText.setText(channels.get(0).num + ". " + channels.get(0).name);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Index 0 is recorded before playing, so the next and previous keys in fullscreen step
            // from the first row.
            if (channelsOfCategory != null && !channelsOfCategory.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(channelsOfCategory.get(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops and releases the player, then drops the reference so the next playUrl builds a new
     * player through initPlayer; onPause and onDestroy call this.
     */
    public void releasePlayer() {
        SimpleExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Replaces the grid with the Favourite table, sorted by each channel's stored index in
     * ascending order. It also refreshes MediaLists.channelNames, the name list the favourite
     * checks compare against. The search filter is cleared and the grid selection returns to row
     * 0.
     */
    public final void loadFavourites() {
        try {
            channels.clear();
            searchFiltered = false;
            MediaLists.channelNames.clear();
            String key = AppConfig2.serverPass + "_Favourite";
            channels.addAll(favouritesStore.getChannels(key));
            MediaLists.channelNames.addAll(favouritesStore.getChannelNames(key));
            // Subtraction comparator: it orders by ascending index and is correct while the
            // indexes are small enough that the difference cannot overflow an int.
            Collections.sort(channels, (first, second) -> first.index - second.index);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike loadFavourites, this keeps the History table's stored order and leaves
     * MediaLists.channelNames untouched.
     */
    public final void loadHistory() {
        try {
            channels.clear();
            searchFiltered = false;
            String key = AppConfig2.serverPass + "_History";
            channels.addAll(favouritesStore.getChannels(key));
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the three track lists from the mapped track info after each first rendered frame.
     * It walks renderers, then groups, then tracks, and sorts each track by renderer type: 1
     * (audio, labelled by language), 2 (video, labelled by bitrate) or 3 (text, labelled by
     * language, except CEA-608 captions). The lists are replaced before the null check, so tracks
     * from the previous stream never remain.
     */
    public final void buildTrackList(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    // Needs a live player; this is only called from the player's own first-frame
                    // callback, where the player exists.
                    int trackType = player.getRendererType(rendererIndex);
                    if (trackType == 1) {
                        audioTracks.add(new TrackEntry(groupIndex, rendererTrackGroups, rendererIndex, format.language));
                    } else if (trackType == 2) {
                        videoTracks.add(new TrackEntry(groupIndex, rendererTrackGroups, rendererIndex,
                                String.valueOf(format.bitrate)));
                    } else if (trackType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
                        subtitleTracks.add(new TrackEntry(groupIndex, rendererTrackGroups, rendererIndex, format.language));
                    }
                }
            }
        }
        if (subtitleTracks.size() > 0) {
            // Only when at least one subtitle exists, an entry with group and renderer index -1
            // and no track groups is put at position 0, ahead of the real subtitle tracks.
            subtitleTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }

    /**
     * API 26 EPG fetch for the channel focused in the grid. It resets the summary fields and
     * queues a GET request; the response handler parses at most two listings with zone conversion
     * from the server zone to the device zone. The first program fills the viewing text, the
     * description, the main progress bar and channel.extra. `synchronized` covers only the request
     * setup, because Volley delivers the response later on the main thread.
     */
    public final synchronized void fetchEpgZoned(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            currentProgramSummary = null;
            currentProgramDesc = null;
            lastProgramTitle = "";
            // Raw Listener type, so the response arrives as Object and is cast to the String body
            // that StringRequest produces.
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                            epgEntries.clear();
                            // An empty listing clears the views and the channel's extra text, so a
                            // channel with no EPG does not keep the previous channel's program.
                            if (listings.length() == 0) {
                                lastProgramTitle = "";
                                viewingProgramText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                viewingChannelDesc.setText("");
                                (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                        : epgAdapter).notifyDataSetChanged();
                                epgListView.invalidate();
                                channel.extra = "";
                            } else {
                                // The loop stops after index 1. If the first listing fails to
                                // parse, the second can still enter epgEntries, but no summary is
                                // set and the else branch below clears the texts.
                                for (int index = 0; index < listings.length() && index <= 1; index++) {
                                    Program program = Program.parseProgramZoned(listings.getJSONObject(index), serverZone,
                                            deviceZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                    if (program != null) {
                                        epgEntries.add(program);
                                        if (index == 0) {
                                            currentProgramSummary = program.startTime + " - " + program.endTime + "     "
                                                    + program.title;
                                            currentProgramDesc = program.description;
                                            lastProgramTitle = program.title;
                                            // Goes through the static bridge so the anonymous
                                            // listener calls the outer instance's helper, which
                                            // updates programProgressBar and channel.order.
                                            refreshProgressBarFor(TvBoxExoTvPlayerActivity.this, program, channel);
                                        }
                                    }
                                }
                                (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                        : epgAdapter).notifyDataSetChanged();
                                epgListView.invalidate();
                                if (viewingProgramText != null && currentProgramSummary != null) {
                                    viewingProgramText.setText(currentProgramSummary);
                                } else {
                                    lastProgramTitle = "";
                                    viewingProgramText.setText("");
                                    if (programProgressBar != null) {
                                        programProgressBar.setProgress(0);
                                    }
                                }
                                if (viewingChannelDesc != null && currentProgramDesc != null) {
                                    viewingChannelDesc.setText(currentProgramDesc);
                                } else {
                                    viewingChannelDesc.setText("");
                                }
                                try {
                                    // channel.extra takes the current title only while a channel
                                    // adapter exists; when the lookup failed it is "".
                                    if (channel != null && channelAdapter != null) {
                                        channel.extra = lastProgramTitle;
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
            // 4000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow server
            // yields one logged error and no resend; caching is off so every fetch hits the
            // server.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pre-26 EPG fetch for the playing channel, used by playingSampleRunnable and the
     * end-of-program refresh. It keeps the first two parsed programs and fills the overlay's
     * current-program and next-program views, the viewing texts and channel.extra. It updates both
     * progress bars through refreshProgressBar.
     */
    public final synchronized void fetchEpgLegacy(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            firstProgramSummary = null;
            firstProgramDesc = null;
            currentProgramTitle = null;
            currentProgramTimeRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            lastProgramTitle = "";
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                        epgEntries.clear();
                        for (int index = 0; index < listings.length(); index++) {
                            Program program = Program.parseProgram(listings.getJSONObject(index), epgTimeFormatter);
                            if (program != null) {
                                // The break is reached only after a successful parse, so listings
                                // that fail to parse are skipped and the first two successful ones
                                // are kept.
                                if (index > 1) {
                                    break;
                                }
                                epgEntries.add(program);
                                if (index == 0) {
                                    firstProgramSummary = program.startTime + " - " + program.endTime + "     "
                                            + program.title;
                                    firstProgramDesc = program.description;
                                    currentProgramTitle = program.title;
                                    currentProgramTimeRange = program.startTime + " - " + program.endTime;
                                    refreshProgressBar(TvBoxExoTvPlayerActivity.this, program);
                                }
                                if (index == 1) {
                                    nextProgramTitle = program.title;
                                    nextProgramTimeRange = program.startTime + " - " + program.endTime;
                                }
                            }
                        }
                        (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter : epgAdapter)
                                .notifyDataSetChanged();
                        epgListView.invalidate();
                        // When the current program is missing, both progress bars are reset to 0
                        // so the overlay does not show the previous channel's position.
                        if (channelProgramView != null && currentProgramTimeView != null && currentProgramTitle != null
                                && currentProgramTimeRange != null) {
                            channelProgramView.setText(currentProgramTitle);
                            currentProgramTimeView.setText(currentProgramTimeRange);
                            lastProgramTitle = currentProgramTitle;
                        } else {
                            lastProgramTitle = currentProgramTitle;
                            channelProgramView.setText("");
                            currentProgramTimeView.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            if (secondaryProgressBar != null) {
                                secondaryProgressBar.setProgress(0);
                            }
                        }
                        // The next-program views are cleared whenever a second program is missing,
                        // for example when the listing has only one entry.
                        if (nextProgramView != null && nextProgramTimeView != null && nextProgramTitle != null
                                && nextProgramTimeRange != null) {
                            nextProgramView.setText(nextProgramTitle);
                            nextProgramTimeView.setText(nextProgramTimeRange);
                        } else {
                            nextProgramView.setText("");
                            nextProgramTimeView.setText("");
                        }
                        if (viewingProgramText != null && firstProgramSummary != null) {
                            viewingProgramText.setText(firstProgramSummary);
                        } else {
                            viewingProgramText.setText("");
                        }
                        if (viewingChannelDesc != null && firstProgramDesc != null) {
                            viewingChannelDesc.setText(firstProgramDesc);
                        } else {
                            viewingChannelDesc.setText("");
                        }
                        try {
                            if (channel != null && channelAdapter != null) {
                                channel.extra = lastProgramTitle;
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
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pre-26 version of fetchEpgZoned for the focused channel; it parses times with
     * epgTimeFormatter and does no zone conversion, and the rest of the handling is the same.
     */
    public final synchronized void fetchEpgSimple(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            currentProgramSummary = null;
            currentProgramDesc = null;
            lastProgramTitle = "";
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                        epgEntries.clear();
                        if (listings.length() == 0) {
                            lastProgramTitle = "";
                            viewingProgramText.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            viewingChannelDesc.setText("");
                            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                    : epgAdapter).notifyDataSetChanged();
                            epgListView.invalidate();
                            // Cleared so the channel row no longer shows a program title taken
                            // from an earlier response.
                            channel.extra = "";
                        } else {
                            for (int index = 0; index < listings.length() && index <= 1; index++) {
                                Program program = Program.parseProgram(listings.getJSONObject(index), epgTimeFormatter);
                                if (program != null) {
                                    epgEntries.add(program);
                                    if (index == 0) {
                                        currentProgramSummary = program.startTime + " - " + program.endTime + "     "
                                                + program.title;
                                        currentProgramDesc = program.description;
                                        lastProgramTitle = program.title;
                                        refreshProgressBarFor(TvBoxExoTvPlayerActivity.this, program, channel);
                                    }
                                }
                            }
                            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                    : epgAdapter).notifyDataSetChanged();
                            epgListView.invalidate();
                            if (viewingProgramText != null && currentProgramSummary != null) {
                                viewingProgramText.setText(currentProgramSummary);
                            } else {
                                lastProgramTitle = "";
                                viewingProgramText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                            }
                            if (viewingChannelDesc != null && currentProgramDesc != null) {
                                viewingChannelDesc.setText(currentProgramDesc);
                            } else {
                                viewingChannelDesc.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.extra = lastProgramTitle;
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
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads MediaLists.channelNames from the Favourite table. Only the argument "yes", in any
     * letter case, also refreshes the channel grid; any other value updates the names without
     * redrawing.
     */
    public final void refreshFavourites(String refreshList) {
        try {
            if (favouritesStore != null) {
                String key = AppConfig2.serverPass + "_Favourite";
                MediaLists.channelNames.clear();
                MediaLists.channelNames.addAll(favouritesStore.getChannelNames(key));
            }
            if (refreshList.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the screen in a fixed order. It chooses the TV or handheld layout, applies window
     * flags, loads the background, records screen size, and attaches the EPG adapter, buttons,
     * views and progress bars. It then starts the clock and the EPG-progress loop, builds the
     * formatters and zones, and calls initLists. Last, it tries to restore the saved category and
     * channel and falls back to loadDefaultChannels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // displayMetrics is passed to LogFormatter.describe together with the default display
        // before its density and pixel fields are logged; later code reads
        // displayMetrics.densityDpi for layout and adapter choices.
        Log.d("TvBoxExoTvPlayerAct",
                LogFormatter.describe(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate 11: ").append(isTablet)
                        .append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density)
                        .append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels)
                        .toString());
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // HomeActivity.isTvDevice decides between the TV layout and the handheld layout; the same
        // check later picks the EPG adapter, the search dialog layout and the windowed video size.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_tv_box_exo_tv_player_tv
                : R.layout.activity_tv_box_exo_tv_player);
        // Tablets also hide the action bar and the system bars; both branches keep the screen on
        // and fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously. A colour is shown while loading and on
            // failure, and onLoadCleared leaves whatever background is currently set.
            Glide.with(this).load(Integer.valueOf(R.drawable.live_tv_back)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topRelativeLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception ex) {
            // Uses the same colour as the loading and failure callbacks when Glide throws during
            // setup.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        LogFormatter.logValue(LogFormatter.builder("Height: "), screenHeight, "TvBoxExoTvPlayerAct");
        // Example: a reported height of 1200 becomes 1080, and 768 becomes 720; values outside
        // both bands are kept unchanged.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        LogFormatter.logValue(LogFormatter.builder("Width: "), screenWidth, "TvBoxExoTvPlayerAct");
        // Example: a width of 1334 becomes 1280 and 1900 becomes 1920.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        epgListView = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            // Both adapters receive epgEntries itself, so the fetchers only need
            // notifyDataSetChanged after refilling it.
            epgTvAdapter = new ShortEpgTvAdapter(epgEntries, this);
            epgListView.setAdapter(epgTvAdapter);
        } else {
            epgAdapter = new ShortEpgAdapter(epgEntries, this);
            epgListView.setAdapter(epgAdapter);
        }
        // Kept out of D-pad focus so that focus moves between the grids and the buttons only.
        epgListView.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
        categoryListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            // Both buttons start invisible; a TvBoxExoTvShowControlsTask is posted to run 1300 ms
            // later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new TvBoxExoTvShowControlsTask(this), 1300L);
            searchButton.setOnClickListener(new TvBoxExoTvClickListener(this));
            String key = AppConfig2.serverPass + "_Favourite";
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getChannelNames(key).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            // The listener receives the Favourite table key, the same key used for the button text
            // check above.
            favouriteButton.setOnClickListener(new TvBoxExoTvFavouriteClickListener(this, key));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        viewingProgramText = (TextView) findViewById(R.id.viewing_channel_program);
        viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelNameText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);
        channelProgramView = (TextView) findViewById(R.id.channel_full_program);
        categoryNameView = (TextView) findViewById(R.id.channels_category);
        currentProgramTimeView = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeView = (TextView) findViewById(R.id.next_program_date_time);
        programProgressBar = (SeekBar) findViewById(R.id.progressBar);
        // Both bars span 0..100 to match the percentage values computed from the EPG.
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);
        epgProgressCalculator = new TimeFormatter();
        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        seekSecondsText = (TextView) findViewById(R.id.sec_forward);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        try {
            skipSelectionSync = false;
            reloadOnRestart = false;
            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            favouriteMode = false;
            resumed = true;
            categoryFocusSeen = false;
            refreshFavourites("no");
            videoSurface = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("TvBoxExoTvPlayerAct", "onCreate: " + screenWidth * 9 / 16);
            // In windowed mode the surface cannot take focus, so the D-pad moves between the
            // grids; tapping it toggles fullscreen.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoContainer = (RelativeLayout) findViewById(R.id.video_view_rl);
            playerVisible = false;
            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);
            try {
                clockView = (TextView) findViewById(R.id.vod_date_time);
                Calendar current = Calendar.getInstance();
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
                clockView.setText(clockFormat.format(current.getTime()));
                // The first time is drawn immediately above; this starts the 20 s refresh chain.
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);
            // ZoneId.of throws for an unknown id in AppConfig2.timeZone; the outer catch would
            // then skip initLists and the whole restore path.
            if (Build.VERSION.SDK_INT >= 26) {
                serverZone = ZoneId.of(AppConfig2.timeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + deviceZone);
            }
            // The progress loop starts 3 s after creation and then runs every 8 s through its own
            // reposting.
            new Handler().postDelayed(epgProgressUpdater, 3000L);
            // Must run before the restore logic, because it creates historyStore, favouritesStore
            // and the grids that the code below uses.
            initLists();
            String savedCategoryId = historyStore.getCategoryId();
            String freshLoadMessage;
            // Restore runs only when a category id was saved. A missing category name or channel
            // name returns without loading the default list, and Favourite is handed to
            // restoreFavouriteChannel.
            if (savedCategoryId != null && !savedCategoryId.isEmpty()) {
                Log.d("TvBoxExoTvPlayerAct", "onCreate: reload...");
                String categoryId = historyStore.getCategoryId();
                String categoryName = historyStore.getCategoryName();
                String channelName = historyStore.getChannelName();
                if (categoryId == null || categoryId.isEmpty() || categoryName == null || categoryName.isEmpty()
                        || channelName == null || channelName.isEmpty()) {
                    return;
                }
                Log.d("TvBoxExoTvPlayerAct", "onCreate1: " + categoryId);
                Log.d("TvBoxExoTvPlayerAct", "onCreate2: " + categoryName);
                Log.d("TvBoxExoTvPlayerAct", "onCreate4: " + channelName);
                if (categoryName.equalsIgnoreCase("Favourite")) {
                    restoreFavouriteChannel(channelName);
                    return;
                }
                // Same fewer-than-three guard as loadDefaultChannels; the loader is called with
                // false because the new adapter is attached right after.
                if (MediaLists.items.size() > 2) {
                    loadCategory(AppConfig2.serverPass + "_" + categoryId.replace(" ", "").trim(), false);
                    currentCategoryName = categoryId;
                    currentCategoryGroup = categoryName;
                }
                channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, metrics.densityDpi);
                channelList.setAdapter(channelAdapter);
                if (channels != null) {
                    int channelIndex = -1;
                    // Exact, case-sensitive name match; the first match wins when names repeat.
                    for (int index = 0; index < channels.size(); index++) {
                        if (channels.get(index).name.equals(channelName)) {
                            channelIndex = index;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: " + channelIndex);
                        selectedChannelIndex = channelIndex;
                        categoryNameView.setText("" + categoryName);
                        try {
                            currentChannelNumber = channelIndex + 1;
                            channelsTotal = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelNumber + " / " + channelsTotal + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Defaults to 2, the position initLists selects, when no category name
                        // equals the saved group.
                        int categoryIndex = 2;
                        for (int index = 0; index < MediaLists.items.size(); index++) {
                            if (MediaLists.items.get(index).categoryName.equals(currentCategoryGroup)) {
                                categoryIndex = index;
                                break;
                            }
                        }
                        Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: " + categoryIndex);
                        if (categoryIndex != -1) {
                            categoryList.setSelectedPosition(categoryIndex);
                        }
                        LiveChannel channel = channels.get(channelIndex);
                        if (channel != null) {
                            channelList.setSelectedPosition(channelIndex);
                            // Entering fullscreen before playChannel means the info overlay is
                            // already shown when the first channel starts.
                            enterFullscreen();
                            playChannel(channel);
                            return;
                        }
                        // Each label records which restore check failed before the default list is
                        // loaded.
                        freshLoadMessage = "Fresh Load: 1";
                    } else {
                        freshLoadMessage = "Fresh Load: 2";
                    }
                } else {
                    freshLoadMessage = "Fresh Load: 3";
                }
            } else {
                freshLoadMessage = "Fresh Load: 5";
            }
            Log.d("TvBoxExoTvPlayerAct", freshLoadMessage);
            loadDefaultChannels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new player each time playUrl finds none. It uses adaptive track selection and
     * buffers of at least 15 s and at most 50 s, needing 2.5 s to start and 5 s after a rebuffer,
     * with time thresholds taking priority over size. It prefers extension renderers, scales video
     * to fit and renders into videoSurface. The listeners attached below schedule or cancel
     * reloads.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000)
                .setPrioritizeTimeOverSizeThresholds(true).build();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView(videoSurface);
        SimpleExoPlayer exoPlayer = player;
        Player.EventListener playerListener = new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("TvBoxExoTvPlayerAct", "onPlayerError: called ");
                if (player != null && currentChannel != null) {
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onInfoHidden();
                            }
                        }, 2000L);
                    }
                    handler.postDelayed(reloadChannelRunnable, errorRetryDelayMs);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                String message;
                if (playbackState == Player.STATE_BUFFERING) {
                    if (player == null || currentChannel == null) {
                        return;
                    }
                    message = "state buffer...: ";
                } else if (playbackState == Player.STATE_READY) {
                    handler.removeCallbacks(reloadChannelRunnable);
                    if (videoContainer != null) {
                        videoContainer.setVisibility(View.GONE);
                    }
                    if (player != null && resolutionView != null) {
                        try {
                            // getVideoFormat returns null for a stream without video; the
                            // NullPointerException is caught and the label keeps its previous
                            // text.
                            resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                            resolutionView.setText(resolutionText);
                            try {
                                if (currentChannel != null) {
                                    String resolutionName = StalkerProtocol.resolutionName(player.getVideoFormat().width);
                                    if (currentChannel.name.contains("HEVC")) {
                                        String resolutionWithCodec = resolutionName + "  HEVC";
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                } else if (playbackState == Player.STATE_ENDED) {
                    if (player == null || currentChannel == null) {
                        return;
                    }
                    message = "state end...: ";
                } else {
                    return;
                }
                Log.d("TvBoxExoTvPlayerAct", message);
                handler.postDelayed(reloadChannelRunnable, errorRetryDelayMs);
            }
        };
        exoPlayer.addListener(playerListener);
        SimpleExoPlayer videoPlayer = player;
        VideoListener videoListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e("TvBoxExoTvPlayerAct", "play");
                handler.removeCallbacks(reloadChannelRunnable);
                if (videoContainer != null) {
                    videoContainer.setVisibility(View.GONE);
                }
                buildTrackList(trackSelector.getCurrentMappedTrackInfo());
            }
        };
        videoPlayer.addVideoListener(videoListener);
    }

    /**
     * Creates the three stores, clears the shared lists and reads the hidden category names. It
     * configures both grids as single columns, installs the click, long-click, focus and
     * unhandled-key listeners, and fills MediaLists.items with the visible categories sorted by
     * position. Finally it focuses the category grid at index 2.
     */
    public final void initLists() {
        try {
            historyStore = new RecentChannelStore(this);
            channelDbStore = new CategoryDatabase2(this);
            favouritesStore = new ChannelDatabase(this);
            hiddenCategoryNames.clear();
            hiddenCategories.clear();
            MediaLists.items.clear();
            channels.clear();
            selectedCategoryName = "";
            Vector<String> tvCategories = new PlayerCategoryDatabase(this).getTvCategories("catptable");
            if (!tvCategories.isEmpty()) {
                for (String tvCategory : tvCategories) {
                    // Only entries that start with the current serverPass count; the prefix is
                    // removed so the rest can be compared with category names.
                    if (tvCategory.startsWith(AppConfig2.serverPass)) {
                        hiddenCategoryNames.add(tvCategory.substring(AppConfig2.serverPass.length()));
                    }
                }
            }
            categoryList = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);
            channelList = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);
            // Long press on a category turns on rearrange mode; returning true consumes the press
            // so no click follows.
            ItemClickSupport.get(categoryList).itemLongClickListener = (parent, position, view) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableCategoryRearrange();
                return true;
            };
            // A click outside rearrange mode loads the category at once, with no debounce. This is
            // the same branch logic as categoryLoadRunnable, except that historyMode and
            // firstChannelItem are not set. It is ignored in fullscreen, and a click while
            // rearranging ends rearrange mode and saves the order.
            ItemClickSupport.get(categoryList).itemClickListener = (parent, position, view) -> {
                if (categoryList.isReArrangeMode()) {
                    disableCategoryRearrange();
                } else {
                    try {
                        if (!fullscreen) {
                            if (view != null) {
                                TextView categoryText = (TextView) view.findViewById(R.id.cat_name);
                                if (categoryText != null && categoryNameView != null) {
                                    categoryNameView.setText("" + categoryText.getText().toString());
                                    selectedCategoryName = categoryText.getText().toString();
                                }
                            }
                            channels.clear();
                            CategoryNode category = MediaLists.findItemByName(selectedCategoryName);
                            currentCategoryName = category.categoryId;
                            currentCategoryGroup = category.categoryName;
                            if (currentCategoryGroup != null) {
                                if (currentCategoryGroup.equals("Favourite")) {
                                    favouriteMode = true;
                                    loadFavourites();
                                } else if (category.categoryName.equals("History")) {
                                    favouriteMode = false;
                                    loadHistory();
                                } else {
                                    favouriteMode = false;
                                    Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                    if (!category.categoryName.toLowerCase().contains("adults")
                                            && !category.categoryName.toLowerCase().contains("adult")
                                            && !category.categoryName.toLowerCase().contains("top xxx")) {
                                        loadCategory(AppConfig2.serverPass + "_"
                                                + category.categoryId.replace(" ", "").trim(), true);
                                    } else {
                                        showLockDialog(category);
                                    }
                                }
                            }
                            try {
                                if (!channels.isEmpty()) {
                                    LiveChannel firstChannel = channels.get(0);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                channelsTotal = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(1 / " + channelsTotal + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            ItemClickSupport.get(categoryList).itemFocusListener = (parent, position, view, hasFocus) -> {
                if (hasFocus) {
                    try {
                        Log.d("TvBoxExoTvPlayerAct", "categoryItemSelected: " + position);
                        TextView categoryText = (TextView) view.findViewById(R.id.cat_name);
                        if (categoryText != null && categoryNameView != null) {
                            categoryNameView.setText("" + categoryText.getText().toString());
                            selectedCategoryName = categoryText.getText().toString();
                        }
                        // The first focus comes from the initial selection and must not reload the list
                        if (categoryFocusSeen) {
                            // A visible sample image means a polling chain is already running, so
                            // only the timestamp moves; otherwise a new chain starts and the image
                            // is shown.
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryChangeTime = SystemClock.uptimeMillis();
                            } else {
                                sampleHidden = false;
                                new Handler().postDelayed(categoryLoadRunnable, 100L);
                                lastCategoryChangeTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryFocusSeen = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            ItemClickSupport.get(channelList).itemLongClickListener = (parent, position, view) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableChannelRearrange();
                return true;
            };
            // In fullscreen a click leaves fullscreen. Otherwise, clicking the channel that is
            // already playing (same number with a contained name, or equal names ignoring case)
            // goes fullscreen only when the player state is 3, READY. Any other channel starts
            // playing.
            ItemClickSupport.get(channelList).itemClickListener = (parent, position, view) -> {
                if (channelList.isReArrangeMode()) {
                    disableChannelRearrange();
                } else {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                        } else {
                            LiveChannel channel = channels.get(position);
                            this.selectedChannelIndex = position;
                            if (channel != null && currentChannel != null
                                    && (currentChannel.num != null && currentChannel.num.equalsIgnoreCase(channel.num)
                                    && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase())
                                    || currentChannel.name.equalsIgnoreCase(channel.name))) {
                                if (player.getPlaybackState() == 3) {
                                    enterFullscreen();
                                }
                            } else {
                                playChannel(channels.get(position));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Moving focus updates the counter and the name label right away, but the EPG request
            // waits for the 700 ms debounce in epgSampleRunnable.
            ItemClickSupport.get(channelList).itemFocusListener = (parent, position, view, hasFocus) -> {
                if (hasFocus) {
                    try {
                        LiveChannel channel = channels.get(position);
                        int channelNumber = position + 1;
                        try {
                            currentChannelNumber = channelNumber;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelNumber + " / " + channelsTotal + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        channelNameText.setText(channel.num + ". " + channel.name);
                        if (epgSampleImage.getVisibility() == View.VISIBLE) {
                            lastChannelChangeTime = SystemClock.uptimeMillis();
                        } else {
                            epgSampleHidden = false;
                            new Handler().postDelayed(epgSampleRunnable, 100L);
                            lastChannelChangeTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // A null category is not in the hidden set and is added to the visible items like the
            // others.
            for (CategoryNode category : channelDbStore.getCategories(AppConfig2.serverPass)) {
                if (category != null && hiddenCategoryNames.contains(category.categoryName)) {
                    hiddenCategories.add(category);
                } else {
                    MediaLists.items.add(category);
                }
            }
            // Categories are ordered by their stored position, the order SaveCategoryOrderTask
            // writes after rearranging.
            Collections.sort(MediaLists.items, (first, second) -> first.position - second.position);
            categoryAdapter = new CategoryRecyclerAdapter(this, MediaLists.items, uiModeManager,
                    displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);
            categoryList.requestFocus();
            categoryList.setSelectedPosition(2);
            // Left on the channel grid toggles the category panel with a slide animation while
            // windowed; returning false leaves the key unconsumed.
            channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (!fullscreen) {
                                if (categoryListLayout.getVisibility() == View.VISIBLE) {
                                    categoryListLayout.setVisibility(View.GONE);
                                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_down);
                                    categoryListLayout.startAnimation(bottomDown);
                                } else {
                                    categoryListLayout.setVisibility(View.VISIBLE);
                                    Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_up);
                                    categoryListLayout.startAnimation(bottomUp);
                                    categoryList.requestFocus();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // The buttons are made unfocusable for 500 ms so the focus request
                            // below lands on the first channel rather than on a button.
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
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
     * Restores a saved favourite at start-up. It loads the Favourite table sorted by index,
     * refreshes the favourite name list and attaches a new adapter. It then finds the saved name,
     * selects category row 0 and the channel row, enters fullscreen and plays. Any failed step
     * logs a label and falls back to loadDefaultChannels.
     */
    public final void restoreFavouriteChannel(String channelName) {
        try {
            favouriteMode = true;
            // Favourite has no table id; "0" is the id recorded for it when a favourite channel
            // plays.
            currentCategoryName = "0";
            currentCategoryGroup = "Favourite";
            categoryNameView.setText("Favourite");
            if (favouritesStore != null) {
                channels.clear();
                MediaLists.channelNames.clear();
                String key = AppConfig2.serverPass + "_Favourite";
                channels.addAll(favouritesStore.getChannels(key));
                MediaLists.channelNames.addAll(favouritesStore.getChannelNames(key));
                Collections.sort(channels, (first, second) -> first.index - second.index);
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);
                    int channelIndex = -1;
                    for (int index = 0; index < channels.size(); index++) {
                        if (channels.get(index).name.equals(channelName)) {
                            channelIndex = index;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        selectedChannelIndex = channelIndex;
                        categoryList.setSelectedPosition(0);
                        LiveChannel channel = channels.get(channelIndex);
                        if (channel != null) {
                            channelList.setSelectedPosition(channelIndex);
                            enterFullscreen();
                            playChannel(channel);
                            // The counter is set after playing, so a failure here only affects the
                            // label.
                            try {
                                currentChannelNumber = channelIndex + 1;
                                channelsTotal = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelNumber + " / " + channelsTotal + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return;
                        }
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 1");
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                }
            } else {
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 5");
            }
            loadDefaultChannels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * API 26 version of fetchEpgLegacy for the playing channel: the same overlay and progress-bar
     * updates, with times converted from serverZone to deviceZone.
     */
    public final synchronized void fetchEpgZonedRefresh(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(currentCalendar.getTime());
            timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            firstProgramSummary = null;
            firstProgramDesc = null;
            currentProgramTitle = null;
            currentProgramTimeRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            lastProgramTitle = "";
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                            epgEntries.clear();
                            for (int index = 0; index < listings.length(); index++) {
                                Program program = Program.parseProgramZoned(listings.getJSONObject(index), serverZone,
                                        deviceZone, epgCalendar, timeFormatter, currentDateText, dateFormatter);
                                if (program != null) {
                                    // As in the legacy fetcher, only parsed programs count toward
                                    // the two-entry limit.
                                    if (index > 1) {
                                        break;
                                    }
                                    epgEntries.add(program);
                                    if (index == 0) {
                                        firstProgramSummary = program.startTime + " - " + program.endTime + "     "
                                                + program.title;
                                        firstProgramDesc = program.description;
                                        currentProgramTitle = program.title;
                                        currentProgramTimeRange = program.startTime + " - " + program.endTime;
                                        refreshProgressBar(TvBoxExoTvPlayerActivity.this, program);
                                    }
                                    if (index == 1) {
                                        nextProgramTitle = program.title;
                                        nextProgramTimeRange = program.startTime + " - " + program.endTime;
                                    }
                                }
                            }
                            (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? epgTvAdapter
                                    : epgAdapter).notifyDataSetChanged();
                            epgListView.invalidate();
                            if (channelProgramView != null && currentProgramTimeView != null
                                    && currentProgramTitle != null && currentProgramTimeRange != null) {
                                channelProgramView.setText(currentProgramTitle);
                                currentProgramTimeView.setText(currentProgramTimeRange);
                                lastProgramTitle = currentProgramTitle;
                            } else {
                                lastProgramTitle = currentProgramTitle;
                                channelProgramView.setText("");
                                currentProgramTimeView.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                if (secondaryProgressBar != null) {
                                    secondaryProgressBar.setProgress(0);
                                }
                            }
                            if (nextProgramView != null && nextProgramTimeView != null && nextProgramTitle != null
                                    && nextProgramTimeRange != null) {
                                nextProgramView.setText(nextProgramTitle);
                                nextProgramTimeView.setText(nextProgramTimeRange);
                            } else {
                                nextProgramView.setText("");
                                nextProgramTimeView.setText("");
                            }
                            if (viewingProgramText != null && firstProgramSummary != null) {
                                viewingProgramText.setText(firstProgramSummary);
                            } else {
                                viewingProgramText.setText("");
                            }
                            if (viewingChannelDesc != null && firstProgramDesc != null) {
                                viewingChannelDesc.setText(firstProgramDesc);
                            } else {
                                viewingChannelDesc.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.extra = lastProgramTitle;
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
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts playback of a channel. It resets the secondary bar and cancels pending replays, and
     * saves the channel and category as the recent choice unless the group looks adult. It builds
     * the stream address, starts redirect resolution on a worker thread, and then updates
     * currentChannel, the EPG debounce, the History table, the favourite button, the name and the
     * logo. A null channel only clears pendingFullscreen.
     */
    public void playChannel(LiveChannel channel) {
        if (channel != null) {
            SeekBar progressBar = secondaryProgressBar;
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            // Cancels a pending replay so a retry queued for the previous channel cannot start
            // after the switch.
            handler.removeCallbacks(reloadChannelRunnable);
            String nowPlayingChannel = channel.name;
            try {
                // Remember the last channel, except for adult categories
                if (historyStore != null && currentCategoryName != null && currentCategoryGroup != null
                        && nowPlayingChannel != null && !isAdultGroup(currentCategoryGroup)) {
                    Log.d("TvBoxExoTvPlayerAct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryName + " "
                            + currentCategoryGroup + " " + nowPlayingChannel);
                    historyStore.saveRecentChannel(currentCategoryName, currentCategoryGroup, nowPlayingChannel);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String streamId = channel.streamId;
            // The address is AppConfig2.serverHost, username, password and the stream id,
            // separated by slashes, with the last parts joined by LogFormatter.join.
            String streamUrl = LogFormatter.join(new StringBuilder().append(AppConfig2.serverHost).append("/").append(username)
                    .append("/"), password, "/", streamId);
            // Recorded before the worker starts, so the worker's staleness check compares against
            // this request and not against an earlier one.
            requestedStreamUrl = streamUrl;
            // resolveRedirect opens an HttpURLConnection, which Android refuses on the main
            // thread; the worker posts the result back to the UI thread.
            new Thread(new ResolveStreamTask(this, streamUrl)).start();
            Log.d("Tavin", "ijkVideoView Actually Starts ");
            currentChannel = channel;
            try {
                // Same debounce pattern as the grid focus: a running chain only gets a newer
                // timestamp, otherwise a new 700 ms wait starts.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastPlayingChangeTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                    lastPlayingChangeTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                String key = AppConfig2.serverPass + "_History";
                // A channel is added to History only when its group is unknown or does not contain
                // "adult" or "top xxx", and when its name is not already in that table, so replays
                // do not add duplicates.
                if (currentChannel != null && favouritesStore != null
                        && (currentCategoryGroup == null || (!currentCategoryGroup.toLowerCase().contains("adult")
                        && !currentCategoryGroup.toLowerCase().contains("top xxx")))
                        && !favouritesStore.getChannelNames(key).contains(currentChannel.name)) {
                    favouritesStore.insertChannelCapped(currentChannel, key);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                String key = AppConfig2.serverPass + "_Favourite";
                if (currentChannel != null && favouritesStore != null) {
                    // The button label follows whether the new channel's name is in the Favourite
                    // table.
                    if (favouritesStore.getChannelNames(key).contains(currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LogFormatter.setTitle(new StringBuilder().append(channel.num).append(". "), channel.name, channelNameView);
            try {
                (channel.streamIcon.isEmpty()
                        ? Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2))
                        : (RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.streamIcon).placeholder(R.drawable.placefinal2))
                        .error(R.drawable.placefinal2)).into(channelLogo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Tavin", "at the end of play NewLiveChannels ");
        }
        pendingFullscreen = false;
    }

    /**
     * Filters the grid by a case-insensitive substring of the channel name and ignores an empty
     * query. For Favourite and History the source list is reread from the store first, because
     * channelsOfCategory holds the last normal category. A null source throws and is logged,
     * leaving `channels` cleared.
     */
    public final void searchChannels(String query) {
        try {
            if (query.length() != 0) {
                if ("Favourite".equals(currentCategoryGroup) || "History".equals(currentCategoryGroup)) {
                    channelsOfCategory = favouritesStore.getChannels(AppConfig2.serverPass + "_" + currentCategoryGroup);
                }
                channels.clear();
                searchFiltered = true;
                // Example: the query "news" keeps "World NEWS HD" but not "Sport 1".
                for (LiveChannel channel : channelsOfCategory) {
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                        channels.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares the resolved address. It creates the player if needed, stops the old stream and
     * builds an OkHttp data source with the same fixed user agent as resolveRedirect. It picks the
     * source type from the last path segment: m3u or m3u8 means HLS, mpd means DASH, anything else
     * is progressive. Example: ".../index.m3u8" gives HLS and ".../1234.ts" gives progressive.
     */
    public final void playUrl(String streamUrl) {
        try {
            if (playerVisible && videoContainer != null) {
                videoContainer.setVisibility(View.VISIBLE);
            }
            if (player == null) {
                initPlayer();
            }
            player.stop();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = clientBuilder.build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));
            // An address without a path gives a null segment; the NullPointerException is caught
            // and nothing plays.
            String lastPathSegment = Uri.parse(streamUrl).getLastPathSegment();
            MediaSource videoSource;
            if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u")
                    && !lastPathSegment.contains("M3U8") && !lastPathSegment.contains("M3U")) {
                if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                    Uri uri = Uri.parse(streamUrl);
                    // Progressive streams check every 1,048,576 bytes whether to keep loading.
                    videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576)
                            .createMediaSource(MediaItem.fromUri(uri));
                } else {
                    videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
                }
            } else {
                DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
                videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory)
                        .createMediaSource(Uri.parse(streamUrl));
            }
            // Without `resumed` the source is built but not prepared, so a lookup that finishes
            // while paused leaves the player idle.
            if (resumed) {
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same time arithmetic as refreshProgressBar, but for the focused channel: it updates only
     * programProgressBar and, in the normal branch, saves the percentage in channel.order.
     */
    public final void refreshProgressBarFor(Program program, LiveChannel channel) {
        if (program != null && channel != null) {
            try {
                Calendar current = Calendar.getInstance();
                startTimeText = String.valueOf(program.startTime);
                currentTimeText = epgTimeParser.format(current.getTime());
                endTimeText = String.valueOf(program.endTime);
                Date startTime = epgTimeParser.parse(startTimeText);
                Date currentTime = epgTimeParser.parse(currentTimeText);
                Date endTime = epgTimeParser.parse(endTimeText);
                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                        && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                    long untilStart = startTime.getTime() - currentTime.getTime();
                    int hours = (int) (untilStart / 3600000L);
                    int minutes = (int) (untilStart / 60000L) % 60;
                    long seconds = (int) (untilStart / 1000L) % 60;
                    String untilStartText = hours + ":" + minutes + ":" + seconds;
                    long startSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes),
                            seconds, 86400L);
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 86400L, 1000L);
                    int programProgress = epgProgressCalculator.progressPercent(startSeconds * 1000L, lengthMillis);
                    programProgressBar.setProgress(programProgress);
                } else {
                    long elapsed = currentTime.getTime() - startTime.getTime();
                    int hours = (int) (elapsed / 3600000L);
                    int minutes = (int) (elapsed / 60000L) % 60;
                    long seconds = (int) (elapsed / 1000L) % 60;
                    String elapsedText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 1000L);
                    long elapsedMillis = elapsedSeconds * 1000L;
                    int programProgress;
                    // Wraps the length across midnight as in epgProgressUpdater; example: 23:00 to
                    // 01:00 gives 3,600,000 + 3,600,000 = 7,200,000 ms.
                    if (lengthMillis < 0L) {
                        // The program runs past midnight
                        Date dayEnd = epgTimeParser.parse("24:00");
                        Date dayStart = epgTimeParser.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                        long wrappedLength = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                        programProgress = epgProgressCalculator.progressPercent(elapsedMillis, wrappedLength);
                    } else {
                        programProgress = epgProgressCalculator.progressPercent(elapsedMillis, lengthMillis);
                    }
                    programProgressBar.setProgress(programProgress);
                    channel.order = programProgress;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the grid with the stored table for the key, sorted by channel index, and records
     * the unsorted store list as channelsOfCategory for searches. When no adapter is attached yet,
     * the caller passes false and the refresh is skipped. A null result or a missing store leaves
     * `channels` unchanged.
     */
    public final void loadCategory(String key, boolean invalidateListView) {
        try {
            if (favouritesStore != null) {
                channelsOfCategory = favouritesStore.getChannels(key);
                if (channelsOfCategory != null) {
                    channels.clear();
                    searchFiltered = false;
                    channels.addAll(channelsOfCategory);
                    Collections.sort(channels, (first, second) -> first.index - second.index);
                    if (invalidateListView) {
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
     * Computes the progress of the playing channel's current program and writes it to both bars,
     * using the same wrap-past-midnight rule as epgProgressUpdater.
     */
    public final void refreshProgressBar(Program program) {
        if (program != null) {
            try {
                Calendar current = Calendar.getInstance();
                startTimeText = String.valueOf(program.startTime);
                currentTimeText = epgTimeParser.format(current.getTime());
                endTimeText = String.valueOf(program.endTime);
                Date startTime = epgTimeParser.parse(startTimeText);
                Date currentTime = epgTimeParser.parse(currentTimeText);
                Date endTime = epgTimeParser.parse(endTimeText);
                int programProgress;
                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                        && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                    long untilStart = startTime.getTime() - currentTime.getTime();
                    int hours = (int) (untilStart / 3600000L);
                    int minutes = (int) (untilStart / 60000L) % 60;
                    long seconds = (int) (untilStart / 1000L) % 60;
                    String untilStartText = hours + ":" + minutes + ":" + seconds;
                    long startSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes),
                            seconds, 86400L);
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 86400L, 1000L);
                    programProgress = epgProgressCalculator.progressPercent(startSeconds * 1000L, lengthMillis);
                    programProgressBar.setProgress(programProgress);
                } else {
                    long elapsed = currentTime.getTime() - startTime.getTime();
                    int hours = (int) (elapsed / 3600000L);
                    int minutes = (int) (elapsed / 60000L) % 60;
                    long seconds = (int) (elapsed / 1000L) % 60;
                    String elapsedText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    long length = endTime.getTime() - startTime.getTime();
                    int lengthHours = (int) (length / 3600000L);
                    int lengthMinutes = (int) (length / 60000L) % 60;
                    long lengthSeconds = (int) (length / 1000L) % 60;
                    long lengthMillis = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(lengthHours),
                            TimeUnit.MINUTES.toSeconds(lengthMinutes), lengthSeconds, 1000L);
                    long elapsedMillis = elapsedSeconds * 1000L;
                    // Example: a program from 22:00 to 00:30 wraps to 7,200,000 + 1,800,000 =
                    // 9,000,000 ms before the percentage is computed.
                    if (lengthMillis < 0L) {
                        // The program runs past midnight
                        Date dayEnd = epgTimeParser.parse("24:00");
                        Date dayStart = epgTimeParser.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                        long wrappedLength = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                        programProgress = epgProgressCalculator.progressPercent(elapsedMillis, wrappedLength);
                        programProgressBar.setProgress(programProgress);
                    } else {
                        programProgress = epgProgressCalculator.progressPercent(elapsedMillis, lengthMillis);
                        programProgressBar.setProgress(programProgress);
                    }
                }
                secondaryProgressBar.setProgress(programProgress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static bridges let the anonymous listener classes call the instance helpers by passing the
     * activity explicitly.
     */
    public static void refreshProgressBar(TvBoxExoTvPlayerActivity activity, Program program) {
        activity.refreshProgressBar(program);
    }

    public static void refreshProgressBarFor(TvBoxExoTvPlayerActivity activity, Program program, LiveChannel channel) {
        activity.refreshProgressBarFor(program, channel);
    }

    public static void runSearch(TvBoxExoTvPlayerActivity activity, String query) {
        activity.searchChannels(query);
    }

    public static void loadCategoryFrom(TvBoxExoTvPlayerActivity activity, String key, boolean invalidateListView) {
        activity.loadCategory(key, invalidateListView);
    }

    /**
     * Plays the next row, or replays the current channel at the end of the list. In fullscreen it
     * also shows the info overlay. Example: with 10 rows and selectedChannelIndex 9, the index
     * stays at 9 and the current stream restarts.
     */
    public void nextChannel() {
        try {
            LiveChannel channel;
            if (selectedChannelIndex + 1 < channels.size()) {
                selectedChannelIndex++;
                channel = channels.get(selectedChannelIndex);
            } else {
                channel = currentChannel;
            }
            playChannel(channel);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000L);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at row 0, or while the index is still -1, it replays the current
     * channel instead of moving.
     */
    public void previousChannel() {
        try {
            LiveChannel channel;
            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex--;
                channel = channels.get(selectedChannelIndex);
            } else {
                channel = currentChannel;
            }
            playChannel(channel);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000L);
                    lastControlTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the info overlay and starts the 5 s hide chain, or extends the running chain when the
     * overlay is already visible.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastControlTouch = SystemClock.uptimeMillis();
            } else {
                controlsHidden = false;
                new Handler().postDelayed(hideControlsRunnable, 1000L);
                lastControlTouch = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the search dialog using the TV layout or the handheld layout. OK with blank text shows
     * a toast and keeps the dialog open; otherwise it closes the dialog and filters the grid
     * through searchChannels.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View searchDialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                searchDialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                searchDialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEditText = (EditText) searchDialogView.findViewById(R.id.search_et);
            Button okButton = (Button) searchDialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) searchDialogView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(searchDialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (searchEditText != null && LogFormatter.isBlank(searchEditText)) {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        runSearch(TvBoxExoTvPlayerActivity.this, searchEditText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns on rearrange mode for the category grid and shows the rearrange hint layout.
     */
    public void enableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    public void enableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turning rearrange off writes the grid's current category order to the database on a
     * background task.
     */
    public void disableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        // Store the new sort order
        new SaveCategoryOrderTask().execute(new String[0]);
    }

    /**
     * Turning rearrange off for channels writes the grid's current channel order to the database
     * on a background task.
     */
    public void disableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        // Store the new sort order
        new SaveChannelOrderTask().execute(new String[0]);
    }

    // Follows a single 301/302/303 redirect so the player gets the final stream address
    public String resolveRedirect(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            // Set after connect but before getResponseCode, which is where the response is read,
            // so the 5 s limit still applies to that read.
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            Log.v("TvBoxExoTvPlayerAct", " - Status: " + status);
            String resolved;
            if (status != HttpURLConnection.HTTP_OK) {
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER: {
                        String location = connection.getHeaderField("Location");
                        resolved = location.startsWith("/")
                                ? url.getProtocol() + "://" + url.getAuthority() + location
                                : location;
                        break;
                    }
                    default:
                        resolved = urlString;
                        break;
                }
            } else {
                resolved = urlString;
            }
            connection.disconnect();
            urlString = resolved;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return urlString;
    }

    /**
     * Asks for the PIN before showing a locked category. A match with AppConfig2.pinCode loads the
     * category into the grid and closes the dialog; a wrong or empty entry shows a toast and keeps
     * the dialog open. Cancel closes it and leaves the grid empty.
     */
    public void showLockDialog(CategoryNode category) {
        try {
            final Dialog lockDialog = new Dialog(this);
            View lockDialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockEditText = (EditText) lockDialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) lockDialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) lockDialogView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(lockDialogView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (!LogFormatter.equalsText(lockEditText, "") && !LogFormatter.isBlank(lockEditText)) {
                        if (LogFormatter.equalsText(lockEditText, AppConfig2.pinCode)) {
                            String key = AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                            loadCategoryFrom(TvBoxExoTvPlayerActivity.this, key, true);
                            if (lockDialog.isShowing()) {
                                lockDialog.dismiss();
                            }
                            return;
                        }
                        Toast.makeText(TvBoxExoTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
            // the list was emptied for the locked category
            channelAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogFormatter.log("onActivityResult req=", requestCode, ", res=", resultCode, "TvBoxExoTvPlayerAct");
        if (requestCode == 12219) {
            reloadOnRestart = false;
            resumed = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(reloadChannelRunnable);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * In fullscreen, Up plays the next channel and Down the previous one; these keys still reach
     * super. Back works through layers: it hides the overlay, then leaves fullscreen, then ends
     * rearrange mode, then closes the category panel, and only then finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            if (categoryList != null && categoryList.isReArrangeMode()) {
                disableCategoryRearrange();
                return true;
            }
            if (channelList != null && channelList.isReArrangeMode()) {
                disableChannelRearrange();
                return true;
            }
            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("TvBoxExoTvPlayerAct", "onKey: calls");
                    channelList.setSelectedPosition(0);
                    channelList.requestFocus();
                    categoryListLayout.setVisibility(View.GONE);
                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    categoryListLayout.startAnimation(bottomDown);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            resumed = false;
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (!reloadOnRestart) {
            LiveChannel channel = currentChannel;
            if (channel != null) {
                resumed = true;
                playChannel(channel);
            }
            Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Stretches the surface and its container to fill the parent and gives the surface focus. It
     * makes both grids unfocusable so the D-pad cannot return to them, shows the info overlay with
     * its 5 s hide chain and hides the system bars.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoSurface.setLayoutParams(params);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        containerParams.alignWithParent = true;
        containerParams.leftMargin = 0;
        containerParams.topMargin = 0;
        containerParams.rightMargin = 0;
        videoContainer.setLayoutParams(containerParams);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlTouch = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000L);
            lastControlTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    /**
     * Returns to the windowed layout. The grid selection moves back to the playing row unless
     * skipSelectionSync is set, and the surface and container are sized in dp: 515×290 on TV,
     * 622×350 otherwise. Example: density 2.0 on TV gives 1030×580 px. It then restores grid
     * focusability and focuses the channel grid.
     */
    public void exitFullscreen() {
        if (!skipSelectionSync) {
            try {
                if (selectedChannelIndex < channels.size()) {
                    channelList.setSelectedPosition(selectedChannelIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        skipSelectionSync = false;
        UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        float height;
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            float density = metrics.density;
            params.width = (int) (density * 515.0F);
            height = density * 290.0F;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            float density = metrics.density;
            params.width = (int) (density * 622.0F);
            height = density * 350.0F;
        }
        params.height = (int) height;
        // The overlay is hidden directly; any running hide chain finds it gone and ends on its
        // next check.
        channelInfoLayout.setVisibility(View.GONE);
        videoSurface.setLayoutParams(params);
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);
        RelativeLayout.LayoutParams containerParams;
        float containerHeight;
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
            containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            float density = displayMetrics.density;
            containerParams.width = (int) (515.0F * density);
            containerHeight = density * 290.0F;
        } else {
            containerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            float density = displayMetrics.density;
            containerParams.width = (int) (622.0F * density);
            containerHeight = density * 350.0F;
        }
        containerParams.height = (int) containerHeight;
        videoContainer.setLayoutParams(containerParams);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        hideSystemUi();
    }

    public void hideSystemUi() {
        // Delegates to HomeActivity.hideSystemUi, which both fullscreen directions and the tablet
        // start-up path share.
        HomeActivity.hideSystemUi(this);
    }

    public final void onInfoHidden() {
    }

    /**
     * Case-insensitive substring test for "adult", "xxx", "porn" and "18+"; example: "Top XXX" and
     * "Films 18+" both match. playChannel uses it to decide whether to save the recent-channel
     * record.
     */
    private boolean isAdultGroup(String group) {
        String lower = group.toLowerCase();
        return lower.contains("adult") || lower.contains("xxx") || lower.contains("porn") || lower.contains("18+");
    }

    /**
     * Saves the channel order after a rearrange. Field initializers run in the constructor on the
     * calling thread and copy the shown rows, and, when a search was active, the full category. In
     * the background it finds the table key for the selected category, appends the channels the
     * search hid, rewrites the table and records the category in the "SortManagementPref"
     * preferences.
     */
    public class SaveChannelOrderTask extends AsyncTask<String, Integer, String> {
        public String key = "";
        private final Vector<LiveChannel> shownChannels = new Vector<>(channels);
        /**
         * Example: a category A, B, C, D filtered to B saves as B, A, C, D; the shown rows come
         * first and the hidden ones keep their stored order, matched by equals.
         */
        private final Vector<LiveChannel> searchedChannels = searchFiltered && channelsOfCategory != null
                ? new Vector<>(channelsOfCategory) : new Vector<LiveChannel>();

        @Override
        public String doInBackground(String... params) {
            try {
                if (favouritesStore != null && channels != null && !channels.isEmpty() && selectedCategoryName != null) {
                    CategoryNode category = MediaLists.findItemByName(selectedCategoryName);
                    if (category != null && category.categoryName != null) {
                        if (category.categoryName.equals("Favourite")) {
                            key = AppConfig2.serverPass + "_Favourite";
                        } else if (category.categoryName.equals("History")) {
                            key = AppConfig2.serverPass + "_History";
                        } else {
                            key = AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                        }
                        // keep the channels a search left out of the list
                        for (LiveChannel channel : searchedChannels) {
                            if (!shownChannels.contains(channel)) {
                                shownChannels.add(channel);
                            }
                        }
                        // The table is cleared and then refilled, so the stored order becomes
                        // exactly shownChannels.
                        favouritesStore.clearTable(key);
                        favouritesStore.insertChannels(shownChannels, key);
                        SharedPreferences.Editor editor = getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE).edit();
                        // Key and value are both derived from the category id, prefixed with
                        // serverPass in the key.
                        editor.putString(AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim(),
                                category.categoryId.replace(" ", "").trim());
                        editor.apply();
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
     * Saves the category order in the background. It rewrites the serverPass table from
     * MediaLists.items in grid order, then appends hiddenCategories so hidden categories stay
     * stored even though the grid leaves them out.
     */
    public class SaveCategoryOrderTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            try {
                if (channelDbStore != null && MediaLists.items != null && !MediaLists.items.isEmpty()) {
                    channelDbStore.clearTable(AppConfig2.serverPass);
                    channelDbStore.insertCategories(MediaLists.items, AppConfig2.serverPass);
                }
                if (channelDbStore != null && hiddenCategories != null && !hiddenCategories.isEmpty()) {
                    channelDbStore.insertCategories(hiddenCategories, AppConfig2.serverPass);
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
     * Resolves the stream address off the main thread and posts the result back. playUrl runs only
     * while the input still equals requestedStreamUrl; example: zapping from A to B quickly drops
     * A's late result because requestedStreamUrl already holds B's address.
     */
    public class ResolveStreamTask implements Runnable {
        public TvBoxExoTvPlayerActivity activity;
        public String url;

        public ResolveStreamTask(TvBoxExoTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // Runs on the worker thread; the activity field is used only to hop back with
            // runOnUiThread.
            String resolved = TvBoxExoTvPlayerActivity.this.resolveRedirect(url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url.equals(requestedStreamUrl)) {
                        TvBoxExoTvPlayerActivity.this.playUrl(resolved);
                    }
                }
            });
        }
    }
}
