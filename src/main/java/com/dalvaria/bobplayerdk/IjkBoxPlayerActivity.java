/*
 * Plays one video stream per activity instance in an IjkVideoView and drives it from remote keys
 * and on-screen icons. D-pad left/right presses and the fast-forward/rewind runners only move a
 * preview position built from basePosition, seekSeconds and backSeconds. seekHintUpdater performs
 * the real seek once a second passes without a new press. Next and previous pick an item from a
 * list chosen by the "portal" extra and categoryIndex, sometimes after a Volley request or a
 * background link resolve, then start a fresh instance with extras and finish this one. Positions
 * saved in timingStore give a resume dialog on the first prepare and are updated on exit.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.ui.AppConfig2;
import app.ui.Category;
import app.ui.Movie;
import app.ui.PlaybackState;
import app.ui.ConfigHolder;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.model.ListItem;
import app.storage.FavMoviesDatabase;
import app.storage.FavMoviesHistoryDatabase;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.storage.RecentWatchDatabase;
import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The activity is its own click listener for the control icons and its own error, completion and
 * prepared listener for the player, so all player callbacks arrive on these methods and share the
 * fields below.
 */
public class IjkBoxPlayerActivity extends AppCompatActivity implements View.OnClickListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    private static final String TAG = "ExoNewMoviesPlayerAct";

    /**
     * Static so it outlives each instance; next/previous finish this activity and start a new one,
     * and onCreate creates the store only while it is still null.
     */
    public static RecentWatchDatabase timingStore;
    /**
     * Set in onCreate from the display and snapped to common sizes, e.g. a reported height of 1200
     * becomes 1080 and 700 becomes 720; any other value is kept as reported.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * The speed ladder is compared with == against playbackSpeed. These small powers of two are
     * exact floats, so equality holds as long as playbackSpeed is only ever assigned one of these
     * fields.
     */
    public static float speedNormal = 1.0F;
    public static float speed2x = 2.0F;
    public static float speed4x = 4.0F;
    public static float speed8x = 8.0F;
    public static float speed16x = 16.0F;
    public static float speed32x = 32.0F;

    public RelativeLayout playerUpperLayout;
    /**
     * Position of the current item in whichever list categoryIndex and the portal select; it
     * arrives in the "mIndex" extra and next/previous move it by one before relaunching.
     */
    public int itemIndex;
    public LinearLayout playerControlsLayout;
    /**
     * Picks the list source for next/previous: 0, 1, 2 or any other value each take a separate
     * branch; it arrives in "catIndex" and defaults to 0 when absent.
     */
    public int categoryIndex;
    /**
     * Item chosen by playNextMovie or playPreviousMovie; its streamId goes into the get_vod_info
     * request, and null means nothing is requested.
     */
    public app.model.Movie nextMovie;
    public String resolutionText;
    /**
     * Only the most recent resolve matters; starting a new one sets cancelled on the old task so
     * its result is dropped instead of launching a second player.
     */
    public StreamResolveTask resolveTask;
    public TextView channelResolution;
    public FavMoviesHistoryDatabase m3uFavoritesStore;
    /**
     * Set by onError and cleared by playChannel; onCompletion checks it so a failed stream does
     * not wipe the saved resume time.
     */
    public boolean playbackError;
    public IndicatorSeekBar progressBar;
    /**
     * True while the controls are considered shown by showControls; when it is false the next
     * showControls call starts a new auto-hide chain.
     */
    public boolean controlsVisible;
    public TextView durationLabel;
    public TimeFormatter timeFormatter;
    public String itemName;
    public TextView speedLabel;
    public LinearLayout forwardBackwardLayout;
    public ImageView speedIcon;
    public TextView secForward;
    public DisplayMetrics displayMetrics;
    /**
     * Seconds accumulated by forward presses or speed ticks since the last applied jump;
     * seekHintUpdater briefly turns it into milliseconds for the seek and then sets it back to 0.
     */
    public int seekSeconds;
    public boolean isTablet;
    /**
     * Seconds accumulated by backward presses, kept as a negative number, so basePosition +
     * backSeconds * 1000 is the preview position.
     */
    public int backSeconds;
    public UiModeManager uiModeManager;
    /**
     * Direction of the pending jump; exactly one of seekForward and seekBackward is set while a
     * preview is open, and seekHintUpdater reads both to decide the seek.
     */
    public boolean seekForward;
    public boolean seekBackward;
    /**
     * True until the first onPrepared of this instance; that first prepare alone checks
     * timingStore and may show the resume dialog, later reloads skip it.
     */
    public boolean autoStart;
    /**
     * Playback position in milliseconds, saved by onPause and the audio-track dialog and sought to
     * again after the stream is reloaded.
     */
    public int resumePosition;
    public boolean stoppedOnPause;
    /**
     * Set when the audio-track dialog reloads the stream; onPrepared then seeks back to
     * resumePosition and selects audioTrackIndex.
     */
    public boolean resumeRequested;
    /**
     * Index into the player's full track array, not into the dialog list; itemTrackIndex maps one
     * to the other.
     */
    public int audioTrackIndex;
    public String streamUrl;
    public RequestQueue requestQueue;
    /**
     * Uptime of the latest seek press or speed tick; seekHintUpdater waits until it is more than
     * 1000 ms old before seeking.
     */
    public long lastSeekTime;
    public int episodePos;
    public TextView dayText;
    public TextView dateText;
    public String timingKey;
    public TextView timeText;
    /**
     * Set by onDestroy and exitPlayer; the self-posting progress and clock runnables stop
     * reposting and onMovieListDownloaded returns early once it is true.
     */
    public boolean destroyed;
    public ImageView vodLogo;
    public TextView vodName;
    public DownloadTask downloadTask;
    public TextView upperMovieName;
    public boolean downloadRunning;
    /**
     * Uptime of the last showControls call; controlsHideUpdater hides the controls once this is
     * more than 5000 ms old.
     */
    public long lastTouchTime;
    public TextView vodYearGenre;
    public String vodOrSeries;
    public boolean seriesMode;
    /**
     * Mirrors the seek bar's focus, set by its focus listener; onKeyDown uses it to decide whether
     * left and right scrub or only show the controls.
     */
    public boolean seekbarFocused;
    /**
     * Position in milliseconds that the current preview is measured from, captured from the player
     * or from the other direction's preview when the direction changes.
     */
    public int basePosition;
    public TextView vodDesc;
    public ImageView livePoster;
    public LinearLayout tvLayout;
    public boolean speedHidePending;
    public LinearLayout vodLayout;
    public ImageView playPauseIcon;
    public ImageView nextIcon;
    public ImageView prevIcon;
    public ImageView forwardIcon;
    /**
     * Paired with backwardSpeedPending: a forward action sets this flag, and a backward action
     * that finds it set takes a new basePosition once and clears it, so repeated presses in one
     * direction keep the same base.
     */
    public boolean forwardSpeedPending;
    public ImageView backwardIcon;
    public ImageView movieBack;
    public ImageView audioTrackIcon;
    public ImageView favouriteIcon;
    public String genre;
    public IjkVideoView player;
    public ImageView subtitleIcon;
    public String year;
    public MediaController mc;
    public ImageView zoomIcon;
    public String portalKey;
    public IjkMediaPlayer ijkPlayer;
    public ImageView settingsIcon;
    public String deviceId;
    /**
     * Holds the text of either the add_fav or remove_fav string resource; the toggle methods
     * compare it with add_fav to decide whether to add or remove, so it has to be set by an update
     * method first.
     */
    public String favouriteLabel;
    /**
     * Form fields for the next get_vod_info POST; getParams copies them when Volley builds the
     * request body.
     */
    public HashMap<String, String> requestParams;
    public Movie currentItem;
    public String streamId;
    public FavMoviesDatabase favoritesStore;
    public Category seriesInfo;
    public HistoryDb historyDb;
    /**
     * Audio track languages in player order, rebuilt on each qualifying info event; the track
     * dialog adapters show this same list.
     */
    public ArrayList<String> itemTitles = new ArrayList<>();
    /**
     * Maps a dialog row position, stored as its String form, to the index of that audio track in
     * the player's track array.
     */
    public HashMap<String, Integer> itemTrackIndex = new HashMap<>();
    /**
     * Created on the thread that builds the activity, so progressUpdater posted through it runs on
     * that thread's looper.
     */
    public Handler handler = new Handler();
    public String description = "";
    public String logo = "";
    public String infoText = "";
    /**
     * Together with pressWindow this spots quick repeats: presses closer than 500 ms apart grow
     * pressCount and with it the step size.
     */
    public long lastPressTime = 0L;
    public long pressWindow = 500L;
    public int seekStep = 10;
    public int backStep = 10;
    /**
     * Shared by both directions, so quick alternating left and right presses keep raising the step
     * instead of starting over.
     */
    public int pressCount = 0;
    public String currentTimeText = "";
    public String durationText = "";
    /**
     * Counts runs of speedHideUpdater; it reschedules itself while the count is below 5, so it
     * runs six times after onCreate resets the count.
     */
    public int speedHideCount = 0;
    /**
     * Stops the seekHintUpdater polling chain once a jump has been applied; the first press of a
     * new preview clears it again.
     */
    public boolean seekHintShown = false;
    /**
     * Pending page downloads; the head stays in the list while its task runs so duplicate requests
     * are still detected, and it is removed only when the task reports back.
     */
    public List<DownloadItem> downloadQueue = new ArrayList<>();
    /**
     * When true, controlsHideUpdater stops rescheduling itself, which keeps the controls on
     * screen, for example while paused.
     */
    public boolean controlsHidden = false;
    /**
     * Preview target in milliseconds for the forward direction; a later backward action starts
     * from it.
     */
    public int forwardPosition = 0;
    public int backwardPosition = 0;
    /**
     * Keep forwardRunner and rewindRunner reposting every 100 ms; resetPlaybackState and the step
     * methods clear them to end the runners.
     */
    public boolean forwardRunning = false;
    public boolean rewindRunning = false;
    /**
     * When set, the next fast-forward or rewind click first calls resetPlaybackState and then
     * clears the flag, so only the first click of a run resets.
     */
    public boolean forwardReset = true;
    public boolean rewindReset = true;
    /**
     * Current scrub speed; the speed methods turn it into seconds per 100 ms tick and
     * setPlaybackSpeed shows it in the label.
     */
    public float playbackSpeed = 1.0F;
    public boolean backwardSpeedPending = true;
    public FavouritesDb vodFavoritesStore = null;
    /**
     * Rebuilt on each next/previous call in the favourites and history categories from stored keys
     * resolved through app.model.Movie.moviesById.
     */
    public Vector<app.model.Movie> recentList = new Vector<>();

    public IjkBoxPlayerActivity() {
        new Vector<>();
        new Vector<>();
        new Runnable() {
            @Override
            public void run() {
                playChannel(streamUrl, false);
            }
        };
    }

    /**
     * Ends any fast-forward or rewind run: speed back to 1x, runners stopped, both reset flags
     * armed and the speed indicator hidden. It is called from pause, play/pause toggles and after
     * a jump is applied.
     */
    public final void resetPlaybackState() {

        // While the seek overlay is visible the direction flags are kept, because seekHintUpdater
        // still needs them to apply the pending jump.
        if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
            seekForward = false;
            seekBackward = false;
        }
        // The pending flags are raised again only after 150 ms, so the next step in either
        // direction takes a fresh basePosition from the player.
        new Handler().postDelayed(
                new Runnable() {

                    @Override
                    public void run() {

                        forwardSpeedPending = true;
                        backwardSpeedPending = true;

                        Log.d(TAG, "run: reseet please");
                    }
                }, 150);

        playbackSpeed = speedNormal;
        forwardReset = true;
        rewindReset = true;
        forwardRunning = false;
        rewindRunning = false;

        hideSpeedIndicator();

    }

    /**
     * Pauses only a playing player and leaves the controls shown and pinned; controlsHidden is set
     * so controlsHideUpdater stops instead of hiding them.
     */
    public final void pauseIfPlaying() {

        try {
            if (player != null && player.isPlaying()) {
                if (player != null) {
                    player.pause();

                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    // Setting this stops the auto-hide chain, which keeps the just-shown controls
                    // visible during the pause.
                    controlsHidden  = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one d-pad right press. It takes a basePosition when the direction changes, grows the
     * step with quick repeats, adds the step to seekSeconds and shows the preview time on the
     * overlay, bar and label. No seek happens here; seekHintUpdater applies the jump after a
     * second without presses.
     */
    public final void stepForward() {
        try {
            if (seriesMode && vodOrSeries.equals("series")) {
                return;
            }

            // Switching to forward discards backward seconds and arms the backward side to take a
            // new base on its next press.
            forwardSpeedPending = true;
            backSeconds = 0;

            // Take a base only on the first forward action after backward or a reset. If a
            // backward preview is still open, continue from its target; e.g. at 5:00 two 10 s
            // backward presses preview 4:40, and the next forward press starts from 4:40.
            if (backwardSpeedPending) {
                if (seekBackward) {
                    basePosition = backwardPosition;
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                } else {
                    basePosition = (int) player.getCurrentPosition();
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                }
                backwardSpeedPending = false;
            }

            seekForward = true;
            seekBackward = false;
            forwardRunning = false;
            rewindRunning = false;
            showControls();

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Presses that follow each other quickly make the jump larger
            if (SystemClock.elapsedRealtime() - lastPressTime < pressWindow) {
                // With presses under 500 ms apart: counts 0 to 5 step 10 s, 6 to 10 step 30 s, 15
                // to 20 step 60 s, and any other count steps 120 s. pressCount is read before it
                // is incremented below.
                if (pressCount >= 0 && pressCount <= 5) {
                    seekStep = 10;
                } else if (pressCount >= 5 && pressCount <= 10) {
                    seekStep = 30;
                } else if (pressCount >= 15 && pressCount <= 20) {
                    seekStep = 60;
                } else {
                    seekStep = 120;
                }
            } else {
                // A gap of 500 ms or more starts again at 10 s and resets the count, so the next
                // press counts from 1.
                seekStep = 10;
                pressCount = 0;
            }
            pressCount++;
            lastPressTime = SystemClock.elapsedRealtime();

            // When the overlay is already open the idle poller is already running, so only the
            // preview values move here.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                seekSeconds += seekStep;
                // E.g. base 60000 ms after presses of 10 and 30 s: seekSeconds is 40, so the
                // preview is 60000 + 40 * 1000 = 100000 ms.
                forwardPosition = basePosition + seekSeconds * 1000;

                // A preview past the end is shown as the full duration with a full bar and a zero
                // remaining time; seekHintUpdater clamps the real seek the same way.
                if (forwardPosition <= player.getDuration()) {
                    secForward.setText(timeFormatter.formatDuration(forwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) forwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(forwardPosition));
                    // The label reads elapsed "/-" remaining, both formatted from milliseconds by
                    // timeFormatter.
                    durationLabel.setText(timeFormatter.formatDuration(forwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - forwardPosition));
                } else {
                    secForward.setText(timeFormatter.formatDuration(player.getDuration()) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(player.getDuration()));
                    durationLabel.setText(timeFormatter.formatDuration(player.getDuration()) + "/-" + "00:00:00");
                }
            } else {
                // First press of a preview: clear seekHintShown so the poller keeps rescheduling
                // itself, start it in 100 ms, then open the overlay.
                seekHintShown = false;
                Handler hintHandler = new Handler();
                hintHandler.postDelayed(seekHintUpdater, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                seekSeconds += seekStep;
                forwardPosition = basePosition + seekSeconds * 1000;

                if (forwardPosition <= player.getDuration()) {
                    secForward.setText(timeFormatter.formatDuration(forwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) forwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(forwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(forwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - forwardPosition));
                } else {
                    secForward.setText(timeFormatter.formatDuration(player.getDuration()) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(player.getDuration()));
                    durationLabel.setText(timeFormatter.formatDuration(player.getDuration()) + "/-" + "00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one d-pad left press, mirroring stepForward with backSeconds counting down from
     * basePosition. The preview stops at 0:00, and the actual seek waits for seekHintUpdater.
     */
    public final void stepBackward() {
        try {
            if (seriesMode && vodOrSeries.equals("series")) {
                return;
            }

            backwardSpeedPending = true;
            // Switching to backward discards forward seconds and arms the forward side to take a
            // new base on its next press.
            seekSeconds = 0;

            // If a forward preview is still open the backward preview continues from its target
            // rather than from the player position.
            if (forwardSpeedPending) {
                if (seekForward) {
                    basePosition = forwardPosition;
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatDuration(basePosition));
                } else {
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                    basePosition = (int) player.getCurrentPosition();
                }
                forwardSpeedPending = false;
            }

            seekForward = false;
            seekBackward = true;
            forwardRunning = false;
            rewindRunning = false;
            showControls();

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Presses that follow each other quickly make the jump larger
            if (SystemClock.elapsedRealtime() - lastPressTime < pressWindow) {
                // Same press ladder as forward: quick counts 0 to 5 step 10 s, 6 to 10 step 30 s,
                // 15 to 20 step 60 s, and any other count 120 s.
                if (pressCount >= 0 && pressCount <= 5) {
                    backStep = 10;
                } else if (pressCount >= 5 && pressCount <= 10) {
                    backStep = 30;
                } else if (pressCount >= 15 && pressCount <= 20) {
                    backStep = 60;
                } else {
                    backStep = 120;
                }
            } else {
                backStep = 10;
                pressCount = 0;
            }
            pressCount++;
            lastPressTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                // backSeconds grows more negative; e.g. base 300000 ms after two 10 s presses
                // gives 300000 + (-20) * 1000 = 280000 ms.
                backSeconds -= backStep;
                backwardPosition = basePosition + backSeconds * 1000;

                // Only a positive target gets a real time; zero or below is shown as 0:00 with an
                // empty bar, and seekHintUpdater seeks to 0 in that case.
                if (backwardPosition > 0) {
                    secForward.setText(timeFormatter.formatDuration(backwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) backwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(backwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(backwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - backwardPosition));
                    // Returning here skips the 0:00 display below, which is meant only for targets
                    // at or before the start.
                    return;
                }
                // A target at or before the start is shown as 0:00 with an empty bar.
                secForward.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                progressBar.setProgress(0.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                durationLabel.setText("0:00");
            } else {
                seekHintShown = false;
                Handler hintHandler = new Handler();
                hintHandler.postDelayed(seekHintUpdater, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backSeconds -= backStep;
                backwardPosition = basePosition + backSeconds * 1000;

                if (backwardPosition > 0) {
                    secForward.setText(timeFormatter.formatDuration(backwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) backwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(backwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(backwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - backwardPosition));
                    return;
                }
                secForward.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                progressBar.setProgress(0.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                durationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One forward tick of fast-forward, called every 100 ms by forwardRunner. It moves the preview
     * by the current speed in seconds per tick, so 8x for ten ticks (about one second) adds 80 s.
     * Unlike stepForward it has no press ladder and does not call showControls.
     */
    public final void applyForwardSpeedUi() {
        try {
            if (player == null) {
                return;
            }

            forwardSpeedPending = true;
            backSeconds = 0;

            // Take a new base only on the first tick after a direction change, continuing from an
            // open backward preview if there is one.
            if (backwardSpeedPending) {
                if (seekBackward) {
                    basePosition = backwardPosition;
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                } else {
                    basePosition = (int) player.getCurrentPosition();
                    Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                }
                backwardSpeedPending = false;
            }

            seekForward = true;
            seekBackward = false;

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // The step is the speed multiplier in seconds: 2x adds 2 s per tick and 32x adds 32 s,
            // while 1x adds nothing.
            if (playbackSpeed == speedNormal) {
                seekStep = 0;
            } else if (playbackSpeed == speed2x) {
                seekStep = 2;
            } else if (playbackSpeed == speed4x) {
                seekStep = 4;
            } else if (playbackSpeed == speed8x) {
                seekStep = 8;
            } else if (playbackSpeed == speed16x) {
                seekStep = 16;
            } else if (playbackSpeed == speed32x) {
                seekStep = 32;
            }

            // Each tick refreshes lastSeekTime, so the pending jump is applied only about a second
            // after the ticks stop.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                seekSeconds += seekStep;
                forwardPosition = basePosition + seekSeconds * 1000;

                if (forwardPosition <= player.getDuration()) {
                    secForward.setText(timeFormatter.formatDuration(forwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) forwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(forwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(forwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - forwardPosition));
                } else {
                    secForward.setText(timeFormatter.formatDuration(player.getDuration()) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(player.getDuration()));
                    durationLabel.setText(timeFormatter.formatDuration(player.getDuration()) + "/-" + "00:00:00");
                }
            } else {
                // The first tick opens the overlay and starts the idle poller that later applies
                // the jump.
                seekHintShown = false;
                Handler hintHandler = new Handler();
                hintHandler.postDelayed(seekHintUpdater, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                seekSeconds += seekStep;
                forwardPosition = basePosition + seekSeconds * 1000;

                if (forwardPosition <= player.getDuration()) {
                    secForward.setText(timeFormatter.formatDuration(forwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) forwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(forwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(forwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - forwardPosition));
                } else {
                    secForward.setText(timeFormatter.formatDuration(player.getDuration()) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(player.getDuration()));
                    durationLabel.setText(timeFormatter.formatDuration(player.getDuration()) + "/-" + "00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These static wrappers let the anonymous runnables call the instance methods by passing the
     * activity in.
     */
    public static void resetPlaybackStatic(IjkBoxPlayerActivity activity) {
        activity.resetPlaybackState();
    }

    public static void exitPlayerStatic(IjkBoxPlayerActivity activity) {
        activity.exitPlayer();
    }

    public static void applyForwardSpeedStatic(IjkBoxPlayerActivity activity) {
        activity.applyForwardSpeedUi();
    }

    public static void applyBackwardSpeedUiStatic(IjkBoxPlayerActivity activity) {
        activity.applyBackwardSpeedUi();
    }

    /**
     * One backward tick of rewind, called every 100 ms by rewindRunner; it lowers backSeconds by
     * the speed multiplier in seconds and clamps the shown preview at the start.
     */
    public final void applyBackwardSpeedUi() {
        try {
            if (player == null) {
                return;
            }

            backwardSpeedPending = true;
            seekSeconds = 0;

            // Take a new base only on the first tick after a forward preview or a reset, then hold
            // it for the rest of the run.
            if (forwardSpeedPending) {
                if (seekForward) {
                    basePosition = forwardPosition;
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatDuration(basePosition));
                } else {
                    Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                    basePosition = (int) player.getCurrentPosition();
                }
                forwardSpeedPending = false;
            }

            seekForward = false;
            seekBackward = true;

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // E.g. at 4x each tick subtracts 4 s, so half a second of rewinding (five ticks) moves
            // the preview back 20 s.
            if (playbackSpeed == speedNormal) {
                backStep = 0;
            } else if (playbackSpeed == speed2x) {
                backStep = 2;
            } else if (playbackSpeed == speed4x) {
                backStep = 4;
            } else if (playbackSpeed == speed8x) {
                backStep = 8;
            } else if (playbackSpeed == speed16x) {
                backStep = 16;
            } else if (playbackSpeed == speed32x) {
                backStep = 32;
            }

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                backSeconds -= backStep;
                backwardPosition = basePosition + backSeconds * 1000;

                // A target at or before zero shows the start of the stream with an empty bar.
                if (backwardPosition > 0) {
                    secForward.setText(timeFormatter.formatDuration(backwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) backwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(backwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(backwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - backwardPosition));
                } else {
                    secForward.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "00:00");
                    durationLabel.setText("0:00");
                }
            } else {
                // The first tick opens the overlay and starts the idle poller; later ticks keep
                // lastSeekTime fresh so the poller waits.
                seekHintShown = false;
                Handler hintHandler = new Handler();
                hintHandler.postDelayed(seekHintUpdater, 100);

                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backSeconds -= backStep;
                backwardPosition = basePosition + backSeconds * 1000;

                if (backwardPosition > 0) {
                    secForward.setText(timeFormatter.formatDuration(backwardPosition) + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(timeFormatter.progressPercent((long) backwardPosition, (long) player.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(backwardPosition));
                    durationLabel.setText(timeFormatter.formatDuration(backwardPosition) + "/-" + timeFormatter.formatDuration(player.getDuration() - backwardPosition));
                } else {
                    secForward.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    durationLabel.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the scrub speed and updates the " x N" label. Every speed above 1x shows the
     * indicator and clears speedHidePending; 1x schedules a conditional hide after 1.5 s.
     */
    public final void setPlaybackSpeed(float speed) {
        if (player == null) {
            return;
        }

        playbackSpeed = speed;

        if (playbackSpeed == speedNormal) {
            speedLabel.setText(" x 1");
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed hide acts only while speedHidePending is set; choosing any
                    // higher speed in the meantime clears it.
                    if (speedHidePending) {
                        hideSpeedIndicator();
                        speedHidePending = true;
                    }
                }
            }, 1500);
        } else if (playbackSpeed == speed2x) {
            speedHidePending = false;
            speedLabel.setText(" x 2");
            showSpeedIndicator();
        } else if (playbackSpeed == speed4x) {
            speedHidePending = false;
            speedLabel.setText(" x 4");
            showSpeedIndicator();
        } else if (playbackSpeed == speed8x) {
            speedHidePending = false;
            speedLabel.setText(" x 8");
            showSpeedIndicator();
        } else if (playbackSpeed == speed16x) {
            speedHidePending = false;
            speedLabel.setText(" x 16");
            showSpeedIndicator();
        } else if (playbackSpeed == speed32x) {
            speedHidePending = false;
            speedLabel.setText(" x 32");
            showSpeedIndicator();
        }
    }

    /**
     * Any exception, such as the views not being looked up yet, is printed and ignored.
     */
    public final void hideSpeedIndicator() {
        try {
            speedIcon.setVisibility(View.GONE);
            speedLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpeedIndicator() {
        try {
            speedIcon.setVisibility(View.VISIBLE);
            speedLabel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the audio track list built in onPrepared as a dialog. A row click saves the position,
     * records the chosen track, stops the player and reloads streamUrl; onPrepared then seeks back
     * and switches to that track.
     */
    public final void showEpisodeDialog() {
        try {
            final Dialog dialog = new Dialog(IjkBoxPlayerActivity.this);
            View view = null;

            uiModeManager = (UiModeManager)
                    this.getSystemService(Context.UI_MODE_SERVICE);

            // The TV check picks both the dialog layout and the row adapter below.
            boolean isTv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
            if (isTv) {
                view = this.getLayoutInflater().inflate(R.layout.series_tv_episode_listview, null);
            } else {
                view = this.getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            }

            ListView seriesList = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);

            try {
                // A transparent window background lets the inflated layout define the dialog's
                // look.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            uiModeManager = (UiModeManager)
                    this.getSystemService(Context.UI_MODE_SERVICE);

            isTv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
            if (isTv) {
                seriesList.setAdapter(new TvEpisodeListAdapter(IjkBoxPlayerActivity.this, R.layout.series_tv_episode_listitems, itemTitles));
            } else {
                seriesList.setAdapter(new EpisodeListAdapter(IjkBoxPlayerActivity.this, R.layout.series_episode_listitems, itemTitles));
            }

            seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                    try {
                        // Saved before stopPlayback so onPrepared can seek back to the same spot
                        // after the reload.
                        resumePosition = (int) player.getCurrentPosition();
                        resumeRequested = true;
                        // The row position is looked up by its String form, matching how
                        // onPrepared filled the map; a missing key fails the unboxing and is
                        // caught below.
                        audioTrackIndex = itemTrackIndex.get(String.valueOf(position));
                        player.stopPlayback();

                        // The reload sends the same fixed User-Agent and X-User-Agent headers that
                        // playChannel uses.
                        Map<String, String> header = new HashMap<>();
                        header.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        header.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

                        player.setAspectRatio(0);
                        player.setVideoURI(Uri.parse(streamUrl), header);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is cancelled even when the reload throws, so a failed switch does
                    // not leave it open.
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next item in the list chosen by categoryIndex: 0 uses PlaybackState.seasons, 1
     * the favourites store, 2 the history store in reverse, any other value seriesInfo.episodes.
     * Items whose isCustomSource is true are resolved on a background thread first; others
     * relaunch through startStalkerPlayer. At the end of a list it returns without doing anything.
     */
    public final void playNextStalkerEpisode() {
        try {
            String command;
            String description;
            String image_url;
            String title;
            Movie movie;

            int maxItems = 0;
            if (categoryIndex == 0) {
                // Both must be present even though this branch reads its items from
                // PlaybackState.seasons.
                if (seriesInfo == null || currentItem == null) {
                    return;
                }
                maxItems = PlaybackState.seasons.size();
                Log.d(TAG, ": " + itemIndex + " " + maxItems + " " + seriesInfo.total);

                // Stop at the last loaded item; itemIndex is changed only when a next item exists.
                if (itemIndex + 1 >= maxItems) {
                    return;
                } else {
                    itemIndex = itemIndex + 1;
                    // When fewer items are loaded than the category holds and the step lands on
                    // the last loaded one, the following page is queued. E.g. pageSize 10, 20
                    // loaded of 35: moving to index 19 queues pages 20 / 10 = 2 to 3.
                    if (maxItems < seriesInfo.total) {
                        if (itemIndex + 1 == maxItems) {
                            int startIndex = (itemIndex + 1) / seriesInfo.pageSize;
                            int endIndex = startIndex + 1;
                            queueDownload(seriesInfo, startIndex, endIndex);

                        }
                    }
                }

                movie = PlaybackState.seasons.get(itemIndex);
                PlaybackState.currentSeason = movie;
                Log.d(TAG, ": " + movie.command);

                // Custom sources need a link from the portal first; any earlier resolve is
                // cancelled so only this item's result launches a player.
                if (movie.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, movie.command, movie, "nextmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = movie.command;
                description = movie.description;
                image_url = movie.posterUrl;
                title = movie.title;
            } else if (categoryIndex == 1) {
                if (favoritesStore == null) {
                    return;
                }

                // Favourites are stored per AppConfig2.serverPass, so each account sees only its
                // own list.
                Vector<Movie> favorites = favoritesStore.getMovies(AppConfig2.serverPass);
                if (favorites.isEmpty() || itemIndex + 1 >= favorites.size()) {
                    return;
                }

                itemIndex++;
                currentItem = favorites.get(itemIndex);
                PlaybackState.currentSeason = currentItem;
                Log.d(TAG, ": " + currentItem.command);

                if (currentItem.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, currentItem.command, currentItem, "nextmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = currentItem.command;
                description = currentItem.description;
                image_url = currentItem.posterUrl;
                title = currentItem.title;
            } else if (categoryIndex == 2) {
                if (m3uFavoritesStore == null) {
                    return;
                }

                // The history is copied newest first, so index 0 is the last entry the store
                // returns.
                Vector<Movie> historyList = new Vector<>();
                historyList.clear();
                Vector<Movie> moviesHistory = m3uFavoritesStore.getHistory(AppConfig2.serverPass);
                int i = moviesHistory.size() - 1;

                while (i >= 0) {
                    Movie item = moviesHistory.get(i);
                    historyList.add(item);
                    --i;
                }

                if (historyList.isEmpty()) {
                    return;
                }

                if (itemIndex + 1 >= historyList.size()) {
                    return;
                }

                itemIndex++;
                currentItem = historyList.get(itemIndex);
                PlaybackState.currentSeason = currentItem;
                Log.d(TAG, ": " + currentItem.command);

                if (currentItem.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, currentItem.command, currentItem, "nextmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = currentItem.command;
                description = currentItem.description;
                image_url = currentItem.posterUrl;
                title = currentItem.title;
            } else {
                if (seriesInfo == null || currentItem == null) {
                    return;
                }

                // Same paging rule as branch 0, but on the episodes already attached to
                // seriesInfo.
                maxItems = seriesInfo.episodes.size();
                Log.d(TAG, ": " + itemIndex + " " + maxItems + " " + seriesInfo.total);

                if (itemIndex + 1 >= maxItems) {
                    return;
                }

                itemIndex = itemIndex + 1;
                if (maxItems < seriesInfo.total) {
                    if (itemIndex + 1 == maxItems) {
                        Log.d(TAG, ": load new chunk please....");
                        int startIndex = (itemIndex + 1) / seriesInfo.pageSize;
                        int endIndex = startIndex + 1;
                        queueDownload(seriesInfo, startIndex, endIndex);
                    }
                }

                movie = seriesInfo.episodes.get(itemIndex);
                PlaybackState.currentSeason = movie;
                Log.d(TAG, ": " + movie.command);

                if (movie.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, movie.command, movie, "nextmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = movie.command;
                description = movie.description;
                image_url = movie.posterUrl;
                title = movie.title;
            }

            // Reached only for items that need no resolve; it relaunches the activity with the new
            // item.
            startStalkerPlayer(command, description, image_url, title, "nextmovie");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextStalkerEpisode for the previous item, without page loading because the
     * items before the current one are already loaded. At index 0 it returns without doing
     * anything. Unlike the next path, every branch here also replaces currentItem.
     */
    public final void playPreviousStalkerEpisode() {
        try {
            String command;
            String description;
            String image_url;
            String title;

            if (categoryIndex == 0) {
                if (seriesInfo == null || currentItem == null) {
                    return;
                }
                if ((itemIndex - 1) < 0) {
                    return;
                } else {
                    itemIndex--;
                }

                currentItem = PlaybackState.seasons.get(itemIndex);
                PlaybackState.currentSeason = currentItem;
                Log.d(TAG, ": " + currentItem.command);

                if (currentItem.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, currentItem.command, currentItem, "previousmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = currentItem.command;
                description = currentItem.description;
                image_url = currentItem.posterUrl;
                title = currentItem.title;

            } else if (categoryIndex == 1) {
                if (favoritesStore == null) {
                    return;
                }

                Vector<Movie> favorites = favoritesStore.getMovies(AppConfig2.serverPass);
                if (favorites.isEmpty() || (itemIndex - 1) < 0) {
                    return;
                }

                itemIndex--;
                currentItem = favorites.get(itemIndex);
                PlaybackState.currentSeason = currentItem;
                Log.d(TAG, ": " + currentItem.command);

                if (currentItem.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, currentItem.command, currentItem, "previousmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = currentItem.command;
                description = currentItem.description;
                image_url = currentItem.posterUrl;
                title = currentItem.title;

            } else if (categoryIndex == 2) {
                if (m3uFavoritesStore == null) {
                    return;
                }

                // Reversed the same way as in the next path, so the same itemIndex points at the
                // same history entry in both directions.
                Vector<Movie> historyList = new Vector<>();
                historyList.clear();
                Vector<Movie> moviesHistory = m3uFavoritesStore.getHistory(AppConfig2.serverPass);
                int i = moviesHistory.size() - 1;

                while (i >= 0) {
                    Movie item = moviesHistory.get(i);
                    historyList.add(item);
                    --i;
                }

                if (historyList.isEmpty()) {
                    return;
                }

                if ((itemIndex - 1) < 0) {
                    return;
                }

                itemIndex--;
                currentItem = historyList.get(itemIndex);
                PlaybackState.currentSeason = currentItem;
                Log.d(TAG, ": " + currentItem.command);

                if (currentItem.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, currentItem.command, currentItem, "previousmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = currentItem.command;
                description = currentItem.description;
                image_url = currentItem.posterUrl;
                title = currentItem.title;
            } else {
                if (seriesInfo == null || currentItem == null) {
                    return;
                }
                if ((itemIndex - 1) < 0) {
                    return;
                } else {
                    itemIndex--;
                }

                currentItem = seriesInfo.episodes.get(itemIndex);
                PlaybackState.currentSeason = currentItem;
                Log.d(TAG, ": " + currentItem.command);

                if (currentItem.isCustomSource()) {
                    if (resolveTask != null) {
                        resolveTask.cancelled = true;
                    }
                    resolveTask = new StreamResolveTask(this, currentItem.command, currentItem, "previousmovie");
                    new Thread(resolveTask).start();
                    return;
                }

                command = currentItem.command;
                description = currentItem.description;
                image_url = currentItem.posterUrl;
                title = currentItem.title;
            }

            startStalkerPlayer(command, description, image_url, title, "previousmovie");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps to the next entry of the static list in M3uMoviesActivity, records it in VOD history
     * and relaunches with portal "abnormal", so the new instance's next/previous come back to
     * these list methods. An empty list or the last entry leaves everything as it is.
     */
    public final void playNextM3uMovie() {
        try {
            if (M3uMoviesActivity.movieList == null || M3uMoviesActivity.movieList.isEmpty()) {
                return;
            }

            int maxItems = M3uMoviesActivity.movieList.size();
            Log.d(TAG, "playNextNonStalkerM3uMoviePlease: " + itemIndex + " " + maxItems);

            if (itemIndex + 1 >= maxItems) {
                return;
            }

            itemIndex++;
            ListItem listItem = M3uMoviesActivity.movieList.get(itemIndex);
            if (listItem != null) {
                if (historyDb != null) {
                    Vector<String> historyList = historyDb.getVodHistory();
                    // History entries are the server user prefix followed by the title; an
                    // existing entry is not added twice.
                    String value = AppConfig2.serverUser + listItem.title;
                    if (!historyList.contains(value)) {
                        historyDb.addVodHistory(value);
                    }
                }

                Intent intent = new Intent(this, IjkBoxPlayerActivity.class);
                // The new instance reads everything from these extras; the title doubles as the
                // streamId so favourites and history keys stay per title.
                intent.putExtra("url", listItem.details);
                intent.putExtra("name", listItem.title);
                intent.putExtra("description", "");
                intent.putExtra("orgName", listItem.title);
                intent.putExtra("logo", listItem.iconUrl);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", itemIndex);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", listItem.title);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal");

                // Start the new instance before finishing this one; the new instance gets its own
                // player and state.
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one entry in the M3U movie list with the same history and relaunch rules as
     * playNextM3uMovie; at index 0 nothing happens.
     */
    public final void playPreviousM3uMovie() {
        try {
            if (M3uMoviesActivity.movieList == null || M3uMoviesActivity.movieList.isEmpty()) {
                return;
            }

            int maxItems = M3uMoviesActivity.movieList.size();
            Log.d(TAG, "playPreviousNonStalkerM3uMoviePlease: " + itemIndex + " " + maxItems);

            if ((itemIndex - 1) >= 0) {
                itemIndex--;

                ListItem listItem = M3uMoviesActivity.movieList.get(itemIndex);
                if (listItem != null) {
                    if (historyDb != null) {
                        Vector<String> historyList = historyDb.getVodHistory();
                        String historyItem = AppConfig2.serverUser + listItem.title;

                        if (!historyList.contains(historyItem)) {
                            historyDb.addVodHistory(historyItem);
                        }
                    }

                    Intent intent = new Intent(this, IjkBoxPlayerActivity.class);
                    intent.putExtra("url", listItem.details);
                    intent.putExtra("name", listItem.title);
                    intent.putExtra("description", "");
                    intent.putExtra("orgName", listItem.title);
                    intent.putExtra("logo", listItem.iconUrl);
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", itemIndex);
                    intent.putExtra("catIndex", categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", listItem.title);
                    intent.putExtra("mGenre", "");
                    intent.putExtra("mYear", "");
                    intent.putExtra("portal", "abnormal");

                    startActivity(intent);
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next entry of the static M3U series list, recorded in series history; the relaunch uses
     * portal "abnormal_series" so navigation stays on this list, although vodOrSeries is still
     * "vod".
     */
    public final void playNextM3uSeries() {
        try {
            if (M3uTvSeriesActivity.seriesItems == null || M3uTvSeriesActivity.seriesItems.isEmpty()) {
                return;
            }

            int maxItems = M3uTvSeriesActivity.seriesItems.size();
            Log.d(TAG, "playNextNonStalkerM3uSeriesPlease: " + itemIndex + " " + maxItems);

            if ((itemIndex + 1) >= maxItems) {
                return;
            }
            itemIndex++;
            ListItem listItem = M3uTvSeriesActivity.seriesItems.get(itemIndex);
            if (listItem != null) {
                if (historyDb != null) {
                    Vector<String> historyList = historyDb.getSeriesHistory();
                    String historyItem = AppConfig2.serverUser + listItem.title;

                    if (!historyList.contains(historyItem)) {
                        historyDb.addSeriesHistory(historyItem);
                    }
                }
                Intent intent = new Intent(this, IjkBoxPlayerActivity.class);
                intent.putExtra("url", listItem.details);
                intent.putExtra("name", listItem.title);
                intent.putExtra("description", "");
                intent.putExtra("orgName", listItem.title);
                intent.putExtra("logo", listItem.iconUrl);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", itemIndex);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", listItem.title);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");

                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous entry of the M3U series list with the same series history and relaunch rules as the
     * next method.
     */
    public final void playPreviousM3uSeries() {
        try {
            if (M3uTvSeriesActivity.seriesItems == null || M3uTvSeriesActivity.seriesItems.isEmpty()) {
                return;
            }

            int maxItems = M3uTvSeriesActivity.seriesItems.size();
            Log.d(TAG, "playPreviousNonStalkerM3uSeriesPlease: " + itemIndex + " " + maxItems);

            if ((itemIndex - 1) >= 0) {
                itemIndex--;
            } else {
                return;
            }

            ListItem listItem = M3uTvSeriesActivity.seriesItems.get(itemIndex);
            if (listItem != null) {
                if (historyDb != null) {
                    Vector<String> historyList = historyDb.getSeriesHistory();
                    String historyItem = AppConfig2.serverUser + listItem.title;

                    if (!historyList.contains(historyItem)) {
                        historyDb.addSeriesHistory(historyItem);
                    }
                }

                Intent intent = new Intent(this, IjkBoxPlayerActivity.class);
                intent.putExtra("url", listItem.details);
                intent.putExtra("name", listItem.title);
                intent.putExtra("description", "");
                intent.putExtra("orgName", listItem.title);
                intent.putExtra("logo", listItem.iconUrl);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", itemIndex);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", listItem.title);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");

                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the next movie for the "m3uplay" portal. Category 0 or any value other than 1 and 2
     * steps through MoviesOneActivity.movieList. Category 1 uses stored favourites and 2 the VOD
     * history newest first, each mapped through app.model.Movie.moviesById. A found movie triggers
     * a get_vod_info request whose reply relaunches the player; otherwise nothing happens.
     */
    public final void playNextMovie() {
        try {
            if (MoviesOneActivity.movieList == null) {
                return;
            }

            nextMovie = null;
            int maxItems = 0;

            if (categoryIndex == 0) {
                maxItems = MoviesOneActivity.movieList.size();
                if ((itemIndex + 1) < maxItems) {
                    itemIndex++;
                    nextMovie = MoviesOneActivity.movieList.get(itemIndex);
                }
            } else if (categoryIndex == 1) {
                recentList.clear();

                if (vodFavoritesStore != null) {
                    Vector<String> favoritesList = vodFavoritesStore.getVodFavourites();
                    for (String item : favoritesList) {
                        try {
                            // Only keys for the current server are used; the prefix is cut off to
                            // get the movie id, e.g. a key 4 characters longer than the prefix
                            // yields those last 4 characters.
                            if (item.startsWith(AppConfig2.serverUser)) {
                                app.model.Movie recentItem = app.model.Movie.moviesById.get(item.substring(AppConfig2.serverUser.length()));
                                // Ids no longer present in moviesById are skipped, so list
                                // positions count only movies that still exist.
                                if (recentItem != null) {
                                    recentList.add(recentItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (recentList != null && !recentList.isEmpty()) {
                        if ((itemIndex + 1) < recentList.size()) {
                            itemIndex++;
                            nextMovie = recentList.get(itemIndex);
                        }
                    }
                }
            } else if (categoryIndex == 2) {
                recentList.clear();

                if (historyDb != null) {
                    Vector<String> historyList = historyDb.getVodHistory();

                    // Walking the history from the end puts the most recent entry at index 0.
                    for (int i = historyList.size() - 1; i >= 0; i--) {
                        String historyItem = historyList.get(i);

                        if (historyItem.startsWith(AppConfig2.serverUser)) {
                            app.model.Movie recentItem = app.model.Movie.moviesById.get(historyItem.substring(AppConfig2.serverUser.length()));
                            if (recentItem != null) {
                                recentList.add(recentItem);
                            }
                        }
                    }

                    if (recentList != null && !recentList.isEmpty()) {
                        if ((itemIndex + 1) < recentList.size()) {
                            itemIndex++;
                            nextMovie = recentList.get(itemIndex);
                        }
                    }
                }
            } else {
                maxItems = MoviesOneActivity.movieList.size();
                Log.d(TAG, "playNextMoviePlease: " + itemIndex + " " + maxItems);

                if ((itemIndex + 1) < maxItems) {
                    itemIndex++;
                    nextMovie = MoviesOneActivity.movieList.get(itemIndex);
                }
            }

            if (nextMovie != null) {
                // The fields go in as username = AppConfig2.portalKey and password =
                // AppConfig2.deviceId, plus the action and the chosen movie's streamId.
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_vod_info");
                requestParams.put("vod_id", nextMovie.streamId);

                // The focus hint travels through the request and the relaunch so the new instance
                // focuses the next icon.
                requestVodInfo("nextmovie");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous-item counterpart of playNextMovie with the same list sources; it returns early at
     * index 0 or when the needed store is missing.
     */
    public final void playPreviousMovie() {
        try {
            if (MoviesOneActivity.movieList == null) {
                return;
            }

            nextMovie = null;

            if (categoryIndex == 0) {
                Log.d(TAG, "playNextMoviePlease: " + itemIndex);
                if ((itemIndex - 1) >= 0) {
                    itemIndex--;
                    nextMovie = MoviesOneActivity.movieList.get(itemIndex);
                } else {
                    return;
                }
            } else if (categoryIndex == 1) {
                if (vodFavoritesStore != null) {
                    recentList.clear();

                    Vector<String> favoritesList = vodFavoritesStore.getVodFavourites();

                    for (String item : favoritesList) {
                        try {
                            if (item.startsWith(AppConfig2.serverUser)) {
                                app.model.Movie recentItem = app.model.Movie.moviesById.get(item.substring(AppConfig2.serverUser.length()));
                                if (recentItem != null) {
                                    recentList.add(recentItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The index is checked against the freshly rebuilt list before it is
                    // decremented.
                    if (recentList == null || recentList.isEmpty()
                            || (itemIndex - 1) < 0) {
                        return;
                    }

                    itemIndex--;
                    nextMovie = recentList.get(itemIndex);
                } else {
                    return;
                }
            } else if (categoryIndex == 2) {
                if (historyDb != null) {
                    recentList.clear();

                    Vector<String> historyList = historyDb.getVodHistory();

                    for (int i = historyList.size() - 1; i >= 0; i--) {
                        String historyItem = historyList.get(i);
                        if (historyItem.startsWith(AppConfig2.serverUser)) {
                            app.model.Movie recentItem = app.model.Movie.moviesById.get(historyItem.substring(AppConfig2.serverUser.length()));
                            if (recentItem != null) {
                                recentList.add(recentItem);
                            }
                        }
                    }

                    if (recentList == null || recentList.isEmpty()
                            || (itemIndex - 1) < 0) {
                        return;
                    }

                    itemIndex--;
                    nextMovie = recentList.get(itemIndex);

                } else {
                    return;
                }
            } else {
                if ((itemIndex - 1) >= 0) {
                    itemIndex--;
                    nextMovie = MoviesOneActivity.movieList.get(itemIndex);
                } else {
                    return;
                }
            }

            if (nextMovie != null) {
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig2.portalKey);
                requestParams.put("password", AppConfig2.deviceId);
                requestParams.put("action", "get_vod_info");
                requestParams.put("vod_id", nextMovie.streamId);

                requestVodInfo("previousmovie");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies the pending jump once no seek key was pressed for a second
    public Runnable seekHintUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastSeekTime) > 1000) {
                    // Marking the hint shown stops the 100 ms polling chain below from
                    // rescheduling after this run.
                    seekHintShown = true;
                    if (secForward != null) {
                        Log.d(TAG, "run: " + timeFormatter.formatDuration(basePosition));
                        if (seekForward) {
                            Log.d(TAG, "run: " + timeFormatter.formatDuration(forwardPosition));
                            if (player != null) {
                                // seekSeconds is turned into milliseconds in place, e.g. base
                                // 60000 and 30 s gives a seek to 90000; it is set back to 0
                                // further down so the next preview starts from seconds again.
                                if ((basePosition + seekSeconds * 1000) <= player.getDuration()) {
                                    seekSeconds = seekSeconds * 1000;
                                    player.seekTo(basePosition + seekSeconds);
                                } else {
                                    // A target past the end seeks to the duration itself.
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        if (seekBackward) {
                            Log.d(TAG, "run: " + timeFormatter.formatDuration(backwardPosition));
                            if (player != null) {
                                // A target before the start seeks to 0, e.g. base 15000 with
                                // backSeconds -20 gives -5000, so playback starts over.
                                if ((basePosition + backSeconds * 1000) >= 0) {
                                    backSeconds = backSeconds * 1000;
                                    player.seekTo(basePosition + backSeconds);
                                } else {
                                    player.seekTo(0);
                                }
                            }
                        }

                        // The overlay is still visible at this point, so resetPlaybackState keeps
                        // the direction flags; they are cleared explicitly just after.
                        resetPlaybackStatic(IjkBoxPlayerActivity.this);
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        // The step and speed paths make the icons unfocusable; focus is given back
                        // once the jump is done.
                        enableFocus();
                        seekSeconds = 0;
                        backSeconds = 0;
                        seekForward = false;
                        seekBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }

                } else {
                    // Keep polling every 100 ms while presses are still arriving; only one chain
                    // runs per preview because later presses find the overlay open and do not
                    // start another.
                    if (!seekHintShown) {
                        Handler hintHandler = new Handler();
                        hintHandler.postDelayed(seekHintUpdater, 100);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the upper layout and the controls once 5 s pass with no showControls call, polling
     * every 200 ms. The chain stops when the controls are hidden or when controlsHidden was set
     * elsewhere to keep them pinned.
     */
    public Runnable controlsHideUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastTouchTime) > 5000) {
                    controlsHidden = true;
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                } else {
                    if (!controlsHidden) {
                        Handler controlsHandler = new Handler();
                        controlsHandler.postDelayed(controlsHideUpdater, 200);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds the current item to m3uFavoritesStore if it is not already there, keyed by numericId
     * and AppConfig2.serverPass. It then relaunches with portal "stalkerplay" and the given focus
     * hint. No streamId extra is sent, so the new instance starts with an empty streamId.
     */
    public void startStalkerPlayer(String command, String description, String image_url, String title, String sFocus) {

        try {
            // A failure while recording is printed and ignored so the relaunch still happens.
            if (m3uFavoritesStore != null && currentItem != null && !m3uFavoritesStore.containsMovie(currentItem.numericId, AppConfig2.serverPass)) {
                m3uFavoritesStore.addMovie(currentItem, AppConfig2.serverPass);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception inner) {
                inner.printStackTrace();
            }
        }

        Intent intent = new Intent(this, IjkBoxPlayerActivity.class);
        intent.putExtra("url", command);
        intent.putExtra("description", description);
        intent.putExtra("logo", image_url);
        intent.putExtra("name", title);
        intent.putExtra("orgName", title);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", itemIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", sFocus);
        intent.putExtra("portal", "stalkerplay");

        startActivity(intent);
        finish();
    }

    /**
     * Refreshes the bar and the elapsed/remaining label every 500 ms while the activity is alive.
     * Updates are skipped while the seek overlay is open, so the preview numbers are not
     * overwritten.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            try {

                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {

                    if (player != null) {

                        long duration = player.getDuration();
                        long currentPosition = player.getCurrentPosition();

                        // A negative duration is treated as 0 for the display.
                        if (player.getDuration() < 0) {

                            duration = 0;
                        }

                        currentTimeText = timeFormatter.formatDuration(currentPosition);
                        durationText = timeFormatter.formatDuration(duration);

                        // When the position is past the duration, e.g. duration 0, the label shows
                        // the duration as elapsed and a negative remaining time.
                        if (currentPosition > duration) {

                            durationLabel.setText(durationText + "/-" + timeFormatter.formatDuration(duration - currentPosition));
                        } else {

                            durationLabel.setText(currentTimeText + "/-" + timeFormatter.formatDuration(duration - currentPosition));
                        }

                        int progress = timeFormatter.progressPercent(currentPosition, duration);
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                    }
                }

                // Keep ticking until the activity is destroyed
                if (!destroyed) {

                    // The runnable reposts itself; once destroyed is set the chain ends after the
                    // current run.
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the seek bar's indicator bubble six times at 50 ms intervals after onCreate starts it
     * at 100 ms, covering roughly the first 350 ms while the bar lays out.
     */
    public Runnable speedHideUpdater = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (speedHideCount < 5) {
                Handler speedHandler = new Handler();
                speedHandler.postDelayed(speedHideUpdater, 50);
            }
            speedHideCount++;
        }
    };

    public DownloadTask downloadTask1Placeholder;

    /**
     * On tablets this re-hides the system bars through HomeActivity; on other devices it does
     * nothing.
     */
    public void keepScreenOn() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Starts loading url into the player with the fixed User-Agent and X-User-Agent headers and
     * clears playbackError. Loading is asynchronous and continues in onPrepared; cond is only
     * logged.
     */
    public void playChannel(String url, boolean cond) {
        try {
            Log.d(TAG, "playChannel: " + cond);
            playbackError = false;

            String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
            String xUserAgent = "Model: MAG254; Link: Ethernet";

            Map<String, String> header = new HashMap<>();
            header.put("User-Agent", userAgent);
            header.put("X-User-Agent", xUserAgent);

            // mc is created once; its show override calls hide, so it never appears on screen.
            if (mc == null) {
                mc = new MediaController(IjkBoxPlayerActivity.this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mc.hide();
            }

            // A null or bad url throws here and is only printed, leaving the player without a
            // source.
            player.setVideoURI(Uri.parse(url), header);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the self-posting progressUpdater chain with a first tick after 500 ms; each further
     * call would start another chain on the same handler.
     */
    public void startProgressUpdates() {
        Log.d(TAG, "updateProgressBar: called...");
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Adds or removes the current item in favoritesStore for the current AppConfig2.serverPass and
     * flips the icon. It requires both currentItem and seriesInfo, and refuses with a toast when
     * seriesInfo.height is 1. The choice depends on favouriteLabel, so a null label fails and is
     * caught below.
     */
    public final void toggleFavorite() {
        try {
            if (currentItem != null && seriesInfo != null) {
                if (seriesInfo.height == 1) {
                    Toast.makeText(IjkBoxPlayerActivity.this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();

                    return;
                }
                if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                    if (favoritesStore != null) {
                        favouriteLabel = getResources().getString(R.string.remove_fav);
                        favoritesStore.addMovie(currentItem, AppConfig2.serverPass);
                        favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                        Toast.makeText(IjkBoxPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    try {
                        if (favoritesStore != null) {
                            favouriteLabel = getResources().getString(R.string.add_fav);
                            favoritesStore.removeMovie(currentItem, AppConfig2.serverPass);
                            favouriteIcon.setBackgroundResource(R.drawable.favourite);
                            Toast.makeText(IjkBoxPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the form fields in requestParams to AppConfig2.serverUser + AppConfig2.apiPathBackup
     * with Volley, creating the queue on first use. A good reply is turned into a movie URL and
     * passed to startMovie with sFocus; a network error is only logged and the current movie keeps
     * playing.
     */
    public final void requestVodInfo(final String sFocus) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(IjkBoxPlayerActivity.this);
        }
        requestQueue.add(new StringRequest(Request.Method.POST, AppConfig2.serverUser + AppConfig2.apiPathBackup,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            String xmlResponse = (String) response;

                            JSONObject jsonObj = new JSONObject(xmlResponse);
                            JSONObject infoObj = jsonObj.getJSONObject("info");
                            // Missing info fields fall back to "n/a", so the new instance shows
                            // that text instead of failing.
                            String img = "n/a";
                            String cast = "n/a";
                            String description = "n/a";
                            String this_date = "n/a";
                            if (infoObj.has("movie_image")) {
                                img = infoObj.getString("movie_image");
                            }

                            if (infoObj.has("genre")) {
                                // The genre is carried in cast and ends up as the "mGenre" extra;
                                // the release date becomes "mYear".
                                cast = infoObj.getString("genre");
                            }
                            if (infoObj.has("plot")) {

                                description = infoObj.getString("plot");
                            }
                            if (infoObj.has("releasedate")) {

                                this_date = infoObj.getString("releasedate");
                            }
                            // movie_data is required; without it getJSONObject throws and the
                            // reply is dropped after printing.
                            JSONObject movieDataObj = jsonObj.getJSONObject("movie_data");

                            String streamId = movieDataObj.getString("stream_id");

                            String name = movieDataObj.getString("name");
                            String streamExt = movieDataObj.getString("container_extension");
                            // E.g. stream_id 42 with container_extension mkv gives serverUser +
                            // "/movie/" + portalKey + "/" + deviceId + "/42.mkv".
                            String movieUrl = AppConfig2.serverUser + "/movie/" + portalKey + "/" + deviceId + "/" + streamId + "." + streamExt;
                            startMovie(movieUrl, description, img, name, sFocus, streamId, cast, this_date);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no fields set, null is returned and Volley sends an empty body.
                if (requestParams == null) {
                    return null;
                }
                // A copy is returned, so later changes to requestParams do not affect a request
                // already built.
                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        });
    }

    /**
     * Runs on the UI thread after a page download: drops the finished head of the queue, clears
     * the running flag and starts the next queued page. After destroy the queue is left untouched.
     */
    public void onMovieListDownloaded() {
        if (destroyed) {
            return;
        }

        try {
            Log.d(TAG, "onMovieListDownloaded: movies");
            downloadQueue.remove(0);
            downloadRunning = false;
            dequeueDownload();

            int ret = StalkerProtocol.lastError;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most one download at a time; the head stays in the queue until onMovieListDownloaded
     * removes it.
     */
    public void dequeueDownload() {
        if (!downloadQueue.isEmpty() && !downloadRunning) {
            DownloadItem item = downloadQueue.get(0);
            downloadRunning = true;
            if (downloadTask != null) {
                downloadTask.cancelled = true;
            }
            Log.d(TAG, "dequeueDownload: ");
            downloadTask = new DownloadTask(this, item.category, item.startIndex, item.endIndex);
            downloadTask.execute(new String[0]);
        }
    }

    /**
     * Queues a page range unless an equal DownloadItem is already pending or running, then tries
     * to start it; when a download is running the dequeue call does nothing and the item waits.
     */
    public void queueDownload(Category category, int startIndex, int endIndex) {

        DownloadItem downloadItem = new DownloadItem(category, startIndex, endIndex);
        boolean exists = false;
        for (DownloadItem item : downloadQueue) {
            if (item.equals(downloadItem)) {

                Log.d("downloads", "found same download item " + startIndex + " " + endIndex);
                exists = true;
                break;
            }
        }
        if (!exists) {
            downloadQueue.add(downloadItem);
        }
        dequeueDownload();
    }

    /**
     * Records the movie that is playing now in VOD history (addToRecent reads this instance's
     * streamId, not the new one) and relaunches with portal "m3uplay" and the new item's details.
     */
    public void startMovie(String command, String description, String image_url, String title, String sFocus, String streamId, String cast, String this_date) {
        try {
            addToRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, IjkBoxPlayerActivity.class);
        intent.putExtra("url", command);
        intent.putExtra("name", title);
        intent.putExtra("description", description);
        intent.putExtra("orgName", title);
        intent.putExtra("logo", image_url);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", itemIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", sFocus);
        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", cast);
        intent.putExtra("mYear", this_date);
        intent.putExtra("portal", "m3uplay");

        startActivity(intent);
        finish();
    }

    /**
     * Loads one page range of a category from the portal in the background and merges it into
     * PlaybackState through addSeasons. onPostExecute runs in every case, including the early
     * returns, so the queue always moves on.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {

        public boolean cancelled;
        public IjkBoxPlayerActivity activity;
        public int startIndex;
        public int endIndex;
        public Category category;

        @Override
        public String doInBackground(String... params) {
            this.activity.downloadRunning = true;

            Log.d(TAG, "doInBackground: called movies");
            // The portal token is shared through ConfigHolder; a handshake and profile fetch
            // happen only when no token is held yet.
            if (ConfigHolder.firstValue == null) {
                ConfigHolder.firstValue = StalkerProtocol.handshake(ConfigHolder.secondValue, (Map<String, String>) null);
                int err = StalkerProtocol.fetchProfile(ConfigHolder.secondValue, (Map<String, String>) null, ConfigHolder.firstValue, activity);
                // Any nonzero profile result ends the task without loading; the queue still
                // advances in onPostExecute.
                if (err == 2) {
                    return null;
                }
                if (err != 0) {
                    return null;
                }
            }
            try {
                if (category != null) {
                    // A failing page fetch is printed and swallowed, so nothing is added and the
                    // next queued page still runs.
                    PlaybackState.addSeasons(StalkerProtocol.getCategoryMovies(ConfigHolder.secondValue, (Map<String, String>) null, ConfigHolder.firstValue, category, startIndex, endIndex));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            this.activity.onMovieListDownloaded();
        }

        public DownloadTask(IjkBoxPlayerActivity activity, Category category, int startIndex, int endIndex) {
            this.activity = activity;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.category = category;
        }

        @Override
        public void onProgressUpdate(String... values) {

        }
    }

    /**
     * Gets a playable link for one custom-source item on a plain thread and hands it to playMovie
     * on the UI thread. The url constructor argument is not stored; the link comes from the item's
     * own fields.
     */
    public class StreamResolveTask implements Runnable {
        public boolean cancelled;
        public String resultUrl;
        public Context context;
        public Movie movie;
        public String action;

        @Override
        public void run() {

            // Cleared first so a run that breaks out early leaves an empty link and playMovie
            // falls back to the item's command.
            resultUrl = "";

            boolean retry = false;
            // At most two attempts: a first 403 makes ++tries equal 1, which is below 2, so it
            // retries; a second 403 makes it 2 and the loop ends.
            int tries = 0;
            do {

                // A retry after a 403 always starts with a fresh handshake
                if (retry || ConfigHolder.firstValue == null) {

                    // A retry forces a new token because the previous one was refused.
                    ConfigHolder.firstValue = StalkerProtocol.handshake(ConfigHolder.secondValue, (Map<String, String>) null);

                    int err = StalkerProtocol.fetchProfile(ConfigHolder.secondValue, (Map<String, String>) null, ConfigHolder.firstValue, context);

                    // This result ends the task without posting anything, so no player starts.
                    if (err == 2) {
                        return;
                    }

                    // Any other nonzero result leaves the loop with an empty link.
                    if (err != 0) {

                        break;
                    }
                }

                String cmd = "/media/" + movie.id2 + ".mpg";

                String qual = movie.quality;
                // When the command is a full http, https, rtmp or rtsp URL the default "/media/" +
                // id2 + ".mpg" command is sent; anything else is sent as the command itself.
                if (!movie.command.startsWith("http://") && !movie.command.startsWith("https://") && !movie.command.startsWith("rtmp://") && !movie.command.startsWith("rtsp://")) {

                    cmd = movie.command;
                }

                resultUrl = StalkerProtocol.createVodLink(ConfigHolder.secondValue, (Map<String, String>) null, ConfigHolder.firstValue, cmd, qual, "");

                // Only a 403 reply is retried, and only while the task is not cancelled.
                retry = StalkerProtocol.lastError == 403 && ++tries < 2;
            } while (retry && !cancelled);

            // A superseded task ends here, so only the latest resolve can relaunch the player.
            if (cancelled) {

                return;
            }

            IjkBoxPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playMovie(movie, resultUrl, action);
                }
            });
        }

        public StreamResolveTask(Context context, String url, Movie movie, String action) {
            this.context = context;
            this.movie = movie;
            this.action = action;
        }
    }

    /**
     * Relaunches with the resolved link, or with the item's own command when the link is null or
     * empty; it does nothing while StalkerProtocol.lastError is nonzero.
     */
    public void playMovie(Movie movie, String m3uURL, String action) {
        if (StalkerProtocol.lastError != 0) {

            return;
        }
        String url1 = (m3uURL != null && !m3uURL.isEmpty()) ? m3uURL : movie.command;

        startStalkerPlayer(url1, movie.description, movie.posterUrl, movie.title, action);
    }

    /**
     * One page range of a category waiting in downloadQueue; only equals is overridden because the
     * queue is scanned with equals.
     */
    public class DownloadItem {
        public Category category;
        public int startIndex;
        public int endIndex;

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) obj;
                if (item.category == null && category == null) {
                    return true;
                }
                if ((item.category != null) && (category != null)) {
                    if (item.category.category != category.category) {

                        return false;
                    }

                    if (item.category.name.equalsIgnoreCase(category.name) &&
                            item.startIndex == startIndex && item.endIndex == endIndex) {
                        return true;
                    }
                }
            }
            return false;
        }

        public DownloadItem(Category category, int startIndex, int endIndex) {

            this.category = category;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    /**
     * Adds or removes AppConfig2.serverUser + streamId in vodFavoritesStore and flips the icon,
     * choosing by favouriteLabel just like toggleFavorite.
     */
    public final void toggleM3uFavorite() {
        try {

            if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {

                if (vodFavoritesStore != null) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    vodFavoritesStore.addVodFavourite(AppConfig2.serverUser + streamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(IjkBoxPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    if (vodFavoritesStore != null) {
                        favouriteLabel = getResources().getString(R.string.add_fav);
                        vodFavoritesStore.removeVodFavourite(AppConfig2.serverUser + streamId);
                        favouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(IjkBoxPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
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
     * Sends "m3uplay" to the VOD favourites store and any other portal value to the stalker
     * favourites; without a "portal" extra the press does nothing.
     */
    public final void onFavouriteClick() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    toggleM3uFavorite();
                } else {
                    toggleFavorite();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets favouriteLabel and the icon from whether currentItem is stored for the current
     * serverPass; without a store or item both stay unset.
     */
    public final void updateFavoriteIcon() {
        if (favoritesStore != null && currentItem != null) {
            boolean isExists = favoritesStore.containsMovie(currentItem.numericId, AppConfig2.serverPass);
            if (isExists) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {

                favouriteLabel = getResources().getString(R.string.add_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Sets favouriteLabel and the icon from whether serverUser + streamId is in the VOD favourites
     * list.
     */
    public final void updateM3uFavoriteIcon() {
        if (vodFavoritesStore != null) {
            Vector<String> favList = vodFavoritesStore.getVodFavourites();
            if (favList.contains(AppConfig2.serverUser + streamId)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteLabel = getResources().getString(R.string.add_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * The wrapped context is passed to super, so resources and strings loaded by this activity
     * come through LocaleHelper.
     */
    @Override
    public void attachBaseContext(Context newBase) {

        Context context = LocaleHelper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Refreshes the day name, date and 24-hour time every 20 s in the default locale while the
     * activity is alive; missing views skip the text but the chain continues. An exception before
     * the repost ends the chain.
     */
    public Runnable clockUpdater = new Runnable() {

        @Override
        public void run() {

            try {
                Calendar ct = Calendar.getInstance();
                SimpleDateFormat curFormater1 = new SimpleDateFormat("EEEE");
                SimpleDateFormat curFormater2 = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat curFormater3 = new SimpleDateFormat("HH:mm");
                if (dayText != null && dateText != null && timeText != null) {
                    dayText.setText(curFormater1.format(ct.getTime()));
                    dateText.setText(curFormater2.format(ct.getTime()));
                    timeText.setText(curFormater3.format(ct.getTime()));
                }
                if (!destroyed) {
                    Handler h = new Handler();
                    h.postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {

                Log.d("Corvin", "Exception in setTime");
            }
        }

    };

    /**
     * Picks the TV or box layout, sets window flags, binds views and focus routes, reads the item
     * and navigation state from the intent extras, fills the info panel, starts playback and the
     * update runnables, and finally focuses the control named by "sFocus". currentItem and
     * seriesInfo come from static PlaybackState fields set by the screen that launched the player.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A resource flag decides the tablet path: screen-on, fullscreen, hidden action bar and
        // hidden system bars.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
        boolean isTv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        if (isTv) {
            setContentView(R.layout.activity_ijk_tv_movies_player);
        } else {
            setContentView(R.layout.activity_ijk_box_movies_player);
        }

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View sysooo = this.getWindow().getDecorView();
            sysooo.setSystemUiVisibility(8);
            ActionBar actionBar1 = this.getActionBar();
            if (actionBar1 != null) {
                actionBar1.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeFormatter = new TimeFormatter();

        speedLabel = (TextView) findViewById(R.id.playback_speed);
        speedIcon = (ImageView) findViewById(R.id.playback_speed_img);
        hideSpeedIndicator();
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        ImageView imageView = (ImageView) findViewById(R.id.down_arrow);
        // After a second the bar is stretched to full width with wrap height; the cast assumes its
        // parent is a LinearLayout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();

                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000);
        // The thumb is shown only while the bar has focus, and seekbarFocused lets onKeyDown scrub
        // with left and right only then.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d(TAG, "onFocusChange seekbar: true");
                    seekbarFocused = true;
                    progressBar.hideThumb(false);

                } else {
                    Log.d(TAG, "onFocusChange seekbar: false");
                    seekbarFocused = false;
                    progressBar.hideThumb(true);

                }
            }
        });
        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        durationLabel = (TextView) findViewById(R.id.durationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        secForward = (TextView) findViewById(R.id.sec_forward);
        channelResolution = (TextView) findViewById(R.id.channel_resolution);
        TextView tvTvResolution = (TextView) findViewById(R.id.channel_tv_resolution);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        vodDesc = (TextView) findViewById(R.id.vod_desc);
        TextView vodQualityFull = (TextView) findViewById(R.id.vod_quality_full);
        TextView vodQualityHd = (TextView) findViewById(R.id.vod_quality_hd);
        TextView vodQuality4k = (TextView) findViewById(R.id.vod_quality_4k);
        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        movieBack = (ImageView) findViewById(R.id.movie_back);
        audioTrackIcon = (ImageView) findViewById(R.id.movie_audiotrack);
        favouriteIcon = (ImageView) findViewById(R.id.movie_favourite);
        subtitleIcon = (ImageView) findViewById(R.id.movie_subtitle);
        zoomIcon = (ImageView) findViewById(R.id.movie_zoom);
        settingsIcon = (ImageView) findViewById(R.id.movie_settings);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        movieBack.setOnClickListener(this);
        audioTrackIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        // Up from any icon returns to the bar, and prev and next point left and right at each
        // other.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBack.setNextFocusUpId(R.id.progressBar);
        audioTrackIcon.setNextFocusUpId(R.id.progressBar);
        favouriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomIcon.setNextFocusUpId(R.id.progressBar);
        settingsIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusLeftId(R.id.next_icon);
        nextIcon.setNextFocusRightId(R.id.prev_icon);
        // When the icons were made unfocusable by scrubbing, down from the bar targets the bar
        // itself so focus stays put; returning false lets normal key handling continue.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (playPauseIcon.isFocusable() == false) {
                        progressBar.setNextFocusDownId(R.id.progressBar);
                    }
                }
                return false;
            }
        });
        portalKey = AppConfig2.portalKey;
        deviceId = AppConfig2.deviceId;
        // Fresh step sizes, counters and flags for this instance; nothing carries over from the
        // finished instance except the static stores and PlaybackState.
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsVisible = false;
        seekStep = 10;
        backStep = 10;
        pressCount = 0;
        seekSeconds = 0;
        backSeconds = 0;
        seekForward = false;
        seekBackward = false;
        autoStart = true;
        seriesMode = false;
        seekbarFocused = false;
        genre = "";
        year = "";
        streamId = "";
        currentItem = PlaybackState.currentSeason;
        seriesInfo = PlaybackState.currentItem;
        // One store each for stalker favourites, its movie history, VOD favourite keys and
        // VOD/series history; next/previous and the favourite buttons read these.
        favoritesStore = new FavMoviesDatabase(this);
        m3uFavoritesStore = new FavMoviesHistoryDatabase(this);
        vodFavoritesStore = new FavouritesDb(this);
        historyDb = new HistoryDb(this);

        AppConfig2.cacheVersion = 0;
        AppConfig2.syncCounter = 0;

        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        Log.d(TAG, "metrics density: " + mMetrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenHeight = display.getHeight();
        Log.d(TAG, "Height: " + screenHeight);
        // Heights between 1000 and 1400 count as 1080 and between 650 and 800 as 720; widths
        // between 1850 and 2000 count as 1920 and between 1200 and 1350 as 1280.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        player = (IjkVideoView) findViewById(R.id.movie);
        // The activity uses its own layouts for controls, so no MediaController is attached to the
        // player.
        player.setMediaController(null);


        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        // The video view never takes focus, so d-pad focus moves only among the bar and the icons.
        player.setFocusable(false);

        try {


            dayText = (TextView) findViewById(R.id.vod_day);
            dateText = (TextView) findViewById(R.id.vod_date);
            timeText = (TextView) findViewById(R.id.vod_time);

            // The clock is filled at once and then refreshed every 20 s by clockUpdater.
            Calendar ct = Calendar.getInstance();
            SimpleDateFormat curFormater1 = new SimpleDateFormat("EEEE");
            SimpleDateFormat curFormater2 = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat curFormater3 = new SimpleDateFormat("HH:mm");
            dayText.setText(curFormater1.format(ct.getTime()));
            dateText.setText(curFormater2.format(ct.getTime()));
            timeText.setText(curFormater3.format(ct.getTime()));

            Handler h = new Handler();
            h.postDelayed(clockUpdater, 20000);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Created only once per process and then shared by every player instance.
        if (timingStore == null) {
            timingStore = new RecentWatchDatabase(IjkBoxPlayerActivity.this);
        }
        try {

            if (this.getIntent().getExtras().containsKey("vivaCatId")) {
                this.getIntent().getExtras().getString("vivaCatId");

            }
            if (this.getIntent().getExtras().containsKey("vivaChId")) {
                this.getIntent().getExtras().getInt("vivaChId");

            }
            if (this.getIntent().getExtras().containsKey("cmd")) {
                this.getIntent().getExtras().getString("cmd");

            }
            if (this.getIntent().getExtras().containsKey("epPos")) {
                episodePos = this.getIntent().getExtras().getInt("epPos");

            }
            if (this.getIntent().getExtras().containsKey("seasonNo")) {
                this.getIntent().getExtras().getInt("seasonNo");

            }
            if (this.getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                this.getIntent().getExtras().getString("seasonNameNumberIs");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Missing extras leave both at 0, which selects category 0 and the first item.
            if (this.getIntent().getExtras().containsKey("mIndex")) {
                itemIndex = this.getIntent().getExtras().getInt("mIndex");
            }
            if (this.getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = this.getIntent().getExtras().getInt("catIndex");
            }
            Log.d(TAG, "onCreate: " + categoryIndex + " " + itemIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.getIntent().getExtras().containsKey("streamId")) {
                streamId = this.getIntent().getExtras().getString("streamId");
            }
            if (this.getIntent().getExtras().containsKey("mGenre")) {
                genre = this.getIntent().getExtras().getString("mGenre");
            }
            if (this.getIntent().getExtras().containsKey("mYear")) {
                year = this.getIntent().getExtras().getString("mYear");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodName = (TextView) findViewById(R.id.player_vod_name);
        upperMovieName = (TextView) findViewById(R.id.upper_movie_name);
        vodYearGenre = (TextView) findViewById(R.id.player_vod_year_genre);
        Intent inten = getIntent();
        // The stream URL is kept so onResume and the track dialog can reload the same source.
        streamUrl = inten.getStringExtra("url");

        inten.getIntExtra("vId", 0);
        description = inten.getStringExtra("description");
        // The panel shows "N/A" for a missing description while the field itself stays empty.
        if (description != null && !description.isEmpty()) {
            vodDesc.setText(description);
        } else {
            vodDesc.setText("N/A");
            description = "";
        }
        if (getIntent().getExtras().containsKey("name")) {
            itemName = getIntent().getStringExtra("name");
        } else {
            itemName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            vodName.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
            upperMovieName.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            vodName.setText("");
            upperMovieName.setText("");
        }

        vodOrSeries = "vod";
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        }

        Log.d(TAG, "onCreate: " + episodePos);
        try {

            // An "isTv" extra switches to the live layout with its poster; otherwise the VOD
            // layout shows the logo or a placeholder image.
            if (getIntent().getExtras().containsKey("isTv")) {

                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logo = getIntent().getExtras().getString("logo");
                RequestBuilder<Drawable> imgUrl = (RequestBuilder) Glide.with(IjkBoxPlayerActivity.this)
                        .load(logo).placeholder(R.drawable.placefinal);
                imgUrl.into(livePoster);

            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> imgUrl;
                if (getIntent().getExtras().containsKey("logo")) {
                    logo = getIntent().getExtras().getString("logo");
                    imgUrl = (RequestBuilder) Glide.with(IjkBoxPlayerActivity.this)
                            .load(logo).placeholder(R.drawable.placeholderblue1);
                } else {
                    imgUrl = Glide.with(IjkBoxPlayerActivity.this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1));
                }
                imgUrl.into(vodLogo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The icon state is read from the same store that onFavouriteClick will later change
            // for this portal.
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    updateM3uFavoriteIcon();
                } else {

                    updateFavoriteIcon();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // "m3uplay" shows the year and genre extras; other portals take them from currentItem, or
        // show nothing when it is missing.
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    infoText = year + "   " + genre;
                    vodYearGenre.setText(infoText);
                } else {
                    if (currentItem != null) {
                        infoText = currentItem.year + "   " + currentItem.genre;
                        vodYearGenre.setText(infoText);
                    } else {

                        infoText = "";
                        vodYearGenre.setText(infoText);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the short chain that hides the bar's indicator bubble during the first layout
        // passes.
        speedHideCount = 0;
        Handler speedHandler = new Handler();
        speedHandler.postDelayed(speedHideUpdater, 100);
        final Handler handlePlayPauseSkip = new Handler();
        Runnable shownPlayPauseSkip = new Runnable() {

            @Override
            public void run() {
                ImageView sampleImg100 = (ImageView) findViewById(R.id.sample100_img);
                sampleImg100.setVisibility(View.GONE);

            }
        };

        handlePlayPauseSkip.postDelayed(shownPlayPauseSkip, 1000);


        // Loading starts now; onPrepared continues once the stream is ready.
        playChannel(streamUrl, true);


        progressBar.setProgress(0.0f);
        progressBar.setMax(100.0f);
        startProgressUpdates();
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            // Touch dragging seeks at once, with no preview: the progress plus one is scaled
            // against the duration by timeFormatter and passed to seekTo, then the label is
            // redrawn.
            @Override
            public void onSeeking(SeekParams seekEvent) {

                if (seekEvent.fromUser) {

                    long clipDuration = player.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekEvent.progress);
                    int seekProgress = timeFormatter.scaleByPercent(seekEvent.progress + 1, clipDuration);
                    player.seekTo(seekProgress);
                    long duration = player.getDuration();
                    long currentPosition = player.getCurrentPosition();

                    if (currentPosition > duration) {

                        durationLabel.setText("" + timeFormatter.formatDuration(duration) + "/-" + timeFormatter.formatDuration(duration - currentPosition));

                    } else {
                        durationLabel.setText("" + timeFormatter.formatDuration(currentPosition) + "/-" + timeFormatter.formatDuration(duration - currentPosition));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        // Whenever the status or navigation bar comes back, keepScreenOn hides them again on
        // tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {

                    keepScreenOn();
                }
            }
        });

        try {
            // "nextmovie" and "previousmovie" focus the matching icon and hide the bar's thumb;
            // any other value focuses the bar and returns early with the thumb left to the focus
            // listener.
            String sFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (sFocus.equals("nextmovie")) {
                nextIcon.requestFocus();

            } else if (sFocus.equals("previousmovie")) {
                prevIcon.requestFocus();

            } else {
                progressBar.requestFocus();
                return;
            }
            progressBar.hideThumb(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the video size, installs an info listener that rebuilds the audio track list, and
     * starts playback, seeking back after an audio-track reload. On this instance's first prepare
     * only, it looks up a saved position and may pause behind a resume dialog.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {

        keepScreenOn();
        try {
            if (channelResolution != null) {
                int videoWidth = (int) mp.getVideoWidth();
                int videoHeight = (int) mp.getVideoHeight();
                resolutionText = videoWidth + " x " + videoHeight;
                channelResolution.setText(resolutionText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int i, int i1) {

                // On info code 3 the audio tracks are listed and, after a track switch, the chosen
                // one is selected.
                if (i == 3) {
                    ijkPlayer = (IjkMediaPlayer) mp;
                    IjkTrackInfo[] ijkTrackInfos = ijkPlayer.getTrackInfo();
                    itemTitles.clear();
                    itemTrackIndex.clear();
                    Log.d(TAG, "onInfoooo: " + ijkTrackInfos.length);
                    for (int k = 0; k < ijkTrackInfos.length; k++) {
                        Log.d(TAG, "onInfo inside: " + ijkTrackInfos[k].getLanguage() + " " + ijkTrackInfos[k].getTrackType() + " " + ijkTrackInfos[k].getInfoInline());
                        if (ijkTrackInfos[k].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            itemTitles.add(ijkTrackInfos[k].getLanguage());
                            // Audio entries are numbered in list order; e.g. tracks [video, audio,
                            // audio] give two titles with "0" mapped to 1 and "1" mapped to 2.
                            itemTrackIndex.put(String.valueOf(itemTitles.size() - 1), k);
                        }
                    }
                    // After a reload from the track dialog the current audio track is swapped for
                    // the chosen index.
                    if (resumeRequested) {
                        Log.d(TAG, "onPrepared: on info" + audioTrackIndex + " " + ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        ijkPlayer.deselectTrack(ijkPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        ijkPlayer.selectTrack(audioTrackIndex);
                    }

                }
                return true;
            }
        });
        Log.d(TAG, "onPrepared: " + resumePosition + " " + player.getDuration());
        // The resume seek happens only when the saved position is within the new duration.
        if ((resumePosition <= player.getDuration()) && resumeRequested) {
            player.start();
            player.seekTo(resumePosition);
        } else {
            player.start();
        }

        // Later prepares of this instance, such as after onResume or a track switch, skip the
        // saved-time check because autoStart is cleared below.
        if (autoStart) {
            try {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);


            } catch (Exception e) {
                e.printStackTrace();
            }
            timingKey = itemName;
            // Saved times are keyed by item name; a stored time beyond the duration is ignored and
            // playback simply continues with no dialog.
            if (timingStore.getNames().contains(timingKey)) {
                int channelTime = Integer.parseInt(timingStore.getTime(timingKey));
                Log.d("Corvin", "channelTime: " + channelTime + " " + player.getDuration());
                if (channelTime <= player.getDuration()) {
                    final int savedTime = channelTime;
                    // Pausing and pinning the controls keeps the video still behind the dialog;
                    // cancelling the dialog leaves it paused.
                    player.pause();
                    controlsHidden = true;
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    final Dialog dialog = new Dialog(
                            IjkBoxPlayerActivity.this);
                    View Dview = null;
                    Button resumeButton, startingButton;

                    boolean isTv = HomeActivity.isTvDevice((UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);
                    if (isTv) {
                        Dview = this.getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                    } else {
                        Dview = this.getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                    }

                    dialog.requestWindowFeature(1);
                    dialog.setContentView(Dview);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    resumeButton = (Button) Dview.findViewById(R.id.dialog_resume);
                    startingButton = (Button) Dview.findViewById(R.id.dialog_start);

                    dialog.setCancelable(true);
                    resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                // Resume clears any scrub state, restarts playback, hides the
                                // upper panel and then seeks to the saved time.
                                resetPlaybackStatic(IjkBoxPlayerActivity.this);

                                player.start();
                                playerUpperLayout.setVisibility(View.INVISIBLE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);

                                showControls();

                                player.seekTo(savedTime);

                                if (dialog.isShowing()) {

                                    dialog.dismiss();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    startingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Starting over deletes the saved time so the dialog does not come
                                // back for this item.
                                timingStore.deleteRecent(timingKey);

                                player.start();
                                playerUpperLayout.setVisibility(View.INVISIBLE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);

                                showControls();

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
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
                }

            } else {

                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                showControls();

            }
            // Cleared after the first prepare so the saved-time check runs once per instance.
            autoStart = false;
        }

    }

    /**
     * On a normal end the saved resume time for this item is removed and the player is stopped;
     * after an error the saved time is kept.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {

        keepScreenOn();
        try {
            if (!playbackError) {
                String mName = itemName;
                if (timingStore.getNames().contains(mName)) {

                    timingStore.deleteRecent(mName);
                }

                playbackError = false;
                if (player != null) {
                    player.stopPlayback();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the error for onCompletion and returns false, so the error is not reported as handled
     * here.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {

        Log.d(TAG, "onError: " + player.getCurrentPosition());
        playbackError = true;
        keepScreenOn();
        return false;
    }

    @Override
    public void onRestart() {

        super.onRestart();

    }

    /**
     * After a pause the player was stopped, so the stream is loaded again from streamUrl and
     * sought to the position saved in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: exomovies player");
        try {
            if (stoppedOnPause && player != null) {
                stoppedOnPause = false;
                playChannel(streamUrl, false);
                player.seekTo(resumePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any scrub run, saves the position and stops the player; stoppedOnPause tells onResume
     * to reload.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            resetPlaybackState();
            if (player != null) {
                resumePosition = player.getCurrentPosition();
                stoppedOnPause = true;
                player.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting destroyed first stops the progress and clock chains from reposting once the player
     * is gone.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (player != null) {

            player.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Adds AppConfig2.serverUser + streamId to VOD history unless it is already there.
     */
    public final void addToRecent() {
        try {
            if (historyDb != null) {
                Vector<String> historyList = historyDb.getVodHistory();
                if (!historyList.contains(AppConfig2.serverUser + streamId)) {
                    historyDb.addVodHistory(AppConfig2.serverUser + streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each rewind click pauses playback and climbs the speed ladder 2x, 4x, 8x, 16x, 32x, then
     * wraps to 2x. Only the first click of a run resets state and starts rewindRunner 300 ms
     * later; the run ends when resetPlaybackState clears rewindRunning, after which
     * seekHintUpdater applies the jump.
     */
    public final void onRewindClick() {
        try {
            if (rewindReset) {
                resetPlaybackState();
                rewindReset = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pins the controls so the auto-hide chain does not remove them during rewinding.
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.backward_color);

            if (playbackSpeed == speedNormal) {
                setPlaybackSpeed(speed2x);
                rewindRunning = true;
                Handler handler = new Handler();
                handler.postDelayed(rewindRunner, 300);
            } else if (playbackSpeed == speed2x) {

                setPlaybackSpeed(speed4x);
            } else if (playbackSpeed == speed4x) {

                setPlaybackSpeed(speed8x);
            } else if (playbackSpeed == speed8x) {

                setPlaybackSpeed(speed16x);
            } else if (playbackSpeed == speed16x) {

                setPlaybackSpeed(speed32x);
            } else if (playbackSpeed == speed32x) {

                setPlaybackSpeed(speed2x);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the backward tick every 100 ms while rewindRunning is set; each tick moves only the
     * preview.
     */
    public Runnable rewindRunner = new Runnable() {
        @Override
        public void run() {
            try {
                applyBackwardSpeedUiStatic(IjkBoxPlayerActivity.this);
                if (rewindRunning) {
                    Handler handler = new Handler();
                    handler.postDelayed(rewindRunner, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fast-forward counterpart of onRewindClick with the same ladder, wrap and first-click reset,
     * driving forwardRunner.
     */
    public final void onForwardClick() {
        try {
            if (forwardReset == true) {
                resetPlaybackState();
                forwardReset = false;
            }

            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.forward_color);

            if (playbackSpeed == speedNormal) {
                setPlaybackSpeed(speed2x);
                forwardRunning = true;
                Handler handler = new Handler();
                handler.postDelayed(forwardRunner, 300);
            } else if (playbackSpeed == speed2x) {

                setPlaybackSpeed(speed4x);
            } else if (playbackSpeed == speed4x) {

                setPlaybackSpeed(speed8x);
            } else if (playbackSpeed == speed8x) {

                setPlaybackSpeed(speed16x);
            } else if (playbackSpeed == speed16x) {

                setPlaybackSpeed(speed32x);
            } else if (playbackSpeed == speed32x) {

                setPlaybackSpeed(speed2x);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the forward tick every 100 ms while forwardRunning is set.
     */
    public Runnable forwardRunner = new Runnable() {
        @Override
        public void run() {
            try {
                applyForwardSpeedStatic(IjkBoxPlayerActivity.this);

                if (forwardRunning) {
                    Handler handler = new Handler();
                    handler.postDelayed(forwardRunner, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Saves or clears the resume time for itemName, publishes the stream id and index to
     * MoviesOneSingleActivity and finishes. Within the last minute the saved time is deleted;
     * otherwise it is updated or inserted only past the first minute. E.g. for a 90-minute movie,
     * 89:30 deletes, 0:45 stores nothing and 30:00 stores 1800000.
     */
    public final void exitPlayer() {
        try {
            destroyed = true;
            String mName = itemName;
            long playTime = player.getCurrentPosition();
            Log.d(TAG, "back: " + mName + " " + playTime + " " + player.getDuration());
            // A negative duration means no known length, so nothing is saved.
            if (player.getDuration() >= 0) {

                if ((playTime >= (long) (player.getDuration() - 60000)) && (player.getDuration() != -1)) {

                    if (timingStore.getNames().contains(mName)) {

                        timingStore.deleteRecent(mName);
                    }
                    Log.d(TAG, "onKeyDown: last minute...");

                } else {

                    if (timingStore.getNames().contains(mName)) {

                        Log.d(TAG, "onKeyDown: update timing " + playTime);
                        if (playTime > 60000L) {
                            timingStore.updateTime(mName, String.valueOf(playTime));

                        }

                    } else {
                        if (playTime > 60000L) {
                            timingStore.insertRecent(mName, String.valueOf(playTime), String.valueOf(player.getDuration()));
                            Log.d(TAG, "onKeyDown: add timing " + String.valueOf(playTime) + " " + String.valueOf(player.getDuration()));

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MoviesOneSingleActivity.lastStreamId = streamId;
        MoviesOneSingleActivity.lastMovieIndex = itemIndex;
        IjkBoxPlayerActivity.this.finish();
    }

    /**
     * Asks before leaving; OK runs exitPlayer so the resume time is saved, while cancel only
     * closes the dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(IjkBoxPlayerActivity.this);
            View dView = null;

            boolean isTv = HomeActivity.isTvDevice((UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);
            if (isTv) {
                dView = this.getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            } else {
                dView = this.getLayoutInflater().inflate(R.layout.exit_player_dialog, null);

            }
            final Button okButton, cancelButton;
            okButton = (Button) dView.findViewById(R.id.exit_ok_button);
            cancelButton = (Button) dView.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(dView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {

                            dialog.dismiss();
                        }
                        exitPlayerStatic(IjkBoxPlayerActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {

                        dialog.dismiss();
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
    }

    /**
     * Used while scrubbing with left and right so those keys do not move focus among the icons;
     * enableFocus restores focus after the jump.
     */
    public final void disableFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBack.setFocusable(false);
            audioTrackIcon.setFocusable(false);
            favouriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomIcon.setFocusable(false);
            settingsIcon.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void enableFocus() {
        try {
            playPauseIcon.setFocusable(true);
            nextIcon.setFocusable(true);
            prevIcon.setFocusable(true);
            forwardIcon.setFocusable(true);
            backwardIcon.setFocusable(true);
            movieBack.setFocusable(true);
            audioTrackIcon.setFocusable(true);
            favouriteIcon.setFocusable(true);
            subtitleIcon.setFocusable(true);
            zoomIcon.setFocusable(true);
            settingsIcon.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes remote keys. Back ends a scrub, hides the controls or asks to exit, in that order.
     * Menu opens the audio track list, and up/down show the controls. Center toggles playback
     * unless an icon has focus, and left/right scrub when the controls are hidden or the bar is
     * focused. Other keys compare against codes held in AppConfig2.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible speed indicator means a fast-forward or rewind run; back ends it through
            // togglePlayPause, which also resets the scrub state.
            if (speedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            // With the controls up, back only hides them and is consumed.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sampleImg100 = (ImageView) findViewById(R.id.sample100_img);
                sampleImg100.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHidden = true;

                return true;
            } else {
                showExitDialog();
            }

            return true;

        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showEpisodeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }
        else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With an icon focused the press is consumed here so only the icon's click acts on it.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused() || backwardIcon.isFocused() || favouriteIcon.isFocused() || audioTrackIcon.isFocused() || subtitleIcon.isFocused() || zoomIcon.isFocused() || settingsIcon.isFocused() || movieBack.isFocused()) {
                return true;
            } else {
                togglePlayPause();
            }
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // Left scrubs when the controls are gone or the bar has focus; otherwise it only shows
            // the controls and reaches super for focus movement.
            if ((playerControlsLayout.getVisibility() == View.GONE) || seekbarFocused) {
                disableFocus();
                stepBackward();
            } else {
                Log.d(TAG, "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Same rule as left, written as nested checks: hidden controls or a focused bar scrub
            // forward.
            if (playerControlsLayout.getVisibility() == View.GONE) {
                Log.d(TAG, "onKeyDown: GONE");
                disableFocus();
                stepForward();
            } else {

                if (seekbarFocused) {
                    Log.d(TAG, "onKeyDown: is seekbar");
                    disableFocus();
                    stepForward();
                } else {
                    Log.d(TAG, "onKeyDown: Right comes in seekbar else");
                    showControls();
                }
            }
        } else if (keyCode != AppConfig2.keyCodePlay && keyCode != AppConfig2.keyCodePause) {
            if (keyCode == AppConfig2.keyCodeStop)  {
                try {
                    if (player != null) {
                        showExitDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (keyCode == AppConfig2.streamPort) {
                // The code held in AppConfig2.streamPort toggles both layouts together; both
                // branches set controlsHidden, so an overlay shown this way stays until toggled
                // off.
                try {

                    if ((playerUpperLayout.getVisibility() == View.VISIBLE) && playerControlsLayout.getVisibility() == View.VISIBLE) {
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playerControlsLayout.setVisibility(View.GONE);
                        controlsHidden = true;
                    } else {
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden  = true;

                    }
                    controlsVisible = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (keyCode == AppConfig2.apiPort) {
                try {
                    onFavouriteClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (keyCode == AppConfig2.keyCodeNext) {
                try {

                    onNextClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig2.keyCodePrevious) {
                try {

                    onPrevClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (keyCode == AppConfig2.keyCodeFastForward) {
                try {

                    onForwardClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (keyCode == AppConfig2.keyCodeRewind) {
                try {

                    onRewindClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Keys not consumed above, including arrows and up/down, still go to the default handling
        // for focus movement.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center releases are consumed, so only the key-down handling above acts on the center
        // key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }

        return super.onKeyUp(keyCode, event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        mv.getAction();
        return super.onTouchEvent(mv);
    }

    /**
     * Caches a row's TextView on the row view through setTag, so reused rows skip findViewById.
     */
    public class EpisodeViewHolder {
        public TextView textView;

    }

    /**
     * Shows one audio track title per row; the list is the same itemTitles object the dialog is
     * built from, and the row layout is fixed in getView rather than taken from the id passed to
     * super.
     */
    public class EpisodeListAdapter extends ArrayAdapter<String> {

        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeListAdapter(Context context, int textViewResourceId, List<String> list) {
            super(context, textViewResourceId, list);
            this.items = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EpisodeViewHolder holder;
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_tv_episode_listitems, null);

                holder.textView = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            String item = items.get(position);

            holder.textView.setText(item.toString());
            return convertView;
        }
    }

    /**
     * Same row binding as EpisodeListAdapter with the other row layout; the dialog picks this
     * adapter on TV devices.
     */
    public class TvEpisodeListAdapter extends ArrayAdapter<String> {

        public List<String> items;
        public LayoutInflater inflater;

        public TvEpisodeListAdapter(Context context, int textViewResourceId, List<String> list) {
            super(context, textViewResourceId, list);
            this.items = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EpisodeViewHolder holder;
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);

                holder.textView = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            String item = items.get(position);

            holder.textView.setText(item.toString());
            return convertView;
        }
    }

    /**
     * Chooses the previous-item path by the "portal" extra: M3U series, M3U movies, "m3uplay"
     * movies, or the stalker path unless a "vivaVod" extra is present. Without a "portal" extra
     * nothing happens.
     */
    public final void onPrevClick() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playPreviousM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playPreviousM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playPreviousMovie();
                } else if (!getIntent().getExtras().containsKey("vivaVod")) {
                    playPreviousStalkerEpisode();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next-item routing with the same portal rules as onPrevClick.
     */
    public final void onNextClick() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playNextM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playNextM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playNextMovie();
                } else if (!getIntent().getExtras().containsKey("vivaVod")) {
                    playNextStalkerEpisode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Seven icons have actions here; clicks on the audio track, subtitle, zoom and
            // settings icons reach the default case and do nothing.
            switch (v.getId()) {
                case R.id.backward_icon:
                    onRewindClick();
                    break;
                case R.id.forward_icon:
                    onForwardClick();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        onFavouriteClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.next_icon:
                    onNextClick();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    onPrevClick();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any scrub run first, then flips playback. Pausing shows both layouts pinned in place;
     * playing hides the upper panel and lets showControls start the 5 s auto-hide.
     */
    public void togglePlayPause() {
        try {

            resetPlaybackState();
            if (player != null) {
                if (player.isPlaying()) {

                    if (player != null) {
                        player.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                } else {
                    if (player != null) {
                        player.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        // Clearing controlsVisible makes showControls start a new auto-hide chain
                        // instead of only refreshing the timer.
                        controlsVisible = false;
                        showControls();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the controls are already up and marked visible, only the 5 s timer is refreshed.
     * Otherwise they are shown and a new auto-hide chain starts; e.g. a call at time t hides them
     * between t + 5000 and about t + 5200 ms with no further calls.
     */
    public void showControls() {

        if ((playerControlsLayout.getVisibility() == View.VISIBLE) && controlsVisible) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsVisible = true;
            Handler controlsHandler = new Handler();
            controlsHandler.postDelayed(controlsHideUpdater, 200);
            lastTouchTime = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

}
