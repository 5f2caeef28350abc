/*
 * Plays live channels with LibVLC in a small preview surface beside a category list and a channel
 * list, and lets the surface grow to fill the screen. Choosing a category fills the shared
 * channels vector from favourites, from recents history or from a channel group, and groups whose
 * names contain "adult" need a PIN first. Clicking a channel builds a stream URL and restarts the
 * player, and a long press adds or removes favourites or recents. Once playback settles, a
 * short-EPG request fills the info panel with the current and next listings. A runnable repeating
 * every 8 s moves the progress bar and refetches when the current listing ends, while other
 * Handler-posted runnables hide the info panel and fade out the fullscreen buttons. The player is
 * released on pause, on destroy and at end of stream, and onResume starts it again when a channel
 * is known.
 */
package com.dalvaria.bobplayerdk.VlcPlayer;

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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.util.LocaleHelper;
import app.network.RequestQueues;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.TimeFormatter;
import app.adapters.ChannelNameAdapter;
import app.adapters.ChannelNameAdapter2;
import app.adapters.ShortEpgMobileAdapter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.lang.ref.WeakReference;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Acts as both IVLCVout callbacks: startPlayback registers it for surface events and passes it to
 * attachViews for layout events, and releasePlayer removes the callback again before releasing
 * each player.
 */
