/*
 * Runs a mobile live-TV screen: a category list and a channel list pick a stream, ExoPlayer plays
 * it in a small preview SurfaceView, and tapping the video or a playing channel switches to
 * fullscreen. playItem is the hub: it calls startPlayback, records the channel in history, updates
 * the logo and name, and may enter fullscreen. enterFullscreen and exitFullscreen resize the
 * surface, move focus and flip controlsVisible, which the key, touch and list handlers read to
 * choose between channel zapping and list navigation. Self-reposting runnables on the main looper
 * hide the sample image, the info panel and the overlay buttons, and refresh the EPG progress bar
 * until destroyed is set.
 */
package com.dalvaria.bobplayerdk.M3uTv;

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

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.ChannelLogoAdapter;
import app.adapters.ChannelNameAdapter;
import app.adapters.ShortEpgMobileAdapter;
import app.player.listeners2.PlayCommandListener;
import app.player.listeners2.PlayerEventListener;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.util.LocaleHelper;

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

import okhttp3.OkHttpClient;

public class M3uClassicExoMobileActivity extends Activity {

    /**
     * Static, so every instance shares it; onCreate creates it only when still null. Keys are
     * stored as AppConfig2.serverUser followed by the channel title.
     */
    public static FavouritesDb favouritesDb = null;
    public HistoryDb historyDb;
    public String lastUrl;
    public SimpleExoPlayer exoPlayer;
    public DefaultTrackSelector trackSelector;
    public SurfaceView surfaceView;
    /**
     * selectedItem follows the highlighted or first shown row, while currentItem is whatever
     * playItem last started; replays and onResume use currentItem.
     */
    public ListItem selectedItem, currentItem;
    /**
     * lastProgressTime is refreshed by playItem and read by progressHider; progressHidden stops
     * that runnable from posting itself again once the image is gone.
     */
    public long lastProgressTime; public boolean progressHidden;
    /**
     * Polls every 100 ms and hides playingSampleImg once more than 500 ms have passed since
     * lastProgressTime. If playItem runs at t=0 and again at t=300, the image stays up until the
     * first poll after t=800. The new Handler binds to the calling thread's looper, which is the
     * main thread here.
     */
    public Runnable progressHider = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if(now - lastProgressTime > 500) { // 0.5 seconds delay
                    progressHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                }else{
                    if(!progressHidden){
                        new Handler().postDelayed(progressHider, 100);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();;
            }
        }
    };
    public ListView catList; public boolean isTablet;
    public TextView resolutionText;
    public String resolution;
    public int errorCount;
    public View errorView;
    /**
     * Static and overwritten by each onCreate, after snapping to common panel sizes.
     */
    public static int screenWidth,screenHeight; public TimeFormatter timeUtils;
    public boolean destroyed;
    /**
     * Gate checked by startPlayback before prepare; onPause clears it and onResume or
     * onActivityResult set it again, so a stream is only prepared while the screen is in the
     * foreground.
     */
    public boolean playbackEnabled;
    public int recordingDurationInMin;
    /**
     * shownItems backs channelAdapter, so it must be changed in place and then notified; allItems
     * keeps the full current section so filterChannels can rebuild shownItems from it.
     */
    public Vector<ListItem> shownItems = new Vector<>(), allItems = new Vector<>();
    public ListView chanList;
    /**
     * When true, the next exitFullscreen skips restoring the list selection; exitFullscreen always
     * resets it to false.
     */
    public boolean suppressSelection = false;
    /**
     * Position in shownItems of the channel being played, or -1 before anything is chosen;
     * nextChannel and previousChannel step from it and playItem shows it plus one as the channel
     * number.
     */
    public int selectedIndex = -1; public Handler handler = new Handler();
    /**
     * Plays currentItem again; playItem and onPause remove it from handler so a pending replay
     * cannot fire after a manual channel change or while paused.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override public void run() { playItem(currentItem); }
    };
    /**
     * longPressActive is set by the long-click handler and cleared only by the dialog buttons, so
     * item clicks are ignored while the favourites dialog is up. showingFavourites and
     * showingRecents choose which dialog the long click builds.
     */
    public boolean longPressActive = false; public boolean showingFavourites = false; public boolean showingRecents = false;
    public String longPressName = "";  public TextClock clock;
    public long lastInfoTouch; public boolean infoHidden = false;
    public View channelInfoLayout; public ZoneId localZone,configZone; public long programDurationMs;
    public ImageView channelLogo , playingSampleImg; public ImageButton searchButton;
    public TextView channelName; public boolean fullscreenOnStart; public TextView viewingChannelText;
    public String startTimeStr; public boolean itemClicked; public ChannelLogoAdapter channelAdapter;
    public String nowTimeStr; public String endTimeStr;
    /**
     * Same polling scheme as progressHider but slower: it checks once a second and hides
     * channelInfoLayout after 5000 ms with no refresh of lastInfoTouch. Callers that find the
     * panel already visible only refresh lastInfoTouch and rely on the loop that is already
     * running.
     */
    public Runnable infoHider = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if(now - lastInfoTouch > 5000) { // 5 seconds delay
                    infoHidden = true;
                    if(channelInfoLayout != null){
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                }else{
                    if(!infoHidden){
                        new Handler().postDelayed(infoHider, 1000);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();;
            }
        }
    };
    public Animation fadeOut = null;
    public Animation fadeIn = null; public ImageView backArrowIv;
    /**
     * controlsVisible is true while the video is fullscreen, not only while the overlay buttons
     * show; most handlers branch on it.
     */
    public ListItem hoveredItem; public ImageView nextButton , prevButton; public boolean controlsVisible;
    public LinearLayout backArrowLayout; public RelativeLayout topLayout;
    /**
     * controlsHandler runs only backArrowHider, so removeCallbacks on it cancels only that timer
     * before each re-post.
     */
    public Handler controlsHandler = null; public static String datePattern = "yyyy-MM-dd"; public static String timePattern = "HH:mm";
    /**
     * Fades out and hides the next, previous and back controls after the 5-second delay that each
     * touch or button press restarts. It does nothing once fullscreen has been left, because
     * exitFullscreen already hid them.
     */
    public Runnable backArrowHider = new Runnable() {
        @Override public void run(){
            Log.d("LEE","here");
            if(controlsVisible){
                nextButton.startAnimation(fadeOut);
                prevButton.startAnimation(fadeOut);
                backArrowLayout.startAnimation(fadeOut);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        } };
    // ===== EPG
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    /**
     * programs is handed to ShortEpgMobileAdapter by reference; entry 0 is treated as the
     * programme now on air by epgUpdater.
     */
    public ShortEpgMobileAdapter shortEpgAdapter; public Vector<Program> programs = new Vector<>();public ListView shortEpgList;
    public SeekBar progressBar;
    /**
     * Recomputes how far the first programme in programs has run and writes a 0–100 value into
     * progressBar. It runs only on API 26 and later and only when a channel is playing and
     * programs is non-empty. Whatever happens, it re-posts itself every 8 seconds until onDestroy
     * sets destroyed.
     */
    public Runnable epgUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    if(currentItem != null && programs != null && !programs.isEmpty()){
                        Log.d("ExoMobileChannelsAct", "run: called...1");
                        Calendar now = Calendar.getInstance();
                        int progressPercent = 0;
                        // Only logs when the first programme's end time equals the current minute;
                        // no list refresh happens here.
                        if(programs.get(0).endTime.equalsIgnoreCase(timeFormat.format(now.getTime()))){
                            Log.d("ExoMobileChannelsAct", "run: update please...");
                        }
                        if (!programs.isEmpty()) {
                            Log.d("ExoMobileChannelsAct", "run: run 222...");
                            startTimeStr = String.valueOf(programs.get(0).startTime);
                            nowTimeStr = timeFormat.format(now.getTime());
                            endTimeStr = String.valueOf(programs.get(0).endTime);
                            // Each string is parsed with the shared "HH:mm" format, so only the
                            // leading hours and minutes count.
                            Date startDate = timeFormat.parse(startTimeStr);
                            Date nowDate = timeFormat.parse(nowTimeStr);
                            Date endDate = timeFormat.parse(endTimeStr);
                            long elapsedMilliseconds;
                            long programDurationMillis;

                            // Branch taken only when the start string carries a PM marker and the
                            // now string an AM marker.
                            if ((startTimeStr.contains("PM") || startTimeStr.contains("pm"))
                                    && (nowTimeStr.contains("AM") || nowTimeStr.contains("am"))) {
                                // program started before midnight and it is now past midnight
                                long durationMillis = startDate.getTime() - nowDate.getTime();
                                long durationHours = (durationMillis / (1000 * 60 * 60));
                                long durationMinutes = (durationMillis / (1000 * 60)) % 60;
                                long durationSeconds = (durationMillis / 1000) % 60;
                                String duration = durationHours + ":" + durationMinutes + ":" + durationSeconds;
                                // Although named in milliseconds, this sum is in seconds; the
                                // progressPercent call multiplies it by 1000.
                                elapsedMilliseconds = 86400L - (TimeUnit.HOURS.toSeconds(durationHours) +
                                        TimeUnit.MINUTES.toSeconds(durationMinutes) +
                                        durationSeconds);
                                long endDateWithAddition = endDate.getTime();
                                long programDifference = endDateWithAddition - startDate.getTime();
                                long programHours = (programDifference / (1000 * 60 * 60));
                                long programMinutes = (programDifference / (1000 * 60)) % 60;
                                long programSeconds = (programDifference / 1000) % 60;
                                long programDurationHoursSeconds = TimeUnit.HOURS.toSeconds(programHours);
                                long programDurationMinutesSeconds = TimeUnit.MINUTES.toSeconds(programMinutes);
                                // One day (86400 seconds) is added to the start-to-end span before
                                // converting to milliseconds, so the duration covers the day
                                // boundary.
                                programDurationMillis = (programDurationHoursSeconds + programDurationMinutesSeconds + programSeconds + 86400L) * 1000L;
                                programDurationMs = programDurationMillis;
                                progressPercent = timeUtils.progressPercent(elapsedMilliseconds * 1000L, programDurationMillis);
                            }else {
                                // Same-day case: elapsed is now minus start. With start 20:00, now
                                // 20:45 and end 21:30, elapsed is 2700 seconds (2,700,000 ms after
                                // the ×1000 below) and the programme is 5,400,000 ms long.
                                long durationMillis = nowDate.getTime() - startDate.getTime();
                                long durationHours = (durationMillis / (1000 * 60 * 60));
                                long durationMinutes = (durationMillis / (1000 * 60)) % 60;
                                long durationSeconds = (durationMillis / 1000) % 60;
                                String duration = durationHours + ":" + durationMinutes + ":" + durationSeconds;
                                // Again a count of seconds, split into hours, minutes and seconds
                                // and summed back; Java's % keeps the sign, so a negative gap
                                // stays negative throughout.
                                elapsedMilliseconds = TimeUnit.HOURS.toSeconds(durationHours) +
                                        TimeUnit.MINUTES.toSeconds(durationMinutes) +
                                        durationSeconds;
                                long endDateWithAddition = endDate.getTime();
                                long programDifference = endDateWithAddition - startDate.getTime();
                                long programHours = (programDifference / (1000 * 60 * 60));
                                long programMinutes = (programDifference / (1000 * 60)) % 60;
                                long programSeconds = (programDifference / 1000) % 60;
                                long programDurationHoursSeconds = TimeUnit.HOURS.toSeconds(programHours);
                                long programDurationMinutesSeconds = TimeUnit.MINUTES.toSeconds(programMinutes);
                                programDurationMillis = (programDurationHoursSeconds + programDurationMinutesSeconds + programSeconds) * 1000L;

                                // A negative span means the end time is earlier in the day than
                                // the start. Start 23:30 and end 00:30 give −23 h, so −82,800,000
                                // ms.
                                if (programDurationMillis < 0) {
                                    // the program spans across midnight
                                    Date midnightEndTime = timeFormat.parse("24:00");
                                    Date midnightStartTime = timeFormat.parse("00:00");

                                    // time from startDate to midnight
                                    long timeToMidnight = midnightEndTime.getTime() - startDate.getTime();

                                    // time from midnight to endDate
                                    long timeFromMidnightToEnd = endDate.getTime() - midnightStartTime.getTime();

                                    // For start 23:30 and end 00:30, that is 30 min to midnight
                                    // plus 30 min after it, giving 3,600,000 ms.
                                    programDurationMillis = timeFromMidnightToEnd + timeToMidnight;
                                }
                                // Stored in programDurationMs for other code to read;
                                // progressPercent from TimeFormatter receives elapsed and
                                // duration, both in milliseconds.
                                programDurationMs = programDurationMillis;
                                progressPercent = timeUtils.progressPercent(elapsedMilliseconds * 1000L, programDurationMillis);
                            }
                            progressBar.setProgress(progressPercent);
                        }
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}
            // Re-posting even after an exception keeps the loop alive; only the destroyed flag
            // stops it.
            if(!destroyed){
                new Handler().postDelayed(epgUpdater,8000);
            }
        }
    };

    static {
        new LinkedList<>();
    }

    /**
     * Builds the player once and reuses it for later calls. Each call stops the current playback
     * and builds a new MediaSource for the URL, and prepares only while playbackEnabled is set.
     * After releasePlayer nulls exoPlayer, the next call builds a fresh player and attaches the
     * surface and listeners again.
     */
    public final void startPlayback(String lastUrl) {
        if (exoPlayer == null) {
            trackSelector =new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());

            // Arguments in order: minimum buffer 15 s, maximum 50 s, 2.5 s buffered before first
            // playback and 5 s after a rebuffer; time thresholds take priority over byte-size
            // limits.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000)
                    .setPrioritizeTimeOverSizeThresholds(true).build();
            // Extension renderers are preferred over the platform decoders when both can handle a
            // format.
            exoPlayer = new SimpleExoPlayer.Builder(this,new DefaultRenderersFactory(M3uClassicExoMobileActivity.this,DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            // The same surfaceView is used in preview and fullscreen; only its layout params
            // change, so the player never needs re-binding.
            exoPlayer.setVideoSurfaceView(surfaceView);

            exoPlayer.addListener(new PlayerEventListener(this));
            exoPlayer.addVideoListener(new PlayCommandListener(this));
        }
        // Stopping before building the new source makes a channel switch drop the previous stream
        // instead of mixing the two.
        exoPlayer.stop();
        String userAgent = "cardimumtea";
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(M3uClassicExoMobileActivity.this,
                bandwidthMeter, new OkHttpDataSourceFactory(new OkHttpClient(),
                userAgent));
        MediaSource mediaSource = null;
        // The source type is chosen from the last path segment only, so query strings are ignored.
        // "live/ch1.m3u8" gives HLS, "manifest.mpd" gives DASH, and "movie.ts" or a URL with no
        // path falls through to progressive.
        String lastPathSegment = Uri.parse(lastUrl).getLastPathSegment();
        if (lastPathSegment == null) lastPathSegment = "";

        // Matching is by substring, so the "m3u" check also covers "m3u8"; only fully upper- and
        // fully lower-case spellings are checked.
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") ||
                lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(new DefaultHlsExtractorFactory())
                    .createMediaSource(Uri.parse(lastUrl));
        }
            else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            mediaSource = new DashMediaSource
                    .Factory(dataSourceFactory).createMediaSource(Uri.parse(lastUrl));

        } else {
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            // Progressive streams use the default extractors and re-check whether to keep loading
            // after each 1 MiB read.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    new DefaultExtractorsFactory())
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1024 * 1024)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(lastUrl)));
        }

        // When playback is disabled the new source is built but never prepared, so nothing plays
        // until a later call runs with the flag set.
        if(playbackEnabled){
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> videoTracks;
    public ArrayList<TrackEntry> textTracks;

    /**
     * Rebuilds the three track lists from the selector's mapped info, grouping by each renderer's
     * type. A null info leaves all three lists empty rather than null. Each entry stores the group
     * index, the group array and the renderer index; video is labelled with its bitrate and audio
     * and text with their language.
     */
    public final void loadTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        textTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup trackGroup = trackGroups.get(j);
                for (int k = 0; k < trackGroup.length; k++) {
                    Format trackFormat = trackGroup.getFormat(k);
                    // The numeric cases match ExoPlayer's track-type constants; renderers of any
                    // other type are skipped.
                    switch (exoPlayer.getRendererType(i)) {
                        case 2: // video
                            videoTracks.add(new TrackEntry(j, trackGroups,
                                    i, String.valueOf(trackFormat.bitrate)));
                            break;
                        case 1: // audio
                                audioTracks.add(new TrackEntry(j, trackGroups,
                                    i, trackFormat.language));
                            break;
                        case 3: // text
                            // CEA-608 caption tracks are left out of the text list.
                            if (!trackFormat.sampleMimeType.equals("application/cea-608"))
                                textTracks.add(new TrackEntry(j, trackGroups,
                                        i, trackFormat.language));
                            break;
                    }
                }
            }
        }
        // Whenever there is at least one text track, an entry with index -1 and no group array is
        // placed at position 0, ahead of the real tracks.
        if(textTracks.size()>0){
            textTracks.add(0, new TrackEntry(-1,null,-1,
                    "dddddd"));
        }
    }


    /**
     * Case-insensitive substring filter of allItems into shownItems: "news" matches "World News
     * HD". An empty query returns at once and leaves the current list as it is. Any exception is
     * printed and the list keeps whatever state it reached.
     */
    public final void filterChannels(String s){
        try{
            if (s.length() == 0)
            {
                return;
            }
            else
            {
                shownItems.clear();
                for (ListItem item : allItems) {
                    if(item.title.toLowerCase().contains(s.toLowerCase())){
                        shownItems.add(item);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field after release is what makes startPlayback and onResume build a new player
     * next time.
     */
    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
             exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Hook called after the fullscreen state changes; empty here.
     */
    public void onControlsChanged(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_exo_mobile);
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background is loaded through Glide into a custom target, and the settings colour
            // is used while loading and on failure.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = ((Drawable) resource);
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            });
        }catch (Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Tablets also hide the action bar and set a system UI visibility flag. Both branches keep
        // the screen on and request fullscreen window flags.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar bar = getActionBar();
            if (bar != null) {
                getActionBar().hide();
            }
            onControlsChanged();
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        timeUtils = new TimeFormatter();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMobileChannelsAct", "metrics density: "+metrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMobileChannelsAct", "Height: "+screenHeight);
        // Heights strictly between 1000 and 1400 snap to 1080 and those between 650 and 800 to
        // 720, so 1200 becomes 1080; other heights are kept. Widths below snap the same way, to
        // 1920 or 1280.
        if (screenHeight > 1000 && screenHeight < 1400)
        {
            screenHeight = 1080;
        }
        else if (screenHeight > 650 && screenHeight < 800)
        {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMobileChannelsAct", "Width: "+screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000)
        {
            screenWidth = 1920;
        }
        else if (screenWidth > 1200 && screenWidth < 1350)
        {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        shortEpgAdapter = new ShortEpgMobileAdapter(programs,this);
        shortEpgList.setAdapter(shortEpgAdapter);

        playingSampleImg = findViewById(R.id.playing_sample_img);
        progressBar = findViewById(R.id.progressBar2);

        progressBar.setProgress(0);
        progressBar.setMax(100);

        TextView currentProgram = findViewById(R.id.channel_full_program);
        TextView currentProgramDateTime = findViewById(R.id.current_program_date_time);
        TextView nextProgram = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);

        viewingChannelText = findViewById(R.id.viewing_channel_text);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        // Errors are reported through the same panel that shows channel info.
        errorView = channelInfoLayout;
        channelLogo = findViewById(R.id.channel_full_logo);
        channelName = findViewById(R.id.channel_full_name);
        // The formatters made here are locals and are not kept. Only configZone, from
        // AppConfig2.timeZone, and the device zone are stored in fields.
        if (Build.VERSION.SDK_INT >= 26) {

            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
            configZone = ZoneId.of(AppConfig2.timeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter outTimeFormat = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter outDateFormat = DateTimeFormatter.ofPattern(datePattern);
            Log.d("ExoMobileChannelsAct", "onCreate: "+AppConfig2.timeZone+" "+ configZone+" "+localZone);
        }

        try {
            suppressSelection = false;
                String android_id = AppConfig2.portalKey;
                String mac = AppConfig2.deviceId;

            showingFavourites = false;
                playbackEnabled = true;

                // Created only on first use so every instance of this screen shares one favourites
                // store.
                if (favouritesDb == null) {
                    favouritesDb = new FavouritesDb(this);
                }
                historyDb = new HistoryDb(this);
                surfaceView = findViewById(R.id.surfaceView);


                Log.d("ExoMobileChannelsAct", "onCreate: "+ screenWidth * 9 / 16);


                surfaceView.clearFocus();
                surfaceView.setFocusable(false);
                // Tapping the surface toggles fullscreen: enter when windowed, leave when
                // fullscreen.
                surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!controlsVisible) {
                            enterFullscreen();
                        } else {
                            exitFullscreen();
                        }
                    }
                });
                catList = findViewById(R.id.cat_list);
                chanList = findViewById(R.id.chan_list);
                resolutionText = findViewById(R.id.channel_resolution);

                // Category rows are favourites at position 0, recents at 1, and
                // MediaLists.favoriteEntries from position 2 on. Selecting row 2 therefore matches
                // the section loaded just below, favoriteEntries.get(0).
                ChannelNameAdapter channelNameArrayAdapter = new
                        ChannelNameAdapter(this, MediaLists.getFavoriteNames());
                    catList.setAdapter(channelNameArrayAdapter);
                catList.setSelection(2);

                shownItems.clear();
                allItems.clear();

                ChannelSection currentList = MediaLists.favoriteEntries.get(0);
                shownItems.addAll(currentList.items);
                allItems.addAll(currentList.items);

                channelAdapter =new ChannelLogoAdapter(
                                M3uClassicExoMobileActivity.this, R.layout.text_item49, shownItems);
                channelAdapter.notifyDataSetChanged();
                chanList.setAdapter(channelAdapter);
                chanList.requestFocus();
                chanList.setSelection(0);
                // The first channel of the first section starts playing as soon as the screen
                // opens, with selectedIndex set to 0 so the label shows "1.".
                if (currentList.items != null && !currentList.items.isEmpty()) {
                    selectedIndex = 0;
                    playItem(currentList.items.get(0));
                }
                // Rebuilds shownItems and allItems for the picked category; clicks are ignored
                // while fullscreen. Both lists are cleared first, so a category that yields
                // nothing, or a locked section whose PIN is never entered, leaves the channel list
                // empty.
                catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (controlsVisible) {
                                return;
                            }
                            itemClicked = true;
                            shownItems.clear();
                            allItems.clear();
                            if(position == 0){
                                showingFavourites = true;
                                showingRecents = false;
                                for (String channel : favouritesDb.getFavourites()) {
                                    try {
                                        // Stored keys carry the serverUser prefix. Only keys for
                                        // the current user are used, and the prefix is stripped to
                                        // look up the ListItem by title, so with serverUser "u1"
                                        // the key "u1Sports" maps to "Sports". Titles no longer in
                                        // itemsByName are skipped.
                                        if (channel.startsWith(AppConfig2.serverUser))
                                        {

                                            if (ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())) != null)
                                            {
                                                shownItems.add(ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                                allItems.add(ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }else if(position == 1){
                                showingFavourites = false;
                                showingRecents = true;
                                Vector<String> recents = historyDb.getLiveChHistory();
                                // show in reverse order
                                for (int i = recents.size() - 1; i >= 0; i--) {
                                    String channel = recents.get(i);
                                    if (channel.startsWith(AppConfig2.serverUser))
                                    {
                                        if (ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())) != null)
                                        {
                                            shownItems.add(ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                            allItems.add(ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }else{
                                showingFavourites = false;
                                showingRecents = false;
                                // position − 2 maps the list row to favoriteEntries because of the
                                // two fixed rows above it.
                                ChannelSection currentList = MediaLists.favoriteEntries.get(position - 2);
                                // Sections whose name contains "adult" in any case go through the
                                // PIN dialog, which adds their items only on a correct PIN.
                                if (currentList.name.toLowerCase().contains("adults") || currentList.name.toLowerCase().contains("adult")){
                                    showLockDialog(currentList);
                                } else{
                                    shownItems.addAll(currentList.items);
                                    allItems.addAll(currentList.items);
                                    channelAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);
                                }
                            }
                            try {
                                if(!shownItems.isEmpty()){
                                    selectedItem =  shownItems.get(0);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                });

                // In fullscreen a list click only leaves fullscreen. Clicking the channel already
                // playing enters fullscreen, but only when the player reports state 3, ExoPlayer's
                // ready state. Any other channel is played directly, and selectedIndex is set
                // first so playItem numbers it correctly.
                chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(
                            android.widget.AdapterView<?> parent, View view, int position,
                            long id) {
                        try {
                            if (controlsVisible) {
                                exitFullscreen();
                                return;
                            }
                            if (longPressActive) {
                                return;
                            }
                            ListItem selectedItem = shownItems.get(position);
                            selectedIndex = position;
                            if ((selectedItem != null) && (currentItem != null)
                                    && (currentItem.title.equalsIgnoreCase(selectedItem.title)))
                            {
                                if (exoPlayer.getPlaybackState() == 3)
                                    enterFullscreen();
                            }
                            else
                            {
                                Log.d("Bala", "ijkVideoView Starts ");
                                ListItem item = shownItems.get(position);
                                playItem(item);
                            }
                        }catch (Exception e){e.printStackTrace();;}
                    }
                });

                // Highlight changes, as with D-pad movement, update selectedItem and the caption
                // under the preview without starting playback.
                chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                            hoveredItem = shownItems.get(position);
                            selectedItem = hoveredItem;
                            viewingChannelText.setText(hoveredItem.title);
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> parent) {

                    }
                });

                // Opens a confirm dialog for the long-pressed channel: remove from recents, remove
                // from favourites, or add to favourites, depending on which list is shown. The
                // dialog is not cancelable, so one of its two buttons must clear longPressActive.
                chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view,
                                                   int position, long id) {
                        Log.d("Bala", "long click pressed");
                        longPressActive = true;
                        ListItem selectedItem = shownItems.get(position);
                        if (selectedItem == null) {
                            return false;
                        }
                        longPressName = selectedItem.title;
                        final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try{
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView dialogText = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button okayButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                        View.OnClickListener cancelButtonClickListener;
                        if(showingRecents){
                            okayButton.setText(getResources().getString(R.string.remove));
                            dialogText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+longPressName+getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // History keys use the same serverUser prefix as
                                        // favourites, so the prefix is added back before removal.
                                        // The list is then rebuilt newest-first, as the category
                                        // click does.
                                        historyDb.removeLiveChHistory(AppConfig2.serverUser+longPressName);
                                        shownItems.clear();
                                        allItems.clear();
                                        Vector<String> recents = historyDb.getLiveChHistory();
                                        // show in reverse order
                                        for (int i = recents.size() - 1; i >= 0; i--) {
                                            String channel = recents.get(i);
                                            if (channel.startsWith(AppConfig2.serverUser))
                                            {
                                                if (ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())) != null)
                                                {
                                                    shownItems.add(ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                                    allItems.add(ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        chanList.setSelection(0);

                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButtonClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }else if(showingFavourites){
                            okayButton.setText(getResources().getString(R.string.remove));
                            dialogText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+longPressName+getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // After removal the favourites list is rebuilt from the
                                        // store, so the removed title disappears and order follows
                                        // what getFavourites returns.
                                        favouritesDb.removeFavourite(AppConfig2.serverUser+longPressName);
                                        shownItems.clear();
                                        allItems.clear();
                                        for (String channel : favouritesDb.getFavourites()) {
                                            if (channel.startsWith(AppConfig2.serverUser)
                                                    && ListItem.itemsByName.get(channel.substring(AppConfig2.serverUser.length())) != null) {
                                                shownItems.add(ListItem.itemsByName.get(channel
                                                        .substring(AppConfig2.serverUser.length())));
                                                allItems.add(ListItem.itemsByName.get(channel
                                                        .substring(AppConfig2.serverUser.length())));
                                            }
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + channel );
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: "+shownItems.size());

                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButtonClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                        } else {
                            okayButton.setText(getResources().getString(R.string.add));
                            dialogText.setText(getResources().getString(R.string.do_you_want_to_add_channel)+longPressName+getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Adding the same title twice is refused with a toast; the
                                        // check uses the full prefixed key.
                                        if (favouritesDb.getFavourites().contains(AppConfig2.serverUser+longPressName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db "+AppConfig2.serverUser.length()+" "+AppConfig2.serverUser+longPressName);
                                            favouritesDb.addFavourite(AppConfig2.serverUser+longPressName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButtonClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        cancelButton.setOnClickListener(cancelButtonClickListener);
                        dialog.show();
                        // Returning false leaves the long press unconsumed, so an item click may
                        // still arrive; longPressActive makes that click return early.
                        return false;
                    }

                });
            // First EPG refresh after 3 s; epgUpdater then reschedules itself every 8 s.
            new Handler().postDelayed(epgUpdater,3000);


            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowIv = findViewById(R.id.back_arrow_iv);
            clock = findViewById( R.id.text_clock);

            fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();

            backArrowIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (controlsVisible) {
                            exitFullscreen();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Next and previous restart the 5-second hide timer before switching, so the controls
            // stay up while the user keeps zapping.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ev) {
                    controlsHandler.removeCallbacks(backArrowHider);
                    controlsHandler.postDelayed(backArrowHider, 5000);
                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ev) {
                    controlsHandler.removeCallbacks(backArrowHider);
                    controlsHandler.postDelayed(backArrowHider, 5000);
                    previousChannel();
                }
            });

            long cursorTime = System.currentTimeMillis();
            // Consumes every touch on the video. Outside fullscreen a touch enters fullscreen. In
            // fullscreen it either extends visible controls by 5 s or fades them back in and
            // starts a new 5-second hide timer.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (!controlsVisible) {
                        enterFullscreen();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
                            controlsHandler.removeCallbacks(backArrowHider);
                            controlsHandler.postDelayed(backArrowHider, 5000);
                        } else {
                            // Start fade-in animations for controls when they're not visible
                            nextButton.startAnimation(fadeIn);
                            prevButton.startAnimation(fadeIn);
                            backArrowLayout.startAnimation(fadeIn);

                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                            controlsHandler.postDelayed(backArrowHider, 5000);
                        }
                    }
                    return true;
                }
            });

            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Fixed dp sizes for two densities, scaled by metrics.density to pixels; at xxhigh,
            // density 3.0, 200 dp becomes 600 px. Other densities keep the XML layout until
            // exitFullscreen applies its default sizes.
            if (metrics.densityDpi == metrics.DENSITY_560) {
                ViewGroup.LayoutParams list2Params = catList.getLayoutParams();
                list2Params.width = (int)(190 * metrics.density);
                catList.setLayoutParams(list2Params);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clock.getLayoutParams();
                clockParams.width = (int)(270 * metrics.density);
                clockParams.leftMargin = (int)(500 * metrics.density);
                clock.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams list3Params = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
                list3Params.width = (int)(275 * metrics.density);
                list3Params.leftMargin = (int)(215 * metrics.density);
                chanList.setLayoutParams(list3Params);

                RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceViewLayoutParams.width = (int)(270 * metrics.density);
                surfaceViewLayoutParams.height = (int)(136 * metrics.density);
                surfaceViewLayoutParams.leftMargin = (int)(500 * metrics.density);
                surfaceView.setLayoutParams(surfaceViewLayoutParams);

                RelativeLayout.LayoutParams viewingChannelParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                viewingChannelParams.width = (int)(270 * metrics.density);
                viewingChannelParams.leftMargin = (int)(500 * metrics.density);
                viewingChannelParams.topMargin = (int)(190 * metrics.density);
                viewingChannelText.setLayoutParams(viewingChannelParams);
            }else if (metrics.densityDpi == metrics.DENSITY_XXHIGH) {

                ViewGroup.LayoutParams list3Params = chanList.getLayoutParams();
                list3Params.width = (int)(200 * metrics.density);
                chanList.setLayoutParams(list3Params);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clock.getLayoutParams();
                clockParams.width = (int)(200 * metrics.density);
                clockParams.leftMargin = (int)(395 * metrics.density);
                clock.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceViewLayoutParams.width = (int)(200 * metrics.density);
                surfaceViewLayoutParams.height = (int)(106 * metrics.density);
                surfaceViewLayoutParams.leftMargin = (int)(395 * metrics.density);
                surfaceView.setLayoutParams(surfaceViewLayoutParams);

                RelativeLayout.LayoutParams viewingChannelParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                viewingChannelParams.width = (int)(200 * metrics.density);
                viewingChannelParams.leftMargin = (int)(395 * metrics.density);
                viewingChannelText.setLayoutParams(viewingChannelParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchButton = findViewById(R.id.live_search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    /**
     * Static entry point that runs filterChannels on the given activity; showSearchDialog uses it.
     */
    public static void applySearch(M3uClassicExoMobileActivity activity, String text) {
        activity.filterChannels(text);
    }

    /**
     * Expands the surface to fill its parent, moves focus off both lists and sets controlsVisible,
     * which switches the D-pad keys to channel zapping. It also shows the info panel and, if the
     * panel was hidden, starts infoHider so the panel goes away after 5 seconds without activity.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceViewLayoutParams.alignWithParent = true;
        surfaceViewLayoutParams.leftMargin = 0;
        surfaceViewLayoutParams.topMargin = 0;
        surfaceViewLayoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(surfaceViewLayoutParams);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        catList.setFocusable(false);
        chanList.setFocusable(false);
        controlsVisible = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouch = SystemClock.uptimeMillis();
        } else {
            // not immediately visible, schedule so it stays visible for 5 seconds
            infoHidden = false;
            new Handler().postDelayed(infoHider, 1000);
            lastInfoTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        onControlsChanged();
    }

    /**
     * Asks for a PIN before adding a locked section's items. A blank or whitespace-only entry
     * shows a toast and keeps the dialog open. A wrong PIN shows a toast and allows another try. A
     * correct one, equal to AppConfig2.pinCode, appends the section to the lists that the category
     * click already cleared.
     */
    public void showLockDialog(ChannelSection channelSection) {
        try {
            final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            final View dialogView = layoutInflater.inflate(R.layout.lock_dialog, null);

            EditText pinInput = dialogView.findViewById(R.id.lock_et);
            Button okButton = dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pinInput.getText().toString().trim().equals("") || pinInput.getText().toString().isEmpty()){
                        Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String correctPin = AppConfig2.pinCode;
                    if (pinInput.getText().toString().equals(correctPin)) {
                        // PIN is correct, add items and dismiss the dialog
                        shownItems.addAll(channelSection.items);
                        allItems.addAll(channelSection.items);
                        channelAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // PIN is incorrect, show a toast
                        Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss the dialog when cancel button is clicked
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
     * Appends the prefixed title to the live-channel history only when it is not already there, so
     * repeat viewings do not change its order. Failures are printed and playback carries on.
     */
    public final void rememberChannel(String safeChannelItemNewTag){

        try {
            if (historyDb != null && !historyDb.getLiveChHistory().contains(AppConfig2.serverUser+safeChannelItemNewTag)) {
                historyDb.addLiveChHistory(AppConfig2.serverUser+safeChannelItemNewTag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this screen goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    /**
     * Returns from fullscreen: restores the list highlight to the playing channel unless
     * suppressSelection is set, then applies the windowed sizes for the current density. It hands
     * focus back to the channel list and hides the overlay buttons; in the default-density branch
     * it also hides the info panel.
     */
    public void exitFullscreen() {

        if (!suppressSelection){
            try {
                // Guards against an index left over from a longer list after the category or
                // filter changed.
                if (selectedIndex < shownItems.size()) {
                    chanList.setSelection(selectedIndex);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        suppressSelection = false;


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams surfaceViewLayoutParams;
        RelativeLayout.LayoutParams viewingChannelParams;
        RelativeLayout.LayoutParams list3Params;
        if (metrics.densityDpi == metrics.DENSITY_560) {
            ViewGroup.LayoutParams list2Params = catList.getLayoutParams();
            list2Params.width = (int)(190 * metrics.density);
            catList.setLayoutParams(list2Params);

            list3Params = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            list3Params.width = (int)(275 * metrics.density);
            list3Params.leftMargin = (int)(215 * metrics.density);
            chanList.setLayoutParams(list3Params);

            surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLayoutParams.width = (int)(270 * metrics.density);
            surfaceViewLayoutParams.height = (int)(136 * metrics.density);
            surfaceViewLayoutParams.leftMargin = (int)(500 * metrics.density);
            surfaceViewLayoutParams.topMargin = (int)(50 * metrics.density);
            surfaceView.setLayoutParams(surfaceViewLayoutParams);


            viewingChannelParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            viewingChannelParams.width = (int)(270 * metrics.density);
            viewingChannelParams.leftMargin = (int)(500 * metrics.density);
            viewingChannelParams.topMargin = (int)(190 * metrics.density);
            viewingChannelText.setLayoutParams(viewingChannelParams);

        }else if (metrics.densityDpi == metrics.DENSITY_XXHIGH) {
            ViewGroup.LayoutParams chanListParams = chanList.getLayoutParams();
            chanListParams.width = (int)(200 * metrics.density);
            chanList.setLayoutParams(chanListParams);

            surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLayoutParams.width = (int)(200 * metrics.density);
            surfaceViewLayoutParams.height = (int)(106 * metrics.density);
            surfaceViewLayoutParams.leftMargin = (int)(395 * metrics.density);
            surfaceViewLayoutParams.topMargin = (int)(50 * metrics.density);
            surfaceView.setLayoutParams(surfaceViewLayoutParams);

            viewingChannelParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            viewingChannelParams.width = (int)(200 * metrics.density);
            viewingChannelParams.leftMargin = (int)(395 * metrics.density);
            viewingChannelText.setLayoutParams(viewingChannelParams);
        } else {
            surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceViewLayoutParams.width = (int)(230 * metrics.density);
            surfaceViewLayoutParams.height = (int)(116 * metrics.density);
            surfaceViewLayoutParams.leftMargin = (int)(430 * metrics.density);
            surfaceViewLayoutParams.topMargin = (int)(50 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(surfaceViewLayoutParams);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catList.setFocusable(true);
        chanList.setFocusable(true);
        controlsVisible = false;
        chanList.requestFocus();

        if (nextButton!=null && prevButton!=null && backArrowLayout!=null){
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        onControlsChanged();
    }

    /**
     * Moves one row down in shownItems and plays it. At the last row the index stays put and the
     * current channel is restarted: with 5 items and selectedIndex 4 it stays at 4. In fullscreen
     * the info panel is shown again or its 5-second timer restarted.
     */
    public void nextChannel() {
        try {
            ListItem next = currentItem;
            if (selectedIndex + 1 < shownItems.size()) {
                selectedIndex++;
                next = (ListItem) shownItems.get(selectedIndex);
            }
            playItem(next);
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(infoHider, 1000);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at index 0 it restarts the current channel instead of wrapping to the
     * end.
     */
    public void previousChannel() {
        try {
            ListItem prev = currentItem;
            if (selectedIndex - 1 >= 0) {
                selectedIndex--;
                prev = (ListItem) shownItems.get(selectedIndex);
            }
            playItem(prev);
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    // not immediately visible, schedule so it stays visible for 5 seconds
                    infoHidden = false;
                    new Handler().postDelayed(infoHider, 1000);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of the item's details URL, then records it as currentItem, adds it to
     * history, flashes the sample image on API 26 and later, and fills in the number, name and
     * logo. A null item changes nothing except clearing fullscreenOnStart, which is always reset
     * at the end so it applies to one call only.
     */
    public void playItem(ListItem selectedItem){
        if ((selectedItem != null)){
            if(progressBar != null){
                progressBar.setProgress(0);
            }
            // The number comes from selectedIndex, which callers set before calling: index 2 shows
            // "3. " before the title.
            int channelNumber = selectedIndex + 1;
            handler.removeCallbacks(replayRunnable);
            startPlayback(selectedItem.details);
            Log.d("Bala", "ijkVideoView Actually Starts " );
            currentItem = selectedItem;
            // briefly show the playing sample image
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (playingSampleImg.getVisibility() == View.VISIBLE) {
                        lastProgressTime = SystemClock.uptimeMillis();
                    } else {
                        // not visible yet, schedule hiding it again
                        progressHidden = false;
                        new Handler().postDelayed(progressHider, 100);
                        lastProgressTime = SystemClock.uptimeMillis();
                        playingSampleImg.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                rememberChannel(selectedItem.title);
            }catch (Exception e){
                e.printStackTrace();
            }
            channelName.setText(channelNumber+". "+selectedItem.title);
            try{
            // An empty icon URL loads the bundled placeholder directly. Otherwise the URL is
            // loaded with the same image as placeholder and error fallback.
            if (selectedItem.iconUrl.isEmpty())
                Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
            else
                ((RequestBuilder) Glide.with(this).load(selectedItem.iconUrl)
                        .placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2)).into(channelLogo);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (fullscreenOnStart) {
                enterFullscreen();
            }
        }
        fullscreenOnStart = false;
    }

    /**
     * Collects a search term. An empty field shows a toast and leaves the dialog open; otherwise
     * the dialog closes and the text filters the current section's channels.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            final View dialogView = layoutInflater.inflate(R.layout.live_mobile_search_dialog, null);

            EditText serverName = dialogView.findViewById(R.id.search_et);
            Button okButton = dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try{
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (serverName != null && serverName.getText().toString().isEmpty()) {
                        Toast.makeText(M3uClassicExoMobileActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        applySearch(M3uClassicExoMobileActivity.this, serverName.getText()
                                .toString());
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * For request code 12219 only, playback is re-enabled and the current channel restarted.
     * playItem ignores a null currentItem.
     */
    @Override public void onActivityResult(int req, int res, Intent intent) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + req + ", res=" + res);
        if(req == 12219){
            playbackEnabled = true;
            playItem(currentItem);
        }
    }

    /**
     * Setting destroyed before releasing stops epgUpdater from posting itself again; the other
     * hider runnables stop on their own once their hidden flags are set.
     */
    @Override public void onDestroy() {
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * In fullscreen, D-pad up plays the next channel and down the previous one. Back in fullscreen
     * first hides a visible info panel and on the next press leaves fullscreen; outside fullscreen
     * it closes the screen.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
            previousChannel();
        }
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                    channelInfoLayout.setVisibility(View.GONE);
                else
                    exitFullscreen();
                result = true;
            }else{
                finish();
            }
        }
        // Events not handled here still reach the default Activity handling.
        result = result || super.onKeyDown(keyCode, event);
        return result;
    }
    /**
     * The player is released on every pause and playbackEnabled cleared, so a startPlayback that
     * runs while paused builds a source but does not prepare it.
     */
    @Override public void onPause() {
        super.onPause();
        handler.removeCallbacks(replayRunnable);
        try {
            playbackEnabled = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the player for currentItem only when onPause released it. Nothing restarts if no
     * channel has been played yet.
     */
    @Override public void onResume() {
        super.onResume();
        playbackEnabled = true;
        if (exoPlayer == null && currentItem != null) {
            try {
                startPlayback(currentItem.details);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
