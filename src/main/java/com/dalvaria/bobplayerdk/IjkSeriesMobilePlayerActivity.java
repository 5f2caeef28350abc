/*
 * Plays one video stream full screen through an IjkVideoView with its own overlay of clock,
 * progress bar, time labels and play state, and drives it from touch, D-pad keys and player
 * callbacks. onCreate reads the launching intent, sizes the view and loads the poster. For series
 * flagged as M3U it also copies the current season's episodes out of MediaLists.itemsById, then
 * starts playback and the repeating tasks. Arrow keys only build up a seek offset and move the
 * preview, and seekCommitTask applies it once the keys have been idle for a second. Positions past
 * one minute are stored in RecentWatchDatabase under itemName and offered back as a resume choice
 * on the first prepare; when a series episode completes, the activity relaunches itself for the
 * next episode and finishes.
 */
package com.dalvaria.bobplayerdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.model.Episode;
import app.model.ItemDetail;
import app.model.Season;
import app.storage.RecentWatchDatabase;
import app.storage.SeriesEpisodeDatabase;
import app.ui.AppConfig2;
import app.ui.ConfigHolder;
import app.ui.DialogDismissListener;
import app.ui.DismissAndExitListener;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Implements the three player listener interfaces itself and is registered on videoView in
 * onCreate, so errors, completion and preparation of every load arrive at onError, onCompletion
 * and onPrepared of this instance.
 */
