/*
 * Full-screen player that plays one stream URL taken from its launching intent in an IjkVideoView
 * and keeps a saved playback position for each title. onCreate reads the intent extras, sizes the
 * video view, starts loading through playChannel, then starts the 500 ms progress loop and the 5 s
 * auto-hide of the controls. The player then calls back into onPrepared, onCompletion and onError.
 * onPrepared starts playback and, on the first prepare only, offers a resume dialog when the
 * shared RecentDb holds a time for the channel name; once video rendering starts it also collects
 * the audio tracks for the language dialog. D-pad left and right build up a pending seek in
 * ten-second steps that seekRunnable applies after a second without arrow presses, and back saves
 * or deletes the stored position before leaving.
 */
package com.dalvaria.bobplayerdk;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.RecentDb;
import app.ui.AppConfig2;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;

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
 * Registers itself on the video view as the error, completion and prepared listener, so the
 * player's events arrive in onError, onCompletion and onPrepared below.
 */
public class IjkMoviesMobilePlayerActivity extends Activity implements IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener {
    /**
     * Channel name captured on the first prepare; the resume dialog's start-over button deletes
     * the stored entry under this key.
     */
    public String lastChannel;
    /**
     * Set by onError and cleared by playChannel; onCompletion deletes the resume entry only while
     * this is false, so a stream that failed keeps its saved position.
     */
    public boolean playbackError;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public TextView nameLabel;
    /**
     * Language of each audio track, in the order the tracks appear in the player's track array;
     * the language dialog lists these rows.
     */
    public ArrayList<String> trackLanguages = new ArrayList();
    /**
     * Maps a row index of trackLanguages, stored as a string, to that track's index in the
     * player's full track array, which also holds non-audio tracks. Example: tracks [video, audio
     * en, audio de] give {"0" to 1, "1" to 2}.
     */
    public HashMap<String, Integer> trackIndexes = new HashMap();
    public IjkMediaPlayer mediaPlayer;
    /**
     * Full-array index of the audio track picked in the language dialog; it is selected again
     * after the stream reloads.
     */
    public int selectedTrack;
    /**
     * Set only by the language dialog. It tells onPrepared to seek back to savedPosition and tells
     * the info listener to switch to selectedTrack.
     */
    public boolean resumeFromSaved;
    /**
     * Position in milliseconds captured by onPause or by a language change, used to return to the
     * same point after a reload.
     */
    public int savedPosition;
    public boolean isTablet;
    public TimeFormatter timeFormatter;
    /**
     * Main-thread handler shared by the progress loop and the controls auto-hide, so
     * cancelHideControls can remove a pending hide posted through it.
     */
    public Handler handler = new Handler();
    public IjkVideoView videoView;
    public ImageView playButton;
    public TextView currentTimeLabel;
    public TextView totalTimeLabel;
    public IndicatorSeekBar seekBar;
    public ImageView playPauseImage;
    public String channelName;
    /**
     * Set on the final back press and in onDestroy; the clock and progress runnables stop
     * re-posting themselves once it is true.
     */
    public boolean activityClosed;
    public MediaController mediaController;
    public String url;
    public String vodOrSeries;
    /**
     * Refreshes the clock label with the time and the long date, then posts itself again every 20
     * seconds until the activity is closed.
     */
    public Runnable dateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat S = new SimpleDateFormat("HH:mm");
                SimpleDateFormat T = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeLabel != null)
                    dateTimeLabel.setText(S.format(cal.getTime()) + " | " + T.format(cal.getTime()));
                if (!activityClosed)
                    new Handler().postDelayed(dateRunnable, 20000);
            } catch (Exception e) {
                Log.d("Arlo", "Exception in setTime");

            }

        }
    };

    /**
     * Last formatted position and duration; the seek bar's indicator text reuses the position
     * string.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";
    public String resolutionText;
    /**
     * Every 500 ms copies the player's position and duration into the time labels and the seek
     * bar, and records the last non-zero position. While the seek overlay is visible it skips the
     * refresh so the preview values set by the arrow keys stay on screen, but it still re-posts
     * itself.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    long total = videoView.getDuration();
                    long position = videoView.getCurrentPosition();

                    // A live or not yet prepared stream can report a negative duration; it is
                    // treated as zero so the total label and the percentage stay in range.
                    if (videoView.getDuration() < 0)
                        total = 0;

                    currentTimeText = timeFormatter.formatDuration(position);
                    totalTimeText = timeFormatter.formatDuration(total);
                    totalTimeLabel.setText("" + totalTimeText);
                    // Position can run past the reported duration near the end; the total is shown
                    // instead, so the current label never shows more than the total.
                    if (position > total) {
                        currentTimeLabel.setText("" + totalTimeText);
                    } else
                        currentTimeLabel.setText("" + currentTimeText);
                    try {
                        // A zero reading, as right after a reload, is not stored, so lastPosition
                        // keeps the last real position.
                        if (videoView.getCurrentPosition() != 0)
                            lastPosition = videoView.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The result goes into a bar whose maximum onCreate sets to 100.
                    int scaled = timeFormatter.progressPercent(position, total);

                    seekBar.setProgress(scaled);
                    // The indicator text is the bar's progress placeholder followed by the current
                    // time.
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }

                if (!activityClosed) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts runs of hideSeekRunnable; onCreate resets it to 0 before the first post.
     */
    public int hideSeekCounter = 0;
    /**
     * Hides the seek bar's floating indicator and posts itself again after 50 ms while the counter
     * is below 5. With the counter at 0 through 5 it runs six times in all, covering about 250 ms
     * after the first run.
     */
    public Runnable hideSeekRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideSeekCounter < 5)
                new Handler().postDelayed(hideSeekRunnable, 50);
            hideSeekCounter++;
        }
    };
    /**
     * Reloads the current url through playChannel with first set to false.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            playChannel(url, false);
        }
    };
    /**
     * Pending forward offset in seconds, raised by 10 for each D-pad right press; seekRunnable
     * turns it into milliseconds when it applies it and then resets it to 0.
     */
    public int forwardSeconds;
    /**
     * Pending backward offset, kept negative: each D-pad left press subtracts 10, so three presses
     * give -30.
     */
    public int backwardSeconds;
    /**
     * Direction of the pending seek. Each arrow key sets its own flag and clears the other, so
     * only one direction is applied.
     */
    public boolean seekingForward;
    public boolean seekingBackward;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardLabel;
    /**
     * Uptime of the last arrow key press; seekRunnable waits until this is more than 1000 ms old.
     */
    public long lastInteractionTime;
    /**
     * Cleared when a new seek sequence starts and set once the seek is applied, which stops
     * seekRunnable from polling again.
     */
    public boolean seekDone = false;
    // Applies the accumulated seek once the arrow keys have been idle for a second
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms. Each arrow press resets lastInteractionTime, so presses less
                // than a second apart extend the wait and their steps add up.
                if (SystemClock.uptimeMillis() - lastInteractionTime > 1000) {
                    seekDone = true;
                    if (secForwardLabel != null) {
                        if (seekingForward && videoView != null) {
                            int position = videoView.getCurrentPosition();
                            // Example: position 50000 ms with forwardSeconds 30 gives a target of
                            // 80000 ms when that fits in the duration; otherwise the seek goes to
                            // the end.
                            if (position + forwardSeconds * 1000 <= videoView.getDuration()) {
                                forwardSeconds = forwardSeconds * 1000;
                                videoView.seekTo(position + forwardSeconds);
                            } else
                                videoView.seekTo(videoView.getDuration());
                        }
                        if (seekingBackward && videoView != null) {
                            int position = videoView.getCurrentPosition();
                            // backwardSeconds is negative, so the sum moves back, and a target
                            // below zero goes to the start. Example: position 25000 ms with -30
                            // gives -5000, so the seek goes to 0.
                            if (position + backwardSeconds * 1000 >= 0) {
                                backwardSeconds = backwardSeconds * 1000;
                                videoView.seekTo(position + backwardSeconds);
                            } else
                                videoView.seekTo(0);
                        }

                        // The pending state is reset so the next press starts a new sequence from
                        // the new position.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (seekBar != null) {
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // After the overlay closes the controls are shown again and the usual 5 s
                        // auto-hide is queued.
                        showControls();
                        scheduleHideControls();
                    }
                } else if (!seekDone) {
                    // Polling continues only while this sequence has not been applied.
                    new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True until the first onPrepared. Only that call checks for a saved resume time, so reloads
     * from onResume or from a language change do not ask again.
     */
    public boolean firstPlay;
    /**
     * Last non-zero position seen by the progress loop.
     */
    public long lastPosition;

    /**
     * Hides only the bottom controls bar; the upper layout keeps its visibility.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Together with vodOrSeries equal to "series", this makes the left and right arrow keys do
     * nothing.
     */
    public boolean isSeries;

    /**
     * Display height rounded to 1080 for values from 1001 to 1399 or to 720 for values from 651 to
     * 799; other heights stay as read. The field is static, so the value from the last created
     * instance wins.
     */
    public static int screenHeight;
    public static int screenWidth;
    public TextView dateTimeLabel;
    public ImageView logoImage;
    /**
     * Episode position from the intent extra; here it is only logged.
     */
    public int epPos;
    public LinearLayout vodLayout;
    public ImageView livePoster;
    public TextView resolutionLabel;
    /**
     * Shared across instances and created on the first onCreate only. Entries are keyed by channel
     * name and hold the position in milliseconds as text.
     */
    public static RecentDb resumeStore;
    /**
     * True when onPause stopped playback; it tells onResume to reload the stream and seek back.
     */
    private boolean stoppedOnPause;

    /**
     * Sets up the window and views, reads the intent, then starts loading. timeFormatter is
     * created before the progress loop starts, because the loop reads it on every tick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ijk_movies_mobile_player);

        // Tablets, flagged by a resource value, also hide the action bar and the system UI. Both
        // kinds of device keep the screen on and go full screen.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        seekBar = findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        vodLayout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        firstPlay = true;
        isSeries = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Example: a reported 1200 becomes 1080, 700 becomes 720, and 1600 stays 1600.
        if (screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800)
            screenHeight = 720;
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        // Example: a reported 1900 becomes 1920, 1300 becomes 1280, and 2400 stays 2400.
        if (screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350)
            screenWidth = 1280;
        // Resets two shared counters in AppConfig2 each time the player is created.
        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;


        videoView = findViewById(R.id.movie);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The size comes from HomeActivity's static screen dimensions multiplied by the display
        // density; the margins are zeroed so the view starts at the top-left corner.
        layoutParams.width = (int) (HomeActivity.screenWidth * displayMetrics.density);
        layoutParams.height = (int) (HomeActivity.screenHeight * displayMetrics.density);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);

        // No media controller is attached to the view; this activity draws its own controls and
        // receives the player's events itself.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        videoView.requestFocus();

        // The clock is shown at once, then dateRunnable refreshes it every 20 s.
        try {
            dateTimeLabel = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat S = new SimpleDateFormat("HH:mm");
            SimpleDateFormat T = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeLabel.setText(S.format(cal.getTime()) + " | " + T.format(cal.getTime()));
            new Handler().postDelayed(dateRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resumeStore == null)
            resumeStore = new RecentDb(this);
        GridView seasonGrid = findViewById(R.id.series_episodes_gridview);

        // Of these extras only epPos is kept. If getExtras() returns null, the catch ends the
        // block.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId"))
                getIntent().getExtras().getString("vivaCatId");
            if (getIntent().getExtras().containsKey("vivaChId"))
                getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd"))
                getIntent().getExtras().getString("cmd");
            if (getIntent().getExtras().containsKey("epPos"))
                epPos = getIntent().getExtras().getInt("epPos");
            if (getIntent().getExtras().containsKey("seasonNo"))
                getIntent().getExtras().getInt("seasonNo");
            if (getIntent().getExtras().containsKey("seasonNameNumberIs"))
                getIntent().getExtras().getString("seasonNameNumberIs");
            getIntent().getExtras().containsKey("series");
            if (getIntent().getExtras().containsKey("isM3uSeries"))
                getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoImage = findViewById(R.id.player_vod_logo);

        nameLabel = findViewById(R.id.player_vod_name);

        // url is passed to playChannel here and reused for every later reload.
        url = getIntent().getStringExtra("url");

        getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // channelName is the key used for the saved resume position.
        if (getIntent().getExtras().containsKey("name"))
            channelName = getIntent().getStringExtra("name");
        else
            channelName = "";
        // orgName is only shown on screen; the resume key comes from the name extra.
        if (getIntent().getExtras().containsKey("orgName")) {
            nameLabel.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
        } else
            nameLabel.setText("");
        // Defaults to "vod" when the extra is absent.
        if (getIntent().getExtras().containsKey("vodOrSeries"))
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        else
            vodOrSeries = "vod";
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + epPos);
        try {

            // An isTv extra with any value switches to the live layout: a poster loaded from the
            // logo URL replaces the VOD info block.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logo = getIntent().getExtras().getString("logo");
                Glide.with(this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);

            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> t;
                // Without a logo extra, the placeholder drawable itself is loaded into the logo
                // view.
                if (getIntent().getExtras().containsKey("logo")) {
                    String logo = getIntent().getExtras().getString("logo");
                    t = Glide.with(this)
                            .load(logo)
                            .placeholder(R.drawable.placeholderblue1);
                } else
                    t = Glide.with(this).load(R.drawable.placeholderblue1);
                t.into(logoImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starts the six-run sequence that hides the indicator, 100 ms after creation.
        hideSeekCounter = 0;
        new Handler().postDelayed(hideSeekRunnable, 100);

        // Hides a preview image one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        timeFormatter = new TimeFormatter();

        // The first flag is only logged by playChannel; the first-play resume check is driven by
        // firstPlay in onPrepared.
        playChannel(url, true);

        seekBar.setProgress(0);
        // Every setProgress call in this class works on this 0 to 100 scale.
        seekBar.setMax(100);

        startProgressUpdates();
        scheduleHideControls();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar t) {

            }

            @Override
            public void onSeeking(SeekParams e) {
                // Only changes made by the user move the player.
                if (e.fromUser) {
                    long duration = videoView.getDuration();

                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + e.progress);
                    // Progress plus one is turned back into a position within the duration, and
                    // the player seeks there.
                    int scaled = timeFormatter.scaleByPercent(e.progress + 1, duration);

                    videoView.seekTo(scaled);

                    // The labels are updated at once instead of waiting for the next 500 ms tick.
                    long total = videoView.getDuration();

                    long position = videoView.getCurrentPosition();

                    totalTimeLabel.setText("" + timeFormatter.formatDuration(total));

                    if (position > total) {
                        currentTimeLabel.setText("" + timeFormatter.formatDuration(total));
                    } else
                        currentTimeLabel.setText("" + timeFormatter.formatDuration(position));

                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar t) {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            //visible
                        }
                    }
                });

        // The seek bar cannot take focus, so D-pad keys reach this activity's onKeyDown instead of
        // moving the bar.
        seekBar.setFocusable(false);
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // Every resource lookup of this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(baseContext));
    }

    /**
     * Handles remote and D-pad keys: back, up and down, center, and the left and right seek keys.
     * Keys not consumed here fall through to the default handler at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only hides the controls and consumes the key. A later press
            // with the controls hidden saves the position, then falls through to the default
            // handling, which finishes the activity.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else
                try {
                    activityClosed = true;
                    String myKey = channelName;
                    long position = videoView.getCurrentPosition();
                    long last = videoView.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "back: " + myKey + " " + position + " " + last);
                    // Within the last 60 s of the duration the entry is deleted. Otherwise
                    // positions over 60 s are updated or inserted, and shorter ones leave the
                    // store as it is. Example: with duration 5400000, position 5370000 deletes,
                    // 30000 stores nothing and 1200000 stores "1200000".
                    if (videoView.getDuration() >= 0) {
                        if (position >= videoView.getDuration() - 60000 && videoView.getDuration() != -1) {
                            // Last minute, simply delete
                            if (resumeStore.getRecentNames().contains(myKey))
                                resumeStore.deleteRecent(myKey);
                            Log.d("ExoMoviesMobilePlayerA", "onKeyDown: last minute...");
                        } else {
                            if (resumeStore.getRecentNames().contains(myKey)) {
                                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + position);
                                if (position > 60000)
                                    resumeStore.updateTime(myKey, String.valueOf(position));
                            } else {
                                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + position);
                                if (position > 60000)
                                    resumeStore.insertRecent(myKey, String.valueOf(position));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up or down only reveals the controls and restarts the hide timer.
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center toggles playback on key down; onKeyUp consumes the matching release.
            togglePlayPause();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // Seeking is turned off only when both series flags agree, and the key is consumed.
            if (isSeries && vodOrSeries.equals("series"))
                return true;

            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;

            showControls();

            if (seekBar != null)
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

            // While the overlay is visible a sequence is already running, so each press only moves
            // the pending target and delays the apply time. Example: at position 120000 ms, two
            // presses give backwardSeconds -20 and a preview of 100000 ms.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                backwardSeconds -= 10;
                long position = (long) videoView.getCurrentPosition() + backwardSeconds * 1000;
                // The preview stops at 0:00; the real limit is applied when seekRunnable performs
                // the seek.
                if (position > 0) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(position)
                            + " / " + timeFormatter.formatDuration(videoView.getDuration()));

                    int scaled = timeFormatter.progressPercent(position, videoView.getDuration());
                    seekBar.setProgress(scaled);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(position));

                    currentTimeLabel.setText("" + timeFormatter.formatDuration(position));

                } else {
                    secForwardLabel.setText("0:00 / " + timeFormatter.formatDuration(videoView.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");

                }
            } else {
                // First press of a sequence: the idle poller starts, then the overlay appears,
                // which also pauses the progress loop's label updates.
                seekDone = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);

                backwardSeconds -= 10;
                long position = (long) videoView.getCurrentPosition() + backwardSeconds * 1000;
                if (position > 0) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(position)
                            + " / " + timeFormatter.formatDuration(videoView.getDuration()));

                    int scaled = timeFormatter.progressPercent(position, videoView.getDuration());
                    seekBar.setProgress(scaled);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(position));

                    currentTimeLabel.setText("" + timeFormatter.formatDuration(position));

                } else {
                    secForwardLabel.setText("0:00 / " + timeFormatter.formatDuration(videoView.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");

                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            if (isSeries && vodOrSeries.equals("series"))
                return true;

            // Works like the left key; changing direction discards the pending offset in the
            // opposite direction.
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;

            showControls();

            if (seekBar != null)
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

            // A press during a running sequence moves the preview target and delays the apply
            // time; a preview past the end is shown as the full duration and a full bar.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardSeconds += 10;
                long position = (long) videoView.getCurrentPosition() + forwardSeconds * 1000;
                if (position > videoView.getDuration()) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration())
                            + " / " + timeFormatter.formatDuration(videoView.getDuration()));

                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(videoView.getDuration()));

                    currentTimeLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration()));

                } else {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(position)
                            + " / " + timeFormatter.formatDuration(videoView.getDuration()));

                    int scaled = timeFormatter.progressPercent(position, videoView.getDuration());
                    seekBar.setProgress(scaled);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(position));

                    currentTimeLabel.setText("" + timeFormatter.formatDuration(position));

                }
            } else {
                // First press of a forward sequence: starts the idle poller and shows the overlay
                // before adding the first step.
                seekDone = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);

                forwardSeconds += 10;
                long position = (long) videoView.getCurrentPosition() + forwardSeconds * 1000;
                if (position > videoView.getDuration()) {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration())
                            + " / " + timeFormatter.formatDuration(videoView.getDuration()));

                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(videoView.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(videoView.getDuration()));

                } else {
                    secForwardLabel.setText("" + timeFormatter.formatDuration(position)
                            + " / " + timeFormatter.formatDuration(videoView.getDuration()));

                    int scaled = timeFormatter.progressPercent(position, videoView.getDuration());
                    seekBar.setProgress(scaled);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(position));

                    currentTimeLabel.setText("" + timeFormatter.formatDuration(position));

                }
            }

        }
        // All keys not consumed above go to the default handler, including back after the position
        // is saved.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads streamUrl into the video view with fixed User-Agent and X-User-Agent headers; playback
     * starts later from onPrepared. The MediaController created once here overrides show to hide
     * itself and is not attached to the view; first is only logged.
     */
    public void playChannel(String streamUrl, boolean first) {
        try {
            Log.d("ExoMoviesMobilePlayerA", "playChannel: " + first);
            // The error flag is cleared so that a reload which then finishes normally can delete
            // its resume entry.
            playbackError = false;
            Map<String, String> header = new HashMap<>();
            header.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            header.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            if (mediaController == null) {
                mediaController = new MediaController(this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mediaController.hide();
            }


            videoView.setVideoURI(Uri.parse(streamUrl), header);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Click target that toggles playback, with any exception caught.
     */
    public void playPause(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second click target with the same toggle.
     */
    public void bigPlayButton(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows both overlays with the start icon; resuming hides them with the pause icon.
     * Both image views get the same drawable, so they stay in step.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            if (videoView == null)
                return;
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);

        } else {

            if (videoView == null)
                return;
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Stops playback completely instead of pausing and remembers the position; onResume rebuilds
     * the stream from url.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                stoppedOnPause = true;
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only after onPause has stopped playback, so the resume that follows onCreate does
     * nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (stoppedOnPause && videoView != null) {
                stoppedOnPause = false;
                playChannel(url, false);
                videoView.seekTo(savedPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set first so the self-posting runnables stop, then the player is released.
     */
    @Override
    public void onDestroy() {
        activityClosed = true;
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Acts only when the bar is GONE, so repeated calls do not request focus again.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * Posts a hide 5 s from now. Callers that may already have one pending cancel it first, as
     * onUserInteraction does; otherwise the earliest pending hide runs first.
     */
    public void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * One post starts the progress loop; progressUpdater keeps itself going after that.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 500);
    }


    /**
     * A finger down anywhere reveals the controls and queues their hide.
     */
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

    /**
     * Android calls this for each key, touch or trackball event before dispatch, so any input
     * moves the auto-hide to 5 s from now.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelHideControls();
        scheduleHideControls();
    }

    /**
     * The center key's release is consumed, so only the key-down toggle acts on it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Click target that opens the audio language picker.
     */
    public void languageOptions(View v) {
        try {
            showLanguageDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists trackLanguages, which is filled once video rendering starts, so before that the list
     * is empty. Picking a row saves the position and the chosen track, then reloads the same url,
     * so onPrepared seeks back and the info listener selects the track.
     */
    public final void showLanguageDialog() {
        try {
            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
            @SuppressLint("InflateParams") View vw = inflater.inflate(R.layout.series_episode_listview, null);
            ListView lv = vw.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(vw);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EpisodeAdapter adapter = new EpisodeAdapter(this, R.layout.series_episode_listitems, trackLanguages);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    try {
                        savedPosition = (int) videoView.getCurrentPosition();
                        resumeFromSaved = true;
                        // The row position goes through trackIndexes to the full-array index. If
                        // the row has no mapping, the unboxing throws and the catch skips the
                        // reload.
                        selectedTrack = trackIndexes.get(String.valueOf(position));
                        videoView.stopPlayback();
                        Map<String, String> header = new HashMap<>();
                        header.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        header.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(url), header);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes whether or not the reload succeeded.
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the error flag, shows a toast and returns false, which reports the error as not
     * handled; playbackError then keeps onCompletion from deleting the resume entry.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        playbackError = true;
        hideSystemUi();
        try {

            Toast.makeText(this, "This stream is currently offline. It will be back soon", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * At a normal end, deletes this channel's resume entry and stops playback; after an error the
     * entry stays.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        hideSystemUi();
        try {
            if (!playbackError) {
                String myKey = channelName;
                if (resumeStore.getRecentNames().contains(myKey))
                    resumeStore.deleteRecent(myKey);
                playbackError = false;
                if (videoView != null)
                    videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each load through setVideoURI: shows the resolution, hooks the info listener,
     * starts playback, and on the very first prepare offers to resume.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        hideSystemUi();
        try {
            if (resolutionLabel != null) {
                resolutionText = mp.getVideoWidth() + " * " + mp.getVideoHeight();
                resolutionLabel.setText(resolutionText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Track info is read on the first rendered frame. Both lists are cleared first so reloads
        // do not add duplicate rows.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) iMediaPlayer;
                    IjkTrackInfo[] t = mediaPlayer.getTrackInfo();
                    trackLanguages.clear();
                    trackIndexes.clear();
                    Log.d("ExoMoviesMobilePlayerA", "onInfoooo: " + t.length);

                    for (int m = 0; m < t.length; m++) {
                        Log.d("ExoMoviesMobilePlayerA", "onInfo inside: " + t[m].getLanguage() + " " + t[m].getTrackType() + " " + t[m].getInfoInline());
                        if (t[m].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            trackLanguages.add(t[m].getLanguage());
                            // The key is the new row's index and the value m is the index in the
                            // full array.
                            trackIndexes.put(String.valueOf(trackLanguages.size() - 1), m);
                        }

                    }
                    // After a language change, the current audio track is swapped for the chosen
                    // one.
                    if (resumeFromSaved) {
                        Log.d("ExoMoviesMobilePlayerA", "onPrepared: on info" + selectedTrack + " " + mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.selectTrack(selectedTrack);
                    }
                }
                return true;
            }
        });
        Log.d("ExoMoviesMobilePlayerA", "onPrepared: " + savedPosition + " " + videoView.getDuration());
        // Seeks back only after a language change, and only when the saved position still fits in
        // the duration.
        if (savedPosition <= videoView.getDuration() && resumeFromSaved) {
            videoView.start();
            videoView.seekTo(savedPosition);
        } else
            videoView.start();
        scheduleHideControls();


        // Only the first prepare checks the store for a saved time.
        if (firstPlay) {
            lastChannel = channelName;

            if (resumeStore.getRecentNames().contains(lastChannel)) {
                String channelTime = resumeStore.getTimeFor(lastChannel);
                // Stored text is parsed back to milliseconds; a time beyond the duration skips the
                // dialog.
                int t = Integer.parseInt(channelTime);
                Log.d("Arlo", "channelTime: " + t + " " + videoView.getDuration());
                if (t <= videoView.getDuration()) {
                    showControls();
                    // Playback pauses behind the dialog and shows the start icon until a button is
                    // chosen.
                    videoView.pause();
                    playPauseImage.setImageResource(R.drawable.startplay);
                    final Dialog dialog = new Dialog(this);
                    LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
                    @SuppressLint("InflateParams") View vw = inflater.inflate(R.layout.app_player_dialog, null);
                    Button okBt = vw.findViewById(R.id.dialog_resume);
                    Button cancelBt = vw.findViewById(R.id.dialog_start);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(vw);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cancelable: dismissing the dialog leaves the video paused and the entry
                    // kept.
                    dialog.setCancelable(true);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleHideControls();
                                // Resume seeks to the stored time t after playback restarts.
                                videoView.seekTo(t);
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancelBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Start-over removes the entry and lets playback continue from
                                // where it is.
                                resumeStore.deleteRecent(lastChannel);

                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseImage.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleHideControls();

                                if (dialog.isShowing())
                                    dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
            }
            // Cleared here so later prepares skip the resume check.
            firstPlay = false;

        }
    }

    /**
     * Only tablets hide the system bars again; each player callback calls this.
     */
    public void hideSystemUi() {
        if (isTablet)
            HomeActivity.hideSystemUi(this);
    }

    /**
     * Text-only list adapter for the language dialog; each row shows one string from items, and
     * views are reused through ViewHolder tags.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater flater;

        public EpisodeAdapter(Context context, int resourceId, List<String> objects) {
            super(context, resourceId, objects);
            items = objects;
            flater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row already carries its holder in the tag, so only new rows look up the
            // text view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = flater.inflate(R.layout.series_episode_listitems, null);
                holder.itmTv = convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            String stuff = items.get(position).toString();

            holder.itmTv.setText(stuff);
            return convertView;
        }
    }

    /**
     * Keeps a row's text view so getView does not look it up again for recycled rows.
     */
    public class ViewHolder {
        public TextView itmTv;
    }

}
