/*
 * Runs a live-TV screen pairing category and channel lists with an ExoPlayer surface, a short
 * programme guide and a channel info overlay. Choosing a category fills allChannels and
 * filteredChannels from favourites, watch history or a MediaLists section; choosing a channel
 * calls playChannel, which resolves one redirect on a worker thread, and then playUrl on the UI
 * thread picks an HLS, DASH or progressive source. Runnables act as debounce timers: input stamps
 * an uptime field, and the task re-posts itself until enough quiet time passes. onPause clears
 * resumeWanted and releases the player; onResume, onRestart and onActivityResult set it again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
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

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.ui2.ChannelAdapter;
import app.listeners.M3uExoNormalClickListener;
import app.listeners.M3uExoNormalFavouriteClickListener;
import app.listeners.M3uExoNormalPlayerListener;
import app.listeners.M3uExoNormalVideoListener;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.util.LocaleHelper;

import okhttp3.OkHttpClient;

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

public class M3uTvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
    private static final String TAG = "NormalExoTvAPlayerct";
    /**
     * Request code checked in onActivityResult; a result carrying it clears skipRestart, sets
     * resumeWanted and replays currentChannel so playback restarts after the launched screen
     * returns.
     */
    public static final int REQUEST_CODE_CLOSE_ON_EXIT = 12219;

    /**
     * Static and set in onCreate from the default display, then snapped to a standard value when
     * close to one; for example a reported height of 1200 is stored as 1080.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so it outlives a single activity instance; onCreate creates it only when still null.
     * Its entries are titles prefixed with AppConfig2.serverUser, which is why every reader strips
     * that prefix before looking the title up.
     */
    public static FavouritesDb favouritesStore = null;
    public static LinkedList<String> channelIds = new LinkedList<>();
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public boolean isTablet;
    public Button searchButton;
    public Button favouriteButton;
    public ImageView playingSampleImg;
    public ImageView sampleImage;
    public ImageView epgSampleImg;
    public TextView viewingChannelText;
    public TextView categoryNameText;
    public TextView channelsCountText;
    public ListView categoryList;
    public ListView channelList;

    public TextView vodDateTimeText;
    public SurfaceView surfaceView;
    public RelativeLayout videoViewLayout;
    public RelativeLayout topRelativeLayout;
    /**
     * The channel last passed to playChannel. UrlResolver compares its details with the URL it
     * resolved to drop results for a channel the user has already left, and the click handler
     * compares its title to detect a click on the playing channel.
     */
    public ListItem currentChannel;
    public boolean hasVideoLayout;
    public TextView resolutionText;
    public String categoryLabel;
    /**
     * Refers to the same view as channelInfoLayout; onCreate assigns both from one lookup.
     */
    public View errorOverlay;

    public LinearLayout forwardBackwardLayout;
    public View channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public SeekBar progressBar2;
    public SeekBar progressBar;

    /**
     * The same Vector is handed to whichever short EPG adapter onCreate creates, so the adapter
     * and updateEpgTask read one list; updateEpgTask treats element 0 as the programme now airing.
     */
    public Vector<Program> epgEntries = new Vector<>();
    /**
     * The list the channel adapter is bound to, so every list position, currentChannelIndex and
     * the next/previous logic index into it. filterChannels rebuilds it as a subset of
     * allChannels.
     */
    public Vector<ListItem> filteredChannels = new Vector<>();
    /**
     * The full contents of the current category; filterChannels searches it, so a search narrows
     * filteredChannels without losing the category. Category loads clear and refill both vectors
     * together.
     */
    public Vector<ListItem> allChannels = new Vector<>();

    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;

    public String currentProgramStart;
    public String currentProgramEnd;
    public String currentTimeText;

    public ShortEpgAdapter shortEpgAdapter;
    public ShortEpgTvAdapter shortEpgAdapterTv;
    public ListView shortEpgList;
    public ChannelAdapter channelAdapter;
    /**
     * Used only in playChannel to cancel pending hideCurrentTask posts made through this instance;
     * the other tasks are posted through new Handler objects, so removing callbacks here does not
     * cancel them.
     */
    public Handler handler = new Handler();

    /**
     * Position of the playing channel in filteredChannels, or -1 before any choice. playChannel
     * shows it plus one as the channel number, and playNextChannel/playPreviousChannel step it
     * within the list bounds.
     */
    public int currentChannelIndex = -1;
    /**
     * While true, channel list clicks are ignored, unless the player is fullscreen, in which case
     * the click still exits fullscreen first.
     */
    public boolean channelClickBlocked = false;
    /**
     * False until the category list reports its first selection. That first callback only updates
     * the category label, so the list loaded by loadFirstCategory is not replaced by a debounced
     * reload.
     */
    public boolean categoryReady;
    /**
     * Row index in the category list: 0 is favourites, 1 is watch history and any n of 2 or more
     * maps to MediaLists.favoriteEntries at n minus 2.
     */
    public int selectedCategoryIndex;
    public ListItem selectedChannel;
    public boolean channelsLoading;
    public boolean suppressScroll = false;
    /**
     * Set first in onDestroy; clockTask and updateEpgTask check it before re-posting themselves,
     * so their loops end with the activity.
     */
    public boolean destroyed;
    /**
     * Gate read by playUrl: a media source is prepared and started only while this is true.
     * onPause clears it, so a URL resolved after pausing leaves the rebuilt player unprepared.
     */
    public boolean resumeWanted;
    /**
     * When set, the next playChannel with a non-null channel goes fullscreen; playChannel clears
     * it on every call, including a null one.
     */
    public boolean pendingFullscreen;
    /**
     * Uptime stamp of the latest seek input; hideForwardTask waits until 1000 ms have passed since
     * it before applying the pending seek.
     */
    public long seekTime;
    public boolean infoHidden = false;
    public boolean seekScheduled;
    public int seekForwardSeconds;
    public int seekBackwardSeconds;
    public boolean seekingForward;
    public boolean seekingBackward;
    /**
     * Despite the name, this holds the live-channel watch history: addFavourite appends to it and
     * the history category reads it back through getLiveChHistory.
     */
    public HistoryDb favouriteIds;
    /**
     * channelCount and channelPosition feed the "(position / count)" label; channelPosition is
     * one-based and is only updated by the channel selection listener, while category loads update
     * only the count.
     */
    public int channelCount;
    public int channelPosition = 0;

    public boolean overlayHidden;
    /**
     * keyUpAction and keyDownAction are the two values the channel list key listener stores in
     * lastKeyAction; hideEpgSampleTask compares lastKeyAction against keyDownAction after the
     * overlay hides.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    public long lastKeyTime;
    public String lastKeyAction = "";

    /**
     * Filled by loadTrackGroups from the player's mapped track info; the three lists are replaced,
     * not cleared, on each call.
     */
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> textTracks;
    public ArrayList<TrackEntry> videoTracks;

    /**
     * Timestamp and hidden flag pairs for the two debounced overlays; the timestamps move forward
     * while the image is visible, and the flags stop the polling tasks from re-posting once the
     * image is hidden.
     */
    public long playingSampleTime;
    public boolean playingSampleHidden;
    public long sampleImageTime;
    public boolean sampleHidden;

    /**
     * Both zones are assigned in onCreate only on API 26 and above, so on older devices they stay
     * null.
     */
    public ZoneId serverZone;
    public ZoneId localZone;
    public SimpleDateFormat timeFormat;
    public TimeFormatter timeUtils;
    public TextView seekAmountText;
    public boolean showingFavourites = false;
    public boolean showingHistory = false;
    /**
     * Length of the current programme in milliseconds as last computed by updateEpgTask, including
     * the wrap past midnight.
     */
    public long programDuration;
    public boolean fullscreen;
    /**
     * When true, onRestart does not replay the channel; onCreate and onActivityResult reset it to
     * false.
     */
    public boolean skipRestart;
    /**
     * Uptime stamp of the latest reason to show the channel info overlay; hideInfoTask hides the
     * overlay 5000 ms after the most recent stamp.
     */
    public long lastInfoTouchTime;

    /**
     * Stops and releases the player and drops the reference, so the next playUrl builds a fresh
     * instance with new listeners; a second call finds null and does nothing.
     */
    public void releasePlayer() {
        SimpleExoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Sorts every format of every track group into video, audio and text lists using the player's
     * renderer type for renderer i. Each entry keeps the group index j, the group array and
     * renderer index i plus a label: the bitrate for video, the language for audio and text. The
     * three lists are reset before the null check, so null track info leaves them empty. The
     * player must be non-null because getRendererType is read from it.
     */
    public final void loadTrackGroups(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray rendererTrackGroup = mappedTrackInfo.getTrackGroups(i);

            for (int j = 0; j < rendererTrackGroup.length; j++) {
                TrackGroup trackGr = rendererTrackGroup.get(j);

                for (int k = 0; k < trackGr.length; k++) {
                    Format trackFormat = trackGr.getFormat(k);

                    // renderer types: 1 audio, 2 video, 3 text
                    switch (player.getRendererType(i)) {
                        case 2:
                            videoTracks.add(new TrackEntry(j, rendererTrackGroup, i, String.valueOf(trackFormat.bitrate)));
                            break;
                        case 1:
                            audioTracks.add(new TrackEntry(j, rendererTrackGroup, i, trackFormat.language));
                            break;
                        case 3:
                            // CEA-608 caption formats are left out of the text list while every
                            // other text format is kept.
                            if (!trackFormat.sampleMimeType.equals("application/cea-608")) {
                                textTracks.add(new TrackEntry(j, rendererTrackGroup, i, trackFormat.language));
                            }
                            break;
                    }
                }
            }
        }
        // A leading entry with indices -1 and a null group is inserted only when real text tracks
        // exist, so two subtitle languages yield a list of three whose element 0 is not a track.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Loads a stream URL into the player, creating it on first use. The player, its track selector
     * and both listeners are built once and reused until releasePlayer nulls the reference; each
     * call then stops the old stream, builds a new OkHttp-backed data source and picks the source
     * type from the URL.
     */
    public final void playUrl(String videoUrl) {

        if (hasVideoLayout) {
            if (videoViewLayout != null) {
                videoViewLayout.setVisibility(View.VISIBLE);
            }
        }
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // ExoPlayer's buffer values in order: keep at least 15 s and at most 50 s buffered,
            // start playback after 2.5 s, and resume after a rebuffer once 5 s are loaded; time
            // thresholds take precedence over the byte size target.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000).setPrioritizeTimeOverSizeThresholds(true).build();
            // Extension renderers are preferred over the platform ones where both can play a
            // format.
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            player.setVideoSurfaceView(surfaceView);

            // Both listeners receive this activity, so player events and video size changes are
            // handled with access to its fields.
            SimpleExoPlayer listenerPlayer = player;
            M3uExoNormalPlayerListener playerListener = new M3uExoNormalPlayerListener(this);
            listenerPlayer.addListener(playerListener);
            SimpleExoPlayer videoPlayer = player;
            M3uExoNormalVideoListener videoListener = new M3uExoNormalVideoListener(this);
            videoPlayer.addVideoListener(videoListener);
        }

        // Stopping first halts the previous stream before the new source is prepared, so switching
        // channels does not overlap two streams.
        player.stop();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // A new OkHttp client and data source factory are built on every call; the user agent
        // string matches the one resolveRedirect sends.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));

        Uri mp4VideoUri = Uri.parse(videoUrl);
        MediaSource videoSource;
        // The type is chosen by substring match on the last path segment only: "index.m3u8" goes
        // to HLS, "manifest.mpd" to DASH, and "live.ts", a URL with no path or one whose type
        // appears only in the query falls through to the progressive source.
        String lastSegment = mp4VideoUri.getLastPathSegment() == null ? "" : mp4VideoUri.getLastPathSegment();
        if (lastSegment.contains("m3u8") || lastSegment.contains("m3u") || lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(videoUrl));
        } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(videoUrl));
        } else {
            DefaultExtractorsFactory extractorsFactory =
                    new DefaultExtractorsFactory();
            // Progressive streams use the default load error policy and check whether to continue
            // loading after each 1 MiB (1024 × 1024 bytes) read.
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1024 * 1024)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
        }
        // Without resumeWanted the source is built but never prepared, so the player stays idle
        // until a later playUrl call runs while the activity is resumed.
        if (resumeWanted) {
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Shows MediaLists.favoriteEntries section 0 at startup: fills both channel vectors, binds a
     * fresh ChannelAdapter to filteredChannels with a TV or phone row layout, and plays the first
     * channel. Any exception, such as an empty section list, is printed and leaves the lists as
     * cleared.
     */
    public final void loadFirstCategory() {
        try {
            filteredChannels.clear();
            allChannels.clear();
            Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            int firstCategoryIndex = 0;
            categoryList.requestFocus();
            // Rows 0 and 1 of the category list are favourites and history, so section 0 sits at
            // row 2; this selection fires the first category selection callback, which only sets
            // the label.
            categoryList.setSelection(firstCategoryIndex + 2);
            ChannelSection channelSection = MediaLists.favoriteEntries.get(firstCategoryIndex);
            filteredChannels.addAll(channelSection.items);
            allChannels.addAll(channelSection.items);
            channelCount = channelSection.items.size();
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            channelAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ?
                    new ChannelAdapter(M3uTvBoxExoNormalTvPlayerActivity.this, R.layout.text_item_androidtv, filteredChannels) :
                    new ChannelAdapter(M3uTvBoxExoNormalTvPlayerActivity.this, R.layout.text_item7, filteredChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            Vector<ListItem> firstCategoryItems = channelSection.items;
            // An empty or null section plays nothing and leaves currentChannelIndex unchanged.
            if (firstCategoryItems != null && !firstCategoryItems.isEmpty()) {
                currentChannelIndex = 0;
                playChannel(channelSection.items.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounce for the EPG sample image shown by the channel list's up and down keys. It polls
     * every 100 ms and hides the image once 500 ms pass without a key; for keys at 0 ms and 300 ms
     * the image hides at the first poll after 800 ms. Once overlayHidden is set the task stops
     * re-posting.
     */
    public Runnable hideEpgSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastKeyTime > 500) {
                    overlayHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (lastKeyAction.equals(keyDownAction)) {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (filteredChannels != null && !filteredChannels.isEmpty()) {
                                        filteredChannels.size();
                                    }
                                } else {
                                    if (filteredChannels != null && !filteredChannels.isEmpty()) {
                                        filteredChannels.size();
                                    }
                                }
                            }
                        } else {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (filteredChannels != null) {
                                        filteredChannels.isEmpty();
                                    }
                                } else if (filteredChannels != null) {
                                    filteredChannels.isEmpty();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!overlayHidden) {
                    // Re-posting only while the overlay is shown keeps exactly one chain of polls
                    // alive per show; the key listener starts a new chain only when the image is
                    // not visible.
                    new Handler().postDelayed(hideEpgSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same 500 ms debounce as hideEpgSampleTask, timed from playingSampleTime, which playChannel
     * stamps each time a channel starts; rapid channel changes keep the image up until 500 ms
     * after the last one.
     */
    public Runnable hidePlayingSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - playingSampleTime > 500) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                        } else {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(hidePlayingSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replays currentChannel; playChannel removes pending posts of this task from handler before
     * starting a new channel.
     */
    public Runnable hideCurrentTask = new Runnable() {
        @Override
        public void run() {
            playChannel(M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel);
        }
    };

    /**
     * Static entry point used by the search dialog's confirm button; forwards the text to
     * filterChannels on the given activity.
     */
    public static void searchChannels(M3uTvBoxExoNormalTvPlayerActivity liveChannels, String s) {
        liveChannels.filterChannels(s);
    }

    /**
     * Debounced category switch: runs 500 ms after the last category selection, hides the sample
     * image and reloads the channel lists for selectedCategoryIndex. In fullscreen it only hides
     * the image. The branches match categoryList's click handler, so a change to how categories
     * load must be made in both places.
     */
    public Runnable showChannelSampleTask = new Runnable() {
        @Override
        public void run() {

            try {
                if (SystemClock.uptimeMillis() - sampleImageTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    if (!fullscreen) {
                        channelsLoading = true;
                        filteredChannels.clear();
                        allChannels.clear();
                        // Favourite entries are stored as serverUser followed by the title; the
                        // prefix is stripped and the title looked up in ListItem.itemsByName. With
                        // serverUser "u1", the entry "u1Sports" resolves the title "Sports";
                        // entries of another user or titles no longer known are skipped.
                        // MediaLists.channelNames is rebuilt from the same entries.
                        if (selectedCategoryIndex == 0) {
                            MediaLists.channelNames.clear();
                            showingFavourites = true;
                            showingHistory = false;

                            for (String entry : favouritesStore.getFavourites()) {
                                try {
                                    if (entry.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())) != null) {
                                            filteredChannels.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())).title);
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

                            // Entries are read from the end, so the most recently added history
                            // entry is listed first and selected by setSelection(0).
                            Vector<String> historyList = favouriteIds.getLiveChHistory();

                            // newest history entries first
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                String string = historyList.get(i);
                                if (string.startsWith(AppConfig2.serverUser)) {

                                    if (ListItem.itemsByName.get(string.substring(AppConfig2.serverUser.length())) != null) {

                                        filteredChannels.add(ListItem.itemsByName.get(string.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(string.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            showingFavourites = false;
                            showingHistory = false;
                            Log.d(TAG, "run: else called...");
                            // Rows from 2 onward map to favoriteEntries shifted by two, so row 2
                            // loads section 0.
                            ChannelSection channelSection = MediaLists.favoriteEntries.get(selectedCategoryIndex - 2);
                            // Section names containing "adult" or "top xxx", in any case, open the
                            // PIN dialog; the cleared lists stay empty unless the correct PIN is
                            // entered.
                            if (channelSection.name.toLowerCase().contains("adults") || channelSection.name.toLowerCase().contains("adult") || channelSection.name.toLowerCase().contains("top xxx")) {
                                showPinDialog(channelSection);

                            } else {
                                filteredChannels.addAll(channelSection.items);
                                allChannels.addAll(channelSection.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);

                            }
                        }
                        // selectedChannel becomes the first listed channel; an empty category
                        // keeps the previous value.
                        try {
                            if (!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only the count changes here; the position part of the label keeps
                            // its last value until the channel list reports a new selection.
                            channelCount = filteredChannels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (!sampleHidden) {
                    new Handler().postDelayed(showChannelSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the current HH:mm time into vodDateTimeText and re-posts itself every 20 s until
     * destroyed is set; onCreate writes the first value and starts the loop. An exception before
     * the re-post ends the loop.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                final Calendar calendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                if (vodDateTimeText != null) {
                    vodDateTimeText.setText(df.format(calendar.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockTask, 20000);
                }
            } catch (Exception e) {
                Log.d("Vexa", "Exception in setTime");
            }
        }
    };

    /**
     * Polls once per second and hides the channel info overlay once 5000 ms pass since
     * lastInfoTouchTime, so an overlay stamped at 0 ms hides between 5 and 6 s; then it calls
     * onInfoTimeout. Re-posting stops once infoHidden is set.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoTimeout();
                } else if (!infoHidden) {
                    new Handler().postDelayed(hideInfoTask, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies an accumulated seek once 1000 ms pass with no new seek input, then clears the
     * amounts and direction flags, hides the seek overlay and shows the channel info. The amounts
     * are multiplied by 1000 before seekTo, and a target past the duration seeks to the duration.
     * The backward amount is added as stored, so it moves back only when negative. Nothing runs
     * while seekAmountText is null.
     */
    public Runnable hideForwardTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - seekTime > 1000) {
                    seekScheduled = true;
                    if (seekAmountText != null) {

                        if (seekingForward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (currentPosition + seekForwardSeconds <= player.getDuration()) {
                                seekForwardSeconds *= 1000;
                                player.seekTo(currentPosition + seekForwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        if (seekingBackward && player != null) {
                            long pos = player.getCurrentPosition();
                            if (pos + seekBackwardSeconds <= player.getDuration()) {
                                seekBackwardSeconds *= 1000;
                                player.seekTo(pos + seekBackwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        seekForwardSeconds = 0;
                        seekBackwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);

                        showChannelInfo();

                    }
                } else {
                    if (!seekScheduled) {
                        new Handler().postDelayed(hideForwardTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created in the constructor because it reads timeFormat, which is built there; onCreate first
     * posts it after 3000 ms.
     */
    public Runnable updateEpgTask;

    /**
     * The constructor builds timeFormat and the EPG progress task; the task re-posts itself every
     * 8000 ms until destroyed, and the re-post sits outside the try so a parse failure still keeps
     * the loop going.
     */
    public M3uTvBoxExoNormalTvPlayerActivity() {
        new SimpleDateFormat(timeFormatPattern);
        timeFormat = new SimpleDateFormat(timeFormatPattern);
        updateEpgTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is computed without a playing channel or with an empty EPG list; the
                    // progress bar then keeps its last value, which playChannel resets to 0.
                    if (currentChannel != null && (epgEntries != null) && !epgEntries.isEmpty()) {

                        final Calendar instance = Calendar.getInstance();
                        if (epgEntries.get(0).endTime.equalsIgnoreCase(timeFormat.format(instance.getTime()))) {
                            Log.d(TAG, "run: update please...");
                        }
                        if (!epgEntries.isEmpty()) {
                            currentProgramStart = String.valueOf(epgEntries.get(0).startTime);
                            currentTimeText = timeFormat.format(instance.getTime());
                            currentProgramEnd = String.valueOf(epgEntries.get(0).endTime);
                            // All three values are parsed with the HH:mm pattern, so each Date
                            // falls on the same epoch day and their differences measure clock time
                            // within one day.
                            Date progranm_starttime = timeFormat.parse(currentProgramStart);
                            Date current_time = timeFormat.parse(currentTimeText);
                            Date progranm_endtime = timeFormat.parse(currentProgramEnd);

                            int progress;
                            // a programme that started in the evening while the clock is already past midnight
                            if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                                // The start lies later in the day than the current time, so diff
                                // is the time from now until the start time. Start 23:00 and now
                                // 01:00 give diff 22 h; elapsed is 86400 − 79200 = 7200 s, two
                                // hours into the programme.
                                final long diff = progranm_starttime.getTime() - current_time.getTime();
                                final int diffHours = (int) (diff / (60 * 60 * 1000));
                                final int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                                final long diffSeconds = (int) (diff / 1000) % 60;
                                final String theCurrentTime = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                                final long timeNow = 86400 - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);

                                final long diff2 = progranm_endtime.getTime() - progranm_starttime.getTime();
                                final int diffHours2 = (int) (diff2 / (60 * 60 * 1000));
                                final int diffMinutes2 = (int) (diff2 / (60 * 1000)) % 60;
                                final long diffSeconds2 = (int) (diff2 / 1000) % 60;
                                // The duration adds a full day to end minus start; start 23:00 and
                                // end 02:00 give −21 h + 24 h = 3 h, or 10,800,000 ms.
                                final long diff3 = (TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2 + 86400) * 1000;
                                programDuration = diff3;
                                progress = timeUtils.progressPercent(timeNow * 1000, diff3);

                            } else {

                                // Elapsed time is split into hours, minutes and seconds and
                                // rebuilt as seconds. Start 20:00, now 20:30 and end 21:00 give
                                // elapsed 1800 s and duration 3,600,000 ms, so progressPercent
                                // receives 1,800,000 and 3,600,000.
                                final long diff = current_time.getTime() - progranm_starttime.getTime();
                                final int diffHours = (int) (diff / (60 * 60 * 1000));
                                final int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                                final long diffSeconds = (int) (diff / 1000) % 60;
                                final String theCurrentTime = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                                final long timeNow = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                                final long diff2 = progranm_endtime.getTime() - progranm_starttime.getTime();
                                final int diffHours2 = (int) (diff2 / (60 * 60 * 1000));
                                final int diffMinutes2 = (int) (diff2 / (60 * 1000)) % 60;
                                final long diffSeconds2 = (int) (diff2 / 1000) % 60;
                                final long diff3 = (TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2) * 1000;
                                // A negative duration means the end time is earlier in the day
                                // than the start. Start 23:30 and end 00:30 give (24:00 − 23:30) +
                                // (00:30 − 00:00) = 60 minutes. SimpleDateFormat is lenient by
                                // default, so "24:00" parses as the following midnight.
                                if (diff3 < 0) {
                                    // the programme runs past midnight
                                    Date dayEnd = timeFormat.parse("24:00");
                                    Date dayStart = timeFormat.parse("00:00");
                                    long untilMidnight = dayEnd.getTime() - progranm_starttime.getTime();
                                    long wrappedDuration = progranm_endtime.getTime() - dayStart.getTime() + untilMidnight;
                                    programDuration = wrappedDuration;
                                    progress = timeUtils.progressPercent(timeNow * 1000, wrappedDuration);
                                } else {
                                    programDuration = diff3;
                                    progress = timeUtils.progressPercent(timeNow * 1000, diff3);
                                }
                            }
                            // progressBar2 was given a 0–100 range in onCreate, so the helper's
                            // result is used as a percentage.
                            progressBar2.setProgress(progress);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!destroyed) {
                    new Handler().postDelayed(updateEpgTask, 8000);
                }
            }
        };
    }

    /**
     * Rebuilds filteredChannels as the allChannels entries whose title contains the query,
     * ignoring case and keeping list order; "news" matches "Evening News". An empty query returns
     * without touching the list. Positions shift, so currentChannelIndex may no longer point at
     * the playing channel.
     */
    public final void filterChannels(String query) {
        Iterator<ListItem> it2;
        try {
            if (query.length() != 0) {
                filteredChannels.clear();
                it2 = allChannels.iterator();
                while (it2.hasNext()) {
                    ListItem next = it2.next();
                    String title = next.title;
                    String lowerCase = title.toLowerCase();
                    String lowerCase2 = query.toLowerCase();
                    if (lowerCase.contains(lowerCase2)) filteredChannels.add(next);
                }
                this.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites store, keeping only entries with the
     * current serverUser prefix whose title is still known. The channel list is refreshed only
     * when the argument equals "yes" ignoring case; onCreate passes "no" because the adapter does
     * not exist yet.
     */
    public final void refreshFavourites(String inchannelAdd) {
        try {
            if (favouritesStore != null) {
                MediaLists.channelNames.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");

                for (String entry : favouritesStore.getFavourites()) {
                    try {
                        if (entry.startsWith(AppConfig2.serverUser)) {
                            if (ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())) != null) {

                                MediaLists.channelNames.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())).title);
                                Log.d(TAG, "updateFavouriteChNameList: please...");

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            if (inchannelAdd.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // isTablet comes from a boolean resource, so it follows the resource qualifiers of the
        // device rather than a runtime check.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density
                + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV devices, as decided by HomeActivity.isTvDevice from the UI mode and density, get
        // their own layout; the same test later picks TV or phone adapters and player sizes.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_m3u_tv_box_exo_normal_tv_player_tv
                : R.layout.activity_m3u_tv_box_exo_normal_tv_player);
        // Both branches keep the screen on and use fullscreen windows; tablets also hide the
        // action bar and system UI.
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
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Heights between 1000 and 1400 snap to 1080 and between 650 and 800 to 720; other values,
        // such as 900, are kept as reported.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeight);
        // snap the reported height to the nearest standard resolution
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        // Widths between 1850 and 2000 snap to 1920 and between 1200 and 1350 to 1280; for example
        // 1900 becomes 1920.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        // Both short EPG adapters are given epgEntries itself, so entries added to that Vector
        // show after the adapter is notified.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            shortEpgAdapterTv = new ShortEpgTvAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgAdapterTv);
        } else {
            shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        // The guide list takes no focus, so D-pad moves stay between the category and channel
        // lists.
        shortEpgList.setFocusable(false);
        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(new M3uExoNormalClickListener(this));
            // On a fresh instance currentChannel is still null, so the favourite button label is
            // first set by playChannel.
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new M3uExoNormalFavouriteClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.viewing_channel_program);
        findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        errorOverlay = channelInfoLayout;
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        findViewById(R.id.channel_full_program);
        categoryNameText = (TextView) findViewById(R.id.channels_category);
        findViewById(R.id.current_program_date_time);
        findViewById(R.id.channel_next_full_program);
        findViewById(R.id.next_program_date_time);
        // Both progress bars use a 0–100 range, matching the percentage values updateEpgTask
        // writes.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        timeUtils = new TimeFormatter();
        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        seekAmountText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            suppressScroll = false;
            skipRestart = false;
            showingFavourites = false;
            // resumeWanted starts true so the first playUrl from loadFirstCategory prepares and
            // plays its stream.
            resumeWanted = true;
            categoryReady = false;
            // The favourites store is created only once per process and shared by later instances;
            // the history store is recreated per activity.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(this);
            }
            favouriteIds = new HistoryDb(this);
            refreshFavourites("no");
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + screenWidth * 9 / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video toggles between the fullscreen and windowed layouts.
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
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            hasVideoLayout = false;
            try {
                vodDateTimeText = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                vodDateTimeText.setText(df.format(calendar.getTime()));
                // The first clock tick is posted 20 s out because the line above already wrote the
                // current time.
                new Handler().postDelayed(clockTask, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);
            if (Build.VERSION.SDK_INT >= 26) {
                // ZoneId needs API 26, so both zones are resolved only there; AppConfig2.timeZone
                // must hold a valid zone ID or ZoneId.of throws and the outer catch skips the rest
                // of the setup.
                serverZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d(TAG, "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + localZone);
            }
            // Right from the category list moves focus to the first channel. The search and
            // favourite buttons are made unfocusable for 500 ms so focus does not land on them
            // during the move. Returning false lets the list still handle the key.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);
                            Log.d(TAG, "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Left returns focus to the categories; up and down show the EPG sample image and
            // start its 500 ms debounce, or only extend it when the image is already visible.
            // Returning false keeps the list's own up and down navigation.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryList.requestFocus();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyAction = keyDownAction;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                            } else {
                                overlayHidden = false;
                                new Handler().postDelayed(hideEpgSampleTask, 100);
                                lastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyAction = keyUpAction;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                            } else {
                                overlayHidden = false;
                                new Handler().postDelayed(hideEpgSampleTask, 100);
                                lastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            filteredChannels.clear();
            allChannels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                // Category rows come from MediaLists.getFavoriteNames, whose order must match the
                // index mapping used on selection: row 0 favourites, row 1 history, then sections.
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteNames()));
            } else {
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteNames()));
            }
            Log.d(TAG, "Fresh Load: 5");
            // Plays section 0 before the selection listeners are attached below, so the startup
            // selection does not go through the click or debounce paths.
            loadFirstCategory();
            // The EPG progress loop starts 3 s after creation and then runs every 8 s.
            new Handler().postDelayed(updateEpgTask, 3000);
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: catlist...");
                        TextView catName = (TextView) view.findViewById(R.id.cat_name);
                        if (catName != null && categoryNameText != null) {
                            // Row 0 is labelled "Favourite" whatever its row view shows; other
                            // rows copy their own name text.
                            if (position == 0) {
                                categoryNameText.setText("Favourite");
                            } else {
                                categoryNameText.setText("" + catName.getText().toString());
                            }
                        }
                        // Selection changes, such as D-pad moves, go through the 500 ms debounce,
                        // so scrolling past several categories loads only the last one reached.
                        if (categoryReady) {
                            selectedCategoryIndex = position;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                sampleImageTime = SystemClock.uptimeMillis();
                            } else {
                                sampleHidden = false;
                                new Handler().postDelayed(showChannelSampleTask, 100);
                                sampleImageTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In fullscreen a click only returns to the windowed layout and does not
                        // change channel.
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (channelClickBlocked) {
                            return;
                        }
                        ListItem clickedItem = filteredChannels.get(position);
                        // Clicking the channel already playing, compared by title ignoring case,
                        // never restarts the stream; it enters fullscreen only once the player is
                        // ready.
                        if (clickedItem != null && currentChannel != null
                                && currentChannel.title.equalsIgnoreCase(clickedItem.title)) {
                            // state 3: the player is ready
                            if (player.getPlaybackState() == 3) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("Vexa", "ijkVideoView Starts ");
                        currentChannelIndex = position;
                        ListItem channelItem = filteredChannels.get(position);
                        playChannel(channelItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Moving the selection updates selectedChannel, the one-based position in
                        // the counter and the title text without starting playback; only a click
                        // plays a channel.
                        ListItem item = filteredChannels.get(position);
                        selectedChannel = item;
                        try {
                            channelPosition = position + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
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
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Returning true consumes the long click so it is not treated as a normal click.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });
            // Immediate version of showChannelSampleTask's category load, ignored in fullscreen;
            // keep both in step when changing how a category is loaded.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            return;
                        }
                        selectedCategoryIndex = position;
                        channelsLoading = true;
                        filteredChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            MediaLists.channelNames.clear();
                            showingFavourites = true;
                            showingHistory = false;
                            for (String entry : favouritesStore.getFavourites()) {
                                try {
                                    if (entry.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())) != null) {
                                            filteredChannels.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(entry.substring(AppConfig2.serverUser.length())).title);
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
                            Vector<String> historyList = favouriteIds.getLiveChHistory();
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                String string = historyList.get(i);
                                if (string.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(string.substring(AppConfig2.serverUser.length())) != null) {
                                        filteredChannels.add(ListItem.itemsByName.get(string.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(string.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingHistory = false;
                            Log.d(TAG, "run: else called...");
                            ChannelSection channelSection = MediaLists.favoriteEntries.get(position - 2);
                            if (channelSection.name.toLowerCase().contains("adults") || channelSection.name.toLowerCase().contains("adult") || channelSection.name.toLowerCase().contains("top xxx")) {
                                showPinDialog(channelSection);
                            } else {
                                filteredChannels.addAll(channelSection.items);
                                allChannels.addAll(channelSection.items);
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
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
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
     * Shows a search dialog with a TV or phone layout. An empty query shows a toast and keeps the
     * dialog open; otherwise the dialog closes and the text goes to filterChannels. Exceptions
     * while building the dialog are printed and nothing is shown.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View inflate;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                inflate = getLayoutInflater().inflate((int) R.layout.live_tv_search_dialog, (ViewGroup) null);
            } else {
                inflate = getLayoutInflater().inflate((int) R.layout.live_search_dialog, (ViewGroup) null);
            }
            final EditText searchField = (EditText) inflate.findViewById(R.id.search_et);
            Button searchOkButton = (Button) inflate.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) inflate.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            searchOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, M3uTvBoxExoNormalTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannels(M3uTvBoxExoNormalTvPlayerActivity.this, searchField.getText().toString());
                    }
                }
            });
            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Resolves a channel URL on a worker thread, because resolveRedirect does blocking network
     * I/O, then plays the result on the UI thread.
     */
    public class UrlResolver implements Runnable {
        public M3uTvBoxExoNormalTvPlayerActivity m_obj;
        public String myUrl;

        public UrlResolver(M3uTvBoxExoNormalTvPlayerActivity obj, String url) {
            m_obj = obj;
            myUrl = url;
        }

        @Override
        public void run() {
            // resolved off the UI thread, played back on it
            final String strFinalUrl = resolveRedirect(myUrl);
            m_obj.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the result when the user has switched channels meanwhile: after
                    // choosing A and then B quickly, A's result no longer matches
                    // currentChannel.details. With currentChannel null the result is played.
                    if (m_obj.currentChannel != null && !myUrl.equals(m_obj.currentChannel.details)) {
                        return;
                    }
                    playUrl(strFinalUrl);
                }
            });
        }

    }

    /**
     * Follows at most one redirect by hand, with automatic following turned off and the same user
     * agent as the player. Only 301, 302 and 303 are followed; every other status, a 307 included,
     * and any exception return the input URL unchanged. It blocks on the network, so it must run
     * off the UI thread.
     */
    public String resolveRedirect(String myURL) {
        String strResponseUrl = myURL;
        try {
            URL urlObj = new URL(myURL);
            HttpURLConnection httpUrlCon = (HttpURLConnection) urlObj.openConnection();
            httpUrlCon.setRequestProperty("User-Agent", "cardimumtea");
            httpUrlCon.setInstanceFollowRedirects(false);
            httpUrlCon.connect();
            httpUrlCon.setReadTimeout(5000);

            int status = httpUrlCon.getResponseCode();
            Log.v(TAG, " - Status: " + status);
            String strNewUrl;
            if (status != 200) {
                switch (status) {
                    case 301:
                    case 302:
                    case 303:
                        strNewUrl = httpUrlCon.getHeaderField("Location");
                        if (strNewUrl.startsWith("/")) {
                            strNewUrl = urlObj.getProtocol() + "://" + urlObj.getAuthority() + strNewUrl;
                        }
                        break;
                    default:
                        Log.d(TAG, "- default call...");
                        strNewUrl = myURL;
                        break;
                }
            } else {
                strNewUrl = myURL;
            }
            httpUrlCon.disconnect();
            strResponseUrl = strNewUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResponseUrl;
    }

    /**
     * Starts a channel: clears the EPG progress, starts redirect resolution on a new thread,
     * records the channel as current and in the history, updates the favourite button, name,
     * number and logo, and goes fullscreen when pendingFullscreen is set. A null channel does
     * nothing but clear pendingFullscreen.
     */
    public void playChannel(final ListItem channelItem) {
        if (channelItem == null) {
        } else {
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
            // The shown number comes from currentChannelIndex, so callers must update the index
            // before calling; with index -1 the channel is shown as number 0.
            final int chNo = currentChannelIndex + 1;
            handler.removeCallbacks(hideCurrentTask);
            final String url = channelItem.details;

            // One thread is started per call; the UrlResolver check makes only the result for the
            // latest channel play.
            new Thread(new UrlResolver(M3uTvBoxExoNormalTvPlayerActivity.this, url)).start();
            Log.d("Vexa", "ijkVideoView Actually Starts ");

            // Assigned after the thread starts but before this UI-thread method returns; the
            // resolver's check runs in a task posted to the UI thread, so it always sees this
            // value.
            currentChannel = channelItem;
            try {
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    playingSampleTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hidePlayingSampleTask, 100);
                    playingSampleTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                addFavourite(channelItem.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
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
            channelFullName.setText(chNo + ". " + channelItem.title);
            try {
                // A channel without an icon URL shows the placeholder drawable; a URL that fails
                // to load falls back to the same drawable.
                if (channelItem.iconUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelFullLogo);
                } else {
                    Glide.with(this).load(channelItem.iconUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Vexa", "at the end of play LiveChannels ");
        }
        pendingFullscreen = false;
    }

    // records the channel in the watch history
    public final void addFavourite(String inchannelAdd) {
        try {
            // A channel already in the history is not added again, so the history keeps the order
            // of first viewing and the history category, read in reverse, lists the newest first
            // view at the top.
            if (favouriteIds != null && !favouriteIds.getLiveChHistory().contains(AppConfig2.serverUser + inchannelAdd)) {
                favouriteIds.addLiveChHistory(AppConfig2.serverUser + inchannelAdd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context applies the app's locale to every resource this activity
        // loads.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == REQUEST_CODE_CLOSE_ON_EXIT) {
            skipRestart = false;
            resumeWanted = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // destroyed is set before the player is released so the clock and EPG loops stop
        // re-posting.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, up plays the next list entry and down the previous one; both keys still
        // reach the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In fullscreen, back first hides a visible info overlay, and a second back leaves
            // fullscreen; outside fullscreen it closes the activity.
            if (fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoLayout.setVisibility(View.GONE);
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
        super.onPause();
        try {
            // resumeWanted is cleared before the release so a redirect result arriving while
            // paused does not start playback.
            resumeWanted = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs before onResume, so resumeWanted is set here directly; otherwise the
        // playUrl that follows the resolver could run while it is still false.
        if (!skipRestart) {
            if (currentChannel != null) {
                resumeWanted = true;
                playChannel(currentChannel);
            }
            Log.d(TAG, "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only re-enables playback; the stream itself restarts through onRestart or
        // onActivityResult.
        resumeWanted = true;
    }

    /**
     * Expands the video surface and its container to fill the parent with zero margins, makes both
     * lists unfocusable so D-pad keys reach onKeyDown, and shows the channel info overlay with its
     * 5 s auto-hide.
     */
    public void enterFullscreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams surfViewParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surfViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfViewParams.alignWithParent = true;
        surfViewParams.leftMargin = 0;
        surfViewParams.topMargin = 0;
        surfViewParams.rightMargin = 0;
        surfaceView.setLayoutParams(surfViewParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.alignWithParent = true;
        videoViewLayoutParams.leftMargin = 0;
        videoViewLayoutParams.topMargin = 0;
        videoViewLayoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoViewLayoutParams);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Returns to the windowed layout: reselects the playing channel in the list unless
     * suppressScroll is set, resizes the video, hides the info overlay and gives focus back to the
     * channel list. suppressScroll is cleared after every call, so it skips only one reselection.
     */
    public void exitFullscreen() {
        if (!suppressScroll) {
            try {
                // The index is checked against the current list size because a search or category
                // change may have shortened filteredChannels since the channel started.
                if (currentChannelIndex < filteredChannels.size()) {
                    channelList.setSelection(currentChannelIndex);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        suppressScroll = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams surfViewParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Windowed sizes are density-independent: 515 × 290 on TV devices and 622 × 350
            // otherwise, both close to 16:9; at density 2.0 the phone size becomes 1244 × 700
            // pixels.
            surfViewParams.width = (int) (515 * metrics.density);
            surfViewParams.height = (int) (290 * metrics.density);

            channelInfoLayout.setVisibility(View.GONE);

            surfaceView.setLayoutParams(surfViewParams);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams surfViewParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfViewParams.width = (int) (622 * metrics.density);
            surfViewParams.height = (int) (350 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(surfViewParams);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            videoViewLayoutParams.width = (int) (515 * displayMetrics.density);
            videoViewLayoutParams.height = (int) (290 * displayMetrics.density);
        } else {
            videoViewLayoutParams.width = (int) (622 * displayMetrics.density);
            videoViewLayoutParams.height = (int) (350 * displayMetrics.density);
        }
        videoViewLayout.setLayoutParams(videoViewLayoutParams);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        hideSystemUi();
    }

    /**
     * Hook that hideInfoTask calls after hiding the info overlay; its body is empty.
     */
    public final void onInfoTimeout() {
    }

    /**
     * Plays the next entry of filteredChannels; at the last entry it replays the current channel
     * instead of wrapping. In fullscreen the info overlay is shown or its hide timer extended.
     */
    public void playNextChannel() {
        try {
            ListItem nextItem;
            if (currentChannelIndex + 1 < filteredChannels.size()) {
                currentChannelIndex++;
                nextItem = filteredChannels.get(currentChannelIndex);
            } else {
                nextItem = currentChannel;
            }
            playChannel(nextItem);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the previous entry of filteredChannels; at index 0 it replays the current channel. In
     * fullscreen it shows or extends the info overlay the same way as playNextChannel.
     */
    public void playPreviousChannel() {
        try {
            ListItem previousItem;
            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex--;
                previousItem = filteredChannels.get(currentChannelIndex);
            } else {
                previousItem = currentChannel;
            }
            playChannel(previousItem);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info overlay and starts its 5 s auto-hide, or only restarts the countdown when the
     * overlay is already visible.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInfoTouchTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(hideInfoTask, 1000);
                lastInfoTouchTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a PIN before showing a restricted section. An empty entry and a wrong PIN each show
     * a toast and keep the dialog open; a match with AppConfig2.pinCode appends the section's
     * channels to both vectors and closes the dialog. Cancel closes it and leaves the cleared
     * lists empty.
     */
    public void showPinDialog(final ChannelSection channelSection) {
        try {

            final Dialog dialog = new Dialog(this);
            final View inflate = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText selectedTxt = (EditText) inflate.findViewById(R.id.lock_et);
            final Button selectedOkButton = (Button) inflate.findViewById(R.id.lock_ok_button);
            final Button selectedCancelButton = (Button) inflate.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            selectedOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedTxt.getText().toString().equals("") || selectedTxt.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (selectedTxt.getText().toString().equals(AppConfig2.pinCode)) {
                        // Items are appended, relying on the caller having cleared both vectors
                        // before opening the dialog.
                        filteredChannels.addAll(channelSection.items);
                        allChannels.addAll(channelSection.items);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            selectedCancelButton.setOnClickListener(new View.OnClickListener() {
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
}
