/*
 * Runs a full-screen ExoPlayer video screen. It reads the stream URL, title, logo and series
 * details from the launching intent. It chooses an HLS, DASH or progressive source from the URL's
 * last path segment, and after a playback error it retries once, switching between progressive and
 * HLS. D-pad left and right add up 10-second steps in an overlay, and seekRunnable applies the
 * total once the keys have been idle for a second. On the first rendered frame the screen offers
 * to resume from a position stored under the title. That position and the series episode history
 * are saved when playback stops. At the end of an M3U series episode the activity starts a new
 * instance of itself for the next episode.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import app.adapters.TrackAdapter;
import app.ui.AppConfig2;
import app.ui.StalkerProtocol;
import app.ui.ConfigHolder;
import app.storage.SeriesEpisodeDatabase;
import app.storage.RecentWatchDatabase;
import app.ui.TrackEntry;
import app.ui.TimeFormatter;
import app.model.Season;
import app.model.Episode;
import app.model.ItemDetail;
import app.ui.MediaLists;
import app.ui.DialogDismissClickListener;
import app.ui.DismissDialogListener;
import app.util.LocaleHelper;
import app.util.LogFormatter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;

/**
 * Most state lives in public fields that the handler runnables, the key handlers and the player
 * listeners all share, and everything runs on the main thread. The clock and progress loops post
 * themselves again until destroyed becomes true.
 */