public class VlcMobileLivePlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Snapped in onCreate: heights strictly between 1000 and 1400 become 1080, and heights between
     * 650 and 800 become 720. Widths strictly between 1850 and 2000 become 1920, and widths
     * between 1200 and 1350 become 1280. Any other size is kept as the display reports it.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so onCreate creates it only when it is still null and later instances of the
     * activity reuse the same store.
     */
    public static FavouritesDb favouritesStore;
    /**
     * Shared patterns for the SimpleDateFormat and DateTimeFormatter fields. The 24-hour "HH:mm"
     * time pattern matches the start and end strings that the progress code parses next to the
     * clock.
     */
    public static String datePattern;
    public static String timePattern;
    public String currentProgramTitle;
    public TextView viewingChannelText;
    public String currentProgramInfo;
    public ImageView channelLogo;
    public String nextProgramTitle;
    public TextView channelName;
    public String nextProgramInfo;
    public View channelInfoLayout;
    public Channel selectedChannel;
    public String startTimeText;
    public String currentTimeText;
    /**
     * Programme length in milliseconds, stored only by the periodic EPG refresh. For a programme
     * that runs past midnight it includes the part after 00:00.
     */
    public long programDuration;
    public String endTimeText;
    public boolean categoryClicked;
    public String lastProgramTitle;
    /**
     * True while the video surface fills the screen. showControls sets it, hideControls clears it,
     * and the touch, click and key handlers branch on it.
     */
    public boolean fullscreen;
    /**
     * Read at the end of playChannel to decide whether the new channel is shown fullscreen.
     * playChannel clears it on every call, even for a null channel.
     */
    public boolean pendingFullscreen;
    public Channel currentChannel;
    public Channel lastSelectedChannel;
    public String username;
    public String password;
    public HistoryDb historyDb;
    public RelativeLayout topLayout;
    public boolean isTablet;
    public TextView resolutionText;
    /**
     * Set only in onDestroy. The EPG refresh runnable checks it before posting itself again, so
     * setting it ends the 8-second loop.
     */
    public boolean destroyed;
    /**
     * Uptime in milliseconds of the last action that should keep the info panel open.
     * hideInfoRunnable hides the panel once more than 5000 ms have passed since this value.
     */
    public long lastTouchTime;
    public ImageView backArrow;
    public ImageView nextButton;
    public SurfaceView surfaceView;
    public ImageView prevButton;
    public SurfaceHolder surfaceHolder;
    public LinearLayout backArrowLayout;
    public LibVLC libVlc;
    public TextClock clock;
    /**
     * Passed to IVLCVout.setWindowSize for every new player in startPlayback.
     */
    public int windowWidth;
    public int windowHeight;
    public TimeFormatter progressCalculator;
    public ImageButton searchButton;
    public ListView shortEpgList;
    public ImageView playingSampleImage;
    public ShortEpgMobileAdapter epgAdapter;
    /**
     * Uptime of the latest channel start. sampleCheckRunnable waits until more than 700 ms have
     * passed since this value.
     */
    public long lastStartTime;
    /**
     * Cleared when a sample-check poll loop starts and set when the loop fires, so a loop stops
     * reposting itself once it has done its work.
     */
    public boolean sampleTimedOut;
    public RequestQueue requestQueue;
    public ZoneId sourceZone;
    public ListView categoryList;
    public ZoneId localZone;
    public ListView channelList;
    public DateTimeFormatter timeFormatter;
    public SeekBar progressBar;
    public DateTimeFormatter dateFormatter;
    public TextView channelFullProgram;
    public String todayDate;
    public TextView currentProgramDateTime;
    public SimpleDateFormat dateFormat;
    public TextView nextFullProgram;
    public SimpleDateFormat timeOnlyFormat;
    public TextView nextProgramDateTime;
    public Calendar nowCalendar;
    public ChannelNameAdapter2 channelAdapter;
    public Calendar todayCalendar;
    /**
     * Created together with libVlc in startPlayback and cleared together with it in releasePlayer,
     * which tests only libVlc before touching this field.
     */
    public MediaPlayer mediaPlayer = null;
    public int videoWidth;
    public int videoHeight;
    public Runnable sampleCheckRunnable;
    /**
     * Backing list of channelAdapter. Every category switch, search and favourites or recents edit
     * clears and refills this same vector and then notifies the adapter, so the positions the list
     * callbacks receive index into it.
     */
    public Vector<Channel> channels;
    public Handler handler;
    public Runnable reloadRunnable;
    public boolean skipSelection;
    /**
     * Row in channels of the channel last started from the list or by next/previous. -1 means no
     * row yet, so the first playNext goes to row 0.
     */
    public int selectedIndex;
    /**
     * Set by a long press and cleared by the buttons of the dialog it opens. While it is set, item
     * clicks on the channel list return at once.
     */
    public boolean longPressing;
    /**
     * favouritesMode and recentsMode are never both true. Together they decide what the long-press
     * dialog offers: remove from favourites, remove from recents, or add to favourites.
     */
    public boolean favouritesMode;
    public boolean recentsMode;
    public String channelNameToChange;
    /**
     * Set when hideInfoRunnable hides the panel, which also stops its one-second polling. Code
     * that shows the panel again clears it before starting a new loop.
     */
    public boolean infoHidden;
    public Runnable hideInfoRunnable;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;
    public Handler hideHandler;
    public Runnable hideControlsRunnable;
    /**
     * Short EPG of the current channel. loadShortEpg keeps at most two parsed listings here, and
     * the refresh loop treats entry 0 as the programme on air.
     */
    public Vector<Program> epgItems;
    /**
     * Formats the clock as HH:mm so it can be compared with, and parsed the same way as, the
     * programme start and end strings.
     */
    public SimpleDateFormat timeFormat;
    public Runnable epgRefreshRunnable;
    public MediaPlayer.EventListener mVlcEventListener;

    static {
        new LinkedList<>();
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Builds the runnables and the event listener before onCreate runs. They read views that
     * onCreate assigns, so they must only be posted after onCreate. The Handlers bind to the
     * looper of the thread that builds the activity, which is the main thread, so their runnables
     * run where views may be touched.
     */
    public VlcMobileLivePlayerActivity() {
        new Handler();
        this.videoWidth = 0;
        this.videoHeight = 0;
        // Polls every 100 ms after a channel starts. Once more than 700 ms have passed since
        // lastStartTime, it hides the sample image and requests the short EPG for whatever channel
        // is current then. playChannel only moves lastStartTime forward while the image is
        // visible, so quick channel changes push one request back instead of sending one per
        // change.
        this.sampleCheckRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - VlcMobileLivePlayerActivity.this.lastStartTime > 700L) {
                        VlcMobileLivePlayerActivity.this.sampleTimedOut = true;
                        VlcMobileLivePlayerActivity.this.playingSampleImage.setVisibility(View.GONE);
                        try {
                            final Channel currentChannel2 = VlcMobileLivePlayerActivity.this.currentChannel;
                            // Asks for up to 50 listings by stream id, although the response
                            // handler keeps only the first two.
                            VlcMobileLivePlayerActivity.this.loadShortEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel2.streamId + "&limit=50", currentChannel2);
                        } catch (Exception ex3) {
                            ex3.printStackTrace();
                        }
                    } else if (!VlcMobileLivePlayerActivity.this.sampleTimedOut) {
                        // Not timed out yet: checks again in 100 ms on a new Handler that posts to
                        // the same main looper.
                        new Handler().postDelayed(VlcMobileLivePlayerActivity.this.sampleCheckRunnable, 100L);
                    }
                } catch (final Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        };
        this.channels = new Vector<>();
        this.handler = new Handler();
        // Replays currentChannel. playChannel removes any queued copy of this runnable from
        // handler each time it starts a channel.
        this.reloadRunnable = new Runnable() {
            @Override
            public void run() {
                VlcMobileLivePlayerActivity.this.playChannel(VlcMobileLivePlayerActivity.this.currentChannel);
            }
        };
        this.skipSelection = false;
        this.selectedIndex = -1;
        this.longPressing = false;
        this.favouritesMode = false;
        this.recentsMode = false;
        this.channelNameToChange = "";
        this.infoHidden = false;
        // Polls once a second and hides the channel info panel once more than 5000 ms pass since
        // lastTouchTime. Callers that find the panel already visible only refresh lastTouchTime,
        // which extends the running loop instead of starting another.
        this.hideInfoRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - VlcMobileLivePlayerActivity.this.lastTouchTime > 5000L) {
                        VlcMobileLivePlayerActivity.this.infoHidden = true;
                        if (VlcMobileLivePlayerActivity.this.channelInfoLayout != null) {
                            VlcMobileLivePlayerActivity.this.channelInfoLayout.setVisibility(View.GONE);
                        }
                    } else if (!VlcMobileLivePlayerActivity.this.infoHidden) {
                        new Handler().postDelayed(VlcMobileLivePlayerActivity.this.hideInfoRunnable, 1000L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        this.fadeOutAnimation = null;
        this.fadeInAnimation = null;
        this.hideHandler = null;
        // Fades out and hides the next and previous buttons and the back arrow, but only while
        // fullscreen. It runs on hideHandler 5000 ms after a touch or a button press. The next and
        // previous buttons, and touches while the buttons are visible, remove the pending copy
        // first so the delay starts over.
        this.hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("Tavi", "here");
                if (VlcMobileLivePlayerActivity.this.fullscreen) {
                    VlcMobileLivePlayerActivity.this.nextButton.startAnimation(VlcMobileLivePlayerActivity.this.fadeOutAnimation);
                    VlcMobileLivePlayerActivity.this.prevButton.startAnimation(VlcMobileLivePlayerActivity.this.fadeOutAnimation);
                    VlcMobileLivePlayerActivity.this.backArrowLayout.startAnimation(VlcMobileLivePlayerActivity.this.fadeOutAnimation);
                    VlcMobileLivePlayerActivity.this.nextButton.setVisibility(View.GONE);
                    VlcMobileLivePlayerActivity.this.prevButton.setVisibility(View.GONE);
                    VlcMobileLivePlayerActivity.this.backArrowLayout.setVisibility(View.GONE);
                }
            }
        };
        this.epgItems = new Vector<>();
        final String timePattern = VlcMobileLivePlayerActivity.timePattern;
        this.timeFormat = new SimpleDateFormat(timePattern);
        // First posted 3000 ms after onCreate, then it reposts itself every 8000 ms until
        // destroyed is set. It works only on API 26+ with a current channel and a non-empty
        // epgItems. It refetches the short EPG when the first listing's end time equals the
        // current HH:mm, then recomputes that listing's progress from its start, the clock and its
        // end.
        this.epgRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 26 && VlcMobileLivePlayerActivity.this.currentChannel != null
                            && VlcMobileLivePlayerActivity.this.epgItems != null
                            && !VlcMobileLivePlayerActivity.this.epgItems.isEmpty()) {
                        Log.d("VlcMobileLivePlay", "run: called...1");
                        final Calendar instance = Calendar.getInstance();
                        // The match holds for the whole minute, so at an 8-second period about
                        // seven or eight runs in that minute each queue a fetch.
                        if (VlcMobileLivePlayerActivity.this.epgItems.get(0).endTime.equalsIgnoreCase(VlcMobileLivePlayerActivity.this.timeFormat.format(instance.getTime()))) {
                            Log.d("VlcMobileLivePlay", "run: update please...");
                            final Channel currentChannel = VlcMobileLivePlayerActivity.this.currentChannel;
                            final StringBuilder sb = new StringBuilder();
                            sb.append(AppConfig2.serverUser);
                            sb.append(AppConfig2.apiPathTertiary);
                            sb.append("?username=");
                            sb.append(AppConfig2.portalKey);
                            sb.append("&password=");
                            sb.append(AppConfig2.deviceId);
                            sb.append("&action=get_short_epg&stream_id=");
                            sb.append(currentChannel.streamId);
                            sb.append("&limit=50");
                            VlcMobileLivePlayerActivity.this.loadShortEpg(sb.toString(), VlcMobileLivePlayerActivity.this.currentChannel);
                        }
                        if (!VlcMobileLivePlayerActivity.this.epgItems.isEmpty()) {
                            Log.d("VlcMobileLivePlay", "run: run 222...");
                            // All three times are HH:mm strings parsed with the same format, so
                            // they land on the same epoch day and only their differences matter.
                            VlcMobileLivePlayerActivity.this.startTimeText = String.valueOf(VlcMobileLivePlayerActivity.this.epgItems.get(0).startTime);
                            VlcMobileLivePlayerActivity.this.currentTimeText = VlcMobileLivePlayerActivity.this.timeFormat.format(instance.getTime());
                            VlcMobileLivePlayerActivity.this.endTimeText = String.valueOf(VlcMobileLivePlayerActivity.this.epgItems.get(0).endTime);
                            final Date parse = VlcMobileLivePlayerActivity.this.timeFormat.parse(VlcMobileLivePlayerActivity.this.startTimeText);
                            final Date parse2 = VlcMobileLivePlayerActivity.this.timeFormat.parse(VlcMobileLivePlayerActivity.this.currentTimeText);
                            final Date parse3 = VlcMobileLivePlayerActivity.this.timeFormat.parse(VlcMobileLivePlayerActivity.this.endTimeText);
                            final int progress;

                            // Taken when the start text has a PM marker and the clock text an AM
                            // marker. start − now is then positive, and the elapsed time is one
                            // day minus that gap.
                            if ((VlcMobileLivePlayerActivity.this.startTimeText.contains("PM") || VlcMobileLivePlayerActivity.this.startTimeText.contains("pm"))
                                    && (VlcMobileLivePlayerActivity.this.currentTimeText.contains("AM") || VlcMobileLivePlayerActivity.this.currentTimeText.contains("am"))) {
                                // the programme started before midnight and the current time is past midnight
                                final long time = parse.getTime() - parse2.getTime();
                                // Splitting the gap into hours, minutes and seconds and adding
                                // them back gives its whole-second count. For example, start 23:00
                                // and now 00:30 give a gap of 81000 s, so elapsed is 86400 − 81000
                                // = 5400 s.
                                final int n = (int) (time / 3600000L);
                                final int n2 = (int) (time / 60000L) % 60;
                                final long n3 = (int) (time / 1000L) % 60;
                                final String elapsedText = n + ":" + n2 + ":" + n3;
                                final long n4 = TimeUnit.HOURS.toSeconds(n) + TimeUnit.MINUTES.toSeconds(n2) + n3;
                                final long elapsed = 86400L - n4;

                                // end − start is negative when the programme ends after midnight,
                                // and adding 86400 s wraps it. For example, 23:00 to 01:00 gives
                                // −79200 + 86400 = 7200 s.
                                final long time2 = parse3.getTime() - parse.getTime();
                                final int n5 = (int) (time2 / 3600000L);
                                final int n6 = (int) (time2 / 60000L) % 60;
                                final long n7 = (int) (time2 / 1000L) % 60;
                                final long n8 = TimeUnit.HOURS.toSeconds(n5) + TimeUnit.MINUTES.toSeconds(n6) + n7;
                                final long n9 = (n8 + 86400L) * 1000L;

                                final long n10 = elapsed * 1000L;
                                VlcMobileLivePlayerActivity.this.programDuration = n9;
                                // Elapsed time and duration both reach progressPercent in
                                // milliseconds; onCreate sets the bar's maximum to 100.
                                progress = VlcMobileLivePlayerActivity.this.progressCalculator.progressPercent(n10, n9);
                            } else {
                                // Same-day case: elapsed is now − start and duration is end −
                                // start, each rounded down to whole seconds before being turned
                                // back into milliseconds.
                                final long time5 = parse2.getTime() - parse.getTime();
                                final int n28 = (int) (time5 / 3600000L);
                                final int n29 = (int) (time5 / 60000L) % 60;
                                final long n30 = (int) (time5 / 1000L) % 60;
                                final String elapsedText = n28 + ":" + n29 + ":" + n30;
                                final long n33 = TimeUnit.HOURS.toSeconds(n28) + TimeUnit.MINUTES.toSeconds(n29) + n30;

                                final long time6 = parse3.getTime() - parse.getTime();
                                final int n32 = (int) (time6 / 3600000L);
                                final int n34 = (int) (time6 / 60000L) % 60;
                                final long n35 = (int) (time6 / 1000L) % 60;
                                final long n36 = (TimeUnit.HOURS.toSeconds(n32) + TimeUnit.MINUTES.toSeconds(n34) + n35) * 1000L;

                                final long n37 = n33 * 1000L;
                                // A negative duration means the programme ends after midnight. The
                                // duration then becomes the time from start to 24:00 plus the time
                                // from 00:00 to end. For example, start 23:00, end 01:00 and now
                                // 23:30 give 3600000 + 3600000 = 7200000 ms of duration and
                                // 1800000 ms elapsed.
                                if (n36 < 0L) {
                                    // SimpleDateFormat parses leniently by default, so "24:00"
                                    // rolls over to 00:00 of the next day and 24:00 − start is the
                                    // time left before midnight.
                                    final Date parse4 = VlcMobileLivePlayerActivity.this.timeFormat.parse("24:00");
                                    final Date parse5 = VlcMobileLivePlayerActivity.this.timeFormat.parse("00:00");
                                    final long n24 = parse4.getTime() - parse.getTime();
                                    final long n25 = parse3.getTime() - parse5.getTime() + n24;
                                    VlcMobileLivePlayerActivity.this.programDuration = n25;
                                    progress = VlcMobileLivePlayerActivity.this.progressCalculator.progressPercent(n37, n25);
                                } else {
                                    VlcMobileLivePlayerActivity.this.programDuration = n36;
                                    progress = VlcMobileLivePlayerActivity.this.progressCalculator.progressPercent(n37, n36);
                                }
                            }
                            // A parse failure in any step above lands in the catch below, and the
                            // repost after it still runs.
                            VlcMobileLivePlayerActivity.this.progressBar.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reposting after the work, rather than before it, keeps the loop alive when a run
                // throws and keeps an 8-second gap between runs.
                if (!VlcMobileLivePlayerActivity.this.destroyed) {
                    new Handler().postDelayed(VlcMobileLivePlayerActivity.this.epgRefreshRunnable, 8000L);
                }
            }
        };
        // Built once and reused for every MediaPlayer that startPlayback creates.
        mVlcEventListener = new VlcEventHandler(this);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_vlc_mobile_live_player);
        try {
            this.topLayout = (RelativeLayout) this.findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously. A solid colour is set while it loads
            // and if it fails, and onLoadCleared leaves the current background in place.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {

                @Override
                public void onResourceReady(final Object o, final Transition transition) {
                    VlcMobileLivePlayerActivity.this.topLayout.setBackground((Drawable) o);
                }

                @Override
                public void onLoadStarted(final Drawable drawable) {
                    VlcMobileLivePlayerActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(final Drawable drawable) {
                    VlcMobileLivePlayerActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(final Drawable drawable) {
                }
            });
        } catch (Exception ex) {
            // Applies the same fallback colour if Glide throws before the load starts.
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        // Phones and tablets both get the fullscreen and keep-screen-on flags. Tablets also hide
        // the action bar and, through showLoadingInfo, the system UI.
        this.isTablet = this.getResources().getBoolean(R.bool.isTablet);
        if (this.isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            this.showLoadingInfo();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        this.progressCalculator = new TimeFormatter();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("VlcMobileLivePlay", "metrics density: " + displayMetrics.density);
        final WindowManager windowManager = (WindowManager) this.getSystemService("window");
        VlcMobileLivePlayerActivity.screenHeight = windowManager.getDefaultDisplay().getHeight();
        final StringBuilder sb = new StringBuilder();
        sb.append("Height: ");
        sb.append(VlcMobileLivePlayerActivity.screenHeight);
        Log.e("VlcMobileLivePlay", sb.toString());
        // Snaps a near-standard height, for example 1200 to 1080 or 700 to 720.
        if (VlcMobileLivePlayerActivity.screenHeight > 1000 && VlcMobileLivePlayerActivity.screenHeight < 1400) {
            VlcMobileLivePlayerActivity.screenHeight = 1080;
        } else if (VlcMobileLivePlayerActivity.screenHeight > 650 && VlcMobileLivePlayerActivity.screenHeight < 800) {
            VlcMobileLivePlayerActivity.screenHeight = 720;
        }
        VlcMobileLivePlayerActivity.screenWidth = windowManager.getDefaultDisplay().getWidth();
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("Width: ");
        sb2.append(VlcMobileLivePlayerActivity.screenWidth);
        Log.e("VlcMobileLivePlay", sb2.toString());
        // Snaps a near-standard width, for example 1900 to 1920 or 1300 to 1280.
        if (VlcMobileLivePlayerActivity.screenWidth > 1850 && VlcMobileLivePlayerActivity.screenWidth < 2000) {
            VlcMobileLivePlayerActivity.screenWidth = 1920;
        } else if (VlcMobileLivePlayerActivity.screenWidth > 1200 && VlcMobileLivePlayerActivity.screenWidth < 1350) {
            VlcMobileLivePlayerActivity.screenWidth = 1280;
        }

        this.shortEpgList = (ListView) this.findViewById(R.id.short_epg);
        // The adapter wraps epgItems itself, so loadShortEpg updates the list by changing that
        // vector and calling notifyDataSetChanged.
        this.epgAdapter = new ShortEpgMobileAdapter(this.epgItems, this);
        this.shortEpgList.setAdapter(this.epgAdapter);
        this.playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        this.progressBar = (SeekBar) findViewById(R.id.progressBar2);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        this.channelFullProgram = (TextView) this.findViewById(R.id.channel_full_program);
        this.currentProgramDateTime = (TextView) this.findViewById(R.id.current_program_date_time);
        this.nextFullProgram = (TextView) this.findViewById(R.id.channel_next_full_program);
        this.nextProgramDateTime = (TextView) this.findViewById(R.id.next_program_date_time);
        this.viewingChannelText = (TextView) this.findViewById(R.id.viewing_channel_text);
        this.channelInfoLayout = this.findViewById(R.id.channel_info_layout);
        this.channelLogo = (ImageView) this.findViewById(R.id.channel_full_logo);
        this.channelName = (TextView) this.findViewById(R.id.channel_full_name);
        // The formatters and zones are built only on API 26 and above. The code that uses them
        // (the sample check posted by playChannel, the refresh runnable and the EPG response
        // handler) checks the same level first.
        if (Build.VERSION.SDK_INT >= 26) {
            this.dateFormat = new SimpleDateFormat(VlcMobileLivePlayerActivity.datePattern);
            this.timeOnlyFormat = new SimpleDateFormat(VlcMobileLivePlayerActivity.timePattern);
            // sourceZone comes from AppConfig2.timeZone and localZone from the device default, and
            // Program.parseProgramZoned receives both for every listing.
            this.sourceZone = ZoneId.of(AppConfig2.timeZone);
            this.localZone = ZoneId.of(TimeZone.getDefault().getID());
            this.timeFormatter = DateTimeFormatter.ofPattern(VlcMobileLivePlayerActivity.timePattern);
            this.dateFormatter = DateTimeFormatter.ofPattern(VlcMobileLivePlayerActivity.datePattern);
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("onCreate: ");
            sb3.append(AppConfig2.timeZone);
            sb3.append(" ");
            sb3.append(this.sourceZone);
            sb3.append(" ");
            sb3.append(this.localZone);
            Log.d("VlcMobileLivePlay", sb3.toString());
        }
        try {
            this.skipSelection = false;
            this.username = AppConfig2.portalKey;
            this.password = AppConfig2.deviceId;
            this.favouritesMode = false;
            // Static, so created once per process and shared with later instances of the activity.
            if (VlcMobileLivePlayerActivity.favouritesStore == null) {
                VlcMobileLivePlayerActivity.favouritesStore = new FavouritesDb(this);
            }
            this.historyDb = new HistoryDb(this);
            this.surfaceView = (SurfaceView) this.findViewById(R.id.surface);
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);
            // Outside fullscreen a click expands the video, and in fullscreen it shrinks it back.
            this.surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (!VlcMobileLivePlayerActivity.this.fullscreen) {
                        VlcMobileLivePlayerActivity.this.showControls();
                    } else {
                        VlcMobileLivePlayerActivity.this.hideControls();
                    }
                }
            });
            this.categoryList = (ListView) this.findViewById(R.id.cat_list);
            this.channelList = (ListView) this.findViewById(R.id.chan_list);
            this.resolutionText = (TextView) this.findViewById(R.id.channel_resolution);
            // Category rows 0 and 1 are favourites and recents, and row i ≥ 2 maps to
            // MediaLists.favoriteGroups at i − 2. That is why the list starts on row 2 while the
            // channels come from group 0.
            this.categoryList.setAdapter(new ChannelNameAdapter(this, MediaLists.getFavoriteGroupNames()));
            this.categoryList.setSelection(2);
            this.channels.clear();
            final Category category = MediaLists.favoriteGroups.get(0);
            this.channels.addAll(category.channels);
            this.channelAdapter = new ChannelNameAdapter2(this, R.layout.text_item49, this.channels);
            this.channelAdapter.notifyDataSetChanged();
            this.channelList.setAdapter(this.channelAdapter);
            this.channelList.requestFocus();
            this.channelList.setSelection(0);
            // Starts the first channel of group 0 right away. Setting selectedIndex to 0 keeps
            // next and previous in step with it.
            if (category.channels != null && !category.channels.isEmpty()) {
                this.selectedIndex = 0;
                this.playChannel(category.channels.get(0));
            }
            this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long n) {
                    try {
                        // Category clicks are ignored while fullscreen, so the channel list behind
                        // the video stays as it is.
                        if (VlcMobileLivePlayerActivity.this.fullscreen) {
                            return;
                        }
                        VlcMobileLivePlayerActivity.this.categoryClicked = true;
                        VlcMobileLivePlayerActivity.this.channels.clear();
                        if (i == 0) {
                            VlcMobileLivePlayerActivity.this.favouritesMode = true;
                            VlcMobileLivePlayerActivity.this.recentsMode = false;
                            // Stored favourites carry the AppConfig2.serverUser prefix. Only
                            // entries with that prefix are shown, each looked up in
                            // Channel.channelsByName by the rest of the key, and names with no
                            // entry there are skipped.
                            for (final String s : VlcMobileLivePlayerActivity.favouritesStore.getFavourites()) {
                                try {
                                    if (s.startsWith(AppConfig2.serverUser)) {
                                        if (Channel.channelsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                            VlcMobileLivePlayerActivity.this.channels.add(Channel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            VlcMobileLivePlayerActivity.this.channelList.invalidate();
                            VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                        } else if (i == 1) {
                            VlcMobileLivePlayerActivity.this.favouritesMode = false;
                            VlcMobileLivePlayerActivity.this.recentsMode = true;
                            final Vector<String> liveChHistory = VlcMobileLivePlayerActivity.this.historyDb.getLiveChHistory();
                            // Walks the history from its last entry to its first, so the most
                            // recently added channels come first.
                            for (int j = liveChHistory.size() - 1; j >= 0; --j) {
                                final String s2 = liveChHistory.get(j);
                                if (s2.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(s2.substring(AppConfig2.serverUser.length())) != null) {
                                        VlcMobileLivePlayerActivity.this.channels.add(Channel.channelsByName.get(s2.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            VlcMobileLivePlayerActivity.this.channelList.invalidate();
                            VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                        } else {
                            VlcMobileLivePlayerActivity.this.favouritesMode = false;
                            VlcMobileLivePlayerActivity.this.recentsMode = false;
                            // Row i shows group i − 2, for example row 5 shows group 3.
                            final Category category = MediaLists.favoriteGroups.get(i - 2);
                            // A category whose lower-case name contains "adult" opens the PIN
                            // dialog instead, and channels stays empty until a correct PIN appends
                            // the group's channels.
                            if (category.categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult")) {
                                VlcMobileLivePlayerActivity.this.showLockDialog(category);
                            } else {
                                VlcMobileLivePlayerActivity.this.channels.addAll(category.channels);
                                VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                            }
                        }
                        try {
                            // Seeds lastSelectedChannel with the first row of the new list. With
                            // an empty list it keeps its previous value.
                            if (!VlcMobileLivePlayerActivity.this.channels.isEmpty()) {
                                VlcMobileLivePlayerActivity.this.lastSelectedChannel = VlcMobileLivePlayerActivity.this.channels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            });
            this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    try {
                        // In fullscreen a list click only leaves fullscreen and does not change
                        // channel.
                        if (VlcMobileLivePlayerActivity.this.fullscreen) {
                            VlcMobileLivePlayerActivity.this.hideControls();
                            return;
                        }
                        // Skips the click that can follow a long press while its dialog is still
                        // open.
                        if (VlcMobileLivePlayerActivity.this.longPressing) {
                            return;
                        }
                        final Channel clicked = VlcMobileLivePlayerActivity.this.channels.get(n);
                        VlcMobileLivePlayerActivity.this.selectedIndex = n;
                        final Channel current = VlcMobileLivePlayerActivity.this.currentChannel;
                        // Treats the clicked row as the playing channel when the numbers match and
                        // the current name contains the clicked name, or when the two names match
                        // ignoring case. The parentheses make the name-only test an alternative to
                        // the whole number test.
                        if (clicked != null && current != null
                                && (current.number != null && current.number.equalsIgnoreCase(clicked.number)
                                && current.name.toLowerCase().contains(clicked.name.toLowerCase())
                                || current.name.equalsIgnoreCase(clicked.name))) {
                            // For the playing channel: with no player it starts again, while
                            // playing it goes fullscreen, and otherwise it resumes the existing
                            // player without rebuilding it.
                            if (VlcMobileLivePlayerActivity.this.mediaPlayer == null) {
                                VlcMobileLivePlayerActivity.this.playChannel(clicked);
                            } else if (VlcMobileLivePlayerActivity.this.mediaPlayer.isPlaying()) {
                                VlcMobileLivePlayerActivity.this.showControls();
                            } else {
                                VlcMobileLivePlayerActivity.this.mediaPlayer.play();
                            }
                            return;
                        }
                        Log.d("Pemo", "ijkVideoView Starts ");
                        final Channel channel = VlcMobileLivePlayerActivity.this.channels.get(n);
                        VlcMobileLivePlayerActivity.this.playChannel(channel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Moving the selection by keys or focus only updates the preview caption and
            // lastSelectedChannel; it does not start playback.
            this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    try {
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        VlcMobileLivePlayerActivity.this.selectedChannel = VlcMobileLivePlayerActivity.this.channels.get(n);
                        VlcMobileLivePlayerActivity.this.lastSelectedChannel = VlcMobileLivePlayerActivity.this.selectedChannel;
                        VlcMobileLivePlayerActivity.this.viewingChannelText.setText(VlcMobileLivePlayerActivity.this.selectedChannel.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> adapterView) {
                }
            });
            // Opens a dialog whose action depends on the mode. In recents it removes the channel
            // from history, in favourites it removes it from favourites, and anywhere else it adds
            // it to favourites. channelNameToChange keeps the name for the button handlers.
            this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    Log.d("Pemo", "long click pressed");
                    VlcMobileLivePlayerActivity.this.longPressing = true;
                    final Channel channel = VlcMobileLivePlayerActivity.this.channels.get(n);
                    if (channel != null) {
                        VlcMobileLivePlayerActivity.this.channelNameToChange = channel.name;
                        final Dialog dialog = new Dialog(VlcMobileLivePlayerActivity.this);
                        final View inflate = VlcMobileLivePlayerActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        // Feature 1 is Window.FEATURE_NO_TITLE, so the inflated layout fills the
                        // dialog.
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(inflate);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        final TextView textView = (TextView) inflate.findViewById(R.id.fav_text);
                        final Button button = (Button) inflate.findViewById(R.id.dialog_okay);
                        final Button button2 = (Button) inflate.findViewById(R.id.dialog_cancel);
                        if (VlcMobileLivePlayerActivity.this.recentsMode) {
                            button.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.remove));
                            textView.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + VlcMobileLivePlayerActivity.this.channelNameToChange + VlcMobileLivePlayerActivity.this.getResources().getString(R.string.from_recents));
                            // Not cancelable, so the dialog closes only through its buttons, and
                            // each of them clears longPressing.
                            dialog.setCancelable(false);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        // Removes the prefixed key, then rebuilds channels from
                                        // the updated history in the same newest-first order the
                                        // recents category uses.
                                        VlcMobileLivePlayerActivity.this.historyDb.removeLiveChHistory(AppConfig2.serverUser + VlcMobileLivePlayerActivity.this.channelNameToChange);
                                        VlcMobileLivePlayerActivity.this.channels.clear();
                                        final Vector<String> liveChHistory = VlcMobileLivePlayerActivity.this.historyDb.getLiveChHistory();
                                        for (int i = liveChHistory.size() - 1; i >= 0; --i) {
                                            final String s = liveChHistory.get(i);
                                            if (s.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                                    VlcMobileLivePlayerActivity.this.channels.add(Channel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                                }
                                            }
                                        }
                                        VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                        VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                        VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                                        VlcMobileLivePlayerActivity.this.longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        VlcMobileLivePlayerActivity.this.longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else if (VlcMobileLivePlayerActivity.this.favouritesMode) {
                            button.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.remove));
                            textView.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + VlcMobileLivePlayerActivity.this.channelNameToChange + VlcMobileLivePlayerActivity.this.getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        // After removing the favourite, rebuilds channels from the
                                        // stored favourites, dropping names that have no channel
                                        // in Channel.channelsByName.
                                        VlcMobileLivePlayerActivity.favouritesStore.removeFavourite(AppConfig2.serverUser + VlcMobileLivePlayerActivity.this.channelNameToChange);
                                        VlcMobileLivePlayerActivity.this.channels.clear();
                                        for (final String s : VlcMobileLivePlayerActivity.favouritesStore.getFavourites()) {
                                            if (s.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(s.substring(AppConfig2.serverUser.length())) != null)
                                                VlcMobileLivePlayerActivity.this.channels.add(Channel.channelsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            Log.d("VlcMobileLivePlay", "onClick:1 " + s);
                                        }
                                        Log.d("VlcMobileLivePlay", "onClick: " + VlcMobileLivePlayerActivity.this.channels.size());
                                        VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                        VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                        VlcMobileLivePlayerActivity.this.categoryList.clearFocus();
                                        Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), VlcMobileLivePlayerActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        VlcMobileLivePlayerActivity.this.longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        VlcMobileLivePlayerActivity.this.longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            button.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.add));
                            textView.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.do_you_want_to_add_channel) + VlcMobileLivePlayerActivity.this.channelNameToChange + VlcMobileLivePlayerActivity.this.getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        // Checks for a duplicate on the prefixed key; a channel
                                        // that is already a favourite only gets a toast.
                                        if (VlcMobileLivePlayerActivity.favouritesStore.getFavourites().contains(AppConfig2.serverUser + VlcMobileLivePlayerActivity.this.channelNameToChange)) {
                                            Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), VlcMobileLivePlayerActivity.this.getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Pemo", "exists");
                                        } else {
                                            Log.d("Pemo", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + VlcMobileLivePlayerActivity.this.channelNameToChange);
                                            VlcMobileLivePlayerActivity.favouritesStore.addFavourite(AppConfig2.serverUser + VlcMobileLivePlayerActivity.this.channelNameToChange);
                                            Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), VlcMobileLivePlayerActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        VlcMobileLivePlayerActivity.this.longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        VlcMobileLivePlayerActivity.this.longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog.show();
                    }
                    // Returning false leaves the long press unconsumed, so the list can still
                    // report an item click when the finger lifts. longPressing makes that click
                    // return early.
                    return false;
                }
            });
            // First run of the EPG refresh loop; it reposts itself from then on.
            new Handler().postDelayed(this.epgRefreshRunnable, 3000L);
            this.nextButton = (ImageView) this.findViewById(R.id.next);
            this.prevButton = (ImageView) this.findViewById(R.id.prev);
            this.backArrowLayout = (LinearLayout) this.findViewById(R.id.back_arrow_layout);
            this.backArrow = (ImageView) this.findViewById(R.id.back_arrow_iv);
            this.clock = (TextClock) this.findViewById(R.id.text_clock);
            this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            this.hideHandler = new Handler();
            this.backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        if (VlcMobileLivePlayerActivity.this.fullscreen) {
                            VlcMobileLivePlayerActivity.this.hideControls();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Restarts the 5-second auto-hide before switching channel, so the buttons
                    // stay up while the user keeps stepping.
                    VlcMobileLivePlayerActivity.this.hideHandler.removeCallbacks(VlcMobileLivePlayerActivity.this.hideControlsRunnable);
                    VlcMobileLivePlayerActivity.this.hideHandler.postDelayed(VlcMobileLivePlayerActivity.this.hideControlsRunnable, 5000L);
                    VlcMobileLivePlayerActivity.this.playNext();
                }
            });
            this.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    VlcMobileLivePlayerActivity.this.hideHandler.removeCallbacks(VlcMobileLivePlayerActivity.this.hideControlsRunnable);
                    VlcMobileLivePlayerActivity.this.hideHandler.postDelayed(VlcMobileLivePlayerActivity.this.hideControlsRunnable, 5000L);
                    VlcMobileLivePlayerActivity.this.playPrevious();
                }
            });
            System.currentTimeMillis();
            // Consumes every touch on the surface. Outside fullscreen a touch expands the video.
            // In fullscreen, visible buttons get their hide timer restarted, and hidden ones fade
            // back in with a new 5-second timer.
            this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    if (!VlcMobileLivePlayerActivity.this.fullscreen) {
                        VlcMobileLivePlayerActivity.this.showControls();
                    } else if (VlcMobileLivePlayerActivity.this.nextButton.isShown()) {
                        Log.d("Tavi", "it is visible");
                        VlcMobileLivePlayerActivity.this.hideHandler.removeCallbacks(VlcMobileLivePlayerActivity.this.hideControlsRunnable);
                        VlcMobileLivePlayerActivity.this.hideHandler.postDelayed(VlcMobileLivePlayerActivity.this.hideControlsRunnable, 5000L);
                    } else {
                        VlcMobileLivePlayerActivity.this.nextButton.startAnimation(VlcMobileLivePlayerActivity.this.fadeInAnimation);
                        VlcMobileLivePlayerActivity.this.prevButton.startAnimation(VlcMobileLivePlayerActivity.this.fadeInAnimation);
                        VlcMobileLivePlayerActivity.this.backArrowLayout.startAnimation(VlcMobileLivePlayerActivity.this.fadeInAnimation);
                        VlcMobileLivePlayerActivity.this.nextButton.setVisibility(View.VISIBLE);
                        VlcMobileLivePlayerActivity.this.prevButton.setVisibility(View.VISIBLE);
                        VlcMobileLivePlayerActivity.this.backArrowLayout.setVisibility(View.VISIBLE);
                        VlcMobileLivePlayerActivity.this.hideHandler.postDelayed(VlcMobileLivePlayerActivity.this.hideControlsRunnable, 5000L);
                    }
                    return true;
                }
            });
            // Reads the metrics again. The overrides below apply only at exactly 480 or 560 dpi,
            // and every other density keeps the XML layout.
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Sizes are given in dp and multiplied by density. At 480 dpi the density is 3.0, so
            // 200 dp becomes 600 px and the 395 dp margin becomes 1185 px.
            if (displayMetrics.densityDpi == 480) {
                final ViewGroup.LayoutParams layoutParams = this.channelList.getLayoutParams();
                layoutParams.width = (int) (displayMetrics.density * 200.0f);
                this.channelList.setLayoutParams(layoutParams);
                final RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.clock.getLayoutParams();
                layoutParams4.width = (int) (200.0f * displayMetrics.density);
                layoutParams4.leftMargin = (int) (395.0f * displayMetrics.density);
                this.clock.setLayoutParams(layoutParams4);
                final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                layoutParams2.width = (int) (200.0f * displayMetrics.density);
                layoutParams2.height = (int) (106.0f * displayMetrics.density);
                layoutParams2.leftMargin = (int) (395.0f * displayMetrics.density);
                this.surfaceView.setLayoutParams(layoutParams2);
                final RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
                layoutParams3.width = (int) (200.0f * displayMetrics.density);
                layoutParams3.leftMargin = (int) (395.0f * displayMetrics.density);
                this.viewingChannelText.setLayoutParams(layoutParams3);
            }
            // At 560 dpi the density is 3.5, so the 270 dp preview width becomes 945 px and its
            // 136 dp height 476 px.
            if (displayMetrics.densityDpi == 560) {
                final ViewGroup.LayoutParams layoutParams5 = this.categoryList.getLayoutParams();
                layoutParams5.width = (int) (190.0f * displayMetrics.density);
                this.categoryList.setLayoutParams(layoutParams5);
                final RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) this.clock.getLayoutParams();
                layoutParams9.width = (int) (270.0f * displayMetrics.density);
                layoutParams9.leftMargin = (int) (500.0f * displayMetrics.density);
                this.clock.setLayoutParams(layoutParams9);
                final RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) this.channelList.getLayoutParams();
                layoutParams6.width = (int) (275.0f * displayMetrics.density);
                layoutParams6.leftMargin = (int) (215.0f * displayMetrics.density);
                this.channelList.setLayoutParams(layoutParams6);
                final RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                layoutParams7.width = (int) (270.0f * displayMetrics.density);
                layoutParams7.height = (int) (136.0f * displayMetrics.density);
                layoutParams7.leftMargin = (int) (500.0f * displayMetrics.density);
                this.surfaceView.setLayoutParams(layoutParams7);
                final RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
                layoutParams8.width = (int) (270.0f * displayMetrics.density);
                layoutParams8.leftMargin = (int) (500.0f * displayMetrics.density);
                layoutParams8.topMargin = (int) (190.0f * displayMetrics.density);
                this.viewingChannelText.setLayoutParams(layoutParams8);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        // Wired after the try block, so the search button is still set up if an earlier step in
        // the try threw.
        this.searchButton = (ImageButton) this.findViewById(R.id.live_search_button);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                VlcMobileLivePlayerActivity.this.showSearchDialog();
            }
        });
    }

    /**
     * Grows the video surface to fill its parent (-1 is MATCH_PARENT), moves focus to it and away
     * from both lists, and sets fullscreen. If the info panel is already visible, only
     * lastTouchTime is refreshed so its 5-second timer starts over. Otherwise the panel is shown
     * and a new hide poll begins.
     */
    public void showControls() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        this.surfaceView.setLayoutParams(layoutParams);
        this.surfaceView.setFocusable(true);
        this.surfaceView.requestFocus();
        this.categoryList.setFocusable(false);
        this.channelList.setFocusable(false);
        this.fullscreen = true;
        // 0 is View.VISIBLE.
        if (this.channelInfoLayout.getVisibility() == 0) {
            this.lastTouchTime = SystemClock.uptimeMillis();
        } else {
            this.infoHidden = false;
            new Handler().postDelayed(this.hideInfoRunnable, 1000L);
            this.lastTouchTime = SystemClock.uptimeMillis();
            this.channelInfoLayout.setVisibility(View.VISIBLE);
        }
        this.showLoadingInfo();
    }

    /**
     * Starts a channel by building serverUser/username/password/streamId and restarting LibVLC on
     * that URL. It then updates the sample-image timer, recents, the caption and the logo. A null
     * channel only clears pendingFullscreen.
     */
    public void playChannel(final Channel currentChannel) {
        if (currentChannel != null) {
            final SeekBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            // Drops any queued reloadRunnable before playback starts.
            this.handler.removeCallbacks(this.reloadRunnable);
            final String streamId = currentChannel.streamId;
            final StringBuilder sb = new StringBuilder();
            sb.append(AppConfig2.serverUser);
            sb.append("/");
            sb.append(this.username);
            sb.append("/");
            sb.append(this.password);
            sb.append("/");
            sb.append(streamId);
            // startPlayback releases the previous player first, so each call leaves one player
            // running.
            this.startPlayback(sb.toString());
            Log.d("Pemo", "ijkVideoView Actually Starts ");
            // Assigned after startPlayback. sampleCheckRunnable reads it later to choose whose EPG
            // to load.
            this.currentChannel = currentChannel;
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    // If the sample image is already showing, a check loop is running and only its
                    // 700 ms window restarts. Otherwise a new loop starts polling 100 ms later.
                    if (this.playingSampleImage.getVisibility() == 0) {
                        this.lastStartTime = SystemClock.uptimeMillis();
                    } else {
                        this.sampleTimedOut = false;
                        new Handler().postDelayed(this.sampleCheckRunnable, 100L);
                        this.lastStartTime = SystemClock.uptimeMillis();
                        this.playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Recorded by name. addToRecents skips names already in history, so a channel
                // keeps the position it got when first watched.
                this.addToRecents(currentChannel.name);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            final TextView channelName = this.channelName;
            final StringBuilder sb2 = new StringBuilder();
            // The caption reads "number. name", for example "12. News".
            sb2.append(currentChannel.number);
            sb2.append(". ");
            sb2.append(currentChannel.name);
            channelName.setText(sb2.toString());
            try {
                (currentChannel.streamIcon.isEmpty()
                        ? Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2))
                        : Glide.with(this).load(currentChannel.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2)).into(this.channelLogo);
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
            if (this.pendingFullscreen) {
                this.showControls();
            }
        }
        this.pendingFullscreen = false;
    }

    /**
     * Sets the bar from the programme's start and end and the current clock, using the same
     * arithmetic as the refresh loop but without storing programDuration. The EPG response calls
     * it for listing 0, and a null program leaves the bar unchanged.
     */
    public final void showProgramProgress(final Program program) {
        if (program != null) {
            try {
                final Calendar instance = Calendar.getInstance();
                this.startTimeText = String.valueOf(program.startTime);
                this.currentTimeText = this.timeFormat.format(instance.getTime());
                this.endTimeText = String.valueOf(program.endTime);
                final Date parse = this.timeFormat.parse(this.startTimeText);
                final Date parse2 = this.timeFormat.parse(this.currentTimeText);
                final Date parse3 = this.timeFormat.parse(this.endTimeText);
                final int progress;
                // Cross-midnight case: elapsed is one day minus start − now. For example, start
                // 22:00 and now 01:00 give a 75600 s gap, so elapsed is 10800 s.
                if ((this.startTimeText.contains("PM") || this.startTimeText.contains("pm"))
                        && (this.currentTimeText.contains("AM") || this.currentTimeText.contains("am"))) {
                    // the programme started before midnight and the current time is past midnight
                    final long time = parse.getTime() - parse2.getTime();
                    final int i = (int) (time / 3600000L);
                    final int i2 = (int) (time / 60000L) % 60;
                    final long i3 = (int) (time / 1000L) % 60;
                    final String str = i + ":" + i2 + ":" + i3;
                    final long totalSeconds = TimeUnit.HOURS.toSeconds(i) + TimeUnit.MINUTES.toSeconds(i2) + i3;
                    final long elapsed = 86400L - totalSeconds;

                    final long time2 = parse3.getTime() - parse.getTime();
                    final int i4 = (int) (time2 / 3600000L);
                    final int i5 = (int) (time2 / 60000L) % 60;
                    final long i6 = (int) (time2 / 1000L) % 60;
                    // Wraps the duration by one day. For example, 22:30 to 00:30 gives −79200 +
                    // 86400 = 7200 s, then 7200000 ms.
                    final long duration = (TimeUnit.HOURS.toSeconds(i4) + TimeUnit.MINUTES.toSeconds(i5) + i6 + 86400L) * 1000L;

                    final long time3 = elapsed * 1000L;
                    final TimeFormatter timeFormatter = this.progressCalculator;
                    progress = timeFormatter.progressPercent(time3, duration);
                } else {
                    final long time = parse2.getTime() - parse.getTime();
                    final int i = (int) (time / 3600000L);
                    final int i2 = (int) (time / 60000L) % 60;
                    final long i3 = (int) (time / 1000L) % 60;
                    final String str = i + ":" + i2 + ":" + i3;
                    final long elapsed = TimeUnit.HOURS.toSeconds(i) + TimeUnit.MINUTES.toSeconds(i2) + i3;

                    final long time2 = parse3.getTime() - parse.getTime();
                    final int i4 = (int) (time2 / 3600000L);
                    final int i5 = (int) (time2 / 60000L) % 60;
                    final long i6 = (int) (time2 / 1000L) % 60;
                    final long duration = (TimeUnit.HOURS.toSeconds(i4) + TimeUnit.MINUTES.toSeconds(i5) + i6) * 1000L;

                    final long time3 = elapsed * 1000L;
                    // A negative duration means the end is after midnight. For example, start
                    // 23:15 and end 00:45 give 45 minutes to 24:00 plus 45 minutes after 00:00, a
                    // total of 5400000 ms.
                    if (duration < 0L) {
                        final Date parse4 = this.timeFormat.parse("24:00");
                        final Date parse5 = this.timeFormat.parse("00:00");
                        final long beforeMidnight = parse4.getTime() - parse.getTime();
                        final long wrappedDuration = parse3.getTime() - parse5.getTime() + beforeMidnight;
                        progress = this.progressCalculator.progressPercent(time3, wrappedDuration);
                    } else {
                        progress = this.progressCalculator.progressPercent(time3, duration);
                    }
                }
                this.progressBar.setProgress(progress);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a PIN dialog for a restricted category. A PIN equal to AppConfig2.pinCode appends the
     * category's channels and closes the dialog. An empty or wrong entry shows a toast and leaves
     * the dialog open for another try.
     */
    public void showLockDialog(final Category category) {
        try {
            final Dialog dialog = new Dialog(this);
            final View inflate = this.getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinInput = (EditText) inflate.findViewById(R.id.lock_et);
            final Button button = (Button) inflate.findViewById(R.id.lock_ok_button);
            final Button button2 = (Button) inflate.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int messageId;
                    // An empty field takes the else branch, so the toast tells an empty entry
                    // apart from a wrong one.
                    if (!pinInput.getText().toString().equals("") && !pinInput.getText().toString().isEmpty()) {
                        final String pinCode = AppConfig2.pinCode;

                        if (pinInput.getText().toString().equals(pinCode)) {
                            // Appends instead of replacing, relying on the category click having
                            // cleared channels before it opened this dialog.
                            VlcMobileLivePlayerActivity.this.channels.addAll(category.channels);
                            VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            VlcMobileLivePlayerActivity.this.channelList.invalidate();
                            VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        messageId = R.string.incorrect_pin;
                    } else {
                        messageId = R.string.field_cannot_empty;
                    }
                    Toast.makeText(VlcMobileLivePlayerActivity.this, VlcMobileLivePlayerActivity.this.getResources().getString(messageId), Toast.LENGTH_SHORT).show();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Releases the player so no decoder or surface is held while the activity is in the
            // background. releasePlayer leaves libVlc null, which onResume uses to decide whether
            // to restart.
            this.releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // After a pause libVlc is null, so coming back replays currentChannel. If no channel
            // was ever started, nothing plays.
            if (this.libVlc == null && this.currentChannel != null) {
                this.playChannel(this.currentChannel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        // Key 19 is DPAD_UP and plays the next channel, and key 20 is DPAD_DOWN and plays the
        // previous one. Both work only in fullscreen.
        if (n == 19 && this.fullscreen) {
            this.playNext();
        } else if (n == 20 && this.fullscreen) {
            this.playPrevious();
        } else {
            final boolean fullscreen = this.fullscreen;
        }

        // Key 4 is BACK. In fullscreen the first press closes a visible info panel and a second
        // press leaves fullscreen, and both consume the key. Outside fullscreen BACK finishes the
        // activity.
        if (n == 4) {
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == 0) {
                    this.channelInfoLayout.setVisibility(View.GONE);
                } else {
                    this.hideControls();
                }
                return true;
            }
            this.finish();
        }
        return super.onKeyDown(n, keyEvent);
    }

    /**
     * Moves selectedIndex one row down and plays that channel. At the last row it replays the
     * current channel instead; with 5 channels and index 4, the index stays at 4. In fullscreen
     * the info panel is then shown or its hide timer restarted, as in showControls.
     */
    public void playNext() {
        try {
            Channel currentChannel;
            if (this.selectedIndex + 1 < this.channels.size()) {
                this.selectedIndex++;
                currentChannel = this.channels.get(this.selectedIndex);
            } else {
                currentChannel = this.currentChannel;
            }
            this.playChannel(currentChannel);
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == 0) {
                    this.lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.hideInfoRunnable, 1000L);
                    this.lastTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves selectedIndex one row up and plays that channel. At row 0, or with index -1, it
     * replays the current channel, and in fullscreen it handles the info panel the same way
     * playNext does.
     */
    public void playPrevious() {
        try {
            Channel currentChannel;
            if (this.selectedIndex - 1 >= 0) {
                this.selectedIndex--;
                currentChannel = this.channels.get(this.selectedIndex);
            } else {
                currentChannel = this.currentChannel;
            }
            this.playChannel(currentChannel);

            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == 0) {
                    this.lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.hideInfoRunnable, 1000L);
                    this.lastTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves fullscreen. It reselects the playing row unless skipSelection is set, and the flag is
     * consumed here either way. It then restores the preview size for the density, gives focus
     * back to the channel list and hides the fullscreen buttons.
     */
    public void hideControls() {
        if (!this.skipSelection) {
            try {
                // Only positions below the current list size are passed to setSelection.
                if (this.selectedIndex < this.channels.size()) {
                    this.channelList.setSelection(this.selectedIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.skipSelection = false;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.densityDpi == 480) {
            final ViewGroup.LayoutParams layoutParams = this.channelList.getLayoutParams();
            layoutParams.width = (int) (displayMetrics.density * 200.0f);
            this.channelList.setLayoutParams(layoutParams);
            final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            layoutParams2.width = (int) (200.0f * displayMetrics.density);
            layoutParams2.height = (int) (106.0f * displayMetrics.density);
            layoutParams2.leftMargin = (int) (395.0f * displayMetrics.density);
            layoutParams2.topMargin = (int) (50.0f * displayMetrics.density);
            this.surfaceView.setLayoutParams(layoutParams2);
            final RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
            layoutParams3.width = (int) (200.0f * displayMetrics.density);
            layoutParams3.leftMargin = (int) (395.0f * displayMetrics.density);
            this.viewingChannelText.setLayoutParams(layoutParams3);
        } else if (displayMetrics.densityDpi == 560) {
            final ViewGroup.LayoutParams layoutParams6 = this.categoryList.getLayoutParams();
            layoutParams6.width = (int) (190.0f * displayMetrics.density);
            this.categoryList.setLayoutParams(layoutParams6);
            final RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) this.channelList.getLayoutParams();
            layoutParams7.width = (int) (275.0f * displayMetrics.density);
            layoutParams7.leftMargin = (int) (215.0f * displayMetrics.density);
            this.channelList.setLayoutParams(layoutParams7);
            final RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            layoutParams8.width = (int) (270.0f * displayMetrics.density);
            layoutParams8.height = (int) (136.0f * displayMetrics.density);
            layoutParams8.leftMargin = (int) (500.0f * displayMetrics.density);
            layoutParams8.topMargin = (int) (50.0f * displayMetrics.density);
            this.surfaceView.setLayoutParams(layoutParams8);
            final RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
            layoutParams9.width = (int) (270.0f * displayMetrics.density);
            layoutParams9.leftMargin = (int) (500.0f * displayMetrics.density);
            layoutParams9.topMargin = (int) (190.0f * displayMetrics.density);
            this.viewingChannelText.setLayoutParams(layoutParams9);
        } else {
            // Any other density gets a 230×116 dp preview 430 dp from the left. Only this branch
            // also hides the info panel.
            final RelativeLayout.LayoutParams layoutParams10 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            layoutParams10.width = (int) (230.0f * displayMetrics.density);
            layoutParams10.height = (int) (116.0f * displayMetrics.density);
            layoutParams10.leftMargin = (int) (430.0f * displayMetrics.density);
            layoutParams10.topMargin = (int) (50.0f * displayMetrics.density);
            this.channelInfoLayout.setVisibility(View.GONE);
            this.surfaceView.setLayoutParams(layoutParams10);
        }
        this.surfaceView.clearFocus();
        this.surfaceView.setFocusable(false);
        this.categoryList.setFocusable(true);
        this.channelList.setFocusable(true);
        this.fullscreen = false;
        this.channelList.requestFocus();
        if (this.nextButton != null && this.prevButton != null && this.backArrowLayout != null) {
            this.nextButton.setVisibility(View.GONE);
            this.prevButton.setVisibility(View.GONE);
            this.backArrowLayout.setVisibility(View.GONE);
        }
        // On tablets this hides the system UI again after the layout change.
        this.showLoadingInfo();
    }

    /**
     * Builds a new LibVLC and MediaPlayer for url after releasing the previous pair. The options
     * pick OpenSL ES audio output, audio time-stretching, verbose logging and Android display
     * video output. A null url leaves the current player running.
     */
    public void startPlayback(final String url) {
        if (url != null) {
            this.releasePlayer();

            final ArrayList<String> list = new ArrayList<>();
            list.add("--aout=opensles");
            list.add("--audio-time-stretch");
            list.add("-vvv");
            list.add("--vout=android-display");
            this.libVlc = new LibVLC(this, list);
            this.surfaceHolder.setKeepScreenOn(true);
            // LibVLC.setUserAgent takes an application name and an HTTP user-agent string, and the
            // second call replaces the values set by the first.
            this.libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            this.libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            (this.mediaPlayer = new MediaPlayer(this.libVlc)).setEventListener(this.mVlcEventListener);
            // Forces a 16:9 picture whatever the stream's own aspect.
            this.mediaPlayer.setAspectRatio("16:9");
            final IVLCVout vlcVout = this.mediaPlayer.getVLCVout();
            vlcVout.setVideoView(this.surfaceView);
            vlcVout.setWindowSize(this.windowWidth, this.windowHeight);
            vlcVout.addCallback(this);
            // attachViews(this) registers this activity as the OnNewVideoLayoutListener, so
            // onNewVideoLayout receives size changes for the surface.
            vlcVout.attachViews(this);
            final Media media = new Media(this.libVlc, Uri.parse(url));
            this.mediaPlayer.setMedia(media);
            // The player keeps its own reference after setMedia, so the local Media can be
            // released at once.
            media.release();
            // play is asynchronous; start and failure are reported later through VlcEventHandler.
            this.mediaPlayer.play();
        }
    }

    @Override
    public void onNewVideoLayout(final IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            final TextView resolutionText = this.resolutionText;
            if (resolutionText != null) {
                this.videoWidth = visibleWidth;
                this.videoHeight = visibleHeight;
                final StringBuilder sb = new StringBuilder();
                sb.append("onNewVideoLayout: ");
                sb.append(this.videoWidth);
                sb.append(" ");
                sb.append(this.videoHeight);
                Log.d("VlcMobileLivePlay", sb.toString());
                final TextView resolutionText2 = this.resolutionText;
                String text = "";
                if (this.videoWidth != 0 && this.videoHeight != 0) {
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append(this.videoWidth);
                    sb2.append(" x ");
                    sb2.append(this.videoHeight);
                    text = sb2.toString();
                }
                resolutionText2.setText(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(final IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(final IVLCVout vlcVout) {
    }

    /**
     * Stops and detaches the player, releases it, and then releases the LibVLC instance it was
     * built on, in that order. Returns at once when libVlc is null, so repeated calls from
     * onPause, onDestroy and EndReached are harmless.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;

        libVlc.release();
        libVlc = null;
    }

    /**
     * Asks for a search term. An empty entry shows a toast and keeps the dialog open; otherwise
     * the dialog closes and the channel list is filtered.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            final View inflate = this.getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText et = (EditText) inflate.findViewById(R.id.search_et);
            final Button button = (Button) inflate.findViewById(R.id.search_ok_button);
            final Button button2 = (Button) inflate.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (et != null && et.getText().toString().isEmpty()) {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, VlcMobileLivePlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        VlcMobileLivePlayerActivity.this.filterChannelList(et.getText().toString());
                    }
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Hides the system UI, but only on tablets.
     */
    public void showLoadingInfo() {
        if (this.isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void onActivityResult(final int i, final int i2, Intent intent) {
        final StringBuilder sb = new StringBuilder();
        sb.append("onActivityResult req=");
        sb.append(i);
        sb.append(", res=");
        sb.append(i2);
        Log.d("VlcMobileLivePlay", sb.toString());
        // Only request code 12219 replays the current channel; every other result is just logged.
        if (i == 12219) {
            this.playChannel(this.currentChannel);
        }
    }

    /**
     * Adds the serverUser-prefixed name to live history unless it is already there, so history
     * holds no duplicates.
     */
    public final void addToRecents(final String str) {
        try {
            if (this.historyDb != null && !this.historyDb.getLiveChHistory().contains(AppConfig2.serverUser + str)) {
                this.historyDb.addLiveChHistory(AppConfig2.serverUser + str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(final Context context) {
        // Wraps the base context with LocaleHelper.wrap before the activity uses it.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    public void onDestroy() {
        this.surfaceHolder = null;
        // Setting destroyed ends the EPG refresh loop at its next run; releasePlayer then frees
        // the player.
        this.destroyed = true;
        this.releasePlayer();

        super.onDestroy();
    }

    /**
     * Replaces channels with every entry of MediaLists.channelGroups whose name contains str,
     * ignoring case; "news" matches "World News HD". An empty string leaves the list untouched.
     */
    public final void filterChannelList(final String str) {
        try {
            if (str.length() != 0) {
                this.channels.clear();
                for (final Channel channel : MediaLists.channelGroups) {
                    if (channel.name.toLowerCase().contains(str.toLowerCase())) {
                        this.channels.add(channel);
                    }
                }
                this.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a short-EPG GET for lastSelectedChannel. The response fills epgItems, the current and
     * next panel texts and the progress bar, and writes the current title onto the channel. Being
     * synchronized covers only this setup, because the response arrives later.
     */
    public final synchronized void loadShortEpg(final String url, final Channel lastSelectedChannel) {
        try {
            this.todayCalendar = Calendar.getInstance();
            this.nowCalendar = Calendar.getInstance();
            // todayCalendar and todayDate are taken once per request and passed to
            // Program.parseProgramZoned for every listing in the response.
            this.todayDate = this.dateFormat.format(this.nowCalendar.getTime());
            this.timeOnlyFormat.format(this.nowCalendar.getTime());

            // Created on first use and then reused for every later EPG request.
            if (this.requestQueue == null) {
                this.requestQueue = RequestQueues.create(this);
            }
            // Clears the title fields so a response without listings leaves them null and the
            // panel is blanked below.
            this.currentProgramTitle = null;
            this.currentProgramInfo = null;
            this.nextProgramTitle = null;
            this.nextProgramInfo = null;
            this.lastProgramTitle = "";

            final Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(final String s) {
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            // Volley delivers onResponse on the main thread, so epgItems and the
                            // views can be changed here directly.
                            final JSONArray jsonArray = new JSONObject(s).getJSONArray("epg_listings");
                            VlcMobileLivePlayerActivity.this.epgItems.clear();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                final Program program = Program.parseProgramZoned(jsonArray.getJSONObject(i), VlcMobileLivePlayerActivity.this.sourceZone, VlcMobileLivePlayerActivity.this.localZone, VlcMobileLivePlayerActivity.this.todayCalendar, VlcMobileLivePlayerActivity.this.timeFormatter, VlcMobileLivePlayerActivity.this.todayDate, VlcMobileLivePlayerActivity.this.dateFormatter);
                                if (program != null) {
                                    // The index tests use the position in the JSON array, not the
                                    // number of listings kept. A listing that parses to null is
                                    // skipped, but it still uses up index 0 or 1.
                                    if (i > 1) {
                                        break;
                                    }
                                    VlcMobileLivePlayerActivity.this.epgItems.add(program);
                                    if (i == 0) {
                                        VlcMobileLivePlayerActivity.this.currentProgramTitle = program.title;
                                        final StringBuilder sb = new StringBuilder();
                                        sb.append(program.startTime);
                                        sb.append(" - ");
                                        sb.append(program.endTime);
                                        VlcMobileLivePlayerActivity.this.currentProgramInfo = sb.toString();
                                        VlcMobileLivePlayerActivity.this.showProgramProgress(program);
                                    }
                                    if (i == 1) {
                                        VlcMobileLivePlayerActivity.this.nextProgramTitle = program.title;
                                        final StringBuilder sb2 = new StringBuilder();
                                        sb2.append(program.startTime);
                                        sb2.append(" - ");
                                        sb2.append(program.endTime);
                                        VlcMobileLivePlayerActivity.this.nextProgramInfo = sb2.toString();
                                    }
                                }
                            }
                            VlcMobileLivePlayerActivity.this.epgAdapter.notifyDataSetChanged();
                            VlcMobileLivePlayerActivity.this.shortEpgList.invalidate();
                            // With a current listing, its title and "start - end" fill the panel.
                            // For example, start 20:00 and end 21:00 give "20:00 - 21:00".
                            if (VlcMobileLivePlayerActivity.this.channelFullProgram != null && VlcMobileLivePlayerActivity.this.currentProgramDateTime != null && VlcMobileLivePlayerActivity.this.currentProgramTitle != null && VlcMobileLivePlayerActivity.this.currentProgramInfo != null) {
                                VlcMobileLivePlayerActivity.this.channelFullProgram.setText(VlcMobileLivePlayerActivity.this.currentProgramTitle);
                                VlcMobileLivePlayerActivity.this.currentProgramDateTime.setText(VlcMobileLivePlayerActivity.this.currentProgramInfo);
                                VlcMobileLivePlayerActivity.this.lastProgramTitle = VlcMobileLivePlayerActivity.this.currentProgramTitle;
                            } else {
                                // With no current listing, the panel is blanked and the bar reset
                                // to 0.
                                VlcMobileLivePlayerActivity.this.lastProgramTitle = VlcMobileLivePlayerActivity.this.currentProgramTitle;
                                VlcMobileLivePlayerActivity.this.channelFullProgram.setText("");
                                VlcMobileLivePlayerActivity.this.currentProgramDateTime.setText("");
                                if (VlcMobileLivePlayerActivity.this.progressBar != null) {
                                    VlcMobileLivePlayerActivity.this.progressBar.setProgress(0);
                                }
                            }
                            if (VlcMobileLivePlayerActivity.this.nextFullProgram != null && VlcMobileLivePlayerActivity.this.nextProgramDateTime != null && VlcMobileLivePlayerActivity.this.nextProgramTitle != null && VlcMobileLivePlayerActivity.this.nextProgramInfo != null) {
                                VlcMobileLivePlayerActivity.this.nextFullProgram.setText(VlcMobileLivePlayerActivity.this.nextProgramTitle);
                                VlcMobileLivePlayerActivity.this.nextProgramDateTime.setText(VlcMobileLivePlayerActivity.this.nextProgramInfo);
                            } else {
                                VlcMobileLivePlayerActivity.this.nextFullProgram.setText("");
                                VlcMobileLivePlayerActivity.this.nextProgramDateTime.setText("");
                            }
                            try {
                                if (lastSelectedChannel != null && VlcMobileLivePlayerActivity.this.channelAdapter != null) {
                                    // Stores the current title in the channel's epgChannelId and
                                    // refreshes the channel list. It becomes null when no current
                                    // listing was found.
                                    lastSelectedChannel.epgChannelId = VlcMobileLivePlayerActivity.this.lastProgramTitle;
                                    VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    // Failures are only logged, and the panel keeps its previous text.
                    volleyError.printStackTrace();
                }
            });
            // Allows 4000 ms per request with no retries and a backoff multiplier of 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            // Caching is off so each refresh sends a new network request.
            request.setShouldCache(false);
            this.requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles player events for the activity, which it holds through a WeakReference.
     */
    public class VlcEventHandler implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileLivePlayerActivity> activityRef;

        public VlcEventHandler(VlcMobileLivePlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            MediaPlayer.Event mVLCEvent = event;
            VlcMobileLivePlayerActivity activity = activityRef.get();

            switch (mVLCEvent.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // On Playing, shows the current video track's width and height, or empty
                        // text when there is no video track.
                        Media.VideoTrack videoTrack = VlcMobileLivePlayerActivity.this.mediaPlayer.getCurrentVideoTrack();
                        TextView tv = VlcMobileLivePlayerActivity.this.resolutionText;
                        if (videoTrack != null) {
                            int width = videoTrack.width;
                            int height = videoTrack.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + videoTrack.width);
                            tv.setText(width + " x " + height);
                        } else {
                            tv.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // End of stream releases the player and leaves libVlc null, so the next
                    // onResume replays currentChannel.
                    activity.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // A stream error only shows a toast; the player is not released here.
                    Toast.makeText(activity, VlcMobileLivePlayerActivity.this.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
