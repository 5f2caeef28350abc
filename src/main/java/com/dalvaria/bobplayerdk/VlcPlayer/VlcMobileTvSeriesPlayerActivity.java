/*
 * Plays one stream URL from the launching intent through libVLC in full screen, draws a
 * self-updating seek bar, clock and time labels over the video, and remembers where the viewer
 * stopped. onCreate reads the intent extras, fills the episode grid and the M3U season and episode
 * lists, then calls playChannel; playChannel builds a fresh LibVLC and MediaPlayer pair on the
 * SurfaceView, and releasePlayer tears that pair down on pause, on destroy and at end of stream.
 * All time queries and seeks go through the playerControl adapter, which converts libVLC's 0..1
 * position fraction to and from milliseconds. Handler runnables share the state fields:
 * progressRunnable refreshes the labels, seekRunnable applies accumulated D-pad seeks, and
 * hideControlsRunnable hides the control bar. Watch time goes to RecentWatchDatabase, and for M3U
 * series the episode goes to SeriesEpisodeDatabase; the resume dialog reads the watch time back on
 * the first Playing event.
 */
package com.dalvaria.bobplayerdk.VlcPlayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppConfig2;
import app.ui.ConfigHolder;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;
import app.adapters.AudioTrackAdapter;
import app.adapters.AudioTrackAdapter2;
import app.adapters.SubtitleAdapter;
import app.adapters.SubtitleTrackAdapter;
import app.storage.RecentWatchDatabase;
import app.storage.SeriesEpisodeDatabase;
import app.model.Episode;
import app.model.IdName;
import app.model.ItemDetail;
import app.model.Season;
import app.model.Subtitle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements both libVLC video-output callbacks. onNewVideoLayout stores the video geometry in the
 * fields below and hands it to updateVideoSurfaces. The surface created and destroyed callbacks
 * are empty.
 */
public class VlcMobileTvSeriesPlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    public boolean isTablet;
    public TimeFormatter timeFormatter;
    public ImageView playPauseImg;
    public ImageView playButton;
    public View firstControl, secondControl, thirdControl, fourthControl, fifthControl, sixthControl;
    public ImageView firstControlIndicator, secondControlIndicator, thirdControlIndicator, fourthControlIndicator, fifthControlIndicator, sixthControlIndicator;
    public TextView totalTimeLabel;
    public TextView currentTimeLabel;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public SeriesEpisodeDatabase seriesDb;
    public GridView episodesGrid;
    public TextView dateTimeText;
    public String orgName;
    public boolean episodeListFocused;
    /**
     * Taken from the seasonNameNumberIs extra. For M3U series it is the key looked up in
     * MediaLists.itemsById to get the episode list, and its string form is saved as the season
     * with the series progress.
     */
    public int seasonNumber;
    /**
     * Index into episodes of the entry being played, from the epPos extra. It stays 0 when the
     * extra is absent.
     */
    public int episodePosition;
    /**
     * episodeNum of episodes[episodePosition], set only for M3U series. It is the third argument
     * passed to saveSeriesEpisode when the player exits.
     */
    public String playingEpisode;
    public boolean isM3uSeries;
    public LinearLayout forwardLayout;
    public TextView secForwardText;
    /**
     * Pending D-pad seek in seconds. Each right press adds 10 here, and each left press subtracts
     * 10 from backwardSeconds, so backwardSeconds is zero or negative. seekRunnable turns the
     * pending value into milliseconds, applies it, and resets both fields to 0.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    /**
     * Direction flags for seekRunnable. A right press sets seekForward and a left press sets
     * seekBackward; each press clears the other flag, so at most one is true.
     */
    public boolean seekForward;
    public boolean seekBackward;
    /**
     * SystemClock.uptimeMillis of the latest left or right press. seekRunnable applies the seek
     * only once more than 1000 ms have passed since this time.
     */
    public long lastSeekTime;
    public ImageView vodLogo;
    public TextView vodNameText;
    public String url;
    public String movieName;
    /**
     * Key of this title in RecentWatchDatabase; it is set from movieName.
     */
    public String resumeKey;
    /**
     * True until showResumeDialog has run once without throwing. Later Playing events therefore
     * skip the resume check, including the replay started from onRestart.
     */
    public boolean firstLaunch;
    public LinearLayout vodLayout;
    public ImageView livePoster;
    /**
     * Comes from the vodOrSeries extra and defaults to "vod". Only the value "series" lets a
     * focused episode grid swallow left and right keys.
     */
    public String vodOrSeries;
    public LibVLC libVlc;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Null before playChannel and after releasePlayer. Every playerControl method checks it and
     * falls back to 0, false or nothing.
     */
    public MediaPlayer mediaPlayer = null;
    public FrameLayout surfaceFrame = null;
    /**
     * Last non-zero playback position in ms, recorded by progressRunnable.
     */
    public long lastPosition;
    /**
     * Runs the coalesced layout runnable in playChannel. It is kept apart from uiHandler, which
     * carries the progress and hide timers.
     */
    public Handler mainHandler = new Handler();
    public View.OnLayoutChangeListener layoutListener = null;
    /**
     * Video geometry reported by onNewVideoLayout. While videoWidth times videoHeight is 0,
     * updateVideoSurfaces treats the size as unknown and falls back to MATCH_PARENT.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    /**
     * Sample aspect ratio numerator and denominator. Equal values, including 0 and 0, are treated
     * as square pixels.
     */
    public int sarNum = 0;
    public int sarDen = 0;
    public TextView resolutionText;
    /**
     * Sizing mode read by updateVideoSurfaces: 0 fits inside the window, 1 fills it and crops, 3
     * forces 16:9, 4 forces 4:3, and 5 uses the native size. Mode 2 has no case in the known-size
     * branch, so there the frame keeps the full window size; in the unknown-size branch it
     * stretches to the window ratio. The field is static, so its value outlives this activity.
     */
    public static int aspectMode = 0;
    public static int screenHeight;
    public static int screenWidth;
    public DisplayMetrics Metrics;
    public IndicatorSeekBar seekBar;
    /**
     * Carries progressRunnable and hideControlsRunnable. cancelHideControls only works because the
     * hide runnable is always posted on this same handler.
     */
    public Handler uiHandler = new Handler();
    public RecentWatchDatabase recentDb = null;

    public MediaController mediaController;
    /**
     * Labels for the episode grid, taken from the "series" extra.
     */
    public List<String> seriesNames = new ArrayList<String>();
    public int vodId = 0;

    /**
     * Filled only for M3U series. episodes and episodesBackup get the same streams of the current
     * season, and seasons gets one entry per key in MediaLists.itemsById.
     */
    public Vector<Season> seasons = new Vector<>();
    public Vector<Episode> episodes = new Vector<>();
    public Vector<Episode> episodesBackup = new Vector<>();
    /**
     * Writes "HH:mm | weekday, day. month year" into dateTimeText, then posts itself again 20 s
     * later on a new Handler. The chain stops once destroyed is true; a thrown exception also ends
     * it, because the repost sits inside the same try.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(simpleDateFormat.format(calendar.getTime()) + " | " + simpleDateFormat2.format(calendar.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };
    /**
     * Last strings formatted by progressRunnable. The current time is reused as the seek-bar
     * indicator text.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";
    /**
     * Refreshes the time labels and the seek bar, then reposts itself every 500 ms until destroyed
     * is set. While forwardLayout is visible it skips the refresh, so the preview written by the
     * D-pad handlers is not overwritten.
     */
    public Runnable progressRunnable = new Runnable() {
        public void run() {
            try {

                if (forwardLayout.getVisibility() != View.VISIBLE) {
                    long duration = playerControl.getDuration();
                    long progress = playerControl.getCurrentPosition();

                    // A negative length is clamped to 0, so the labels and the percent never go
                    // negative.
                    if (playerControl.getDuration() < 0) {
                        duration = 0;
                    }
                    currentTimeText = timeFormatter.formatDuration(progress);
                    totalTimeText = timeFormatter.formatDuration(duration);

                    totalTimeLabel.setText("" + totalTimeText);
                    // When the position reads past the duration, for example when the duration was
                    // clamped to 0, the current label shows the total instead.
                    if (progress > duration) {
                        currentTimeLabel.setText("" + totalTimeText);
                    } else {
                        currentTimeLabel.setText("" + currentTimeText);
                    }

                    try {
                        // Zero readings are skipped. getCurrentPosition also returns 0 when there
                        // is no player, so such a reading would otherwise wipe the last real
                        // position.
                        if (playerControl.getCurrentPosition() != 0) {
                            lastPosition = playerControl.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The seek bar was given a max of 100 in onCreate, so the value is passed as a
                    // percent. For example, 900,000 ms of 3,600,000 ms is 25.
                    int progressBar = timeFormatter.progressPercent(progress, duration);
                    seekBar.setProgress(progressBar);
                    // The format keeps the IndicatorSeekBar progress placeholder and appends the
                    // formatted current time.
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                if (!destroyed) {
                    uiHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts runs of hideLogoRunnable. onCreate resets it to 0 before the first post.
     */
    public int overlayHideCount = 0;
    /**
     * Hides the seek bar's indicator bubble and repeats every 50 ms while the count is below 5.
     * Starting from 0, it runs six times: the first run comes 100 ms after onCreate, and the last
     * comes about 250 ms later.
     */
    public Runnable hideLogoRunnable = new Runnable() {
        public void run() {
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (overlayHideCount < 5) {
                new Handler().postDelayed(hideLogoRunnable, 50);
            }
            overlayHideCount++;
        }
    };
    /**
     * Set by saveMovieLastTime and onDestroy. It stops clockRunnable and progressRunnable from
     * rescheduling.
     */
    public boolean destroyed;
    /**
     * Cleared by each D-pad seek that starts a new preview and set when seekRunnable applies it.
     * While it is false, seekRunnable keeps polling every 100 ms.
     */
    public boolean seekDone = false;
    /**
     * Debounces D-pad seeking. Presses only move the preview, and the real seek happens once no
     * press has come for more than a second. For example, three quick right presses make
     * forwardSeconds 30; a second later it becomes 30000 and the player seeks to the current
     * position plus 30000 ms.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
                    seekDone = true;
                    if (secForwardText != null) {

                        if (seekForward && playerControl != null) {
                            long currPos = playerControl.getCurrentPosition();
                            // A jump that would pass the end is clamped to the duration.
                            if ((currPos + forwardSeconds * 1000) <= playerControl.getDuration()) {
                                forwardSeconds = forwardSeconds * 1000;
                                playerControl.seekTo((int) (currPos + forwardSeconds));

                            } else {
                                playerControl.seekTo((int) playerControl.getDuration());
                            }
                        }

                        if (seekBackward && playerControl != null) {
                            long currPos = playerControl.getCurrentPosition();
                            // backwardSeconds is negative, so adding it moves backward. A result
                            // below 0 is clamped to the start.
                            if ((currPos + backwardSeconds * 1000) >= 0) {
                                backwardSeconds = backwardSeconds * 1000;
                                playerControl.seekTo((int) (currPos + backwardSeconds));
                            } else {
                                playerControl.seekTo(0);
                            }
                        }

                        // Clearing the counters and flags makes the next press start a fresh
                        // accumulation.
                        forwardSeconds = 0;
                        backwardSeconds = 0;

                        seekForward = false;
                        seekBackward = false;
                        // Hiding forwardLayout lets progressRunnable resume updating the labels.
                        forwardLayout.setVisibility(View.GONE);
                        if (seekBar != null) {
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleHideControls();
                    }

                } else if (!seekDone) {
                    new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted five seconds ahead by scheduleHideControls and removed by cancelHideControls.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };
    public Vector<Subtitle> subtitleTracks = new Vector<Subtitle>();
    public Vector<IdName> audioTracks = new Vector<IdName>();
    /**
     * Adapts libVLC's MediaPlayer to MediaController.MediaPlayerControl so all other code can work
     * in milliseconds. Each call that touches the player catches its own exceptions and returns 0,
     * false or nothing when the player is missing or throws.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {

        public boolean canPause() {
            return true;
        }

        public boolean canSeekBackward() {
            return true;
        }

        public boolean canSeekForward() {
            return true;
        }

        public int getBufferPercentage() {
            return 0;
        }

        public int getCurrentPosition() {
            try {

                if (mediaPlayer != null) {
                    // getPosition is a fraction from 0 to 1, so multiplying by the length gives
                    // milliseconds. For example, 0.25 times 3,600,000 is 900,000 ms.
                    final float pos = mediaPlayer.getPosition();
                    return (int) (pos * (float) playerControl.getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public int getDuration() {
            try {

                if (mediaPlayer != null) {
                    final long time = mediaPlayer.getLength();
                    return (int) time;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public boolean isPlaying() {
            try {
                if (mediaPlayer != null)
                    return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public void pause() {
            try {
                if (mediaPlayer != null)
                    mediaPlayer.pause();
            } catch (Exception ignored) {
            }
        }

        // The inverse of getCurrentPosition: milliseconds are divided by the length to get the
        // fraction libVLC expects. For example, 900,000 / 3,600,000 gives 0.25.
        public void seekTo(int i) {
            try {

                if (mediaPlayer != null)
                    mediaPlayer.setPosition((float) i / (float) playerControl.getDuration());
            } catch (Exception ignored) {
            }
        }

        public void start() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
    /**
     * One listener instance serves every MediaPlayer that playChannel creates.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_mobile_tv_series_player);
        // isTablet comes from a resource boolean. Tablets additionally hide the action bar and
        // call HomeActivity.hideSystemUi; both paths keep the screen on in full screen.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            final ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        seekBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImg = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImg.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        forwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardLayout.setVisibility(View.GONE);
        secForwardText = (TextView) findViewById(R.id.sec_forward);
        resolutionText = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekForward = false;
        seekBackward = false;
        firstLaunch = true;
        orgName = "";
        episodeListFocused = false;
        // Resets two shared counters on AppConfig2 each time this player is created.
        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;
        Metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + Metrics.density);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        screenHeight = d.getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Snaps the reported height to a standard value. For example, 1200 becomes 1080 and 768
        // becomes 720; heights outside both ranges are kept as reported.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = d.getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        // Same snapping for width. For example, 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        surfaceFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + (screenWidth * 9 / 16));

        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String s = simpleDateFormat.format(calendar.getTime()) + " | " + simpleDateFormat2.format(calendar.getTime());
            dateTimeText.setText(s);
            // The text was just written, so the first clock tick is scheduled 20 s later rather
            // than now.
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recentDb == null) {
            recentDb = new RecentWatchDatabase(this);
        }
        seriesDb = new SeriesEpisodeDatabase(this);
        episodesGrid = (GridView) findViewById(R.id.series_episodes_gridview);
        // Every extra in this block is read from getExtras(). If one step throws, for example when
        // there are no extras, the rest of the block is skipped and isM3uSeries stays false.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId"))
                getIntent().getExtras().getString("vivaCatId");
            if (getIntent().getExtras().containsKey("vivaChId"))
                getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd"))
                getIntent().getExtras().getString("cmd");
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            // Fills the episode grid from the "series" list. The grid's focus state drives
            // episodeListFocused, which onKeyDown checks before seeking.
            if (getIntent().getExtras().containsKey("series")) {
                seriesNames = getIntent().getExtras().getStringArrayList("series");
                seriesNames.size();
                EpisodeAdapter adapter = new EpisodeAdapter(this, R.layout.series_player_listitems, seriesNames);
                episodesGrid.setAdapter(adapter);
                episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });
                episodesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        // When the grid gains focus, its first item is selected and the seek-bar
                        // thumb is hidden. Losing focus clears the flag and shows the thumb again.
                        if (hasFocus) {
                            episodeListFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            episodesGrid.requestFocus();
                            episodesGrid.setSelection(0);
                            seekBar.hideThumb(true);
                        } else {
                            episodeListFocused = false;
                            seekBar.hideThumb(false);
                        }
                    }
                });
            }
            // getBoolean returns false when the key is missing, so the M3U lists below stay empty.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameText = (TextView) findViewById(R.id.player_vod_name);
        url = getIntent().getStringExtra("url");
        // vId defaults to 0. Only FetchTask uses it, as the first play-log argument.
        vodId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        if (getIntent().getExtras().containsKey("name")) {
            movieName = getIntent().getStringExtra("name");
        } else {
            movieName = "";
        }
        // orgName also names the series in saveSeriesEpisode, so it must stay the same between
        // sessions for progress to match.
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameText.setText((String) getIntent().getStringExtra("orgName"));
            orgName = (String) getIntent().getStringExtra("orgName");
        } else {
            vodNameText.setText("");
            orgName = "";
        }
        if (getIntent().getExtras().containsKey("vodOrSeries"))
            vodOrSeries = (String) getIntent().getStringExtra("vodOrSeries");
        else {
            vodOrSeries = "vod";
        }
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);
        try {

            RequestBuilder<Drawable> builder;
            // Only the presence of "isTv" matters, not its value. It swaps the VOD layout for the
            // live poster and uses a different placeholder.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logo = getIntent().getExtras().getString("logo");
                builder = (RequestBuilder) Glide.with(this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal);

                builder.into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logo = getIntent().getExtras().getString("logo");
                    builder = (RequestBuilder) Glide.with(this)
                            .load(logo)
                            .placeholder(R.drawable.placeholderblue1);

                } else {
                    // Without a logo extra, the placeholder drawable itself is loaded as the VOD
                    // logo.
                    builder = Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1));
                }
                builder.into(vodLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Both episode vectors are rebuilt from the item stored under seasonNumber. A missing
            // key gives null, and the exception is caught after the clears, leaving both lists
            // empty. seasons gets one Season per itemsById key with that item's episodeCount.
            if (isM3uSeries) {
                episodes.clear();
                episodesBackup.clear();
                ItemDetail item = MediaLists.itemsById.get(seasonNumber);
                for (int i = 0; i < item.streams.size(); i++) {
                    episodes.add(item.streams.get(i));
                    episodesBackup.add(item.streams.get(i));
                }
                seasons.clear();
                for (int categoryId : MediaLists.itemsById.keySet()) {
                    seasons.add(new Season(categoryId, MediaLists.itemsById.get(categoryId).episodeCount));
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            if (isM3uSeries) {
                // An out-of-range episodePosition throws here and is caught, so playingEpisode
                // stays null.
                playingEpisode = episodes.get(episodePosition).episodeNum;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        overlayHideCount = 0;
        new Handler().postDelayed(hideLogoRunnable, 100);
        // Hides the sample100_img view one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView img = findViewById(R.id.sample100_img);
                img.setVisibility(View.GONE);
            }
        }, 1000);
        // timeFormatter has to exist before startProgressUpdates and the seek listener run,
        // because both format through it.
        timeFormatter = new TimeFormatter();
        playChannel(url);
        // The max of 100 matches the percent values that progressRunnable and the D-pad handlers
        // write.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        startProgressUpdates();
        scheduleHideControls();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only user drags seek. Programmatic setProgress calls from the update loop also
                // reach onSeeking, but they are ignored because fromUser is false.
                if (seekParams.fromUser) {
                    long duration = playerControl.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.progress);
                    // The bar position plus one goes to TimeFormatter.scaleByPercent along with
                    // the duration, giving a target in milliseconds for seekTo.
                    int seekPosition = timeFormatter.scaleByPercent(seekParams.progress + 1, duration);
                    playerControl.seekTo(seekPosition);

                    // The labels are refreshed right away instead of waiting for the next 500 ms
                    // tick.
                    long duration2 = playerControl.getDuration();
                    long progress = playerControl.getCurrentPosition();
                    totalTimeLabel.setText("" + timeFormatter.formatDuration(duration2));
                    if (progress > duration2) {
                        currentTimeLabel.setText("" + timeFormatter.formatDuration(duration2));
                    } else {
                        currentTimeLabel.setText("" + timeFormatter.formatDuration(progress));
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
                        int fullscreenFlag = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
                    }
                });
        // The seek bar is not focusable, so the requestFocus in showControls does not move focus
        // onto it.
        seekBar.setFocusable(false);
        try {
            // Sends vodId and url as strings to FetchTask, which posts the play log off the main
            // thread.
            new FetchTask().execute(new String[]{String.valueOf(vodId), url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every Playing event, but firstLaunch limits it to one successful pass. If the saved
     * time fits within the current duration, playback is paused and a resume or restart dialog is
     * shown. For example, a saved "540000" against a 3,600,000 ms duration shows the dialog, and
     * Resume later seeks to fraction 0.15.
     */
    public final void showResumeDialog() {
        try {
            if (firstLaunch) {
                resumeKey = movieName;
                if (recentDb.getNames().contains(resumeKey)) {
                    // parseInt throws on a non-numeric stored value. The catch then skips the
                    // firstLaunch reset below, so the check runs again on the next Playing event.
                    int endDuration = Integer.parseInt(recentDb.getTime(resumeKey));
                    Log.d("PlayerDebug", "channelTime: " + endDuration + " " + playerControl.getDuration());
                    // A saved time beyond the length, which includes any positive time while the
                    // length reads 0, skips the dialog.
                    if (endDuration <= playerControl.getDuration()) {
                        showControls();
                        if (mediaPlayer != null) {
                            if (playerControl != null) {
                                playerControl.pause();
                            }
                        }
                        playPauseImg.setImageResource(R.drawable.startplay);
                        final Dialog dialog = new Dialog(this);
                        LayoutInflater inflater = getLayoutInflater();
                        View v = inflater.inflate(R.layout.app_player_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(v);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final Button dialogResume = v.findViewById(R.id.dialog_resume);
                        final Button dialogStart = v.findViewById(R.id.dialog_start);
                        // Cancelling with back closes the dialog without either button, so
                        // playback stays paused with the start icon showing.
                        dialog.setCancelable(true);
                        dialogResume.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (mediaPlayer != null) {

                                        if (playerControl != null) {
                                            playerControl.start();
                                        }
                                    }
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImg.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleHideControls();

                                    // The seek comes after start. seekTo converts the saved
                                    // milliseconds into a fraction of the length known at that
                                    // moment.
                                    playerControl.seekTo(endDuration);
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        dialogStart.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Starting over deletes the saved record, so the resume offer
                                    // does not come back for this title.
                                    recentDb.deleteRecent(resumeKey);
                                    if (mediaPlayer != null) {
                                        if (playerControl != null) {
                                            playerControl.start();
                                        }
                                    }
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImg.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleHideControls();

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                        dialog.show();
                    }
                }
                // Reached only when no earlier line in the try threw.
                firstLaunch = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always calls releasePlayer first, so at most one LibVLC and MediaPlayer pair is alive. It
     * then attaches the video output to surfaceView with this activity as callback and starts the
     * URL. The constructor, onRestart and any other caller all restart playback from the
     * beginning.
     */
    public void playChannel(String urlS) {
        try {
            Log.d("PlayerDebug", "inside play channel ");
            releasePlayer();
            final ArrayList<String> args = new ArrayList<String>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch"); // time stretching
            args.add("-vvv"); // verbosity
            // LibVLC is built with the option list above. Each call creates a new instance, which
            // releasePlayer later releases.
            libVlc = new LibVLC(this, args);
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            // Events for this player reach PlayerEventListener, which drives the resume dialog,
            // the resolution label and the cleanup at end of stream.
            mediaPlayer.setEventListener(eventListener);

            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            // attachViews is passed this activity as the new-video-layout listener, which is how
            // onNewVideoLayout receives the stream geometry.
            vout.attachViews(this);
            Media m = new Media(libVlc, Uri.parse(urlS));
            mediaPlayer.setMedia(m);
            // The Media is released right after setMedia; the player keeps its own reference to
            // it.
            m.release();
            mediaPlayer.play();

            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);

            // The layout listener is built only once and reused. Each bounds change removes any
            // pending layout runnable before posting it again, so a burst of layout passes leads
            // to one updateVideoSurfaces call.
            if (layoutListener == null) {
                layoutListener = new View.OnLayoutChangeListener() {
                    private final Runnable layoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoSurfaces();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            mainHandler.removeCallbacks(layoutRunnable);
                            mainHandler.post(layoutRunnable);
                        }
                    }
                };
            }
            surfaceFrame.addOnLayoutChangeListener(layoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored row when the series already exists and inserts one otherwise. It does
     * nothing when seriesDb is null.
     */
    public final void saveSeriesEpisode(String series, String season, String lastTime) {
        try {
            if (seriesDb != null) {
                if (seriesDb.hasSeries(series)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + series + " " + season + " " + lastTime);
                    seriesDb.updateEpisode(series, season, lastTime);

                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + series + " " + season + " " + lastTime);
                    seriesDb.insertEpisode(series, season, lastTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes this title's resume record. PlayerEventListener calls it when the end of the stream
     * is reached, so a finished title does not offer to resume.
     */
    public final void removeRecent() {
        try {
            String resumeKey;
            resumeKey = movieName;
            if (recentDb.getNames().contains(resumeKey)) {
                recentDb.deleteRecent(resumeKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View-click entry point that delegates to togglePlayPause and swallows its exceptions.
     */
    public void bigPlayButton(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows the top bar and controls with the start icon; playing hides them and shows the
     * pause icon. With no player, isPlaying is false, so this takes the start branch, where start
     * does nothing but the icons still change.
     */
    public void togglePlayPause() {
        if (playerControl.isPlaying()) {
            if (playerControl != null) {
                playerControl.pause();
            } else {
                return;
            }
            playPauseImg.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (playerControl != null) {
                playerControl.start();
            } else {
                return;
            }
            playPauseImg.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Small menu dialog. Its buttons open the audio-track and subtitle dialogs, and the exit
     * button only closes the menu.
     */
    public void showMenuDialog() {
        try {
            Dialog dialog = new Dialog(this);

            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.player_mobile_menu, null);

            Button audioTrackBt = v.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = v.findViewById(R.id.subtitle_track_bt);
            Button exitBt = v.findViewById(R.id.exit_bt);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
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
     * Returns at once when libVlc is null, so the second call from onPause followed by onDestroy
     * does nothing. The video output is detached and the player released before the LibVLC
     * instance that created it.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }

    /**
     * Static entry point that runs the same save as the exit dialog.
     */
    public static void handleExit(VlcMobileTvSeriesPlayerActivity activity) {
        activity.saveMovieLastTime();
    }

    /**
     * Sets destroyed first, which stops the clock and progress loops. A position is stored only
     * when it is past one minute: 45,000 ms is dropped, while 300,000 ms is inserted as "300000"
     * with the duration, or updates the existing record. For M3U series it also stores orgName,
     * the season number as a string, and playingEpisode.
     */
    public final void saveMovieLastTime() {
        try {
            destroyed = true;
            String resumeKey;
            resumeKey = movieName;
            long currentTime = playerControl.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + resumeKey + " " + currentTime + " " + playerControl.getDuration());

            // A negative length skips the watch-time save, but the series save below still runs.
            if (playerControl.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");

            } else {
                if (recentDb.getNames().contains(resumeKey)) {
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + currentTime);
                    if (currentTime > 1 * 60 * 1000) {
                        recentDb.updateTime(resumeKey, String.valueOf(currentTime));
                    }
                } else {
                    if (currentTime > 1 * 60 * 1000) {
                        recentDb.insertRecent(resumeKey, String.valueOf(currentTime), String.valueOf(playerControl.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(currentTime) + " " + String.valueOf(playerControl.getDuration()));
                    }
                }
            }
            if (isM3uSeries) {
                saveSeriesEpisode(orgName, ""+seasonNumber, playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds audioTracks from the player each time it opens. A TV check on
     * HomeActivity.isTvDevice with the screen density picks both the layout and the adapter.
     * Tapping a row applies the index field of the chosen IdName with setAudioTrack and closes the
     * dialog.
     */
    public void showAudioTrackDialog() {
        try {
            if (mediaPlayer != null) {
                audioTracks.clear();
                final MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getAudioTracks();
                if (trackDescriptions != null) {
                    for (int i = 0; i < trackDescriptions.length; i++) {
                        audioTracks.add(new IdName(trackDescriptions[i].id, trackDescriptions[i].name));
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View v = null;
            UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, Metrics.densityDpi)) {
                v = inflater.inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            } else {
                v = inflater.inflate(R.layout.new_vlc_audio_track_listview, null);
            }

            ListView trackListView = v.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ListAdapter audioTrackAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, Metrics.densityDpi)) {
                audioTrackAdapter = new AudioTrackAdapter2(audioTracks, VlcMobileTvSeriesPlayerActivity.this);
            } else {
                audioTrackAdapter = new AudioTrackAdapter(audioTracks, VlcMobileTvSeriesPlayerActivity.this);

            }
            trackListView.setAdapter(audioTrackAdapter);

            // and listen to onDismiss
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    try {
                        if (!audioTracks.isEmpty()) {
                            if (mediaPlayer != null) {
                                int audioIndex = audioTracks.get(position).index;
                                mediaPlayer.setAudioTrack(audioIndex);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes even when the list was empty or the track change threw.
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the controls are GONE. A visible or INVISIBLE bar is left as it is.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * Works like the audio dialog but fills subtitleTracks from getSpuTracks. A tap applies the
     * Subtitle's id with setSpuTrack, and the dialog stays open after a choice.
     */
    public void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                final MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getSpuTracks();
                if (trackDescriptions != null) {
                    for (int i = 0; i < trackDescriptions.length; i++) {
                        Log.d("ExoMoviesMobilePlayerA", "playChannel: " + trackDescriptions[i].id + " " + trackDescriptions[i].name);
                        subtitleTracks.add(new Subtitle(trackDescriptions[i].id, trackDescriptions[i].name));
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();

            View v = null;
            UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, Metrics.densityDpi)) {
                v = inflater.inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            } else {
                v = inflater.inflate(R.layout.new_vlc_subtitle_listview, null);
            }

            ListView trackListView = v.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ListAdapter subtitleAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, Metrics.densityDpi)) {
                subtitleAdapter = new SubtitleTrackAdapter(subtitleTracks, VlcMobileTvSeriesPlayerActivity.this);
            } else {
                subtitleAdapter = new SubtitleAdapter(subtitleTracks, VlcMobileTvSeriesPlayerActivity.this);
            }
            trackListView.setAdapter(subtitleAdapter);

            // and listen to onDismiss
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    try {
                        if (!subtitleTracks.isEmpty()) {
                            if (mediaPlayer != null) {
                                int audioIndex = subtitleTracks.get(position).id;
                                mediaPlayer.setSpuTrack(audioIndex);
                            }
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
     * Each call posts another 5 s hide without removing earlier posts, so the oldest pending post
     * hides the bar first. onUserInteraction calls cancelHideControls, which removes every pending
     * post.
     */
    public void scheduleHideControls() {
        uiHandler.postDelayed(hideControlsRunnable, 5000);
    }

    public void cancelHideControls() {
        uiHandler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Schedules only the first tick; progressRunnable reposts itself after that.
     */
    public void startProgressUpdates() {
        uiHandler.postDelayed(progressRunnable, 500);
    }

    /**
     * View-click entry point that opens the menu dialog.
     */
    public void languageOptions(View v) {
        try {
            showMenuDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets destroyed so the loops stop rescheduling, then releases the player before the base
     * class finishes.
     */
    @Override
    public void onDestroy() {
        this.surfaceHolder = null;
        this.destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides visible controls. When they are already hidden, it opens an exit dialog
        // whose OK button saves the watch time and finishes the activity. Both paths consume the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView img = findViewById(R.id.sample100_img);
                img.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    final Dialog dialog = new Dialog(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.exit_player_dialog, null);

                    Button okButton = v.findViewById(R.id.exit_ok_button);
                    Button cancelButton = v.findViewById(R.id.exit_cancel_button);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(v);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                saveMovieLastTime();
                                finish();
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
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
            // A focused episode grid in series mode takes left and right for its own navigation,
            // so no seek is started.
            if (episodeListFocused && vodOrSeries.equals("series")) {
                return true;
            }
            // Pressing left clears any forward count, so changing direction starts a new
            // accumulation.
            forwardSeconds = 0;
            seekForward = false;
            seekBackward = true;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // A repeat press while the preview is visible only extends the offset and restarts the
            // one-second wait. The first press below also posts seekRunnable and shows the
            // preview. For example, at 120,000 ms three left presses make backwardSeconds -30, and
            // the preview shows 90,000 ms.
            if (forwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                backwardSeconds = backwardSeconds - 10;
                final long spos = playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                // A target at or below zero is shown as 0:00 with an empty bar, matching the clamp
                // in seekRunnable.
                if (spos > 0) {
                    secForwardText.setText(timeFormatter.formatDuration(spos) + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    int progressBar = timeFormatter.progressPercent(spos, playerControl.getDuration());
                    seekBar.setProgress(progressBar);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(spos));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(spos));
                } else {
                    secForwardText.setText("0:00" + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("" + "0:00");
                }

            } else {
                seekDone = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardLayout.setVisibility(View.VISIBLE);
                backwardSeconds = backwardSeconds - 10;
                final long spos = playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                if (spos > 0) {
                    secForwardText.setText(timeFormatter.formatDuration(spos) + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    int progressBar = timeFormatter.progressPercent(spos, playerControl.getDuration());
                    seekBar.setProgress(progressBar);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(spos));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(spos));
                } else {
                    secForwardText.setText("0:00" + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (episodeListFocused && vodOrSeries.equals("series")) {
                return true;
            }
            // Pressing right clears any backward count.
            backwardSeconds = 0;
            seekForward = true;
            seekBackward = false;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Mirror of the left-key handling with +10 s steps. Targets past the duration preview
            // the end with the bar at 100.
            if (forwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;
                final long spos = playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                if (spos <= playerControl.getDuration()) {
                    secForwardText.setText(timeFormatter.formatDuration(spos) + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    int progressBar = timeFormatter.progressPercent(spos, playerControl.getDuration());
                    seekBar.setProgress(progressBar);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(spos));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(spos));
                } else {
                    secForwardText.setText(timeFormatter.formatDuration(playerControl.getDuration()) + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(playerControl.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(playerControl.getDuration()));
                }
            } else {
                seekDone = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                final long spos = playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                if (spos <= playerControl.getDuration()) {
                    secForwardText.setText(timeFormatter.formatDuration(spos) + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    int progressBar = timeFormatter.progressPercent(spos, playerControl.getDuration());
                    seekBar.setProgress(progressBar);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(spos));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(spos));
                } else {
                    secForwardText.setText(timeFormatter.formatDuration(playerControl.getDuration()) + " / " + timeFormatter.formatDuration(playerControl.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(playerControl.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(playerControl.getDuration()));
                }
            }
        }
        // Keys that do not return early, including center and the seek keys, still go to the base
        // handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center key is consumed on release; its action already ran in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionText != null) {
                videoWidth = width;
                videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoSurfaces();
                if ((this.visibleWidth != 0 && this.visibleHeight != 0)) {
                    resolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                } else {
                    resolutionText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            releasePlayer();
            new StopLogTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playChannel(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoMoviesMobilePlayerA", "onResume: exomovies player");
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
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
     * Second view-click entry point for play and pause.
     */
    public void playPause(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sizes the surface and its frame from the window size, the video's visible size and its
     * sample aspect ratio. For example, a 640x480 video in a 1920x1080 landscape window with mode
     * 0 gets ar 1.333 against dar 1.778, so dw = 1080 x 1.333 = 1440 and the frame is 1440x1080,
     * with bars left and right.
     */
    public final void updateVideoSurfaces() {
        if (mediaPlayer == null) {
            return;
        }
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            Log.e("ExoMoviesMobilePlayerA", "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(sw, sh);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        if (videoWidth * videoHeight != 0) {
            // With both layout params at MATCH_PARENT, libVLC's own aspect ratio and scale are
            // reset so that placement is done only through the layout params set below.
            if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                // We handle the placement of the video using Android View LayoutParams
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            }

            double dw = sw, dh = sh;
            final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // The decor view can still report the old orientation, so width and height are swapped
            // when they disagree with the configuration.
            if (sw > sh && isPortrait || sw < sh && !isPortrait) {
                dw = sh;
                dh = sw;
            }

            double ar, vw;

            // compute the aspect ratio
            if (sarDen == sarNum) {
                /* No indication about the density, assuming 1:1 */
                vw = visibleWidth;
                ar = visibleWidth / (double) visibleHeight;
            } else {
                /* Use the specified aspect ratio */
                vw = visibleWidth * (double) sarNum / sarDen;
                ar = vw / visibleHeight;
            }

            // compute the display aspect ratio
            double dar = dw / dh;

            // Each case shrinks one side of dw and dh to match ar. Mode 1 grows a side instead:
            // the same 640x480 in 1920x1080 gets dh = 1920/1.333 = 1440, and the frame crops the
            // overflow.
            switch (aspectMode) {
                case 0:
                    if (dar < ar) dh = dw / ar;
                    else dw = dh * ar;
                    break;
                case 1:
                    if (dar >= ar) dh = dw / ar; /* horizontal */
                    else dw = dh * ar;            /* vertical */
                    break;
                case 3:
                    ar = 16.0 / 9.0;
                    if (dar < ar) dh = dw / ar;
                    else dw = dh * ar;
                    break;
                case 4:
                    ar = 4.0 / 3.0;
                    if (dar < ar) dh = dw / ar;
                    else dw = dh * ar;
                    break;
                case 5:
                    dh = visibleHeight;
                    dw = vw;
                    break;
            }

            // set display size
            lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
            lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
            surfaceView.setLayoutParams(lp);

            // set frame size (crop if necessary)
            lp = surfaceFrame.getLayoutParams();
            lp.width = (int) Math.floor(dw);
            lp.height = (int) Math.floor(dh);
            surfaceFrame.setLayoutParams(lp);

            surfaceView.invalidate();
        } else {
            // Video size not known, revert to default
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            // With the size unknown, both views fill the window and libVLC itself applies the mode
            // through scale and aspect-ratio settings. Without a current video track, modes 1 and
            // 2 return early.
            if (aspectMode != 0) {
                if (aspectMode == 1 || aspectMode == 2) {

                    Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                    if (vtrack == null)
                        return;
                    final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                            || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                    if (aspectMode == 1) {
                        // Scale the video to fit the window
                        int vw = vtrack.width;
                        int vh = vtrack.height;

                        if (videoSwapped) {
                            int swap = vw;
                            vw = vh;
                            vh = swap;
                        }
                        if (vtrack.sarNum != vtrack.sarDen)
                            vw = vw * vtrack.sarNum / vtrack.sarDen;

                        // The scale fits the longer side. For example, 640x480 in a 1920x1080
                        // window has ar 1.333 ≤ dar 1.778, so scale = 1920 / 640 = 3.
                        float ar = vw / (float) vh;
                        float dar = sw / (float) sh;

                        float scale;
                        if (dar >= ar)
                            scale = sw / (float) vw; /* horizontal */
                        else
                            scale = sh / (float) vh; /* vertical */
                        mediaPlayer.setScale(scale);
                        mediaPlayer.setAspectRatio(null);
                    } else {
                        // Stretch to the window's aspect ratio
                        mediaPlayer.setScale(0);
                        // The window ratio is passed as "width:height", with the two values
                        // swapped for rotated tracks. For example, 1920x1080 gives "1920:1080".
                        mediaPlayer.setAspectRatio(!videoSwapped ? "" + sw + ":" + sh
                                : "" + sh + ":" + sw);
                    }
                } else if (aspectMode == 3) {
                    mediaPlayer.setAspectRatio("16:9");
                    mediaPlayer.setScale(0);
                } else if (aspectMode == 4) {
                    mediaPlayer.setAspectRatio("4:3");
                    mediaPlayer.setScale(0);
                } else if (aspectMode == 5) {
                    mediaPlayer.setAspectRatio(null);
                    mediaPlayer.setScale(1);
                }
            } else {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            }
        }
    }

    /**
     * Receives libVLC player events. The weakly held activity is used only as the Toast context;
     * every other branch uses the outer activity's members directly.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {

        public WeakReference<VlcMobileTvSeriesPlayerActivity> activityWeakReferenceMobile;

        public PlayerEventListener(VlcMobileTvSeriesPlayerActivity activity) {
            this.activityWeakReferenceMobile = new WeakReference<VlcMobileTvSeriesPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            VlcMobileTvSeriesPlayerActivity player = activityWeakReferenceMobile.get();
            switch (event.type) {
                // At the end of the stream the player is released and the resume record is
                // deleted.
                case MediaPlayer.Event.EndReached:
                    Log.d("ExoMoviesMobilePlayerA", "MediaPlayerEndReached");
                    releasePlayer();
                    removeRecent();
                    break;
                // On Playing, the resolution label is set from the current video track, or cleared
                // when there is none. Then the resume check runs, and firstLaunch limits it to the
                // first successful pass.
                case MediaPlayer.Event.Playing:
                    try {
                        Media.VideoTrack v = mediaPlayer.getCurrentVideoTrack();
                        if (v != null) {
                            int w = v.width;
                            int h = v.height;
                            resolutionText.setText(w + " x " + h);
                        } else
                            resolutionText.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        showResumeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: Opening ");
                    break;
                // Playback errors are shown as a long toast in the middle of the screen.
                case MediaPlayer.Event.EncounteredError:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: error");

                    Toast toast = Toast.makeText(player, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: Bufferig");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the title view of one recycled grid cell.
     */
    public class ViewHolder {
        public TextView title;
    }

    /**
     * Array adapter for the episode grid. It recycles cells through the ViewHolder kept in each
     * view's tag.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> names;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, int rId, List<String> objects) {
            super(context, rId, objects);
            names = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);
                holder.title = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);

            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell shows the seriesNames entry at its position.
            holder.title.setText("" + names.get(position).toString());
            return convertView;
        }
    }

    /**
     * Expects a String array of the VOD id and the URL, and passes them with the two ConfigHolder
     * values to StalkerProtocol.sendPlayLog off the main thread. The result is ignored.
     */
    public class FetchTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String[] strings = (String[]) objects;
            try {
                StalkerProtocol.sendPlayLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue, strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * Run from onPause with an empty Integer array. It sends StalkerProtocol.sendStopLog with the
     * ConfigHolder values and swallows any exception.
     */
    public class StopLogTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            Integer[] strings = (Integer[]) objects;
            try {
                StalkerProtocol.sendStopLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }
}