public class ExoMoviesMobilePlayerActivity extends Activity {
    /**
     * Static, so its value carries over into the new instance that restartForSeason launches. It
     * is set to "hlsvideo", "dashvideo" or "mpegvideo" by whichever play method built the current
     * source, and onPlayerError reads it to pick the fallback source type.
     */
    public static String currentVideoType = "videoextractor";
    /**
     * Reset to false only by playStreamUrl and set to true by onPlayerError before it starts a
     * fallback. The fallback methods leave it alone, so each URL gets at most one retry with the
     * other source type.
     */
    private boolean otherTypeTried = false;
    /**
     * Comes from the "url" extra. playNextEpisode replaces it before relaunching, and
     * onPlayerError and onResume replay whatever value it holds.
     */
    public String streamUrl;
    public String title;
    public SimpleExoPlayer player;
    public RelativeLayout upperControls;
    public LinearLayout controlsLayout;
    public View badgeButton, discButton, hintButton, logoButton, menuButton, starButton;
    public View badgeIcon, discIcon, hintIcon, logoIcon, menuIcon, starIcon;
    /**
     * Once true, the clock and progress runnables stop posting themselves. It is set by onDestroy
     * and also by saveCurrentPosition, so a save ends both loops.
     */
    public boolean destroyed;
    public ImageView playButton;
    public TextView currentTimeLabel, totalTimeLabel;
    public TimeFormatter timeFormatter;
    /**
     * One handler on the main thread, used by progressUpdater and by the hide-controls scheduling,
     * so cancelHideControls can remove the pending hides it posted.
     */
    public Handler handler = new Handler();
    public IndicatorSeekBar progressSeekBar;
    public LinearLayout seekLayout;
    public TextView seekTimeLabel;
    /**
     * Counts seconds in steps of 10 while the seek overlay is open. The key handlers keep it as
     * seconds, and seekRunnable turns it into milliseconds only at the moment it applies the seek.
     */
    public int forwardSeconds;
    /**
     * Becomes more negative by 10 with each D-pad left press, for example -30 after three presses,
     * so seekRunnable can add it to the position to move backwards.
     */
    public int backwardSeconds;
    /**
     * These two flags give the direction of the seek in progress. Pressing one direction clears
     * the other flag and resets the opposite accumulator to zero.
     */
    public boolean seekingForward;
    public boolean seekingBackward;
    public ImageView playPauseImage;
    /**
     * True only until the first frame of this activity instance is rendered. That keeps the resume
     * dialog to one appearance, even when onResume builds a new player later.
     */
    public boolean firstRender;
    /**
     * Holds the title that the resume dialog's "start" button deletes from resumeStore.
     * saveCurrentPosition uses its own local key taken from title instead.
     */
    public String resumeKey;
    public RecentWatchDatabase resumeStore = null;
    public TextView resolutionLabel;
    public String resolution;
    /**
     * Static, and snapped to a standard height in onCreate, for example 1200 becomes 1080 and 700
     * becomes 720. Other values are kept as the display reports them.
     */
    public static int screenHeight;
    public static int screenWidth;
    public String originalName;
    public List<String> seriesList = new ArrayList<>();
    public GridView episodesGrid;
    /**
     * True while the series episode grid has focus. In that state D-pad left and right return
     * early in onKeyDown, so they move through the grid instead of starting a seek.
     */
    public boolean seriesListFocused;
    /**
     * The position of the playing episode in episodeList, taken from the "epPos" extra.
     * playNextEpisode increases it and passes it on to the relaunched instance.
     */
    public int episodeIndex;
    /**
     * The last nonzero playback position in milliseconds. progressUpdater and onPause record it,
     * and onResume seeks back to it after building a new player.
     */
    public long lastPosition = 0;
    public int vodId = 0;
    public String currentEpisodeName;
    public ImageView vodLogoView;
    public TextView vodNameLabel;
    public LinearLayout vodLayout;
    public boolean isTablet;
    public TextView dateTimeLabel;
    /**
     * Read from the "seasonNameNumberIs" extra. It is used as the key into MediaLists.itemsById,
     * and it is joined into the title strings that act as resume keys.
     */
    public int seasonNumber;
    public boolean isM3uSeries;
    /**
     * Either the "vodOrSeries" extra or "vod" when that extra is missing. Only the value "series"
     * enables the end-of-episode advance and the grid-focus key guard.
     */
    public String contentType;
    public SeriesEpisodeDatabase watchHistory;
    /**
     * Built only for M3U series in onCreate. episodeList drives playNextEpisode, and
     * originalEpisodes receives the same elements copied from the same streams list.
     */
    public Vector<Season> seasons = new Vector<>();
    public Vector<Episode> episodeList = new Vector<>();
    public Vector<Episode> originalEpisodes = new Vector<>();
    /**
     * Writes the time and the long date into dateTimeLabel, then posts itself again 20 seconds
     * later. Each run uses a new Handler, created on the main thread, and the loop stops once
     * destroyed is set.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                String formattedTimeNow, formattedDayOfWeek;
                // The formatters are built on every run with the default locale, so the day and
                // month names follow the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf_day = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                Date currentTime = calendar.getTime();
                formattedTimeNow = sdf.format(currentTime);
                formattedDayOfWeek = sdf_day.format(currentTime);
                if (dateTimeLabel != null) {
                    dateTimeLabel.setText(formattedTimeNow + " | " + formattedDayOfWeek);
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception ex) {
                Log.d("Orin", "Exception in setTime");
            }
        }
    };
    /**
     * These hold the most recent formatted position and duration, and they also feed the seek
     * bar's indicator text.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";
    /**
     * Every 500 ms this refreshes the time labels, the seek bar and lastPosition from the player,
     * then posts itself again until destroyed. It reads player without checking it, so a null
     * player throws, the catch skips the repost, and the loop stops until startProgressUpdates
     * runs again.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            try {
                // While the seek overlay is open, the labels and seek bar show the D-pad preview
                // position. Skipping the refresh here stops the real position from overwriting
                // that preview until seekRunnable closes the overlay.
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();
                    // ExoPlayer reports a negative duration (C.TIME_UNSET) when the length is not
                    // yet known, so the total is shown as zero instead of a negative time.
                    if (player.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentTimeText = timeFormatter.formatDuration(currentDuration);
                    totalTimeText = timeFormatter.formatDuration(totalDuration);
                    totalTimeLabel.setText("" + totalTimeText);
                    // A position past the reported total, as on streams whose duration is still
                    // being worked out, is shown as the total so the current label never exceeds
                    // it.
                    if (currentDuration > totalDuration) {
                        currentTimeLabel.setText("" + totalTimeText);
                    } else {
                        currentTimeLabel.setText("" + currentTimeText);
                    }
                    try {
                        // A position of zero is ignored so a player that has just been reset does
                        // not erase the position that onResume needs to seek back to.
                        if (player.getCurrentPosition() != 0) {
                            lastPosition = player.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The seek bar's maximum is set to 100 in onCreate, so the progressPercent
                    // result is cast to an int on that 0–100 scale.
                    int progress = (int) (timeFormatter.progressPercent(currentDuration, totalDuration));
                    progressSeekBar.setProgress(progress);
                    // The indicator text is the library's ${PROGRESS} placeholder followed by the
                    // current time text.
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                if (!destroyed) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public ImageView livePoster;
    /**
     * Counts the runs of hideIndicatorRunnable. onCreate sets it to zero before the first post.
     */
    public int hideAttempts = 0;
    /**
     * Hides the seek bar's indicator bubble several times in a row, in case the widget shows it
     * again during its first layouts. Starting from zero, it reposts while the count is below 5.
     * It therefore runs six times, at about 100, 150, 200, 250, 300 and 350 ms after onCreate.
     */
    public Runnable hideIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressSeekBar != null) {
                progressSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideAttempts < 5) {
                new Handler().postDelayed(hideIndicatorRunnable, 50);
            }
            hideAttempts++;
        }
    };
    /**
     * The uptime of the latest D-pad left or right press. seekRunnable waits until this value is
     * more than a second old.
     */
    public long lastSeekTime;
    /**
     * False while a seek is building up. seekRunnable polls every 100 ms while it is false, and
     * sets it true when it applies the seek, which ends the polling.
     */
    public boolean seekReady = false;
    /**
     * Applies the seek built up by D-pad presses. It polls until 1000 ms have passed since
     * lastSeekTime, then seeks, closes the overlay and shows the controls again for five seconds.
     * For example, presses at t=0 and t=600 ms set forwardSeconds to 20. The poll at about 1700 ms
     * then seeks 20000 ms ahead.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                long curTime = SystemClock.uptimeMillis();
                // Each new key press pushes lastSeekTime forward, so the seek waits until the user
                // stops pressing.
                if (curTime - lastSeekTime > 1000) {
                    seekReady = true;
                    if (seekTimeLabel != null) {
                        if (seekingForward && player != null) {
                            long currentPosition = player.getCurrentPosition();
                            // Checks the target against the duration before converting, then
                            // converts forwardSeconds to milliseconds in place. A target past the
                            // end seeks straight to the duration.
                            if (currentPosition + forwardSeconds * 1000 <= player.getDuration()) {
                                forwardSeconds = forwardSeconds * 1000;
                                player.seekTo(forwardSeconds + currentPosition);
                            } else
                                player.seekTo(player.getDuration());
                        }
                        if (seekingBackward && player != null) {
                            long currentDuration = player.getCurrentPosition();
                            // backwardSeconds is negative, so adding it moves back. For example,
                            // at 20000 ms a value of -30 gives -10000, which is below zero, so the
                            // seek goes to 0.
                            if (currentDuration + backwardSeconds * 1000 >= 0) {
                                backwardSeconds = backwardSeconds * 1000;
                                player.seekTo(backwardSeconds + currentDuration);
                            } else
                                player.seekTo(0);
                        }
                        // All seek state is cleared after applying, so the next press starts from
                        // zero in fresh seconds units.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (progressSeekBar != null) {
                            progressSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    if (!seekReady)
                        new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public SurfaceView surfaceView;
    public SubtitleView subtitleView;
    public DefaultTrackSelector trackSelector;
    public ArrayList<TrackEntry> videoTracks;
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> subtitleTracks;
    public TrackAdapter audioTrackAdapter;
    public TrackAdapter subtitleTrackAdapter;

    /**
     * Rebuilds the video, audio and subtitle lists that the track dialogs show. Every format of
     * every group on every renderer becomes one TrackEntry holding the group index, the renderer's
     * group array, the renderer index and a label: the bitrate for video, the language for audio
     * and text. A group with several formats gives several entries with the same group index.
     */
    public final void loadTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        // The lists are replaced before this check, so after any call they are non-null, and a
        // missing mapping leaves them empty.
        if (trackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);

            for (int groupIdx = 0; groupIdx < groups.length; groupIdx++) {
                TrackGroup trackGroup = groups.get(groupIdx);

                for (int idx = 0; idx < trackGroup.length; idx++) {
                    Format format = trackGroup.getFormat(idx);
                    int rendererType = player.getRendererType(rendererIndex);

                    // renderer types: 1 = audio, 2 = video, 3 = text
                    switch (rendererType) {
                        case 2:
                            videoTracks.add(new TrackEntry(groupIdx, groups, rendererIndex,
                                    String.valueOf(format.bitrate)));
                            break;
                        case 1:
                            audioTracks.add(new TrackEntry(groupIdx, groups, rendererIndex,
                                    format.language));
                            break;
                        case 3:
                            // CEA-608 caption tracks are left out of the subtitle list. All other
                            // text formats are listed by language.
                            String labelLower = format.sampleMimeType;
                            if (!labelLower.equals("application/cea-608")) {
                                subtitleTracks.add(new TrackEntry(groupIdx, groups, rendererIndex,
                                        format.language));
                            }
                            break;
                    }
                }
            }
        }
        // Position 0 becomes the "disable" entry, which has a null group and -1 indices, only when
        // real subtitle tracks exist. showSubtitleTrackDialog treats position 0 as hiding the
        // subtitle view, and its null group makes the click call selectTrack with -1.
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackEntry(-1, null, -1, "disable"));
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String urllData;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_movies_mobile_player);
        // Tablets also hide the action bar and system UI. Both kinds of device keep the screen on
        // and run full screen.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressSeekBar = findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);

        upperControls = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = findViewById(R.id.songTotalDurationLabel);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekTimeLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        vodLayout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        firstRender = true;
        originalName = "";
        seriesListFocused = false;

        // These shared counters are reset for the new screen. The audio and subtitle dialogs later
        // store the chosen list position in them.
        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        screenHeight = display.getHeight();
        LogFormatter.logValue(LogFormatter.builder("Height: "), screenHeight, "ExoMoviesMobilePlayerA");
        // Sizes close to common video resolutions are rounded to them. For example, a reported
        // width of 1900 becomes 1920, 1300 becomes 1280, and 1600 stays 1600.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = display.getWidth();
        LogFormatter.logValue(LogFormatter.builder("Width: "), screenWidth, "ExoMoviesMobilePlayerA");

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        surfaceView = findViewById(R.id.surfaceView);
        subtitleView = findViewById(R.id.subtitle);
        subtitleView.setVisibility(View.GONE);
        // Caption style in CaptionStyleCompat order: white text, transparent (0) background and
        // window, edge type 0 (none), white edge color and the default typeface.
        subtitleView.setStyle(new CaptionStyleCompat(
                Color.WHITE, 0, 0, 0, Color.WHITE, null));
        // Logs the 16:9 height for the current width, for example 1920 * 9 / 16 = 1080.
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + screenWidth * 9 / 16);
        try {
            // Fills the clock at once and then starts clockUpdater for the refreshes every 20
            // seconds.
            dateTimeLabel = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            String formattedTimeNow, formattedDayOfWeek;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf_day = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            Date currentTime = calendar.getTime();
            formattedTimeNow = sdf.format(currentTime);
            formattedDayOfWeek = sdf_day.format(currentTime);
            dateTimeLabel.setText(formattedTimeNow + " | " + formattedDayOfWeek);
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The resume database is created only when this field is null. The series history database
        // is opened on every create.
        if (resumeStore == null)
            resumeStore = new RecentWatchDatabase(this);

        watchHistory = new SeriesEpisodeDatabase(ExoMoviesMobilePlayerActivity.this);
        episodesGrid = (GridView) findViewById(R.id.series_episodes_gridview);

        // Reads the navigation extras. Any exception in this block skips the extras after it,
        // including isM3uSeries, which then stays false.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId"))
                getIntent().getExtras().getString("vivaCatId");
            if (getIntent().getExtras().containsKey("vivaChId"))
                getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd"))
                getIntent().getExtras().getString("cmd");
            if (getIntent().getExtras().containsKey("epPos"))
                episodeIndex = getIntent().getExtras().getInt("epPos");
            if (getIntent().getExtras().containsKey("seasonNo"))
                getIntent().getExtras().getInt("seasonNo");
            if (getIntent().getExtras().containsKey("seasonNameNumberIs"))
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            // The "series" extra is a list of strings shown in the episode grid. Its focus
            // listener keeps seriesListFocused up to date and hides the seek bar thumb while the
            // grid has focus.
            if (getIntent().getExtras().containsKey("series")) {
                seriesList = getIntent().getExtras().getStringArrayList("series");
                seriesList.size();
                SeriesEpisodeAdapter adapter = new SeriesEpisodeAdapter(ExoMoviesMobilePlayerActivity.this,
                        R.layout.series_player_listitems, seriesList);
                episodesGrid.setAdapter(adapter);
                episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    }
                });
                episodesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            seriesListFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            // Gaining focus also moves the selection to the first grid item.
                            episodesGrid.requestFocus();
                            episodesGrid.setSelection(0);
                            progressSeekBar.hideThumb(true);
                        } else {
                            seriesListFocused = false;
                            progressSeekBar.hideThumb(false);
                        }
                    }
                });
            }
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodLogoView = findViewById(R.id.player_vod_logo);
        vodNameLabel = findViewById(R.id.player_vod_name);
        // vodId defaults to 0 when "vId" is missing. Both values go to StartPlaybackTask as
        // strings.
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // title is the key for the resume position, so two videos with the same name share one
        // stored position.
        if (getIntent().getExtras().containsKey("name")) {
            title = getIntent().getStringExtra("name");
        } else {
            title = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameLabel.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
        } else {
            vodNameLabel.setText("");
            originalName = "";
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            contentType = getIntent().getStringExtra("vodOrSeries");
        } else {
            contentType = "vod";
        }

        LogFormatter.logValue(LogFormatter.builder("onCreate: "), episodeIndex, "ExoMoviesMobilePlayerA");
        try {
            // With an "isTv" extra, a full poster loaded from "logo" replaces the VOD name and
            // logo area. Otherwise the logo, or a placeholder drawable, fills vodLogoView.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                urllData = getIntent().getExtras().getString("logo");
                Glide.with(ExoMoviesMobilePlayerActivity.this).load(urllData).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    urllData = getIntent().getExtras().getString("logo");
                    Glide.with(ExoMoviesMobilePlayerActivity.this).load(urllData).placeholder(R.drawable.placeholderblue1).into(vodLogoView);
                } else {
                    Glide.with(ExoMoviesMobilePlayerActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(vodLogoView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // For M3U series, episodeList and originalEpisodes are refilled from the streams of
            // the entry under seasonNumber. seasons gets one Season for each key in
            // MediaLists.itemsById, with that entry's episode count. A failure part-way leaves the
            // lists with whatever had been added.
            if (isM3uSeries) {
                episodeList.clear();
                originalEpisodes.clear();
                ItemDetail itemDetail = MediaLists.itemsById.get(seasonNumber);
                for (int i = 0; i < itemDetail.streams.size(); i++) {
                    episodeList.add(itemDetail.streams.get(i));

                    originalEpisodes.add(itemDetail.streams.get(i));
                }

                seasons.clear();
                for (int key : MediaLists.itemsById.keySet()) {
                    ItemDetail value = MediaLists.itemsById.get(key);
                    seasons.add(new Season(key, value.episodeCount));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            if (isM3uSeries) {
                // An episodeIndex outside episodeList throws, and the catch leaves
                // currentEpisodeName as it was.
                currentEpisodeName = episodeList.get(episodeIndex).title;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + currentEpisodeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter must be zero before the first post, or hideIndicatorRunnable would run only
        // once.
        hideAttempts = 0;
        new Handler().postDelayed(hideIndicatorRunnable, 100);
        // Hides the sample100_img view one second after creation. The back key also hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
            }
        }, 1000);

        // timeFormatter must exist before progressUpdater or a key handler formats a time.
        // playStreamUrl must build the player before the progress loop reads it.
        timeFormatter = new TimeFormatter();
        playStreamUrl(streamUrl);
        progressSeekBar.setProgress(0);
        progressSeekBar.setMax(100);
        startProgressUpdates();
        scheduleHideControls();

        // Only drags by the user seek. The position comes from scaleByPercent applied to progress
        // + 1 and the duration, and the labels are refreshed right away instead of waiting for the
        // next 500 ms tick.
        progressSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long duration = player.getDuration();
                    LogFormatter.logValue(LogFormatter.builder("onProgressChanged: "), seekParams.progress, "ExoMoviesMobilePlayerA");
                    int progress = (int) (timeFormatter.scaleByPercent(seekParams.progress + 1, duration));
                    player.seekTo((long) progress);
                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();
                    totalTimeLabel.setText("" + timeFormatter.formatDuration(totalDuration));
                    if (currentDuration > totalDuration) {
                        currentTimeLabel.setText(timeFormatter.formatDuration(totalDuration));
                    } else {
                        currentTimeLabel.setText("" + timeFormatter.formatDuration(currentDuration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        }
                    }
                });
        // With the seek bar not focusable, D-pad keys reach onKeyDown instead of the bar. The
        // showControls focus request on the bar then has no effect.
        progressSeekBar.setFocusable(false);

        try {
            // Sends the play log in the background with vodId and the URL as its two string
            // parameters.
            new StartPlaybackTask().execute(new String[]{String.valueOf(vodId), streamUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only hides visible controls. A second press, with the controls
            // gone, opens the exit dialog.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {

                    final Dialog dialog = new Dialog(ExoMoviesMobilePlayerActivity.this);
                    View v = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
                    Button dialogExitOkButton = (Button) v.findViewById(R.id.exit_ok_button);
                    Button dialogExitCancelButton = (Button) v.findViewById(R.id.exit_cancel_button);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(v);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The OK and Cancel buttons each get a listener given the activity and this
                    // dialog.
                    dialogExitOkButton.setOnClickListener(new DialogDismissClickListener(ExoMoviesMobilePlayerActivity.this, dialog));
                    dialogExitCancelButton.setOnClickListener(new DismissDialogListener(ExoMoviesMobilePlayerActivity.this, dialog));
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // While the series grid has focus, left and right are consumed here so they move
            // through the grid.
            if ((seriesListFocused) && (contentType.equals("series"))) {
                return true;
            }

            // Changing direction drops any forward total. A left press after two right presses
            // therefore starts again at -10 seconds.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;

            showControls();
            if (progressSeekBar != null) {
                progressSeekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // The overlay is already open, so this is a repeated press. It only moves lastSeekTime
            // forward and extends the total, because seekRunnable is already polling.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                long timex = SystemClock.uptimeMillis();
                lastSeekTime = timex;

                // Preview position for the total so far. For example, at 120000 ms two presses
                // give -20, so 120000 - 20000 = 100000 ms is shown.
                backwardSeconds = backwardSeconds - 10;
                long currentPosition = player.getCurrentPosition() + backwardSeconds * 1000;
                // Targets at or below zero are shown as 0:00 with the bar empty, which matches how
                // seekRunnable clamps them.
                if (currentPosition > 0) {
                    seekTimeLabel.setText(timeFormatter.formatDuration(currentPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent((long) currentPosition, player.getDuration()));
                    progressSeekBar.setProgress(progress);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(currentPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(currentPosition));

                } else {
                    seekTimeLabel.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressSeekBar.setProgress(0);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");
                }
            } else {
                // First press: arms seekRunnable with seekReady false, then opens the overlay so
                // later presses take the branch above.
                seekReady = false;
                new Handler().postDelayed(seekRunnable, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                backwardSeconds = backwardSeconds - 10;
                long currentPosition = player.getCurrentPosition() + backwardSeconds * 1000;
                if (currentPosition > 0) {
                    seekTimeLabel.setText(timeFormatter.formatDuration(currentPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent((long) currentPosition, player.getDuration()));
                    progressSeekBar.setProgress(progress);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(currentPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(currentPosition));
                } else {
                    seekTimeLabel.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressSeekBar.setProgress(0);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if ((seriesListFocused) && (contentType.equals("series"))) {
                return true;
            }
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (progressSeekBar != null) {
                progressSeekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            if (seekLayout.getVisibility() == View.VISIBLE) {
                long timex = SystemClock.uptimeMillis();
                lastSeekTime = timex;
                // Forward mirrors backward. Targets past the duration show the duration and a full
                // bar (100), which matches seekRunnable seeking to the end.
                forwardSeconds = forwardSeconds + 10;
                long currentPosition = player.getCurrentPosition() + forwardSeconds * 1000;
                if (currentPosition <= player.getDuration()) {
                    seekTimeLabel.setText(timeFormatter.formatDuration(currentPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent((long) currentPosition, player.getDuration()));
                    progressSeekBar.setProgress(progress);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(currentPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(currentPosition));
                } else {
                    seekTimeLabel.setText(timeFormatter.formatDuration(player.getDuration()) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressSeekBar.setProgress(100);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(player.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(player.getDuration()));
                }
            } else {
                seekReady = false;
                new Handler().postDelayed(seekRunnable, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                long currentPosition = player.getCurrentPosition() + forwardSeconds * 1000;
                if (currentPosition <= player.getDuration()) {
                    seekTimeLabel.setText(timeFormatter.formatDuration(currentPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent((long) currentPosition, player.getDuration()));
                    progressSeekBar.setProgress(progress);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(currentPosition));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(currentPosition));
                } else {
                    seekTimeLabel.setText(timeFormatter.formatDuration(player.getDuration()) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressSeekBar.setProgress(100);
                    progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(player.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(player.getDuration()));
                }
            }

        }
        // This runs for every key not returned above, so the system still gets the D-pad events
        // this method handled.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves to the next M3U episode by relaunching the activity. The URL is built from
     * AppConfig2's host, portal key and device id plus the episode's id and container extension,
     * for example host/series/key/device/123.mkv. At the last episode the index is put back and
     * nothing happens.
     */
    public final void playNextEpisode(String firstFocus) {
        try {
            if (episodeList != null && !episodeList.isEmpty()) {
                ++episodeIndex;
                if (episodeIndex < episodeList.size()) {
                    streamUrl = AppConfig2.serverHost + "/series/" + AppConfig2.portalKey +
                            "/" + AppConfig2.deviceId + "/" + episodeList.get(episodeIndex).episodeId + "." + episodeList.get(episodeIndex).containerExtension;
                    // This rebuilds the title of the episode now ending, so saveCurrentPosition
                    // stores its position under that key before title switches to the next
                    // episode.
                    title = originalName + seasonNumber + currentEpisodeName;
                    Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + title);
                    try {
                        // saveCurrentPosition also sets destroyed, ending the clock and progress
                        // loops. That fits here, because restartForSeason finishes this instance.
                        saveCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    title = originalName + seasonNumber + episodeList.get(episodeIndex).title;
                    Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + title);
                    restartForSeason(firstFocus, seasonNumber);
                } else {
                    --episodeIndex;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity with the extras onCreate reads, marked as an M3U
     * series, then finishes the current one. The new instance plays streamUrl from the start of a
     * fresh onCreate, and its resume dialog can offer a saved position for the new title.
     */
    public final void restartForSeason(String firstFocusValue, int seasonNo) {
        try {
            Intent in2 = new Intent(ExoMoviesMobilePlayerActivity.this, ExoMoviesMobilePlayerActivity.class);
            in2.putExtra("url", streamUrl);
            String description = "";
            in2.putExtra("description", description);
            in2.putExtra("logo", getIntent().getExtras().getString("logo"));
            in2.putExtra("name", title);
            in2.putExtra("orgName", originalName);
            in2.putExtra("vodOrSeries", "series");
            in2.putExtra("epPos", episodeIndex);
            in2.putExtra("seasonNameNumberIs", seasonNo);
            in2.putExtra("isM3uSeries", true);
            in2.putExtra("sFocus", firstFocusValue);
            String vodGenre = "movieGenre";
            in2.putExtra("mGenre", vodGenre);
            String vodYear = "movieYear";
            in2.putExtra("mYear", vodYear);
            in2.putExtra("series_stream_id", "");
            // Request code 1002. finish() right after means this instance ends as soon as the new
            // one is launched.
            startActivityForResult(in2, 1002);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used by onPlayerError. It builds a new player and plays the URL as HLS, and leaves
     * otherTypeTried true so a further error shows the toast instead of retrying.
     */
    public final void playHlsStream(String streamUrl) {
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        // A new OkHttp client and data source factory are built on each call. The bandwidth meter
        // is passed to the DefaultDataSourceFactory.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = clientBuilder.build();
        DefaultBandwidthMeter defaultbandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this,
                defaultbandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));

        ExoMoviesMobilePlayerActivity.currentVideoType = "hlsvideo";

        DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

        MediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setExtractorFactory(hlsExtractorFactory)
                .createMediaSource(Uri.parse(streamUrl));

        player.prepare(hlsMediaSource);
        player.setPlayWhenReady(true);

    }

    /**
     * The other fallback from onPlayerError. It plays the URL as a progressive file with the
     * default extractors and load error policy.
     */
    public final void playProgressiveStream(String streamUrl) {
        releasePlayer();
        if (player == null) {
            initPlayer();
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = clientBuilder.build();
        DefaultBandwidthMeter defaultbandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this,
                defaultbandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));

        ExoMoviesMobilePlayerActivity.currentVideoType = "mpegvideo";

        DefaultExtractorsFactory f = new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy defaultAllocator = new DefaultLoadErrorHandlingPolicy();
        MediaSource videoMediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, f)
                        .setLoadErrorHandlingPolicy(defaultAllocator)
                        .setContinueLoadingCheckIntervalBytes((int) (1024 * 1024))
                        .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));

        player.prepare(videoMediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Main entry point for a URL. It clears the retry flag, builds a new player and chooses the
     * source from the last path segment. For example, "index.m3u8" means HLS, "manifest.mpd" means
     * DASH, and "movie.mp4" means progressive. The query string is not part of that segment, so
     * "/play?type=m3u8" plays as progressive.
     */
    public final void playStreamUrl(String streamUrl) {
        otherTypeTried = false;
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = clientBuilder.build();
        DefaultBandwidthMeter defaultbandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this,
                defaultbandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, "cardimumtea"));

        String string_uri = streamUrl;
        // getLastPathSegment returns null for URLs with no path. Treating that as "" sends such
        // URLs to the progressive branch.
        String videoUrlLastString = Uri.parse(string_uri).getLastPathSegment();
        if (videoUrlLastString == null) videoUrlLastString = "";
        MediaSource videoMediaSource;
        // Matching is by substring, so any segment containing "m3u" or "M3U" counts as HLS. The
        // HLS check runs before DASH.
        if (videoUrlLastString.contains("m3u8") || videoUrlLastString.contains("m3u")
                || videoUrlLastString.contains("M3U8") || videoUrlLastString.contains("M3U")) {
            ExoMoviesMobilePlayerActivity.currentVideoType = "hlsvideo";
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

            videoMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(streamUrl));

        } else if (videoUrlLastString.contains("mpd") || videoUrlLastString.contains("MPD")) {

            ExoMoviesMobilePlayerActivity.currentVideoType = "dashvideo";
            videoMediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamUrl));
        } else {

            ExoMoviesMobilePlayerActivity.currentVideoType = "mpegvideo";

            DefaultExtractorsFactory f = new DefaultExtractorsFactory();

            DefaultLoadErrorHandlingPolicy defaultAllocator = new DefaultLoadErrorHandlingPolicy();

            videoMediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory, f)
                            .setLoadErrorHandlingPolicy(defaultAllocator)
                            .setContinueLoadingCheckIntervalBytes((int) (1024 * 1024))
                            .createMediaSource(MediaItem.fromUri(Uri.parse(string_uri)));
        }

        player.prepare(videoMediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Builds the player that every play method uses. It wires an adaptive track selector kept in
     * trackSelector, the video surface, the subtitle view, and the listeners for first frame,
     * state changes and errors. Callers run releasePlayer first, so each source gets a fresh
     * player.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        // In DefaultLoadControl order: 15 s minimum buffer, 50 s maximum, 2.5 s needed to start
        // and 5 s needed after a rebuffer. Time thresholds take priority over size limits.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000, 2500, 5000)
                .setPrioritizeTimeOverSizeThresholds(true).build();

        // EXTENSION_RENDERER_MODE_PREFER puts extension decoders, where present, ahead of the
        // platform ones.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // 1 = scale to fit
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView(surfaceView);
        player.addTextOutput(subtitleView);

        VideoListener videoEventListener =
                new VideoListener() {

                    @Override
                    public void onRenderedFirstFrame() {
                        Log.e("ExoMoviesMobilePlayerA", "player render first time...");
                        if (firstRender) {
                            resumeKey = title;
                            // The stored time is a string holding milliseconds. It is offered only
                            // when it does not exceed the duration. For example, 125000 against
                            // 5400000 pauses playback and shows the dialog.
                            if (resumeStore.getNames().contains(resumeKey)) {
                                final long channelTime = Long.parseLong(resumeStore.getTime(resumeKey));
                                Log.d("Orin", "channelTime: " + channelTime + " " + player.getDuration());
                                if (channelTime <= player.getDuration()) {
                                    showControls();
                                    player.setPlayWhenReady(false);
                                    playPauseImage.setImageResource(R.drawable.startplay);
                                    final android.app.Dialog resumeDialog = new android.app.Dialog(ExoMoviesMobilePlayerActivity.this);

                                    View view_vod = getLayoutInflater().
                                            inflate(R.layout.app_player_dialog, null);

                                    resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    resumeDialog.setContentView(view_vod);
                                    try {
                                        resumeDialog.
                                                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Button vod_dialog_resume = (Button) view_vod.findViewById(R.id.dialog_resume);
                                    Button vod_dialog_start = (Button) view_vod.findViewById(R.id.dialog_start);
                                    resumeDialog.setCancelable(true);
                                    vod_dialog_resume.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            try {
                                                player.setPlayWhenReady(true);
                                                upperControls.setVisibility(View.GONE);
                                                controlsLayout.setVisibility(View.GONE);
                                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                                showControls();
                                                scheduleHideControls();
                                                // Resume seeks to the stored position after playback
                                                // has started again.
                                                player.seekTo(channelTime);
                                                if (resumeDialog.isShowing()) {
                                                    resumeDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    vod_dialog_start.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            try {
                                                // Start over deletes the stored entry and lets
                                                // playback continue from where it is.
                                                resumeStore.deleteRecent(resumeKey);
                                                player.setPlayWhenReady(true);
                                                upperControls.setVisibility(View.GONE);
                                                controlsLayout.setVisibility(View.GONE);
                                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                                showControls();
                                                scheduleHideControls();
                                                if (resumeDialog.isShowing()) {
                                                    resumeDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    resumeDialog.show();
                                }
                            }
                            firstRender = false;
                        }
                        loadTracks(trackSelector.getCurrentMappedTrackInfo());
                    }
                };

        player.addVideoListener(videoEventListener);

        Player.EventListener eventListener = new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {

                // states: 1 = idle, 2 = buffering, 3 = ready, 4 = ended
                switch (state) {
                    case 2:

                        break;
                    // Ended: for series content whose intent marks it as an M3U series, playback
                    // moves to the next episode, which relaunches the activity.
                    case 4:
                        Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State end called...");
                        try {
                            if (contentType.equalsIgnoreCase("series")) {
                                if ((getIntent().getExtras().containsKey("isM3uSeries"))) {
                                    isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                    if (isM3uSeries) {
                                        playNextEpisode("naturalepisode");
                                    }
                                }
                                getIntent().getExtras().containsKey("series");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Log.d("ExoMoviesMobilePlayerA",
                                LogFormatter.builder("onPlayerStateChanged: State idle called ")
                                        .append(lastPosition).append(" ").append(player.getDuration()).toString());
                        break;
                    // Ready: shows the video size as "width x height", for example "1920 x 1080".
                    // A missing video format throws inside the try, so the label keeps its old
                    // text.
                    case 3:
                        if ((player == null) || (resolutionLabel == null)) {
                            return;
                        }
                        try {
                            Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: " + player.getVideoFormat().width);
                            Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: " + player.getVideoFormat().height);
                            resolution = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                            resolutionLabel.setText(resolution);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("ExoMoviesMobilePlayerA",
                        LogFormatter.builder("onPlayerError: called ")
                                .append(currentVideoType).toString());
                // retry with the other stream type
                if (currentVideoType.equals("mpegvideo") && !otherTypeTried) {
                    otherTypeTried = true;
                    playHlsStream(streamUrl);
                } else if (currentVideoType.equals("hlsvideo") && !otherTypeTried) {
                    otherTypeTried = true;
                    playProgressiveStream(streamUrl);
                } else {

                    Toast.makeText(ExoMoviesMobilePlayerActivity.this,
                            getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        player.addListener(eventListener);
    }

    /**
     * The field is set to null so that every play method, and onResume, can tell it must build a
     * new player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Static entry point for code that holds only a reference to the activity.
     */
    public static void saveCurrentPositionOf(ExoMoviesMobilePlayerActivity activity) {
        activity.saveCurrentPosition();
    }

    /**
     * Stores the current position under the current title. It skips streams with a negative
     * (unknown) duration and positions of one minute (60000 ms) or less. An existing entry is
     * updated, otherwise a new one is inserted together with the duration. For example, 45000 ms
     * is not saved and 90000 ms is. For M3U series it also records the episode in the watch
     * history.
     */
    public final void saveCurrentPosition() {
        try {
            destroyed = true;
            String resumeKey = title;
            long currentSeekPosition = player.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + resumeKey + " " + currentSeekPosition + " " + player.getDuration());
            if (player.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else {
                if (resumeStore.getNames().contains(resumeKey)) {
                    Log.d("ExoMoviesMobilePlayerA",
                            LogFormatter.builder("onKeyDown: update timing ")
                                    .append(currentSeekPosition).toString());
                    // An existing entry is left as it is when the new position is under a minute.
                    if (currentSeekPosition > 60000)
                        resumeStore.updateTime(resumeKey, String.valueOf(currentSeekPosition));

                } else {
                    if (currentSeekPosition > 60000) {
                        resumeStore.insertRecent(resumeKey, String.valueOf(currentSeekPosition)
                                , String.valueOf(player.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA",
                                LogFormatter.builder("onKeyDown: add timing ")
                                        .append(String.valueOf(currentSeekPosition)).append(" ")
                                        .append(String.valueOf(player.getDuration())).toString());
                    }

                }
            }
            if (isM3uSeries) {
                saveWatchHistory(originalName, String.valueOf(seasonNumber)
                        , currentEpisodeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one history record per series name. It updates the season and episode when the name is
     * known, and inserts a record otherwise.
     */
    public final void saveWatchHistory(String seriesName, String seasonNumber,
                                       String episodeName) {
        try {
            if (watchHistory != null) {
                if (watchHistory.hasSeries(seriesName)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + seriesName
                            + " " + seasonNumber + " " + episodeName);
                    watchHistory.updateEpisode(seriesName, seasonNumber,
                            episodeName);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + seriesName
                            + " " + seasonNumber + " " + episodeName);
                    watchHistory.insertEpisode(seriesName, seasonNumber,
                            episodeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the controls after 5 s. Each call adds another pending hide, and onUserInteraction
     * removes all pending ones before it schedules a new one.
     */
    public void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Acts only on GONE, so a call while the controls are showing does not request focus again.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressSeekBar.requestFocus();
        }
    }

    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void languageOptions(View view) {
        try {
            showPlayerMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows both control rows with the play icon. Resuming hides them and shows the pause
     * icon. A null player returns at once.
     */
    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.getPlayWhenReady()) {
            if (player == null) {
                return;
            }
            player.setPlayWhenReady(false);

            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperControls.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (player == null) {
                return;
            }
            player.setPlayWhenReady(true);
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperControls.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            if (player != null && player.getCurrentPosition() != 0) {
                lastPosition = player.getCurrentPosition();
            }
            releasePlayer();
            new StopPlaybackTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (player == null && streamUrl != null) {
                long resumePosition = lastPosition;
                playStreamUrl(streamUrl);
                if (resumePosition > 0) {
                    // The seek is queued on the player that playStreamUrl just prepared.
                    player.seekTo(resumePosition);
                }
                handler.removeCallbacks(progressUpdater);
                startProgressUpdates();
                new StartPlaybackTask().execute(new String[]{String.valueOf(vodId), streamUrl});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Runs on a background thread. It sends the play log through StalkerProtocol with the two
     * ConfigHolder values and the id and URL from the string array passed to execute().
     */
    public class StartPlaybackTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] strings) {
            String[] ColorChannel = (String[]) strings;
            try {

                StalkerProtocol.sendPlayLog(ConfigHolder.secondValue,
                        null, ConfigHolder.firstValue,
                        ColorChannel[0], ColorChannel[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Runs on a background thread. It sends the stop log with the same ConfigHolder values and no
     * other parameters.
     */
    public class StopPlaybackTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] args) {
            Integer[] argslis = (Integer[]) args;
            try {
                StalkerProtocol.sendStopLog(ConfigHolder.secondValue,
                        null, ConfigHolder.firstValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Shows each episode string in the grid item layout. It reuses recycled views through the tag
     * that holds the EpisodeViewHolder, so each row looks up its label only once.
     */
    public class SeriesEpisodeAdapter extends ArrayAdapter<String> {
        public List<String> akey;
        public LayoutInflater layoutInflater;

        public SeriesEpisodeAdapter(Context applicationContext, int listitem, List<String> aKey) {
            super(applicationContext, listitem, aKey);
            akey = aKey;
            layoutInflater = LayoutInflater.from(applicationContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EpisodeViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new EpisodeViewHolder();
                convertView = layoutInflater.inflate(R.layout.series_player_listitems, null);
                viewHolder.episodeLabel = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EpisodeViewHolder) convertView.getTag();
            }
            viewHolder.episodeLabel.setText(LogFormatter.builder("").append(akey.get(position).toString())
                    .toString());

            return convertView;
        }
    }

    public class EpisodeViewHolder {
        public TextView episodeLabel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleHideControls();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelHideControls();
        scheduleHideControls();
    }

    /**
     * Small menu that opens the audio or subtitle track dialog. Its exit button only closes this
     * menu.
     */
    public void showPlayerMenu() {
        try {
            final android.app.Dialog dialog = new android.app.Dialog(this);

            View view_vod = getLayoutInflater().
                    inflate(R.layout.player_mobile_menu, null);

            Button audio_track = (Button) view_vod.findViewById(R.id.audio_track_bt);
            Button subtitle_track = (Button) view_vod.findViewById(R.id.subtitle_track_bt);
            Button exit_track = (Button) view_vod.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view_vod);
            try {
                dialog.
                        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audio_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitle_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        showSubtitleTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exit_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if ((dialog != null) && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the entries from the latest loadTracks run. A click stores the position in
     * AppConfig2.syncCounter, applies the selection, then sets the clicked entry's state to its
     * own position and every other entry's state to -1 before refreshing the list.
     */
    public void showAudioTrackDialog() {
        try {
            final android.app.Dialog dialog = new android.app.Dialog(this);
            View view_vod = getLayoutInflater().
                    inflate(R.layout.audio_track_listview, null);
            ListView audioTrackRadioGroup = (ListView) view_vod.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view_vod);
            try {
                dialog.
                        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackAdapter = new TrackAdapter(this, getTrackSelector(), getAudioTracks());
            audioTrackRadioGroup.setAdapter(audioTrackAdapter);
            audioTrackRadioGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        if ((getAudioTracks() == null) || (getAudioTracks().isEmpty())) {
                            return;
                        }
                        AppConfig2.syncCounter = i;
                        TrackEntry track = getAudioTracks().get(i);
                        // Entries with a null group array are treated as "disable". All others
                        // take their group from the renderer's group array at the entry's group
                        // index.
                        TrackGroup trackGroupArray =
                                track.trackGroup == null ? null : track.trackGroup.get(track.index);
                        if (trackGroupArray == null) {
                            selectTrack(-1, null, -1);
                            onTrackSelected("-1");
                        } else {
                            selectTrack(track.index, track.trackGroup, track.trackIndex);
                            onTrackSelected(trackGroupArray.getFormat(0).id);
                        }
                        track.state = i;
                        for (int index = 0; index < getAudioTracks().size(); ++index) {
                            TrackEntry otherTrack = getAudioTracks().get(index);
                            if (index != i) {
                                otherTrack.state = -1;
                            }
                        }
                        if (audioTrackAdapter != null) {
                            audioTrackAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<TrackEntry> getAudioTracks() {
        return audioTracks;
    }

    /**
     * groupIndex -1 disables the renderer at rendererIndex. Any other value overrides the
     * renderer's selection with track 0 of the chosen group, so picking any entry of a group with
     * several formats plays that group's first track.
     */
    public final void selectTrack(int groupIndex, TrackGroupArray groups, int rendererIndex) {
        if (groupIndex == -1) {
            DefaultTrackSelector selector = getTrackSelector();
            DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters();
            parameters.setRendererDisabled(rendererIndex, true);
            selector.setParameters(parameters);
        } else {
            DefaultTrackSelector.SelectionOverride selectionOverride =
                    new DefaultTrackSelector.SelectionOverride(groupIndex, 0);

            DefaultTrackSelector selector = getTrackSelector();
            DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters();
            parameters.setSelectionOverride(rendererIndex, groups, selectionOverride);
            selector.setParameters(parameters);
        }
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public void onTrackSelected(String language) {
    }

    /**
     * Like the audio dialog, but AppConfig2.cacheVersion stores the position. Position 0, the
     * "disable" entry, also hides subtitleView, and any other position shows it.
     */
    public void showSubtitleTrackDialog() {
        try {
            final android.app.Dialog dialog = new android.app.Dialog(this);
            View view_vod = getLayoutInflater().
                    inflate(R.layout.subtitle_listview, null);
            ListView subTrackRadioGroup = (ListView) view_vod.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view_vod);

            try {
                dialog.
                        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subtitleTrackAdapter = new TrackAdapter(this, getTrackSelector(), getSubtitleTracks());
            subTrackRadioGroup.setAdapter(subtitleTrackAdapter);
            subTrackRadioGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if ((getSubtitleTracks() == null) || (getSubtitleTracks().isEmpty())) {
                            return;
                        }

                        AppConfig2.cacheVersion = i;
                        TrackEntry track = getSubtitleTracks().get(i);

                        TrackGroup trackGroupArray =
                                track.trackGroup == null ? null : track.trackGroup.get(track.index);
                        if (trackGroupArray == null) {
                            selectTrack(-1, null, -1);
                            onTrackSelected("-1");
                            Log.d("ExoMoviesMobilePlayerA", "onItemClick: if called...");
                        } else {
                            Log.d("ExoMoviesMobilePlayerA", "onItemClick: else called..."
                                    + track.index + " " + track.trackGroup + " " + track.trackIndex);
                            selectTrack(track.index, track.trackGroup, track.trackIndex);
                            onTrackSelected(trackGroupArray.getFormat(0).id);
                        }
                        track.state = i;
                        for (int index = 0; index < getSubtitleTracks().size(); ++index) {
                            TrackEntry otherTrack = getSubtitleTracks().get(index);
                            if (index != i) {
                                otherTrack.state = -1;
                            }
                        }
                        // This relies on loadTracks putting "disable" at position 0 whenever the
                        // list has real tracks.
                        if (i == 0) {
                            subtitleView.setVisibility(View.GONE);
                        } else {
                            subtitleView.setVisibility(View.VISIBLE);
                        }
                        if (subtitleTrackAdapter != null) {
                            subtitleTrackAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list object is replaced each time loadTracks runs, so an open dialog keeps the list it
     * was given.
     */
    public ArrayList<TrackEntry> getSubtitleTracks() {
        return subtitleTracks;
    }

}
