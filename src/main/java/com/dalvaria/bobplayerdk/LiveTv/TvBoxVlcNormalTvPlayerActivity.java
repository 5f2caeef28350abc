/*
 * Drives a live-TV screen with a category list, a channel list, a short programme guide and a
 * LibVLC video surface that switches between a preview box and fullscreen. Channels are read from
 * local tables keyed by AppConfig2.serverPass. playChannel records the last channel and the
 * history, then starts a worker thread that follows one redirect of the stream URL; the result
 * goes back to the UI thread, where playUrl rebuilds the LibVLC player. Focus changes in both
 * lists are debounced by runnables that poll SystemClock.uptimeMillis every 100 ms before they
 * load channels or guide data. Guide data is fetched with Volley into the shared epgPrograms list,
 * and a repeating runnable recomputes the playing programme's progress every 8 seconds until
 * onDestroy sets the destroyed flag.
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
import android.view.Window;
import android.view.WindowManager;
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

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;
import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.listeners.TvBoxVlcNormalButtonClickListener;
import app.listeners.TvBoxVlcNormalFavouriteClickListener;
import app.listeners.TvBoxVlcNormalShowControlsRunnable;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;
import app.recycler.click.ItemClickSupport;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;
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
 * Activity that also receives the VLC video-output callbacks. onNewVideoLayout writes the visible
 * video size into resolutionText, while onSurfacesCreated and onSurfacesDestroyed have empty
 * bodies. playUrl registers this activity with the player output through addCallback and
 * attachViews, and releasePlayer removes it again, so the callbacks arrive only while a player
 * exists.
 */
