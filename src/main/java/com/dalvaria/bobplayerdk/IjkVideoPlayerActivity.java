/*
 * Plays one stream URL taken from the launching intent in an IjkVideoView and drives its own
 * overlay instead of a visible MediaController: title, logo or live poster, a clock, a 0–100
 * progress bar and play/pause images. onCreate picks a layout by device type, binds views and
 * listeners, calls playUrl, and starts handler loops for the clock, the progress labels and hiding
 * the seek-bar indicator. D-pad left and right build up a pending seek in forwardSeekSeconds or
 * rewindSeekSeconds, shown as a preview, which seekApplier commits after a second with no presses.
 * onPrepared collects track info so the menu dialog can switch language by reloading the same URL
 * with savedPosition and restoreTrackPending set, and onPause/onResume stop and reload playback
 * around savedPosition.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.ui.AppConfig2;
import app.ui.ConfigHolder;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Video playback activity backed by IjkVideoView.
 */
public class IjkVideoPlayerActivity extends Activity
        implements IMediaPlayer.OnErrorListener,
                   IMediaPlayer.OnCompletionListener,
                   IMediaPlayer.OnPreparedListener {

    /**
     * Owns playback: every position, duration, seek, start and stop in this activity goes through
     * this view, with positions and durations in milliseconds.
     */
    public IjkVideoView videoView;

    /**
     * Created in onCreate before startProgressUpdates; progressUpdater, the seek-bar listener and
     * the key handlers all format through it, so it must exist before the first 500 ms tick.
     */
    public TimeFormatter timeFormatter;
    /**
     * Built once by playUrl with show() overridden to hide, so it never appears even if the player
     * asks to show it.
     */
    public MediaController mediaController;
    /**
     * Set by onError and cleared by each playUrl; onCompletion stops playback only while it is
     * false.
     */
    public boolean playbackError;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public IndicatorSeekBar progressBar;
    public ImageView playPauseImage;
    public TextView nameLabel;
    public TextView currentDurationLabel;
    public TextView totalDurationLabel;
    public TextView channelResolution;
    /**
     * Holds the "width * height" text written by onPrepared, for example "1280 * 720".
     */
    public String resolutionText;
    /**
     * Visible only while a D-pad seek is pending; onKeyDown uses its visibility to tell a new seek
     * session from a running one, and progressUpdater leaves the labels alone while it shows.
     */
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardLabel;
    public ImageView playButton;
    public LinearLayout vodLayout;
    public LinearLayout languageOption;
    public DisplayMetrics displayMetrics;
    /**
     * Read from a boolean resource; decides the layout, the window flags and whether
     * hideSystemBars does anything.
     */
    public boolean isTablet;
    public ImageView livePoster;
    public TextView dateTimeLabel;
    /**
     * Set first thing in onDestroy; clockUpdater and progressUpdater stop posting themselves once
     * it is true.
     */
    public boolean activityDestroyed;
    /**
     * Captured from the info callback in onPrepared; the track selection calls there need the
     * concrete IjkMediaPlayer type.
     */
    public IjkMediaPlayer mediaPlayer;

    /**
     * Playback position in milliseconds, saved by onPause and before a language switch, and sought
     * back to by onResume and onPrepared.
     */
    public int savedPosition;
    /**
     * Language names shown in the dialog, in the same order as the string keys of languageIndexes.
     */
    public ArrayList<String> languages = new ArrayList<>();
    /**
     * Maps a dialog row, as a decimal string, to that track's index in the player's track info
     * array; for tracks [video, audio, audio] of which the two audio ones are type 2, it holds
     * "0"→1 and "1"→2.
     */
    public HashMap<String, Integer> languageIndexes = new HashMap<>();
    /**
     * Set by the language dialog; while true, onPrepared seeks back to savedPosition and the info
     * callback selects restoreTrackIndex.
     */
    public boolean restoreTrackPending;
    public int restoreTrackIndex;
    public ImageView logoImage;
    public String streamUrl;
    /**
     * Main-thread handler shared by progressUpdater and hideControlsTask; cancelControlsHide can
     * remove only posts made through this instance, while the other loops post on new Handler
     * objects.
     */
    public Handler handler = new Handler();
    /**
     * Writes the time and date into dateTimeLabel every 20 seconds, posting itself on a fresh
     * Handler until the activity is destroyed; any exception is logged and ends the loop.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                // The formatters take the default locale, so day and month names follow the locale
                // wrapped in attachBaseContext.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeLabel != null) {
                    dateTimeLabel.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                }
                if (!activityDestroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Orin", "Exception in setTime");
            }
        }
    };
    /**
     * elapsedRealtime in milliseconds of the last left or right press; presses closer than
     * keyRepeatWindow (500 ms) count as one run of repeats.
     */
    public long lastKeyTime = 0;
    public long keyRepeatWindow = 500;
    /**
     * Seconds added per press; forwardStep and rewindStep are reset to 10 whenever a press falls
     * outside the repeat window.
     */
    public int forwardStep = 10;
    public int rewindStep = 10;
    /**
     * Number of presses in the current repeat run; it picks the step size and is reset to 0 when
     * the window lapses.
     */
    public int keyPressCount = 0;
    public String currentTimeText = "";
    public String totalTimeText = "";
    /**
     * Every 500 ms copies position and duration from the view into the labels and the bar,
     * skipping that while the seek preview is shown so the preview numbers are not overwritten.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = videoView.getDuration();
                    long currentPosition = videoView.getCurrentPosition();

                    // A negative duration (for example before preparation or on a live stream) is
                    // shown as zero instead.
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentTimeText = timeFormatter.formatDuration(currentPosition);
                    totalTimeText = timeFormatter.formatDuration(totalDuration);

                    totalDurationLabel.setText("" + totalTimeText);
                    // A position beyond the duration shows the total in the current label, so the
                    // current time never reads past the end.
                    if (currentPosition > totalDuration) {
                        currentDurationLabel.setText("" + totalTimeText);
                    } else {
                        currentDurationLabel.setText("" + currentTimeText);
                    }

                    // The result goes straight into the bar, whose max is set to 100 in onCreate.
                    int progress = timeFormatter.progressPercent(currentPosition, totalDuration);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }

                if (!activityDestroyed) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts runs of hideIndicatorTask; onCreate resets it to 0 before the first post.
     */
    public int hideIndicatorCount = 0;
    /**
     * Hides the seek bar's floating indicator and repeats every 50 ms while the count is below 5;
     * starting from 0 it runs six times, at about 100, 150, 200, 250, 300 and 350 ms after
     * onCreate.
     */
    public Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideIndicatorCount < 5) {
                new Handler().postDelayed(hideIndicatorTask, 50);
            }
            hideIndicatorCount++;
        }
    };
    /**
     * Cleared when a new seek session opens and set when seekApplier commits; the 100 ms polling
     * continues only while it is false.
     */
    public boolean seekStarted = false;
    // Applies the accumulated seek once no seek key was pressed for a second.
    public Runnable seekApplier = new Runnable() {
        @Override
        public void run() {
            try {
                // Every left or right press refreshes lastSeekTime, so the seek is applied only
                // after 1000 ms without a press; until then the task checks again every 100 ms.
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
                    seekStarted = true;
                    // When secForwardLabel is missing nothing is applied and the task does not
                    // reschedule.
                    if (secForwardLabel != null) {
                        if (seekingForward && videoView != null) {
                            int currentPosition = videoView.getCurrentPosition();
                            // The total is converted from seconds to milliseconds and clamped to
                            // the end; at position 60000 with 30 seconds pending the target is
                            // 90000, and if that passes the duration the seek goes to the
                            // duration.
                            if (forwardSeekSeconds * 1000 + currentPosition <= videoView.getDuration()) {
                                // The field itself is overwritten with the millisecond value; it
                                // is cleared a few lines below, so the next session starts from 0
                                // again.
                                forwardSeekSeconds = forwardSeekSeconds * 1000;
                                videoView.seekTo(currentPosition + forwardSeekSeconds);
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (seekingBackward && videoView != null) {
                            int currentPosition = videoView.getCurrentPosition();
                            // rewindSeekSeconds is negative, so this adds it; at position 15000
                            // with -20 pending the sum is -5000, below 0, so the seek goes to 0.
                            if (rewindSeekSeconds * 1000 + currentPosition >= 0) {
                                rewindSeekSeconds = rewindSeekSeconds * 1000;
                                videoView.seekTo(currentPosition + rewindSeekSeconds);
                            } else {
                                videoView.seekTo(0);
                            }
                        }
                        // Clearing the totals and both direction flags, then hiding the preview
                        // layout, ends the session and lets progressUpdater refresh the labels
                        // again.
                        forwardSeekSeconds = 0;
                        rewindSeekSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // The controls are shown again after the seek and the 5-second hide
                        // countdown restarts.
                        showControls();
                        scheduleControlsHide();
                    }
                } else if (!seekStarted) {
                    new Handler().postDelayed(seekApplier, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * uptimeMillis of the most recent seek press; compared against the clock in seekApplier.
     */
    public long lastSeekTime;
    /**
     * Seconds of pending forward seek, always 0 or positive; rewindSeekSeconds holds the pending
     * backward seek as 0 or a negative number.
     */
    public int forwardSeekSeconds;
    public boolean seekingForward;
    public int rewindSeekSeconds;
    public boolean seekingBackward;
    /**
     * Posted 5 seconds after controls are shown or after any user interaction, through the shared
     * handler.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    public IjkVideoPlayerActivity() {
        new Runnable() {
            @Override
            public void run() {
                playUrl(streamUrl, false);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // TV detection wins over the tablet flag: a TV gets the TV layout, otherwise tablets get
        // the tablet layout and other devices the mobile one.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        int layoutRes = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_ijk_video_player_tv
                : (isTablet ? R.layout.activity_ijk_video_player : R.layout.activity_mobile_ijk_video_player);
        setContentView(layoutRes);

        // Tablets also hide the action bar and system bars; both branches keep the screen on and
        // go fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemBars();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = (TextView) findViewById(R.id.sec_forward);

        channelResolution = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        forwardSeekSeconds = 0;
        rewindSeekSeconds = 0;
        seekingForward = false;
        seekingBackward = false;

        // Resets two shared counters in AppConfig2 to 0 each time the player opens.
        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;

        videoView = (IjkVideoView) findViewById(R.id.movie);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Size comes from HomeActivity's stored screen dimensions times the display density; a
        // stored width of 960 at density 2.0 gives 1920 pixels.
        layoutParams.width = (int) (HomeActivity.screenWidth * displayMetrics.density);
        layoutParams.height = (int) (HomeActivity.screenHeight * displayMetrics.density);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);

        // No controller is attached to the view, so the custom overlay layouts are the only
        // controls.
        videoView.setMediaController(null);
        // This activity handles the view's error, completion and prepared events itself, which
        // feed playbackError, stopping and starting.
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();

        // These listeners re-hide the system bars on each key, touch or visibility change and
        // return false, so the events still reach their normal handlers.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                hideSystemBars();
                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSystemBars();
                return false;
            }
        });

        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemBars();
            }
        });

        // Writes the clock once now and starts clockUpdater 20 seconds later; a missing label only
        // logs the exception.
        try {
            dateTimeLabel = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeLabel.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logoImage = (ImageView) findViewById(R.id.player_vod_logo);
        nameLabel = (TextView) findViewById(R.id.player_vod_name);

        try {
            // The stream URL comes from the "url" extra; if the intent has no extras, the
            // exception is caught and streamUrl stays null.
            streamUrl = getIntent().getStringExtra("url");
            if (getIntent().getExtras().containsKey("name")) {
                nameLabel.setText(getIntent().getStringExtra("name"));
                getIntent().getStringExtra("name");
            } else {
                nameLabel.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The mere presence of an "isTv" extra selects the live look: a poster loaded from
            // "logo" in place of the VOD title block.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logoUrl = getIntent().getExtras().getString("logo");
                RequestBuilder<Drawable> request = (RequestBuilder) Glide.with(IjkVideoPlayerActivity.this)
                        .load(logoUrl).placeholder(R.drawable.placefinal);
                request.into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                // Without a "logo" extra the VOD logo shows the placeholder image itself.
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    RequestBuilder<Drawable> request = (RequestBuilder) Glide.with(IjkVideoPlayerActivity.this)
                            .load(logoUrl).placeholder(R.drawable.placeholderblue1);
                    request.into(logoImage);
                } else {
                    Glide.with(IjkVideoPlayerActivity.this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1))
                            .into(logoImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the indicator-hiding loop 100 ms after creation, with its counter reset first.
        hideIndicatorCount = 0;
        new Handler().postDelayed(hideIndicatorTask, 100);
        // One second in, the sample image in the layout is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sampleImage = (ImageView) findViewById(R.id.sample100_img);
                sampleImage.setVisibility(View.GONE);
            }
        }, 1000);

        timeFormatter = new TimeFormatter();
        // Loading starts here; playback begins later in onPrepared.
        playUrl(streamUrl, true);
        // The bar runs from 0 to 100, matching the percentages that progressUpdater and the key
        // handlers write into it.
        progressBar.setProgress(0.0f);
        progressBar.setMax(100.0f);
        startProgressUpdates();
        scheduleControlsHide();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams event) {
                // Only user drags seek; programmatic setProgress calls from the update loop and
                // key handlers are ignored here.
                if (!event.fromUser) {
                    return;
                }
                long duration = videoView.getDuration();
                Log.d("IjkVideoPlayerActivity", "onProgressChanged: " + event.progress);
                // Turns the bar value, plus one, into a millisecond position within the duration
                // through the formatter, then seeks there and refreshes both labels right away.
                int seekPosition = timeFormatter.scaleByPercent(event.progress + 1, duration);
                videoView.seekTo(seekPosition);
                long newDuration = videoView.getDuration();
                long currentPosition = videoView.getCurrentPosition();

                totalDurationLabel.setText("" + timeFormatter.formatDuration(newDuration));
                if (currentPosition > newDuration) {
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(newDuration));
                } else {
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(currentPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // When the decor reports that either of the two checked flag bits is cleared, the bars are
        // hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & 4) == 0 || (visibility & 2) == 0) {
                    hideSystemBars();
                }
            }
        });

        // The bar, and on TV or tablet the play, pause and language images as well, are kept out
        // of focus so D-pad presses do not move focus onto them.
        progressBar.setFocusable(false);
        languageOption = (LinearLayout) findViewById(R.id.language_option);
        UiModeManager uiModeManager2 = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager2, displayMetrics.densityDpi) || isTablet) {
            playPauseImage.setFocusable(false);
            languageOption.setFocusable(false);
            playButton.setFocusable(false);
        }
    }

    /**
     * Only tablets hide the system UI; on other devices this does nothing.
     */
    public void hideSystemBars() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Clears playbackError, builds fixed User-Agent and X-User-Agent headers, creates the
     * always-hidden controller once, and hands the URI and headers to the view; keepAlive is only
     * logged.
     */
    public void playUrl(String url, boolean keepAlive) {
        try {
            Log.d("IjkVideoPlayerActivity", "playChannel: " + keepAlive);
            playbackError = false;
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            if (mediaController == null) {
                mediaController = new MediaController(this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mediaController.hide();
            }
            videoView.setVideoURI(Uri.parse(url), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before any resources or strings are
        // resolved.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Pausing sets the start image and shows the upper and control layouts; resuming sets the
     * pause image and hides both, so the overlay is visible only while paused.
     */
    public void togglePlayPause() {
        RelativeLayout overlayLayout;
        int visibility;
        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            overlayLayout = upperLayout;
            visibility = View.VISIBLE;
        } else {
            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            overlayLayout = upperLayout;
            visibility = View.GONE;
        }
        overlayLayout.setVisibility(visibility);
        controlsLayout.setVisibility(visibility);
    }

    /**
     * View-argument handler that toggles play and pause, logging any exception.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the collected language names in a dialog; picking one saves the position, marks a
     * pending track restore and reloads the same URL, after which onPrepared seeks back and the
     * info callback selects the chosen track.
     */
    public final void showLanguageDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View contentView = getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            ListView listView = (ListView) contentView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(contentView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If no tracks were collected, the list is empty and the dialog has nothing to pick.
            listView.setAdapter(new EpisodeAdapter(this, R.layout.series_episode_listitems, languages));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        savedPosition = videoView.getCurrentPosition();
                        restoreTrackPending = true;
                        // The row position is looked up as a string key in languageIndexes to get
                        // the player's track index.
                        restoreTrackIndex = languageIndexes.get(String.valueOf(position));
                        videoView.stopPlayback();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        // Reloading the URL prepares the stream again, which runs onPrepared and
                        // its info callback with restoreTrackPending set.
                        videoView.setVideoURI(Uri.parse(streamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes even when the reload threw.
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the controls are GONE, then gives focus to the progress bar.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    public void scheduleControlsHide() {
        // Each call posts another hide; onUserInteraction removes earlier posts first so the
        // 5-second delay counts from the latest input.
        handler.postDelayed(hideControlsTask, 5000);
    }

    public void cancelControlsHide() {
        handler.removeCallbacks(hideControlsTask);
    }

    public void startProgressUpdates() {
        // First tick of progressUpdater, which then posts itself every 500 ms.
        handler.postDelayed(progressUpdater, 500);
    }

    public void languageOptions(View view) {
        try {
            showLanguageDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At the end of the stream, playback is stopped only when no error was recorded since the last
     * playUrl.
     */
    @Override
    public void onCompletion(IMediaPlayer player) {
        hideSystemBars();
        try {
            if (!playbackError) {
                playbackError = false;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before stopping so the clock and progress loops stop posting themselves.
        activityDestroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Records the error so onCompletion will not stop playback, and re-hides the system bars.
     */
    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        Log.d("IjkVideoPlayerActivity", "onError: " + videoView.getCurrentPosition());
        playbackError = true;
        hideSystemBars();
        return false;
    }

    /**
     * Back hides visible controls and is consumed; menu opens the language dialog; up and down
     * show the controls; centre toggles playback; left and right build a seek preview. Every case
     * except the consumed back and menu also passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sampleImage = (ImageView) findViewById(R.id.sample100_img);
                sampleImage.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showLanguageDialog();
            hideSystemBars();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("IjkVideoPlayerActivity", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Pressing left discards any pending forward amount and switches the direction to
            // backward.
            forwardSeekSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Repeated presses within the repeat window grow the seek step.
            if (SystemClock.elapsedRealtime() - lastKeyTime < keyRepeatWindow) {
                // Presses closer than 500 ms count up; the first six rapid presses step 10 seconds
                // and the seventh, with the count at 6, steps 30.
                if (keyPressCount >= 0 && keyPressCount <= 5) {
                    rewindStep = 10;
                } else if (keyPressCount >= 5 && keyPressCount <= 10) {
                    rewindStep = 30;
                } else if (keyPressCount >= 15 && keyPressCount <= 20) {
                    rewindStep = 60;
                } else {
                    rewindStep = 120;
                }
            } else {
                // A press after a pause of 500 ms or more starts a new run with a 10-second step.
                rewindStep = 10;
                keyPressCount = 0;
            }

            keyPressCount++;
            lastKeyTime = SystemClock.elapsedRealtime();

            // While the preview is already showing, a press only extends the total and refreshes
            // the preview; otherwise it opens a session by starting seekApplier's polling and
            // showing the preview layout.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                rewindSeekSeconds -= rewindStep;

                // With position 50000 and two 10-second presses the total is -20, giving a target
                // of 50000 - 20000 = 30000 ms.
                long targetTime = (long) videoView.getCurrentPosition() + rewindSeekSeconds * 1000;
                if (targetTime > 0) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(targetTime) + " / " + timeFormatter.formatDuration(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(targetTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(targetTime));
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(targetTime));
                } else {
                    secForwardLabel.setText("0:00 / " + timeFormatter.formatDuration(videoView.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentDurationLabel.setText("0:00");
                }
            } else {
                seekStarted = false;
                new Handler().postDelayed(seekApplier, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                rewindSeekSeconds -= rewindStep;

                long targetTime = (long) videoView.getCurrentPosition() + rewindSeekSeconds * 1000;
                if (targetTime > 0) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(targetTime) + " / " + timeFormatter.formatDuration(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(targetTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(targetTime));
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(targetTime));
                } else {
                    secForwardLabel.setText("0:00 / " + timeFormatter.formatDuration(videoView.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    currentDurationLabel.setText("0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Mirror of the left case: any pending backward amount is dropped and the direction
            // becomes forward.
            rewindSeekSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Repeated presses within the repeat window grow the seek step.
            if (SystemClock.elapsedRealtime() - lastKeyTime < keyRepeatWindow) {
                if (keyPressCount >= 0 && keyPressCount <= 5) {
                    forwardStep = 10;
                } else if (keyPressCount >= 5 && keyPressCount <= 10) {
                    forwardStep = 30;
                } else if (keyPressCount >= 15 && keyPressCount <= 20) {
                    forwardStep = 60;
                } else {
                    forwardStep = 120;
                }
            } else {
                forwardStep = 10;
                keyPressCount = 0;
            }

            keyPressCount++;
            lastKeyTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                forwardSeekSeconds += forwardStep;

                // With position 50000 and three 10-second presses the target is 50000 + 30000 =
                // 80000 ms.
                long targetTime = (long) videoView.getCurrentPosition() + forwardSeekSeconds * 1000;
                if (targetTime <= videoView.getDuration()) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(targetTime) + " / " + timeFormatter.formatDuration(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(targetTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(targetTime));
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(targetTime));
                } else {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration()) + " / " + timeFormatter.formatDuration(videoView.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(videoView.getDuration()));
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration()));
                }
            } else {
                seekStarted = false;
                new Handler().postDelayed(seekApplier, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                forwardSeekSeconds += forwardStep;

                long targetTime = (long) videoView.getCurrentPosition() + forwardSeekSeconds * 1000;
                if (targetTime <= videoView.getDuration()) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(targetTime) + " / " + timeFormatter.formatDuration(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(targetTime, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(targetTime));
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(targetTime));
                } else {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration()) + " / " + timeFormatter.formatDuration(videoView.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(videoView.getDuration()));
                    currentDurationLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration()));
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The centre key is consumed on release; its action already happened in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("IjkVideoPlayerActivity", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * True only after onPause stopped a live view; onResume reloads only when it is set.
     */
    private boolean stoppedOnPause;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stream and asks for the saved position straight after the new URI is set.
        if (stoppedOnPause) {
            stoppedOnPause = false;
            playUrl(streamUrl, false);
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position and stops playback on every pause, then runs ReleaseTask in the
        // background.
        try {
            Log.d("IjkVideoPlayerActivity", "onPause: called");
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                videoView.stopPlayback();
                stoppedOnPause = true;
            }
            new ReleaseTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        hideSystemBars();
        try {
            if (channelResolution != null) {
                // Shows the stream's pixel size, for example "1920 * 1080".
                resolutionText = player.getVideoWidth() + " * " + player.getVideoHeight();
                channelResolution.setText(resolutionText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The info listener is attached to this player on each preparation, so a reload installs
        // it again.
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                // For info code 3 the language list is rebuilt from the player's track info.
                if (what == 3) {
                    mediaPlayer = (IjkMediaPlayer) player;
                    IjkTrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
                    languages.clear();
                    languageIndexes.clear();
                    Log.d("IjkVideoPlayerActivity", "onInfoooo: " + trackInfos.length);
                    for (int i = 0; i < trackInfos.length; i++) {
                        Log.d("IjkVideoPlayerActivity", "onInfo inside: "
                                + trackInfos[i].getLanguage() + " "
                                + trackInfos[i].getTrackType() + " "
                                + trackInfos[i].getInfoInline());
                        // Only tracks whose type is 2 are listed, and each list position is mapped
                        // to its index in the full track array.
                        if (trackInfos[i].getTrackType() == 2) {
                            languages.add(trackInfos[i].getLanguage());
                            languageIndexes.put(String.valueOf(languages.size() - 1), i);
                        }
                    }
                    if (restoreTrackPending) {
                        Log.d("IjkVideoPlayerActivity", "onPrepared: on info"
                                + restoreTrackIndex + " "
                                + mediaPlayer.getSelectedTrack(2));
                        // When a restore is pending, the currently selected type-2 track is
                        // deselected and the saved index is selected.
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.selectTrack(restoreTrackIndex);
                    }
                }
                // Returns true for every info code.
                return true;
            }
        });

        Log.d("IjkVideoPlayerActivity", "onPrepared: " + savedPosition + " " + videoView.getDuration());
        // After a language switch with, say, savedPosition 120000 and duration 3600000, playback
        // starts and seeks to 120000; otherwise it just starts.
        if (savedPosition <= videoView.getDuration() && restoreTrackPending) {
            videoView.start();
            videoView.seekTo(savedPosition);
        } else {
            videoView.start();
        }
        // Starts the 5-second countdown that hides the controls once playback begins.
        scheduleControlsHide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger-down shows the controls and restarts their hide countdown; the event is still
        // passed to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelControlsHide();
        scheduleControlsHide();
    }

    /**
     * Second View-argument handler that toggles play and pause, logging any exception.
     */
    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls StalkerProtocol.sendStopLog with two values from ConfigHolder off the main thread;
     * both paths return an empty string and nothing is done with the result.
     */
    public class ReleaseTask extends AsyncTask<Integer, Integer, String> {
        @Override
        public String doInBackground(Integer... params) {
            try {
                StalkerProtocol.sendStopLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue);
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Adapter for the language dialog that shows each string in one text view, reusing recycled
     * rows through a ViewHolder stored in the row's tag.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A new row is inflated and its text view cached only when there is no recycled view;
            // otherwise the cached holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.series_episode_listitems, null);
                holder.titleText = (TextView) view.findViewById(R.id.tvtext_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.titleText.setText(items.get(position).toString());
            return view;
        }
    }

    /**
     * Caches a row's text view so reused rows skip findViewById; its private constructor is still
     * reachable from the enclosing activity.
     */
    public class ViewHolder {
        public TextView titleText;

        private ViewHolder() {
        }
    }
}
