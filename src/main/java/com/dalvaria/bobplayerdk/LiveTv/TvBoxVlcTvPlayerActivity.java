/*
 * Runs a live TV screen with a category list, a channel list and a libVLC video surface. It plays
 * the chosen channel and overlays a short programme guide (current and next programme) with
 * progress bars. onCreate builds the views and calls initCategoriesAndChannels, which loads
 * categories from local databases and wires the list listeners. It then either restores the
 * channel saved in RecentChannelStore or falls back to showCategoriesAndLoad. playChannel records
 * recent and history entries and builds the stream URL. StreamUrlResolver resolves one redirect
 * off the main thread, and startPlayback then builds a fresh LibVLC and MediaPlayer. Several
 * Runnables poll SystemClock.uptimeMillis against a stored timestamp to wait for a quiet period
 * before loading channels or guide data, and Volley responses fill the shared epgList and title
 * fields.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.TvBoxVlcButtonClickListener;
import app.listeners.TvBoxVlcFavouriteClickListener;
import app.listeners.TvBoxVlcShowControlsRunnable;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;
import app.network.RequestQueues;
import app.recycler.click.ItemClickSupport;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;
import com.playsupremetvapk.live.R;

import java.lang.ref.WeakReference;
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
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements both IVLCVout callbacks so startPlayback can register this activity on each new
 * player's video output with addCallback and receive onNewVideoLayout. releasePlayer removes the
 * callback again before the player is released.
 */