public class TvBoxVlcNormalTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    // Screen size, snapped to common resolutions
    public static int screenHeight;
    /**
     * Static, so the values set by the most recent onCreate are shared by every instance of this
     * class. enterFullscreen copies them into videoWidth and videoHeight and hands them to VLC as
     * the window size.
     */
    public static int screenWidth;

    /**
     * These patterns feed the SimpleDateFormat and DateTimeFormatter fields built in onCreate and
     * the two epg formatters below. The 24-hour "HH:mm" time form produces only digits and a
     * colon, so a time formatted with it carries no AM or PM marker.
     */
    public static String dateFormatPattern;
    public static String timeFormatPattern;

    static {
        new LinkedList<>();
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    public LiveChannel firstChannel;
    public Button favouriteButton;
    public String username;
    public String password;
    /**
     * Set to true in onDestroy. clockRunnable and epgRefreshRunnable check it before posting
     * themselves again, so it ends both repeating loops.
     */
    public boolean destroyed;
    /**
     * Size handed to VLC as the window size: the preview-box size computed by updateVideoSize, or
     * the snapped screen size after enterFullscreen. playUrl reads these values when it attaches a
     * new player.
     */
    public int videoWidth;
    public int videoHeight;
    public boolean historyMode;
    public UiModeManager uiModeManager;
    public RelativeLayout topLayout;
    public LinearLayout rearrangeInfoLayout;
    /**
     * Starts false. The first focus event of the category list only records the focused name and
     * then sets this to true, so the focus placed on the list during start-up does not trigger a
     * category load; later focus events do.
     */
    public boolean categoryChanged;
    public ImageView epgSampleImg;
    public TextView channelsCountText;
    /**
     * Uptime of the latest channel focus. epgShowRunnable fetches the guide only once more than
     * 700 ms have passed since this value.
     */
    public long lastChannelSelectTime;
    /**
     * Set to true once epgShowRunnable has run its fetch. While it is false, the runnable keeps
     * posting itself again every 100 ms.
     */
    public boolean epgHidden;
    public int channelCount;
    public TextView resolutionText;
    public ImageView playingSampleImg;
    public DisplayMetrics displayMetrics;
    /**
     * Uptime of the latest playChannel call; playingSampleRunnable fetches the playing channel's
     * guide once more than 700 ms have passed since it.
     */
    public long playingSampleShowTime;
    public boolean isTablet;
    public boolean playingSampleHidden;
    public ImageView sampleImg;
    /**
     * Uptime of the latest category focus change; sampleRunnable loads that category's channels
     * once more than 500 ms have passed since it.
     */
    public long sampleShowTime;
    public TextView viewingProgramText;
    public boolean sampleHidden;
    public SeekBar progressBar;
    public TextView viewingChannelDesc;
    public TextView currentProgramTimeText;
    /**
     * Uptime at which the channel info layout was last shown or refreshed; controlsRunnable hides
     * the layout once more than 5000 ms have passed since it.
     */
    public long controlsShowTime;
    public TextView nextProgramText;
    public TextView nextProgramTimeText;
    public RearrangeLiveTvCat categoryList;
    public ListView shortEpgList;
    public CategoryRecyclerAdapter categoryAdapter;
    public ShortEpgAdapter shortEpgAdapter;
    public String selectedCategoryName;
    public ShortEpgTvAdapter shortEpgAdapterTv;
    public RearrangeLiveTvChannels channelList;
    public LiveChannelAdapter channelAdapter;
    public RequestQueue requestQueue;
    /**
     * When true, onRestart does not replay the current channel. onCreate sets it to false, and so
     * does onActivityResult for request code 12219 before it replays the channel.
     */
    public boolean returningFromPlayer;
    /**
     * Zone of the guide times, taken from AppConfig2.timeZone. Set only on API 26 and later, where
     * the zoned fetch methods pass it with localZone to Program.parseProgramZoned.
     */
    public ZoneId sourceZone;
    /**
     * Table copy of the category last loaded by loadCategoryChannels, kept in table order while
     * channels is sorted and possibly filtered. filterChannels searches it, and SortOrderSaveTask
     * appends its entries that the shown list lacks.
     */
    public Vector<LiveChannel> categoryChannels;
    public ZoneId localZone;
    public CategoryDatabase2 categoryDb;
    public DateTimeFormatter timeFormatter;
    public ChannelDatabase favouriteDb;
    public DateTimeFormatter dateFormatter;
    /**
     * Today's date as yyyy-MM-dd; each guide fetch refreshes it before parsing, since
     * parseProgramZoned receives it together with todayCalendar.
     */
    public String currentDate;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public TextView channelTitleText;
    public Calendar nowCalendar;
    public ImageView channelLogo;
    public Calendar todayCalendar;
    public TextView channelNameText;
    public TextView channelProgramText;
    public View channelInfoLayout;
    /**
     * Texts of the playing channel's current programme. fetchEpgForChannel and fetchEpgLegacy
     * reset them to null at the start of each call and fill them from listing 0 of the response,
     * so a response without a current programme leaves them null.
     */
    public String nowProgramLine;
    public SeekBar progressBar2;
    public String nowProgramDesc;
    public LinearLayout forwardBackwardLayout;
    public String nowProgramName;
    public TimeFormatter progressCalculator;
    public String nowProgramTime;
    public TextView categoryNameText;
    /**
     * Title and "start - end" text of listing 1, shown as the next programme of the playing
     * channel.
     */
    public String nextProgramTitle;
    public TextView vodDateTimeText;
    public String nextProgramDesc;
    /**
     * Together with epgEndText and epgStartText2 this holds the programme start, the current time
     * and the programme end as text; the progress methods parse all three with epgTimeParser.
     */
    public String epgStartText;
    public RecentChannelStore channelDb;
    public boolean categoryLoading;
    public String epgEndText;
    public String selectedCategoryId;
    public RelativeLayout videoViewLayout;
    /**
     * Programme length in milliseconds as last computed by epgRefreshRunnable.
     */
    public long epgProgressDuration;
    public String selectedCategoryGroup;
    /**
     * True between enterFullscreen and exitFullscreen. While true, focus-driven category loading
     * is skipped, a channel click leaves fullscreen, and the up and down keys switch channels.
     */
    public boolean fullscreen;
    public String epgStartText2;
    /**
     * Title copied into channel.extra after a guide fetch; it stays empty when no current
     * programme was found.
     */
    public String channelEpgTitle;
    public SurfaceView videoSurface;
    public SurfaceHolder surfaceHolder;
    /**
     * When true, the next playChannel call enters fullscreen; playChannel clears it at its end, so
     * the flag lasts for one call.
     */
    public boolean autoFullscreenOnPlay;
    public LibVLC libVlc;
    public LiveChannel currentChannel;
    public Button searchButton;
    /**
     * Becomes null in releasePlayer; playUrl creates a new player for each stream.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Visible video size last reported by VLC through onNewVideoLayout.
     */
    public int videoLayoutWidth = 0;
    public int videoLayoutHeight = 0;

    /**
     * Loads the short epg of the selected channel once the selection settles
     */
    public Runnable epgShowRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                // Debounce: while the channel focus keeps moving, this test fails and the runnable
                // posts itself again every 100 ms. E.g. with the last focus at uptime 10000, the
                // fetch happens on the first run after 10700.
                if (SystemClock.uptimeMillis () - TvBoxVlcNormalTvPlayerActivity.this.lastChannelSelectTime > 700) {
                    // Hiding epgSampleImg ends the cycle: the next channel focus finds the image
                    // gone and starts a new runnable, instead of only pushing back this one's
                    // timer.
                    TvBoxVlcNormalTvPlayerActivity.this.epgHidden = true;
                    TvBoxVlcNormalTvPlayerActivity.this.epgSampleImg.setVisibility (View.GONE);

                    /* Show epg */
                    try {
                        if (TvBoxVlcNormalTvPlayerActivity.this.channelList != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.channels != null &&
                            ! TvBoxVlcNormalTvPlayerActivity.this.channels.isEmpty ()) {
                            // The guide is fetched for the row that is selected in channelList
                            // when the quiet period ends, not for the row of the focus event that
                            // started the cycle, so after fast scrolling only the final row is
                            // looked up.
                            LiveChannel channel = TvBoxVlcNormalTvPlayerActivity.this.channels.get (
                                    TvBoxVlcNormalTvPlayerActivity.this.channelList.getSelectedPosition ());
                            if (channel != null) {
                                // On API 26 and later the zoned variant is used, which converts
                                // listing times from sourceZone to localZone; below that the
                                // legacy variant parses them with epgTimeFormat.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    // The username and password query parameters are filled from
                                    // AppConfig2.portalKey and AppConfig2.deviceId, and the stream
                                    // id comes from the selected channel; the request asks
                                    // get_short_epg for up to 50 listings.
                                    String urlPart = AppConfig2.serverUser +
                                                     AppConfig2.apiPathTertiary +
                                                     "?username=" +
                                                     AppConfig2.portalKey +
                                                     "&password=" +
                                                     AppConfig2.deviceId +
                                                     "&action=get_short_epg&stream_id=" +
                                                     channel.streamId +
                                                     "&limit=50";
                                    TvBoxVlcNormalTvPlayerActivity.this.fetchEpgShortListSdk (
                                            urlPart,
                                            channel);
                                }
                                else {
                                    String urlPart = AppConfig2.serverUser +
                                                     AppConfig2.apiPathTertiary +
                                                     "?username=" +
                                                     AppConfig2.portalKey +
                                                     "&password=" +
                                                     AppConfig2.deviceId +
                                                     "&action=get_short_epg&stream_id=" +
                                                     channel.streamId +
                                                     "&limit=50";
                                    TvBoxVlcNormalTvPlayerActivity.this.fetchEpgShortListLegacy (
                                            urlPart,
                                            channel);
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                    /* Show epg end */
                }
                else {
                    // Posting stops once epgHidden is true, which ends this polling chain.
                    if (! TvBoxVlcNormalTvPlayerActivity.this.epgHidden) {
                        new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.epgShowRunnable,
                                                    100);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    };

    /**
     * Channel playing sample show
     */
    public Runnable playingSampleRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                // Same 700 ms debounce as epgShowRunnable, keyed on playingSampleShowTime, so fast
                // channel switching fetches the guide only for the channel that stays playing.
                if (SystemClock.uptimeMillis () - TvBoxVlcNormalTvPlayerActivity.this.playingSampleShowTime > 700) {
                    TvBoxVlcNormalTvPlayerActivity.this.playingSampleHidden = true;
                    TvBoxVlcNormalTvPlayerActivity.this.playingSampleImg.setVisibility (View.GONE);
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            // currentChannel is read when the runnable fires, so the fetch targets
                            // the latest channel passed to playChannel.
                            TvBoxVlcNormalTvPlayerActivity.this.fetchEpgForChannel (AppConfig2.serverUser +
                                                                  AppConfig2.apiPathTertiary + "?username=" +
                                                                  AppConfig2.portalKey + "&password=" +
                                                                  AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                                                  TvBoxVlcNormalTvPlayerActivity.this.currentChannel.streamId + "&limit=50",
                                                                  TvBoxVlcNormalTvPlayerActivity.this.currentChannel);
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.fetchEpgLegacy (AppConfig2.serverUser +
                                                                                AppConfig2.apiPathTertiary + "?username=" +
                                                                                AppConfig2.portalKey + "&password=" +
                                                                                AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                                                                TvBoxVlcNormalTvPlayerActivity.this.currentChannel.streamId + "&limit=50",
                                                                                TvBoxVlcNormalTvPlayerActivity.this.currentChannel);
                        }

                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
                else {
                    // Keeps polling every 100 ms until the quiet period has passed.
                    if (! TvBoxVlcNormalTvPlayerActivity.this.playingSampleHidden) {
                        new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.playingSampleRunnable,
                                                    100);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    };

    public Vector<String> categoryNames = new Vector<> ();
    public Vector<CategoryNode> hiddenCategories = new Vector<> ();
    public Vector<LiveChannel> channels = new Vector<> ();
    public Handler handler = new Handler ();

    /**
     * Replays currentChannel. playChannel removes any pending post of it from handler before it
     * starts a new stream.
     */
    public Runnable reloadChannelRunnable = new Runnable () {
        @Override
        public void run () {
            TvBoxVlcNormalTvPlayerActivity.this.playChannel (TvBoxVlcNormalTvPlayerActivity.this.currentChannel);
        }
    };

    /**
     * One-shot flag read by exitFullscreen: when true, the channel list selection is not moved
     * back to currentChannelIndex. exitFullscreen clears it in both cases.
     */
    public boolean skipSelectionSync = false;
    /**
     * Index of the playing channel within channels, -1 until a channel is chosen. nextChannel and
     * previousChannel step from it, and exitFullscreen selects that row again.
     */
    public int currentChannelIndex = -1;
    /**
     * Each RedirectResolveTask increments this counter when it is built. A resolved URL is played
     * only if its task id still equals the counter, so only the newest request starts playback.
     */
    public int playRequestCount = 0;
    public boolean favouriteMode = false;
    /**
     * One-based position shown in the "(position / count)" counter; e.g. row index 4 of 30
     * channels shows "(5 / 30)".
     */
    public int channelPosition = 0;

    /**
     * Loads the channels of the focused category once the focus settles
     */
    public Runnable sampleRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                // 500 ms debounce on category focus; e.g. focus changes at uptime 2000 and 2300
                // lead to a load on the first run after 2800.
                if (SystemClock.uptimeMillis () - TvBoxVlcNormalTvPlayerActivity.this.sampleShowTime > 500) {
                    TvBoxVlcNormalTvPlayerActivity.this.sampleHidden = true;
                    TvBoxVlcNormalTvPlayerActivity.this.sampleImg.setVisibility (View.GONE);

                    try {
                        // In fullscreen the load is skipped. sampleHidden is already true, so the
                        // next category focus starts a fresh cycle.
                        if (TvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                            return;
                        }
                        TvBoxVlcNormalTvPlayerActivity.this.categoryLoading = true;
                        // channels is cleared before branching, so a locked category leaves the
                        // list empty until the PIN dialog loads it.
                        TvBoxVlcNormalTvPlayerActivity.this.channels.clear ();

                        /* Get selected category group */
                        CategoryNode category1 = MediaLists.findItemByName (
                                TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryName);
                        // findItemByName turns the name read from the focused row's cat_name text
                        // into the category node; its id and name drive the branches below.
                        TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryId = category1.categoryId;
                        TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryGroup = category1.categoryName;
                        if (TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryGroup != null) {
                            // Favourite and History are matched by exact category name and read
                            // from the serverPass_Favourite and serverPass_History tables instead
                            // of a category table.
                            if (TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryGroup.equals (
                                    "Favourite")) {
                                /* Show favourites */
                                TvBoxVlcNormalTvPlayerActivity.this.favouriteMode = true;
                                TvBoxVlcNormalTvPlayerActivity.this.historyMode = false;
                                TvBoxVlcNormalTvPlayerActivity.this.loadFavourites ();
                                /* Show favourites end */
                            }
                            else {
                                if (category1.categoryName.equals ("History")) {
                                    /* Show history of channels played */
                                    TvBoxVlcNormalTvPlayerActivity.this.favouriteMode = false;
                                    TvBoxVlcNormalTvPlayerActivity.this.historyMode = true;
                                    TvBoxVlcNormalTvPlayerActivity.this.loadHistory ();
                                    /* Show history of channels played end */
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.favouriteMode = false;
                                    TvBoxVlcNormalTvPlayerActivity.this.historyMode = false;

                                    Log.d ("NormalExoTvAPlayerct", "run: else called...");
                                    /* Check category locked */
                                    if (category1.categoryName.toLowerCase ()
                                            .contains ("adults") ||
                                        category1.categoryName.toLowerCase ()
                                                .contains ("adult") ||
                                        category1.categoryName.toLowerCase ()
                                                .contains ("top xxx")) {
                                        // Lowercased names containing "adult" (which also covers
                                        // "adults") or "top xxx" open the PIN dialog and load
                                        // nothing now; e.g. "Adult Movies" is locked, "Sports" is
                                        // not.
                                        TvBoxVlcNormalTvPlayerActivity.this.showLockDialog (
                                                category1);
                                    }
                                    else {
                                        /* Check category locked end */

                                        /* Load category channels */
                                        String catTableName = AppConfig2.serverPass +
                                                              "_" +
                                                              category1.categoryId.replace (
                                                                      " ",
                                                                      "").trim ();
                                        // Table name is serverPass, an underscore, and the
                                        // category id with spaces removed; e.g. id "12 3" gives
                                        // serverPass_123. Passing true notifies the adapter and
                                        // selects row 0.
                                        TvBoxVlcNormalTvPlayerActivity.this.loadCategoryChannels (
                                                catTableName,
                                                true);
                                        /* Load category channels end */
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                        return;
                    }

                    try {
                        // Remembers the first row of the newly loaded list.
                        if (! TvBoxVlcNormalTvPlayerActivity.this.channels.isEmpty ()) {
                            TvBoxVlcNormalTvPlayerActivity.this.firstChannel = TvBoxVlcNormalTvPlayerActivity.this.channels.get (
                                    0);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }

                    try {
                        // A newly loaded category always starts the counter at one: 40 channels
                        // show "(1 / 40)". A locked category was cleared above, so it shows "(1 /
                        // 0)" until the PIN is entered.
                        TvBoxVlcNormalTvPlayerActivity.this.channelCount = TvBoxVlcNormalTvPlayerActivity.this.channels.size ();
                        if (TvBoxVlcNormalTvPlayerActivity.this.channelsCountText != null) {
                            TvBoxVlcNormalTvPlayerActivity.this.channelsCountText.setText (
                                    "(1 / " + TvBoxVlcNormalTvPlayerActivity.this.channelCount + ")");
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
                else {
                    if (! TvBoxVlcNormalTvPlayerActivity.this.sampleHidden) {
                        new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.sampleRunnable,
                                                    100);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    };

    /**
     * Updates the clock every 20 seconds
     */
    public Runnable clockRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                // A new Calendar and formatter are built on each tick; the view shows the local
                // time as HH:mm.
                Calendar calendar = Calendar.getInstance ();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("HH:mm");
                if (TvBoxVlcNormalTvPlayerActivity.this.vodDateTimeText != null) {
                    TvBoxVlcNormalTvPlayerActivity.this.vodDateTimeText.setText (simpleDateFormat.format (calendar.getTime ()));
                }

                // The clock is posted again every 20 seconds until onDestroy sets destroyed.
                if (! TvBoxVlcNormalTvPlayerActivity.this.destroyed) {
                    new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.clockRunnable,
                                                20000);
                }
            }
            catch (Exception ex) {
                Log.d ("PlayerLog", "Exception in setTime");
            }
        }
    };

    public boolean controlsHidden = false;

    /**
     * Hides the channel info layout after 5 seconds without interaction
     */
    public Runnable controlsRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                // Polls once a second; e.g. shown at uptime 50000 and refreshed at 53000, the
                // layout hides on the first run after 58000.
                if (SystemClock.uptimeMillis () - TvBoxVlcNormalTvPlayerActivity.this.controlsShowTime > 5000) {
                    TvBoxVlcNormalTvPlayerActivity.this.controlsHidden = true;
                    if (TvBoxVlcNormalTvPlayerActivity.this.channelInfoLayout != null) {
                        TvBoxVlcNormalTvPlayerActivity.this.channelInfoLayout.setVisibility (View.GONE);
                    }
                    // hideControls forwards to onControlsTimeout, which has an empty body, so
                    // hiding the layout above is the whole effect.
                    TvBoxVlcNormalTvPlayerActivity.hideControls (TvBoxVlcNormalTvPlayerActivity.this);
                }
                else {
                    // Keeps polling every second until the layout has been hidden.
                    if (! TvBoxVlcNormalTvPlayerActivity.this.controlsHidden) {
                        new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.controlsRunnable,
                                                    1000);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    };

    /* Short epg list */
    public Vector<Program> epgPrograms = new Vector<> ();
    /**
     * Current-programme line and description of the focused channel, filled by the two short-list
     * fetches and shown in viewingProgramText and viewingChannelDesc.
     */
    public String epgNowLine = null;
    public String epgNowDesc = null;
    /**
     * epgTimeFormat is handed to Program.parseProgram in the legacy fetches. epgTimeParser formats
     * the current time and parses the HH:mm texts in the progress methods.
     */
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat (timeFormatPattern);
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat (timeFormatPattern);
    /* Short epg list end */

    /**
     * Keep or update current progress of epg by programme
     */
    public Runnable epgRefreshRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                // Runs its work only while a channel is playing and the guide holds at least the
                // current programme; the 8-second loop is scheduled again below in any case.
                if (TvBoxVlcNormalTvPlayerActivity.this.currentChannel != null &&
                    TvBoxVlcNormalTvPlayerActivity.this.epgPrograms != null &&
                    ! TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.isEmpty ()) {

                    Calendar calendar = Calendar.getInstance ();
                    /* Reload the epg when the current programme ends */
                    if (TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.get (0).endTime.equalsIgnoreCase (TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.format (
                            calendar.getTime ()))) {
                        Log.d ("NormalExoTvAPlayerct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= 26) {
                            TvBoxVlcNormalTvPlayerActivity.this.fetchEpgForChannel (AppConfig2.serverUser +
                                                                  AppConfig2.apiPathTertiary + "?username=" +
                                                                  AppConfig2.portalKey + "&password=" +
                                                                  AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                                                  TvBoxVlcNormalTvPlayerActivity.this.currentChannel.streamId + "&limit=50",
                                                                  TvBoxVlcNormalTvPlayerActivity.this.currentChannel);
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.fetchEpgLegacy (AppConfig2.serverUser +
                                                                                AppConfig2.apiPathTertiary + "?username=" +
                                                                                AppConfig2.portalKey + "&password=" +
                                                                                AppConfig2.deviceId + "&action=get_short_epg&stream_id=" +
                                                                                TvBoxVlcNormalTvPlayerActivity.this.currentChannel.streamId + "&limit=50",
                                                                                TvBoxVlcNormalTvPlayerActivity.this.currentChannel);
                        }
                    }

                    if (! TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.isEmpty ()) {
                        TvBoxVlcNormalTvPlayerActivity.this.epgStartText = String.valueOf (
                                TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.get (
                                0).startTime);

                        // epgEndText holds the current time here, not an end time; with
                        // epgStartText and epgStartText2 it forms the start, now and end of the
                        // programme.
                        TvBoxVlcNormalTvPlayerActivity.this.epgEndText = TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.format (
                                calendar.getTime ());

                        TvBoxVlcNormalTvPlayerActivity.this.epgStartText2 = String.valueOf (
                                TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.get (
                                0).endTime);

                        String timeEpg1Date = TvBoxVlcNormalTvPlayerActivity.this.epgStartText;
                        String timeEpg2Date = TvBoxVlcNormalTvPlayerActivity.this.epgEndText;
                        String timeEpg3Date = TvBoxVlcNormalTvPlayerActivity.this.epgStartText2;
                        if (! timeEpg1Date.isEmpty () &&
                            ! timeEpg2Date.isEmpty () &&
                            ! timeEpg3Date.isEmpty ()) {

                            // All three texts are parsed as times on the same base day, so only
                            // hours and minutes are compared.
                            Date startTime = TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.parse (
                                    timeEpg1Date);
                            Date nowTime = TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.parse (
                                    timeEpg2Date);
                            Date endTime = TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.parse (
                                    timeEpg3Date);

                            int p;
                            // This branch is taken when the start text contains PM and the
                            // current-time text contains AM; it adds 86400 seconds to both the
                            // elapsed time and the length before taking the percentage.
                            if ((TvBoxVlcNormalTvPlayerActivity.this.epgStartText.contains ("PM") ||
                                 TvBoxVlcNormalTvPlayerActivity.this.epgStartText.contains ("pm")) &&
                                (TvBoxVlcNormalTvPlayerActivity.this.epgEndText.contains ("AM") ||
                                 TvBoxVlcNormalTvPlayerActivity.this.epgEndText.contains ("am"))) {
                                // Elapsed time here is start minus now, split into hours, minutes
                                // and seconds with truncating division and then rebuilt as
                                // seconds.
                                long difference = startTime.getTime () - nowTime.getTime ();
                                int hours_from_now = (int) (difference / (60 * 60 * 1000));
                                int min_from_now = (int) (difference / (60 * 1000) % 60);
                                int seconds_from_now = (int) ((difference / 1000) % 60);
                                String from_now_timing = hours_from_now +
                                                         ":" +
                                                         min_from_now +
                                                         ":" +
                                                         seconds_from_now;

                                long adddayhou = TimeUnit.HOURS.toSeconds (hours_from_now);
                                long addday = TimeUnit.MINUTES.toSeconds (min_from_now);
                                // One day (86400 seconds) is added as the programme crossed midnight
                                long nowWithOneDay = adddayhou + addday + seconds_from_now + 86400L;

                                // Programme length from start to end, rebuilt in seconds the same
                                // way; both values are multiplied by 1000 and passed to
                                // progressPercent as milliseconds.
                                long diff3 = endTime.getTime () -
                                             startTime.getTime ();
                                int hours_from_now2 = (int) (diff3 / (60 * 60 * 1000));
                                int min_from_now2 = (int) (diff3 / (60 * 1000) % 60);
                                int seconds_from_now2 = (int) ((diff3 / 1000) % 60);

                                long adddayhou2 = TimeUnit.HOURS.toSeconds (hours_from_now2);
                                long addday2 = TimeUnit.MINUTES.toSeconds (min_from_now2);
                                long endOfDayWithOneDay = adddayhou2 + addday2 + seconds_from_now2 + 86400L;

                                long longFnr = nowWithOneDay * 1000;
                                long program_time = endOfDayWithOneDay * 1000;

                                TvBoxVlcNormalTvPlayerActivity.this.epgProgressDuration = program_time;
                                p = TvBoxVlcNormalTvPlayerActivity.this.progressCalculator.progressPercent (longFnr,
                                                                                                            program_time);
                            }
                            else {
                                // Usual case: elapsed = now minus start. E.g. start 20:30 and now
                                // 21:15 give 2,700,000 ms, split into 0 h 45 min 0 s and rebuilt
                                // as 2700 s, so longFnr is 2,700,000.
                                long difference = nowTime.getTime () - startTime.getTime ();
                                int hours_from_now = (int) (difference / (60 * 60 * 1000));
                                int min_from_now = (int) (difference / (60 * 1000) % 60);
                                int seconds_from_now = (int) ((difference / 1000) % 60);
                                String from_now_timing = hours_from_now +
                                                         ":" +
                                                         min_from_now +
                                                         ":" +
                                                         seconds_from_now;

                                long adddayhou = TimeUnit.HOURS.toSeconds (hours_from_now);
                                long addday = TimeUnit.MINUTES.toSeconds (min_from_now);
                                long nowWithOneDay = adddayhou + addday + seconds_from_now;

                                // Length = end minus start; for an end of 22:00 that is 5,400,000
                                // ms, giving progressPercent(2,700,000, 5,400,000) with the
                                // numbers above.
                                long diff3 = endTime.getTime () -
                                             startTime.getTime ();
                                int hours_from_now2 = (int) (diff3 / (60 * 60 * 1000));
                                int min_from_now2 = (int) (diff3 / (60 * 1000) % 60);
                                int seconds_from_now2 = (int) ((diff3 / 1000) % 60);

                                long adddayhou2 = TimeUnit.HOURS.toSeconds (hours_from_now2);
                                long addday2 = TimeUnit.MINUTES.toSeconds (min_from_now2);
                                long endOfDayWithOneDay = adddayhou2 + addday2 + seconds_from_now2;

                                long difference2 = endOfDayWithOneDay * 1000;

                                long longFnr = nowWithOneDay * 1000;
                                // A negative length means the programme ends after midnight. E.g.
                                // start 23:30 and end 00:30 give -23 h 0 min, rebuilt as -82,800
                                // s, which is negative.
                                if (difference2 < 0) {
                                    // SimpleDateFormat is lenient by default, so "24:00" parses to
                                    // midnight of the next day. diff1 is the part before midnight
                                    // (30 min from 23:30) and diff5 the part after it (30 min to
                                    // 00:30), adding up to 3,600,000 ms.
                                    Date endOFtime = TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.parse ("24:00");
                                    Date startOFtime = TvBoxVlcNormalTvPlayerActivity.this.epgTimeParser.parse (
                                            "00:00");

                                    long diff1 = endOFtime.getTime () -
                                                 startTime.getTime ();

                                    long diff5 = endTime.getTime () -
                                                 startOFtime.getTime ();

                                    difference2 = diff5 + diff1;
                                    TvBoxVlcNormalTvPlayerActivity.this.epgProgressDuration = difference2;
                                    p = TvBoxVlcNormalTvPlayerActivity.this.progressCalculator.progressPercent (longFnr,
                                                                                                                difference2);
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.epgProgressDuration = difference2;
                                    p = TvBoxVlcNormalTvPlayerActivity.this.progressCalculator.progressPercent (longFnr,
                                                                                                                difference2);
                                }
                            }
                            // Only progressBar2 is set here; updateNowProgress sets both bars.
                            TvBoxVlcNormalTvPlayerActivity.this.progressBar2.setProgress (p);
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
            // The next run is scheduled outside the try block, so a failed computation does not
            // stop the 8-second loop; only destroyed ends it.
            if (! TvBoxVlcNormalTvPlayerActivity.this.destroyed) {
                new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.epgRefreshRunnable,
                                            8000);
            }
        }
    };

    /**
     * Built once per activity and attached to each new MediaPlayer in playUrl.
     */
    public MediaPlayer.EventListener playerEventListener = new PlayerEventListener (this);

    public TvBoxVlcNormalTvPlayerActivity () {
        new Handler ();
    }

    /**
     * Reloads channels and the shared MediaLists.channelNames from the serverPass_Favourite table,
     * sorts the channels by stored index and selects row 0. channels is the vector the adapter
     * shows, so refilling it and calling notifyDataSetChanged updates the list in place.
     */
    public final void loadFavourites () {
        try {
            this.channels.clear ();
            MediaLists.channelNames.clear ();
            final String tableName = AppConfig2.serverPass + "_Favourite";

            this.channels.addAll (this.favouriteDb.getChannels (tableName));
            MediaLists.channelNames.addAll (this.favouriteDb.getChannelNames (tableName));

            // The comparator subtracts the indices, so lower indices come first; e.g. indices 5,
            // 2, 9 sort to 2, 5, 9.
            Collections.sort (this.channels,
                              (o1,
                               o2) -> o1.index - o2.index);

            this.channelAdapter.notifyDataSetChanged ();
            this.channelList.invalidate ();
            this.channelList.setSelectedPosition (0);
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Like loadFavourites for the serverPass_History table, but it keeps the table order and
     * leaves MediaLists.channelNames unchanged.
     */
    public final void loadHistory () {
        try {
            this.channels.clear ();
            final String tableName = AppConfig2.serverPass + "_History";
            this.channels.addAll (this.favouriteDb.getChannels (tableName));

            this.channelAdapter.notifyDataSetChanged ();
            this.channelList.invalidate ();
            this.channelList.setSelectedPosition (0);
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Loads the current and next programme of the playing channel (zoned times)
     */
    public final synchronized void fetchEpgForChannel (String url,
                                                       final LiveChannel channel) {
        // The lock covers only building and queuing the request; the response listener runs later
        // on Volley's delivery thread and writes the shared guide fields outside it. The calendars
        // and currentDate are refreshed first because parseProgramZoned receives them.
        try {
            this.todayCalendar = Calendar.getInstance ();
            this.nowCalendar = Calendar.getInstance ();
            this.currentDate = this.dateFormat.format (this.nowCalendar.getTime ());
            this.timeFormat.format (this.nowCalendar.getTime ());
            // The Volley queue is created on the first fetch and then shared by all four fetch
            // methods.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue (this);
            }

            // Clearing these first means a response without a current or next programme leaves the
            // info texts empty instead of showing the previous channel's data.
            this.nowProgramLine = null;
            this.nowProgramDesc = null;
            this.nowProgramName = null;
            this.nowProgramTime = null;
            this.nextProgramTitle = null;
            this.nextProgramDesc = null;
            this.channelEpgTitle = "";

            // Method 0 is Volley's GET.
            Request stringRequest = new StringRequest (0,
                                                   url,
                                                   new Response.Listener () {
                @Override
                public void onResponse (Object response) {
                    String tmp = (String) response;

                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            // Expects a JSON object with an epg_listings array. A missing key or
                            // bad JSON throws before epgPrograms is cleared; the catch below
                            // swallows it, so the previous list stays on screen.
                            JSONArray array = new JSONObject (tmp).getJSONArray ("epg_listings");
                            TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.clear ();

                            // Only array indices 0 and 1 are used: index 0 is the current
                            // programme and index 1 the next; the first parsed entry at index 2 or
                            // later ends the loop. An entry that parseProgramZoned returns null
                            // for is skipped, so when index 0 fails only the next-programme fields
                            // get set.
                            for (int i = 0; i < array.length (); i++) {
                                Program epgItem = Program.parseProgramZoned (
                                        array.getJSONObject (i),
                                        TvBoxVlcNormalTvPlayerActivity.this.sourceZone,
                                        TvBoxVlcNormalTvPlayerActivity.this.localZone,
                                        TvBoxVlcNormalTvPlayerActivity.this.todayCalendar,
                                        TvBoxVlcNormalTvPlayerActivity.this.timeFormatter,
                                        TvBoxVlcNormalTvPlayerActivity.this.currentDate,
                                        TvBoxVlcNormalTvPlayerActivity.this.dateFormatter);
                                if (epgItem != null) {
                                    if (i > 1) {
                                        break;
                                    }
                                    TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.add (epgItem);

                                    if (i == 0) {
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramLine = epgItem.startTime +
                                                                                             " - " +
                                                                                             epgItem.endTime +
                                                                                             "     " +
                                                                                             epgItem.title;
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramDesc = epgItem.description;
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramName = epgItem.title;
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramTime = epgItem.startTime +
                                                                                             " - " +
                                                                                             epgItem.endTime;

                                        // Computes the progress of the current programme and sets
                                        // both progress bars.
                                        TvBoxVlcNormalTvPlayerActivity.applyNowProgress (TvBoxVlcNormalTvPlayerActivity.this,
                                                                                         epgItem);
                                    }

                                    if (i == 1) {
                                        TvBoxVlcNormalTvPlayerActivity.this.nextProgramTitle = epgItem.title;
                                        TvBoxVlcNormalTvPlayerActivity.this.nextProgramDesc = epgItem.startTime +
                                                                                              " - " +
                                                                                              epgItem.endTime;
                                    }
                                }
                            }

                            // TV layouts use shortEpgAdapterTv and others shortEpgAdapter;
                            // onCreate creates only the one chosen by the same test, and both
                            // adapters read epgPrograms.
                            if (HomeActivity.isTvDevice (uiModeManager,
                                                         displayMetrics.densityDpi)) {
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapterTv.notifyDataSetChanged ();
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapter.notifyDataSetChanged ();
                            }
                            TvBoxVlcNormalTvPlayerActivity.this.shortEpgList.invalidate ();

                            // When these views and texts are all present they are filled;
                            // otherwise both texts are emptied and both progress bars reset to 0.
                            if (TvBoxVlcNormalTvPlayerActivity.this.channelProgramText != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.currentProgramTimeText != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nowProgramName != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nowProgramTime != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.channelProgramText.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramName);
                                TvBoxVlcNormalTvPlayerActivity.this.currentProgramTimeText.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramTime);

                                TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = TvBoxVlcNormalTvPlayerActivity.this.nowProgramName;
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = TvBoxVlcNormalTvPlayerActivity.this.nowProgramName;
                                TvBoxVlcNormalTvPlayerActivity.this.channelProgramText.setText ("");
                                TvBoxVlcNormalTvPlayerActivity.this.currentProgramTimeText.setText ("");

                                if (TvBoxVlcNormalTvPlayerActivity.this.progressBar != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.progressBar.setProgress (0);
                                }
                                if (TvBoxVlcNormalTvPlayerActivity.this.progressBar2 != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.progressBar2.setProgress (0);
                                }
                            }

                            // Next-programme texts are shown only when listing 1 parsed; otherwise
                            // they are emptied.
                            if (TvBoxVlcNormalTvPlayerActivity.this.nextProgramText != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramTimeText != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramTitle != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramDesc != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramText.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.nextProgramTitle);
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramTimeText.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.nextProgramDesc);
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramText.setText ("");
                                TvBoxVlcNormalTvPlayerActivity.this.nextProgramTimeText.setText ("");
                            }

                            if (TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nowProgramLine != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramLine);
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText ("");
                            }

                            if (TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.nowProgramDesc != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.nowProgramDesc);
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText ("");
                            }

                            // Stores the current programme title in channel.extra; this happens
                            // only when channelAdapter exists.
                            try {
                                if (channel != null &&
                                    TvBoxVlcNormalTvPlayerActivity.this.channelAdapter != null) {
                                    channel.extra = TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle;
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace ();
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            }, new Response.ErrorListener () {
                @Override
                public void onErrorResponse (VolleyError error) {
                    error.printStackTrace ();
                }
            });
            // 4000 ms timeout, no retries, and a backoff multiplier of 1.0. With caching off,
            // every call goes to the server.
            stringRequest.setRetryPolicy (new DefaultRetryPolicy (4000,
                                             0,
                                             1.0F));
            stringRequest.setShouldCache (false);
            this.requestQueue.add (stringRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Loads the current programme of the focused channel (zoned times)
     */
    public final synchronized void fetchEpgShortListSdk (String url,
                                                         final LiveChannel channel) {
        // Same request setup as fetchEpgForChannel, but it resets only the focused-channel fields
        // epgNowLine, epgNowDesc and channelEpgTitle, so the playing channel's info texts stay as
        // they are.
        try {
            this.todayCalendar = Calendar.getInstance ();
            this.nowCalendar = Calendar.getInstance ();
            this.currentDate = this.dateFormat.format (this.nowCalendar.getTime ());
            this.timeFormat.format (this.nowCalendar.getTime ());
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue (this);
            }

            this.epgNowLine = null;
            this.epgNowDesc = null;
            this.channelEpgTitle = "";

            Request stringRequest = new StringRequest (0,
                                                   url,
                                                   new Response.Listener () {
                @Override
                public void onResponse (Object response) {
                    String tmp = (String) response;

                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            JSONArray array = new JSONObject (tmp).getJSONArray ("epg_listings");
                            // epgPrograms is shared with the playing-channel fetches: this
                            // response replaces the list that epgRefreshRunnable and the short
                            // guide adapters read.
                            TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.clear ();

                            // An empty listing clears the focused-channel texts, resets
                            // progressBar and sets channel.extra to "", so the channel keeps no
                            // old title.
                            if (array.length () == 0) {
                                TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = "";
                                TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText ("");
                                if (TvBoxVlcNormalTvPlayerActivity.this.progressBar != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.progressBar.setProgress (0);
                                }
                                TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText ("");

                                if (HomeActivity.isTvDevice (uiModeManager,
                                                             displayMetrics.densityDpi)) {
                                    TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapterTv.notifyDataSetChanged ();
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapter.notifyDataSetChanged ();
                                }
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgList.invalidate ();

                                channel.extra = "";
                            }
                            else {
                                // Reads at most indices 0 and 1. Only index 0 feeds the texts and
                                // progressBar; index 1 is just added to epgPrograms for the short
                                // guide list.
                                for (int i = 0; i < array.length () && i <= 1; i++) {
                                    Program epgItem = Program.parseProgramZoned (
                                            array.getJSONObject (i),
                                            TvBoxVlcNormalTvPlayerActivity.this.sourceZone,
                                            TvBoxVlcNormalTvPlayerActivity.this.localZone,
                                            TvBoxVlcNormalTvPlayerActivity.this.todayCalendar,
                                            TvBoxVlcNormalTvPlayerActivity.this.timeFormatter,
                                            TvBoxVlcNormalTvPlayerActivity.this.currentDate,
                                            TvBoxVlcNormalTvPlayerActivity.this.dateFormatter);
                                    if (epgItem != null) {
                                        TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.add (epgItem);

                                        if (i == 0) {
                                            TvBoxVlcNormalTvPlayerActivity.this.epgNowLine = epgItem.startTime +
                                                                                             " - " +
                                                                                             epgItem.endTime +
                                                                                             "     " +
                                                                                             epgItem.title;
                                            TvBoxVlcNormalTvPlayerActivity.this.epgNowDesc = epgItem.description;
                                            TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = epgItem.title;

                                            // Sets progressBar from the current programme and, in
                                            // the same-day case, stores the percentage in
                                            // channel.order.
                                            TvBoxVlcNormalTvPlayerActivity.applyChannelProgress (TvBoxVlcNormalTvPlayerActivity.this,
                                                                                                 epgItem,
                                                                                                 channel);
                                        }
                                    }
                                }

                                if (HomeActivity.isTvDevice (uiModeManager,
                                                             displayMetrics.densityDpi)) {
                                    TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapterTv.notifyDataSetChanged ();
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapter.notifyDataSetChanged ();
                                }
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgList.invalidate ();

                                // When index 0 did not parse, epgNowLine stays null, so the title
                                // is cleared and the bar reset.
                                if (TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText != null &&
                                    TvBoxVlcNormalTvPlayerActivity.this.epgNowLine != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText (
                                            TvBoxVlcNormalTvPlayerActivity.this.epgNowLine);
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = "";
                                    TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText ("");

                                    if (TvBoxVlcNormalTvPlayerActivity.this.progressBar != null) {
                                        TvBoxVlcNormalTvPlayerActivity.this.progressBar.setProgress (0);
                                    }
                                }

                                if (TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc != null &&
                                    TvBoxVlcNormalTvPlayerActivity.this.epgNowDesc != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText (
                                            TvBoxVlcNormalTvPlayerActivity.this.epgNowDesc);
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText ("");
                                }

                                try {
                                    if (channel != null &&
                                        TvBoxVlcNormalTvPlayerActivity.this.channelAdapter != null) {
                                        channel.extra = TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle;
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace ();
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            }, new Response.ErrorListener () {
                @Override
                public void onErrorResponse (VolleyError error) {
                    error.printStackTrace ();
                }
            });
            stringRequest.setRetryPolicy (new DefaultRetryPolicy (4000,
                                             0,
                                             1.0F));
            stringRequest.setShouldCache (false);
            this.requestQueue.add (stringRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Loads the current and next programme of the playing channel
     */
    public final synchronized void fetchEpgLegacy (String url,
                                                   final LiveChannel channel) {
        // Pre-API-26 twin of fetchEpgForChannel with the same flow and fields, except that
        // listings are parsed by Program.parseProgram with epgTimeFormat instead of being
        // converted between zones.
        try {
            this.todayCalendar = Calendar.getInstance ();
            this.nowCalendar = Calendar.getInstance ();
            this.currentDate = this.dateFormat.format (this.nowCalendar.getTime ());
            this.timeFormat.format (this.nowCalendar.getTime ());
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue (this);
            }

            this.nowProgramLine = null;
            this.nowProgramDesc = null;
            this.nowProgramName = null;
            this.nowProgramTime = null;
            this.nextProgramTitle = null;
            this.nextProgramDesc = null;
            this.channelEpgTitle = "";

            Request stringRequest = new StringRequest (0,
                                                   url,
                                                   new Response.Listener () {
                @Override
                public void onResponse (Object response) {
                    String tmp = (String) response;

                    try {
                        // This listener has no API-level check, unlike the zoned variant.
                        JSONArray array = new JSONObject (tmp).getJSONArray ("epg_listings");
                        TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.clear ();

                        // Same index rule: 0 is current, 1 is next, and the first parsed entry at
                        // index 2 or later ends the loop.
                        for (int i = 0; i < array.length (); i++) {
                            Program epgItem = Program.parseProgram (array.getJSONObject (i),
                                                                    TvBoxVlcNormalTvPlayerActivity.this.epgTimeFormat);
                            if (epgItem != null) {
                                if (i > 1) {
                                    break;
                                }
                                TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.add (epgItem);

                                if (i == 0) {
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramLine = epgItem.startTime +
                                                                                         " - " +
                                                                                         epgItem.endTime +
                                                                                         "     " +
                                                                                         epgItem.title;
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramDesc = epgItem.description;
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramName = epgItem.title;
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramTime = epgItem.startTime +
                                                                                         " - " +
                                                                                         epgItem.endTime;

                                    TvBoxVlcNormalTvPlayerActivity.applyNowProgress (TvBoxVlcNormalTvPlayerActivity.this,
                                                                                     epgItem);
                                }

                                if (i == 1) {
                                    TvBoxVlcNormalTvPlayerActivity.this.nextProgramTitle = epgItem.title;
                                    TvBoxVlcNormalTvPlayerActivity.this.nextProgramDesc = epgItem.startTime +
                                                                                          " - " +
                                                                                          epgItem.endTime;
                                }
                            }
                        }

                        // Same adapter choice as in the zoned variant.
                        if (HomeActivity.isTvDevice (uiModeManager,
                                                     displayMetrics.densityDpi)) {
                            TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapterTv.notifyDataSetChanged ();
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapter.notifyDataSetChanged ();
                        }
                        TvBoxVlcNormalTvPlayerActivity.this.shortEpgList.invalidate ();

                        if (TvBoxVlcNormalTvPlayerActivity.this.channelProgramText != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.currentProgramTimeText != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nowProgramName != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nowProgramTime != null) {
                            TvBoxVlcNormalTvPlayerActivity.this.channelProgramText.setText (
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramName);
                            TvBoxVlcNormalTvPlayerActivity.this.currentProgramTimeText.setText (
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramTime);

                            TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = TvBoxVlcNormalTvPlayerActivity.this.nowProgramName;
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = TvBoxVlcNormalTvPlayerActivity.this.nowProgramName;
                            TvBoxVlcNormalTvPlayerActivity.this.channelProgramText.setText ("");
                            TvBoxVlcNormalTvPlayerActivity.this.currentProgramTimeText.setText ("");

                            if (TvBoxVlcNormalTvPlayerActivity.this.progressBar != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.progressBar.setProgress (0);
                            }
                            if (TvBoxVlcNormalTvPlayerActivity.this.progressBar2 != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.progressBar2.setProgress (0);
                            }
                        }

                        if (TvBoxVlcNormalTvPlayerActivity.this.nextProgramText != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramTimeText != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramTitle != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramDesc != null) {
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramText.setText (
                                    TvBoxVlcNormalTvPlayerActivity.this.nextProgramTitle);
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramTimeText.setText (
                                    TvBoxVlcNormalTvPlayerActivity.this.nextProgramDesc);
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramText.setText ("");
                            TvBoxVlcNormalTvPlayerActivity.this.nextProgramTimeText.setText ("");
                        }

                        if (TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nowProgramLine != null) {
                            TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText (
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramLine);
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText ("");
                        }

                        if (TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc != null &&
                            TvBoxVlcNormalTvPlayerActivity.this.nowProgramDesc != null) {
                            TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText (
                                    TvBoxVlcNormalTvPlayerActivity.this.nowProgramDesc);
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText ("");
                        }

                        try {
                            if (channel != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.channelAdapter != null) {
                                channel.extra = TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace ();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            }, new Response.ErrorListener () {
                @Override
                public void onErrorResponse (VolleyError error) {
                    error.printStackTrace ();
                }
            });
            // Same request settings: 4000 ms timeout, no retries, no cache.
            stringRequest.setRetryPolicy (new DefaultRetryPolicy (4000,
                                             0,
                                             1.0F));
            stringRequest.setShouldCache (false);
            this.requestQueue.add (stringRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Loads the current programme of the focused channel
     */
    public final synchronized void fetchEpgShortListLegacy (String url,
                                                            final LiveChannel channel) {
        // Pre-API-26 twin of fetchEpgShortListSdk; it parses with Program.parseProgram and
        // epgTimeFormat and writes the same focused-channel fields and epgPrograms.
        try {
            this.todayCalendar = Calendar.getInstance ();
            this.nowCalendar = Calendar.getInstance ();
            this.currentDate = this.dateFormat.format (this.nowCalendar.getTime ());
            this.timeFormat.format (this.nowCalendar.getTime ());
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue (this);
            }

            this.epgNowLine = null;
            this.epgNowDesc = null;
            this.channelEpgTitle = "";

            Request stringRequest = new StringRequest (0,
                                                   url,
                                                   new Response.Listener () {
                @Override
                public void onResponse (Object response) {
                    String tmp = (String) response;

                    try {
                        JSONArray array = new JSONObject (tmp).getJSONArray ("epg_listings");
                        TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.clear ();

                        // An empty listing clears the focused-channel texts, resets progressBar
                        // and sets channel.extra to "".
                        if (array.length () == 0) {
                            TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = "";
                            TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText ("");
                            if (TvBoxVlcNormalTvPlayerActivity.this.progressBar != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.progressBar.setProgress (0);
                            }
                            TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText ("");

                            if (HomeActivity.isTvDevice (uiModeManager,
                                                         displayMetrics.densityDpi)) {
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapterTv.notifyDataSetChanged ();
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapter.notifyDataSetChanged ();
                            }
                            TvBoxVlcNormalTvPlayerActivity.this.shortEpgList.invalidate ();

                            channel.extra = "";
                        }
                        else {
                            // Reads at most indices 0 and 1; only index 0 sets the texts and the
                            // progress.
                            for (int i = 0; i < array.length () && i <= 1; i++) {
                                Program epgItem = Program.parseProgram (array.getJSONObject (i),
                                                                        TvBoxVlcNormalTvPlayerActivity.this.epgTimeFormat);
                                if (epgItem != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.epgPrograms.add (epgItem);

                                    if (i == 0) {
                                        TvBoxVlcNormalTvPlayerActivity.this.epgNowLine = epgItem.startTime +
                                                                                         " - " +
                                                                                         epgItem.endTime +
                                                                                         "     " +
                                                                                         epgItem.title;
                                        TvBoxVlcNormalTvPlayerActivity.this.epgNowDesc = epgItem.description;
                                        TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = epgItem.title;

                                        TvBoxVlcNormalTvPlayerActivity.applyChannelProgress (TvBoxVlcNormalTvPlayerActivity.this,
                                                                                             epgItem,
                                                                                             channel);
                                    }
                                }
                            }

                            if (HomeActivity.isTvDevice (uiModeManager,
                                                         displayMetrics.densityDpi)) {
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapterTv.notifyDataSetChanged ();
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.shortEpgAdapter.notifyDataSetChanged ();
                            }
                            TvBoxVlcNormalTvPlayerActivity.this.shortEpgList.invalidate ();

                            if (TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.epgNowLine != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.epgNowLine);
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle = "";
                                TvBoxVlcNormalTvPlayerActivity.this.viewingProgramText.setText ("");

                                if (TvBoxVlcNormalTvPlayerActivity.this.progressBar != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.progressBar.setProgress (0);
                                }
                            }

                            if (TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc != null &&
                                TvBoxVlcNormalTvPlayerActivity.this.epgNowDesc != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText (
                                        TvBoxVlcNormalTvPlayerActivity.this.epgNowDesc);
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.viewingChannelDesc.setText ("");
                            }

                            try {
                                if (channel != null &&
                                    TvBoxVlcNormalTvPlayerActivity.this.channelAdapter != null) {
                                    channel.extra = TvBoxVlcNormalTvPlayerActivity.this.channelEpgTitle;
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace ();
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            }, new Response.ErrorListener () {
                @Override
                public void onErrorResponse (VolleyError error) {
                    error.printStackTrace ();
                }
            });
            stringRequest.setRetryPolicy (new DefaultRetryPolicy (4000,
                                             0,
                                             1.0F));
            stringRequest.setShouldCache (false);
            this.requestQueue.add (stringRequest);
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Reloads MediaLists.channelNames from the favourite table when favouriteDb exists. It
     * notifies the channel list only when the argument equals "yes" in any case; a null argument
     * throws after the names are refreshed and is caught.
     */
    public final void refreshFavourites (String channelNameToNotify) {
        try {
            if (this.favouriteDb != null) {
                final String tableName = AppConfig2.serverPass + "_Favourite";
                MediaLists.channelNames.clear ();
                MediaLists.channelNames.addAll (this.favouriteDb.getChannelNames (tableName));
            }

            if (channelNameToNotify.equalsIgnoreCase ("yes")) {
                this.channelAdapter.notifyDataSetChanged ();
                this.channelList.invalidate ();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // super.onCreate comes first; the tablet flag and display metrics read next decide the
        // layout and the window flags below.
        super.onCreate (savedInstanceState);

        this.isTablet = this.getResources ().getBoolean (R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics ();
        this.getWindowManager ()
                .getDefaultDisplay ()
                .getMetrics (this.displayMetrics);
        Log.d ("NormalExoTvAPlayerct",
               "onCreate 11: " + this.isTablet +
               " " + this.displayMetrics.densityDpi +
               " " + this.displayMetrics.density +
               " " + this.displayMetrics.widthPixels +
               " " + this.displayMetrics.heightPixels);

        this.uiModeManager = (UiModeManager) getSystemService (Context.UI_MODE_SERVICE);
        // HomeActivity.isTvDevice chooses between the TV layout and the regular one.
        this.setContentView (HomeActivity.isTvDevice (this.uiModeManager,
                                                      this.displayMetrics.densityDpi) ?
                             R.layout.activity_tv_box_vlc_normal_tv_player_tv :
                             R.layout.activity_tv_box_vlc_normal_tv_player);

        // Tablets get keep-screen-on, fullscreen, a hidden action bar and
        // HomeActivity.hideSystemUi; other devices get only fullscreen and keep-screen-on.
        if (this.isTablet) {
            this.getWindow ().addFlags
                    (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow ()
                    .addFlags (
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

            this.getWindow ()
                    .getDecorView ()
                    .setSystemUiVisibility (8);

            ActionBar actionBar = this.getActionBar ();
            if (actionBar != null) {
                actionBar.hide ();
            }

            this.applySystemUiFlags ();
        }
        else {
            // Hide the status bar.
            getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            this.topLayout = this.findViewById (R.id.top_relative_layout);
            // The background drawable is loaded through Glide into a custom target; while it
            // loads, and if loading fails, the layout shows the plain settings background colour
            // instead.
            Glide.with (this)
                    .load (Integer.valueOf (R.drawable.live_tv_back))
                    .into (new CustomTarget () {
                        @Override
                        public void onResourceReady (Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            TvBoxVlcNormalTvPlayerActivity.this.topLayout.setBackground (drawable);
                        }

                        @Override
                        public void onLoadStarted (Drawable drawable) {
                            TvBoxVlcNormalTvPlayerActivity.this.topLayout.setBackgroundColor (
                                    ContextCompat.getColor (TvBoxVlcNormalTvPlayerActivity.this,
                                               R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed (Drawable drawable) {
                            TvBoxVlcNormalTvPlayerActivity.this.topLayout.setBackgroundColor (
                                    ContextCompat.getColor (TvBoxVlcNormalTvPlayerActivity.this,
                                               R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared (Drawable drawable) {

                        }
                    });
        }
        catch (Exception ex) {
            this.topLayout.setBackgroundColor (ContextCompat.getColor (this,
                                                          R.color.colorSettingBackground));
            ex.printStackTrace ();
        }

        // A second metrics object; it decides the short-guide adapter below and the adapter built
        // when a saved channel is restored.
        DisplayMetrics metrics = new DisplayMetrics ();
        this.getWindowManager ()
                .getDefaultDisplay ()
                .getMetrics (metrics);
        Log.d ("NormalExoTvAPlayerct", "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) this.getSystemService (Context.WINDOW_SERVICE);
        // Height
        screenHeight = windowManager.getDefaultDisplay ().getHeight ();
        Log.d ("NormalExoTvAPlayerct", "Height: " + screenHeight);
        // Snaps near-standard heights: values from 1001 to 1399 become 1080 and values from 651 to
        // 799 become 720. E.g. 1200 becomes 1080, while 600 stays 600.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        // Width
        screenWidth = windowManager.getDefaultDisplay ().getWidth ();
        Log.d ("NormalExoTvAPlayerct", "Width: " + screenWidth);
        // Same snapping for width: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes 1280. E.g.
        // 1900 becomes 1920, while 2560 stays.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        /* Short epg list */
        this.shortEpgList = this.findViewById (R.id.short_epg);
        // Both guide adapters wrap epgPrograms itself, so each fetch that refills it and calls
        // notifyDataSetChanged redraws the list.
        if (HomeActivity.isTvDevice (this.uiModeManager,
                                     metrics.densityDpi)) {
            this.shortEpgAdapterTv = new ShortEpgTvAdapter (this.epgPrograms,
                                                            this);
            this.shortEpgList.setAdapter (this.shortEpgAdapterTv);
        }
        else {
            this.shortEpgAdapter = new ShortEpgAdapter (this.epgPrograms,
                                                        this);
            this.shortEpgList.setAdapter (this.shortEpgAdapter);
        }
        // Not focusable, so D-pad navigation passes over the short guide list.
        this.shortEpgList.setFocusable (false);
        /* Short epg list end */

        /* Sample img */
        this.playingSampleImg = this.findViewById (R.id.playing_sample_img);
        this.epgSampleImg = this.findViewById (R.id.epg_sample_img);
        /* Sample img end */

        try {
            this.searchButton = this.findViewById (R.id.search_button);
            this.favouriteButton = this.findViewById (R.id.favourite_button);
            // Both buttons start invisible; TvBoxVlcNormalShowControlsRunnable runs 1300 ms later.
            this.searchButton.setVisibility (View.INVISIBLE);
            this.favouriteButton.setVisibility (View.INVISIBLE);
            new Handler ().postDelayed (new TvBoxVlcNormalShowControlsRunnable (this),
                                        1300);
            this.searchButton.setOnClickListener (new TvBoxVlcNormalButtonClickListener (this));

            final String favouriteTableName = AppConfig2.serverPass + "_Favourite";
            if (this.currentChannel != null) {
                if (this.favouriteDb != null) {
                    Vector<String> favouriteChannelNames = this.favouriteDb.getChannelNames (favouriteTableName);
                    if (favouriteChannelNames.contains (this.currentChannel.name)) {
                        this.favouriteButton.setText (this.getResources ()
                                                              .getString (R.string.remove_from_favourites));
                    }
                    else {
                        this.favouriteButton.setText (this.getResources ()
                                                              .getString (R.string.add_to_favourite));
                    }
                }
            }
            // The favourite listener receives the serverPass_Favourite table name.
            this.favouriteButton.setOnClickListener (new TvBoxVlcNormalFavouriteClickListener (this,
                                                                                               favouriteTableName));
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }

        this.viewingProgramText = this.findViewById (R.id.viewing_channel_program);
        this.viewingChannelDesc = this.findViewById (R.id.viewing_channel_desc);
        this.channelTitleText = this.findViewById (R.id.viewing_channel_text);
        this.channelsCountText = this.findViewById (R.id.channels_count);
        this.channelInfoLayout = this.findViewById (R.id.channel_info_layout);
        this.channelLogo = this.findViewById (R.id.channel_full_logo);
        this.channelNameText = this.findViewById (R.id.channel_full_name);
        this.channelProgramText = this.findViewById (R.id.channel_full_program);
        this.categoryNameText = this.findViewById (R.id.channels_category);
        this.currentProgramTimeText = this.findViewById (R.id.current_program_date_time);
        this.nextProgramText = this.findViewById (R.id.channel_next_full_program);
        this.nextProgramTimeText = this.findViewById (R.id.next_program_date_time);
        // Both bars run from 0 to 100 and receive the percentage returned by
        // progressCalculator.progressPercent.
        this.progressBar = (SeekBar) this.findViewById (R.id.progressBar);
        this.progressBar.setProgress (0);
        this.progressBar.setMax (100);

        /* Progress bar 2 */
        this.progressBar2 = (SeekBar) this.findViewById (R.id.progressBar2);
        this.progressBar2.setProgress (0);
        this.progressBar2.setMax (100);
        /* Progress bar 2 end */

        this.progressCalculator = new TimeFormatter ();

        TextView forwardTenSeconds = this.findViewById (R.id.sec_forward);
        this.forwardBackwardLayout = this.findViewById (R.id.forward_backward_layout);
        this.forwardBackwardLayout.setVisibility (View.GONE);

        try {
            this.skipSelectionSync = false;
            this.returningFromPlayer = false;

            this.username = AppConfig2.portalKey;
            this.password = AppConfig2.deviceId;

            this.favouriteMode = false;

            this.categoryChanged = false;

            this.refreshFavourites ("no");
            // Sets the preview-size videoWidth and videoHeight before any stream starts, so the
            // first playUrl sizes the VLC window for the preview box.
            this.updateVideoSize ();

            this.videoSurface = this.findViewById (R.id.surface);

            this.surfaceHolder = this.videoSurface.getHolder ();
            // The surface is not focusable in preview mode; enterFullscreen makes it focusable and
            // exitFullscreen clears that again.
            this.videoSurface.clearFocus ();
            this.videoSurface.setFocusable (false);
            // Tapping the video toggles between preview and fullscreen.
            this.videoSurface.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    if (! TvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                        TvBoxVlcNormalTvPlayerActivity.this.enterFullscreen ();
                    }
                    else {
                        TvBoxVlcNormalTvPlayerActivity.this.exitFullscreen ();
                    }
                }
            });

            this.sampleImg = this.findViewById (R.id.sample_img);
            this.resolutionText = this.findViewById (R.id.channel_resolution);
            this.videoViewLayout = this.findViewById (R.id.video_view_rl);
            /* Rearrange layout visibility */
            this.rearrangeInfoLayout = this.findViewById (R.id.rearrange_info_layout);
            this.rearrangeInfoLayout.setVisibility (View.GONE);
            /* Rearrange layout visibility end */

            try {
                this.vodDateTimeText = this.findViewById (R.id.vod_date_time);

                Calendar calendar = Calendar.getInstance ();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("HH:mm");
                this.vodDateTimeText.setText (simpleDateFormat.format (calendar.getTime ()));

                // The clock text is set at once and then refreshed by clockRunnable every 20
                // seconds.
                new Handler ().postDelayed (this.clockRunnable,
                                            20000);
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }

            // The guide fetches format the current date with dateFormat, so these formatters have
            // to exist before any fetch runs.
            this.dateFormat = new SimpleDateFormat (dateFormatPattern);
            this.timeFormat = new SimpleDateFormat (timeFormatPattern);
            // java.time needs API 26; on older devices the zone and formatter fields stay null,
            // and the legacy fetches, which do not use them, are chosen.
            if (Build.VERSION.SDK_INT >= 26) {
                // ZoneId.of throws for an unknown zone id in AppConfig2.timeZone; the surrounding
                // catch would then skip the rest of this setup, including initChannelLists.
                this.sourceZone = ZoneId.of (AppConfig2.timeZone);
                this.localZone = ZoneId.of (TimeZone.getDefault ().getID ());
                this.timeFormatter = DateTimeFormatter.ofPattern (timeFormatPattern);
                this.dateFormatter = DateTimeFormatter.ofPattern (dateFormatPattern);
                Log.d ("NormalExoTvAPlayerct",
                       "onCreate: " +
                       AppConfig2.timeZone +
                       " " +
                       this.sourceZone +
                       " " +
                       this.localZone);
            }

            Log.d ("NormalExoTvAPlayerct", "Fresh Load: 5");

            this.showFirstChannel ();

            /* Update the current epg periodically */
            new Handler ().postDelayed (this.epgRefreshRunnable, 3000);
            /* Update the current epg periodically end */

            this.initChannelLists ();

            /* Reopen the channel that was playing last time */
            String previousChannel = this.channelDb.getCategoryId ();
            // The restore path runs only when RecentChannelStore holds a non-empty category id,
            // category name and channel name. It reads from channelDb, which initChannelLists
            // creates, so it must come after that call; if any value is empty onCreate returns
            // early.
            if (previousChannel != null &&
                ! previousChannel.isEmpty ()) {
                Log.d ("NormalExoTvAPlayerct", "onCreate: reload...");
                String previousId = this.channelDb.getCategoryId ();
                String previousCategoryName = this.channelDb.getCategoryName ();
                String previousChannelName = this.channelDb.getChannelName ();
                if (previousId == null ||
                    previousId.isEmpty () ||
                    previousCategoryName == null ||
                    previousCategoryName.isEmpty () ||
                    previousChannelName == null ||
                    previousChannelName.isEmpty ()) {
                    return;
                }
                Log.d ("NormalExoTvAPlayerct",
                       "onCreate1: " + previousId);
                Log.d ("NormalExoTvAPlayerct",
                       "onCreate2: " + previousCategoryName);
                Log.d ("NormalExoTvAPlayerct",
                       "onCreate4: " + previousChannelName);

                // A saved Favourite category is restored through loadFavouriteChannel, which plays
                // the named channel or falls back to showFirstChannel.
                if (previousCategoryName.equalsIgnoreCase ("Favourite")) {
                    this.loadFavouriteChannel (previousChannelName);
                    return;
                }

                // Category tables are loaded only when more than two categories exist. The
                // restored id and group become the current selection, so playChannel saves them
                // again as the last channel.
                if (MediaLists.items.size () > 2) {
                    this.loadCategoryChannels (AppConfig2.serverPass + "_" + previousId.replace (" ", "").trim (),
                                               false);
                    this.selectedCategoryId = previousId;
                    this.selectedCategoryGroup = previousCategoryName;
                }

                // A new adapter is bound to the refilled channels vector.
                this.channelAdapter = new LiveChannelAdapter (TvBoxVlcNormalTvPlayerActivity.this,
                                                              this.channels,
                                                              this.uiModeManager,
                                                              metrics.densityDpi);
                this.channelList.setAdapter (this.channelAdapter);

                if (this.channels != null) {
                    int index = -1;
                    // Matches by exact channel name; the first match wins.
                    for (int i = 0; i < this.channels.size (); i++) {
                        if (this.channels.get (i).name.equals (previousChannelName)) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        Log.d ("NormalExoTvAPlayerct",
                               "onCreate channel index: " + index);

                        this.currentChannelIndex = index;
                        this.categoryNameText.setText (
                                "" + previousCategoryName);

                        // The counter is one-based: index 4 of 30 channels shows "(5 / 30)".
                        int position = index + 1;
                        try {
                            this.channelPosition = position;
                            this.channelCount = this.channels.size ();
                            if (this.channelsCountText != null) {
                                this.channelsCountText.setText (
                                        "(" +
                                        this.channelPosition +
                                        " / " +
                                        this.channelCount +
                                        ")");
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace ();
                        }

                        /* Find category index and select, the third one by default */
                        int catIndex = 2;
                        // Finds the category row by name and keeps row 2 when the saved name is
                        // not in MediaLists.items.
                        for (int i = 0; i < MediaLists.items.size (); i++) {
                            if (MediaLists.items.get (i).categoryName.equals (this.selectedCategoryGroup)) {
                                catIndex = i;
                                break;
                            }
                        }
                        Log.d ("NormalExoTvAPlayerct", "onCreate: cat index: " + catIndex);
                        if (catIndex != -1) {
                            this.categoryList.setSelectedPosition (catIndex);
                        }
                        /* Find category index and select end */
                        LiveChannel channel = this.channels.get (index);
                        if (channel != null) {
                            // Selects the row, enters fullscreen and plays, then returns so that
                            // showFirstChannel below does not replace the restored channel.
                            this.channelList.setSelectedPosition (index);
                            this.enterFullscreen ();
                            this.playChannel (channel);
                            return;
                        }
                        Log.d ("NormalExoTvAPlayerct", "Fresh Load: 1");
                    }
                    else {
                        Log.d ("NormalExoTvAPlayerct", "Fresh Load: 2");
                    }
                }
                else {
                    Log.d ("NormalExoTvAPlayerct", "Fresh Load: 3");
                }
            }
            else {
                Log.d ("NormalExoTvAPlayerct", "Fresh Load: 5");
            }

            // Reached when the saved channel could not be matched; shows the category at index 2
            // and plays its first channel.
            this.showFirstChannel ();
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Stretches the surface and its container to MATCH_PARENT with zero margins, takes focus away
     * from both lists, sets the VLC window to the snapped screen size and shows the channel info
     * layout with its 5-second hide timer.
     */
    public void enterFullscreen () {
        DisplayMetrics metrics2 = new DisplayMetrics ();
        this.getWindowManager ().getDefaultDisplay ().getMetrics (metrics2);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams ();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height =  RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        this.videoSurface.setLayoutParams (params);
        // The surface takes focus here while both lists are made unfocusable below.
        this.videoSurface.setFocusable (true);
        this.videoSurface.requestFocus ();

        RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams ();
        paramsLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsLayout.alignWithParent = true;
        paramsLayout.leftMargin = 0;
        paramsLayout.topMargin = 0;
        paramsLayout.rightMargin = 0;
        this.videoViewLayout.setLayoutParams (paramsLayout);

        this.categoryList.setFocusable (false);
        this.channelList.setFocusable (false);
        this.fullscreen = true;

        try {
            this.videoWidth = screenWidth;
            this.videoHeight = screenHeight;
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
        // With no player yet, the size is applied when playUrl builds the next one from videoWidth
        // and videoHeight.
        if (this.mediaPlayer != null) {
            IVLCVout vlcVout = this.mediaPlayer.getVLCVout ();
            if (vlcVout != null) {
                vlcVout.setWindowSize (this.videoWidth,
                                       this.videoHeight);
            }
        }

        // If the info layout is already visible only its timestamp is refreshed, so the running
        // controlsRunnable counts from now; otherwise a new hide loop starts.
        if (this.channelInfoLayout.getVisibility () == View.VISIBLE) {
            this.controlsShowTime = SystemClock.uptimeMillis ();
        }
        else {
            this.controlsHidden = false;
            new Handler ().postDelayed (this.controlsRunnable,
                                        1000);
            this.controlsShowTime = SystemClock.uptimeMillis ();

            this.channelInfoLayout.setVisibility (View.VISIBLE);
        }

        this.applySystemUiFlags ();
    }

    /**
     * Creates the three stores, builds the category list from the serverPass category table minus
     * the hidden ones, wires the click, long-click, focus and key handlers of both lists and
     * selects category row 2. The stores are null until this runs, so every table access depends
     * on it.
     */
    public final void initChannelLists () {
        try {
            this.channelDb = new RecentChannelStore (this);
            this.categoryDb = new CategoryDatabase2 (this);
            this.favouriteDb = new ChannelDatabase (this);

            this.categoryNames.clear ();
            this.hiddenCategories.clear ();
            // MediaLists.items is shared static state; clearing it drops categories left from a
            // previous screen before the table is read again.
            MediaLists.items.clear ();
            this.channels.clear ();

            this.selectedCategoryName = "";

            /* Get only the categories that are hidden */
            Vector<String> hideCatNames = new PlayerCategoryDatabase (this).getTvCategories ("catptable");
            // Entries of the catptable table that start with serverPass have that prefix cut off;
            // e.g. with a serverPass of "abc", "abcNews" becomes "News". Entries with other
            // prefixes are ignored.
            if (! hideCatNames.isEmpty ()) {
                for (String catName : hideCatNames) {
                    if (catName.startsWith (AppConfig2.serverPass)) {
                        this.categoryNames.add (catName.substring (AppConfig2.serverPass.length ()));
                    }
                }
            }
            /* Get only the categories that are hidden end */

            this.categoryList = this.findViewById (R.id.live_tv_cat_list_view);
            // Both lists are single-column grids.
            this.categoryList.setNumColumns (1);

            this.channelList = this.findViewById (R.id.live_tv_channels_list_view);
            this.channelList.setNumColumns (1);

            /* on item long click */
            ItemClickSupport.get (this.categoryList).itemLongClickListener = (recyclerView, position, v) -> {
                // A long press on a category shows a toast and turns on rearrange mode.
                Toast.makeText (TvBoxVlcNormalTvPlayerActivity.this,
                                TvBoxVlcNormalTvPlayerActivity.this.getResources ()
                                        .getString (R.string.edit_mode_is_on),
                                Toast.LENGTH_LONG).show ();
                TvBoxVlcNormalTvPlayerActivity.this.enableCategoryRearrange ();
                return true;
            };
            /* on item long click end */

            /* Category item click */
            ItemClickSupport.get (this.categoryList).itemClickListener = (recyclerView, position, v) -> {
                // In rearrange mode a click ends the mode and saves the order instead of opening
                // the category.
                if (TvBoxVlcNormalTvPlayerActivity.this.categoryList.isReArrangeMode ()) {
                    TvBoxVlcNormalTvPlayerActivity.this.disableCategoryRearrange ();
                }
                else {
                    try {
                        // Clicks on categories do nothing while in fullscreen.
                        if (! TvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                            /* Set the clicked category name */
                            if (v != null) {
                                TextView txt = (TextView) v.findViewById (R.id.cat_name);
                                if (txt != null && TvBoxVlcNormalTvPlayerActivity.this.categoryNameText != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.categoryNameText.setText (
                                            "" + txt.getText ().toString ());
                                    TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryName = txt.getText ()
                                            .toString ();
                                }
                            }
                            /* Set the clicked category name end */

                            TvBoxVlcNormalTvPlayerActivity.this.channels.clear ();
                            final CategoryNode category = MediaLists.findItemByName (
                                    TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryName);
                            // Same branching as sampleRunnable: Favourite, History, a locked
                            // category or a normal table. Unlike sampleRunnable, it does not
                            // change historyMode.
                            TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryId = category.categoryId;
                            TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryGroup = category.categoryName;
                            if (TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryGroup != null) {
                                if (TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryGroup.equals (
                                        "Favourite")) {
                                    TvBoxVlcNormalTvPlayerActivity.this.favouriteMode = true;
                                    TvBoxVlcNormalTvPlayerActivity.this.loadFavourites ();
                                }
                                else {
                                    if (category.categoryName.equals ("History")) {
                                        TvBoxVlcNormalTvPlayerActivity.this.favouriteMode = false;
                                        TvBoxVlcNormalTvPlayerActivity.this.loadHistory ();
                                    }
                                    else {
                                        TvBoxVlcNormalTvPlayerActivity.this.favouriteMode = false;
                                        Log.d ("NormalExoTvAPlayerct", "run: else called...");
                                        /* Check category locked */
                                        if (category.categoryName.toLowerCase ()
                                                .contains ("adults") ||
                                            category.categoryName.toLowerCase ()
                                                    .contains ("adult") ||
                                            category.categoryName.toLowerCase ()
                                                    .contains ("top xxx")) {
                                            TvBoxVlcNormalTvPlayerActivity.this.showLockDialog (
                                                    category);
                                        }
                                        else {
                                            /* Check category locked end */

                                            /* Load category channels */
                                            String catTableName = AppConfig2.serverPass +
                                                                  "_" +
                                                                  category.categoryId.replace (
                                                                          " ",
                                                                          "").trim ();
                                            TvBoxVlcNormalTvPlayerActivity.this.loadCategoryChannels (
                                                    catTableName,
                                                    true);
                                            /* Load category channels end */
                                        }
                                    }
                                }
                            }

                            try {
                                if (! TvBoxVlcNormalTvPlayerActivity.this.channels.isEmpty ()) {
                                    LiveChannel channel = TvBoxVlcNormalTvPlayerActivity.this.channels.get (
                                            0);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace ();
                            }

                            /* Set the current loaded channel size */
                            try {
                                // Restarts the counter at one for the newly loaded list.
                                TvBoxVlcNormalTvPlayerActivity.this.channelCount = TvBoxVlcNormalTvPlayerActivity.this.channels.size ();
                                if (TvBoxVlcNormalTvPlayerActivity.this.channelsCountText != null) {
                                    TvBoxVlcNormalTvPlayerActivity.this.channelsCountText.setText (
                                            "(1 / " +
                                            TvBoxVlcNormalTvPlayerActivity.this.channelCount +
                                            ")");
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace ();
                            }
                            /* Set the current loaded channel size end */
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            };
            /* Category item click end */

            /* Category item focus */
            ItemClickSupport.get (this.categoryList).itemFocusListener = (recyclerView, position, v, hasFocus) -> {
                // Only focus gains count; the name is stored at once, while the load waits for
                // sampleRunnable's 500 ms quiet period.
                if (hasFocus) {
                    try {
                        Log.d ("NormalExoTvAPlayerct", "categoryItemSelected: " + position);
                        /* Set the focused category name */
                        TextView txt = (TextView) v.findViewById (R.id.cat_name);
                        if (txt != null && TvBoxVlcNormalTvPlayerActivity.this.categoryNameText != null) {
                            TvBoxVlcNormalTvPlayerActivity.this.categoryNameText.setText (
                                    "" + txt.getText ().toString ());
                            TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryName = txt.getText ()
                                    .toString ();
                        }
                        /* Set the focused category name end */

                        if (TvBoxVlcNormalTvPlayerActivity.this.categoryChanged) {
                            // If a load cycle is pending its timer is pushed back; otherwise a new
                            // cycle starts and the sample image is shown.
                            if (TvBoxVlcNormalTvPlayerActivity.this.sampleImg.getVisibility () == View.VISIBLE) {
                                TvBoxVlcNormalTvPlayerActivity.this.sampleShowTime = SystemClock.uptimeMillis ();
                            }
                            else {
                                TvBoxVlcNormalTvPlayerActivity.this.sampleHidden = false;
                                new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.sampleRunnable,
                                                            100);
                                TvBoxVlcNormalTvPlayerActivity.this.sampleShowTime = SystemClock.uptimeMillis ();

                                TvBoxVlcNormalTvPlayerActivity.this.sampleImg.setVisibility (View.VISIBLE);
                            }
                        }
                        // From here on, every category focus takes part in loading.
                        TvBoxVlcNormalTvPlayerActivity.this.categoryChanged = true;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            };
            /* Category item focus end */

            /* on item long click */
            ItemClickSupport.get (this.channelList).itemLongClickListener = (recyclerView, position, v) -> {
                // A long press on a channel shows a toast and turns on channel rearrange mode.
                Toast.makeText (TvBoxVlcNormalTvPlayerActivity.this,
                                TvBoxVlcNormalTvPlayerActivity.this.getResources ()
                                        .getString (R.string.edit_mode_is_on),
                                Toast.LENGTH_LONG).show ();
                TvBoxVlcNormalTvPlayerActivity.this.enableChannelRearrange ();
                return true;
            };
            /* on item long click end */

            /* Channel item click */
            ItemClickSupport.get (this.channelList).itemClickListener = (recyclerView, position, v) -> {
                // In rearrange mode a click ends the mode and saves the channel order.
                if (TvBoxVlcNormalTvPlayerActivity.this.channelList.isReArrangeMode ()) {
                    TvBoxVlcNormalTvPlayerActivity.this.disableChannelRearrange ();
                }
                else {
                    try {
                        // In fullscreen a click returns to the lists instead of switching channel.
                        if (TvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                            TvBoxVlcNormalTvPlayerActivity.this.exitFullscreen ();
                        }
                        else {
                            LiveChannel selectChannel = TvBoxVlcNormalTvPlayerActivity.this.channels.get (
                                    position);
                            TvBoxVlcNormalTvPlayerActivity.this.currentChannelIndex = position;

                            LiveChannel playing = TvBoxVlcNormalTvPlayerActivity.this.currentChannel;
                            // Same-channel test; && binds tighter than ||, so it reads (num
                            // matches and the playing name contains the selected name) or the
                            // names are equal ignoring case. E.g. playing "News HD" number "5" and
                            // selecting "News" number "5" counts as the same channel.
                            if (selectChannel != null &&
                                playing != null &&
                                (playing.num != null &&
                                 playing.num.equalsIgnoreCase (selectChannel.num) &&
                                 playing.name.toLowerCase ()
                                         .contains (selectChannel.name.toLowerCase ()) ||
                                 playing.name.equalsIgnoreCase (selectChannel.name))) {
                                if (TvBoxVlcNormalTvPlayerActivity.this.mediaPlayer == null) {
                                    /* the player was released; start the channel again */
                                    TvBoxVlcNormalTvPlayerActivity.this.playChannel (selectChannel);
                                }
                                else if (TvBoxVlcNormalTvPlayerActivity.this.mediaPlayer.isPlaying ()) {
                                    TvBoxVlcNormalTvPlayerActivity.this.enterFullscreen ();
                                }
                                else {
                                    TvBoxVlcNormalTvPlayerActivity.this.mediaPlayer.play ();
                                }
                            }
                            else {
                                // A different channel: the row at position is played, since
                                // currentChannelIndex was set to position above.
                                TvBoxVlcNormalTvPlayerActivity.this.playChannel (
                                        TvBoxVlcNormalTvPlayerActivity.this.channels.get (
                                                TvBoxVlcNormalTvPlayerActivity.this.currentChannelIndex));
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            };
            /* Channel item click end */

            /* Channel item focus */
            ItemClickSupport.get (this.channelList).itemFocusListener = (recyclerView, position, v, hasFocus) -> {
                if (hasFocus) {
                    try {
                        // Focus updates the counter and the title line at once, while the guide
                        // fetch waits for the debounce.
                        LiveChannel channel = TvBoxVlcNormalTvPlayerActivity.this.channels.get (
                                position);
                        int focusedPosition = position + 1;
                        try {
                            TvBoxVlcNormalTvPlayerActivity.this.channelPosition = focusedPosition;
                            if (TvBoxVlcNormalTvPlayerActivity.this.channelsCountText != null) {
                                TvBoxVlcNormalTvPlayerActivity.this.channelsCountText.setText (
                                        "(" +
                                        TvBoxVlcNormalTvPlayerActivity.this.channelPosition +
                                        " / " +
                                        TvBoxVlcNormalTvPlayerActivity.this.channelCount +
                                        ")");
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace ();
                        }
                        // The title line reads "num. name", e.g. "12. News".
                        TvBoxVlcNormalTvPlayerActivity.this.channelTitleText.setText (
                                channel.num + ". " + channel.name);

                        // If a guide cycle is pending its timer is pushed back; otherwise a new
                        // cycle starts with the sample image shown.
                        if (TvBoxVlcNormalTvPlayerActivity.this.epgSampleImg.getVisibility () == View.VISIBLE) {
                            TvBoxVlcNormalTvPlayerActivity.this.lastChannelSelectTime = SystemClock.uptimeMillis ();
                        }
                        else {
                            TvBoxVlcNormalTvPlayerActivity.this.epgHidden = false;
                            new Handler ().postDelayed (TvBoxVlcNormalTvPlayerActivity.this.epgShowRunnable,
                                                        100);
                            TvBoxVlcNormalTvPlayerActivity.this.lastChannelSelectTime = SystemClock.uptimeMillis ();

                            TvBoxVlcNormalTvPlayerActivity.this.epgSampleImg.setVisibility (View.VISIBLE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                }
            };
            /* Channel item focus end */

            /* Get all xtream categories in the database */
            for (CategoryNode category : this.categoryDb.getCategories (AppConfig2.serverPass)) {
                // Categories whose names are in the hidden list go to hiddenCategories, which
                // CategorySaveTask writes back after a rearrange; all others are shown.
                if (category != null && this.categoryNames.contains (category.categoryName)) {
                    this.hiddenCategories.add (category);
                }
                else {
                    MediaLists.items.add (category);
                }
            }
            /* Get all xtream categories in the database end */

            /* Sort the categories before add into adapter */
            Collections.sort (MediaLists.items,
                              (o1,
                               o2) -> o1.position - o2.position);
            /* Sort the categories before add into adapter end */

            this.categoryAdapter = new CategoryRecyclerAdapter (this,
                                                                MediaLists.items,
                                                                this.uiModeManager,
                                                                this.displayMetrics.densityDpi);

            // Bound after the sort, so the rows follow the stored position values in ascending
            // order.
            this.categoryList.setAdapter (this.categoryAdapter);

            this.categoryList.requestFocus ();
            // Row 2 is preselected, the same category that showFirstChannel loads.
            this.categoryList.setSelectedPosition (2);

            try {
                this.categoryList.setOnUnhandledKeyListener (new BaseGridView.OnUnhandledKeyListener () {
                    @Override
                    public boolean onUnhandledKey (KeyEvent event) {
                        // D-pad right in the category list moves focus into the channel list at
                        // row 0. The buttons are unfocusable for 500 ms so focus cannot land on
                        // them on the way. Returning false leaves the key unconsumed.
                        if (event.getKeyCode () == KeyEvent.KEYCODE_DPAD_RIGHT &&
                            event.getAction () == KeyEvent.ACTION_DOWN) {
                            try {
                                TvBoxVlcNormalTvPlayerActivity.this.searchButton.setFocusable (
                                        false);
                                TvBoxVlcNormalTvPlayerActivity.this.favouriteButton.setFocusable (
                                        false);

                                new Handler ().postDelayed (new Runnable () {
                                    @Override
                                    public void run () {
                                        TvBoxVlcNormalTvPlayerActivity.this.searchButton.setFocusable (
                                                true);
                                        TvBoxVlcNormalTvPlayerActivity.this.favouriteButton.setFocusable (
                                                true);
                                    }
                                },
                                                            500);

                                TvBoxVlcNormalTvPlayerActivity.this.channelList.setSelectedPosition (
                                        0);
                                TvBoxVlcNormalTvPlayerActivity.this.channelList.requestFocus ();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace ();
                            }
                        }
                        return false;
                    }
                });

                // From the buttons, left and up lead back to the channel list.
                this.searchButton.setNextFocusLeftId (R.id.live_tv_channels_list_view);
                this.searchButton.setNextFocusUpId (R.id.live_tv_channels_list_view);
                this.favouriteButton.setNextFocusUpId (R.id.live_tv_channels_list_view);
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Shows the third category and plays its first channel
     */
    public final void showFirstChannel () {
        try {
            // Uses index 2 of MediaLists.items, so it needs at least three categories; with fewer,
            // no table is loaded and channels stays as it was.
            if (MediaLists.items.size () > 2) {
                // false skips the adapter notification because a new adapter is bound a few lines
                // below.
                this.loadCategoryChannels (AppConfig2.serverPass + "_" + MediaLists.items.get (2).categoryId.replace (" ", "").trim (),
                                           false);
                this.selectedCategoryId = MediaLists.items.get (2).categoryId;
                this.selectedCategoryGroup = MediaLists.items.get (2).categoryName;
            }

            // The list is hidden now and shown 1500 ms later.
            new Handler ().postDelayed (new Runnable () {
                @Override
                public void run () {
                    TvBoxVlcNormalTvPlayerActivity.this.channelList.setVisibility (View.VISIBLE);
                }
            }, 1500);

            this.channelAdapter = new LiveChannelAdapter (this,
                                                          this.channels,
                                                          this.uiModeManager,
                                                          this.displayMetrics.densityDpi);
            this.channelList.setAdapter (this.channelAdapter);
            this.channelList.setVisibility (View.INVISIBLE);
            try {
                if (this.channels != null && ! this.channels.isEmpty ()) {
                    this.channelCount = this.channels.size ();
                    if (this.channelsCountText != null) {
                        this.channelsCountText.setText ("(1 / " + this.channelCount + ")");
                    }
                    // Shows the first row's "num. name" in the title line.
                    this.channelTitleText.setText (this.channels.get (0).num + ". " + this.channels.get (0).name);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }

            // Plays the first entry of the loaded table copy and marks index 0 as current.
            if (this.categoryChannels != null && ! this.categoryChannels.isEmpty ()) {
                this.currentChannelIndex = 0;
                this.playChannel (this.categoryChannels.get (0));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Load favourite channel which was last watching
     *
     * @param channelName
     */
    public final void loadFavouriteChannel (String channelName) {
        // Restores a saved favourite: fixes the category to "Favourite" with id "0", reloads and
        // sorts the favourite table, then plays the channel whose name equals channelName in
        // fullscreen. If the table is empty or the name is gone it falls back to showFirstChannel.
        try {
            this.favouriteMode = true;
            this.selectedCategoryId = "0";
            this.selectedCategoryGroup = "Favourite";
            this.categoryNameText.setText ("Favourite");

            if (this.favouriteDb != null) {
                this.channels.clear ();
                MediaLists.channelNames.clear ();
                final String tableName = AppConfig2.serverPass + "_Favourite";

                this.channels.addAll (this.favouriteDb.getChannels (tableName));
                MediaLists.channelNames.addAll (this.favouriteDb.getChannelNames (tableName));

                Collections.sort (this.channels,
                                  (o1,
                                   o2) -> o1.index - o2.index);

                if (this.channels != null && ! this.channels.isEmpty ()) {
                    this.channelAdapter = new LiveChannelAdapter (this,
                                                                  this.channels,
                                                                  this.uiModeManager,
                                                                  this.displayMetrics.densityDpi);
                    this.channelList.setAdapter (this.channelAdapter);

                    int index = -1;

                    for (int i = 0; i < this.channels.size (); i++) {
                        if (this.channels.get (i).name.equals (channelName)) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        this.currentChannelIndex = index;

                        // Category row 0 is selected for the favourites.
                        this.categoryList.setSelectedPosition (0);

                        LiveChannel channel = this.channels.get (index);
                        if (channel != null) {
                            this.channelList.setSelectedPosition (index);
                            this.enterFullscreen ();
                            this.playChannel (channel);
                            // The counter is one-based, so index 0 of 8 favourites shows "(1 /
                            // 8)".
                            int position = index + 1;
                            try {
                                this.channelPosition = position;
                                this.channelCount = this.channels.size ();
                                if (this.channelsCountText != null) {
                                    this.channelsCountText.setText (
                                            "(" +
                                            this.channelPosition +
                                            " / " +
                                            this.channelCount +
                                            ")");
                                }
                                // Returns so that showFirstChannel below is not reached after a
                                // successful restore.
                                return;
                            }
                            catch (Exception ex) {
                                ex.printStackTrace ();
                                return;
                            }
                        }
                        Log.d ("NormalExoTvAPlayerct", "Fav Fresh Load: 1");
                    }
                    else {
                        Log.d ("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                    }
                }
                else {
                    Log.d ("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                }
            }
            else {
                Log.d ("NormalExoTvAPlayerct", "Fav Fresh Load: 5");
            }
            this.showFirstChannel ();
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Starts a channel: saves it as the last channel unless its group looks adult, starts the
     * background redirect lookup whose result playUrl plays, adds it to history, updates the
     * favourite button, name and logo, and starts the delayed guide fetch. A null channel only
     * clears autoFullscreenOnPlay.
     */
    public void playChannel (LiveChannel channel) {
        if (channel != null) {
            if (this.progressBar2 != null) {
                this.progressBar2.setProgress (0);
            }

            // Cancels any pending replay of the previous channel.
            this.handler.removeCallbacks (this.reloadChannelRunnable);

            String channelName = channel.name;
            // Not saved when the lowercased group contains "adult", "xxx" or "porn", or the group
            // contains "18+"; e.g. "XXX Movies" is not saved, "Sports" is.
            try {
                /* Remember the last channel, except for adult categories */
                if (this.channelDb != null &&
                    this.selectedCategoryId != null &&
                    this.selectedCategoryGroup != null &&
                    channelName != null &&
                    ! this.selectedCategoryGroup.toLowerCase ().contains ("adult") &&
                    ! this.selectedCategoryGroup.toLowerCase ().contains ("xxx") &&
                    ! this.selectedCategoryGroup.toLowerCase ().contains ("porn") &&
                    ! this.selectedCategoryGroup.contains ("18+")) {
                    Log.d (
                            "NormalExoTvAPlayerct",
                            "savePlayerChannelAndCatInfoToDB: " +
                            this.selectedCategoryId +
                            " " +
                            this.selectedCategoryGroup +
                            " " +
                            channelName);
                    this.channelDb.saveRecentChannel (this.selectedCategoryId,
                                                    this.selectedCategoryGroup,
                                                    channelName);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }

            String streamId = channel.streamId;

            // The stream URL is serverHost, username, password and streamId joined by slashes;
            // username and password come from AppConfig2 in onCreate.
            final String urlTransformed = AppConfig2.serverHost + "/" + this.username + "/" +
                          this.password + "/" + streamId;

            // The lookup opens a network connection, so it runs on a new thread. The task's id is
            // taken here, at construction, and only the newest one starts playback.
            Thread mThread = new Thread (new RedirectResolveTask (this,
                                                                  urlTransformed));
            mThread.start ();

            Log.d ("PlayerLog", "ijkVideoView Actually Starts ");

            // currentChannel changes at once, before the stream is resolved, so guide refreshes
            // and replays target the new channel.
            this.currentChannel = channel;

            try {
                // If a guide cycle for the playing channel is pending its timer is pushed back;
                // otherwise a new 700 ms cycle starts.
                if (this.playingSampleImg.getVisibility () == View.VISIBLE) {
                    this.playingSampleShowTime = SystemClock.uptimeMillis ();
                }
                else {
                    this.playingSampleHidden = false;
                    new Handler ().postDelayed (this.playingSampleRunnable,
                                                100);
                    this.playingSampleShowTime = SystemClock.uptimeMillis ();

                    this.playingSampleImg.setVisibility (View.VISIBLE);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }

            /* Add to history */
            try {
                final String historyTableName = AppConfig2.serverPass + "_History";
                // History gets the channel unless its lowercased group contains "adult" or "top
                // xxx", or its name is already in serverPass_History; a null group counts as
                // allowed.
                if (this.currentChannel != null &&
                    this.favouriteDb != null &&
                    (this.selectedCategoryGroup == null ||
                     ! this.selectedCategoryGroup.toLowerCase ().contains ("adult") &&
                     ! this.selectedCategoryGroup.toLowerCase ().contains ("top xxx")) &&
                    ! this.favouriteDb.getChannelNames (historyTableName).contains (this.currentChannel.name)) {
                    this.favouriteDb.insertChannelCapped (this.currentChannel,
                                                 historyTableName);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
            /* Add to history end */

            /* Set favourite */
            try {
                final String favouriteTableName = AppConfig2.serverPass + "_Favourite";
                if (this.currentChannel != null) {
                    if (this.favouriteDb != null) {
                        // The button offers removal when the channel's name is in the favourite
                        // table, otherwise adding.
                        Vector<String> favourites = this.favouriteDb.getChannelNames (favouriteTableName);
                        if (favourites.contains (this.currentChannel.name)) {
                            this.favouriteButton.setText (this.getResources ()
                                                                  .getString (R.string.remove_from_favourites));
                        }
                        else {
                            this.favouriteButton.setText (this.getResources ()
                                                                  .getString (R.string.add_to_favourite));
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
            /* Set favourite end */

            this.channelNameText.setText (channel.num +
                                          ". " +
                                          channel.name);

            try {
                // An empty streamIcon shows the placefinal2 drawable; otherwise Glide loads the
                // icon with that drawable as placeholder and error image. A null streamIcon throws
                // and is caught, leaving the previous logo.
                if (channel.streamIcon.isEmpty ()) {
                    Glide.with (this)
                            .load (Integer.valueOf (R.drawable.placefinal2))
                            .into (this.channelLogo);
                }
                else {
                    ((RequestBuilder) ((RequestBuilder) Glide.with (this)
                            .load (channel.streamIcon)
                            .placeholder (R.drawable.placefinal2))
                            .error (R.drawable.placefinal2))
                            .into (this.channelLogo);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }

            // Fullscreen is entered here only when a caller set autoFullscreenOnPlay before this
            // call.
            if (this.autoFullscreenOnPlay) {
                this.enterFullscreen ();
            }

            Log.d ("PlayerLog", "at the end of play NewLiveChannels ");
        }
        // Cleared on each normal return, including for a null channel.
        this.autoFullscreenOnPlay = false;
    }

    /**
     * Replaces the shown list with the entries of categoryChannels whose names contain the filter,
     * ignoring case; e.g. "sport" keeps "Sports HD". An empty filter leaves the list unchanged.
     */
    public final void filterChannels (String filter) {
        try {
            if (filter.length () != 0) {
                this.channels.clear ();
                for (LiveChannel channel : this.categoryChannels) {
                    if (channel.name.toLowerCase ()
                            .contains (filter.toLowerCase ())) {
                        this.channels.add (channel);
                    }
                }

                this.channelAdapter.notifyDataSetChanged ();
                this.channelList.invalidate ();
                this.channelList.setSelectedPosition (0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Updates the programme progress of the focused channel
     */
    public final void updateChannelProgress (Program nowProgram,
                                             LiveChannel channel) {
        // Progress of the focused channel's current programme, written to progressBar. The
        // arithmetic matches epgRefreshRunnable: a programme from 20:30 to 22:00 at 21:15 gives
        // progressPercent(2,700,000, 5,400,000).
        if (nowProgram != null &&
            channel != null) {
            try {
                Calendar calendar = Calendar.getInstance ();
                this.epgStartText = String.valueOf (nowProgram.startTime);
                // The current time is formatted with HH:mm, so the text holds only digits and a
                // colon.
                this.epgEndText = this.epgTimeParser.format (calendar.getTime ());
                this.epgStartText2 = String.valueOf (nowProgram.endTime);
                Date startTime = this.epgTimeParser.parse (this.epgStartText);
                Date nowTime = this.epgTimeParser.parse (this.epgEndText);
                Date endTime = this.epgTimeParser.parse (this.epgStartText2);
                long diff2;
                // Taken when the start text contains PM and the current-time text contains AM;
                // both values get one extra day of seconds.
                if ((this.epgStartText.contains ("PM") || this.epgStartText.contains ("pm")) &&
                    (this.epgEndText.contains ("AM") || this.epgEndText.contains ("am"))) {
                    diff2 = startTime.getTime () - nowTime.getTime ();
                    int hours_from_now = (int) (diff2 / (60 * 60 * 1000));
                    int min_from_now = (int) (diff2 / (60 * 1000) % 60);
                    int seconds_from_now = (int) ((diff2 / 1000) % 60);
                    String from_now_timing = hours_from_now + ":" + min_from_now + ":" +
                                             seconds_from_now;

                    long adddayhou = TimeUnit.HOURS.toSeconds (hours_from_now);
                    long addday = TimeUnit.MINUTES.toSeconds (min_from_now);
                    // One day (86400 seconds) is added as the programme crossed midnight
                    long nowWithOneDay = adddayhou + addday + seconds_from_now + 86400L;

                    long diff3 = endTime.getTime () - startTime.getTime ();
                    int hours_from_now2 = (int) (diff3 / (60 * 60 * 1000));
                    int min_from_now2 = (int) (diff3 / (60 * 1000) % 60);
                    int seconds_from_now2 = (int) ((diff3 / 1000) % 60);

                    long adddayhou2 = TimeUnit.HOURS.toSeconds (hours_from_now2);
                    long addday2 = TimeUnit.MINUTES.toSeconds (min_from_now2);
                    long endOfDayWithOneDay = adddayhou2 + addday2 + seconds_from_now2 + 86400L;
                    long longFnr = nowWithOneDay * 1000;
                    long program_time = endOfDayWithOneDay * 1000;
                    int p = this.progressCalculator.progressPercent (longFnr, program_time);
                    this.progressBar.setProgress (p);
                }
                else {
                    // Usual case: elapsed = now minus start, rebuilt from hours, minutes and
                    // seconds.
                    diff2 = nowTime.getTime () - startTime.getTime ();
                    int hours_from_now = (int) (diff2 / (60 * 60 * 1000));
                    int min_from_now = (int) (diff2 / (60 * 1000) % 60);
                    int seconds_from_now = (int) ((diff2 / 1000) % 60);
                    String from_now_timing = hours_from_now + ":" + min_from_now + ":" +
                                             seconds_from_now;
                    long adddayhou = TimeUnit.HOURS.toSeconds (hours_from_now);
                    long addday = TimeUnit.MINUTES.toSeconds (min_from_now);
                    long nowWithOneDay = adddayhou + addday + seconds_from_now;

                    long diff3 = endTime.getTime () - startTime.getTime ();
                    int hours_from_now2 = (int) (diff3 / (60 * 60 * 1000));
                    int min_from_now2 = (int) (diff3 / (60 * 1000) % 60);
                    int seconds_from_now2 = (int) ((diff3 / 1000) % 60);

                    long adddayhou2 = TimeUnit.HOURS.toSeconds (hours_from_now2);
                    long addday2 = TimeUnit.MINUTES.toSeconds (min_from_now2);
                    long endOfDayWithOneDay = adddayhou2 + addday2 + seconds_from_now2;

                    long difference2 = endOfDayWithOneDay * 1000;

                    long longFnr = nowWithOneDay * 1000;
                    int p;
                    // A negative length means the programme crosses midnight; the lengths before
                    // and after midnight are added, e.g. 23:30 to 00:30 gives 3,600,000 ms.
                    if (difference2 < 0) {
                        Date endOFtime = this.epgTimeParser.parse ("24:00");
                        Date startOFtime = this.epgTimeParser.parse ("00:00");

                        long diff1 = endOFtime.getTime () - startTime.getTime ();

                        long diff5 = endTime.getTime () - startOFtime.getTime ();

                        difference2 = diff5 + diff1;
                        p = this.progressCalculator.progressPercent (longFnr, difference2);
                    }
                    else {
                        p = this.progressCalculator.progressPercent (longFnr, difference2);
                    }
                    this.progressBar.setProgress (p);
                    // Only this branch stores the percentage in channel.order.
                    channel.order = p;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    }

    /**
     * Load current program channels of a category table
     *
     * @param categoryTableName
     * @param selectFirst
     */
    public final void loadCategoryChannels (String categoryTableName,
                                            boolean selectFirst) {
        try {
            // With favouriteDb still null, nothing is loaded.
            if (this.favouriteDb != null) {
                this.categoryChannels = this.favouriteDb.getChannels (categoryTableName);
                if (this.categoryChannels != null) {

                    // channels is refilled in place, because the bound adapter shows that same
                    // vector.
                    this.channels.clear ();
                    this.channels.addAll (this.categoryChannels);

                    // Sorted by stored index ascending, while categoryChannels keeps the table
                    // order.
                    Collections.sort (this.channels,
                                      (o1,
                                       o2) -> o1.index - o2.index);

                    // Callers pass false when they bind a new adapter afterwards or must not move
                    // the selection.
                    if (selectFirst) {
                        this.channelAdapter.notifyDataSetChanged ();
                        this.channelList.invalidate ();
                        this.channelList.setSelectedPosition (0);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Updates the progress of the playing programme
     */
    public final void updateNowProgress (Program nowProgram) {
        // Progress of the playing channel's current programme, with the same arithmetic as
        // epgRefreshRunnable; it writes progressBar in each branch and then progressBar2.
        if (nowProgram != null) {
            try {
                Calendar calendar = Calendar.getInstance ();
                this.epgStartText = String.valueOf (nowProgram.startTime);
                this.epgEndText = this.epgTimeParser.format (calendar.getTime ());
                this.epgStartText2 = String.valueOf (nowProgram.endTime);

                Date startTime = this.epgTimeParser.parse (this.epgStartText);
                Date nowTime = this.epgTimeParser.parse (this.epgEndText);
                Date endTime = this.epgTimeParser.parse (this.epgStartText2);

                int p;
                // Taken when the start text contains PM and the current-time text contains AM; one
                // day of seconds is added to both values.
                if ((this.epgStartText.contains ("PM") ||
                     this.epgStartText.contains ("pm")) &&
                    (this.epgEndText.contains ("AM") ||
                     this.epgEndText.contains ("am"))) {
                    long difference = startTime.getTime () - nowTime.getTime ();
                    int hours_from_now = (int) (difference / (60 * 60 * 1000));
                    int min_from_now = (int) (difference / (60 * 1000) % 60);
                    int seconds_from_now = (int) ((difference / 1000) % 60);
                    String from_now_timing = hours_from_now +
                                             ":" +
                                             min_from_now +
                                             ":" +
                                             seconds_from_now;

                    long adddayhou = TimeUnit.HOURS.toSeconds (hours_from_now);
                    long addday = TimeUnit.MINUTES.toSeconds (min_from_now);
                    // One day (86400 seconds) is added as the programme crossed midnight
                    long nowWithOneDay = adddayhou + addday + seconds_from_now + 86400L;

                    long diff3 = endTime.getTime () -
                                 startTime.getTime ();
                    int hours_from_now2 = (int) (diff3 / (60 * 60 * 1000));
                    int min_from_now2 = (int) (diff3 / (60 * 1000) % 60);
                    int seconds_from_now2 = (int) ((diff3 / 1000) % 60);

                    long adddayhou2 = TimeUnit.HOURS.toSeconds (hours_from_now2);
                    long addday2 = TimeUnit.MINUTES.toSeconds (min_from_now2);
                    long endOfDayWithOneDay = adddayhou2 + addday2 + seconds_from_now2 + 86400L;

                    long longFnr = nowWithOneDay * 1000;
                    long program_time = endOfDayWithOneDay * 1000;

                    p = this.progressCalculator.progressPercent (longFnr,
                                                                 program_time);
                    this.progressBar.setProgress (p);
                }
                else {
                    // Usual case: elapsed = now minus start; e.g. start 20:30 and now 21:15 give
                    // 2700 s.
                    long difference = nowTime.getTime () - startTime.getTime ();
                    int hours_from_now = (int) (difference / (60 * 60 * 1000));
                    int min_from_now = (int) (difference / (60 * 1000) % 60);
                    int seconds_from_now = (int) ((difference / 1000) % 60);
                    String from_now_timing = hours_from_now +
                                             ":" +
                                             min_from_now +
                                             ":" +
                                             seconds_from_now;
                    long adddayhou = TimeUnit.HOURS.toSeconds (hours_from_now);
                    long addday = TimeUnit.MINUTES.toSeconds (min_from_now);
                    long nowWithOneDay = adddayhou + addday + seconds_from_now;

                    long diff3 = endTime.getTime () -
                                 startTime.getTime ();
                    int hours_from_now2 = (int) (diff3 / (60 * 60 * 1000));
                    int min_from_now2 = (int) (diff3 / (60 * 1000) % 60);
                    int seconds_from_now2 = (int) ((diff3 / 1000) % 60);

                    long adddayhou2 = TimeUnit.HOURS.toSeconds (hours_from_now2);
                    long addday2 = TimeUnit.MINUTES.toSeconds (min_from_now2);
                    long endOfDayWithOneDay = adddayhou2 + addday2 + seconds_from_now2;

                    long difference2 = endOfDayWithOneDay * 1000;

                    long longFnr = nowWithOneDay * 1000;
                    // A negative length, e.g. from 23:30 to 00:30, is replaced by the parts before
                    // and after midnight, here 30 + 30 minutes.
                    if (difference2 < 0) {
                        Date endOFtime = this.epgTimeParser.parse ("24:00");
                        Date startOFtime = this.epgTimeParser.parse ("00:00");

                        long diff1 = endOFtime.getTime () -
                                     startTime.getTime ();

                        long diff5 = endTime.getTime () -
                                     startOFtime.getTime ();

                        difference2 = diff5 + diff1;
                        p = this.progressCalculator.progressPercent (longFnr,
                                                                     difference2);
                        this.progressBar.setProgress (p);
                    }
                    else {
                        p = this.progressCalculator.progressPercent (longFnr,
                                                                     difference2);
                        this.progressBar.setProgress (p);
                    }
                }
                // Both bars end up with the same percentage.
                this.progressBar2.setProgress (p);
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    }

    /**
     * Static forwarders used by the inner listener, dialog and runnable code.
     */
    public static void releaseFromListener (TvBoxVlcNormalTvPlayerActivity activity) {
        activity.releasePlayer ();
    }

    public static void applyNowProgress (TvBoxVlcNormalTvPlayerActivity activity,
                                         Program nowProgram) {
        activity.updateNowProgress (nowProgram);
    }

    public static void applyChannelProgress (TvBoxVlcNormalTvPlayerActivity activity,
                                             Program nowProgram,
                                             LiveChannel channel) {
        activity.updateChannelProgress (nowProgram,
                                        channel);
    }

    public static void playUrlFromListener (TvBoxVlcNormalTvPlayerActivity activity, String url) {
        activity.playUrl (url);
    }

    public static void loadCategoryFromDialog (TvBoxVlcNormalTvPlayerActivity activity,
                                               String catTableName,
                                               boolean resetSelectedPosition) {
        activity.loadCategoryChannels (catTableName,
                                       resetSelectedPosition);
    }

    public static void hideControls (TvBoxVlcNormalTvPlayerActivity activity) {
        activity.onControlsTimeout ();
    }

    public static void searchChannels (TvBoxVlcNormalTvPlayerActivity activity,
                                       String query) {
        activity.filterChannels (query);
    }

    /**
     * Moves to the next row of channels; at the last row it replays the current channel, e.g. with
     * 10 channels and index 9 the index stays 9. In fullscreen it shows or refreshes the channel
     * info layout.
     */
    public void nextChannel () {
        try {
            LiveChannel channel;
            if (this.currentChannelIndex + 1 < this.channels.size ()) {
                this.currentChannelIndex += 1;
                channel = this.channels.get (this.currentChannelIndex);
            }
            else {
                channel = this.currentChannel;
            }
            this.playChannel (channel);
            /* Show the controls if fullscreen */
            if (this.fullscreen) {
                // If the info layout is already visible only its timer restarts; otherwise a new
                // hide loop starts.
                if (this.channelInfoLayout.getVisibility () == View.VISIBLE) {
                    this.controlsShowTime = SystemClock.uptimeMillis ();
                }
                else {
                    this.controlsHidden = false;
                    new Handler ().postDelayed (this.controlsRunnable,
                                                1000);

                    this.controlsShowTime = SystemClock.uptimeMillis ();

                    this.channelInfoLayout.setVisibility (View.VISIBLE);
                }
            }
            /* Show the controls if fullscreen end */
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Moves to the previous row; at index 0, or -1 before any selection, it replays
     * currentChannel. In fullscreen it shows or refreshes the info layout.
     */
    public void previousChannel () {
        try {
            LiveChannel channel;
            if (this.currentChannelIndex - 1 >= 0) {
                this.currentChannelIndex -= 1;
                channel = this.channels.get (this.currentChannelIndex);
            }
            else {
                channel = this.currentChannel;
            }
            this.playChannel (channel);
            /* Show the controls if fullscreen */
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility () == View.VISIBLE) {
                    this.controlsShowTime = SystemClock.uptimeMillis ();
                }
                else {
                    this.controlsHidden = false;
                    new Handler ().postDelayed (this.controlsRunnable,
                                                1000);

                    this.controlsShowTime = SystemClock.uptimeMillis ();

                    this.channelInfoLayout.setVisibility (View.VISIBLE);
                }
            }
            /* Show the controls if fullscreen end */
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Stops the player, detaches the VLC output from the surface and releases both player and
     * library. Both fields become null, so a second call returns at the first check.
     */
    public final void releasePlayer () {
        if (this.libVlc == null) {
            return;
        }
        this.mediaPlayer.stop ();
        final IVLCVout vlcVout = this.mediaPlayer.getVLCVout ();
        // Removing the callback before detaching ends further layout callbacks to this activity.
        vlcVout.removeCallback (this);
        vlcVout.detachViews ();
        this.mediaPlayer.release ();
        this.mediaPlayer = null;
        this.libVlc.release ();
        this.libVlc = null;
    }

    /**
     * Preview box size in pixels: 515 x 290 dp on TV devices, 622 x 350 dp elsewhere; e.g. a
     * density of 2.0 on TV gives 1030 x 580.
     */
    public final void updateVideoSize () {
        try {
            DisplayMetrics metrics = new DisplayMetrics ();
            this.getWindowManager ().getDefaultDisplay ().getMetrics (
                    metrics);

            this.uiModeManager = (UiModeManager) getSystemService (Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice (this.uiModeManager,
                                         metrics.densityDpi)) {
                this.videoWidth = (int) (515 * metrics.density);
                this.videoHeight = (int) (290 * metrics.density);
            }
            else {
                this.videoWidth = (int) (622 * metrics.density);
                this.videoHeight = (int) (350 * metrics.density);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Shows a search dialog, with a TV or regular layout, whose OK button runs filterChannels on
     * the typed text. Empty text shows a toast and keeps the dialog open; cancel only dismisses
     * it.
     */
    public void showSearchDialog () {
        try {
            final Dialog dialog = new Dialog (this);
            if (HomeActivity.isTvDevice (this.uiModeManager,
                                         this.displayMetrics.densityDpi)) {
                final View dialogView = this.getLayoutInflater ()
                        .inflate (R.layout.live_tv_search_dialog,
                                  null);

                final EditText searchEt = dialogView.findViewById (R.id.search_et);
                final Button okButton = dialogView.findViewById (R.id.search_ok_button);
                final Button cancelButton = dialogView.findViewById (R.id.search_cancel_button);

                dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
                dialog.setContentView (dialogView);

                try {
                    dialog.getWindow ()
                            .setBackgroundDrawableResource (android.R.color.transparent);
                }
                catch (Exception ex) {
                    ex.printStackTrace ();
                }

                okButton.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        if (searchEt != null &&
                            searchEt.getText ().toString ().isEmpty ()) {
                            Toast.makeText (TvBoxVlcNormalTvPlayerActivity.this,
                                            TvBoxVlcNormalTvPlayerActivity.this.getResources ()
                                                    .getString (R.string.no_text_found_to_search),
                                            Toast.LENGTH_SHORT).show ();
                        }
                        else {
                            if (dialog.isShowing ()) {
                                dialog.dismiss ();
                            }

                            TvBoxVlcNormalTvPlayerActivity.searchChannels (
                                    TvBoxVlcNormalTvPlayerActivity.this,
                                    searchEt.getText ()
                                            .toString ());
                        }
                    }
                });

                cancelButton.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        if (dialog.isShowing ()) {
                            dialog.dismiss ();
                        }
                    }
                });

                dialog.show ();
            }
            else {
                final View dialogView = this.getLayoutInflater ()
                        .inflate (R.layout.live_search_dialog,
                                  null);

                final EditText searchEt = dialogView.findViewById (R.id.search_et);
                final Button okButton = dialogView.findViewById (R.id.search_ok_button);
                final Button cancelButton = dialogView.findViewById (R.id.search_cancel_button);

                dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
                dialog.setContentView (dialogView);

                try {
                    dialog.getWindow ()
                            .setBackgroundDrawableResource (android.R.color.transparent);
                }
                catch (Exception ex) {
                    ex.printStackTrace ();
                }

                okButton.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        if (searchEt != null &&
                            searchEt.getText ().toString ().isEmpty ()) {
                            Toast.makeText (TvBoxVlcNormalTvPlayerActivity.this,
                                            TvBoxVlcNormalTvPlayerActivity.this.getResources ()
                                                    .getString (R.string.no_text_found_to_search),
                                            Toast.LENGTH_SHORT).show ();
                        }
                        else {
                            if (dialog.isShowing ()) {
                                dialog.dismiss ();
                            }

                            TvBoxVlcNormalTvPlayerActivity.searchChannels (
                                    TvBoxVlcNormalTvPlayerActivity.this,
                                    searchEt.getText ()
                                            .toString ());
                        }
                    }
                });

                cancelButton.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        if (dialog.isShowing ()) {
                            dialog.dismiss ();
                        }
                    }
                });

                dialog.show ();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Turns on rearrange mode for the category list and shows the rearrange hint; a click or the
     * back key ends it.
     */
    public void enableCategoryRearrange () {
        Toast.makeText (this,
                        this.getResources ().getString (R.string.rearrange_mode_ok),
                        Toast.LENGTH_LONG).show ();
        this.categoryList.setReArrangeMode (true);
        this.rearrangeInfoLayout.setVisibility (View.VISIBLE);
    }

    /**
     * Turns on rearrange mode for the channel list and shows the rearrange hint.
     */
    public void enableChannelRearrange () {
        Toast.makeText (this,
                        this.getResources ().getString (R.string.rearrange_mode_ok),
                        Toast.LENGTH_LONG).show ();
        this.channelList.setReArrangeMode (true);
        this.rearrangeInfoLayout.setVisibility (View.VISIBLE);
    }

    /**
     * Ends category rearrange mode and saves the category order on an AsyncTask.
     */
    public void disableCategoryRearrange () {
        Toast.makeText (this,
                        this.getResources ().getString (R.string.rearrange_mode_is_disabled),
                        Toast.LENGTH_LONG).show ();
        this.categoryList.setReArrangeMode (false);
        this.rearrangeInfoLayout.setVisibility (View.GONE);

        new CategorySaveTask ().execute (new String[0]);
    }

    /**
     * Ends channel rearrange mode and saves the channel order on an AsyncTask.
     */
    public void disableChannelRearrange () {
        Toast.makeText (this,
                        this.getResources ().getString (R.string.rearrange_mode_is_disabled),
                        Toast.LENGTH_LONG).show ();
        this.channelList.setReArrangeMode (false);
        this.rearrangeInfoLayout.setVisibility (View.GONE);

        new SortOrderSaveTask ().execute (new String[0]);
    }

    /**
     * Follows one redirect of the stream url
     */
    public String resolveRedirect (String url) {
        // Makes one request with redirects turned off. A 301, 302 or 303 response returns its
        // Location header, and a Location that is only a path gets the request's protocol and
        // authority in front. Any other status, or any exception, returns the input URL; only one
        // hop is followed.
        try {
            URL newUrl = new URL (url);
            HttpURLConnection connection = (HttpURLConnection) newUrl.openConnection ();

            // The same User-Agent value is also set on the LibVLC instance in playUrl.
            connection.setRequestProperty ("User-Agent",
                                           "cardimumtea");

            connection.setInstanceFollowRedirects (false);

            connection.connect ();
            connection.setReadTimeout (5000);

            int status = connection.getResponseCode ();
            Log.v ("NormalExoTvAPlayerct", " - Status: " + status);

            String resolved = url;
            if (status != HttpURLConnection.HTTP_OK) {
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        String newURL = connection.getHeaderField ("Location");
                        // A null Location throws here, and the catch then returns the original
                        // URL.
                        if (newURL.startsWith ("/")) {
                            newURL = newUrl.getProtocol () + "://" + newUrl.getAuthority () + newURL;
                        }
                        resolved = newURL;
                        break;
                    default:
                        break;
                }
            }
            connection.disconnect ();
            url = resolved;
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }

        return url;
    }

    /**
     * PIN dialog for locked categories: a correct PIN loads the category table with row 0 selected
     * and closes the dialog; a wrong PIN or an empty field shows a toast and leaves the dialog
     * open.
     */
    public void showLockDialog (CategoryNode category) {
        try {
            final Dialog dialog = new Dialog (this);

            final View dialogView = this.getLayoutInflater ()
                    .inflate (R.layout.lock_dialog,
                              null);

            final EditText lockEt = dialogView.findViewById (R.id.lock_et);
            final Button okButton = dialogView.findViewById (R.id.lock_ok_button);
            final Button cancelButton = dialogView.findViewById (R.id.lock_cancel_button);

            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setContentView (dialogView);

            try {
                dialog.getWindow ().setBackgroundDrawableResource (android.R.color.transparent);
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }

            okButton.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    if (! lockEt.getText ().toString ().equals ("") &&
                        ! lockEt.getText ().toString ().isEmpty ()) {
                        final String pinCode = AppConfig2.pinCode;
                        // Compared as plain text with AppConfig2.pinCode.
                        if (lockEt.getText ().toString ().equals (pinCode)) {
                            /* Load category channels */
                            String catTableName = AppConfig2.serverPass +
                                                  "_" +
                                                  category.categoryId.replace (" ",
                                                                               "").trim ();
                            TvBoxVlcNormalTvPlayerActivity.loadCategoryFromDialog (
                                    TvBoxVlcNormalTvPlayerActivity.this,
                                    catTableName,
                                    true);
                            /* Load category channels end */

                            if (dialog.isShowing ()) {
                                dialog.dismiss ();
                            }
                            return;
                        }
                        /* Incorrect pin code */
                        Toast.makeText (TvBoxVlcNormalTvPlayerActivity.this,
                                        TvBoxVlcNormalTvPlayerActivity.this.getResources ()
                                                .getString (R.string.incorrect_pin),
                                        Toast.LENGTH_SHORT).show ();
                    }
                    else {
                        Toast.makeText (TvBoxVlcNormalTvPlayerActivity.this,
                                        TvBoxVlcNormalTvPlayerActivity.this.getResources ()
                                                .getString (R.string.field_cannot_empty),
                                        Toast.LENGTH_SHORT).show ();
                    }
                }
            });

            cancelButton.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    if (dialog.isShowing ()) {
                        dialog.dismiss ();
                    }
                }
            });

            // After showing the dialog the adapter is notified, since the caller cleared channels
            // before opening it.
            dialog.show ();
            /* the list was emptied for the locked category */
            this.channelAdapter.notifyDataSetChanged ();
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    public void attachBaseContext (Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources
        // resolve through that wrapped context.
        super.attachBaseContext (LocaleHelper.wrap (newBase));
    }

    /**
     * Builds a new LibVLC instance and player for each URL: the old one is released first, the
     * surface and window size are attached, the media is set and playback starts. A null URL does
     * nothing.
     */
    public final void playUrl (String url) {
        if (url != null) {
            try {
                this.releasePlayer ();

                ArrayList<String> options = new ArrayList<> ();
                // LibVLC options: OpenSL ES audio output, audio time stretching, verbose logging
                // and the Android display video output.
                options.add ("--aout=opensles");
                options.add ("--audio-time-stretch");
                options.add ("-vvv");
                options.add ("--vout=android-display");
                this.libVlc = new LibVLC (this,
                                          options);

                // Keeps the screen on while the surface holds the video.
                this.surfaceHolder.setKeepScreenOn (true);
                this.libVlc.setUserAgent ("User-Agent",
                                          "cardimumtea");
                this.libVlc.setUserAgent ("X-User-Agent",
                                          "cardimumtea");

                // The shared event listener is attached to each new player.
                this.mediaPlayer = new MediaPlayer (this.libVlc);
                this.mediaPlayer.setEventListener (this.playerEventListener);

                // Forces a 16:9 picture.
                this.mediaPlayer.setAspectRatio ("16:9");
                IVLCVout vlcVout = this.mediaPlayer.getVLCVout ();
                vlcVout.setVideoView (this.videoSurface);
                // Window size comes from videoWidth and videoHeight, that is the preview or
                // fullscreen size at the time of this call.
                vlcVout.setWindowSize (this.videoWidth,
                                       this.videoHeight);
                vlcVout.addCallback (this);
                vlcVout.attachViews (this);

                // The Media is built from the resolved URL and released locally after it is handed
                // to the player.
                Media media = new Media (this.libVlc,
                                         Uri.parse (url));
                this.mediaPlayer.setMedia (media);
                media.release ();

                this.mediaPlayer.play ();
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
    }

    @Override
    public void onActivityResult (int requestCode,
                                  int resultCode,
                                  Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        Log.d ("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Returning with request code 12219 clears returningFromPlayer and replays the current
        // channel.
        if (requestCode == 12219) {
            this.returningFromPlayer = false;
            this.playChannel (this.currentChannel);
        }
    }

    @Override
    public void onDestroy () {
        // destroyed stops the clock and guide loops; the player is released before
        // super.onDestroy.
        this.surfaceHolder = null;
        this.destroyed = true;
        this.releasePlayer ();
        super.onDestroy ();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // In fullscreen, up plays the next channel and down the previous one; both keys still go
        // on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.fullscreen) {
            this.nextChannel ();
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.fullscreen) {
            this.previousChannel ();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in fullscreen first hides a visible info layout and only then leaves
            // fullscreen; both cases consume the key.
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility () == View.VISIBLE) {
                    this.channelInfoLayout.setVisibility (View.GONE);
                }
                else {
                    this.exitFullscreen ();
                }
                return true;
            }
            // Back ends either rearrange mode and saves the order.
            if (this.categoryList != null && this.categoryList.isReArrangeMode ()) {
                this.disableCategoryRearrange ();
                return true;
            }
            if (this.channelList != null && this.channelList.isReArrangeMode ()) {
                this.disableChannelRearrange ();
                return true;
            }
            // Outside fullscreen and rearrange mode, back closes the activity; the event still
            // goes to super afterwards.
            this.finish ();
        }
        return super.onKeyDown (keyCode, event);
    }

    @Override
    public void onNewVideoLayout (IVLCVout vout,
                                  int width,
                                  int height,
                                  int visibleWidth,
                                  int visibleHeight,
                                  int sarNum,
                                  int sarDen) {
        // Shows VLC's visible width and height, e.g. "1280 x 720"; a zero dimension gives an empty
        // text.
        try {
            if (this.resolutionText != null) {
                this.videoLayoutWidth = visibleWidth;
                this.videoLayoutHeight = visibleHeight;

                Log.d ("NormalExoTvAPlayerct",
                       "onNewVideoLayout: " + this.videoLayoutWidth + " " + this.videoLayoutHeight);
                String resolution = "";
                if (this.videoLayoutWidth != 0 && this.videoLayoutHeight != 0) {
                    resolution = this.videoLayoutWidth + " x " + this.videoLayoutHeight;
                }

                this.resolutionText.setText (resolution);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    public void onPause () {
        super.onPause ();
        try {
            // Playback stops whenever the activity is paused; onRestart starts the current channel
            // again.
            releasePlayer ();
        }
        catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    public void onRestart () {
        super.onRestart ();
        // Replays the current channel after the activity comes back, unless returningFromPlayer is
        // set.
        if (! this.returningFromPlayer) {
            if (this.currentChannel != null) {
                this.playChannel (this.currentChannel);
            }
            Log.d ("NormalExoTvAPlayerct", "onRestart: called");
        }
    }

    @Override
    public void onSurfacesCreated (IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed (IVLCVout vlcVout) {

    }

    public void exitFullscreen () {
        // Moves the channel list selection back to the playing row, unless skipSelectionSync asked
        // to skip it once.
        if (! this.skipSelectionSync) {
            try {
                if (this.currentChannelIndex < this.channels.size ()) {
                    this.channelList.setSelectedPosition (this.currentChannelIndex);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
        }
        this.skipSelectionSync = false;

        UiModeManager uiModeManager = (UiModeManager) this.getSystemService (Context.UI_MODE_SERVICE);
        // Both branches use the same dp sizes as updateVideoSize; the surface uses fresh metrics
        // and the container uses the displayMetrics from onCreate.
        if (HomeActivity.isTvDevice (uiModeManager,
                                     this.displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics ();
            this.getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams ();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);
            this.channelInfoLayout.setVisibility (View.GONE);

            this.videoSurface.setLayoutParams (params);
            this.videoSurface.clearFocus ();
            this.videoSurface.setFocusable (false);
            RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams ();
            paramsLayout.width = (int) (515 * this.displayMetrics.density);
            paramsLayout.height = (int) (290 * this.displayMetrics.density);
            this.videoViewLayout.setLayoutParams (paramsLayout);
        }
        else {
            DisplayMetrics metrics = new DisplayMetrics ();
            this.getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams ();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);
            this.channelInfoLayout.setVisibility (View.GONE);

            this.videoSurface.setLayoutParams (params);
            this.videoSurface.clearFocus ();
            this.videoSurface.setFocusable (false);
            RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams ();
            paramsLayout.width = (int) (622 * this.displayMetrics.density);
            paramsLayout.height = (int) (350 * this.displayMetrics.density);
            this.videoViewLayout.setLayoutParams (paramsLayout);
        }

        // Both lists become focusable again and focus returns to the channel list.
        this.categoryList.setFocusable (true);
        this.channelList.setFocusable (true);
        this.fullscreen = false;
        this.channelList.requestFocus ();
        this.applySystemUiFlags ();

        // Resets videoWidth and videoHeight to the preview size and applies it to a running
        // player.
        this.updateVideoSize ();
        if (this.mediaPlayer != null) {
            IVLCVout vlcVout = this.mediaPlayer.getVLCVout ();
            if (vlcVout != null) {
                vlcVout.setWindowSize (this.videoWidth,
                                       this.videoHeight);
            }
        }
    }

    public void applySystemUiFlags () {
        // Delegates to HomeActivity.hideSystemUi.
        HomeActivity.hideSystemUi (this);
    }

    // Nothing to do when the channel info hides
    public final void onControlsTimeout () {
    }

    /**
     * Handles VLC player events. It holds the activity in a WeakReference for the calls that take
     * it as an argument, while the other calls go through the enclosing instance.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {

        public WeakReference<TvBoxVlcNormalTvPlayerActivity> activityRef;

        public PlayerEventListener (TvBoxVlcNormalTvPlayerActivity activity) {
            this.activityRef = new WeakReference<> (activity);
        }

        @Override
        public void onEvent (MediaPlayer.Event event) {
            TvBoxVlcNormalTvPlayerActivity activity = this.activityRef.get ();

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // On Playing, the width and height of the current video track are shown;
                        // with no track the text is empty.
                        Media.VideoTrack currentTrack = TvBoxVlcNormalTvPlayerActivity.this.mediaPlayer.getCurrentVideoTrack ();
                        String resolution = "";
                        if (currentTrack != null) {
                            int currentVideoWidth = currentTrack.width;
                            int currentVideoHeight = currentTrack.height;

                            Log.d ("NormalExoTvAPlayerct", "ssf: sdfa" + currentTrack.width);
                            resolution = currentVideoWidth + " x " + currentVideoHeight;
                        }

                        TvBoxVlcNormalTvPlayerActivity.this.resolutionText.setText (resolution);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace ();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // End of stream releases the player; nothing here starts it again.
                    releaseFromListener (activity);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // On an error the empty controls hook runs and a stream-error toast is shown.
                    TvBoxVlcNormalTvPlayerActivity.hideControls (TvBoxVlcNormalTvPlayerActivity.this);
                    Toast.makeText (activity,
                                    TvBoxVlcNormalTvPlayerActivity.this.getResources ().getString (R.string.stream_error),
                                    Toast.LENGTH_SHORT).show ();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Save arranged channels
     */
    public class SortOrderSaveTask extends AsyncTask<String, Void, String> {
        /**
         * Table key built by doInBackground from the selected category.
         */
        public String sortKey = "";

        @Override
        public void onPostExecute (String s) {
        }

        @Override
        public String doInBackground (String... args) {
            try {
                // Writes the current channel order back to its table: serverPass_Favourite,
                // serverPass_History or serverPass_ followed by the category id without spaces. It
                // needs favouriteDb, a non-empty list and a selected category name.
                if (TvBoxVlcNormalTvPlayerActivity.this.favouriteDb != null &&
                    TvBoxVlcNormalTvPlayerActivity.this.channels != null &&
                    ! TvBoxVlcNormalTvPlayerActivity.this.channels.isEmpty () &&
                    TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryName != null) {
                    CategoryNode category = MediaLists.findItemByName (
                            TvBoxVlcNormalTvPlayerActivity.this.selectedCategoryName);
                    if (category != null) {
                        if (category.categoryName != null) {

                            if (category.categoryName.equals ("Favourite")) {
                                this.sortKey = AppConfig2.serverPass + "_Favourite";
                            }
                            else {
                                if (category.categoryName.equals ("History")) {
                                    this.sortKey = AppConfig2.serverPass + "_History";
                                }
                                else {
                                    this.sortKey = AppConfig2.serverPass +
                                                   "_" +
                                                   category.categoryId.replace (" ",
                                                                                "").trim ();
                                }
                            }

                            /* Keep the channels that are not shown in the list (search filter) */
                            Vector<LiveChannel> toSave = new Vector<> (TvBoxVlcNormalTvPlayerActivity.this.channels);
                            // contains uses LiveChannel.equals; channels missing from the shown
                            // list, such as those hidden by a search filter, are appended after
                            // the shown ones.
                            if (TvBoxVlcNormalTvPlayerActivity.this.categoryChannels != null) {
                                for (LiveChannel channel : TvBoxVlcNormalTvPlayerActivity.this.categoryChannels) {
                                    if (! toSave.contains (channel)) {
                                        toSave.add (channel);
                                    }
                                }
                            }

                            // The table is cleared and rewritten in list order, so the order on
                            // screen becomes the stored order.
                            TvBoxVlcNormalTvPlayerActivity.this.favouriteDb.clearTable (this.sortKey);
                            TvBoxVlcNormalTvPlayerActivity.this.favouriteDb.insertChannels (
                                    toSave,
                                    this.sortKey);

                            SharedPreferences pref = TvBoxVlcNormalTvPlayerActivity.this.getSharedPreferences (
                                    "SortManagementPref",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit ();
                            // Records the table key in SortManagementPref, with serverPass, an
                            // underscore and the bare category id as key and the bare id as value;
                            // for Favourite and History it also uses their category ids.
                            editor.putString (
                                    AppConfig2.serverPass +
                                    "_" +
                                    category.categoryId.replace (" ",
                                                                 "").trim (),
                                    category.categoryId.replace (" ",
                                                                 "").trim ());
                            editor.apply ();
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
            return null;
        }
    }

    /**
     * Save arranged categories
     */
    public class CategorySaveTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPostExecute (String s) {
        }

        @Override
        public String doInBackground (String... args) {
            try {
                // Rewrites the serverPass category table: visible categories in their current
                // order first, then the hidden ones, so the clear does not lose hidden categories.
                if (TvBoxVlcNormalTvPlayerActivity.this.categoryDb != null &&
                    MediaLists.items != null &&
                    ! MediaLists.items.isEmpty ()) {
                    TvBoxVlcNormalTvPlayerActivity.this.categoryDb.clearTable (AppConfig2.serverPass);
                    TvBoxVlcNormalTvPlayerActivity.this.categoryDb.insertCategories (MediaLists.items,
                                                                                     AppConfig2.serverPass);
                }
                if (TvBoxVlcNormalTvPlayerActivity.this.categoryDb != null &&
                    TvBoxVlcNormalTvPlayerActivity.this.hiddenCategories != null &&
                    ! TvBoxVlcNormalTvPlayerActivity.this.hiddenCategories.isEmpty ()) {
                    TvBoxVlcNormalTvPlayerActivity.this.categoryDb.insertCategories (
                            TvBoxVlcNormalTvPlayerActivity.this.hiddenCategories,
                            AppConfig2.serverPass);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace ();
            }
            return null;
        }
    }

    public class RedirectResolveTask implements Runnable {

        public TvBoxVlcNormalTvPlayerActivity activity;
        public String url;
        /**
         * Incremented when the task is built on the calling thread. E.g. playing A (id 7) and then
         * B (id 8) before A's lookup ends leaves the counter at 8, so A's result is dropped.
         */
        public final int requestId = ++ TvBoxVlcNormalTvPlayerActivity.this.playRequestCount;

        public RedirectResolveTask (TvBoxVlcNormalTvPlayerActivity activity,
                                    String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run () {
            // The network lookup runs on this worker thread; only starting the player returns to
            // the UI thread.
            final String resolved = TvBoxVlcNormalTvPlayerActivity.this.resolveRedirect (this.url);
            this.activity.runOnUiThread (new Runnable () {
                @Override
                public void run () {
                    // Checked on the UI thread, where playChannel also increments the counter, so
                    // the comparison sees the latest request.
                    if (RedirectResolveTask.this.requestId == TvBoxVlcNormalTvPlayerActivity.this.playRequestCount) {
                        TvBoxVlcNormalTvPlayerActivity.playUrlFromListener (TvBoxVlcNormalTvPlayerActivity.this,
                                                                            resolved);
                    }
                }
            });
        }
    }
}
