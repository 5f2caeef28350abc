/*
 * Plays a single catch-up, VOD or series stream full screen with ExoPlayer and drives it from
 * remote-control keys, touch and a seek bar. onCreate reads the intent, finds the views and calls
 * playStream, which picks an HLS, DASH or progressive source from the URL and rebuilds the player
 * through initPlayer. The player's listeners then handle end of playback, errors, the resume
 * prompt and track discovery. Several Handler loops share the activity's fields: a clock, a
 * half-second progress refresher, a controls auto-hide and a delayed seek applier fed by the left
 * and right keys. Watch positions are stored per channelName in a shared RecentDb, and series
 * episodes are resolved to URLs in the background before being played.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import app.ui.AppConfig2;
import app.ui.ConfigHolder;
import app.ui.RecentDb;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.TrackAdapter;
import app.util.LocaleHelper;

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
import java.util.List;

import okhttp3.OkHttpClient;

public class CatchUpExoPlayerActivity extends Activity {

    /**
     * Static, so the source kind chosen by the latest play call is shared by every instance;
     * onPlayerError reads it to pick the fallback source.
     */
    public static String videoType = "videoextractor";
    public TextView dateTimeView;
    /**
     * Uptime in milliseconds of the latest left or right key press while seeking; seekResetTask
     * waits until more than 500 ms have passed since this value before applying the seek.
     */
    public long lastInteractionTime;
    /**
     * Name under which the resume prompt looks up, and start-over deletes, the saved watch
     * position; copied from channelName on the first rendered frame.
     */
    public String currentChannelKey;
    /**
     * Adapters behind the audio and subtitle dialogs; each click in a dialog calls
     * notifyDataSetChanged on the matching adapter so the rows reflect the updated entry states.
     */
    public TrackAdapter audioTrackAdapter;
    public TrackAdapter subtitleTrackAdapter;
    /**
     * Either the "vodOrSeries" extra or "vod"; only the case-insensitive value "series" enables
     * automatic next-episode playback.
     */
    public String contentType;
    public String originalName;
    public String seasonName;
    public GridView episodesGrid;
    /**
     * Display size in pixels, snapped in onCreate to 1080 or 720 high and 1920 or 1280 wide when
     * close to those values; static, so the most recently created instance sets it.
     */
    public static int screenHeight;
    public static int screenWidth;
    public LinearLayout controlsLayout;
    public RelativeLayout upperLayout;
    public ImageView playPauseImage;
    public ImageView playButton;
    public TextView vodNameView;
    public IndicatorSeekBar progressBar;
    /**
     * Handler that carries the progress refresher and the controls auto-hide, so
     * cancelControlsHide can remove pending hides from this one queue.
     */
    public Handler uiHandler = new Handler();
    public TextView currentTimeLabel;
    public TextView totalTimeLabel;
    public TimeFormatter timeFormatter;
    public String channelName;
    public LinearLayout seekLayout;
    public TextView seekTimeView;
    /**
     * Seconds to jump, collected by repeated right presses in steps of 10; seekResetTask rescales
     * it to milliseconds when applying and then resets it to 0.
     */
    public int forwardSeconds;
    /**
     * Accumulated rewind in seconds, kept negative: each left press subtracts 10, so three presses
     * give -30.
     */
    public int rewindSeconds;
    /**
     * Direction flags; the left and right key handlers set one and clear the other, and also zero
     * the other direction's counter, so switching direction starts the count over.
     */
    public boolean isSeekingForward;
    public boolean isSeekingBackward;
    /**
     * Rebuilt by every play call through releasePlayer and initPlayer; null after releasePlayer
     * and before the first playStream.
     */
    public SimpleExoPlayer player;
    public SurfaceView videoSurface;
    public SubtitleView subtitleView;
    public DefaultTrackSelector trackSelector;
    /**
     * Filled by buildTrackLists on each first rendered frame; the dialogs read the audio and
     * subtitle lists through their getters.
     */
    public ArrayList<TrackEntry> subtitleTracks;
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> videoTracks;
    /**
     * True until the first frame of the first stream renders; only then is the resume prompt
     * offered, so episodes started later play without it.
     */
    public boolean isFirstRender;
    /**
     * Episode labels for the series grid; each label is passed with command to
     * StalkerProtocol.createVodLink to get that episode's URL.
     */
    public List<String> episodeNames = new ArrayList<String>();
    /**
     * URL currently playing; replaced by ResolveStreamTask for each new episode and reused by
     * onPlayerError when retrying with another source type.
     */
    public String streamUrl;
    /**
     * Index into episodeNames of the episode playing; the end-of-playback handler advances it by
     * one and grid clicks set it directly.
     */
    public int episodeIndex;
    /**
     * Value of the "cmd" extra; while it is empty, neither grid clicks nor automatic next-episode
     * playback resolve anything.
     */
    public String command = "";
    /**
     * Set when leaving, either on back or in onDestroy; the clock and progress loops stop
     * reposting themselves once it is true.
     */
    public boolean isExiting;
    /**
     * Last nonzero position seen by progressUpdater, in milliseconds; only logged when the player
     * goes idle.
     */
    public long lastPosition = 0;
    public int videoId = 0;
    /**
     * Allows one fallback source after a playback error; playStream clears it, while playHls and
     * playProgressive leave it set, so an error after the fallback shows the toast.
     */
    public boolean sourceRetried = false;
    /**
     * Whether playback was running when the activity paused; onResume restarts only then, so a
     * stream paused by the user stays paused.
     */
    public boolean playOnResume = false;
    /**
     * Redraws the time and date line and reposts itself every 20 seconds on a new main-thread
     * Handler; onCreate does the first draw and schedules the first run, and the loop ends at the
     * first run after isExiting is set.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try
            {
                Calendar calendarThen = Calendar.getInstance();
                SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatterDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(dateTimeView!=null)
                    dateTimeView.setText(formatterTime.format(calendarThen.getTime())+" | "+formatterDate.format(calendarThen.getTime()));
                if(!isExiting)
                    new Handler().postDelayed(clockUpdater,20000);
            } catch (Exception e) {
                Log.d("Robin","Exception in setTime");
            }
        }
    };

    /**
     * Static store of saved watch positions keyed by name, created on the first onCreate and
     * shared by later instances; positions are kept as strings of milliseconds.
     */
    public static RecentDb watchPositions;

    /**
     * Last formatted position and duration texts; the indicator text reuses the current one.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";
    /**
     * Refreshes the time labels and the seek bar every 500 ms while the seek overlay is hidden, so
     * a pending key-seek preview is not overwritten. An exception in the body, for instance from a
     * released player, skips the repost and so ends the loop.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE)
                {
                    long totalTime = player.getDuration();
                    long currentPosition = player.getCurrentPosition();

                    // The player reports a negative duration while the length is unknown; treating
                    // it as 0 keeps that value out of the total label and the percentage.
                    if (player.getDuration() < 0) {
                        totalTime = 0;
                    }

                    currentTimeText = timeFormatter.formatDuration(currentPosition);
                    totalTimeText = timeFormatter.formatDuration(totalTime);

                    totalTimeLabel.setText("" + totalTimeText);
                    currentTimeLabel.setText("" + currentTimeText);

                    try
                    {
                        // Position 0 is skipped so a restart does not overwrite the last real
                        // position.
                        if (player.getCurrentPosition() !=0)
                        {
                            lastPosition = player.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // progressPercent maps position against total onto the bar's 0 to 100 range
                    // set in onCreate, and the indicator text is the progress placeholder followed
                    // by the current time.
                    int progress = timeFormatter.progressPercent(currentPosition, totalTime);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                if(!isExiting)
                    uiHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Number of indicatorHider runs so far; onCreate resets it to 0 before the first run.
     */
    public int hideCounter = 0;
    /**
     * Hides the seek bar's floating indicator repeatedly shortly after start. Trace: onCreate
     * posts it after 100 ms with hideCounter 0; each run whose counter is below 5 posts another
     * run 50 ms later, so it runs six times and the counter ends at 6.
     */
    public Runnable indicatorHider = new Runnable() {
        @Override
        public void run() {

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            Log.d("CatchUpExoPlayerAct", "run: " + hideCounter);

            if (hideCounter < 5) {
                new Handler().postDelayed(indicatorHider, 50);
            }

            hideCounter++;
        }
    };
    /**
     * Posted by scheduleControlsHide to hide the control bar 5 seconds later; the upper layout is
     * left as it is.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Read by goHomeIfNeeded; when true, the system bars are hidden again each time they reappear.
     */
    public boolean returnToHome;

    public ArrayList<TrackEntry> getAudioTracks() {
        return audioTracks;
    }

    public ArrayList<TrackEntry> getSubtitleTracks() {
        return subtitleTracks;
    }

    /**
     * Set once a key seek has been applied; until then seekResetTask keeps polling every 100 ms,
     * and the key handlers clear it when a new seek session begins.
     */
    public boolean seekUpdated = false;

    /**
     * Applies a key seek once the keys go quiet: it polls every 100 ms and acts when more than 500
     * ms have passed since lastInteractionTime. Example: at position 95,000 ms, three left presses
     * give rewindSeconds -30, which becomes -30,000 ms and seeks to 65,000; at 20,000 ms the same
     * presses would land below 0, so it seeks to 0. A forward target past the duration seeks to
     * the end.
     */
    public Runnable seekResetTask = new Runnable() {
        @Override
        public void run() {

            try {
                long currentTime = SystemClock.uptimeMillis();

                if (currentTime - lastInteractionTime > 500) {
                    seekUpdated = true;

                    if (seekTimeView != null) {
                        if (isSeekingForward) {
                            if (player != null) {
                                long activeTime = player.getCurrentPosition();

                                if (activeTime + forwardSeconds * 1000 <= player.getDuration()) {
                                    // The counter is rescaled to milliseconds in place; it is
                                    // reset to 0 a few steps below, so the key handlers always
                                    // count in seconds again.
                                    forwardSeconds = forwardSeconds * 1000;
                                    player.seekTo(activeTime + forwardSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        if (isSeekingBackward) {
                            if (player != null) {
                                long activeTime = player.getCurrentPosition();

                                // rewindSeconds is negative here, so adding it moves backwards;
                                // the check clamps the target at 0.
                                if (activeTime + rewindSeconds * 1000 >= 0) {
                                    rewindSeconds = rewindSeconds * 1000;
                                    player.seekTo(activeTime + rewindSeconds);
                                } else {
                                    player.seekTo(0);
                                }
                            }
                        }

                        // Ends the seek session: clear both counters and flags and hide the
                        // overlay, which lets progressUpdater resume refreshing the bar.
                        forwardSeconds = 0;
                        rewindSeconds = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;
                        seekLayout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }

                        // The controls stay up after the seek and then disappear after the usual 5
                        // seconds.
                        showControls();
                        scheduleControlsHide();

                    }
                } else {
                    // While presses keep arriving the task reposts itself; seekUpdated stops
                    // further polling once the seek has been applied.
                    if (!seekUpdated) {
                        new Handler().postDelayed(seekResetTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Changes the track choice on the shared DefaultTrackSelector. With i equal to -1 the renderer
     * at index which is marked disabled; otherwise renderer which is forced to track 0 of group i
     * in tracks. The new parameters are built from the current ones, so settings made for other
     * renderers remain.
     */
    public final void selectTrack(int i, TrackGroupArray tracks, int which) {
        if (i == -1) {
            DefaultTrackSelector trackSelector = getTrackSelector();
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            parameters.setRendererDisabled(which, true);
            trackSelector.setParameters(parameters);

        } else {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(i, 0);

            DefaultTrackSelector trackSelector = getTrackSelector();
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            parameters.setSelectionOverride(which, tracks, override);
            trackSelector.setParameters(parameters);
        }
    }

    /**
     * View holder for one episode row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    public class EpisodeViewHolder {
        public TextView label;
    }

    /**
     * Array adapter for the episode grid that shows each episode label in a row inflated from
     * series_episode_listitems.
     */
    public class EpisodeListAdapter extends ArrayAdapter<String> {

        public List<String> items;
        public LayoutInflater inflater;
        public EpisodeListAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder viewHolder = null;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder attached as the tag.
            if (convertView == null) {
                viewHolder = new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                viewHolder.label = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EpisodeViewHolder) convertView.getTag();
            }

            viewHolder.label.setText("" + items.get(position).toString());

            return convertView;
        }

    }

    /**
     * Rebuilds the audio, video and subtitle lists from the selector's mapped track info. Every
     * format k of group j on renderer i becomes one entry built from j, the renderer's group array
     * and i, labelled with its language for audio and text or its bitrate for video; formats of
     * one group therefore share the same group index.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo selectorResult) {
        subtitleTracks = new ArrayList<TrackEntry>();
        audioTracks = new ArrayList<TrackEntry>();
        videoTracks = new ArrayList<TrackEntry>();

        // The lists are replaced before this check, so a null result leaves all three empty
        // instead of keeping the previous stream's tracks.
        if (selectorResult == null)
            return;
        for (int i = 0; i < selectorResult.getRendererCount(); i++) {
            final TrackGroupArray tracks = selectorResult.getTrackGroups(i);

            for (int j = 0; j < tracks.length; j++) {
                final TrackGroup currentGroup = tracks.get(j);

                for (int k = 0; k < currentGroup.length; k++) {
                    final Format currentTrack = currentGroup.getFormat(k);

                    // The type comes from the player's renderer rather than from the format, so
                    // every format of renderer i lands in that renderer's list.
                    final int currentTrackType = player.getRendererType(i);
                    // 1 = audio, 2 = video, 3 = text
                    switch (currentTrackType) {
                        case 1:
                            TrackEntry te = new TrackEntry(j, tracks, i,
                                    currentTrack.language);

                            audioTracks.add(te);

                            break;
                        case 2:
                            String show = String.valueOf(currentTrack.bitrate);
                            te = new TrackEntry(j, tracks, i,
                                    show);

                            videoTracks.add(te);
                            break;

                        case 3:
                            // Formats with the application/cea-608 MIME type are left out of the
                            // subtitle list.
                            if (!currentTrack.sampleMimeType.equals("application/cea-608")
                                    ) {

                                te = new TrackEntry(j, tracks, i,
                                        currentTrack.language);

                                subtitleTracks.add(te);

                            }

                            break;
                    }
                }
            }
        }

        // A "disable" entry with no group array is put first, so position 0 of the subtitle dialog
        // turns subtitles off; the audio list gets no such entry. With no subtitle tracks the list
        // stays empty.
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackEntry(-1,
                    null, -1, "disable")
            );

        }
    }

    /**
     * Play M3U8 Content...
     */
    public final void playHls(String finalUrl) {

        // releasePlayer always leaves player null, so a fresh player with new listeners is built
        // on every call.
        releasePlayer();

        if (player == null) {
            initPlayer();
        }

        // Each call builds its own OkHttp client, which the data source factory uses for network
        // URLs, with the bandwidth meter as transfer listener.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(client, "cardimumtea"));

        // Marks the source as HLS so a later error falls back to progressive playback.
        videoType = "hlsvideo";

        DefaultHlsExtractorFactory mediaExtractorFactory =
                new DefaultHlsExtractorFactory();

        HlsMediaSource videoSource = new HlsMediaSource.Factory(
                dataSourceFactory)
                .setExtractorFactory(mediaExtractorFactory)
                .createMediaSource(
                        Uri.parse(finalUrl));

        // prepare starts loading, and setPlayWhenReady(true) makes playback begin as soon as
        // enough is buffered.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Play the stream as progressive media...
     */
    public final void playProgressive(String finalUrl) {

        releasePlayer();

        if (player == null) {
            initPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(client, "cardimumtea"));

        // Marks the source as progressive so a later error falls back to HLS.
        videoType = "mpegvideo";

        DefaultExtractorsFactory mediaExtractorFactory =
                new DefaultExtractorsFactory();

        // The loader checks with the load control whether to keep loading after every 1,048,576
        // bytes, that is 1 MiB.
        DefaultLoadErrorHandlingPolicy loadError = new DefaultLoadErrorHandlingPolicy();

        MediaSource videoSourceA = new ProgressiveMediaSource.Factory(dataSourceFactory, mediaExtractorFactory)
                .setLoadErrorHandlingPolicy(loadError)
                .setContinueLoadingCheckIntervalBytes(1048576)
                .createMediaSource(MediaItem.fromUri(Uri.parse(finalUrl)));

        player.prepare(videoSourceA);
        player.setPlayWhenReady(true);
    }

    /**
     * Play whatever the stream URL, choosing the source type from its last path segment...
     */
    public final void playStream(String finalUrl) {

        // Clears the retry flag, so each stream started here gets one fallback attempt in
        // onPlayerError.
        sourceRetried = false;
        releasePlayer();

        if (player == null) {
            initPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(client, "cardimumtea"));

        MediaSource videoSource;

        Uri mp4VideoUri;
        String mediaUrl = finalUrl;
        mp4VideoUri = Uri.parse(mediaUrl);
        // The source type is chosen from the last path segment, so query strings play no part:
        // "index.m3u8" or "list.M3U" picks HLS, "manifest.mpd" picks DASH, and anything else, such
        // as "movie.mp4", is played as progressive media.
        String lastSegment = mp4VideoUri.getLastPathSegment();
        // A URI with no path segments has no last segment; the empty string then falls through to
        // progressive playback.
        if (lastSegment == null) lastSegment = "";
        // The test is a substring match, and lowercase "m3u" already covers "m3u8"; mixed case
        // such as "M3u8" matches neither and goes to progressive playback.
        if (lastSegment.contains("m3u8") || lastSegment.contains("m3u")
                || lastSegment.contains("M3U8") || lastSegment.contains("M3U"))
        {
            videoType = "hlsvideo";

            DefaultHlsExtractorFactory mediaExtractorFactory =
                    new DefaultHlsExtractorFactory();

            HlsMediaSource videoSourceA = new HlsMediaSource.Factory(
                    dataSourceFactory)
                    .setExtractorFactory(mediaExtractorFactory)
                    .createMediaSource(
                            Uri.parse(finalUrl));

            videoSource = videoSourceA;
        } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD"))
        {
            // DASH sources get no fallback: onPlayerError only retries mpegvideo and hlsvideo, so
            // an error here goes straight to the toast.
            videoType = "dashvideo";

            DashMediaSource videoSourceA = new DashMediaSource.Factory(
                    dataSourceFactory).createMediaSource(
                            Uri.parse(finalUrl));

            videoSource = videoSourceA;
        } else {
            videoType = "mpegvideo";

            DefaultExtractorsFactory mediaExtractorFactory =
                    new DefaultExtractorsFactory();

            DefaultLoadErrorHandlingPolicy loadError = new DefaultLoadErrorHandlingPolicy();

            MediaSource videoSourceA = new ProgressiveMediaSource.Factory(dataSourceFactory, mediaExtractorFactory)
                    .setLoadErrorHandlingPolicy(loadError)
                    .setContinueLoadingCheckIntervalBytes(1048576)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(finalUrl)));

            videoSource = videoSourceA;
        }

        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Builds a new player around a new track selector, attaches the activity's surface and
     * subtitle view, then installs the state, error and first-frame listeners. The surface and
     * subtitle view must already be found, because they are attached here.
     */
    public final void initPlayer() {

        final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // In order: buffer at least 15 s and at most 50 s of media, need 2.5 s buffered to start
        // and 5 s after a rebuffer; time limits take precedence over size limits.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000, 2500, 5000)
                .setPrioritizeTimeOverSizeThresholds(true).build();

        // Extension renderers are preferred over the platform decoders when both can play a
        // format.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this,
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView(videoSurface);
        player.addTextOutput(subtitleView);

        // On STATE_ENDED the saved position for the current name is dropped and, for series, the
        // next episode is resolved and started; READY and BUFFERING do nothing and IDLE only logs.
        Player.EventListener listener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED)
                {

                    Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: State end called...");


                    String name = channelName;

                    // A finished item keeps no resume point.
                    if (watchPositions.getRecentNames().contains(name))
                    {
                        watchPositions.deleteRecent(name);
                    }

                    try {
                        if (contentType.equalsIgnoreCase("series"))
                        {
                            // Next-episode playback needs the "series" extra, a nonempty command
                            // and a nonempty episode list. Example: with five episodes and
                            // episodeIndex 4, the index becomes 5, which is not below 5, so
                            // playback stops after the last episode.
                            if (getIntent().getExtras().containsKey("series") &&
                                    ((!command.isEmpty() && command != null) || (!episodeNames.isEmpty())))
                            {
                                /* Play next episode when the current content completes playback...*/
                                if (command != null && !command.isEmpty()
                                        && episodeNames != null && !episodeNames.isEmpty()) {
                                    Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: " + episodeIndex);
                                    episodeIndex = episodeIndex + 1;
                                    Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: " + episodeIndex);
                                    if (episodeIndex < episodeNames.size()) {
                                        new ResolveStreamTask().execute(new String[]{command, episodeNames.get(episodeIndex)});
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (playbackState == Player.STATE_READY)
                {
                } else if (playbackState == Player.STATE_BUFFERING)
                {
                } else if (playbackState == Player.STATE_IDLE)
                {
                    Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: State idle called " + lastPosition + " " + player.getDuration());
                }
            }

            // Retries once with the other source type: a progressive stream is retried as HLS and
            // an HLS stream as progressive, both from streamUrl. Since playHls and playProgressive
            // keep sourceRetried set, an error after the retry, or any error on a DASH source,
            // shows the toast instead.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                Log.d("CatchUpExoPlayerAct", "onPlayerError: called " + videoType);
                // Retry the stream with a different source type...
                if (!sourceRetried && videoType.equals("mpegvideo"))
                {
                    sourceRetried = true;
                    playHls(streamUrl);
                } else if (!sourceRetried && videoType.equals("hlsvideo"))
                {
                    sourceRetried = true;
                    playProgressive(streamUrl);
                } else
                {
                    Toast.makeText(CatchUpExoPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                }
            }
        };


        player.addListener(listener);

        // Runs on the first rendered frame of each player. Only for the first stream does it look
        // for a saved position, and if that position is within the known duration, playback pauses
        // and a dialog offers resume or start over. Every call then rebuilds the track lists, so
        // the menu dialogs show the tracks of the stream that just started.
        VideoListener videoListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                    Log.e("CatchUpExoPlayerAct", "player render first time...");
                    if (isFirstRender) {
                        currentChannelKey = channelName;
                        if (watchPositions.getRecentNames().contains(currentChannelKey))
                        {

                            // Positions are stored as text; parseLong turns the saved string back
                            // into milliseconds.
                            long channelTime = Long.parseLong(watchPositions.getTimeFor(currentChannelKey));
                            Log.d("Robin", "channelTime: " + channelTime + " " + player.getDuration());
                            // An unknown duration is negative, so no prompt appears for streams
                            // without a known length.
                            if (channelTime  <= player.getDuration())
                            {
                                /* Ask whether to resume from the saved position */
                                showControls();
                                // Playback is held paused until the user chooses; cancelling the
                                // dialog with back leaves it paused.
                                player.setPlayWhenReady(false);
                                playPauseImage.setImageResource(R.drawable.startplay);

                                // Copied into a final local so the click listener can use it.
                                final long finalChannelTime = channelTime;

                                final Dialog dialog = new Dialog(CatchUpExoPlayerActivity.this);
                                View inflated = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(inflated);

                                try {
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Button resume = (Button) inflated.findViewById(R.id.dialog_resume);
                                Button start = (Button) inflated.findViewById(R.id.dialog_start);

                                dialog.setCancelable(true);


                                /* Resume */
                                resume.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            // Both bars are hidden and then showControls brings
                                            // the control bar back, so the scheduled hide removes
                                            // it after 5 seconds; the seek to the saved position
                                            // follows the play request.
                                            player.setPlayWhenReady(true);
                                            upperLayout.setVisibility(View.GONE);
                                            controlsLayout.setVisibility(View.GONE);
                                            playPauseImage.setImageResource(R.drawable.pauseplay);
                                            showControls();
                                            scheduleControlsHide();
                                            player.seekTo(finalChannelTime);

                                            if (dialog.isShowing())
                                            {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                /* Start Over */
                                start.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            // The saved position is deleted, so no resume point
                                            // remains for this name; playback continues from where
                                            // it was paused, at the first frame.
                                            watchPositions.deleteRecent(currentChannelKey);
                                            player.setPlayWhenReady(true);
                                            upperLayout.setVisibility(View.GONE);
                                            controlsLayout.setVisibility(View.GONE);
                                            playPauseImage.setImageResource(R.drawable.pauseplay);
                                            showControls();
                                            scheduleControlsHide();

                                            if (dialog.isShowing())
                                            {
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
                        // Cleared after the first frame of the first stream whether or not a
                        // position was found, so later episodes and fallback players never prompt.
                        isFirstRender = false;
                    }
                // Reads the mapping from the selector built in initPlayer for this player.
                final MappingTrackSelector.MappedTrackInfo mappedResult = trackSelector.getCurrentMappedTrackInfo();
                buildTrackLists(mappedResult);
            }
        };
        player.addVideoListener(videoListener);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Called with the id of the chosen track, or "-1" when tracks are disabled.
     */
    public void onTrackChosen(String s) {
    }

    /**
     * Stops and releases the player and drops the reference; a second call does nothing until a
     * new player is built.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        isExiting = true;
        releasePlayer();

        super.onDestroy();
    }

    /**
     * Routes remote keys: back closes the controls or saves the watch position, menu opens the
     * player menu, up and down show the controls, center toggles playback, and left and right
     * collect a pending seek that seekResetTask applies. Every key except menu, and a back press
     * that only hides the controls, is passed on to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press with the bar shown only hides the bar and the overlay image; with the
            // bar hidden the position is saved and the key goes on to the normal back handling,
            // which ends the activity.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    isExiting = true;
                    String name = channelName;
                    long currentPlayingPosition = player.getCurrentPosition();

                    Log.d("CatchUpExoPlayerAct", "back: " + name + " " + currentPlayingPosition + " " + player.getDuration());


                    // Positions are stored only for a known duration. Example: for a one-hour item
                    // of 3,600,000 ms, a position of 3,560,000 lies in the last minute, so the
                    // record is deleted; at 1,200,000 it is inserted or updated; at 45,000, no
                    // more than a minute in, nothing is written.
                    if (player.getDuration() >= 0)
                    {

                        if (currentPlayingPosition >= (player.getDuration() - 60 * 1000) && player.getDuration() != -1)
                        {
                            if (watchPositions.getRecentNames().contains(name))
                            {
                                watchPositions.deleteRecent(name);
                            }

                            Log.d("CatchUpExoPlayerAct", "onKeyDown: last minute...");

                        } else {
                            if (watchPositions.getRecentNames().contains(name))
                            {
                                Log.d("CatchUpExoPlayerAct", "onKeyDown: update timing " + currentPlayingPosition);
                                if (currentPlayingPosition > 60 * 1000)
                                    watchPositions.updateTime(name, String.valueOf(currentPlayingPosition));
                            } else {
                                Log.d("CatchUpExoPlayerAct", "onKeyDown: add timing " + currentPlayingPosition);
                                if (currentPlayingPosition > 60 * 1000)
                                    watchPositions.insertRecent(name, String.valueOf(currentPlayingPosition));
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {

            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            Log.d("CatchUpExoPlayerAct", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            forwardSeconds = 0;
            isSeekingForward = false;
            isSeekingBackward = true;

            controlsLayout.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // With the overlay already open, a press adds another 10 s step and restarts the 500
            // ms quiet period; the preview goes to the overlay, bar and current-time label without
            // moving playback.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                rewindSeconds = rewindSeconds - 10;

                long activeTime = player.getCurrentPosition() + (rewindSeconds * 1000);

                // Targets at or below 0 are previewed as 0:00 with the bar at 0, matching the
                // clamp in seekResetTask.
                if (activeTime > 0) {
                    seekTimeView.setText(timeFormatter.formatDuration(activeTime)
                            + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = timeFormatter.progressPercent(activeTime, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"
                            + timeFormatter.formatDuration(activeTime));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(activeTime));
                } else {
                    seekTimeView.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            } else {
                // The first press opens a new seek session: clear seekUpdated, start the polling
                // task, record the time and show the overlay, which also halts progressUpdater's
                // redraws.
                seekUpdated = false;
                new Handler().postDelayed(seekResetTask, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                rewindSeconds = rewindSeconds - 10;

                long activeTime = player.getCurrentPosition() + (rewindSeconds * 1000);

                if (activeTime > 0) {
                    seekTimeView.setText(timeFormatter.formatDuration(activeTime)
                            + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = timeFormatter.progressPercent(activeTime, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"
                            + timeFormatter.formatDuration(activeTime));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(activeTime));
                } else {
                    seekTimeView.setText("0:00" + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            }

        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right presses drop any pending rewind and count forward in 10 s steps. Example: at
            // 30,000 ms in a 60,000 ms stream, two presses preview 50,000; a third previews 60,000
            // of 60,000 with the bar at 100.
            rewindSeconds = 0;
            isSeekingForward = true;
            isSeekingBackward = false;

            controlsLayout.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;

                long activeTime = player.getCurrentPosition() + (forwardSeconds * 1000);

                // Targets past the end are previewed as the full duration, matching the clamp in
                // seekResetTask.
                if (activeTime > player.getDuration()) {
                    seekTimeView.setText(timeFormatter.formatDuration(player.getDuration())
                            + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"
                            + timeFormatter.formatDuration(player.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(player.getDuration()));
                } else {
                    seekTimeView.setText(timeFormatter.formatDuration(activeTime)
                            + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = timeFormatter.progressPercent(activeTime, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"
                            + timeFormatter.formatDuration(activeTime));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(activeTime));
                }
            } else {
                seekUpdated = false;
                new Handler().postDelayed(seekResetTask, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;

                long activeTime = player.getCurrentPosition() + (forwardSeconds * 1000);

                if (activeTime > player.getDuration()) {
                    seekTimeView.setText(timeFormatter.formatDuration(player.getDuration())
                            + " / " + timeFormatter.formatDuration(player.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"
                            + timeFormatter.formatDuration(player.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(player.getDuration()));
                } else {
                    seekTimeView.setText(timeFormatter.formatDuration(activeTime)
                            + " / " + timeFormatter.formatDuration(player.getDuration()));
                    int progress = timeFormatter.progressPercent(activeTime, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}"
                            + timeFormatter.formatDuration(activeTime));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(activeTime));
                }
            }
        } else if (keyCode == AppConfig2.keyCodeRewind) {

        } else if (keyCode == AppConfig2.keyCodeFastForward) {

        } else if (keyCode == AppConfig2.keyCodeMenu)
        {

        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Posts a hide 5 s later without removing earlier posts, so several hides can be pending;
     * cancelControlsHide removes all of them at once.
     */
    public void scheduleControlsHide() {
        uiHandler.postDelayed(hideControlsTask,
                5000);
    }

    public void cancelControlsHide() {
        Log.d("CatchUpExoPlayerAct", "stopHandler: remove call backs...");
        uiHandler.removeCallbacks(hideControlsTask);
    }

    /**
     * Starts the progress loop; the runnable reposts itself every 500 ms until isExiting is set.
     */
    public void startProgressUpdates() {
        uiHandler.postDelayed(progressUpdater,
                500);
    }

    /**
     * Sets up the full-screen window and views, reads the playback and series extras, starts
     * playStream and the UI loops, and reports the start. Views must be found before playStream
     * because initPlayer attaches the surface and subtitle view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catch_up_exo_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        HomeActivity.hideSystemUi(this);

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek overlay starts hidden, which lets progressUpdater draw from its first tick.
        seekLayout.setVisibility(View.GONE);

        seekTimeView = (TextView) findViewById(R.id.sec_forward);
        forwardSeconds = 0;
        rewindSeconds = 0;
        isSeekingForward = false;
        isSeekingBackward = false;
        // Only this activity start may show the resume prompt.
        isFirstRender = true;

        originalName = "";

        // The subtitle and audio positions recorded by the track dialogs start again from 0 for
        // each new activity.
        AppConfig2.cacheVersion = 0; // Text
        AppConfig2.syncCounter = 0; // Audio

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("CatchUpExoPlayerAct", "metrics density: " + displayMetrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("CatchUpExoPlayerAct", "Height: " + screenHeight);

        // Heights near common TV sizes are snapped: 1200 becomes 1080, 700 becomes 720, and 900
        // stays 900.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("CatchUpExoPlayerAct", "Width: " + screenWidth);
        // Widths are snapped the same way: 1900 becomes 1920, 1300 becomes 1280, and other values
        // stay as measured.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoSurface = (SurfaceView) findViewById(R.id.surfaceView);

        subtitleView  = findViewById(R.id.subtitle);
        // Subtitles stay hidden until a subtitle entry other than position 0 is chosen.
        subtitleView.setVisibility(View.GONE);
        subtitleView.setStyle(new CaptionStyleCompat(-1, 0, 0, 0, -1, null));


        Log.d("CatchUpExoPlayerAct", "onCreate: " +
                screenWidth * 9 / 16);

        try {
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar calendarThen = Calendar.getInstance();
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatterDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(formatterTime.format(calendarThen.getTime())+" | "+formatterDate.format(calendarThen.getTime()));
            // The first redraw happens here; clockUpdater repeats it every 20 s.
            new Handler().postDelayed(clockUpdater,20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The store is static, so only the first instance in a process creates it.
        if (watchPositions == null) {
            watchPositions = new RecentDb(this);
        }

        episodesGrid = (GridView) findViewById(R.id.series_episodes_gridview);
        // The series extras are read in one try block; an exception here, such as from a missing
        // extras bundle, is printed and leaves the defaults in place.
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                command = getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonName = getIntent().getExtras().getString("seasonNameNumberIs");
            }
            // With a "series" list present, the grid shows the episodes, scrolls to the current
            // one and resolves a clicked episode through ResolveStreamTask.
            if (getIntent().getExtras().containsKey("series")) {
                episodeNames = getIntent().getExtras().getStringArrayList("series");

                EpisodeListAdapter adapter = new EpisodeListAdapter(this,
                        R.layout.series_episode_listitems, episodeNames);
                episodesGrid.setAdapter(adapter);

                try {
                    episodesGrid.setSelection(episodeIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {
                            Log.d("CatchUpExoPlayerAct", "onItemClick: " + episodeNames.get(position));

                            /* Play the selected episode... */
                            if (command != null && !command.isEmpty()) {
                                episodeIndex = position;
                                new ResolveStreamTask().execute(new String[]{command, episodeNames.get(position)});
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vodNameView = (TextView) findViewById(R.id.player_vod_name);

        streamUrl = getIntent().getStringExtra("url");
        videoId = getIntent().getIntExtra("vId", 0);

        getIntent().getStringExtra("description");

        // channelName is the key for watch positions; without a "name" extra it is the empty
        // string.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameView.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
        } else {
            vodNameView.setText("");
            originalName = "";
        }

        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            contentType = getIntent().getStringExtra("vodOrSeries");
        } else {
            contentType = "vod";
        }

        Log.d("CatchUpExoPlayerAct", "onCreate: " + episodeIndex);

        // Starts the indicator hiding burst from zero; see indicatorHider.
        hideCounter = 0;
        new Handler().postDelayed(indicatorHider, 100);

        // Hides the overlay image one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);

        // Set seekbar properties
        timeFormatter = new TimeFormatter();
        // The formatter is created before the progress loop starts, and playStream creates the
        // player that the loop and the seek handlers read.
        playStream(streamUrl);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        startProgressUpdates();
        scheduleControlsHide();

        // Dragging maps the bar's percentage back to a position with scaleByPercent on progress
        // plus 1 and seeks there at once, then refreshes both labels; changes not made by the user
        // are ignored.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    final long totalDuration = player.getDuration();

                    Log.d("CatchUpExoPlayerAct", "onProgressChanged: " + seekParams.progress);
                    int changedValue = timeFormatter.scaleByPercent(seekParams.progress + 1, totalDuration);
                    player.seekTo((long) changedValue);

                    long totalDuration2 = player.getDuration();
                    long currentPosition2 = player.getCurrentPosition();

                    totalTimeLabel.setText("" + timeFormatter.formatDuration(totalDuration2));
                    currentTimeLabel.setText("" + timeFormatter.formatDuration(currentPosition2));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // If either the fullscreen or the hide-navigation flag is cleared, the
                        // bars have reappeared and goHomeIfNeeded may hide them again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            goHomeIfNeeded();
                        }
                    }
                });
        // The bar does not take focus, so D-pad left and right reach onKeyDown as seek keys.
        progressBar.setFocusable(false);

        try {
            // Reports the start of playback with the video id and URL on a background thread;
            // failures are only printed.
            new StartReportTask().execute(new String[]{String.valueOf(videoId), streamUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the system bars again only when returnToHome is set.
     */
    public void goHomeIfNeeded() {
        if (returnToHome) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Shows the control bar if it is gone; it does not schedule the hide itself, so callers pair
     * it with scheduleControlsHide.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the play report through StalkerProtocol.sendPlayLog off the UI thread, using
     * ConfigHolder.secondValue and ConfigHolder.firstValue; it expects a String array of video id
     * and stream URL.
     */
    public class StartReportTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {

            String[] params = (String[]) objects;

            try {
                StalkerProtocol.sendPlayLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Sends the stop report through StalkerProtocol.sendStopLog off the UI thread; the array it is
     * given is not read for the call.
     */
    public class StopReportTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {

            Integer[] params = (Integer[]) objects;

            try {
              StalkerProtocol.sendStopLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Pauses playback, remembering whether it was playing, and sends the stop report on every
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            Log.d("CatchUpExoPlayerAct", "onPause: called");
            if (player != null) {
                playOnResume = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
            }

            new StopReportTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only when onPause found playback running, then reports the start again; clearing the
     * flag keeps a later resume from restarting a stream the user paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (player != null && playOnResume) {
                playOnResume = false;
                player.setPlayWhenReady(true);
                new StartReportTask().execute(new String[]{String.valueOf(videoId), streamUrl});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down shows the controls and schedules their hide; the event still goes to the
        // superclass.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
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
        Log.d("CatchUpExoPlayerAct", "onUserInteraction: called");
        cancelControlsHide();
        scheduleControlsHide();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center key is acted on at key down by togglePlayPause; consuming its key up keeps it
        // from the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            Log.d("CatchUpExoPlayerAct", "center button is pressed");
            return true;

        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Switches between playing and paused from playWhenReady; pausing shows both bars and the play
     * icon, playing hides both and shows the pause icon. Does nothing while no player exists.
     */
    public void togglePlayPause() {

        if (player == null) {
            return;
        }

        if (player.getPlayWhenReady() == true) {

            // Pause player
            player.setPlayWhenReady(false);

            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);


        } else {

            player.setPlayWhenReady(true);
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a dialog with audio, subtitle and exit buttons; the first two open their track dialogs
     * on top of it, and exit only dismisses this menu dialog.
     */
    public void showPlayerMenu() {

        try {
            final Dialog dialog = new Dialog(this);
            View inflated = getLayoutInflater().inflate(R.layout.player_menu, null);
            Button audioTrackBtn = (Button) inflated.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBtn = (Button) inflated.findViewById(R.id.subtitle_track_bt);

            Button exitPlayer = (Button) inflated.findViewById(R.id.exit_bt);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflated);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            audioTrackBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitleTrackBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exitPlayer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        if (dialog != null && dialog.isShowing()) {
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
     * Lists the subtitle entries from the last buildTrackLists in a dialog. A clicked entry with a
     * group array selects that group on its renderer and reports its first format's id; one
     * without a group array goes to off mode and reports "-1". The clicked entry's state becomes
     * its position, all others become -1, and the subtitle view is shown for any position but 0.
     */
    public void showSubtitleDialog() {

        try {
            final Dialog dialog = new Dialog(this);
            View inflated = getLayoutInflater().inflate(R.layout.subtitle_listview, null);

            final ListView programsGrid = (ListView) inflated.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflated);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subtitleTrackAdapter = new TrackAdapter(this, getTrackSelector(), getSubtitleTracks());
            programsGrid.setAdapter(subtitleTrackAdapter);

            programsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        if (getSubtitleTracks() != null && !getSubtitleTracks().isEmpty()) {

                            // Records the chosen position in AppConfig2.cacheVersion, which
                            // onCreate resets to 0.
                            AppConfig2.cacheVersion = position;

                            TrackEntry entry = getSubtitleTracks().get(position);

                            TrackGroup trackGroup = null;

                            if (entry.trackGroup == null) {
                                trackGroup = null;
                            } else {
                                // TrackGroupArray.get returns the group at the entry's index.
                                trackGroup = (TrackGroup)
                                        entry.trackGroup.get(entry.index);
                            }

                            if (trackGroup != null) {
                                Log.d("CatchUpExoPlayerAct", "onItemClick: else called..." + entry.index + " " + entry.trackGroup + " " + entry.trackIndex);

                                selectTrack(entry.index, entry.trackGroup
                                        , entry.trackIndex);


                                onTrackChosen(trackGroup
                                        .getFormat(0).id);
                            } else { // Choose off mode
                                selectTrack(-1, null
                                        , -1);


                                onTrackChosen("-1");
                                Log.d("CatchUpExoPlayerAct", "onItemClick: if called...");
                            }

                            entry.state = position;

                            for (int j = 0; j < getSubtitleTracks().size(); j++) {
                                TrackEntry tentry = getSubtitleTracks().get(j);
                                if (j == position) {

                                } else {
                                    tentry.state = -1;
                                }
                            }

                            // Position 0 is the "disable" entry that buildTrackLists puts first.
                            if (position == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }

                            if (subtitleTrackAdapter != null) {
                                subtitleTrackAdapter.notifyDataSetChanged();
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
     * Same flow as the subtitle dialog for audio tracks, storing the position in
     * AppConfig2.syncCounter; the audio list has no disable entry, and the subtitle view is left
     * as it is.
     */
    public void showAudioTrackDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View inflated = getLayoutInflater().inflate(R.layout.audio_track_listview, null);

            final ListView programsGrid = (ListView) inflated.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflated);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackAdapter = new TrackAdapter(this, getTrackSelector(), getAudioTracks());
            programsGrid.setAdapter(audioTrackAdapter);

            programsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        if (getAudioTracks() != null && !getAudioTracks().isEmpty()) {

                            AppConfig2.syncCounter = position;

                            TrackEntry entry = getAudioTracks().get(position);

                            TrackGroup trackGroup = null;

                            if (entry.trackGroup == null) {
                                trackGroup = null;
                            } else {
                                trackGroup = (TrackGroup)
                                        entry.trackGroup.get(entry.index);
                            }

                            if (trackGroup != null) {

                                selectTrack(entry.index, entry.trackGroup
                                        , entry.trackIndex);


                                onTrackChosen(trackGroup
                                        .getFormat(0).id);
                            } else { // Choose off mode
                                selectTrack(-1, null
                                        , -1);


                                onTrackChosen("-1");
                            }
                            entry.state = position;

                            for (int j = 0; j < getAudioTracks().size(); j++) {
                                TrackEntry tentry = getAudioTracks().get(j);
                                if (j == position) {

                                } else {
                                    tentry.state = -1;
                                }
                            }

                            if (audioTrackAdapter != null) {
                                audioTrackAdapter.notifyDataSetChanged();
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
     * Resolves an episode to a stream URL in the background and plays it on the UI thread. The
     * parameters are the command and the episode name, and the result of
     * StalkerProtocol.createVodLink replaces streamUrl.
     */
    public class ResolveStreamTask extends AsyncTask {

        public String episodeName = "";

        @Override
        public Object doInBackground(Object[] objects) {

            String[] params = (String[]) objects;

            // Reset on each run, so a failed lookup leaves it empty and keeps the previous
            // streamUrl; onPostExecute then plays that URL again.
            episodeName = "";

            try {
               String jsonResult =

                        StalkerProtocol.createVodLink(ConfigHolder.secondValue, null, ConfigHolder.firstValue, params[0], params[1], "");

                streamUrl = jsonResult;

                episodeName = params[1];

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(Object o) {
            try {
                // The watch-position key joins the original name, season name and episode name;
                // for example "Show", "S1" and "E2" give "ShowS1E2", so each episode keeps its own
                // resume point.
                channelName = originalName + seasonName + episodeName;
                playStream(streamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