public class IjkSeriesMobilePlayerActivity extends Activity implements
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * Every seek, pause and position read in this class goes through this view; mediaPlayer is
     * used only for track listing and selection.
     */
    public IjkVideoView videoView;

    /**
     * Converts millisecond positions to label text and to progress-bar values; it is created in
     * onCreate just before the first playStream, so the progress and seek code must not run before
     * that point.
     */
    public TimeFormatter timeFormatter;
    public ImageView playPauseView;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public ImageView playButtonView;
    public View controlButton, optionButton;
    public ImageView controlFocusIcon, optionFocusIcon;
    public View focusView;
    public ImageView focusIndicator;
    /**
     * Last texts formatted by progressUpdater for the current and total time labels.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";
    public TextView currentTimeView, totalTimeView;
    public LinearLayout seekLayout;
    public TextView seekTimeView;
    public TextView resolutionView;
    /**
     * Video size as "width * height", filled in by onPrepared once the player knows the frame
     * size.
     */
    public String resolutionText;
    public IndicatorSeekBar progressBar;
    /**
     * True from onCreate until the first onPrepared has run its resume check, so later prepares
     * caused by an audio-track switch or by onResume do not show the resume dialog again.
     */
    public boolean isResumeCheckPending;
    /**
     * Item name captured at the first prepare; the resume dialog's start-over button deletes the
     * recent-watch record under this key.
     */
    public String channelKey;
    /**
     * Read from resources; on tablets the action bar and system UI are also hidden.
     */
    public boolean isTablet;

    /**
     * Screen height, snapped to 1080 or 720 when close to those values; being static, every
     * onCreate overwrites it for all instances.
     */
    public static int displayHeight;
    public static int displayWidth;
    /**
     * Pending rewind in seconds, zero or negative; each left press subtracts 10 and seekCommitTask
     * applies it and resets it to zero.
     */
    public int rewindSeekSeconds;
    /**
     * Pending forward jump in seconds, zero or positive; each right press adds 10 and
     * seekCommitTask applies it and resets it to zero.
     */
    public int forwardSeekSeconds;
    /**
     * Direction of the pending seek: the latest arrow key sets one of these two flags and clears
     * the other, and seekCommitTask clears both after seeking.
     */
    public boolean isSeekingForward;
    public boolean isSeekingBackward;


    /**
     * Millisecond position to return to after playback is stopped, saved by onPause and before an
     * audio-track reload, then read by onResume and onPrepared.
     */
    public int resumePosition;
    /**
     * Set when an audio track is picked; it makes onPrepared seek back to resumePosition and the
     * info listener switch tracks to pendingTrackIndex.
     */
    public boolean isResuming;
    /**
     * Index into the player's full track array, not into audioLanguages, of the track to select
     * after the reload.
     */
    public int pendingTrackIndex;
    /**
     * URL of the loaded stream; playNextEpisode replaces it with the next episode's URL before
     * relaunching.
     */
    public String streamUrl;
    /**
     * Languages of the type-2 tracks in the order they appear in the player's track array; these
     * are the rows of the track dialog.
     */
    public ArrayList<String> audioLanguages = new ArrayList<String>();
    /**
     * Maps a dialog row position, as a string, to the track's index in the player's array; for
     * tracks of types 1, 2, 2 it holds "0" to 1 and "1" to 2.
     */
    public HashMap<String, Integer> audioTrackIndexes = new HashMap<String, Integer>();
    /**
     * Native player captured from the info callback when video rendering starts; it is null until
     * then.
     */
    public IjkMediaPlayer mediaPlayer;

    /**
     * Display name from the "orgName" extra, or empty; it prefixes the keys used for recent-watch
     * and episode-history records.
     */
    public String orgName;
    /**
     * Season from the "seasonNameNumberIs" extra; it is the key into MediaLists.itemsById and part
     * of each episode's item name.
     */
    public int seasonNumber;
    /**
     * Created once by playStream, with show turned into hide; videoView itself is given no
     * controller.
     */
    public MediaController mediaController;
    /**
     * "vod" unless the intent says otherwise; only "series" turns on the arrow-key lock check and
     * automatic next episode.
     */
    public String vodOrSeries;
    public RecentWatchDatabase recentStore = null;
    /**
     * Last non-zero position seen by progressUpdater, so a reload that briefly reports 0 does not
     * erase it.
     */
    public long lastPosition;
    /**
     * Marks an M3U series; onCreate builds the episode list only when it is true.
     */
    public boolean isM3uSeries;
    public List<String> seriesList = new ArrayList<String>();
    /**
     * Position of the playing episode in episodeList, from the "epPos" extra; playNextEpisode
     * advances it.
     */
    public int episodeIndex;
    /**
     * Main-thread handler for the controls-hide and progress tasks; cancelControlsHide removes
     * callbacks only from this handler, so the hide task must be posted here.
     */
    public Handler handler = new Handler();
    /**
     * Key for recent-watch records, from the "name" extra or empty; playNextEpisode switches it
     * between the finished and the next episode.
     */
    public String itemName;
    /**
     * Per-series store of the last season and episode watched, written by saveEpisodeProgress.
     */
    public SeriesEpisodeDatabase historyStore;
    /**
     * Episode number of the entry at episodeIndex when onCreate ran; playNextEpisode uses it to
     * name the record of the episode just finished.
     */
    public String playingEpisode;

    public ImageView logoView;
    public TextView nameView;
    public ImageView livePosterView;
    public LinearLayout vodLayout;
    /**
     * When true in series mode, left and right keys are consumed without seeking.
     */
    public boolean isPlaybackLocked;
    /**
     * One Season per key in MediaLists.itemsById, with that entry's episode count.
     */
    public Vector<Season> seasonList = new Vector<Season>();
    /**
     * Streams of the current season in list order; playNextEpisode reads URLs and episode numbers
     * from here.
     */
    public Vector<Episode> episodeList = new Vector<Episode>();
    /**
     * Second copy of the same season's streams, filled alongside episodeList.
     */
    public Vector<Episode> allEpisodes = new Vector<Episode>();
    /**
     * Uptime in milliseconds of the last arrow press; seekCommitTask waits until 1000 ms have
     * passed since this time.
     */
    public long lastInteractionTime;

    /**
     * Refreshes the clock label with the time, then the weekday and full date, and reposts itself
     * every 20 seconds on a new Handler.
     */
    public Runnable clockTicker = new Runnable() {

        SimpleDateFormat sdf, sdf1;

        @Override public void run() {
            try {
                Calendar c = Calendar.getInstance();
                sdf = new SimpleDateFormat("HH:mm");
                sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(sdf.format(c.getTime()) + " | " + sdf1.format(c.getTime()));
                }
                // isFinished is set by onDestroy and by savePlaybackPosition; after that the tick
                // stops rescheduling.
                if (!isFinished) {
                    new Handler().postDelayed(clockTicker, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };
    public TextView dateTimeView;

    public IjkSeriesMobilePlayerActivity() {
        // Replays the current stream; created but never scheduled
        new Runnable() {

            @Override public void run() {
                playStream(streamUrl, false);
            }
        };
    }

    /**
     * Order matters here: views are looked up first, then listeners are registered, and
     * timeFormatter is created before playStream, the progress updates and the seek listener that
     * all use it.
     */
    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_ijk_series_mobile_player);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets also hide the decor view's system UI and the action bar and call
        // HomeActivity.hideSystemUi; other devices only get full-screen and keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            HomeActivity.hideSystemUi(this);

        } else {

            //makes the activity without status bar and notificaion bar 
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Keep Screen on 
        }

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);

        playPauseView = (ImageView) findViewById(R.id.play_pause_img);
        playPauseView.setImageResource(R.drawable.pauseplay);

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButtonView = (ImageView) findViewById(R.id.btnply);
        currentTimeView = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeView = (TextView) findViewById(R.id.songTotalDurationLabel);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek overlay starts hidden; its visibility marks a pending arrow-key seek, which
        // progressUpdater and onKeyDown both check.
        seekLayout.setVisibility(View.GONE);

        seekTimeView = (TextView) findViewById(R.id.sec_forward);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);

        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePosterView = (ImageView) findViewById(R.id.live_poster);

        forwardSeekSeconds = 0;
        rewindSeekSeconds = 0;
        isSeekingForward = false;
        isSeekingBackward = false;

        // Arms the one-time resume prompt that the first onPrepared shows.
        isResumeCheckPending = true;

        orgName = "";
        isPlaybackLocked = false;

        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + displayHeight);

        // Snaps heights inside the open ranges to standard values: 1200 becomes 1080 and 700
        // becomes 720, while 1400 or 900 stay as they are.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else {
            if (displayHeight > 650 && displayHeight < 800) {
                displayHeight = 720;
            }
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + displayWidth);

        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280; other widths are kept.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else {
            if (displayWidth > 1200 && displayWidth < 1350) {
                displayWidth = 1280;
            }
        }

        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;



        videoView = (IjkVideoView) findViewById(R.id.movie);

        DisplayMetrics metrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics1);

        // Sizes the video view from HomeActivity's screen width and height multiplied by the
        // display density, with zero left, top and right margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = (int) (HomeActivity.screenWidth * metrics1.density);
        layoutParams.height = (int) (HomeActivity.screenHeight * metrics1.density);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);
        videoView.setMediaController(null);
        // Listeners are set before the first load so the first prepare, error and completion reach
        // this activity.
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();


        // Writes the clock text at once so it is not blank for the 20 seconds before clockTicker's
        // first run.
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(sdf.format(c.getTime()) + " | " + sdf1.format(c.getTime()));
            new Handler().postDelayed(clockTicker, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the two stores that savePlaybackPosition, the resume check and saveEpisodeProgress
        // write and read.
        if (recentStore == null) {
            recentStore = new RecentWatchDatabase(this);
        }
        historyStore = new SeriesEpisodeDatabase(this);

        // A missing extras bundle or a failed read throws here and the rest of this block is
        // skipped, leaving episodeIndex 0 and isM3uSeries false.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("series")) {
                seriesList = getIntent().getExtras().getStringArrayList("series");
                seriesList.size();
            }

            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // marks an M3U series.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }

        logoView = (ImageView) findViewById(R.id.player_vod_logo);
        nameView = (TextView) findViewById(R.id.player_vod_name);

        // URL given to the first playStream and to every later reload.
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");

        // Without a "name" extra the recent-watch key is the empty string.
        if (((Bundle) getIntent().getExtras()).containsKey("name")) {
            itemName = getIntent().getStringExtra("name");
        } else {
            itemName = "";
        }
        if (((Bundle) getIntent().getExtras()).containsKey("orgName")) {
            nameView.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        } else {
            nameView.setText("");
            orgName = "";
        }

        if (((Bundle) getIntent().getExtras()).containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodeIndex);

        try {
            // The mere presence of "isTv", whatever its value, switches to the live poster and
            // hides the VOD title block.
            if (((Bundle) getIntent().getExtras()).containsKey("isTv")) {
                livePosterView.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);

                RequestBuilder<Drawable> poster_thumb = (RequestBuilder<Drawable>) Glide.with(this)
                        .load(((Bundle) getIntent().getExtras()).getString("logo"))
                        .placeholder(R.drawable.placefinal);
                poster_thumb.into(livePosterView);

            } else {
                livePosterView.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> poster_thumb;
                // With a "logo" extra the poster loads from it with a placeholder; otherwise the
                // placeholder drawable itself is loaded.
                if (((Bundle) getIntent().getExtras()).containsKey("logo")) {
                    poster_thumb = (RequestBuilder<Drawable>) Glide.with(this)
                            .load(((Bundle) getIntent().getExtras()).getString("logo"))
                            .placeholder(R.drawable.placeholderblue1);
                } else {
                    poster_thumb = Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1));
                }
                poster_thumb.into(logoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Looks up the season by seasonNumber and copies its streams into both lists; an
            // unknown season makes item null, and the exception is caught with the lists left
            // empty.
            if (isM3uSeries) {
                episodeList.clear();
                allEpisodes.clear();
                ItemDetail item = MediaLists.itemsById.get(seasonNumber);
                for (int i = 0; i < item.streams.size(); i++) {
                    episodeList.add(item.streams.get(i));
                    allEpisodes.add(item.streams.get(i));
                }

                seasonList.clear();

                // Builds the season list from every key in itemsById.
                for (Integer k : MediaLists.itemsById.keySet()) {
                    seasonList.add(new Season(k, MediaLists.itemsById.get(k).episodeCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An episodeIndex outside episodeList throws, is caught, and leaves playingEpisode
            // null.
            if (isM3uSeries) {
                playingEpisode = episodeList.get(episodeIndex).episodeNum;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the counter so hideIndicatorTask makes its full run of repeated hides.
        indicatorHideCount = 0;

        new Handler().postDelayed(hideIndicatorTask, 100);

        // Hides the sample image one second after start-up.
        new Handler().postDelayed(new Runnable() {

            @Override public void run() {
                ImageView sampleImage = (ImageView) findViewById(R.id.sample100_img);
                sampleImage.setVisibility(View.GONE);
            }
        }, 1000);

        timeFormatter = new TimeFormatter();

        // First load of the stream; playback itself starts in onPrepared, progress is tracked on a
        // 0 to 100 scale, updates begin after 500 ms and the controls hide after 5 seconds.
        playStream(streamUrl, true);
        progressBar.setProgress(0.0f);
        progressBar.setMax(100.0f);
        startProgressUpdates();
        scheduleControlsHide();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            // Acts only on drags by the user, and seeks immediately rather than through
            // seekCommitTask.
            @Override public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long dur = videoView.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.progress);
                    // Converts the bar value plus one and the duration into the target position
                    // through timeFormatter.scaleByPercent.
                    int curPos = timeFormatter.scaleByPercent(
                            seekParams.progress + 1, dur);
                    videoView.seekTo(curPos);
                    TextView totalView = totalTimeView;

                    long duration = videoView.getDuration();
                    long currentPosition = videoView.getCurrentPosition();

                    String totalText = "" + timeFormatter.formatDuration(duration);
                    totalView.setText("" + totalText);
                    String currentTimeValue;
                    // The current-time label is capped at the duration when the reported position
                    // runs past it.
                    if (currentPosition > duration) {
                        currentTimeValue = timeFormatter.formatDuration(duration);
                        currentTimeView.setText("" + currentTimeValue);
                    } else {
                        currentTimeValue = timeFormatter.formatDuration(
                                currentPosition);
                        currentTimeView.setText("" + currentTimeValue);
                    }
                }
            }

            @Override public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override public void onSystemUiVisibilityChange(int visibility) {

                        int fullscreenFlag = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;

                    }
                });

        progressBar.setFocusable(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the controls showing only hides them and the sample image, and consumes
            // the key.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sampleImage = (ImageView) findViewById(R.id.sample100_img);
                sampleImage.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {

                    // Otherwise asks for confirmation in a borderless dialog; returning true stops
                    // the default back handling from finishing the activity directly.
                    final Dialog dialog1 = new Dialog(this);
                    View view = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);

                    Button continueButton = (Button) view.findViewById(R.id.exit_ok_button);
                    Button cancelButton = (Button) view.findViewById(R.id.exit_cancel_button);

                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(view);

                    try {
                        dialog1.getWindow()
                                .setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The continue button gets a DismissAndExitListener and the cancel button a
                    // DialogDismissListener, each built with this activity and the dialog.
                    continueButton.setOnClickListener(new DismissAndExitListener(this, dialog1));

                    cancelButton.setOnClickListener(new DialogDismissListener(this, dialog1));

                    try {
                        dialog1.show();
                    } catch (Exception e) { e.printStackTrace(); }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        }

        // Up and down show the controls and queue a hide but fall through to super without being
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
                showControls();
                scheduleControlsHide();
        }
        // Center toggles playback here; onKeyUp consumes the matching key release.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            if (isPlaybackLocked && vodOrSeries.equals("series")) {
                return true;
            }

            // Starting to rewind discards any forward offset, so presses in opposite directions do
            // not cancel each other out.
            forwardSeekSeconds = 0;
            isSeekingForward = false;
            isSeekingBackward = true;
            showControls();
            if (progressBar != null) {

                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // When the overlay is already showing, the commit task is already polling, so this
            // press only extends the idle window and moves the preview.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                rewindSeekSeconds -= 10;
                // Target is the current position plus the total offset: from 25000 ms, presses
                // give 15000 and then 5000, and a third press gives -5000, which falls through to
                // the 0:00 display.
                long nextPos = (long) videoView.getCurrentPosition() + (rewindSeekSeconds * 1000);
                if (nextPos > 0) {
                    seekTimeView.setText(
                            timeFormatter.formatDuration(nextPos) + " / " + timeFormatter.formatDuration(
                                    videoView.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent(nextPos, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(nextPos));
                    currentTimeView.setText("" + timeFormatter.formatDuration(nextPos));
                    // Only the preview changes; the actual position moves when seekCommitTask
                    // runs.
                    return super.onKeyDown(keyCode, event);
                }

            } else {

                // First press of a burst: clears isSeekIdle and starts the commit task, which then
                // polls every 100 ms.
                isSeekIdle = false;
                new Handler().postDelayed(seekCommitTask, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                rewindSeekSeconds -= 10;
                long nextPos = (long) videoView.getCurrentPosition() + (rewindSeekSeconds * 1000);
                if (nextPos > 0) {
                    seekTimeView.setText(
                            timeFormatter.formatDuration(nextPos) + " / " + timeFormatter.formatDuration(
                                    videoView.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent(nextPos, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(nextPos));
                    currentTimeView.setText("" + timeFormatter.formatDuration(nextPos));
                    return super.onKeyDown(keyCode, event);
                }
            }
            // Reached when the target is at or before zero: the preview is pinned to 0:00 and the
            // bar to 0, and the commit then seeks to 0.
            seekTimeView.setText("0:00 / " + timeFormatter.formatDuration(videoView.getDuration()));
            progressBar.setProgress(0);
            progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            currentTimeView.setText("" + "0:00");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            if (isPlaybackLocked && vodOrSeries.equals("series")) {
                return true;
            }

            // Starting to fast-forward discards any rewind offset.
            rewindSeekSeconds = 0;
            isSeekingForward = true;
            isSeekingBackward = false;
            showControls();

            if (progressBar != null) {

                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Same as the rewind branch but growing: from 60000 ms in a 90000 ms video, presses
            // give 70000, 80000 and 90000, since equal to the duration is allowed, and a fourth
            // gives 100000, which is pinned to the end.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardSeekSeconds += 10;
                long nextPos = (long) videoView.getCurrentPosition() + (forwardSeekSeconds * 1000);
                if (nextPos <= videoView.getDuration()) {
                    seekTimeView.setText(
                            timeFormatter.formatDuration(nextPos) + " / " + timeFormatter.formatDuration(
                                    videoView.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent(nextPos, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(nextPos));
                    currentTimeView.setText("" + timeFormatter.formatDuration(nextPos));
                    return super.onKeyDown(keyCode, event);
                }
            } else {

                // First forward press of a burst starts the commit task, as in the rewind case.
                isSeekIdle = false;
                new Handler().postDelayed(seekCommitTask, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeekSeconds += 10;
                long nextPos = (long) videoView.getCurrentPosition() + (forwardSeekSeconds * 1000);
                if (nextPos <= videoView.getDuration()) {
                    seekTimeView.setText(
                            timeFormatter.formatDuration(nextPos) + " / " + timeFormatter.formatDuration(
                                    videoView.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent(nextPos, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(nextPos));
                    currentTimeView.setText("" + timeFormatter.formatDuration(nextPos));
                    return super.onKeyDown(keyCode, event);
                }
            }
            // Target past the end: the preview shows duration over duration and the bar 100, and
            // the commit then seeks to the duration.
            seekTimeView.setText(
                    timeFormatter.formatDuration(videoView.getDuration()) + " / " + timeFormatter.formatDuration(
                            videoView.getDuration()));
            progressBar.setProgress(100);
            progressBar.setIndicatorTextFormat(
                    "${PROGRESS}" + timeFormatter.formatDuration(videoView.getDuration()));
            currentTimeView.setText("" + timeFormatter.formatDuration(videoView.getDuration()));
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // Any touch-down shows the controls and queues a hide.
        if (action == MotionEvent.ACTION_DOWN) {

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
        // Removing pending hides before posting a new one makes the controls hide 5 seconds after
        // the latest key or touch; scheduleControlsHide alone adds a callback without removing
        // earlier ones.
        super.onUserInteraction();
        cancelControlsHide();
        scheduleControlsHide();
    }

    /**
     * Does nothing when the controls are already visible, and does not queue a hide itself.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Hides only the controls row; upperLayout is shown and hidden by togglePlayPause and the
     * resume dialog.
     */
    public Runnable hideControlsTask = new Runnable() {

        @Override public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    public void scheduleControlsHide() {
        handler.postDelayed(hideControlsTask, 5000);
    }

    public void cancelControlsHide() {
        handler.removeCallbacks(hideControlsTask);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Consumes the center key release, which onKeyDown has already used to toggle playback.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only the first run is posted here; progressUpdater reposts itself every 500 ms.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Copies position and duration into the labels and bar every 500 ms, skipping the update while
     * the seek overlay shows so the arrow-key preview is not overwritten.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long dur = videoView.getDuration();
                    long currentTime = videoView.getCurrentPosition();
                    // A negative duration, such as before the length is known, is treated as 0.
                    if (videoView.getDuration() < 0) {
                        dur = 0;
                    }
                    currentTimeText = timeFormatter.formatDuration(currentTime);
                    totalTimeText = timeFormatter.formatDuration(dur);
                    totalTimeView.setText("" + totalTimeText);
                    // When the position exceeds the duration, the current label shows the total
                    // instead.
                    if (currentTime > dur) {
                        currentTimeView.setText("" + totalTimeText);
                    } else {
                        currentTimeView.setText("" + currentTimeText);
                    }
                    try {
                        if (videoView.getCurrentPosition() != 0) {
                            lastPosition = videoView.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Bar value and its indicator bubble text both come from the same position
                    // reading.
                    int progress = timeFormatter.progressPercent(currentTime, dur);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                // The loop continues until isFinished is set, even while the seek overlay is
                // showing.
                if (!isFinished) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Counts runs of hideIndicatorTask so the repeated hiding stops.
     */
    public int indicatorHideCount = 0;
    public boolean isFinished;

    /**
     * Hides the progress bar's indicator bubble; the first run is 100 ms after onCreate, then
     * every 50 ms, and because the check comes before the increment it runs six times in all, at
     * counts 0 through 5.
     */
    public Runnable hideIndicatorTask = new Runnable() {

        @Override public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (indicatorHideCount < 5) {
                new Handler().postDelayed(hideIndicatorTask, 50);
            }
            indicatorHideCount++;
        }
    };

    /**
     * False while an arrow-key seek is waiting; set true once it is applied, which ends the
     * polling.
     */
    public boolean isSeekIdle = false;

    // Applies the accumulated seek once the arrow keys have been idle for a second
    public Runnable seekCommitTask = new Runnable() {

        // Polls every 100 ms; while less than 1000 ms have passed since the last arrow press it
        // reposts itself, otherwise it seeks and closes the overlay.
        @Override public void run() {

            try {
                long upTimeMillis = SystemClock.uptimeMillis();
                long currTime = lastInteractionTime;
                if (upTimeMillis - currTime > 1000) {
                    isSeekIdle = true;
                    if (seekTimeView != null) {

                        if (isSeekingForward) {
                            if (videoView != null) {
                                long position = videoView.getCurrentPosition();
                                // Example: at 60000 ms with 30 s pending, 60000 + 30000 fits a
                                // 90000 ms video, so it seeks to 90000; a larger total seeks to
                                // the duration.
                                if (position + forwardSeekSeconds * 1000 <= videoView.getDuration()) {
                                    // The offset is turned into milliseconds in place before use;
                                    // it is reset to zero below either way.
                                    forwardSeekSeconds = forwardSeekSeconds * 1000;
                                    videoView.seekTo((int) (position + forwardSeekSeconds));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }

                        if (isSeekingBackward) {
                            if (videoView != null) {
                                long position = videoView.getCurrentPosition();
                                // Example: at 25000 ms with -30 s pending, 25000 - 30000 is below
                                // 0, so it seeks to 0.
                                if (position + rewindSeekSeconds * 1000 >= 0) {
                                    rewindSeekSeconds = rewindSeekSeconds * 1000;
                                    videoView.seekTo((int) (position + rewindSeekSeconds));
                                } else {
                                    videoView.seekTo(0);
                                }
                            }
                        }

                        // Clearing the offsets and flags and hiding the overlay ends the pending
                        // seek, resumes progressUpdater's label updates, and lets the next arrow
                        // press start a new commit task.
                        forwardSeekSeconds = 0;
                        rewindSeekSeconds = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // After a seek the controls stay visible for another 5 seconds.
                        showControls();
                        scheduleControlsHide();
                    }
                } else if (!isSeekIdle) {
                    new Handler().postDelayed(seekCommitTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes a View, as a click handler does, and toggles playback, logging any exception.
     */
    public void playPause(View view) {

        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads url into the view with fixed request headers; isFirst is only logged, and playback
     * starts in onPrepared rather than here.
     */
    public void playStream(String url, boolean isFirst) {

        try {

            Log.d("ExoMoviesMobilePlayerA", "playChannel: " + isFirst);
            // Each load clears the error flag so a failure of the previous load does not stop
            // auto-advance for this one.
            hasStreamError = false;
            Map<String, String> headers = new HashMap<String, String>();

            // Both headers go with every request for this stream; the audio-track reload sends the
            // same pair, so the two places must change together.
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 "
                    + "(KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            // Built once; show is overridden to call hide, so this controller never becomes
            // visible.
            if (mediaController == null) {
                mediaController = new MediaController(this, true) {

                    @Override public void show() {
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

    /**
     * Set by onError and cleared by playStream; while set, onCompletion does not advance to the
     * next episode.
     */
    public boolean hasStreamError;
    /**
     * Marks that onPause stopped playback, so onResume knows to reload the stream.
     */
    public boolean stoppedOnPause;

    /**
     * Remembers the position, stops playback, then runs BackgroundWorkTask to send the stop log
     * off the main thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                resumePosition = videoView.getCurrentPosition();
                stoppedOnPause = true;
                videoView.stopPlayback();
            }
            new BackgroundWorkTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only after onPause stopped playback, and seeks to the saved position; onPrepared
     * then starts playback, and because isResuming is not set here it does not seek again.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (stoppedOnPause && videoView != null) {
                stoppedOnPause = false;
                playStream(streamUrl, false);
                videoView.seekTo(resumePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a short error toast and returns false, reporting the error as not handled to the
     * player.
     */
    @Override public boolean onError(IMediaPlayer mp, int what, int extra) {
        hasStreamError = true;
        try {
            Toast.makeText(this, getResources().getString(R.string.stream_error),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Another click-style entry that toggles playback.
     */
    public void bigPlayButton(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry that saves the given activity's position through savePlaybackPosition.
     */
    public static void saveProgress(IjkSeriesMobilePlayerActivity activity) {
        activity.savePlaybackPosition();
    }

    /**
     * Click-style entry that opens the audio-track dialog.
     */
    public void languageOptions(View v) {
        try {
            showAudioTrackDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists audioLanguages, which is filled when rendering starts, so it is empty before the first
     * frame.
     */
    public final void showAudioTrackDialog() {

        try {

            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            listView.setAdapter(new SeriesEpisodeAdapter(this,
                    R.layout.series_episode_listitems, audioLanguages));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    // Saves the position, marks a resume, looks up the chosen track's player index
                    // and reloads the same URL; onPrepared then seeks back and the info listener
                    // switches the track.
                    try {
                        resumePosition = videoView.getCurrentPosition();
                        isResuming = true;
                        // A row position missing from the map throws here; the exception is caught
                        // and the dialog is still closed.
                        pendingTrackIndex =
                                audioTrackIndexes.get(String.valueOf(i)).intValue();
                        videoView.stopPlayback();
                        Map<String, String> headers = new HashMap<String, String>();

                        headers.put("User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 "
                                        + "(KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        // Aspect ratio is reset to mode 0 before the reload.
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(streamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stop log with the two ConfigHolder values on the AsyncTask worker thread; the
     * returned string is not used.
     */
    public class BackgroundWorkTask extends AsyncTask<Integer, Void, String> {

        @Override public String doInBackground(Integer... value) {

            try {
                StalkerProtocol.sendStopLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public void togglePlayPause() {

        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }

            videoView.pause();
            playPauseView.setImageResource(R.drawable.startplay);
            playButtonView.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseView.setImageResource(R.drawable.pauseplay);
            playButtonView.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer arg0) {

        try {

            if (!hasStreamError) {
                hasStreamError = false;
                if (videoView != null) {
                    // Playback is stopped before moving on, because playNextEpisode relaunches
                    // this activity and finishes it.
                    videoView.stopPlayback();
                }
                try {
                    if (vodOrSeries.equalsIgnoreCase("series")) {
                        // isM3uSeries is read again from the intent, so a value changed after
                        // onCreate is not used here.
                        if (((Bundle) getIntent().getExtras()).containsKey("isM3uSeries")) {
                            isM3uSeries = ((Bundle) getIntent().getExtras()).getBoolean(
                                    "isM3uSeries");
                            if (isM3uSeries) {
                                playNextEpisode("naturalepisode");

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting isFinished first stops the clock and progress loops from rescheduling, then playback
     * is stopped.
     */
    @Override
    public void onDestroy() {
        isFinished = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Runs after every load, including track switches and reloads after onPause, and also shows
     * the size, starts playback and runs the one-time resume check.
     */
    @Override public void onPrepared(IMediaPlayer player) {
        try {
            if (!(resolutionView == null)) {
                resolutionText = player.getVideoWidth() + " * " + player.getVideoHeight();
                resolutionView.setText(resolutionText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new info listener is set on each prepare, so the track list is rebuilt from the stream
        // currently loaded once rendering starts.
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override public boolean onInfo(IMediaPlayer arg0, int what, int extra) {

                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) arg0;
                    IjkTrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
                    audioLanguages.clear();
                    audioTrackIndexes.clear();
                    Log.d("ExoMoviesMobilePlayerA", "onInfoooo: " + trackInfo.length);
                    for (int i = 0; i < trackInfo.length; i++) {
                        Log.d("ExoMoviesMobilePlayerA", "onInfo inside: "
                                + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType()
                                + " " + trackInfo[i].getInfoInline());
                        // Only tracks of type 2 are listed; each gets the next row position,
                        // mapped to its index in the track array.
                        if (trackInfo[i].getTrackType() == 2) {
                            audioLanguages.add(trackInfo[i].getLanguage());
                            audioTrackIndexes.put(String.valueOf(audioLanguages.size() - 1), i);
                        }
                    }

                    // After a track-switch reload, turns off the selected type-2 track and selects
                    // the chosen one.
                    if (isResuming) {
                        Log.d("ExoMoviesMobilePlayerA", "onPrepared: on info" + pendingTrackIndex
                                + " " + mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.deselectTrack(
                                mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.selectTrack(pendingTrackIndex);
                    }

                }
                // Returns true for every info event, marking all of them as handled.
                return true;
            }
        });

        Log.d("ExoMoviesMobilePlayerA",
                "onPrepared: " + resumePosition + " " + videoView.getDuration());

        // A saved position beyond the duration is not sought: with resumePosition 0 and a duration
        // of -1, the check 0 > -1 holds and playback just starts.
        if (resumePosition > videoView.getDuration()) {

            videoView.start();
        } else {
            // Seeks back only after an audio-track switch; a fresh load starts from its own
            // position.
            if (isResuming) {
                videoView.start();
                videoView.seekTo(resumePosition);
            } else {
                videoView.start();
            }
        }

        scheduleControlsHide();
        // Runs once per activity instance; channelKey freezes the item name used by the dialog's
        // buttons.
        if (isResumeCheckPending) {
            channelKey = itemName;
            // Example: a record of 300000 ms against a 2700000 ms duration pauses the video and
            // offers resume or start over.
            if (recentStore.getNames().contains(channelKey)) {
                final int savedTime =
                        Integer.parseInt(recentStore.getTime(channelKey));
                Log.d("Bala", "channelTime: " + savedTime + " " + videoView.getDuration());
                // A saved time beyond the duration shows no dialog and playback simply continues.
                if (savedTime > videoView.getDuration()) {
                } else {
                    showControls();
                    videoView.pause();
                    playPauseView.setImageResource(R.drawable.startplay);

                    final Dialog dialog1 = new Dialog(this);
                    View view = getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(view);

                    try {
                        dialog1.getWindow()
                                .setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Button startFromLeftButton = (Button) view.findViewById(R.id.dialog_resume);
                    Button startFromStartButton = (Button) view.findViewById(R.id.dialog_start);

                    // Cancelling with back leaves the video paused with the start icon until the
                    // user presses play.
                    dialog1.setCancelable(true);

                    // Resume starts playback, seeks to the saved time and shows the controls for 5
                    // seconds.
                    startFromLeftButton.setOnClickListener(new View.OnClickListener() {

                        @Override public void onClick(View v) {
                            try {

                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseView.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleControlsHide();
                                videoView.seekTo(savedTime);
                                if (dialog1.isShowing()) {
                                    dialog1.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Start over deletes the record under channelKey and plays on from where the
                    // video already is.
                    startFromStartButton.setOnClickListener(new View.OnClickListener() {

                        @Override public void onClick(View v) {
                            try {

                                recentStore.deleteRecent(channelKey);
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseView.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleControlsHide();
                                if (dialog1.isShowing()) {
                                    dialog1.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog1.show();
                }
            }
            // Cleared even when no record was found, so later prepares never repeat the check.
            isResumeCheckPending = false;
        }
    }

    /**
     * Shows plain strings one per row; the track dialog uses it for language names.
     */
    public class SeriesEpisodeAdapter extends ArrayAdapter<String> {

        public List<String> items;
        public LayoutInflater inflater;

        public SeriesEpisodeAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.items = objects;
            this.inflater = LayoutInflater.from(context);
        }

        @SuppressWarnings("ViewHolder")
        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            EpisodeViewHolder holder;
            View v;
            // Recycles a row when possible, keeping its text view in an EpisodeViewHolder stored
            // as the view's tag.
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                v = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.titleView = (TextView) v.findViewById(R.id.tvtext_item);
                v.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
                v = convertView;
            }
            holder.titleView.setText(items.get(position).toString());

            return v;
        }
    }

    /**
     * Caches a row's text view so recycled rows skip findViewById.
     */
    public class EpisodeViewHolder {

        public TextView titleView;
    }

    /**
     * Moves to the next episode of the current season by relaunching this activity; past the last
     * one it restores episodeIndex and does nothing.
     */
    public final void playNextEpisode(String focus1) {
        try {
            if (episodeList != null) {
                if (!episodeList.isEmpty()) {
                    episodeIndex++;
                    if (episodeIndex < episodeList.size()) {
                        // The URL is built from the server host, portal key and device id in
                        // AppConfig2 plus the episode's id and container extension, joined as
                        // host/series/key/device/id.ext.
                        streamUrl =
                                AppConfig2.serverHost + "/series/" + AppConfig2.portalKey + "/"
                                        + AppConfig2.deviceId + "/"
                                        + episodeList.get(episodeIndex).episodeId
                                        + "."
                                        + episodeList.get(episodeIndex).containerExtension;

                        // Names the record after the episode just finished so savePlaybackPosition
                        // stores its position: with orgName "Show", season 2 and episode "3", the
                        // key is "Show23".
                        itemName = (orgName + seasonNumber + playingEpisode);
                        Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + itemName);

                        try {
                            savePlaybackPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Then switches the name to the next episode, for example "Show24", which
                        // launchEpisode passes on as "name".
                        itemName = (orgName
                                + seasonNumber
                                + episodeList.get(episodeIndex).episodeNum);
                        Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + itemName);
                        launchEpisode(focus1, seasonNumber);
                    } else {
                        // Undoes the increment so episodeIndex stays on the last episode.
                        episodeIndex--;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the position in recent-watch records only when it is over 60000 ms: 45000 is not
     * saved, 125000 is saved, and a negative duration saves nothing.
     */
    public final void savePlaybackPosition() {
        try {
            // Setting isFinished stops the clock and progress loops; when advancing, this runs
            // just before launchEpisode finishes the activity.
            isFinished = true;
            String focus1 = itemName;
            long currentPositionMillis = videoView.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA",
                    "back: " + focus1 + " " + currentPositionMillis + " " + videoView.getDuration());

            if (videoView.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else {
                // An existing record only gets its time updated; a new record also stores the
                // duration.
                if (recentStore.getNames().contains(focus1)) {
                    Log.d("ExoMoviesMobilePlayerA",
                            "onKeyDown: update timing " + String.valueOf(currentPositionMillis));
                    if (currentPositionMillis > 60000) {
                        recentStore.updateTime(focus1, String.valueOf(currentPositionMillis));
                    }
                } else {
                    if (currentPositionMillis > 60000) {
                        recentStore.insertRecent(focus1, String.valueOf(currentPositionMillis), String.valueOf(
                                videoView.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA",
                                "onKeyDown: add timing " + String.valueOf(currentPositionMillis)
                                        + " " + String.valueOf(videoView.getDuration()));
                    }
                }
            }

            // For M3U series the season and starting episode number are also written to episode
            // history.
            if (isM3uSeries) {
                saveEpisodeProgress(orgName, String.valueOf(seasonNumber),
                        playingEpisode);
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity for the episode in streamUrl, carrying over logo,
     * names, season and index, then finishes this one.
     */
    public final void launchEpisode(String focus1, int seasonNmber) {
        try {
            Intent intent= new Intent(this, IjkSeriesMobilePlayerActivity.class);
            intent.putExtra("url", streamUrl);

            intent.putExtra("description", "");
            intent.putExtra("logo", ((Bundle) getIntent().getExtras()).getString("logo"));
            intent.putExtra("name", itemName);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("epPos", episodeIndex);
            intent.putExtra("seasonNameNumberIs", seasonNmber);
            intent.putExtra("isM3uSeries", true);
            // The focus argument from playNextEpisode travels on as the "sFocus" extra.
            intent.putExtra("sFocus", focus1);
            intent.putExtra("mGenre", "movieGenre");
            intent.putExtra("mYear", "movieYear");
            intent.putExtra("series_stream_id", "");
            startActivityForResult(intent, 1002);
            finish();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Writes the season and episode for a series name, updating the row when the store already has
     * that series and inserting one otherwise; it does nothing without a store.
     */
    public final void saveEpisodeProgress(String string, String string2, String string3) {
        try {
            if (!(historyStore == null)) {
                if (historyStore.hasSeries(string)) {
                    Log.d("ExoMoviesMobilePlayerA",
                            "update please..." + string + " " + string2 + " " + string3);
                    historyStore.updateEpisode(string, string2, string3);
                } else {
                    Log.d("ExoMoviesMobilePlayerA",
                            "add please..." + string + " " + string2 + " " + string3);
                    historyStore.insertEpisode(string, string2, string3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base context is passed through LocaleHelper.wrap before attaching, so this activity's
     * resources and strings come from the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) { super.attachBaseContext(LocaleHelper.wrap(newBase)); }
}
