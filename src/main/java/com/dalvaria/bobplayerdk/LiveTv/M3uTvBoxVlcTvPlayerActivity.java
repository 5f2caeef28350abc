/*
 * Runs a live TV screen with a category list, a channel list, a short EPG list and a LibVLC player
 * that draws into a SurfaceView. Choosing a category fills displayedChannels, the rows the channel
 * adapter shows, and allChannels, the search source, from favourites, watch history or a
 * MediaLists section. Choosing a channel calls playChannel, which resolves one HTTP redirect on a
 * background thread; startPlayback then builds a fresh LibVLC and MediaPlayer on the UI thread.
 * Handler-posted Runnables hide overlays after a pause in input, refresh the clock every 20 s and
 * recompute EPG progress every 8 s. onPause releases the player and blocks new playback until
 * onResume replays the current channel, and onDestroy sets destroyed, which stops playback start
 * and the periodic reschedules.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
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

import app.util.LocaleHelper;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.ui2.ChannelAdapter;
import app.listeners.M3uVlcButtonClickListener;
import app.listeners.M3uVlcFavouriteClickListener;
import app.listeners.M3uVlcKeyListener;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class M3uTvBoxVlcTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Set in onCreate from the default display and snapped to 1920/1280 and 1080/720 when close to
     * those sizes. showFullscreen copies them into videoWidth/videoHeight. Being static, they are
     * shared by every instance of this activity.
     */
    public static int screenWidth, screenHeight;
    /**
     * Static, so one store is shared across instances; onCreate creates it only while it is still
     * null. Entries are strings built as AppConfig2.serverUser followed by a channel title, and
     * every lookup in this class strips that prefix before searching ListItem.itemsByName.
     */
    public static FavouritesDb favourites = null;

    static {
        new LinkedList<String>();
    }

    /**
     * The size handed to the VLC output through setWindowSize. computeVideoSize sets the windowed
     * box (515x290 or 622x350 dp scaled by density), and showFullscreen replaces it with the
     * snapped screen size, so startPlayback uses whichever mode is current.
     */
    public int videoWidth;
    public int videoHeight;
    public TextView categoryNameText, channelCountText;
    /**
     * History store. playChannel records every played title through addFavourite, and category 1
     * lists it newest first.
     */
    public HistoryDb recentChannels = null;
    /**
     * libVlc and mediaPlayer are created together in startPlayback and nulled together in
     * releasePlayer. releasePlayer only tests libVlc before using mediaPlayer, so the two must
     * stay in step.
     */
    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    public SurfaceView surfaceView = null;
    public SurfaceHolder surfaceHolder = null;

    public ListView categoryList, channelList, epgList;
    public ImageView sampleImage, playingSampleImage, epgSampleImage;
    /**
     * Visible video size last reported by onNewVideoLayout; zero until VLC reports a layout.
     */
    public int videoDisplayWidth = 0, videoDisplayHeight = 0;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public TextView resolutionText;
    public RelativeLayout categoryLayout;
    public RelativeLayout videoViewLayout;
    public RelativeLayout topLayout;

    /**
     * selectedChannel follows the highlighted row in the channel list. currentChannel is the
     * channel last passed to playChannel, and StreamResolveTask compares its URL against
     * currentChannel to drop stale results.
     */
    public ListItem selectedChannel, currentChannel;

    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView channelName, viewingChannelText;
    public SeekBar progressBar, progressBar2;
    /**
     * True while the video fills the screen. It changes what D-pad keys, list clicks and
     * hideSampleTask do.
     */
    public boolean fullscreen;
    /**
     * destroyed is set in onDestroy. It makes startPlayback return early and stops the clock and
     * EPG tasks from posting themselves again. sampleHidden ends the polling of hideSampleTask.
     */
    public boolean destroyed = false, sampleHidden = false;
    /**
     * Each of these timestamps is refreshed on every key or scroll while its overlay is visible.
     * The matching task hides the overlay only once the time since the last refresh exceeds 500
     * ms, or 5000 ms for the info panel.
     */
    public long lastCategoryScrollTime = 0;

    public long infoShownTime = 0;
    public long epgShownTime = 0;
    public long playingShownTime = 0;

    /**
     * categoryInitialized lets the first category selection callback only set the header text;
     * later selections start the debounced reload.
     */
    public boolean channelsLoaded = false;
    public boolean categoryInitialized = false, epgHidden = false, playingHidden = false;
    /**
     * Category row index: 0 is favourites, 1 is history, and any n of 2 or more maps to
     * MediaLists.favoriteEntries.get(n - 2).
     */
    public int selectedCategory = 0;
    public Button searchButton, favouriteButton;
    public TimeFormatter progressCalculator;
    public LinearLayout forwardBackwardLayout;
    /**
     * Marker strings. The channel list's D-pad up/down handler stores one of them in
     * pendingKeyAction before showing the EPG overlay, and hideEpgTask compares against
     * keyDownAction.
     */
    public String keyUpAction = "keyUpPress", keyDownAction = "keyDownPress", pendingKeyAction = "";

    public static String dateFormat = "yyyy-MM-dd";
    public static String timeFormat = "HH:mm";

    /**
     * HH:mm formatter used by updateEpgTask both to format the current time and to parse EPG
     * start/end times. Parsing only hours and minutes places every Date on the same base day, so
     * subtracting two of them gives a time-of-day difference.
     */
    public SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat);

    /**
     * Assigned only on API 26 and above, from AppConfig2.timeZone and the device default zone.
     */
    public ZoneId deviceZone, serverZone;

    public UiModeManager uiModeManager;

    /**
     * displayedChannels is the same Vector passed to ChannelAdapter, so the list shows whatever it
     * holds after notifyDataSetChanged. allChannels holds the unfiltered contents of the current
     * category so repeated searches start from the full set. Every category loader clears and
     * fills both together.
     */
    public Vector<ListItem> displayedChannels = new Vector<>();
    public Vector<ListItem> allChannels = new Vector<>();
    public ShortEpgAdapter epgAdapter;
    public ShortEpgTvAdapter epgAdapterTv;
    public ChannelAdapter channelAdapter;

    /**
     * Main-thread handler. playCurrentTask replays currentChannel, and playChannel removes any
     * pending post of it so a queued replay cannot follow a newer choice.
     */
    public Handler handler = new Handler();
    public Runnable playCurrentTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * One-shot flag read and cleared by exitFullscreen; while true, leaving fullscreen does not
     * move the list selection back to the playing row.
     */
    public boolean skipRestoreFocus = false;
    /**
     * Position of the playing channel within displayedChannels, -1 before anything plays.
     * playNextChannel and playPreviousChannel step from it, and exitFullscreen reselects it.
     */
    public int currentChannelIndex = -1;
    public boolean itemClickBlocked = false;
    public boolean favouriteCategoryMode = false, recentCategoryMode;
    /**
     * Feed the "(position / count)" label; channelPosition is the 1-based row from the selection
     * listener, and channelCount is the size of the loaded list.
     */
    public int channelPosition = 0, channelCount;
    /**
     * One-shot request consumed by the next playChannel call, which resets it to false whether or
     * not it played anything.
     */
    public boolean showFullscreenOnPlay;

    public M3uTvBoxVlcTvPlayerActivity() {
        new Handler();
        new SimpleDateFormat(timeFormat);
    }

    /*  Function for specific channel playing */
    public void playChannel(ListItem channel) {

        // A null channel does nothing here except clear showFullscreenOnPlay at the end. Otherwise
        // this resets the EPG bar, starts URL resolution, updates the overlay, history, favourite
        // button, name, logo and optional fullscreen, each guarded so one failure doesn't stop the
        // rest.
        if (channel != null) {

            if (progressBar2 != null)
                progressBar2.setProgress(0);

            // Read before this method changes anything, so callers that move to a new row set
            // currentChannelIndex first; for example, index 4 gives the label "5. Title". onResume
            // and onActivityResult replay without touching the index.
            int channelNumber = currentChannelIndex + 1;

            handler.removeCallbacks(playCurrentTask);

            String url = channel.details;

            // The HTTP lookup runs off the UI thread. Its result comes back through runOnUiThread,
            // and since every caller here runs on the UI thread, that check runs after this method
            // returns and sees the currentChannel assignment below.
            new Thread(new StreamResolveTask(this, url)).start();

            Log.d("Devon", "ijkVideoView Actually Starts ");

            currentChannel = channel;

            try {
                // Debounced overlay: if it is already showing, only the timestamp is refreshed;
                // otherwise hidePlayingSampleTask is started polling. The image then stays up
                // until 500 ms pass without another channel change.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingShownTime = SystemClock.uptimeMillis();
                } else {
                    playingHidden = false;
                    new Handler().postDelayed(hidePlayingSampleTask, 100);
                    playingShownTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Records the title in watch history, not in favourites.
                addFavourite(channel.title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Favourite membership is tested with the same serverUser-plus-title key that the
                // favourites store holds, so the button offers removal for a channel already
                // saved.
                if (currentChannel != null && favourites != null) {
                    if (favourites.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Builds the overlay label from the 1-based index and title, for example "12. News".
            StringBuilder chName = new StringBuilder();
            chName.append(channelNumber).append(". ");
            chName.append(channel.title);
            channelName.setText(chName.toString());

            try {
                // An empty icon URL loads the bundled placeholder directly. A non-empty URL shows
                // the same drawable while loading and on error. A null iconUrl throws here and is
                // caught, leaving the previous logo.
                if (channel.iconUrl.isEmpty()) {

                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelLogo);

                } else {

                    ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                            .load(channel.iconUrl)
                            .placeholder(R.drawable.placefinal2))
                            .error(R.drawable.placefinal2))
                            .into(channelLogo);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only honoured for a non-null channel; the flag is cleared below in both cases.
            if (showFullscreenOnPlay) {
                showFullscreen();
            }

            Log.d("Devon", "at the end of play LiveChannels ");
        }
        showFullscreenOnPlay = false;
    }


    /**
     * Text fields filled by updateEpgTask from the first EPG entry and the current clock.
     */
    public String epgStartText, epgEndText, nowTimeText;
    public TextView vodDateTimeText;
    /**
     * Set by updateEpgTask to the programme length in milliseconds, as computed there.
     */
    public long epgDurationSeconds;

    /**
     * Polling hide for the EPG sample image. Each run checks whether more than 500 ms have passed
     * since epgShownTime and, if not, posts itself again 100 ms later. Example: keys at 0 and 300
     * ms keep it visible until a run after 800 ms. epgHidden stops the polling once the image is
     * gone.
     */
    public Runnable hideEpgTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - epgShownTime > 500) {

                    epgHidden = true;

                    epgSampleImage.setVisibility(View.GONE);

                    try {
                        if (pendingKeyAction.equals(keyDownAction)) {
                            if (channelList != null) {
                                int currentPosition = channelList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (displayedChannels != null && !displayedChannels.isEmpty()) {
                                        int listChannelCount = displayedChannels.size();
                                    }
                                } else if (displayedChannels != null && !displayedChannels.isEmpty()) {
                                    int listChannelCount = displayedChannels.size();
                                }
                            }
                        } else {
                            if (channelList != null) {
                                int currentPosition = channelList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (displayedChannels != null) {
                                        displayedChannels.isEmpty();
                                    }
                                } else if (displayedChannels != null) {
                                    displayedChannels.isEmpty();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Re-posts only while the image has not yet been hidden, so at most one
                    // polling chain normally continues.
                    if (!epgHidden)
                        new Handler().postDelayed(hideEpgTask, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Same debounce pattern as hideEpgTask, driven by playingShownTime, which playChannel
     * refreshes. Rapid channel changes keep the image up until 500 ms pass without another play.
     */
    public Runnable hidePlayingSampleTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - playingShownTime > 500) {
                    playingHidden = true;
                    playingSampleImage.setVisibility(View.GONE);

                    try {
                        int sdkVersion = Build.VERSION.SDK_INT;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    if (!playingHidden)
                        new Handler().postDelayed(hidePlayingSampleTask, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Static pass-throughs that take the activity explicitly; hideInfoTask, the search dialog and
     * VlcEventListener reach releasePlayer, filterChannels and onPlaybackStopped through them.
     */
    public static void releasePlayerOf(M3uTvBoxVlcTvPlayerActivity a) {
        a.releasePlayer();
    }

    public static void filterChannelsOf(M3uTvBoxVlcTvPlayerActivity a, String query) {
        a.filterChannels(query);
    }

    public static void stopPlaybackOf(M3uTvBoxVlcTvPlayerActivity a) {
        a.onPlaybackStopped();
    }

    /**
     * Carries one playback request from playChannel to a worker thread: it resolves a redirect,
     * then hops back to the UI thread to start playback. channelUrl is kept so the callback can
     * tell whether a newer channel has been chosen meanwhile.
     */
    public class StreamResolveTask implements Runnable {
        public M3uTvBoxVlcTvPlayerActivity outerActivity;
        public String channelUrl;

        public StreamResolveTask(M3uTvBoxVlcTvPlayerActivity outerActivity, String channelUrl) {
            this.outerActivity = outerActivity;
            this.channelUrl = channelUrl;
        }


        @Override
        public void run() {

            final String resolved = resolveRedirect(channelUrl);

            outerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops superseded results. Example: channel A is chosen, then B before A's
                    // lookup finishes; when A's result arrives, currentChannel.details is B's URL,
                    // so A is ignored and only B's playback starts. If currentChannel is null,
                    // playback proceeds.
                    if (currentChannel != null && !channelUrl.equals(currentChannel.details))
                        return;
                    startPlayback(resolved);
                }
            });

        }
    }

    /**
     * Case-insensitive substring search over allChannels, writing matches into displayedChannels
     * so the adapter shows only them. For example, "news" matches "World News HD". Because
     * allChannels is left untouched, a second search filters the whole category again, not the
     * previous results.
     */
    public final void filterChannels(String str) {
        try {
            // An empty query leaves the list as it is. A null query throws and is caught by the
            // handler below.
            if (str.length() == 0)
                return;
            displayedChannels.clear();
            ListItem item;
            for (Iterator i = allChannels.iterator(); i.hasNext(); ) {
                item = (ListItem) i.next();
                if (item.title.toLowerCase().contains(str.toLowerCase())) {
                    displayedChannels.add(item);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites store, keeping only entries for the
     * current server user whose title is still known in ListItem.itemsByName. Passing "yes" (any
     * case) also refreshes the channel adapter so rows reflect the new names.
     */
    public final void refreshFavourites(String doUpdate) {
        try {
            if (favourites != null) {
                MediaLists.channelNames.clear();
                Log.d("M3uClassicVlcLiveTvBoxA", "updateFavouriteChNameList: clear...");
                for (String s : favourites.getFavourites())
                    try {
                        // Example: with serverUser "u1", the entry "u1Sports 1" is looked up as
                        // "Sports 1". Entries saved under another user's prefix are skipped.
                        if (s.startsWith(AppConfig2.serverUser))
                            if (ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {

                                MediaLists.channelNames.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())).title);
                                Log.d("M3uClassicVlcLiveTvBoxA", "updateFavouriteChNameList: please...");
                            }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
            }
            // onCreate passes "no" because the channel adapter does not exist yet at that point;
            // refreshing it then would throw.
            if (doUpdate.equalsIgnoreCase("yes")) {
                Log.d("M3uClassicVlcLiveTvBoxA", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());

                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Builds the whole screen. It picks a TV or non-TV layout, wires the views and listeners,
        // opens the favourites and history stores, fills the category list and starts the first
        // channel through showInitialChannels. The two periodic tasks are also started here.
        super.onCreate(savedInstanceState);

        // isTablet comes from a resource flag and only chooses which window flags and immersive
        // handling to apply.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();


        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("M3uClassicVlcLiveTvBoxA","onCreate 11: "+isTablet+" "+ displayMetrics.densityDpi+" "+ displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels );

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV check uses the UI mode and screen density; the same check later picks the TV or
        // non-TV adapters and row layouts.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_vlc_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_vlc_tv_player);
        }

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyImmersiveMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        // Second metrics read; its density and densityDpi drive the EPG adapter choice and the TV
        // check for the category adapter below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final float scale = displaymetrics.density;
        Log.d("M3uClassicVlcLiveTvBoxA", "metrics density: " + scale);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Height in pixels from the default display before snapping. Bounds are exclusive: 1200
        // becomes 1080 and 768 becomes 720, while 1400 or 800 stay as they are.
        screenHeight = wm.getDefaultDisplay().getHeight();

        Log.d("M3uClassicVlcLiveTvBoxA", "Height: " + screenHeight);

        // snap near-standard heights to 1080 / 720
        if (screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800)
            screenHeight = 720;


        screenWidth = wm.getDefaultDisplay().getWidth();

        Log.d("M3uClassicVlcLiveTvBoxA", "Width: " + screenWidth);

        // Width snapping with exclusive bounds: 1900 becomes 1920 and 1300 becomes 1280, while
        // 1366 lies outside 1200–1350 and stays 1366.
        if (screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350)
            screenWidth = 1280;


        // Both EPG adapters are built over the same epgEntries Vector that updateEpgTask reads.
        // The list is made non-focusable so D-pad navigation never lands in it.
        epgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, displaymetrics.densityDpi)) {
            epgAdapterTv = new ShortEpgTvAdapter(epgEntries, this);
            epgList.setAdapter(epgAdapterTv);
        } else {
            epgAdapter = new ShortEpgAdapter(epgEntries, this);
            epgList.setAdapter(epgAdapter);
        }
        epgList.setFocusable(false);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);


        /*  Search Button and Favourite Button */
        try {
            // The search button gets both a click and a key listener from external listener
            // classes, which receive this activity.
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new M3uVlcButtonClickListener(this));
            searchButton.setOnKeyListener(new M3uVlcKeyListener(this));

            if (currentChannel != null && favourites != null) {
                if (favourites.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new M3uVlcFavouriteClickListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TextView genreText = (TextView) findViewById(R.id.viewing_channel_program);
        TextView timeText = (TextView) findViewById(R.id.viewing_channel_desc);

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelCountText = (TextView) findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelName = (TextView) findViewById(R.id.channel_full_name);
        TextView channelProgramText = (TextView) findViewById(R.id.channel_full_program);
        categoryNameText = (TextView) findViewById(R.id.channels_category);
        TextView channelProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        progressCalculator = new TimeFormatter();

        final TextView contentTypeText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipRestoreFocus = false;

            final String user = AppConfig2.portalKey;
            final String pass = AppConfig2.deviceId;
            favouriteCategoryMode = false;
            categoryInitialized = false;

            // Keeps an existing store from an earlier instance. History, by contrast, is reopened
            // for every instance.
            if (favourites == null)
                favourites = new FavouritesDb(this);
            recentChannels = new HistoryDb(this);

            // Fills MediaLists.channelNames before the category list is built below.
            refreshFavourites("no");

            // Sets the windowed video size before any playback, because startPlayback hands
            // videoWidth/videoHeight to VLC.
            computeVideoSize();

            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();

            // In windowed mode the surface cannot take focus, so the D-pad moves between the
            // lists; showFullscreen makes it focusable and exitFullscreen reverses that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // Touch or click on the video toggles between windowed and fullscreen layouts.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        showFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            categoryLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);

            sampleImage = (ImageView) findViewById(R.id.sample_img);

            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);


            try {
                // Shows the current HH:mm at once, then updateClockTask refreshes it every 20 s.
                vodDateTimeText = (TextView) findViewById(R.id.vod_date_time);

                Calendar rightNow = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                vodDateTimeText.setText(sdf.format(rightNow.getTime()));
                new Handler().postDelayed(updateClockTask, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat);

            // Zone lookups need java.time, so they run only on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConfig2.timeZone);

                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timeFormat);

                DateTimeFormatter.ofPattern(dateFormat);

                Log.d("M3uClassicVlcLiveTvBoxA", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + deviceZone);
            }

            // Either horizontal D-pad key on the category list hides the category panel and moves
            // focus to the first channel row.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("M3uClassicVlcLiveTvBoxA", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);

                            Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                            categoryLayout.startAnimation(a);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // Search and favourite buttons are made non-focusable for 500 ms so
                            // this focus move lands on the channel list rather than on a button,
                            // and are then restored.
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);

                                }
                            }, 500);

                            Log.d("M3uClassicVlcLiveTvBoxA", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);

                            Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                            categoryLayout.startAnimation(a);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Returning false lets the list run its own key handling after these side
                    // effects.
                    return false;
                }
            });

            // Channel list keys: LEFT toggles the category panel, while UP/DOWN show the EPG
            // sample image with the same debounce as other overlays. All three return false so the
            // list still moves its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // In fullscreen the left key is passed on untouched, leaving the
                            // category panel as it is.
                            if (fullscreen)
                                return false;
                            if (categoryLayout.getVisibility() == View.VISIBLE) {
                                categoryLayout.setVisibility(View.GONE);

                                Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                                categoryLayout.startAnimation(a);


                            } else {

                                categoryLayout.setVisibility(View.VISIBLE);


                                Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                categoryLayout.startAnimation(a);
                                categoryList.requestFocus();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {

                            // Records the direction for hideEpgTask, then either extends the
                            // visible overlay or shows it and starts its 100 ms polling.
                            pendingKeyAction = keyDownAction;

                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                epgShownTime = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(hideEpgTask, 100);
                                epgShownTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {

                            pendingKeyAction = keyUpAction;

                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                epgShownTime = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(hideEpgTask, 100);
                                epgShownTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // List view population

            displayedChannels.clear();
            // Both lists start empty before showInitialChannels fills them.
            allChannels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, displaymetrics.densityDpi)) {

                // Category rows come from MediaLists.getFavoriteNames(). Row positions follow the
                // index rule on selectedCategory: 0 favourites, 1 history, then sections offset by
                // 2.
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteNames()));
            } else {
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteNames()));
            }

            Log.d("M3uClassicVlcLiveTvBoxA", "Fresh Load: 5");

            // Loads the first section, creates the channel adapter and starts the first channel.
            showInitialChannels();

            // First EPG progress update after 3 s; the task then posts itself again every 8 s.
            new Handler().postDelayed(updateEpgTask, 3000);

            // Selection

            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                    try {

                        Log.d("M3uClassicVlcLiveTvBoxA", "onItemSelected: catlist...");

                        TextView categoryMessage = (TextView) view.findViewById(R.id.cat_name);

                        if (categoryMessage != null && categoryNameText != null) {
                            // Row 0 gets a fixed header; other rows copy the text of the row's
                            // cat_name view.
                            if (i == 0) {
                                categoryNameText.setText("Favourite");

                            } else {

                                categoryNameText.setText("" + categoryMessage.getText().toString());

                            }
                        }

                        // Skips the reload on the very first selection callback;
                        // categoryInitialized is set true after it so later scrolling triggers
                        // loads.
                        if (categoryInitialized) {

                            selectedCategory = i;

                            if (sampleImage.getVisibility() == View.VISIBLE)
                                lastCategoryScrollTime = SystemClock.uptimeMillis();
                            else {
                                sampleHidden = false;
                                new Handler().postDelayed(hideSampleTask, 100);
                                lastCategoryScrollTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }

                        }

                        categoryInitialized = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Click on a channel row. In fullscreen a click only leaves fullscreen, and
            // itemClickBlocked ignores clicks entirely. Clicking the row already playing (same
            // title, any case) rebuilds a missing player, goes fullscreen if playing, or resumes a
            // paused one. Any other row becomes the current index and is played.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View v, int i, long id) {
                    try {
                        if (fullscreen) {
                            exitFullscreen();

                            return;
                        }

                        if (itemClickBlocked)
                            return;

                        ListItem item = displayedChannels.get(i);

                        if (item != null && currentChannel != null && currentChannel.title.equalsIgnoreCase(item.title)) {
                            if (mediaPlayer == null || libVlc == null) {
                                playChannel(item);
                            } else if (mediaPlayer.isPlaying()) {
                                showFullscreen();
                            } else {
                                mediaPlayer.play();
                            }
                            return;
                        }

                        Log.d("Devon", "ijkVideoView Starts ");

                        // The index is set before playChannel so its "N. Title" label uses this
                        // row.
                        currentChannelIndex = i;

                        item = displayedChannels.get(i);

                        playChannel(item);


                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });

            // Tracks the highlighted row for the position label and the "now viewing" text.
            // Example: the third row of a 40-channel list shows "(3 / 40)".
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    try {
                        ListItem item = displayedChannels.get(i);

                        selectedChannel = item;

                        try {
                            channelPosition = 1 + i;

                            if (channelCountText != null)
                                channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        if (currentChannel != null)
                            viewingChannelText.setText(item.title);
                        else
                            viewingChannelText.setText(item.title);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Returning true consumes long presses, so they don't fall through to a click.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                    return true;
                }
            });


            // Click on a category loads it at once, without the 500 ms debounce used on selection,
            // and is ignored in fullscreen. The load logic repeats the one in hideSampleTask:
            // favourites, history newest first, or a section with a PIN prompt for adult sections.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View v, int i, long id) {
                    try {
                        if (fullscreen) {
                            return;
                        }
                        selectedCategory = i;
                        channelsLoaded = true;
                        displayedChannels.clear();
                        allChannels.clear();
                        // Favourites are rebuilt from the store, skipping other users' entries and
                        // titles no longer in itemsByName. channelNames is refilled alongside.
                        if (i == 0) {
                            MediaLists.channelNames.clear();
                            favouriteCategoryMode = true;
                            recentCategoryMode = false;
                            for (String s : favourites.getFavourites())
                                try {
                                    if (s.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {


                                            displayedChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));

                                            MediaLists.channelNames.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();


                            channelList.setSelection(0);


                        } else if (i == 1) {
                            favouriteCategoryMode = false;
                            recentCategoryMode = true;
                            // Titles missing from itemsByName are skipped, so the list can be
                            // shorter than the history.
                            Vector<String> recentChannelsList = recentChannels.getLiveChHistory();
                            String s;

                            // newest history entries first
                            for (int j = recentChannelsList.size()-1; j >= 0;j--) {
                                s = recentChannelsList.get(j);
                                if (s.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {


                                        displayedChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();


                            channelList.setSelection(0);
                        } else {
                            favouriteCategoryMode = false;
                            recentCategoryMode = false;

                            Log.d("M3uClassicVlcLiveTvBoxA", "run: else called...");

                            // Rows from 2 onward index favoriteEntries with an offset of 2; for
                            // example, row 5 loads favoriteEntries.get(3).
                            ChannelSection channel = MediaLists.favoriteEntries.get(i - 2);


                            // Sections whose lowercased name contains "adult" or "top xxx" are not
                            // loaded here. The lists were already cleared above, so they stay
                            // empty unless the PIN dialog succeeds.
                            if (channel.name.toLowerCase().contains("adults") || channel.name.toLowerCase().contains("adult") || channel.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(channel);
                            } else {
                                displayedChannels.addAll(channel.items);
                                allChannels.addAll(channel.items);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();


                                channelList.setSelection(0);
                            }

                        }

                        try {
                            // Makes the first row the selected channel when the new list has rows;
                            // an empty list leaves the previous selection.
                            if (!displayedChannels.isEmpty())
                                selectedChannel = displayedChannels.get(0);


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // channelPosition is not reset here, so the label keeps the previous
                            // row number until the next selection callback updates it.
                            channelCount = displayedChannels.size();

                            if (channelCountText != null)
                                channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Expands the surface and its container to fill the parent, takes list focus away, passes the
     * snapped screen size to VLC, and shows the channel info panel for 5 s after the last change.
     */
    public void showFullscreen() {
        RelativeLayout.LayoutParams params;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // -1 is MATCH_PARENT, so both the surface and its container fill the parent with zero
        // margins.
        params.width = -1;
        params.height = -1;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;


        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);

        surfaceView.requestFocus();

        params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params.width = -1;
        params.height = -1;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        videoViewLayout.setLayoutParams(params);

        // With the lists non-focusable, D-pad keys reach onKeyDown, which switches channels while
        // fullscreen is true.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreen = true;

        try {

            // Uses the snapped static size rather than the metrics read above.
            videoWidth = screenWidth;
            videoHeight = screenHeight;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // VLC is told the new size only when a player exists; otherwise startPlayback passes it
        // later.
        if (mediaPlayer != null)
            mediaPlayer.getVLCVout().setWindowSize(videoWidth, videoHeight);

        // Shows the info panel and polls with hideInfoTask every 1 s. It hides after more than
        // 5000 ms without a refresh; for example, shown at 0 and refreshed by a channel change at
        // 3000, it goes away at the first check past 8000.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoShownTime = SystemClock.uptimeMillis();
        } else {
            infoHideScheduled = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            infoShownTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        applyImmersiveMode();
    }

    /*  Initial Function For items populating */
    public final void showInitialChannels() {
        // Startup load: opens the category panel, highlights category row 2 and loads
        // favoriteEntries.get(0), which matches the offset rule (row 2 maps to section 0). It then
        // creates the channel adapter over displayedChannels and plays the first channel, if any.
        try {

            displayedChannels.clear();
            allChannels.clear();

            categoryLayout.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryLayout.startAnimation(a);

            categoryList.requestFocus();

            categoryList.setSelection(2);

            ChannelSection channel = MediaLists.favoriteEntries.get(0);

            displayedChannels.addAll(channel.items);
            allChannels.addAll(channel.items);
            channelCount = channel.items.size();

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE),displayMetrics.densityDpi)) {
                // The adapter keeps the displayedChannels Vector, which every later loader mutates
                // in place before calling notifyDataSetChanged.
                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, displayedChannels);
            } else {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, displayedChannels);

            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            // Sets index 0 before playChannel so the overlay label reads "1. Title".
            if(channel.items != null && !channel.items.isEmpty()){
                currentChannelIndex = 0;
                playChannel(channel.items.get(0));
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public final void releasePlayer() {
        // Returns early when no player has been built. Otherwise it stops playback, unhooks this
        // activity from the video output, detaches the surface, and releases the MediaPlayer
        // before the LibVLC instance it was created from.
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
     * Windowed video box in density-independent units: 515x290 on TV and 622x350 otherwise.
     * Example: density 2.0 on a non-TV device gives 1244x700 pixels. exitFullscreen uses the same
     * numbers for the layout.
     */
    public final void computeVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                videoWidth = (int) (515.0f * metrics.density);
                videoHeight = (int) (290.0f * metrics.density);
            } else {
                videoWidth = (int) (622.0f * metrics.density);
                videoHeight = (int) (350.0f * metrics.density);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls every 1 s while the info panel is up. After more than 5000 ms since infoShownTime it
     * hides the panel, sets infoHideScheduled to end the polling, and calls onPlaybackStopped
     * through stopPlaybackOf.
     */
    public Runnable hideInfoTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - infoShownTime > 5000) {
                    infoHideScheduled = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                    stopPlaybackOf(M3uTvBoxVlcTvPlayerActivity.this);
                } else {
                    if (!infoHideScheduled)
                        new Handler().postDelayed(hideInfoTask, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Search dialog with a TV or non-TV layout. OK with text closes it and filters the current
     * category's channels; an empty field shows a toast and keeps the dialog open.
     */
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(M3uTvBoxVlcTvPlayerActivity.this);
            View inflatedLayout;

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                inflatedLayout = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                inflatedLayout = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchText = (EditText) inflatedLayout.findViewById(R.id.search_et);
            Button okButton = (Button) inflatedLayout.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) inflatedLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflatedLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchText != null && searchText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (dialog.isShowing())
                        dialog.dismiss();

                    // Runs on the full allChannels of the current category.
                    filterChannelsOf(M3uTvBoxVlcTvPlayerActivity.this, searchText.getText().toString());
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

    /**
     * PIN prompt for a locked section. The caller has already cleared both lists, so the channel
     * list stays empty until the typed text equals AppConfig2.pinCode. Then the section's items
     * are added to both lists and the first row is selected. A wrong PIN shows a toast and keeps
     * the dialog open.
     */
    public void showLockDialog(final ChannelSection section) {
        try {
            final Dialog dialog = new Dialog(M3uTvBoxVlcTvPlayerActivity.this);
            View inflatedLayout;


            inflatedLayout = getLayoutInflater().inflate(R.layout.lock_dialog, null);


            final EditText searchText = (EditText) inflatedLayout.findViewById(R.id.lock_et);
            Button okButton = (Button) inflatedLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) inflatedLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflatedLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchText.getText().toString().equals("") || searchText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Exact string comparison, with no trimming and case-sensitive.
                    if (searchText.getText().toString().equals(AppConfig2.pinCode)) {
                        displayedChannels.addAll(section.items);
                        allChannels.addAll(section.items);

                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);

                        if (dialog.isShowing())
                            dialog.dismiss();
                        return;
                    }

                    Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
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


    /**
     * Adds serverUser plus the title to watch history only when that exact string is not present
     * yet. Each channel therefore appears once, in the order it was first played.
     */
    public final void addFavourite(String channel) {
        try {
            if (recentChannels != null) {

                if (!recentChannels.getLiveChHistory().contains(AppConfig2.serverUser + channel))
                    recentChannels.addLiveChHistory(AppConfig2.serverUser + channel);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // resolve with that helper's locale.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    /**
     * Makes one request to the channel URL without following redirects. For 301, 302 or 303 it
     * returns the Location header, resolved against the original URL when it starts with "/". Any
     * other status, a missing header or any exception returns the original URL unchanged, so
     * playback is still attempted.
     */
    public String resolveRedirect(String url) {
        try {

            URL resource = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) resource.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            // Automatic following is off so the Location header of the first response can be read
            // here.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int resp = connection.getResponseCode();
            Log.v("M3uClassicVlcLiveTvBoxA", " - Status: " + resp);

            switch (resp) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = connection.getHeaderField("Location");
                    if (location.startsWith("/")) {
                        // relative redirect: resolve against the original host
                        location = new URL(resource, location).toString();
                    }
                    connection.disconnect();
                    return location;
                default:
                    Log.d("M3uClassicVlcLiveTvBoxA", "- default call...");

            }

            connection.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * True between onPause and onResume; startPlayback refuses to start while it is set.
     */
    private boolean paused = false;

    /**
     * Builds a new LibVLC instance and player for each stream. It hooks the event listener,
     * attaches the SurfaceView sized to videoWidth/videoHeight, sets the media from the resolved
     * path and starts playing.
     */
    public void startPlayback(String path) {
        // Guards against late callbacks from StreamResolveTask arriving after the activity was
        // paused or destroyed, and against a null path.
        if (path == null || destroyed || paused) return;

        // Any previous player is torn down first, so only one LibVLC instance exists at a time.
        releasePlayer();// Release the player if it's already running
        ArrayList<String> options = new ArrayList<String>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching
        options.add("-vvv"); // verbosity
        options.add("--vout=android-display");
        libVlc = new LibVLC(this, options);
        this.surfaceHolder.setKeepScreenOn(true);
        // Header values VLC sends with its network requests for the stream.
        libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
        libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(vlcListener);

        // Forces a 16:9 display ratio regardless of the stream's own aspect.
        mediaPlayer.setAspectRatio("16:9");

        final IVLCVout vlcVout = mediaPlayer.getVLCVout();

        vlcVout.setVideoView(surfaceView);

        vlcVout.setWindowSize(videoWidth, videoHeight);
        vlcVout.addCallback(this);
        // Registering this activity as the layout listener routes size changes to
        // onNewVideoLayout, which updates the resolution text.
        vlcVout.attachViews(this);

        final Media media = new Media(libVlc, Uri.parse(path));
        mediaPlayer.setMedia(media);
        // The local Media reference is released once it has been handed to the player.
        media.release();

        mediaPlayer.play();
    }

    public final void onPlaybackStopped() {
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        String message = "onActivityResult req=" + reqCode + ", res=" + resultCode;

        Log.d("M3uClassicVlcLiveTvBoxA", message);

        // Returning with this request code replays the current channel.
        if (reqCode == 12219) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // destroyed is set before the release, so a StreamResolveTask callback still in flight
        // returns at startPlayback's guard instead of building a new player.
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In fullscreen, UP moves forward through displayedChannels and DOWN moves back. The event
        // still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back in fullscreen first hides the info panel if it is showing, and only then leaves
            // fullscreen. Both cases consume the key.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                if (categoryLayout.getVisibility() == View.VISIBLE) {

                    try {
                        Log.d("M3uClassicVlcLiveTvBoxA", "onKey: calls");
                        channelList.setSelection(0);
                        channelList.requestFocus();
                        categoryLayout.setVisibility(View.GONE);

                        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);


                        categoryLayout.startAnimation(a);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                // With neither fullscreen nor the category panel up, Back closes the activity.
                finish();
            }
        }



        // Keys not consumed above, including UP/DOWN outside fullscreen, get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Passed to every new MediaPlayer in startPlayback.
     */
    public MediaPlayer.EventListener vlcListener = new VlcEventListener(this);

    public class VlcEventListener implements MediaPlayer.EventListener {

        /**
         * Weak reference to the activity, used as the toast context and as the target for
         * releasing the player at end of stream.
         */
        public WeakReference<M3uTvBoxVlcTvPlayerActivity> activityRef;

        public VlcEventListener(M3uTvBoxVlcTvPlayerActivity activity) {
            activityRef = new WeakReference<M3uTvBoxVlcTvPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            String value = "";
            M3uTvBoxVlcTvPlayerActivity activity = activityRef.get();
            switch (event.type) {

                // On a playback error it calls onPlaybackStopped and shows a short stream-error
                // toast.
                case MediaPlayer.Event.EncounteredError:
                    stopPlaybackOf(M3uTvBoxVlcTvPlayerActivity.this);
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                case MediaPlayer.Event.EndReached:
                    // End of stream releases the player; nothing restarts it here.
                    releasePlayerOf(activity);
                    break;
                case MediaPlayer.Event.Playing:
                    try {
                        // When playing starts, it shows the current video track's width x height,
                        // or clears the text when no video track is reported.
                        Media.VideoTrack vt = mediaPlayer.getCurrentVideoTrack();
                        int width = 0;
                        int height = 0;

                        if (vt != null) {
                            width = vt.width;
                            height = vt.height;

                            Log.d("M3uClassicVlcLiveTvBoxA", "ssf: sdfa" + vt.width);

                            resolutionText.setText(width + " x " + height);
                        } else {
                            resolutionText.setText(value);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Shows the visible video size from VLC. A zero width or height clears the text rather
        // than showing "0 x 0".
        try {
            if (resolutionText != null) {
                videoDisplayWidth = visibleWidth;
                videoDisplayHeight = visibleHeight;

                Log.d("M3uClassicVlcLiveTvBoxA", "onNewVideoLayout: " + videoDisplayWidth + " " + videoDisplayHeight);

                if (videoDisplayWidth != 0 && videoDisplayHeight != 0) {
                    resolutionText.setText(videoDisplayWidth + " x " + videoDisplayHeight);
                } else {
                    resolutionText.setText("");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Sets paused and releases the player so nothing decodes in the background. A lookup still
        // in flight will see paused in startPlayback and not start.
        super.onPause();
        paused = true;
        try {
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays only after a real pause, through playChannel, which runs the redirect lookup
        // again for the current channel.
        if (paused) {
            paused = false;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * Debounced category load. It waits until more than 500 ms pass since the last category
     * scroll, hides the sample image, then loads selectedCategory with the same rules as a
     * category click. In fullscreen it hides the image but loads nothing, and sampleHidden stops
     * the polling.
     */
    public Runnable hideSampleTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryScrollTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);

                    try {
                        if (fullscreen)
                            return;

                        channelsLoaded = true;
                        displayedChannels.clear();
                        allChannels.clear();
                        // Favourites: rebuilt from the store in its own order, for the current
                        // server user only.
                        if (selectedCategory == 0) {
                            MediaLists.channelNames.clear();

                            favouriteCategoryMode = true;
                            recentCategoryMode = false;
                            for (String s : favourites.getFavourites())
                                try {
                                    if (s.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {

                                            displayedChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));

                                            MediaLists.channelNames.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();

                            channelList.setSelection(0);


                        } else if (selectedCategory == 1) {
                            favouriteCategoryMode = false;
                            recentCategoryMode = true;
                            Vector<String> recentChannelsList = recentChannels.getLiveChHistory();
                            String s;

                            // Walks history from its last entry to its first, so the most recent
                            // plays come first.
                            for (int j = recentChannelsList.size()-1; j >= 0;j--) {
                                s = recentChannelsList.get(j);

                                if (s.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {

                                        displayedChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));

                                        allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));


                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();

                            channelList.setSelection(0);
                        } else {
                            favouriteCategoryMode = false;
                            recentCategoryMode = false;

                            Log.d("M3uClassicVlcLiveTvBoxA", "run: else called...");


                            // Same offset as the click handler: selectedCategory 3 loads
                            // favoriteEntries.get(2).
                            ChannelSection channel = MediaLists.favoriteEntries.get(selectedCategory - 2);


                            if (channel.name.toLowerCase().contains("adults") || channel.name.toLowerCase().contains("adult") || channel.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(channel);
                            } else {
                                displayedChannels.addAll(channel.items);
                                allChannels.addAll(channel.items);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();


                                channelList.setSelection(0);
                            }


                        }

                        try {
                            if (!displayedChannels.isEmpty())
                                selectedChannel = displayedChannels.get(0);


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // Count is updated even when the PIN dialog left the list empty,
                            // giving "(n / 0)".
                            channelCount = displayedChannels.size();

                            if (channelCountText != null)
                                channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!sampleHidden) {
                    new Handler().postDelayed(hideSampleTask, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Returns to the windowed layout: it reselects the playing row unless skipRestoreFocus is set,
     * shrinks the surface and container back to the dp box, restores list focus, and tells VLC the
     * windowed size.
     */
    public void exitFullscreen() {
        RelativeLayout.LayoutParams params;

        // The bounds check keeps an index from a longer, earlier list from selecting past the end.
        if (!skipRestoreFocus) {
            try {
                if (currentChannelIndex < displayedChannels.size())
                    channelList.setSelection(currentChannelIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        skipRestoreFocus = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The surface is sized from freshly read metrics, while the container below uses
        // displayMetrics captured in onCreate.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);


            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (515.0f * metrics.density);
            params.height = (int) (290.0f * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);


            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (622.0f * metrics.density);
            params.height = (int) (350.0f * metrics.density);
        }


        // The info panel is hidden straight away; hideInfoTask will find it gone and stop polling
        // once its time runs out.
        channelInfoLayout.setVisibility(View.GONE);

        surfaceView.setLayoutParams(params);

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (515.0f * displayMetrics.density);
            params.height = (int) (290.0f * displayMetrics.density);
        } else {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (622.0f * displayMetrics.density);
            params.height = (int) (350.0f * displayMetrics.density);
        }

        videoViewLayout.setLayoutParams(params);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreen = false;

        // Focus goes back to the channel list, so the D-pad resumes list navigation instead of
        // channel switching.
        channelList.requestFocus();

        // Resets videoWidth/videoHeight to the windowed box before passing them to VLC.
        computeVideoSize();
        if (mediaPlayer != null)
            mediaPlayer.getVLCVout().setWindowSize(videoWidth, videoHeight);
        applyImmersiveMode();
    }

    /**
     * Delegates hiding the system bars to HomeActivity.hideSystemUi, and is called after each
     * layout change.
     */
    public void applyImmersiveMode() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Writes the current HH:mm into the clock text and posts itself again every 20 s until
     * destroyed is set.
     */
    public Runnable updateClockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar rightNow = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vodDateTimeText != null)
                    vodDateTimeText.setText(sdf.format(rightNow.getTime()));

                if (!destroyed)
                    new Handler().postDelayed(updateClockTask, 20000);
            } catch (Exception error) {
                Log.d("Devon", "Exception in setTime");
            }

        }
    };


    /**
     * Set when hideInfoTask hides the panel, which ends its polling. Cleared whenever the panel is
     * shown again and a new polling chain starts.
     */
    public boolean infoHideScheduled = false;


    /**
     * Moves to the next row of displayedChannels. At the last row it replays the current channel
     * instead of wrapping. For example, with 10 rows and index 9, the index stays 9. In fullscreen
     * it also shows or extends the info panel.
     */
    public void playNextChannel() {
        try {
            ListItem nextChannel;

            // The index is advanced before playChannel, so the overlay label shows the new
            // position.
            if (currentChannelIndex + 1 < displayedChannels.size()) {
                currentChannelIndex++;
                nextChannel = displayedChannels.get(currentChannelIndex);
            } else
                nextChannel = currentChannel;

            playChannel(nextChannel);

            if (fullscreen)
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownTime = SystemClock.uptimeMillis();
                } else {
                    infoHideScheduled = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    infoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextChannel: at index 0, or -1 before anything played, it replays the current
     * channel without wrapping to the end.
     */
    public void playPreviousChannel() {
        try {
            ListItem nextChannel;

            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex--;
                nextChannel = displayedChannels.get(currentChannelIndex);
            } else
                nextChannel = currentChannel;

            playChannel(nextChannel);

            if (fullscreen)
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownTime = SystemClock.uptimeMillis();
                } else {
                    infoHideScheduled = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    infoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Programme entries shared by both EPG adapters and read by updateEpgTask; entry 0 is treated
     * as the programme now on air.
     */
    public Vector<Program> epgEntries = new Vector<>();

    /**
     * Every 8 s, while a channel is playing and EPG entries exist, it computes how far the current
     * time is into entry 0's start–end span and sets progressBar2 from
     * progressCalculator.progressPercent.
     */
    public Runnable updateEpgTask = new Runnable() {
        @Override
        public void run() {
            try {

                if (currentChannel != null && (epgEntries != null && !epgEntries.isEmpty())) {
                    Calendar cal = Calendar.getInstance();

                    if (epgEntries.get(0).endTime.equalsIgnoreCase(timeFormatter.format(cal.getTime()))) {
                        Log.d("M3uClassicVlcLiveTvBoxA", "run: update please...");

                        int sdkVersion = Build.VERSION.SDK_INT;
                    }

                    String message;

                    long currentDuration, durationInt;
                    int progress;

                    if (!epgEntries.isEmpty()) {
                        epgStartText = String.valueOf(epgEntries.get(0).startTime);
                        nowTimeText = timeFormatter.format(cal.getTime());
                        epgEndText = String.valueOf(epgEntries.get(0).endTime);


                        // All three times are parsed as HH:mm onto the same base day, so
                        // differences between them are time-of-day offsets in milliseconds.
                        Date epgStartTime = timeFormatter.parse(epgStartText);
                        Date now = timeFormatter.parse(nowTimeText);
                        Date epgEndTime = timeFormatter.parse(epgEndText);

                        if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {

                            // the programme started before midnight and it is now after midnight
                            long temp_msDiff = epgStartTime.getTime() - now.getTime();

                            int hours = (int) ((temp_msDiff) / (1000 * 60 * 60));
                            int minutes = (int) ((temp_msDiff) / (1000 * 60)) % 60;
                            long seconds = (int) ((temp_msDiff) / 1000) % 60;

                            message = hours + ":" + minutes + ":" + seconds;

                            currentDuration = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                            long temp_msDiff2 = epgEndTime.getTime() - epgStartTime.getTime();

                            int hours2 = (int) ((temp_msDiff2) / (1000 * 60 * 60));
                            int minutes2 = (int) ((temp_msDiff2) / (1000 * 60)) % 60;
                            long seconds2 = (int) ((temp_msDiff2) / 1000) % 60;

                            durationInt = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2 + 86400L) * 1000L;

                            long currentDurationInt = currentDuration * 1000;

                            epgDurationSeconds = durationInt;

                            progress = progressCalculator.progressPercent(currentDurationInt, durationInt);
                        } else {

                            // Elapsed time since the start is split into hours, minutes and
                            // seconds, then recombined into seconds. Example: start 20:00 and now
                            // 20:15 gives 900 s, passed on as 900000 ms.
                            long temp_msDiff = now.getTime() - epgStartTime.getTime();

                            int hours = (int) ((temp_msDiff) / (1000 * 60 * 60));
                            int minutes = (int) ((temp_msDiff) / (1000 * 60)) % 60;
                            long seconds = (int) ((temp_msDiff) / 1000) % 60;

                            message = hours + ":" + minutes + ":" + seconds;

                            currentDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                            long temp_msDiff2 = epgEndTime.getTime() - epgStartTime.getTime();

                            int hours2 = (int) ((temp_msDiff2) / (1000 * 60 * 60));
                            int minutes2 = (int) ((temp_msDiff2) / (1000 * 60)) % 60;
                            long seconds2 = (int) ((temp_msDiff2) / 1000) % 60;

                            // Programme length in milliseconds; for 20:00–21:00 it is 3600000. It
                            // comes out negative when the end time is earlier in the day than the
                            // start.
                            durationInt = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2) * 1000L;

                            long currentDurationInt = currentDuration * 1000;

                            // For a programme crossing midnight, the length is the time from start
                            // to 24:00 plus the time from 00:00 to end. Example: 23:30–00:30 gives
                            // 30 + 30 minutes, 3600000 ms. The lenient parser maps "24:00" to the
                            // end of the base day.
                            if (durationInt < 0) {
                                // the programme ends after midnight
                                Date dayEnd = timeFormatter.parse("24:00");
                                Date dayStart = timeFormatter.parse("00:00");
                                long beforeMidnight = dayEnd.getTime() - epgStartTime.getTime();
                                long totalDuration = epgEndTime.getTime() - dayStart.getTime() + beforeMidnight;

                                epgDurationSeconds = totalDuration;
                                progress = progressCalculator.progressPercent(currentDurationInt, totalDuration);
                            } else {
                                epgDurationSeconds = durationInt;
                                progress = progressCalculator.progressPercent(currentDurationInt, durationInt);
                            }
                        }

                        // Progress is written only after all the arithmetic succeeds; a parse
                        // failure leaves the bar as it was.
                        progressBar2.setProgress(progress);
                    }
                }


            } catch (Exception error) {
                error.printStackTrace();
            }

            // The re-post sits outside the try, so parse errors or missing data never stop the 8 s
            // cycle; only destroyed ends it.
            if (!destroyed)
                new Handler().postDelayed(updateEpgTask, 8000);
        }
    };

}