public class TvBoxVlcTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    private static final String TAG = "TvBoxExoTvPlayerAct";

    /**
     * Screen height read in onCreate and snapped to 1080 or 720 when it falls in a nearby range.
     * showFullScreenVideo uses it as the libVLC window height. It is static, so every instance of
     * this activity shares the last value written.
     */
    public static int screenHeight;

    /**
     * Screen width read in onCreate and snapped to 1920 or 1280 when close to either. It is the
     * libVLC window width in full screen.
     */
    public static int screenWidth;

    static {
        new LinkedList<>();
    }

    /**
     * Date pattern for dateFormat and dateOnlyFormatter. The formatted date of today is handed to
     * Program.parseProgramZoned as currentDate.
     */
    public static String datePattern = "yyyy-MM-dd";
    /**
     * 24-hour hour:minute pattern used by every time formatter here. Guide times are therefore
     * compared as clock times within one day, which is why the progress code has its own handling
     * for programmes that cross midnight.
     */
    public static String timePattern = "HH:mm";

    public Handler handler2 = new Handler();

    /**
     * Debounced loop that fetches the guide of the playing channel once 700 ms pass after the last
     * playChannel. It is built in the constructor because it calls instance methods.
     */
    public Runnable sampleUpdater;
    /**
     * Debounced loop that fetches the guide of the focused channel once 700 ms pass without a new
     * focus event.
     */
    public Runnable epgSampleUpdater;
    /**
     * Uptime of the last channel focus event; epgSampleUpdater compares against it, so each new
     * focus pushes the fetch back.
     */
    public long epgShowTime;
    /**
     * Uptime of the last playChannel call; sampleUpdater waits until it is more than 700 ms old.
     */
    public long sampleShowTime;
    /**
     * Uptime of the last category focus event; catSampleUpdater loads channels only after 500 ms
     * without a newer one.
     */
    public long catPressTime;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Created in startPlayback and set back to null in releasePlayer. Null means no player exists,
     * which the channel click handler uses to decide whether to start playback again.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Created together with mediaPlayer in startPlayback. releasePlayer returns at once while it
     * is null, so it marks whether there is anything to release.
     */
    public LibVLC libVlc;
    /**
     * True between showFullScreenVideo and exitFullScreenVideo. It makes D-pad up and down switch
     * channels in onKeyDown and makes a channel click leave full screen instead of playing. While
     * it is true, catSampleUpdater and category clicks do not reload the list.
     */
    public boolean fullScreen;
    /**
     * Set when sampleUpdater fires its fetch, which stops its 100 ms repost loop; playChannel
     * clears it when it starts a new loop.
     */
    public boolean sampleHidden;
    /**
     * Stops the epgSampleUpdater repost loop once the fetch has been fired; a channel focus with
     * the indicator hidden clears it and starts a new loop.
     */
    public boolean epgSampleHidden;

    /**
     * Shown while the focused channel's guide fetch is pending. Its visibility tells the focus
     * listener whether a loop is already running, so only one loop is started.
     */
    public ImageView epgSampleImg;

    public View channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public TextView channelFullProgram;
    public TextView currentProgramDateTime;
    public TextView nextProgramName;
    public TextView nextProgramDateTime;

    public TextView channelInfoText;
    public TextView channelsCount;
    public TextView channelsCategory;
    public TextView viewingChannelProgram;
    public TextView viewingChannelDesc;
    public TextView vodDateTime;

    /**
     * Uptime when the info banner was last shown or refreshed; channelInfoHider hides the banner 5
     * s after this.
     */
    public long channelInfoShowTime;
    /**
     * Stops the channelInfoHider polling once the banner is hidden; cleared whenever a new hide
     * loop is started.
     */
    public boolean channelInfoHidden = false;

    /**
     * Copied from AppConfig2.portalKey in onCreate and used as a path segment of the stream URL in
     * playChannel.
     */
    public String username;
    /**
     * Copied from AppConfig2.deviceId in onCreate; the segment after username in the stream URL.
     */
    public String password;
    public DisplayMetrics displayMetrics;
    /**
     * Read from the isTablet boolean resource; it selects the window setup in onCreate.
     */
    public boolean isTablet;
    /**
     * One-shot request to enter full screen on the next playChannel. playChannel resets it to
     * false at its end, even when it was given a null channel.
     */
    public boolean fullScreenOnPlay;
    /**
     * When true, onRestart does not restart playback; onActivityResult clears it for
     * PLAYER_REQUEST_CODE and replays the channel itself.
     */
    public boolean pendingReload;

    /**
     * Range 0 to 100. It shows the focused channel's programme progress from
     * updateEpgProgressWithChannel and also the playing one from updateEpgProgress.
     */
    public SeekBar progressBar;
    /**
     * Range 0 to 100. It tracks only the playing channel: epgUpdater, updateEpgProgress and
     * playChannel write it, and playChannel resets it to 0 on each channel change.
     */
    public SeekBar secondaryProgressBar;
    public LinearLayout forwardBackwardLayout;
    /**
     * Stops catSampleUpdater's repost loop once the load has started; a category focus with
     * sampleImg hidden clears it and starts a new loop.
     */
    public boolean catSampleHidden;

    // Views

    public ImageView sampleImg;
    /**
     * Shown while the playing channel's guide fetch is debounced. Its visibility decides whether
     * playChannel only refreshes the timestamp or starts a new sampleUpdater loop.
     */
    public ImageView playingSampleImg;

    public RelativeLayout videoViewLayout;
    public RearrangeLiveTvCat catList;
    public RearrangeLiveTvChannels channelList;
    public RelativeLayout catListLayout;

    // adapters
    public CategoryRecyclerAdapter catAdapter;
    /**
     * Wraps the channels vector itself. Code that changes channels in place with clear and addAll
     * only needs notifyDataSetChanged, while code that builds a new adapter must set it on
     * channelList again.
     */
    public LiveChannelAdapter channelAdapter;
    /**
     * Created only on non-TV layouts; both guide adapters wrap epgList, so filling that vector and
     * notifying the existing adapter refreshes the list.
     */
    public ShortEpgAdapter shortEpgAdapter;
    /**
     * Created only when HomeActivity.isTvDevice is true. Every caller checks the same condition
     * before notifying, so it never calls the adapter that was not created.
     */
    public ShortEpgTvAdapter shortEpgAdapterTv;

    //  Lists
    public ListView shortEpgList;


    // Variables
    public String selectedCategory;
    /**
     * Remembers the last category id, category name and channel name. onCreate reads them to
     * restore playback and playChannel writes them.
     */
    public RecentChannelStore prefsDb;
    /**
     * Category store keyed by AppConfig2.serverPass; initCategoriesAndChannels reads it and
     * SaveCategoriesTask rewrites it in the new order.
     */
    public CategoryDatabase2 channelDb;
    /**
     * libVLC output width. computeVideoSize sets the windowed value in density-scaled units, and
     * showFullScreenVideo replaces it with screenWidth.
     */
    public int vlcWindowWidth;
    public int vlcWindowHeight;
    /**
     * Category names with an entry in the catptable list, with the serverPass prefix cut off.
     * Categories with these names stay out of the visible list.
     */
    public Vector<String> lockedCategoryNames = new Vector<>();
    /**
     * Categories left out of MediaLists.items because their names are in lockedCategoryNames;
     * SaveCategoriesTask writes them back after the visible ones so rewriting the table keeps
     * them.
     */
    public Vector<CategoryNode> lockedCategories = new Vector<>();
    /**
     * The list shown in channelList. It is changed in place with clear and addAll, never replaced,
     * because channelAdapter and SaveCategoryTask hold this same vector.
     */
    public Vector<LiveChannel> channels = new Vector<>();
    /**
     * Unsorted channels of the last category read by loadChannelsForCategory. searchChannels
     * filters this vector, and showCategoriesAndLoad plays its first entry.
     */
    public Vector<LiveChannel> allChannels;
    /**
     * False until the first category focus event has been seen. The focus that
     * initCategoriesAndChannels causes by selecting position 2 therefore only updates the header
     * text and does not start a load.
     */
    public boolean categoryClicked;
    public boolean categoryLoaded;

    public Handler handler = new Handler();
    /**
     * Replays currentChannel; playChannel removes any pending post of it from handler before it
     * starts another channel.
     */
    public Runnable channelReloader = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Set in onDestroy; clockUpdater and epgUpdater check it before posting themselves again,
     * which ends both loops.
     */
    public boolean destroyed;
    /**
     * When true, the next exitFullScreenVideo does not move the channel list selection back to the
     * playing channel; that call resets it to false.
     */
    public boolean suppressNextSelect = false;
    /**
     * Channel tables keyed as serverPass + "_" + name, including the Favourite and History tables.
     * It is created in initCategoriesAndChannels, so it is still null earlier in onCreate.
     */
    public ChannelDatabase playlistDb;

    /**
     * Position in channels of the playing channel, or -1 before any is chosen. nextChannel and
     * previousChannel step from it and exitFullScreenVideo reselects it.
     */
    public int selectedChannelIndex = -1;
    public LiveChannel currentChannel;
    /**
     * Set only on API 26 and later in onCreate from AppConfig2.timeZone. It is used with localZone
     * by Program.parseProgramZoned.
     */
    public ZoneId serverZone;
    public ZoneId localZone;
    public DateTimeFormatter timeOnlyFormatter;
    public DateTimeFormatter dateOnlyFormatter;

    public boolean inFavourites = false;
    /**
     * Category id of the loaded list. playChannel saves it with the channel name for the next
     * launch.
     */
    public String lastCategoryId;
    /**
     * Name of the loaded category. It blocks recent and history saves for adult categories, and
     * onCreate's restore looks it up in MediaLists.items.
     */
    public String lastCategoryName;
    /**
     * One-based position shown in the "(n / total)" counter.
     */
    public int channelNumber = 0;
    public int channelTotal;

    public boolean firstCategorySelected;
    public LiveChannel firstChannel;

    public LinearLayout rearrangeInfoLayout;
    /**
     * Visible video size last reported by onNewVideoLayout; zero in either dimension blanks the
     * resolution label.
     */
    public int videoTrackWidth = 0, videoTrackHeight = 0;
    public UiModeManager uiModeManager;
    public TextView channelResolution;

    public RelativeLayout topRelativeLayout;
    public Button searchButton;
    public Button favouriteButton;

    /**
     * Turns elapsed and total milliseconds into the 0 to 100 value set on the progress bars.
     */
    public TimeFormatter progressCalculator;
    /**
     * Created on the first guide fetch with RequestQueues.create and reused for every later
     * request.
     */
    public RequestQueue requestQueue;

    /**
     * Debounced category load. A focus event posts this after 100 ms, and it reposts itself every
     * 100 ms until 500 ms pass with no newer focus. Example: focus at 0 ms and again at 300 ms;
     * the ticks at 700 and 800 ms see 400 and 500 ms, which are not over 500, so the load runs at
     * about 900 ms.
     */
    public Runnable catSampleUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - catPressTime > 500) {
                    catSampleHidden = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // In full screen the lists have no focus and the playing list must not
                        // change, so the load is skipped.
                        if (!fullScreen) {
                            categoryLoaded = true;
                            channels.clear();
                            // selectedCategory holds the text of the focused row, set by the focus
                            // listener, so the lookup is by display name.
                            CategoryNode category = MediaLists.findItemByName(selectedCategory);
                            lastCategoryId = category.categoryId;
                            lastCategoryName = category.categoryName;
                            if (category.categoryName != null) {
                                // Favourite and History are stored lists with their own loaders
                                // rather than per-category tables.
                                if (category.categoryName.equals("Favourite")) {
                                    inFavourites = true;
                                    firstCategorySelected = false;
                                    loadFavourites();

                                } else if (category.categoryName.equals("History")) {
                                    inFavourites = false;
                                    firstCategorySelected = true;
                                    loadHistory();
                                } else {
                                    inFavourites = false;
                                    firstCategorySelected = false;
                                    Log.d(TAG, "run: else called...");
                                    // A name containing "adult" or "top xxx", in any case, asks
                                    // for the PIN first. channels was already cleared above, so
                                    // the list stays empty until the right PIN is entered.
                                    if (category.categoryName.toLowerCase().contains("adults") ||
                                            category.categoryName.toLowerCase().contains("adult") ||
                                            category.categoryName.toLowerCase().contains("top xxx")) {
                                        showPinDialog(category);
                                    } else {
                                        // Table key is serverPass, an underscore and the category
                                        // id with spaces removed; an id "12 A" gives serverPass +
                                        // "_12A".
                                        String tableKey = AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                                        // Passing true notifies the adapter and selects the first
                                        // row, because channelAdapter already exists at this
                                        // point.
                                        loadChannelsForCategory(tableKey, true);
                                    }
                                }


                            }
                            try {
                                if (!channels.isEmpty()) {
                                    firstChannel = channels.get(0);
                                }
                            }
                            catch (Exception exception){
                                exception.printStackTrace();
                            }

                            try {
                                // The counter resets to the first row because every loader above
                                // selects position 0.
                                channelTotal = channels.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(1 / " + channelTotal + ")");
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } else {
                    // Reposts only while this loop is still active; once the load has fired,
                    // catSampleHidden is true and any pending run stops here.
                    if (!catSampleHidden) {
                        new Handler().postDelayed(catSampleUpdater, 100);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Shows the time as hour:minute and reposts itself every 20 s until destroyed is set. onCreate
     * writes the first value and posts the first run.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {

                Calendar c1 = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                if (vodDateTime != null) {
                    vodDateTime.setText(format.format(c1.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception exception) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the channel info banner 5 s after channelInfoShowTime, checking once a second.
     * Example: shown at 0 and refreshed by a channel change at 3000 ms; checks at 1000 to 8000 ms
     * see at most 5000 ms, so it hides on the check near 9000 ms.
     */
    public Runnable channelInfoHider = new Runnable() {
        @Override
        public void run() {

            try {
                if (SystemClock.uptimeMillis() - channelInfoShowTime > 5000) {
                    channelInfoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onPlayerIdle();

                } else {
                    // A newer loop started after the banner was hidden clears this flag; an old
                    // loop that sees it set stops here.
                    if (!channelInfoHidden) {
                        new Handler().postDelayed(channelInfoHider, 1000);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * Guide entries behind both guide adapters. Every fetch response clears it and adds at most
     * two programmes, and epgUpdater reads its first entry as the programme to measure.
     */
    public Vector<Program> epgList = new Vector<>();
    public String epgStartText, epgNowText, epgEndText;
    public String currentProgramTitle, currentProgramDesc;
    public String currentProgramTitleShort, currentProgramTime;
    public String nextProgramTitle, nextProgramTime;
    public String currentEpgTitle = null, currentEpgDesc = null;
    public String currentEpgProgram;
    /**
     * Given to Program.parseProgram by the legacy fetches below API 26.
     */
    public SimpleDateFormat shortTimeFormat = new SimpleDateFormat(timePattern);
    /**
     * Formats the current time and parses guide times into Dates. Parsing only hour:minute yields
     * times on one fixed day, so differences between them are in-day clock differences.
     */
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timePattern);
    /**
     * Duration in milliseconds of the programme last measured by epgUpdater.
     */
    public long progressDuration;
    public Calendar epgCalendar;
    public Calendar nowCalendar;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /**
     * Today's date as text in datePattern; each fetch sets it just before the request.
     */
    public String currentDate;

    /**
     * Runs first 3 s after onCreate and then every 8 s until destroyed. It refetches the guide
     * when the first entry's end time equals the current minute, then recomputes that entry's
     * progress into secondaryProgressBar.
     */
    public Runnable epgUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgList != null && !epgList.isEmpty()) {
                    Calendar timeNow = Calendar.getInstance();
                    // Compared as hour:minute text. Example: end "21:30" matches every tick during
                    // 21:30, so up to about eight fetches can be sent in that minute.
                    if (epgList.get(0).endTime.equalsIgnoreCase(epgTimeFormat.format(timeNow.getTime()))) {
                        Log.d(TAG, "run: update please...");
                        // Guide request built from AppConfig2 parts: serverUser, apiPathTertiary,
                        // then portalKey as username, deviceId as password, action get_short_epg,
                        // the stream id and a limit of 50 entries.
                        String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey
                                + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id="
                                + currentChannel.streamId + "&limit=50";
                        // The zoned parser needs java.time, which exists from API 26, so older
                        // devices use the legacy fetch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchPlayingEpg(url, currentChannel);
                        } else {
                            fetchPlayingEpgLegacy(url, currentChannel);
                        }
                    }
                    if (!epgList.isEmpty()) {
                        epgStartText = String.valueOf(epgList.get(0).startTime);
                        epgNowText = epgTimeFormat.format(timeNow.getTime());
                        epgEndText = String.valueOf(epgList.get(0).endTime);
                        // All three texts are needed to parse; an unparsable one throws into the
                        // catch below and leaves the bar unchanged for this tick.
                        if (!epgStartText.isEmpty() && !epgNowText.isEmpty() && !epgEndText.isEmpty()) {
                            Date timeStart = epgTimeFormat.parse(epgStartText);
                            Date timeNowConverted = epgTimeFormat.parse(epgNowText);
                            Date timeEndConverted = epgTimeFormat.parse(epgEndText);
                            int percentage;
                            // Program started before midnight and it is already past midnight
                            if ((epgStartText.contains("PM") || epgStartText.contains("pm"))
                                    && (epgNowText.contains("AM") || epgNowText.contains("am"))) {
                                // In this branch the difference is start minus now, split into
                                // hours, minutes and seconds and then summed again with a day
                                // added, before the value becomes milliseconds.
                                long timeDifference = timeStart.getTime() - timeNowConverted.getTime();
                                int hours = (int) (timeDifference / 3600000L);
                                int minutes = (int) (timeDifference / 60000L) % 60;
                                long seconds = (int) (timeDifference / 1000L) % 60;
                                String difference = hours + ":" + minutes + ":" + seconds;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L;

                                long timeDifference3 = timeEndConverted.getTime() - timeStart.getTime();
                                int hours2 = (int) (timeDifference3 / 3600000L);
                                int minutes2 = (int) (timeDifference3 / 60000L) % 60;
                                long seconds2 = (int) (timeDifference3 / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(hours2)
                                        + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2 + 86400L) * 1000L;

                                long videoCurrentTimeMillis = elapsedSeconds * 1000L;
                                progressDuration = durationMillis;
                                percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, durationMillis);
                            } else {
                                // Same-day case: elapsed is now minus start. Splitting into hours,
                                // minutes and seconds and summing again drops sub-second parts,
                                // which are zero for minute-only times anyway.
                                long timeDifference = timeNowConverted.getTime() - timeStart.getTime();
                                int hours = (int) (timeDifference / 3600000L);
                                int minutes = (int) (timeDifference / 60000L) % 60;
                                long seconds = (int) (timeDifference / 1000L) % 60;
                                String difference = hours + ":" + minutes + ":" + seconds;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                                // Duration is end minus start. Example: 20:00 to 21:30 at 20:45
                                // gives 2,700,000 ms elapsed of 5,400,000 ms, half the span.
                                long timeDifference3 = timeEndConverted.getTime() - timeStart.getTime();
                                int hours2 = (int) (timeDifference3 / 3600000L);
                                int minutes2 = (int) (timeDifference3 / 60000L) % 60;
                                long seconds2 = (int) (timeDifference3 / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(hours2)
                                        + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2) * 1000L;

                                long videoCurrentTimeMillis = elapsedSeconds * 1000L;
                                // A negative duration means the end time is earlier on the clock
                                // than the start, so the programme runs past midnight.
                                if (durationMillis < 0L) {
                                    // Program ends after midnight
                                    Date midnight = epgTimeFormat.parse("24:00");
                                    Date dayStart = epgTimeFormat.parse("00:00");
                                    long untilMidnight = midnight.getTime() - timeStart.getTime();
                                    long wrappedDuration = timeEndConverted.getTime() - dayStart.getTime() + untilMidnight;
                                    progressDuration = wrappedDuration;
                                    percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, wrappedDuration);
                                } else {
                                    progressDuration = durationMillis;
                                    percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, durationMillis);
                                }
                            }
                            // Only the secondary bar is set here; progressBar is left to the fetch
                            // responses.
                            secondaryProgressBar.setProgress(percentage);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Reposted outside the try, so one failed tick does not stop the loop.
            if (!destroyed) {
                new Handler().postDelayed(epgUpdater, 8000);
            }
        }
    };

    /**
     * One listener per activity, set on each new MediaPlayer in startPlayback. It holds the
     * activity through a WeakReference.
     */
    public MediaPlayer.EventListener vlcEventListener = new VlcEventListener(this);

    /**
     * The constructor builds the two 700 ms debounce loops. They share one scheme: a timestamp
     * refreshed by each event, a 100 ms repost, and a flag that ends the loop once the fetch
     * fires.
     */
    public TvBoxVlcTvPlayerActivity() {
        epgSampleUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: a focus at 0 posts the first run at 100 ms; runs repost every 100
                    // ms until uptime minus epgShowTime exceeds 700, so the fetch fires at about
                    // 800 ms.
                    if (SystemClock.uptimeMillis() - epgShowTime > 700) {
                        epgSampleHidden = true;
                        epgSampleImg.setVisibility(View.GONE);
                        try {
                            // Focus can arrive while the list is being reloaded, so an empty or
                            // missing list ends the run without fetching.
                            if (channelList == null || channels == null || channels.isEmpty()) {
                                return;
                            }
                            // Uses the list's selected position when the timer fires, not the
                            // position of the focus event, so the fetch is for the row focus
                            // finally settled on.
                            LiveChannel liveChannel = channels.get(channelList.getSelectedPosition());
                            if (liveChannel == null) {
                                return;
                            }
                            String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey
                                    + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id="
                                    + liveChannel.streamId + "&limit=50";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                fetchFocusedEpg(url, liveChannel);
                            } else {
                                fetchFocusedEpgLegacy(url, liveChannel);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (!epgSampleHidden) {
                        new Handler().postDelayed(epgSampleUpdater, 100);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
        // Fetches the playing channel's guide once 700 ms pass after the last playChannel. Quick
        // zapping therefore sends one request, for the last channel only.
        sampleUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - sampleShowTime > 700) {
                        sampleHidden = true;
                        playingSampleImg.setVisibility(View.GONE);
                        try {
                            // Reads the currentChannel field when the timer fires, so it fetches
                            // for whichever channel playChannel set last.
                            String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey
                                    + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id="
                                    + currentChannel.streamId + "&limit=50";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                fetchPlayingEpg(url, currentChannel);
                            } else {
                                fetchPlayingEpgLegacy(url, currentChannel);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (!sampleHidden) {
                        new Handler().postDelayed(sampleUpdater, 100);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the Favourite table into channels and its names into MediaLists.channelNames, sorts by
     * index and selects the first row. allChannels is not changed, so a later search still filters
     * the previous category.
     */
    public final void loadFavourites() {
        try {

            channels.clear();
            MediaLists.channelNames.clear();
            String tableKey = AppConfig2.serverPass + "_" + "Favourite";
            channels.addAll(playlistDb.getChannels(tableKey));
            MediaLists.channelNames.addAll(playlistDb.getChannelNames(tableKey));

            // Ascending by each channel's stored index, the same order loadChannelsForCategory and
            // restoreFavouriteChannel use.
            Collections.sort(channels, (a, b) -> a.index - b.index);

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();

            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the History table in stored order, with no sort. MediaLists.channelNames is left
     * holding the favourite names.
     */
    public final void loadHistory() {
        try {
            channels.clear();
            String tableKey = AppConfig2.serverPass + "_" + "History";
            Vector<LiveChannel> history = playlistDb.getChannels(tableKey);
            channels.addAll(history);

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();

            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Short EPG of the playing channel (current and next program)
    public final synchronized void fetchPlayingEpg(String url, LiveChannel liveChannel) {
        // synchronized covers only building and queueing the request. The response listener runs
        // later, when Volley delivers it, and writes the shared fields reset just below.
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            // currentDate is today in datePattern; parseProgramZoned receives it with the zones
            // and formatters, which exist only on API 26 and later.
            currentDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());
            // Created on first use so screens that never fetch a guide do not build a queue.
            if (requestQueue == null) {
                requestQueue = RequestQueues.create(this);
            }
            // Cleared before the request so a response with fewer than two entries leaves the
            // missing fields null. The checks below then blank the matching views.
            currentProgramTitle = null;
            currentProgramDesc = null;
            currentProgramTitleShort = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            currentEpgProgram = "";
            // Raw Volley listener types, so the response arrives as Object and is cast to the
            // String that StringRequest produces.
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Expects a JSON object with an epg_listings array; a body without it
                            // throws JSONException, which the catch below prints.
                            JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                            epgList.clear();
                            for (int i = 0; i < listings.length(); i++) {
                                Program program = Program.parseProgramZoned(listings.getJSONObject(i), serverZone, localZone,
                                        epgCalendar, timeOnlyFormatter, currentDate, dateOnlyFormatter);
                                // Array position decides the role: entry 0 is the current
                                // programme and entry 1 the next. The loop stops at the first
                                // parsed entry past position 1, and an entry that fails to parse
                                // leaves its fields null.
                                if (program != null) {
                                    if (i > 1) {
                                        break;
                                    }
                                    epgList.add(program);
                                    if (i == 0) {
                                        currentProgramTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                        currentProgramDesc = program.description;
                                        currentProgramTitleShort = program.title;
                                        currentProgramTime = program.startTime + " - " + program.endTime;
                                        // Writes both bars for the playing programme.
                                        updateEpgProgress(program);
                                    }
                                    if (i == 1) {
                                        nextProgramTitle = program.title;
                                        nextProgramTime = program.startTime + " - " + program.endTime;
                                    }
                                }
                            }
                            // Notifies whichever guide adapter onCreate created for this device
                            // type.
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            // Shows the current programme in the full-screen banner only when both
                            // views and both texts exist. Otherwise it blanks the banner and
                            // resets both bars to 0.
                            if (channelFullProgram != null && currentProgramDateTime != null
                                    && currentProgramTitleShort != null && currentProgramTime != null) {
                                channelFullProgram.setText(currentProgramTitleShort);
                                currentProgramDateTime.setText(currentProgramTime);
                                currentEpgProgram = currentProgramTitleShort;
                            } else {
                                currentEpgProgram = currentProgramTitleShort;
                                channelFullProgram.setText("");
                                currentProgramDateTime.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                                if (secondaryProgressBar != null) {
                                    secondaryProgressBar.setProgress(0);
                                }
                            }
                            // The next-programme line is filled only when entry 1 parsed.
                            if (nextProgramName != null && nextProgramDateTime != null
                                    && nextProgramTitle != null && nextProgramTime != null) {
                                nextProgramName.setText(nextProgramTitle);
                                nextProgramDateTime.setText(nextProgramTime);
                            } else {
                                nextProgramName.setText("");
                                nextProgramDateTime.setText("");
                            }
                            if (viewingChannelProgram != null && currentProgramTitle != null) {
                                viewingChannelProgram.setText(currentProgramTitle);
                            } else {
                                viewingChannelProgram.setText("");
                            }
                            if (viewingChannelDesc != null && currentProgramDesc != null) {
                                viewingChannelDesc.setText(currentProgramDesc);
                            } else {
                                viewingChannelDesc.setText("");
                            }
                            // Stores the current title on the channel object itself. The adapter
                            // is not notified here, so the row shows it on its next rebind.
                            try {
                                if (liveChannel != null && channelAdapter != null) {
                                    liveChannel.extra = currentEpgProgram;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // 4000 ms timeout, zero retries and a backoff multiplier of 1: a slow server gives up
            // after one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            // Skips Volley's cache so each call asks the server for current listings.
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Short EPG of the focused channel in the list
    public final synchronized void fetchFocusedEpg(String url, LiveChannel liveChannel) {
        // Same request flow as fetchPlayingEpg, but for the focused row. It writes the preview
        // fields and progressBar and leaves the full-screen banner and next-programme views
        // untouched.
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = RequestQueues.create(this);
            }
            currentEpgTitle = null;
            currentEpgDesc = null;
            currentEpgProgram = "";
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                            epgList.clear();
                            // An empty listing clears the preview texts, resets progressBar to 0,
                            // refreshes the list and blanks the channel's extra.
                            if (listings.length() == 0) {
                                currentEpgProgram = "";
                                viewingChannelProgram.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                                viewingChannelDesc.setText("");
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                liveChannel.extra = "";
                            } else {
                                // Reads at most entries 0 and 1; only entry 0 sets the preview
                                // title, description and progress.
                                for (int i = 0; i < listings.length() && i <= 1; i++) {
                                    Program program = Program.parseProgramZoned(listings.getJSONObject(i), serverZone, localZone,
                                            epgCalendar, timeOnlyFormatter, currentDate, dateOnlyFormatter);
                                    if (program != null) {
                                        epgList.add(program);
                                        if (i == 0) {
                                            currentEpgTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                            currentEpgDesc = program.description;
                                            currentEpgProgram = program.title;
                                            // Sets progressBar and stores the percentage in the
                                            // channel's order field.
                                            updateEpgProgressWithChannel(program, liveChannel);
                                        }
                                    }
                                }
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                // When entry 0 did not parse, currentEpgTitle is still null, so
                                // the preview and the bar are cleared.
                                if (viewingChannelProgram != null && currentEpgTitle != null) {
                                    viewingChannelProgram.setText(currentEpgTitle);
                                } else {
                                    currentEpgProgram = "";
                                    viewingChannelProgram.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                }
                                if (viewingChannelDesc != null && currentEpgDesc != null) {
                                    viewingChannelDesc.setText(currentEpgDesc);
                                } else {
                                    viewingChannelDesc.setText("");
                                }
                                try {
                                    if (liveChannel != null && channelAdapter != null) {
                                        liveChannel.extra = currentEpgProgram;
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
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
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Below API 26: the same flow as fetchPlayingEpg, but Program.parseProgram reads times with
     * shortTimeFormat and does no zone conversion.
     */
    public final synchronized void fetchPlayingEpgLegacy(String url, LiveChannel liveChannel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = RequestQueues.create(this);
            }
            currentProgramTitle = null;
            currentProgramDesc = null;
            currentProgramTitleShort = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            currentEpgProgram = "";
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        // There is no SDK check inside this response, unlike the zoned variant,
                        // because this path exists for older devices.
                        JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                        epgList.clear();
                        // Same roles as the zoned fetch: entry 0 is current and entry 1 is next,
                        // and the loop breaks at the first parsed entry past position 1.
                        for (int i = 0; i < listings.length(); i++) {
                            Program program = Program.parseProgram(listings.getJSONObject(i), shortTimeFormat);
                            if (program != null) {
                                if (i > 1) {
                                    break;
                                }
                                epgList.add(program);
                                if (i == 0) {
                                    currentProgramTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                    currentProgramDesc = program.description;
                                    currentProgramTitleShort = program.title;
                                    currentProgramTime = program.startTime + " - " + program.endTime;
                                    updateEpgProgress(program);
                                }
                                if (i == 1) {
                                    nextProgramTitle = program.title;
                                    nextProgramTime = program.startTime + " - " + program.endTime;
                                }
                            }
                        }
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            shortEpgAdapterTv.notifyDataSetChanged();
                        } else {
                            shortEpgAdapter.notifyDataSetChanged();
                        }
                        shortEpgList.invalidate();
                        // Same fill-or-blank rules as the zoned fetch, so both API paths leave the
                        // banner in the same state.
                        if (channelFullProgram != null && currentProgramDateTime != null
                                && currentProgramTitleShort != null && currentProgramTime != null) {
                            channelFullProgram.setText(currentProgramTitleShort);
                            currentProgramDateTime.setText(currentProgramTime);
                            currentEpgProgram = currentProgramTitleShort;
                        } else {
                            currentEpgProgram = currentProgramTitleShort;
                            channelFullProgram.setText("");
                            currentProgramDateTime.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            if (secondaryProgressBar != null) {
                                secondaryProgressBar.setProgress(0);
                            }
                        }
                        if (nextProgramName != null && nextProgramDateTime != null
                                && nextProgramTitle != null && nextProgramTime != null) {
                            nextProgramName.setText(nextProgramTitle);
                            nextProgramDateTime.setText(nextProgramTime);
                        } else {
                            nextProgramName.setText("");
                            nextProgramDateTime.setText("");
                        }
                        if (viewingChannelProgram != null && currentProgramTitle != null) {
                            viewingChannelProgram.setText(currentProgramTitle);
                        } else {
                            viewingChannelProgram.setText("");
                        }
                        if (viewingChannelDesc != null && currentProgramDesc != null) {
                            viewingChannelDesc.setText(currentProgramDesc);
                        } else {
                            viewingChannelDesc.setText("");
                        }
                        try {
                            if (liveChannel != null && channelAdapter != null) {
                                liveChannel.extra = currentEpgProgram;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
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
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Below API 26: the same flow as fetchFocusedEpg, with parseProgram and shortTimeFormat in
     * place of the zoned parser.
     */
    public final synchronized void fetchFocusedEpgLegacy(String url, LiveChannel liveChannel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = RequestQueues.create(this);
            }
            currentEpgTitle = null;
            currentEpgDesc = null;
            currentEpgProgram = "";
            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String body = (String) response;
                    try {
                        JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
                        epgList.clear();
                        // Empty listing: the same clearing as the zoned focused fetch.
                        if (listings.length() == 0) {
                            currentEpgProgram = "";
                            viewingChannelProgram.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            viewingChannelDesc.setText("");
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            liveChannel.extra = "";
                        } else {
                            // At most the first two entries; only entry 0 feeds the preview and
                            // updateEpgProgressWithChannel.
                            for (int i = 0; i < listings.length() && i <= 1; i++) {
                                Program program = Program.parseProgram(listings.getJSONObject(i), shortTimeFormat);
                                if (program != null) {
                                    epgList.add(program);
                                    if (i == 0) {
                                        currentEpgTitle = program.startTime + " - " + program.endTime + "     " + program.title;
                                        currentEpgDesc = program.description;
                                        currentEpgProgram = program.title;
                                        updateEpgProgressWithChannel(program, liveChannel);
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            if (viewingChannelProgram != null && currentEpgTitle != null) {
                                viewingChannelProgram.setText(currentEpgTitle);
                            } else {
                                currentEpgProgram = "";
                                viewingChannelProgram.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                            }
                            if (viewingChannelDesc != null && currentEpgDesc != null) {
                                viewingChannelDesc.setText(currentEpgDesc);
                            } else {
                                viewingChannelDesc.setText("");
                            }
                            try {
                                if (liveChannel != null && channelAdapter != null) {
                                    liveChannel.extra = currentEpgProgram;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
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
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reloads favourite names into MediaLists.channelNames. Only an argument equal to "yes",
     * ignoring case, also refreshes the channel list. Passing "no" is for callers whose adapter
     * does not exist yet, and a null argument throws into the catch.
     */
    public final void refreshFavourites(String str) {
        try {
            if (playlistDb != null) {
                String tableKey = AppConfig2.serverPass + "_" + "Favourite";

                MediaLists.channelNames.clear();

                MediaLists.channelNames.addAll(playlistDb.getChannelNames(tableKey));
            }
            if (str.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();

                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup order matters. The layout is chosen first, then views and timers, then
     * initCategoriesAndChannels creates the stores and lists that the restore block below reads.
     * showCategoriesAndLoad runs only when no saved channel is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the isTablet boolean resource.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " "
                + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);
        // TV layouts are chosen by HomeActivity.isTvDevice from the UI mode and screen density;
        // later code repeats this test to pick matching sizes and adapters.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_box_vlc_tv_player_tv);
        } else {
            setContentView(R.layout.activity_tv_box_vlc_tv_player);
        }
        // The tablet path also keeps the screen on, goes full screen and hides the action bar and
        // system bars; other devices only get the fullscreen and keep-screen-on flags.
        if (isTablet) {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable asynchronously into a CustomTarget. The solid
            // setting colour shows while it loads and stays if the load fails.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.live_tv_back))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            topRelativeLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception exception) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            exception.printStackTrace();
        }
        DisplayMetrics displayMetrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
        float density = displayMetrics1.density;

        Log.d(TAG, "metrics density: " + density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Values near common sizes are snapped. Example: 1046 becomes 1080 and 736 becomes 720,
        // while 900 stays 900.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        // Same snapping for width. Example: 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        shortEpgList = (ListView) findViewById(R.id.short_epg);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics1.densityDpi)) {
            shortEpgAdapterTv = new ShortEpgTvAdapter(epgList, this);
            shortEpgList.setAdapter(shortEpgAdapterTv);
        } else {
            shortEpgAdapter = new ShortEpgAdapter(epgList, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }

        // Not focusable, so D-pad moves between the category and channel lists and skips the guide
        // rows.
        shortEpgList.setFocusable(false);

        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);

        catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        //     Top buttons
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            // The buttons start invisible and are handed to TvBoxVlcShowControlsRunnable 1300 ms
            // later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new TvBoxVlcShowControlsRunnable(this), 1300);
            searchButton.setOnClickListener(new TvBoxVlcButtonClickListener(this));
            String favKey = AppConfig2.serverPass + "_" + "Favourite";
            // On a new activity, currentChannel and playlistDb are both still null here, so this
            // label is set later by playChannel instead.
            if (currentChannel != null && playlistDb != null) {

                if (playlistDb.getChannelNames(favKey).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            // The listener gets the Favourite table key so it adds to and removes from the same
            // table this screen reads.
            favouriteButton.setOnClickListener(new TvBoxVlcFavouriteClickListener(this, favKey));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        //    Short EPG program
        viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);

        channelInfoText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCount = (TextView) findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelsCategory = (TextView) findViewById(R.id.channels_category);
        currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);


        nextProgramName = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);

        // Both bars use 0 to 100, matching the percentage from progressCalculator.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);

        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);
        progressCalculator = new TimeFormatter();

        TextView secondForward = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            suppressNextSelect = false;
            pendingReload = false;
            password = AppConfig2.deviceId;
            username = AppConfig2.portalKey;

            inFavourites = false;
            categoryClicked = false;
            // With "no", channelAdapter, which does not exist yet, is not touched.
            refreshFavourites("no");
            // Sets the windowed libVLC size before any player is created.
            computeVideoSize();


            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // Not focusable in windowed mode, so the D-pad stays on the lists; showFullScreenVideo
            // makes it focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video toggles between full screen and windowed mode.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullScreen) {
                        showFullScreenVideo();
                    } else {
                        exitFullScreenVideo();
                    }

                }
            });
            sampleImg = (ImageView) findViewById(R.id.sample_img);
            channelResolution = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);


            try {
                vodDateTime = (TextView) findViewById(R.id.vod_date_time);

                try {
                    Calendar c1 = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    // Shows the clock at once; clockUpdater then refreshes it every 20 s.
                    vodDateTime.setText(format.format(c1.getTime()));
                    new Handler().postDelayed(clockUpdater, 20000);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);
            // ZoneId.of throws on an unknown id, and that would skip everything after it in this
            // try, including the category load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                serverZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                timeOnlyFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateOnlyFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d(TAG, "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + localZone);
            }
            // The first progress tick runs after 3 s, when a guide may already be loaded.
            new Handler().postDelayed(epgUpdater, 3000);

            // Must run before the restore block, because it creates prefsDb, playlistDb, catList,
            // channelList and MediaLists.items.
            initCategoriesAndChannels();

            // A saved category id means a channel was played before and should resume.
            String checkReload = prefsDb.getCategoryId();

            if (checkReload != null && !checkReload.isEmpty()) {
                Log.d(TAG, "onCreate: reload...");

                String lastCatId = prefsDb.getCategoryId();
                String lastCatName = prefsDb.getCategoryName();

                String lastChannelName = prefsDb.getChannelName();

                // If any saved part is missing, onCreate returns here, before
                // showCategoriesAndLoad runs.
                if (lastCatId == null || lastCatId.isEmpty() ||
                        lastCatName == null || lastCatName.isEmpty() ||
                        lastChannelName == null || lastChannelName.isEmpty()) {
                    return;
                }

                Log.d(TAG, "onCreate1: " + lastCatId);
                Log.d(TAG, "onCreate2: " + lastCatName);
                Log.d(TAG, "onCreate4: " + lastChannelName);

                // Favourite has no category table, so restoreFavouriteChannel rebuilds it. It
                // falls back to showCategoriesAndLoad itself.
                if (lastCatName.equalsIgnoreCase("Favourite")) {
                    restoreFavouriteChannel(lastChannelName);
                    return;
                } else {

                    // Loads the saved category only when the list has more than two entries, the
                    // same guard showCategoriesAndLoad uses for position 2. Passing false skips
                    // the adapter, which is created just below.
                    if (MediaLists.items.size() > 2) {
                        String tableKey = AppConfig2.serverPass + "_" + lastCatId.replace(" ", "").trim();
                        loadChannelsForCategory(tableKey, false);
                        lastCategoryId = lastCatId;
                        lastCategoryName = lastCatName;
                    }

                    channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics1.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    int index = -1;
                    if (channels != null) {
                        // Matches the saved channel by exact name; the first match wins.
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).name.equals(lastChannelName)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            Log.d(TAG, "onCreate channel index: " + index);
                            selectedChannelIndex = index;
                            String catName = lastCatName;
                            channelsCategory.setText("" + catName);
                            try {
                                channelNumber = index + 1;
                                channelTotal = channels.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(" + channelNumber + " / " + channelTotal + ")");
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            // Starts at 2, the default category row, and stays 2 when
                            // lastCategoryName matches no entry. That includes the case where the
                            // load above was skipped and lastCategoryName is null.
                            int cIndex = 2;
                            for (int i = 0; i < MediaLists.items.size(); i++) {
                                if (MediaLists.items.get(i).categoryName.equals(lastCategoryName)) {
                                    cIndex = i;
                                    break;
                                }
                            }
                            Log.d(TAG, "onCreate: cat index: " + cIndex);
                            if (cIndex != -1) {
                                catList.setSelectedPosition(cIndex);
                            }
                            LiveChannel channel1 = channels.get(index);
                            if (channel1 != null) {
                                channelList.setSelectedPosition(index);
                                // The restored channel opens straight in full screen.
                                showFullScreenVideo();
                                playChannel(channel1);
                                return;
                            } else {
                                // Load first row...
                                Log.d(TAG, "Fresh Load: 1");
                            }
                        } else {
                            // Load first row...
                            Log.d(TAG, "Fresh Load: 2");
                        }
                    } else {
                        // Load first row...
                        Log.d(TAG, "Fresh Load: 3");
                    }
                }
            } else {
                // Load first row...
                Log.d(TAG, "Fresh Load: 5");
            }
            // Reached on a first launch and whenever the saved channel could not be found.
            showCategoriesAndLoad();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Expands the surface and its container to fill the parent and takes focus from both lists. It
     * sizes the libVLC window to the snapped screen size and shows the info banner with a new hide
     * timer.
     */
    public void showFullScreenVideo() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.alignWithParent = true;
        videoLayoutParams.leftMargin = 0;
        videoLayoutParams.topMargin = 0;
        videoLayoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoLayoutParams);

        // With both lists unfocusable, D-pad keys reach onKeyDown, which switches channels in full
        // screen.
        catList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        try {
            // Full screen uses the snapped screen size rather than the layout size.
            vlcWindowWidth = screenWidth;
            vlcWindowHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A running player is resized here; a player created later picks up the same size in
        // startPlayback.
        if (mediaPlayer != null) {
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(vlcWindowWidth, vlcWindowHeight);
            }
        }

        // If the banner is already showing, only its timestamp is pushed forward; otherwise a new
        // hider loop starts and the banner is shown.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            channelInfoShowTime = SystemClock.uptimeMillis();
        } else {
            channelInfoHidden = false;
            new Handler().postDelayed(channelInfoHider, 1000);
            channelInfoShowTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    /**
     * Creates the three stores and collects locked category names. It wires click, long-click,
     * focus and key listeners for both lists, then fills MediaLists.items sorted by position with
     * the locked categories left out.
     */
    public final void initCategoriesAndChannels() {
        try {
            prefsDb = new RecentChannelStore(this);
            channelDb = new CategoryDatabase2(this);
            playlistDb = new ChannelDatabase(this);

            lockedCategoryNames.clear();
            lockedCategories.clear();
            MediaLists.items.clear();
            channels.clear();
            selectedCategory = "";


            PlayerCategoryDatabase dbHelper = new PlayerCategoryDatabase(TvBoxVlcTvPlayerActivity.this);
            // Table names starting with serverPass have that prefix cut off and are compared with
            // category names. Example: with serverPass "abc", "abcSports" gives "Sports".
            Vector<String> tables = dbHelper.getTvCategories("catptable");
            if (!tables.isEmpty()) {
                for (String table : tables) {
                    if (table.startsWith(AppConfig2.serverPass)) {
                        String trimmedTable = table.substring(AppConfig2.serverPass.length());
                        lockedCategoryNames.add(trimmedTable);
                    }
                }
            }
            catList = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            catList.setNumColumns(1);
            channelList = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            // A long press on a category starts rearrange mode for the category list.
            ItemClickSupport.get(catList).itemLongClickListener = (parent, position, view) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableCategoryRearrange();
                return true;
            };

            // A click in rearrange mode ends it and saves the order. Otherwise it loads the
            // clicked category at once, skipping the focus debounce, by the same rules as
            // catSampleUpdater.
            ItemClickSupport.get(catList).itemClickListener = (parent, position, view) -> {
                if (catList.isReArrangeMode()) {
                    disableCategoryRearrange();
                } else {
                    try {
                        if (!fullScreen) {

                            // The category name is read from the clicked row's text view, then
                            // looked up by that name.
                            if (view != null) {
                                TextView catName = (TextView) view.findViewById(R.id.cat_name);
                                if (catName != null && channelsCategory != null) {
                                    channelsCategory.setText("" + catName.getText().toString());
                                    selectedCategory = catName.getText().toString();
                                }
                            }

                            channels.clear();
                            CategoryNode category = MediaLists.findItemByName(selectedCategory);
                            lastCategoryId = category.categoryId;
                            lastCategoryName = category.categoryName;
                            if (category.categoryName != null) {
                                if (category.categoryName.equals("Favourite")) {
                                    inFavourites = true;
                                    loadFavourites();

                                } else if (category.categoryName.equals("History")) {
                                    inFavourites = false;
                                    loadHistory();
                                } else {
                                    inFavourites = false;
                                    Log.d(TAG, "run: else called...");
                                    if (category.categoryName.toLowerCase().contains("adults") ||
                                            category.categoryName.toLowerCase().contains("adult") ||
                                            category.categoryName.toLowerCase().contains("top xxx")) {
                                        showPinDialog(category);
                                    } else {
                                        String tableKey = AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                                        loadChannelsForCategory(tableKey, true);
                                    }
                                }


                            }
                            try {
                                if (!channels.isEmpty()) {
                                    LiveChannel first = channels.get(0);
                                }
                            }
                            catch (Exception exception){
                                exception.printStackTrace();
                            }

                            try {
                                channelTotal = channels.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(1 / " + channelTotal + ")");
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Focus updates the header text and selectedCategory, then starts or extends the
            // debounced load. It does not load on the first focus event.
            ItemClickSupport.get(catList).itemFocusListener = (parent, position, view, hasFocus) -> {
                if (hasFocus) {
                    try {

                        Log.d(TAG, "categoryItemSelected: " + position);
                        TextView catName = (TextView) view.findViewById(R.id.cat_name);
                        if (catName != null && channelsCategory != null) {
                            channelsCategory.setText("" + catName.getText().toString());
                            selectedCategory = catName.getText().toString();
                        }
                        // If sampleImg is visible, a loop is already running and only its
                        // timestamp moves; otherwise a new loop starts.
                        if (categoryClicked) {
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                catPressTime = SystemClock.uptimeMillis();
                            } else {
                                catSampleHidden = false;
                                new Handler().postDelayed(catSampleUpdater, 100);
                                catPressTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }

                        categoryClicked = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // A long press on a channel starts rearrange mode for the channel list.
            ItemClickSupport.get(channelList).itemLongClickListener = (parent, position, view) -> {
                Toast.makeText(this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableChannelRearrange();
                return true;
            };

            // A click in rearrange mode ends it and saves. In full screen it returns to the
            // windowed view. Otherwise it plays the clicked channel, or resumes it if it is
            // already current.
            ItemClickSupport.get(channelList).itemClickListener = (parent, position, view) -> {
                if (channelList.isReArrangeMode()) {
                    disableChannelRearrange();
                } else {
                    try {
                        if (fullScreen) {
                            exitFullScreenVideo();
                        } else {
                            LiveChannel liveChannel = channels.get(position);
                            selectedChannelIndex = position;
                            // Treated as the same channel when the numbers match ignoring case and
                            // the current name contains the clicked name, or when the names are
                            // equal ignoring case. Example: current "News HD" number 5 and clicked
                            // "news" number 5 count as the same.
                            if (liveChannel != null && ((currentChannel != null && (
                                    (currentChannel.num != null && currentChannel.num.equalsIgnoreCase(liveChannel.num) && currentChannel.name.toLowerCase().contains(liveChannel.name.toLowerCase())) ||
                                            currentChannel.name.equalsIgnoreCase(liveChannel.name))
                            ))) {
                                // For the same channel: no player starts it again, a playing
                                // player goes full screen, and a stopped or paused player resumes.
                                if (mediaPlayer == null) {
                                    // the player was released; start the channel again
                                    playChannel(liveChannel);
                                } else if (mediaPlayer.isPlaying()) {
                                    showFullScreenVideo();
                                } else {
                                    mediaPlayer.play();
                                }

                            } else {
                                playChannel(channels.get(position));
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };

            // Focus updates the "(n / total)" counter and the name line, and starts or extends the
            // 700 ms debounce for the focused channel's guide.
            ItemClickSupport.get(channelList).itemFocusListener = (parent, position, view, hasFocus) -> {
                if (hasFocus) {
                    try {
                        LiveChannel liveChannel = channels.get(position);
                        try {
                            channelNumber = position + 1;
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelNumber + " / " + channelTotal + ")");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        channelInfoText.setText(liveChannel.num + ". " + liveChannel.name);
                        if (epgSampleImg.getVisibility() == View.VISIBLE) {
                            epgShowTime = SystemClock.uptimeMillis();
                        } else {
                            epgSampleHidden = false;
                            new Handler().postDelayed(epgSampleUpdater, 100);
                            epgShowTime = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // Categories come from the store for this serverPass; names found in
            // lockedCategoryNames go to lockedCategories instead of the visible list.
            Vector<CategoryNode> allCategories = channelDb.getCategories(AppConfig2.serverPass);

            for (CategoryNode category : allCategories) {
                if (category != null && lockedCategoryNames.contains(category.categoryName)) {
                    lockedCategories.add(category);
                } else {
                    MediaLists.items.add(category);
                }
            }
            // Ascending by stored position; SaveCategoriesTask writes the rearranged order back.
            Collections.sort(MediaLists.items, (a1, b) -> a1.position - b.position);

            catAdapter = new CategoryRecyclerAdapter(this, MediaLists.items, uiModeManager, displayMetrics.densityDpi);
            catList.setAdapter(catAdapter);
            catList.requestFocus();
            // Position 2 is the default category, the same one showCategoriesAndLoad loads.
            catList.setSelectedPosition(2);

            // D-pad left that the channel list does not use toggles the category panel with a
            // slide animation. It returns false, so the event still goes on to other handlers.
            channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (!fullScreen) {
                                if (catListLayout.getVisibility() == View.VISIBLE) {
                                    catListLayout.setVisibility(View.GONE);
                                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_down);

                                    catListLayout.startAnimation(bottomDown);
                                } else {
                                    catListLayout.setVisibility(View.VISIBLE);
                                    Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.bottom_up);

                                    catListLayout.startAnimation(bottomUp);
                                    catList.requestFocus();
                                }
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    return false;
                }
            });


            // D-pad right or left that the category list does not use hides the panel and moves
            // focus to the first channel row.
            catList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // For right only, the top buttons are made unfocusable for 500 ms so
                            // the focus move lands on the channel list.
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
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.bottom_down);

                            catListLayout.startAnimation(bottomDown);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.bottom_down);

                            catListLayout.startAnimation(bottomDown);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the category panel and loads the category at position 2. It builds a new channel
     * adapter, reveals the channel list after 1500 ms and plays the first channel of that
     * category.
     */
    public final void showCategoriesAndLoad() {
        try {
            catListLayout.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(bottomUp);


            // Needs at least three categories. With two or fewer, nothing loads and allChannels is
            // left as it was.
            if (MediaLists.items.size() > 2) {
                String tableKey = AppConfig2.serverPass + "_" + MediaLists.items.get(2).categoryId.replace(" ", "").trim();
                loadChannelsForCategory(tableKey, false);

                lastCategoryId = MediaLists.items.get(2).categoryId;
                lastCategoryName = MediaLists.items.get(2).categoryName;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            // Hidden now and made visible by the 1500 ms post above.
            channelList.setVisibility(View.INVISIBLE);
            try {
                if (channels != null && !channels.isEmpty()) {
                    channelTotal = channels.size();
                    if (channelsCount != null) {
                        channelsCount.setText("(1 / " + channelTotal + ")");
                    }
                    channelInfoText.setText(channels.get(0).num + ". " + channels.get(0).name);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // allChannels is the unsorted table order while channels is sorted by index, so the
            // channel played here can differ from the first row shown.
            if (allChannels != null && !allChannels.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(allChannels.get(0));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds the Favourite list sorted by index, finds the saved channel by exact name, selects
     * category row 0 and plays the channel full screen. If the list is empty or the name is
     * missing, it falls back to showCategoriesAndLoad.
     */
    public final void restoreFavouriteChannel(String lastChannelName) {
        try {
            inFavourites = true;
            // Favourite is not a stored category, so it is recorded with id "0" for the next save.
            lastCategoryId = "0";
            lastCategoryName = "Favourite";
            channelsCategory.setText("Favourite");
            if (playlistDb != null) {
                channels.clear();
                MediaLists.channelNames.clear();
                String tableKey = AppConfig2.serverPass + "_" + "Favourite";
                channels.addAll(playlistDb.getChannels(tableKey));
                MediaLists.channelNames.addAll(playlistDb.getChannelNames(tableKey));
                Collections.sort(channels, (a, b) -> a.index - b.index);

                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);


                    int index = -1;

                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(lastChannelName)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        selectedChannelIndex = index;
                        // Row 0 is selected for Favourite; the other restore path looks the
                        // category up by name instead.
                        catList.setSelectedPosition(0);
                        LiveChannel channel1 = channels.get(index);
                        if (channel1 != null) {
                            channelList.setSelectedPosition(index);
                            showFullScreenVideo();
                            playChannel(channel1);
                            try {
                                channelNumber = index + 1;
                                channelTotal = channels.size();
                                if (channelsCount != null) {
                                    channelsCount.setText("(" + channelNumber + " / " + channelTotal + ")");
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            return;
                        } else {
                            // Load first row...
                            Log.d(TAG, "Fav Fresh Load: 1");
                        }
                    } else {
                        // Load first row...
                        Log.d(TAG, "Fav Fresh Load: 2");
                    }
                } else {
                    // Load first row...
                    Log.d(TAG, "Fav Fresh Load: 2");
                }
            } else {
                // Load first row...
                Log.d(TAG, "Fav Fresh Load: 5");
            }
            showCategoriesAndLoad();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Plays the next row of channels. On the last row it replays currentChannel instead of
     * wrapping; in full screen it also shows or extends the info banner.
     */
    public void nextChannel() {
        try {
            LiveChannel liveChannel;
            // Example: with 10 channels and selectedChannelIndex 9, 10 is not below 10, so the
            // index stays and the current channel restarts.
            if (selectedChannelIndex + 1 < channels.size()) {
                selectedChannelIndex = selectedChannelIndex + 1;
                liveChannel = channels.get(selectedChannelIndex);
            } else {
                liveChannel = currentChannel;
            }
            playChannel(liveChannel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoShowTime = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(channelInfoHider, 1000);
                    channelInfoShowTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field, which is assigned only after the stream request has
     * started. The method saves the recent entry and starts URL resolution. It then starts the
     * guide debounce, records history, updates the favourite label and fills the banner.
     */
    public void playChannel(LiveChannel currentChannel) {
        if (currentChannel != null) {
            if (secondaryProgressBar != null) {
                secondaryProgressBar.setProgress(0);
            }
            // Removes any pending channelReloader post so it cannot replay the previous channel
            // after this one starts.
            handler.removeCallbacks(channelReloader);
            String channelName = currentChannel.name;
            try {
                // The recent channel is saved only for non-adult categories, as
                // isAdultCategoryName defines them.
                if (prefsDb != null && lastCategoryId != null && lastCategoryName != null && channelName != null
                        && !isAdultCategoryName(lastCategoryName)) {
                    Log.d(TAG, "savePlayerChannelAndCatInfoToDB: " + lastCategoryId + " " + lastCategoryName + " " + channelName);
                    prefsDb.saveRecentChannel(lastCategoryId, lastCategoryName, channelName);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            String streamId = currentChannel.streamId;
            // Stream URL is serverHost, then username, password and stream id as path segments.
            // Example: stream id 123 gives serverHost + "/" + username + "/" + password + "/123".
            String url = AppConfig2.serverHost + "/" + username + "/" + password + "/" + streamId;
            // Set before the resolver starts. The resolver's UI-thread step plays only if this
            // still equals its URL, so when channels change quickly, results for earlier channels
            // are dropped.
            requestedStreamUrl = url;
            new Thread(new StreamUrlResolver(this, url)).start();
            Log.d("Bala", "ijkVideoView Actually Starts ");

            this.currentChannel = currentChannel;
            try {
                // If the indicator is already visible, a sampleUpdater loop is running and only
                // its timestamp moves.
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    sampleShowTime = SystemClock.uptimeMillis();
                } else {
                    sampleHidden = false;
                    new Handler().postDelayed(sampleUpdater, 100);
                    sampleShowTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Saving History Channels...
            try {
                // History is skipped for categories whose names contain "adult" or "top xxx", a
                // shorter list than isAdultCategoryName, and for channels whose name is already in
                // the table.
                String tableKey = AppConfig2.serverPass + "_" + "History";
                if (this.currentChannel != null && playlistDb != null
                        && (lastCategoryName == null || (!lastCategoryName.toLowerCase().contains("adult")
                        && !lastCategoryName.toLowerCase().contains("top xxx"))) &&
                        !playlistDb.getChannelNames(tableKey).contains(this.currentChannel.name)) {
                    playlistDb.insertChannelCapped(this.currentChannel, tableKey);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Favourite button text depends on whether the channel is a favourite
            try {
                // The button offers removal when the channel's name is in the Favourite table and
                // adding otherwise.
                String favKey = AppConfig2.serverPass + "_" + "Favourite";
                if (this.currentChannel != null && playlistDb != null) {

                    if (playlistDb.getChannelNames(favKey).contains(this.currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            channelFullName.setText(currentChannel.num + ". " + currentChannel.name);

            try {
                // An empty icon URL shows the placeholder; otherwise Glide loads the icon and uses
                // the placeholder while loading and on error.
                if (currentChannel.streamIcon.isEmpty()) {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelFullLogo);
                } else {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                            .load(currentChannel.streamIcon)
                            .placeholder(R.drawable.placefinal2))
                            .error(R.drawable.placefinal2))
                            .into(channelFullLogo);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (fullScreenOnPlay) {
                showFullScreenVideo();
            }

            Log.d("Bala", "at the end of play NewLiveChannels ");
        }
        // Cleared on every call, so a request for full screen lasts only one playChannel.
        fullScreenOnPlay = false;
    }

    /**
     * Case-insensitive substring test for "adult", "xxx", "porn" or "18+". Example: "Movies 18+"
     * matches.
     */
    private boolean isAdultCategoryName(String name) {
        String lower = name.toLowerCase();
        return lower.contains("adult") || lower.contains("xxx") || lower.contains("porn") || lower.contains("18+");
    }

    /**
     * Filters allChannels by case-insensitive substring into channels, keeping allChannels' order.
     * An empty text changes nothing; a null allChannels throws after channels has been cleared,
     * and the catch leaves the list empty.
     */
    public final void searchChannels(String text) {
        try {
            if (text.length() != 0) {
                channels.clear();
                for (LiveChannel liveChannel : allChannels) {
                    if (liveChannel.name.toLowerCase().contains(text.toLowerCase())) {
                        channels.add(liveChannel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Computes the same elapsed-over-duration percentage as epgUpdater for a focused channel's
     * programme. It sets progressBar and stores the result in the channel's order field. The
     * after-midnight branch returns before order is set.
     */
    public final void updateEpgProgressWithChannel(Program program, LiveChannel liveChannel) {
        if (program != null && liveChannel != null) {
            try {
                Calendar timeNow = Calendar.getInstance();
                epgStartText = String.valueOf(program.startTime);
                epgNowText = epgTimeFormat.format(timeNow.getTime());
                epgEndText = String.valueOf(program.endTime);

                Date timeStart = epgTimeFormat.parse(epgStartText);
                Date timeNowConverted = epgTimeFormat.parse(epgNowText);
                Date timeEndConverted = epgTimeFormat.parse(epgEndText);
                // Program started before midnight and it is already past midnight
                if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (epgNowText.contains("AM") || epgNowText.contains("am"))) {
                    long timeDifference = timeStart.getTime() - timeNowConverted.getTime();
                    int hours = (int) (timeDifference / 3600000L);
                    int minutes = (int) (timeDifference / 60000L) % 60;
                    long seconds = (int) (timeDifference / 1000L) % 60;
                    String difference = hours + ":" + minutes + ":" + seconds;
                    long timeDifference2 = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes)
                            + seconds + 86400L;

                    long timeDifference3 = timeEndConverted.getTime() - timeStart.getTime();
                    int hours2 = (int) (timeDifference3 / 3600000L);
                    int minutes2 = (int) (timeDifference3 / 60000L) % 60;
                    long seconds2 = (int) (timeDifference3 / 1000L) % 60;
                    long durationMillis = (TimeUnit.HOURS.toSeconds(hours2)
                            + TimeUnit.MINUTES.toSeconds(minutes2)
                            + seconds2 + 86400L) * 1000L;

                    long videoCurrentTimeMillis = timeDifference2 * 1000L;
                    int percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, durationMillis);
                    progressBar.setProgress(percentage);
                    return;
                }
                long timeDifference = timeNowConverted.getTime() - timeStart.getTime();
                int hours = (int) (timeDifference / 3600000L);
                int minutes = (int) (timeDifference / 60000L) % 60;
                long seconds = (int) (timeDifference / 1000L) % 60;
                String difference = hours + ":" + minutes + ":" + seconds;
                long timeDifference2 = TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes)
                        + seconds;

                long timeDifference3 = timeEndConverted.getTime() - timeStart.getTime();
                int hours2 = (int) (timeDifference3 / 3600000L);
                int minutes2 = (int) (timeDifference3 / 60000L) % 60;
                long seconds2 = (int) (timeDifference3 / 1000L) % 60;
                long durationMillis = (TimeUnit.HOURS.toSeconds(hours2)
                        + TimeUnit.MINUTES.toSeconds(minutes2)
                        + seconds2) * 1000L;

                long videoCurrentTimeMillis = timeDifference2 * 1000L;
                int percentage;
                // A negative duration means the programme ends after midnight; the span is the
                // time to "24:00" plus the time after "00:00".
                if (durationMillis < 0L) {
                    // Program ends after midnight
                    Date midnight = epgTimeFormat.parse("24:00");
                    Date dayStart = epgTimeFormat.parse("00:00");
                    long untilMidnight = midnight.getTime() - timeStart.getTime();
                    long wrappedDuration = timeEndConverted.getTime() - dayStart.getTime() + untilMidnight;
                    percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, wrappedDuration);
                } else {
                    percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, durationMillis);
                }
                progressBar.setProgress(percentage);
                // The percentage kept on the channel object for later reads.
                liveChannel.order = percentage;
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }


    }

    /**
     * Reads a category table into allChannels and copies it into channels sorted by index. Pass
     * true only when channelAdapter is already attached, since that path notifies it and selects
     * the first row. A null read leaves channels unchanged but sets allChannels to null.
     */
    public final void loadChannelsForCategory(String tableKey, boolean changeCategoryData) {
        try {

            if (playlistDb != null) {

                allChannels = playlistDb.getChannels(tableKey);

                if (allChannels != null) {
                    channels.clear();
                    channels.addAll(allChannels);

                    Collections.sort(channels, (a, b) -> a.index - b.index);

                    if (changeCategoryData) {
                        channelAdapter.notifyDataSetChanged();

                        channelList.invalidate();

                        channelList.setSelectedPosition(0);
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same percentage rules as epgUpdater for the playing programme; it writes progressBar in each
     * branch and secondaryProgressBar at the end.
     */
    public final void updateEpgProgress(Program program) {
        if (program != null) {
            try {
                Calendar timeNow = Calendar.getInstance();
                epgStartText = String.valueOf(program.startTime);
                epgNowText = epgTimeFormat.format(timeNow.getTime());
                epgEndText = String.valueOf(program.endTime);

                Date timeStart = epgTimeFormat.parse(epgStartText);
                Date timeNowConverted = epgTimeFormat.parse(epgNowText);
                Date timeEndConverted = epgTimeFormat.parse(epgEndText);
                int percentage;
                // Program started before midnight and it is already past midnight
                if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (epgNowText.contains("AM") || epgNowText.contains("am"))) {
                    long timeDifference = timeStart.getTime() - timeNowConverted.getTime();
                    int hours = (int) (timeDifference / 3600000L);
                    int minutes = (int) (timeDifference / 60000L) % 60;
                    long seconds = (int) (timeDifference / 1000L) % 60;
                    String difference = hours + ":" + minutes + ":" + seconds;
                    long timeDifference2 = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes)
                            + seconds + 86400L;

                    long timeDifference3 = timeEndConverted.getTime() - timeStart.getTime();
                    int hours2 = (int) (timeDifference3 / 3600000L);
                    int minutes2 = (int) (timeDifference3 / 60000L) % 60;
                    long seconds2 = (int) (timeDifference3 / 1000L) % 60;
                    long durationMillis = (TimeUnit.HOURS.toSeconds(hours2)
                            + TimeUnit.MINUTES.toSeconds(minutes2)
                            + seconds2 + 86400L) * 1000L;

                    long videoCurrentTimeMillis = timeDifference2 * 1000L;
                    percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, durationMillis);
                    progressBar.setProgress(percentage);
                } else {
                    long timeDifference = timeNowConverted.getTime() - timeStart.getTime();
                    int hours = (int) (timeDifference / 3600000L);
                    int minutes = (int) (timeDifference / 60000L) % 60;
                    long seconds = (int) (timeDifference / 1000L) % 60;
                    String difference = hours + ":" + minutes + ":" + seconds;
                    long timeDifference2 = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes)
                            + seconds;

                    long timeDifference3 = timeEndConverted.getTime() - timeStart.getTime();
                    int hours2 = (int) (timeDifference3 / 3600000L);
                    int minutes2 = (int) (timeDifference3 / 60000L) % 60;
                    long seconds2 = (int) (timeDifference3 / 1000L) % 60;
                    long durationMillis = (TimeUnit.HOURS.toSeconds(hours2)
                            + TimeUnit.MINUTES.toSeconds(minutes2)
                            + seconds2) * 1000L;

                    long videoCurrentTimeMillis = timeDifference2 * 1000L;
                    if (durationMillis < 0L) {
                        // Program ends after midnight
                        Date midnight = epgTimeFormat.parse("24:00");
                        Date dayStart = epgTimeFormat.parse("00:00");
                        long untilMidnight = midnight.getTime() - timeStart.getTime();
                        long wrappedDuration = timeEndConverted.getTime() - dayStart.getTime() + untilMidnight;
                        percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, wrappedDuration);
                        progressBar.setProgress(percentage);
                    } else {
                        percentage = progressCalculator.progressPercent(videoCurrentTimeMillis, durationMillis);
                        progressBar.setProgress(percentage);
                    }
                }
                secondaryProgressBar.setProgress(percentage);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }


    }

    /**
     * Plays the previous row; at row 0, or before any row was chosen (-1), it replays
     * currentChannel. In full screen it also shows or extends the info banner.
     */
    public void previousChannel() {
        try {
            LiveChannel liveChannel;

            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex = selectedChannelIndex - 1;
                liveChannel = channels.get(selectedChannelIndex);
            } else {
                liveChannel = currentChannel;
            }
            playChannel(liveChannel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoShowTime = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(channelInfoHider, 1000);
                    channelInfoShowTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A result for PLAYER_REQUEST_CODE clears pendingReload and replays the current channel; other
     * request codes only reach super.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        if (req == PLAYER_REQUEST_CODE) {
            pendingReload = false;
            playChannel(currentChannel);
        }
    }

    public static final int PLAYER_REQUEST_CODE = 12219;

    /**
     * The player is released whenever the activity leaves the foreground; onRestart builds a new
     * one.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            releasePlayer();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Playback restarts only here, after the activity was stopped, and only when no reload is
     * pending. onResume does not restart it.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!pendingReload) {
            if (currentChannel != null)
                playChannel(currentChannel);
            Log.d(TAG, "onRestart: called");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    public final void onPlayerIdle() {
    }

    /**
     * Receives events from the current MediaPlayer. Playing fills the resolution label, EndReached
     * releases the player, and EncounteredError shows a short stream error message.
     */
    public class VlcEventListener implements MediaPlayer.EventListener {
        public WeakReference<TvBoxVlcTvPlayerActivity> activityRef;

        public VlcEventListener(TvBoxVlcTvPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // The weak reference can be cleared; the activity is read only in the EndReached and
            // EncounteredError cases.
            TvBoxVlcTvPlayerActivity activity = this.activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // Reads the current video track's size into the label; a null track blanks
                        // it.
                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {
                            int width = videoTrack.width;
                            int height = videoTrack.height;
                            Log.d(TAG, "ssf: sdfa" + videoTrack.width);
                            channelResolution.setText(width + " x " + height);
                        } else {
                            channelResolution.setText("");
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;

                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;

                case MediaPlayer.Event.EncounteredError:
                    onPlayerIdle();
                    Toast.makeText(activity,
                            getResources().getString(R.string.stream_error),
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The unresolved URL of the latest playChannel; StreamUrlResolver compares against it on the
     * main thread.
     */
    private String requestedStreamUrl;

    /**
     * Runs on its own thread because resolveRedirectUrl makes a network call. It hands the result
     * to the main thread, which starts playback only if this request is still the latest.
     */
    public class StreamUrlResolver implements Runnable {
        public TvBoxVlcTvPlayerActivity activity;
        public String url;

        public StreamUrlResolver(TvBoxVlcTvPlayerActivity activity1, String url1) {
            activity = activity1;
            url = url1;
        }

        @Override
        public void run() {
            String resolved = resolveRedirectUrl(url);
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The check uses the URL as requested, not the resolved one, matching
                            // what playChannel stored.
                            if (url.equals(requestedStreamUrl)) {
                                startPlayback(resolved);
                            }
                        }
                    });
        }
    }

    /**
     * Saves the rearranged channel order. Both field initialisers run when the task is created on
     * the main thread, so the background step works on copies of channels and allChannels.
     */
    public class SaveCategoryTask extends AsyncTask<String, Void, String> {

        public String tableKey = "";
        private final Vector<LiveChannel> shownChannels = new Vector<>(channels);
        private final Vector<LiveChannel> listedChannels = allChannels != null ? new Vector<LiveChannel>(allChannels) : new Vector<LiveChannel>();

        @Override
        protected String doInBackground(String... params) {
            try {
                // Checks the live channels and selectedCategory, while the writes use the
                // snapshots.
                if (playlistDb != null && channels != null && !channels.isEmpty() && selectedCategory != null) {
                    CategoryNode category = MediaLists.findItemByName(selectedCategory);
                    if (category != null && category.categoryName != null) {
                        if (category.categoryName.equals("Favourite")) {
                            tableKey = AppConfig2.serverPass + "_" + "Favourite";
                        } else if (category.categoryName.equals("History")) {
                            tableKey = AppConfig2.serverPass + "_" + "History";
                        } else {
                            tableKey = AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim();
                        }

                        // keep the channels a search left out of the list
                        for (LiveChannel liveChannel : listedChannels) {
                            if (!shownChannels.contains(liveChannel)) {
                                shownChannels.add(liveChannel);
                            }
                        }
                        // The table is cleared and then filled with the merged list in the new
                        // order.
                        playlistDb.clearTable(tableKey);

                        playlistDb.insertChannels(shownChannels, tableKey);
                        // Records the table key mapped to the trimmed category id in the
                        // SortManagementPref preferences after each save.
                        final SharedPreferences getPrefs = getSharedPreferences("SortManagementPref",
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = getPrefs.edit();
                        editor1.putString(AppConfig2.serverPass + "_" + category.categoryId.replace(" ", "").trim(),
                                category.categoryId.replace(" ", "").trim());
                        editor1.apply();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Rewrites the category table for serverPass: the visible categories in their current order
     * first, then the locked ones. Rewriting this way keeps the locked categories in the table.
     */
    public class SaveCategoriesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                if (channelDb != null && MediaLists.items != null && !MediaLists.items.isEmpty()) {
                    channelDb.clearTable(AppConfig2.serverPass);
                    channelDb.insertCategories(MediaLists.items, AppConfig2.serverPass);
                }
                if (channelDb != null && lockedCategories != null && !lockedCategories.isEmpty()) {
                    channelDb.insertCategories(lockedCategories, AppConfig2.serverPass);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public String resolveRedirectUrl(String url) {
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            // Sends a fixed User-Agent header on this request.
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            Log.v(TAG, " - Status: " + status);
            String location = url;
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    // normal status
                    break;

                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER: {
                    // follow redirect
                    String header = conn.getHeaderField("Location");
                    location = header.startsWith("/")
                            ? aURL.getProtocol() + "://" + aURL.getAuthority() + header
                            : header;
                    break;
                }

                default:
                    break;
            }
            conn.disconnect();
            url = location;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Shows a PIN dialog for a locked category. The OK button ignores an empty field. A PIN equal
     * to AppConfig2.pinCode loads the category's table and closes the dialog; a wrong PIN shows a
     * message and leaves the dialog open. Cancel closes it with the list still empty.
     */
    public void showPinDialog(CategoryNode node) {
        try {
            final Dialog pinDialog = new Dialog(this);
            View myView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText pinField = (EditText) myView.findViewById(R.id.lock_et);
            Button okButton = (Button) myView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) myView.findViewById(R.id.lock_cancel_button);

            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pinDialog.setContentView(myView);

            try {
                pinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pinField.getText().toString().equals("")
                                    || pinField.getText().toString().isEmpty()) {
                                Toast.makeText(TvBoxVlcTvPlayerActivity.this,
                                        getResources().getString(R.string.field_cannot_empty),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (pinField.getText().toString().equals(AppConfig2.pinCode)) {
                                    String tableKey = AppConfig2.serverPass + "_" + node.categoryId.replace(" ", "").trim();
                                    loadChannelsForCategory(tableKey, true);
                                    if (pinDialog.isShowing()) {
                                        pinDialog.dismiss();
                                    }
                                }
                                else {
                                    Toast.makeText(TvBoxVlcTvPlayerActivity.this,
                                            getResources().getString(R.string.incorrect_pin),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pinDialog.isShowing()) {
                                pinDialog.dismiss();
                            }
                        }
                    });

            // The caller cleared channels before asking for the PIN, so notifying now shows the
            // empty list behind the dialog.
            pinDialog.show();
            // the list was emptied for the locked category
            channelAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The base context goes through LocaleHelper.wrap before the activity reads any resources.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Windowed libVLC size: 515 x 290 on TV and 622 x 350 otherwise, both in density-independent
     * units. Example: density 2.0 on a TV gives 1030 x 580 pixels. exitFullScreenVideo sizes the
     * views with the same numbers, so change both together.
     */
    public final void computeVideoSize() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                vlcWindowWidth = (int) (515 * displayMetrics.density);
                vlcWindowHeight = (int) (290 * displayMetrics.density);
            } else {
                vlcWindowWidth = (int) (622 * displayMetrics.density);
                vlcWindowHeight = (int) (350 * displayMetrics.density);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog matched to the device type. A non-empty query closes it and filters
     * the list with searchChannels; an empty one shows a message and keeps the dialog open.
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

            EditText searchField = (EditText) view.findViewById(R.id.search_et);
            Button searchOkButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(TvBoxVlcTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannels(searchField.getText().toString());

                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts rearrange mode for categories and shows the rearrange hint.
     */
    public void enableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        catList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    public void enableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends category rearrange mode and saves the new order in the background with
     * SaveCategoriesTask.
     */
    public void disableCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        catList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveCategoriesTask().execute();
    }

    /**
     * Ends channel rearrange mode and saves the list order in the background with
     * SaveCategoryTask.
     */
    public void disableChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveCategoryTask().execute();
    }

    /**
     * Returns to windowed mode: it reselects the playing row unless suppressNextSelect is set, and
     * shrinks the surface and container to the windowed size. It hides the banner, gives focus
     * back to the channel list and resizes the libVLC window to match.
     */
    public void exitFullScreenVideo() {

        if (!suppressNextSelect) {
            try {
                // selectedChannelIndex can point past a list shortened since it was set, so the
                // selection is moved only when the index is in range.
                if (selectedChannelIndex < channels.size()) {
                    channelList.setSelectedPosition(selectedChannelIndex);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        suppressNextSelect = false;
        UiModeManager modeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (515 * displayMetrics.density);
            params.height = (int) (290 * displayMetrics.density);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (622 * displayMetrics.density);
            params.height = (int) (350 * displayMetrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);
        surfaceView.setLayoutParams(params);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        RelativeLayout.LayoutParams videoLayoutParams;
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            videoLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoLayoutParams.width = (int) (515 * displayMetrics.density);
            videoLayoutParams.height = (int) (290 * displayMetrics.density);
        } else {
            videoLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoLayoutParams.width = (int) (622 * displayMetrics.density);
            videoLayoutParams.height = (int) (350 * displayMetrics.density);
        }

        videoViewLayout.setLayoutParams(videoLayoutParams);

        catList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        channelList.requestFocus();
        // Recomputes the windowed size so the libVLC window matches the layout sizes just set.
        computeVideoSize();
        if (mediaPlayer != null) {
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(vlcWindowWidth, vlcWindowHeight);
            }
        }
        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * In full screen, D-pad up plays the next row and down the previous. Back hides the banner,
     * then leaves full screen, then ends either rearrange mode (which saves), then hides the
     * category panel, and only after all of these finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle key down events
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            nextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            previousChannel();

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreenVideo();
                }
                return true;
            } else if (catList != null && catList.isReArrangeMode()) {
                disableCategoryRearrange();
                return true;
            } else if (channelList != null && channelList.isReArrangeMode()) {
                disableChannelRearrange();
                return true;
            } else if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d(TAG, "onKey: calls");
                    channelList.setSelectedPosition(0);
                    channelList.requestFocus();
                    catListLayout.setVisibility(View.GONE);
                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.bottom_down);

                    catListLayout.startAnimation(bottomDown);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the visible video size reported by libVLC as the resolution; a zero width or height
     * blanks the label.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (channelResolution != null) {
                videoTrackWidth = visibleWidth;
                videoTrackHeight = visibleHeight;
                Log.d(TAG, "onNewVideoLayout: " + videoTrackWidth + " " + videoTrackHeight);
                if (videoTrackWidth != 0 && videoTrackHeight != 0) {
                    channelResolution.setText(videoTrackWidth + " x " + videoTrackHeight);
                } else {
                    channelResolution.setText("");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Does nothing while libVlc is null. startPlayback creates libVlc and mediaPlayer together, so
     * one check covers both. Teardown stops playback, removes this callback and detaches the
     * views, then releases the player before the LibVLC instance it was built from.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }

    /**
     * Plays a resolved URL with a new LibVLC and MediaPlayer, releasing any previous ones first.
     * It sets the aspect ratio and window size, attaches the surface and starts playback. A null
     * URL returns without touching the current player.
     */
    public final void startPlayback(String streamUrl) {
        if (streamUrl == null) {
            return;
        }
        try {
            releasePlayer();
            final ArrayList<String> args = new ArrayList<>();
            // Options: OpenSL ES audio output, audio time stretching, verbose logging, and the
            // android-display video output.
            args.add("--aout=opensles");
            args.add("--audio-time-stretch");
            args.add("-vvv");
            args.add("--vout=android-display");
            libVlc = new LibVLC(this, args);
            surfaceHolder.setKeepScreenOn(true);
            // Sets the user agent values libVLC sends when it opens the stream.
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // Instantiating MediaPlayer with libVlc
            mediaPlayer = new MediaPlayer(libVlc);
            // Registering callbacks
            mediaPlayer.setEventListener(vlcEventListener);
            // Set up the video output
            mediaPlayer.setAspectRatio("16:9");
            // The output is pointed at surfaceView and sized to the current windowed or
            // full-screen value before the views are attached.
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoView(surfaceView);
            vlcVout.setWindowSize(vlcWindowWidth, vlcWindowHeight);
            vlcVout.addCallback(this);
            vlcVout.attachViews(this);
            final Media media = new Media(libVlc, Uri.parse(streamUrl));
            mediaPlayer.setMedia(media);
            // The player keeps its own hold on the media after setMedia, so the local one is
            // released right away.
            media.release();
            mediaPlayer.play();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Setting destroyed stops the clock and guide loops at their next tick, and the player is
     * released before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

}
