/*
 * Plays live TV channels with ExoPlayer beside a category list, a channel list and a short EPG,
 * and switches the video between a windowed box and fullscreen. Choosing a category, by click or
 * by a settled D-pad selection, refills filteredChannels and allChannels from favourites, history
 * or a section of MediaLists.favoriteEntries. playChannel records the channel and starts a
 * RedirectResolver thread, which resolves one redirect and calls preparePlayer on the UI thread if
 * that channel is still current. Self-re-posting Runnables compare SystemClock.uptimeMillis with
 * last-touch stamps to debounce keys and hide overlays. onPause and onDestroy release the player;
 * preparePlayer rebuilds it and starts playback only while autoPlay is true.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Activity;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.M3uExoButtonClickListener;
import app.listeners.M3uExoFavouriteClickListener;
import app.listeners.M3uExoKeyListener;
import app.listeners.M3uExoTvPlayerListener;
import app.listeners.M3uExoTvVideoListener;
import app.ui2.ChannelAdapter;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.util.LocaleHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.net.HttpURLConnection;
import java.net.URL;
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

import okhttp3.OkHttpClient;

public class M3uTvBoxExoTvPlayerActivity extends AppCompatActivity {
    /**
     * Display height in pixels, snapped in onCreate to 1080 or 720 when close to them; static, so
     * every instance of this activity shares it, as it does screenWidth.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so it is created only by an onCreate that finds it null and is then shared by later
     * instances; its entries are AppConfig2.serverUser followed by a channel title.
     */
    public static FavouritesDb favouritesStore;
    /**
     * TIME_PATTERN also drives timeFormat, which parses EPG start and end times and formats the
     * current time for comparison.
     */
    public static String DATE_PATTERN;
    public static String TIME_PATTERN;
    /**
     * Read from the isTablet boolean resource; when true onCreate also hides the action bar and
     * the system UI.
     */
    public boolean isTablet;
    /**
     * Marker shown while a category selection settles; hideChannelSampleRunnable hides it and then
     * loads that category's channels.
     */
    public ImageView channelSampleImg;
    /**
     * Uptime in ms of the latest category move; the load waits until more than 500 ms have passed
     * since it.
     */
    public long lastCategoryTouch;
    /**
     * Marker shown on each playChannel call and hidden by hidePlayingSampleRunnable once 500 ms
     * pass after the last call.
     */
    public ImageView playingSampleImg;
    public boolean channelSampleHidden;
    public long lastPlayingTouch;
    /**
     * 0 selects favourites, 1 history, and any higher value the entry at that value minus 2 in
     * MediaLists.favoriteEntries.
     */
    public int selectedCategoryIndex;
    public boolean playingSampleHidden;
    public SeekBar progressBar;
    /**
     * Set first in onDestroy; clockRunnable and epgRefreshRunnable stop re-posting once it is
     * true.
     */
    public boolean destroyed;
    public ListView categoryList;
    public long lastInfoTouch;
    public ListView channelList;
    /**
     * When true, onRestart does not replay the channel; onActivityResult clears it for request
     * code 12219.
     */
    public boolean returningFromLock;
    public ChannelAdapter channelAdapter;
    public RelativeLayout categoryLayout;
    /**
     * preparePlayer prepares and starts the source only while this is true; onPause clears it, and
     * onResume, onRestart and onActivityResult set it.
     */
    public boolean autoPlay;
    public TextView viewingChannelText;
    public SimpleExoPlayer player;
    public ImageView channelFullLogo;
    public SurfaceView surfaceView;
    public TextView channelFullName;
    /**
     * Created together with the player in preparePlayer and replaced each time the player is
     * rebuilt.
     */
    public DefaultTrackSelector trackSelector;
    public View channelInfoLayout;
    /**
     * audioTracks, subtitleTracks and videoTracks are rebuilt by updateTrackLists from the
     * player's mapped track info.
     */
    public ArrayList<TrackEntry> audioTracks;
    public SeekBar progressBar2;
    public ArrayList<TrackEntry> subtitleTracks;
    public LinearLayout forwardBackwardLayout;
    public ArrayList<TrackEntry> videoTracks;
    public TextView secForwardView;
    public ListView epgList;
    /**
     * Pending seek amounts in seconds; seekRunnable applies them to the player and then resets
     * both to 0.
     */
    public int seekForwardSec;
    public ShortEpgAdapter legacyEpgAdapter;
    public int seekBackwardSec;
    public ShortEpgTvAdapter tvEpgAdapter;
    /**
     * Tell seekRunnable which of the two pending amounts to apply.
     */
    public boolean seekForwardPending;
    public boolean seekBackwardPending;
    /**
     * Source zone from AppConfig2.timeZone and the device zone; both are set only on API 26 and
     * above and stay null below.
     */
    public ZoneId sourceZone;
    /**
     * Uptime in ms of the last seek key; seekRunnable waits for more than a second without one
     * before seeking.
     */
    public long lastSeekTouch;
    public ZoneId localZone;
    public boolean seekHidden;
    /**
     * Turns elapsed and total milliseconds into the 0 to 100 value shown by progressBar2.
     */
    public TimeFormatter progressCalculator;
    public String currentProgramStart;
    public TextView categoryNameView;
    public String currentDate;
    public TextView clockView;
    /**
     * Length in ms of the current programme as last computed by epgRefreshRunnable.
     */
    public long currentProgramDuration;
    public String currentProgramEnd;
    public Button searchButton;
    public boolean loadingChannels;
    public Button favouriteButton;
    /**
     * When true, preparePlayer makes videoViewLayout visible; onCreate sets it to false.
     */
    public boolean videoContainerVisible;
    public RelativeLayout videoViewLayout;
    public boolean fullscreen;
    /**
     * Read and cleared by playChannel: when set, the next channel played opens straight in
     * fullscreen.
     */
    public boolean fullscreenPending;
    /**
     * Channel whose stream was last requested; a RedirectResolver result is played only while its
     * URL still equals this channel's details.
     */
    public ListItem currentChannel;
    /**
     * Row highlighted in the channel list, or the first row after a category load; it need not be
     * the channel playing.
     */
    public ListItem selectedChannel;
    public boolean showingHistory;
    public RelativeLayout topLayout;
    /**
     * False until the first category onItemSelected callback, which is skipped so the initial
     * selection does not reload the channels.
     */
    public boolean categorySelectedOnce;
    /**
     * Live-channel history store, read back to front by the history category and appended to by
     * addFavourite.
     */
    public HistoryDb favouriteList;
    public TextView channelCountView;
    public UiModeManager uiModeManager;
    public ImageView epgSampleImg;
    /**
     * Size of filteredChannels after the last category load, shown as the total in the counter
     * text.
     */
    public int channelCount;
    /**
     * Uptime in ms of the last up or down key in the channel list, checked by hideEpgRunnable.
     */
    public long lastKeyTouch;
    public String sampleUrl;
    public boolean epgHidden;
    public TextView channelResolutionView;
    /**
     * Set in onCreate to the same view as channelInfoLayout.
     */
    public View errorOverlay;
    public String resolutionText;
    public DisplayMetrics displayMetrics;
    /**
     * lastKeyTag takes one of these two values to record whether the last channel-list key was
     * down or up.
     */
    public String upKeyTag = "keyUpPress";
    public String downKeyTag = "keyDownPress";
    public String lastKeyTag = "";

    // Hides the EPG marker once no up/down key has been pressed for half a second.
    public Runnable hideEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Each up or down press refreshes lastKeyTouch, so the marker stays until more
                // than 500 ms pass with no press; until then the runnable checks again every 100
                // ms while epgHidden is false.
                if (SystemClock.uptimeMillis() - lastKeyTouch > 500L) {
                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (lastKeyTag.equals(downKeyTag)) {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (filteredChannels != null && !filteredChannels.isEmpty()) {
                                        filteredChannels.size();
                                    }
                                } else if (filteredChannels != null && !filteredChannels.isEmpty()) {
                                    filteredChannels.size();
                                }
                            }
                        } else if (channelList != null) {
                            channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= 26) {
                                if (filteredChannels != null) {
                                    filteredChannels.isEmpty();
                                }
                            } else if (filteredChannels != null) {
                                filteredChannels.isEmpty();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgHidden) {
                    // A Handler made on the UI thread posts to the main looper, so the recheck
                    // runs on the UI thread like the first post.
                    new Handler().postDelayed(hideEpgRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same 500 ms debounce as the EPG marker, driven by lastPlayingTouch from playChannel: with
     * calls at 0 ms and 300 ms the marker stays until a check finds more than 500 ms since the 300
     * ms call, about 900 ms in.
     */
    public Runnable hidePlayingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingTouch > 500L) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(hidePlayingSampleRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Backing list of channelAdapter, which showInitialCategory builds over this very Vector, so
     * the code clears and refills it in place and does not reassign it.
     */
    public Vector<ListItem> filteredChannels = new Vector<>();
    /**
     * Unfiltered contents of the current category; filterChannels searches this and writes the
     * matches into filteredChannels.
     */
    public Vector<ListItem> allChannels = new Vector<>();
    /**
     * Shared handler: playChannel cancels reloadRunnable on it, and hideChannelSampleRunnable
     * re-posts itself on it.
     */
    public Handler handler = new Handler();

    /**
     * Replays currentChannel; playChannel removes any pending post of it from handler before
     * starting a new stream.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When true, exitFullscreen leaves the channel-list selection alone; exitFullscreen resets it
     * to false on every exit.
     */
    public boolean ignoreFocusSetting = false;
    /**
     * Index into filteredChannels of the channel last played from the list, -1 until one is;
     * playChannel shows it plus one as the channel number, so index 4 gives "5. Title".
     */
    public int selectedChannelIndex = -1;
    /**
     * While true, clicking a channel row does nothing.
     */
    public boolean blockChannelClick = false;
    public boolean showingFavourites = false;
    /**
     * One-based position of the selected row, shown as the first number of the counter; row 0 of
     * 25 channels gives "(1 / 25)".
     */
    public int channelPosition = 0;

    // Loads the channels of the selected category once the selection has settled.
    public Runnable hideChannelSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Waits until more than 500 ms pass without a category move, so scrolling quickly
                // past several categories loads only the last one.
                if (SystemClock.uptimeMillis() - lastCategoryTouch > 500L) {
                    channelSampleHidden = true;
                    channelSampleImg.setVisibility(View.GONE);

                    try {
                        // In fullscreen nothing is loaded, but the marker is still hidden.
                        if (!fullscreen) {
                            loadingChannels = true;
                            filteredChannels.clear();
                            allChannels.clear();
                            // Same load as the category click listener in onCreate, reached here
                            // only after the debounce.
                            if (selectedCategoryIndex == 0) {
                                MediaLists.channelNames.clear();
                                showingFavourites = true;
                                showingHistory = false;

                                for (String id : favouritesStore.getFavourites()) {
                                    try {
                                        // Stored ids are AppConfig2.serverUser followed by a
                                        // title; the prefix is stripped to look the title up in
                                        // ListItem.itemsByName. With serverUser "u1" the id
                                        // "u1News" looks up "News"; ids of another user, or titles
                                        // not in the loaded lists, are skipped.
                                        if (id.startsWith(AppConfig2.serverUser)) {
                                            if (ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())) != null) {
                                                filteredChannels.add(ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())));
                                                allChannels.add(ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())));
                                                // MediaLists.channelNames is rebuilt alongside with
                                                // the favourite titles, as updateFavouriteChNameList
                                                // does.
                                                MediaLists.channelNames.add(ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())).title);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            } else if (selectedCategoryIndex == 1) {
                                showingFavourites = false;
                                showingHistory = true;

                                // History ids use the same serverUser-plus-title form as
                                // favourites and pass the same prefix and lookup checks.
                                Vector<String> channelIdList = favouriteList.getLiveChHistory();
                                String id;

                                // Add from latest to oldest
                                for (int i = channelIdList.size() - 1; i >= 0; i--) {
                                    id = channelIdList.get(i);
                                    if (id.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())) != null) {
                                            filteredChannels.add(ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                }

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            } else {
                                showingFavourites = false;
                                showingHistory = false;
                                Log.d("M3uClassicExoLiveTvBoxA", "run: else called...");

                                // The first two rows are the fixed favourites and history entries,
                                // so row 5 maps to favoriteEntries index 3.
                                ChannelSection section = MediaLists.favoriteEntries.get(selectedCategoryIndex - 2);
                                // A name containing "adult" (which also covers "adults") or "top
                                // xxx", in any case, goes through showLockDialog, which adds the
                                // items only after the PIN matches; until then both lists stay
                                // empty.
                                if (section.name.toLowerCase().contains("adults") || section.name.toLowerCase().contains("adult") || section.name.toLowerCase().contains("top xxx")) {
                                    showLockDialog(section);
                                } else {
                                    filteredChannels.addAll(section.items);
                                    allChannels.addAll(section.items);
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                            // Defaults the highlighted channel to the first row of the new list;
                            // an empty list leaves the previous selectedChannel.
                            try {
                                if (!filteredChannels.isEmpty()) {
                                    selectedChannel = filteredChannels.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // The counter's first number still shows channelPosition from the
                                // previous selection until the channel list reports a new one.
                                channelCount = filteredChannels.size();
                                if (channelCountView != null) {
                                    channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!channelSampleHidden) {
                    // Re-posted on the shared handler every 100 ms until the selection settles or
                    // the marker has been hidden.
                    handler.postDelayed(this, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the time as HH:mm and re-posts itself every 20 s until destroyed, so the shown minute
     * can trail the real one by up to 20 s.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (clockView != null)
                    clockView.setText(sdf.format(cal.getTime()));
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception e) {
                Log.d("PlayerTrace", "Exception in setTime");
            }
        }
    };

    public boolean infoHidden = false;

    /**
     * Hides the channel info panel once more than 5 s pass since lastInfoTouch, checking every
     * second, so the panel goes between 5 and about 6 s after the last refresh.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTouch > 5000L) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoHidden();
                } else if (!infoHidden) {
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Applies the pending forward/backward seek once no seek key has been pressed for a second.
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTouch > 1000L) {
                    seekHidden = true;
                    // Pending seeks are applied only when secForwardView exists in the layout;
                    // without it the amounts and flags are not reset either.
                    if (secForwardView != null) {
                        if (seekForwardPending && player != null) {
                            // seekForwardSec is multiplied by 1000 to turn seconds into
                            // milliseconds before it is added to the position; when the test fails
                            // the player seeks to getDuration() instead.
                            long currentPosition = player.getCurrentPosition();
                            if (seekForwardSec + currentPosition <= player.getDuration()) {
                                seekForwardSec *= 1000;
                                player.seekTo(currentPosition + seekForwardSec);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        // The backward amount is added to the position just like the forward one,
                        // so its sign decides the direction.
                        if (seekBackwardPending && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (seekBackwardSec + currentPosition <= player.getDuration()) {
                                seekBackwardSec *= 1000;
                                player.seekTo(currentPosition + seekBackwardSec);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        // Clearing both amounts and flags makes the next burst of seek keys start
                        // from zero.
                        seekForwardSec = 0;
                        seekBackwardSec = 0;
                        seekForwardPending = false;
                        seekBackwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        // After seeking, the seek overlay is hidden and the channel info panel
                        // shown with its own 5 s timeout.
                        showChannelInfo();
                    }
                } else if (!seekHidden) {
                    new Handler().postDelayed(seekRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Programme list shared with the short EPG adapter made in onCreate; epgRefreshRunnable treats
     * its first entry as the programme now on.
     */
    public Vector<Program> epgPrograms = new Vector<>();
    /**
     * HH:mm formatter; parsing with it puts every time on the same base day, so subtracting two
     * parsed Dates gives their clock gap in ms.
     */
    public SimpleDateFormat timeFormat;
    public Runnable epgRefreshRunnable;

    static {
        new LinkedList<>();
        favouritesStore = null;
        DATE_PATTERN = "yyyy-MM-dd";
        TIME_PATTERN = "HH:mm";
    }

    /**
     * Builds timeFormat and epgRefreshRunnable; onCreate posts the runnable for the first time 3 s
     * after setup.
     */
    public M3uTvBoxExoTvPlayerActivity() {
        new SimpleDateFormat(TIME_PATTERN);
        timeFormat = new SimpleDateFormat(TIME_PATTERN);
        // Updates the progress of the current programme every 8 seconds.
        epgRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Needs a current channel and at least one programme; otherwise the runnable
                    // only re-posts itself.
                    if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                        Calendar calendar = Calendar.getInstance();
                        // Matches when the first programme's end equals the current HH:mm; this
                        // branch only logs.
                        if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormat.format(calendar.getTime()))) {
                            Log.d("M3uClassicExoLiveTvBoxA", "run: update please...");
                            int sdkInt = Build.VERSION.SDK_INT;
                        }
                        if (!epgPrograms.isEmpty()) {
                            // Start, now and end are all parsed with timeFormat, so start 20:00,
                            // now 20:30 and end 21:00 give elapsed 1,800,000 ms and duration
                            // 3,600,000 ms, which progressPercent turns into the bar value.
                            currentProgramStart = String.valueOf(epgPrograms.get(0).startTime);
                            currentDate = timeFormat.format(calendar.getTime());
                            currentProgramEnd = String.valueOf(epgPrograms.get(0).endTime);
                            Date startDate = timeFormat.parse(currentProgramStart);
                            Date nowDate = timeFormat.parse(currentDate);
                            Date endDate = timeFormat.parse(currentProgramEnd);
                            int progress;
                            // The first branch runs unless the start text contains PM or pm and
                            // the now text contains AM or am.
                            if (!currentProgramStart.contains("PM") && !currentProgramStart.contains("pm")
                                    || !currentDate.contains("AM") && !currentDate.contains("am")) {
                                long elapsedMs = nowDate.getTime() - startDate.getTime();
                                // Splitting into hours, minutes and seconds and summing them back
                                // gives the same whole seconds as elapsedMs / 1000.
                                int hours = (int) (elapsedMs / 3600000L);
                                int minutes = (int) (elapsedMs / 60000L) % 60;
                                long seconds = (int) (elapsedMs / 1000L) % 60;
                                String elapsedText = hours + ":" + minutes + ":" + seconds;
                                long elapsedSec = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                long durationMs = endDate.getTime() - startDate.getTime();
                                int durationHours = (int) (durationMs / 3600000L);
                                int durationMinutes = (int) (durationMs / 60000L) % 60;
                                long durationSeconds = (int) (durationMs / 1000L) % 60;
                                long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;
                                long elapsed = elapsedSec * 1000L;
                                // A negative length means the end clock time comes before the
                                // start, so the programme crosses midnight.
                                if (duration < 0L) {
                                    // The programme runs past midnight.
                                    Date midnightEnd = timeFormat.parse("24:00");
                                    Date midnightStart = timeFormat.parse("00:00");
                                    // Lenient parsing reads 24:00 as the next day's 00:00. With
                                    // start 23:30 and end 00:30 that is 30 min before midnight
                                    // plus 30 min after, a total of 3,600,000 ms.
                                    long beforeMidnight = midnightEnd.getTime() - startDate.getTime();
                                    long total = endDate.getTime() - midnightStart.getTime() + beforeMidnight;
                                    currentProgramDuration = total;
                                    progress = progressCalculator.progressPercent(elapsed, total);
                                } else {
                                    currentProgramDuration = duration;
                                    progress = progressCalculator.progressPercent(elapsed, duration);
                                }
                            } else {
                                // Here the gap from now to the start is taken away from a full
                                // day: a parsed start of 23:00 and now of 01:00 give 22 h, so
                                // elapsed is 86,400 - 79,200 = 7,200 s.
                                long diffMs = startDate.getTime() - nowDate.getTime();
                                int hours = (int) (diffMs / 3600000L);
                                int minutes = (int) (diffMs / 60000L) % 60;
                                long seconds = (int) (diffMs / 1000L) % 60;
                                String elapsedText = hours + ":" + minutes + ":" + seconds;
                                long elapsedSec = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                                long durationMs = endDate.getTime() - startDate.getTime();
                                int durationHours = (int) (durationMs / 3600000L);
                                int durationMinutes = (int) (durationMs / 60000L) % 60;
                                long durationSeconds = (int) (durationMs / 1000L) % 60;
                                // A full day is added to end minus start; with start 23:00 and end
                                // 01:30 that is 86,400 - 77,400 = 9,000 s, or 2.5 h.
                                long duration = (86400L + TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;
                                long elapsed = elapsedSec * 1000L;
                                currentProgramDuration = duration;
                                progress = progressCalculator.progressPercent(elapsed, duration);
                            }
                            // progressBar2 has a range of 0 to 100, set in onCreate.
                            progressBar2.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the 8 s loop keeps going after a failed parse until
                // destroyed is set.
                if (!destroyed) {
                    new Handler().postDelayed(epgRefreshRunnable, 8000L);
                }
            }
        };
    }

    /**
     * Stops and releases the player and clears the field so that preparePlayer builds a new one;
     * with no player it does nothing.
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
     * Rebuilds the audio, video and subtitle lists from scratch on each call; with null info all
     * three stay empty. It needs a live player, because getRendererType is asked for each
     * renderer.
     */
    public final void updateTrackLists(MappingTrackSelector.MappedTrackInfo trackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (trackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    int rendererType = player.getRendererType(rendererIndex);
                    // Renderer types 1, 2 and 3 are ExoPlayer's C.TRACK_TYPE_AUDIO,
                    // TRACK_TYPE_VIDEO and TRACK_TYPE_TEXT; audio and text entries are labelled by
                    // language, video entries by bitrate, and CEA-608 caption tracks are left out
                    // of the subtitle list.
                    if (rendererType == 1) {
                        audioTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                    } else if (rendererType == 2) {
                        videoTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                    } else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
                        subtitleTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                    }
                }
            }
        }
        // When any subtitle exists, an entry with group -1 and no track groups is put first, so
        // the real subtitle tracks start at list index 1.
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Builds the player on first use or after a release, then loads src as a new source; listeners
     * are attached only when a new player is built, so each instance gets one of each.
     */
    public final void preparePlayer(String src) {
        if (videoContainerVisible) {
            RelativeLayout layout = videoViewLayout;
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }

        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // Buffers at least 15 s and at most 50 s, starts after 2.5 s of media and resumes
            // after 5 s once it has rebuffered, with time limits taking priority over byte size.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000).setPrioritizeTimeOverSizeThresholds(true).build();
            // Extension renderers, where present, are preferred over the platform decoders.
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.setVideoSurfaceView(surfaceView);
            SimpleExoPlayer exoPlayer = player;
            M3uExoTvPlayerListener playerListener = new M3uExoTvPlayerListener(this);
            exoPlayer.addListener(playerListener);
            SimpleExoPlayer videoPlayer = player;
            M3uExoTvVideoListener videoListener = new M3uExoTvVideoListener(this);
            videoPlayer.addVideoListener(videoListener);
        }
        // Stops whatever the reused player was playing before the new source is set.
        player.stop();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Each call builds a new OkHttp client and data source factory sending the fixed
        // user-agent string, the same one resolveRedirect sends.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, defaultBandwidthMeter, new OkHttpDataSourceFactory(client, "cardimumtea"));

        // The source type comes from the last path segment: one containing m3u or m3u8 in the
        // cases listed gives HLS, mpd gives DASH, anything else progressive. So ".../live/7.m3u8"
        // plays as HLS and ".../7.ts" as progressive; a URL with no path segment counts as empty
        // and is progressive.
        String linkPath = Uri.parse(src).getLastPathSegment();
        if (linkPath == null) linkPath = "";
        MediaSource videoSource;
        if (linkPath.contains("m3u8") || linkPath.contains("m3u") || linkPath.contains("M3U8") || linkPath.contains("M3U")) {
            DefaultHlsExtractorFactory extractor = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractor).createMediaSource(Uri.parse(src));
        } else if (linkPath.contains("mpd") || linkPath.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(src));
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            Uri uri = Uri.parse(src);
            // Progressive loading checks whether to continue after every 1 MiB read.
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy)
                    .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(uri));
        }

        // With autoPlay false the source is built but not prepared, so nothing plays until a later
        // call.
        if (autoPlay) {
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Keeps the rows of allChannels whose title contains query, ignoring case, so "news" matches
     * "BBC News". An empty query returns without touching the list, leaving the current rows.
     */
    public final void filterChannels(String query) {
        try {
            if (query.length() != 0) {
                filteredChannels.clear();
                for (ListItem item : allChannels) {
                    if (item.title.toLowerCase().contains(query.toLowerCase())) {
                        filteredChannels.add(item);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites store with the same serverUser prefix
     * rule as the category load; only a refresh value of "yes", in any case, also refreshes the
     * channel list views.
     */
    public final void updateFavouriteChNameList(String refresh) {
        try {
            if (favouritesStore != null) {
                MediaLists.channelNames.clear();
                Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChNameList: clear...");
                for (String id : favouritesStore.getFavourites()) {
                    try {
                        if (id.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())) != null) {
                            MediaLists.channelNames.add(ListItem.itemsByName.get(id.substring(AppConfig2.serverUser.length())).title);
                            Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // onCreate passes "no" because the channel adapter does not exist yet at that point.
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the TV or standard layout, wires views and listeners, opens the stores, loads the
     * first section through showInitialCategory and starts the clock and EPG loops. channelAdapter
     * is created inside showInitialCategory, so nothing before that call may use it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uClassicExoLiveTvBoxA", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_m3u_tv_box_exo_tv_player_tv
                : R.layout.activity_m3u_tv_box_exo_tv_player);
        // Tablets also hide the action bar and system UI; other devices only get the fullscreen
        // and keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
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
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("M3uClassicExoLiveTvBoxA", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("M3uClassicExoLiveTvBoxA", "Height: " + screenHeight);
        // Heights between 1000 and 1400 become 1080 and between 650 and 800 become 720, so 1200
        // gives 1080; other values stay as measured. Widths are snapped the same way to 1920 or
        // 1280.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("M3uClassicExoLiveTvBoxA", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        epgList = (ListView) findViewById(R.id.short_epg);
        ArrayAdapter epgAdapter;
        // Both EPG adapters wrap the same epgPrograms vector, so later changes to it show in
        // whichever one is in use.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            tvEpgAdapter = new ShortEpgTvAdapter(epgPrograms, this);
            epgAdapter = tvEpgAdapter;
        } else {
            legacyEpgAdapter = new ShortEpgAdapter(epgPrograms, this);
            epgAdapter = legacyEpgAdapter;
        }
        epgList.setAdapter(epgAdapter);
        epgList.setFocusable(false);
        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(new M3uExoButtonClickListener(this));
            searchButton.setOnKeyListener(new M3uExoKeyListener(this));
            // currentChannel is still null during onCreate, so the favourite label is set later by
            // playChannel for each channel played.
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new M3uExoFavouriteClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView channelProgramView = (TextView) findViewById(R.id.viewing_channel_program);
        TextView channelDescView = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelCountView = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        errorOverlay = channelInfoLayout;
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView fullProgramView = (TextView) findViewById(R.id.channel_full_program);
        categoryNameView = (TextView) findViewById(R.id.channels_category);
        TextView currentProgramTimeView = (TextView) findViewById(R.id.current_program_date_time);
        TextView nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramTimeView = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars use a 0 to 100 range; progressBar2 shows programme progress from
        // epgRefreshRunnable.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        progressCalculator = new TimeFormatter();
        seekForwardSec = 0;
        seekBackwardSec = 0;
        seekForwardPending = false;
        seekBackwardPending = false;
        secForwardView = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            ignoreFocusSetting = false;
            returningFromLock = false;
            showingFavourites = false;
            autoPlay = true;
            categorySelectedOnce = false;
            // Created only once across instances because the field is static.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(this);
            }
            favouriteList = new HistoryDb(this);
            updateFavouriteChNameList("no");
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("M3uClassicExoLiveTvBoxA", "onCreate: " + screenWidth * 9 / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video toggles between windowed and fullscreen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            categoryLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
            channelSampleImg = (ImageView) findViewById(R.id.sample_img);
            channelResolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            // False, so preparePlayer leaves the video container's visibility alone.
            videoContainerVisible = false;
            try {
                clockView = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                clockView.setText(sdf.format(cal.getTime()));
                // The time is shown at once, then clockRunnable takes over after 20 s.
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SimpleDateFormat(DATE_PATTERN);
            new SimpleDateFormat(TIME_PATTERN);
            // The zones need java.time, so they are set only on API 26 and above; an unknown
            // AppConfig2.timeZone id throws, and the surrounding catch then skips the rest of this
            // setup.
            if (Build.VERSION.SDK_INT >= 26) {
                sourceZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(TIME_PATTERN);
                DateTimeFormatter.ofPattern(DATE_PATTERN);
                Log.d("M3uClassicExoLiveTvBoxA", "onCreate: " + AppConfig2.timeZone + " " + sourceZone + " " + localZone);
            }
            // Right or left on the category list moves focus to the first channel and hides the
            // category panel with the bottom-down animation.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // The two buttons cannot take focus for 500 ms, so the focus move
                            // lands on the channel list.
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            // Keep the buttons from grabbing focus while moving to the channel list.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(bottomDown);
                            // Returning false lets the list and the system still handle the key.
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(bottomDown);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Left toggles the category panel unless in fullscreen; up and down show the EPG
            // marker, debounced through hideEpgRunnable, and still return false so the list moves
            // its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (fullscreen) {
                                return false;
                            }
                            if (categoryLayout.getVisibility() == View.VISIBLE) {
                                categoryLayout.setVisibility(View.GONE);
                                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryLayout.startAnimation(bottomDown);
                                return false;
                            }
                            categoryLayout.setVisibility(View.VISIBLE);
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                            categoryLayout.startAnimation(bottomUp);
                            categoryList.requestFocus();
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyTag = downKeyTag;
                            // While the marker is visible only the timestamp is refreshed, so one
                            // hideEpgRunnable loop serves a whole burst of presses.
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTouch = SystemClock.uptimeMillis();
                                return false;
                            }
                            epgHidden = false;
                            new Handler().postDelayed(hideEpgRunnable, 100L);
                            lastKeyTouch = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyTag = upKeyTag;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTouch = SystemClock.uptimeMillis();
                                return false;
                            }
                            epgHidden = false;
                            new Handler().postDelayed(hideEpgRunnable, 100L);
                            lastKeyTouch = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Cleared before showInitialCategory creates the adapter over filteredChannels.
            filteredChannels.clear();
            allChannels.clear();
            ArrayAdapter<String> categoryAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                categoryAdapter = new CategoryTvAdapter(this, MediaLists.getFavoriteNames());
            } else {
                categoryAdapter = new CategoryCardAdapter(this, MediaLists.getFavoriteNames());
            }
            categoryList.setAdapter(categoryAdapter);
            Log.d("M3uClassicExoLiveTvBoxA", "Fresh Load: 5");
            // Loads and plays the first section and selects category row 2, which maps to
            // favoriteEntries index 0.
            showInitialCategory();
            // The first EPG progress update runs 3 s after creation and then every 8 s.
            new Handler().postDelayed(epgRefreshRunnable, 3000L);
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("M3uClassicExoLiveTvBoxA", "onItemSelected: catlist...");
                        TextView nameView = (TextView) view.findViewById(R.id.cat_name);
                        if (nameView != null && categoryNameView != null) {
                            if (position == 0) {
                                categoryNameView.setText("Favourite");
                            } else {
                                categoryNameView.setText("" + nameView.getText().toString());
                            }
                        }
                        // The first selection comes from the initial load and is skipped.
                        if (categorySelectedOnce) {
                            selectedCategoryIndex = position;
                            // During a burst of moves only lastCategoryTouch and
                            // selectedCategoryIndex change, so the single running
                            // hideChannelSampleRunnable loads the last category chosen.
                            if (channelSampleImg.getVisibility() == View.VISIBLE) {
                                lastCategoryTouch = SystemClock.uptimeMillis();
                            } else {
                                channelSampleHidden = false;
                                new Handler().postDelayed(hideChannelSampleRunnable, 100L);
                                lastCategoryTouch = SystemClock.uptimeMillis();
                                channelSampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        categorySelectedOnce = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In fullscreen a click only leaves fullscreen.
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (blockChannelClick) {
                            return;
                        }
                        ListItem item = filteredChannels.get(position);
                        // Clicking the channel already playing, matched by title ignoring case,
                        // enters fullscreen when the player's state is 3, ExoPlayer's STATE_READY;
                        // otherwise it does nothing.
                        if (item != null && currentChannel != null
                                && currentChannel.title.equalsIgnoreCase(item.title)) {
                            if (player.getPlaybackState() == 3) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("PlayerTrace", "ijkVideoView Starts ");
                        // The index is stored before playChannel so the number shown in the info
                        // panel matches the row.
                        selectedChannelIndex = position;
                        playChannel(filteredChannels.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Updates selectedChannel, the one-based counter and the channel name
                        // text; it does not start playback.
                        ListItem item = filteredChannels.get(position);
                        selectedChannel = item;
                        try {
                            channelPosition = position + 1;
                            if (channelCountView != null) {
                                channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewingChannelText.setText(item.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Returning true consumes the long press, so it does nothing and no click follows.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });
            // Loads the clicked category at once, without the debounce used for D-pad selection,
            // with the same favourites, history, section and lock rules; ignored in fullscreen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            return;
                        }
                        selectedCategoryIndex = position;
                        loadingChannels = true;
                        filteredChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            MediaLists.channelNames.clear();
                            showingFavourites = true;
                            showingHistory = false;
                            for (String channelId : favouritesStore.getFavourites()) {
                                try {
                                    if (channelId.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                            filteredChannels.add(ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            showingFavourites = false;
                            showingHistory = true;
                            Vector<String> channelIdList = favouriteList.getLiveChHistory();
                            // Add from latest to oldest
                            for (int index = channelIdList.size() - 1; index >= 0; index--) {
                                String channelId = channelIdList.get(index);
                                if (channelId.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                        filteredChannels.add(ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingHistory = false;
                            Log.d("M3uClassicExoLiveTvBoxA", "run: else called...");
                            // Row positions are offset by the two fixed rows, as in
                            // hideChannelSampleRunnable.
                            ChannelSection section = MediaLists.favoriteEntries.get(position - 2);
                            if (section.name.toLowerCase().contains("adults") || section.name.toLowerCase().contains("adult")
                                    || section.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(section);
                            } else {
                                filteredChannels.addAll(section.items);
                                allChannels.addAll(section.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = filteredChannels.size();
                            if (channelCountView != null) {
                                channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the category panel, selects row 2 and loads favoriteEntries index 0, which is what row
     * 2 maps to. It creates channelAdapter over filteredChannels, with the TV row layout on TV
     * devices, and plays the first item when the section has any.
     */
    public final void showInitialCategory() {
        try {
            filteredChannels.clear();
            allChannels.clear();
            categoryLayout.setVisibility(View.VISIBLE);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryLayout.startAnimation(bottomUp);
            categoryList.requestFocus();
            categoryList.setSelection(2);
            ChannelSection section = MediaLists.favoriteEntries.get(0);
            filteredChannels.addAll(section.items);
            allChannels.addAll(section.items);
            channelCount = section.items.size();
            channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                    ? new ChannelAdapter(this, R.layout.text_item_androidtv, filteredChannels)
                    : new ChannelAdapter(this, R.layout.text_item7, filteredChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            Vector<ListItem> items = section.items;
            if (items != null && !items.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(section.items.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of channel, using its details field as the stream URL, resolved on a new
     * thread; with null it only clears fullscreenPending.
     */
    public void playChannel(ListItem channel) {
        if (channel != null) {
            SeekBar bar = progressBar2;
            if (bar != null) {
                bar.setProgress(0);
            }

            // One-based number shown before the title, so selectedChannelIndex 0 gives "1. Title";
            // calls from onRestart or reloadRunnable show the number of the row last played.
            int selectedIndex = selectedChannelIndex + 1;

            // Drops any pending reload of the previous channel.
            handler.removeCallbacks(reloadRunnable);
            String redirectUrl = channel.details;
            // The network request runs off the UI thread; its result comes back through
            // runOnUiThread, which from that thread queues it behind this call, so currentChannel
            // is already set when RedirectResolver checks it.
            new Thread(new RedirectResolver(this, redirectUrl)).start();
            Log.d("PlayerTrace", "ijkVideoView Actually Starts ");

            currentChannel = channel;

            try {
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    lastPlayingTouch = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hidePlayingSampleRunnable, 100L);
                    lastPlayingTouch = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // addFavourite records the channel in the history store when it is not there yet.
                addFavourite(channel.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The favourite button label follows whether serverUser plus the title is in the
                // favourites store.
                if (currentChannel != null && favouritesStore != null) {
                    if (favouritesStore.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullName.setText("" + selectedIndex + ". " + channel.title);
            try {
                // An empty icon URL shows the local placeholder; otherwise Glide loads the URL,
                // showing the same placeholder while loading and on error.
                if (channel.iconUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelFullLogo);
                } else {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.iconUrl)
                            .placeholder(R.drawable.placefinal2))
                            .error(R.drawable.placefinal2)).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens fullscreen for this channel when requested; the flag is cleared just below.
            if (fullscreenPending) {
                enterFullscreen();
            }

            Log.d("PlayerTrace", "at the end of play ");
        }
        // Cleared on every call, including one with a null channel.
        fullscreenPending = false;
    }

    /**
     * Static entry point used by the search dialog to filter the given activity's channel list.
     */
    public static void filterFromDialog(M3uTvBoxExoTvPlayerActivity activity, String search) {
        activity.filterChannels(search);
    }

    /**
     * Steps one row up in filteredChannels; at index 0 it replays currentChannel. In fullscreen it
     * also shows the info panel or extends its 5 s timeout. onKeyDown calls it for D-pad down in
     * fullscreen.
     */
    public void previousChannel() {
        try {
            ListItem channel;
            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex -= 1;
                channel = filteredChannels.get(selectedChannelIndex);
            } else {
                channel = currentChannel;
            }

            playChannel(channel);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info panel and starts hideInfoRunnable, or only pushes its 5 s timeout back when
     * the panel is already visible, so one loop serves repeated calls.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInfoTouch = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(hideInfoRunnable, 1000L);
                lastInfoTouch = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a title-search dialog with the TV or standard layout; an empty entry shows a toast and
     * keeps the dialog open, otherwise the dialog closes and filterChannels runs on the text.
     */
    public void showSearchDialog() {
        try {
            Dialog searchDialog = new Dialog(this);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            EditText searchEditText = (EditText) view.findViewById(R.id.search_et);
            Button searchOkButton = (Button) view.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) view.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(view);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        filterFromDialog(M3uTvBoxExoTvPlayerActivity.this, searchEditText.getText().toString());
                    }
                }
            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });

            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a PIN before showing a locked section: an exact match with AppConfig2.pinCode
     * appends the section's items to both lists, which the caller has just cleared. A wrong PIN
     * shows a toast and keeps the dialog open; cancelling leaves the lists empty.
     */
    public void showLockDialog(ChannelSection channelSection) {
        try {
            Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            EditText lockEditText = (EditText) view.findViewById(R.id.lock_et);
            Button lockOkButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button lockCancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockEditText.getText().toString().equals("") || lockEditText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        if (lockEditText.getText().toString().equals(AppConfig2.pinCode)) {
                            filteredChannels.addAll(channelSection.items);
                            allChannels.addAll(channelSection.items);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            lockCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Adds serverUser plus title to the history store only when absent, so a channel keeps the
     * place of its first play, and the history category, read back to front, lists first plays
     * newest first.
     */
    public final void addFavourite(String title) {
        try {
            if (favouriteList != null && !favouriteList.getLiveChHistory().contains(AppConfig2.serverUser + title)) {
                favouriteList.addLiveChHistory(AppConfig2.serverUser + title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the base context before the activity uses it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public String resolveRedirect(String srcUrl) {
        try {
            URL url = new URL(srcUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            Log.v("M3uClassicExoLiveTvBoxA", " - Status: " + status);
            String redirectUrl;
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    redirectUrl = srcUrl;
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    redirectUrl = connection.getHeaderField("Location");
                    // If relative redirect, convert to absolute
                    if (redirectUrl.startsWith("/")) {
                        redirectUrl = url.getProtocol() + "://" + url.getAuthority() + redirectUrl;
                    }
                    break;
                default:
                    Log.d("M3uClassicExoLiveTvBoxA", "- default call...");
                    redirectUrl = srcUrl;
                    break;
            }

            connection.disconnect();
            srcUrl = redirectUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcUrl;
    }

    /**
     * For request code 12219 it clears returningFromLock, turns autoPlay on and replays the
     * current channel; other results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("M3uClassicExoLiveTvBoxA", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 12219) {
            returningFromLock = false;
            autoPlay = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Set before the release so the clock and EPG loops stop re-posting.
        destroyed = true;

        releasePlayer();

        super.onDestroy();
    }

    /**
     * In fullscreen, up plays the next channel and down the previous one, and those keys then
     * still reach the default handling. Back first hides the info panel, then leaves fullscreen;
     * outside fullscreen it closes the category panel when shown and otherwise finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else if (categoryLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");
                    channelList.setSelection(0);
                    channelList.requestFocus();
                    categoryLayout.setVisibility(View.GONE);
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation tvListLoadAnimationBottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    categoryLayout.startAnimation(tvListLoadAnimationBottomDown);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the player and turns autoPlay off, so a RedirectResolver result arriving while
     * paused builds a player but does not start playback.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            autoPlay = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the current channel on return unless returningFromLock is set; preparePlayer then
     * builds a new player because onPause released the old one.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (!returningFromLock) {
            if (currentChannel != null) {
                autoPlay = true;
                playChannel(currentChannel);
            }

            Log.d("M3uClassicExoLiveTvBoxA", "onRestart: called");
        }
    }

    /**
     * Re-enables autoPlay after onPause; onRestart sets it as well so its replay can start.
     */
    @Override
    public void onResume() {
        super.onResume();
        autoPlay = true;
    }

    /**
     * Stretches the surface and its container to match the parent (-1 is MATCH_PARENT), makes both
     * lists unfocusable so D-pad up and down reach onKeyDown for channel changes, and shows the
     * info panel.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        containerParams.width = -1;
        containerParams.height = -1;
        containerParams.alignWithParent = true;
        containerParams.leftMargin = 0;
        containerParams.topMargin = 0;
        containerParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(containerParams);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouch = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000L);
            lastInfoTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    /**
     * Restores the selected row unless ignoreFocusSetting is set, then shrinks surface and
     * container to 515 by 290 dp on TV devices or 622 by 350 dp elsewhere; at density 2.0 the
     * standard size is 1244 by 700 px. The surface uses freshly read metrics, the container those
     * stored in onCreate.
     */
    public void exitFullscreen() {
        if (!ignoreFocusSetting) {
            try {
                // Skips an index past the end, as after a search has narrowed the list.
                if (selectedChannelIndex < filteredChannels.size()) {
                    channelList.setSelection(selectedChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ignoreFocusSetting = false;
        UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams layoutParams;
        float height;
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            float density = metrics.density;
            layoutParams.width = (int) (density * 515.0F);
            height = density * 290.0F;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            float density = metrics.density;
            layoutParams.width = (int) (density * 622.0F);
            height = density * 350.0F;
        }
        layoutParams.height = (int) height;
        channelInfoLayout.setVisibility(View.GONE);
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        RelativeLayout.LayoutParams containerParams;
        float containerHeight;
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            containerParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            float density = displayMetrics.density;
            containerParams.width = (int) (515.0F * density);
            containerHeight = density * 290.0F;
        } else {
            containerParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            float density = displayMetrics.density;
            containerParams.width = (int) (622.0F * density);
            containerHeight = density * 350.0F;
        }
        containerParams.height = (int) containerHeight;
        videoViewLayout.setLayoutParams(containerParams);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        hideSystemUi();
    }

    /**
     * Delegates to HomeActivity.hideSystemUi for this activity.
     */
    public void hideSystemUi() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    public final void onInfoHidden() {
    }

    /**
     * Steps one row down in filteredChannels; on the last row it replays currentChannel. In
     * fullscreen it also shows the info panel or extends its timeout. onKeyDown calls it for D-pad
     * up in fullscreen.
     */
    public void nextChannel() {
        try {
            ListItem channel;
            if (selectedChannelIndex + 1 < filteredChannels.size()) {
                selectedChannelIndex += 1;
                channel = filteredChannels.get(selectedChannelIndex);
            } else {
                channel = currentChannel;
            }

            playChannel(channel);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves redirects off the main thread, then prepares the player on the UI thread.
    public class RedirectResolver implements Runnable {
        /**
         * activity runs the UI callback, and url is the unresolved stream address, kept to tell
         * whether the result is still wanted.
         */
        public M3uTvBoxExoTvPlayerActivity activity;
        public String url;

        public RedirectResolver(M3uTvBoxExoTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // Resolving on this thread keeps the network request off the UI thread.
            final String resolved = M3uTvBoxExoTvPlayerActivity.this.resolveRedirect(url);

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListItem current = M3uTvBoxExoTvPlayerActivity.this.currentChannel;
                    // If another channel was chosen meanwhile, its details no longer equal url and
                    // the result is dropped; picking A then B quickly drops A's result if it
                    // arrives after B was chosen. Two channels with equal details both pass this
                    // check.
                    if (current != null && url != null && url.equals(current.details)) {
                        M3uTvBoxExoTvPlayerActivity.this.preparePlayer(resolved);
                    }
                }
            });
        }
    }
}
