/*
 * Runs a live TV screen: a category list (favourites, recents, then each section of
 * MediaLists.favoriteEntries) fills a channel list, and picking a channel streams its URL through
 * an IjkVideoView. New channels start through playChannel, which updates currentChannel, the
 * recents history, the title and the logo. Player callbacks arm or cancel reconnectTask on the
 * shared handler, so stalls, errors and unexpected completion replay the same channel.
 * showControls stretches the video to fill its parent and hideControls shrinks it back to sizes
 * chosen by screen density, with fullScreen recording which state holds. Self-rescheduling
 * runnables poll uptime timestamps to hide overlays and refresh the programme progress bar.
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

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.adapters.ChannelLogoAdapter;
import app.adapters.ChannelNameAdapter;
import app.adapters.ShortEpgMobileAdapter;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.util.LocaleHelper;
import app.util.LogFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class M3uClassicIjkMobileActivity extends Activity {

    public static String datePattern = "yyyy-MM-dd"; // Date pattern
    public static String timePattern = "HH:mm";
    /**
     * Uses the 24-hour "HH:mm" pattern, so progressTask needs programme start and end strings such
     * as "20:30". A string in any other form makes parse throw, and that refresh is skipped by the
     * catch.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    /**
     * Static, so every instance shares these values, and each onCreate overwrites them with the
     * snapped display size.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static and created only when still null, so later instances of the activity reuse the first
     * FavouritesDb.
     */
    public static FavouritesDb favourites;
    /**
     * Length of the current programme in milliseconds, written by progressTask on each refresh
     * that has programme data.
     */
    public long programDuration;

    public RelativeLayout topRelativeLayout;
    public ListView epgList;
    public ShortEpgMobileAdapter epgAdapter;

    /**
     * Assigned only on API 26 and above, because ZoneId is not available below that level.
     */
    public ZoneId serverZone, deviceZone;

    public boolean categoryClicked;

    /**
     * Holds the first channel after a category switch, or the row last highlighted through
     * onItemSelected.
     */
    public ListItem selectedChannel;

    public ListItem hoveredChannel;

    public ImageButton searchButton;

    public IjkVideoView videoView;

    /**
     * Last non-null item passed to playChannel. reconnectTask, onRestart and onActivityResult
     * replay it.
     */
    public ListItem currentChannel;
    public HistoryDb recents;
    public TextView resolutionView;
    public String resolutionText;
    /**
     * True after showControls enlarges the video and false after hideControls shrinks it. Taps,
     * D-pad keys, list clicks and the back key all branch on it.
     */
    public boolean fullScreen;
    public boolean isTablet;
    public ListView categoryList, channelList;

    public SeekBar progressBar;
    public ImageView channelLogo, playingSampleImage;
    public TextClock clockView;

    public String currentProgramStart;
    public String nowTimeText;

    public String nextProgramEnd;

    public TextView viewingChannelText, channelNameText;

    public View channelInfoLayout;
    public TimeFormatter progressCalculator;

    /**
     * Short EPG entries, where element 0 is treated by progressTask as the current programme. The
     * same Vector instance is handed to epgAdapter, so changes to it show up in the EPG list.
     */
    public Vector<Program> programs = new Vector<>();

    /**
     * Starts streaming an item and refreshes everything tied to it: sample overlay, recents,
     * numbered title, logo and, if requested, the enlarged view. Callers set currentIndex before
     * calling, because the title number comes from it.
     */
    public void playChannel(ListItem item) {
        // A null item only clears the pending enlarge request. playNext and playPrevious can pass
        // a null currentChannel before anything has played.
        if (item == null) {
            showControlsPending = false;
            return;
        }

        // Resets the programme bar to 0 so the previous channel's progress does not linger until
        // progressTask next runs.
        if (progressBar != null) progressBar.setProgress(0); //reset progress

        // Read before anything else changes it. With currentIndex 2 the title becomes "3. "
        // followed by the channel name.
        int channelNumber = currentIndex + 1;

        // Cleared so that a normal end of the new stream can again schedule the 200 ms replay in
        // the completion listener.
        errorOccurred = false;

        // Cancels any retry still pending for the previous stream, so it cannot restart playback
        // over this one.
        handler.removeCallbacks(reconnectTask);

        String url = item.details;
        try {
            // Stops the running stream first so two sources are never opened on the same view.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            String userAgent = "cardimumtea";

            // Each request carries a fixed User-Agent header alongside the URI.
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);

            videoView.setVideoURI(Uri.parse(url), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Alex", "ijkVideoView Actually Starts ");

        // Assigned even if opening the stream threw, so reconnectTask and onRestart retry this
        // item rather than the old one.
        currentChannel = item;

        {
            try {
                // On API 26 and above the sample image covers the video during a channel change.
                // hideSampleTask removes it about half a second after the last change.
                if (Build.VERSION.SDK_INT >= 26) {
                    // Already showing: pushing lastShowTime forward is enough, because the poller
                    // started earlier is still running and will see the new time.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastShowTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        // Starts a 100 ms poller only when the image is hidden, so rapid channel
                        // changes never stack several pollers.
                        new Handler().postDelayed(hideSampleTask, 100L);
                        lastShowTime = SystemClock.uptimeMillis();

                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The history key is the server user prefix plus the title, and a failure here does
            // not stop the rest of the update.
            addToRecents(item.title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogFormatter.setTitle(new StringBuilder().append(channelNumber).append(". "), item.title, channelNameText);

        try {
            // An empty iconUrl shows the placeholder directly. Otherwise Glide loads the URL and
            // shows the same placeholder while loading and on error.
            if (item.iconUrl.isEmpty()) {
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } else {
                ((RequestBuilder) Glide.with(this).load(item.iconUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2)).into(channelLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Enlarges the video after the switch when a caller asked for it, then clears the request
        // so it applies once.
        if (showControlsPending) {
            showControls();
        }
        showControlsPending = false;
    }

    /**
     * visibleChannels backs channelAdapter, so it holds exactly the rows on screen. allChannels
     * keeps the whole current category, so a search can narrow it without losing channels.
     */
    public Vector<ListItem> visibleChannels = new Vector<>();
    public Vector<ListItem> allChannels = new Vector<>();
    public ChannelLogoAdapter channelAdapter;

    /**
     * Rebuilds visibleChannels from allChannels with a case-insensitive substring match. For
     * example, query "new" keeps "BBC News" and drops "Sport 1".
     */
    public final void filterChannels(String query) {
        try {
            // An empty query returns at once and leaves the current list, filtered or not, as it
            // is.
            if (query.length() == 0) return;

            visibleChannels.clear();
            for (ListItem item : allChannels) {
                if (item.title.toLowerCase().contains(query.toLowerCase())) {
                    visibleChannels.add(item);
                }
            }
            // The adapter reads visibleChannels directly, so it only needs to be told that the
            // contents changed.
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_ijk_mobile);

        try {
            topRelativeLayout = findViewById(R.id.top_relative_layout);

            // Paints the top layout with the loaded drawable, and falls back to a solid setting
            // colour while loading or if the load fails.
            CustomTarget target = new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topRelativeLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            };

            Glide.with(this).load(R.drawable.time_format_background)
                    .into(target);

        } catch (Exception e) {
            // Uses the same solid colour if building or starting the Glide request throws.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Chosen by a boolean resource, so the tablet path depends on which resource qualifier
        // matched the device.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Both paths keep the screen on and go full screen. Only tablets also hide the action bar
        // and change the system UI flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }
            onControlsChanged();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        progressCalculator = new TimeFormatter();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("IjkMobileTvSectionAct", "metrics density: " + metrics.density);


        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        screenHeight = wm.getDefaultDisplay().getHeight();
        LogFormatter.logValue(LogFormatter.builder("Height: "), screenHeight, "IjkMobileTvSectionAct");
        // Snaps near-standard heights to standard values: a height of 1200 becomes 1080, 700
        // becomes 720, and 900 stays 900.
        if (screenHeight > 1000 && screenHeight < 1400) screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800) screenHeight = 720;

        screenWidth = wm.getDefaultDisplay().getWidth();

        LogFormatter.logValue(LogFormatter.builder("Width: "), screenWidth, "IjkMobileTvSectionAct");
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280, while values outside
        // both ranges stay as measured.
        if (screenWidth > 1850 && screenWidth < 2000) screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350) screenWidth = 1280;


        //-------------------short epg list updation------------------
        epgList = findViewById(R.id.short_epg);
        // The adapter is given the shared programs Vector, so the EPG list shows whatever that
        // Vector holds.
        epgAdapter = new ShortEpgMobileAdapter(programs, this);

        epgList.setAdapter(epgAdapter);

        playingSampleImage = findViewById(R.id.playing_sample_img);
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        // The bar works in percent, matching the 0 to 100 values progressTask derives.
        progressBar.setMax(100);


        TextView fullProgram = findViewById(R.id.channel_full_program);
        TextView programTime = findViewById(R.id.current_program_date_time);

        TextView futureProgram = findViewById(R.id.channel_next_full_program);
        TextView futureTime = findViewById(R.id.next_program_date_time);

        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat dtf = new SimpleDateFormat(datePattern);
            SimpleDateFormat dtf2 = new SimpleDateFormat(timePattern);
            // Server zone comes from configuration, while device zone comes from the system
            // default time zone.
            serverZone = ZoneId.of(AppConfig2.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + deviceZone);
        }


        try {

            // Everything from here is in one try block, so an exception in any step skips all
            // later setup inside it, including the list listeners and the layout sizing.
            skipSelection = false;

            String PORTAL_KEY = AppConfig2.portalKey;
            String MAC = AppConfig2.deviceId;

            inFavourites = false;

            // Favourites are kept across instances while the history store is created fresh for
            // each activity.
            if (favourites == null) favourites = new FavouritesDb(this);
            recents = new HistoryDb(this);

            videoView = (IjkVideoView) findViewById(R.id.video_window);
            // While the video is small it cannot take focus, so D-pad navigation stays in the two
            // lists. showControls makes it focusable again.
            videoView.clearFocus();
            videoView.setFocusable(false);

            // Runs when a stream is ready. It shows the decoded size and attaches the buffering
            // watchdog to that player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {

                    try {
                        if (resolutionView != null) {
                            // Text has the form width " x " height, for example "1280 x 720" for a
                            // 720p stream.
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();

                            resolutionView.setText(resolutionText);

                        }

                        try {
                            String resolutionLabel = StalkerProtocol.resolutionName(mp.getVideoWidth());

                            if (currentChannel.title.contains("HEVC")) {
                                String codecLabel = resolutionLabel + "  HEVC";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Registered anew on each prepared player, so every stream has the watchdog.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: //3
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: //702
                                // Code 10002 is grouped with rendering start and buffering end, so
                                // it also cancels the pending reconnect.
                                case 10002:

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //reset the timer
                                            handler.removeCallbacks(reconnectTask);
                                        }
                                    });

                                    break;

                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: //701

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //reconnect if the stream stays stuck while buffering
                                            handler.postDelayed(reconnectTask, 20000);
                                        }
                                    });

                                    break;
                            }

                            LogFormatter.log("\n\n========= onInfo what=", what, " extra=", extra, "CHANNEL");

                            return false;
                        }
                    });
                }
            });


            // Marks the failure, schedules a replay in 4 seconds, flashes the channel info for 2
            // seconds and hides system UI again after 3 seconds.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {

                    // The completion listener reads this flag, so an error followed by completion
                    // causes only the 4 second retry and not the 200 ms one.
                    errorOccurred = true;

                    handler.postDelayed(reconnectTask, 4000);

                    // The info panel is shown only if it was hidden, and then hidden again after 2
                    // seconds through a separate Handler.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    LogFormatter.log("\n\n========= onError what=", what, " extra=", extra, "CHANNEL");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uClassicIjkMobileActivity.this);
                                }
                            }, 3000);
                        }
                    });

                    return false;
                }
            });

            // A stream that ends without an error is treated as dropped and replayed after 200 ms.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer arg0) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + errorOccurred);

                    if (!errorOccurred) {
                        handler.postDelayed(reconnectTask, 200);
                    }
                }
            });
            // Tapping the small video enlarges it, and tapping the enlarged video shrinks it back.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (fullScreen == false) {
                        showControls();
                    } else hideControls();
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);

            final ChannelNameAdapter sectionAdapter = new ChannelNameAdapter(this, MediaLists.getFavoriteNames());
            categoryList.setAdapter(sectionAdapter);
            // Positions 0 and 1 are favourites and recents, so position 2 is the first section,
            // which is the section loaded below.
            categoryList.setSelection(2);

            visibleChannels.clear();
            allChannels.clear();

            // The first configured section is the default. If favoriteEntries is empty, get(0)
            // throws and the outer catch skips the rest of this block.
            final ChannelSection defaultSection = MediaLists.favoriteEntries.get(0);
            visibleChannels.addAll(defaultSection.items);
            allChannels.addAll(defaultSection.items);

            channelAdapter = new ChannelLogoAdapter(this, R.layout.text_item49, visibleChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            // Focus goes to the channel list so the D-pad starts on the first row.
            channelList.requestFocus();
            channelList.setSelection(0);

            // Auto-plays the first channel. currentIndex is set first so the title number reads
            // "1. ".
            if (defaultSection.items != null && !defaultSection.items.isEmpty()) {
                currentIndex = 0;
                playChannel(defaultSection.items.get(0));
            }

            // Swaps the channel list to the tapped category: 0 is favourites, 1 is recents, and
            // any other position is section position minus 2.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Ignored while the video is enlarged, because the lists are not meant to
                        // react then.
                        if (fullScreen) return;

                        categoryClicked = true;

                        // Both lists are cleared before any branch runs. A locked section
                        // therefore leaves the channel list empty until the PIN is accepted.
                        visibleChannels.clear();
                        allChannels.clear();

                        if (position == 0) {
                            inFavourites = true;
                            inRecents = false;

                            for (String s : favourites.getFavourites()) {

                                try {
                                    // Favourite keys are the server user plus a title, so only
                                    // keys for the current user are kept. With user "u1", key
                                    // "u1News" looks up the channel named "News", and names with
                                    // no loaded channel are skipped.
                                    if (s.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                        visibleChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (position == 1) {
                            inFavourites = false;
                            inRecents = true;

                            Vector<String> his = recents.getLiveChHistory();

                            // Walks the history from its last element to its first, so the list
                            // shows entries in reverse of their stored order.
                            for (int i = his.size() - 1; i >= 0; i--) {

                                String s = his.get(i);

                                if (s.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                    visibleChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                    allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            inFavourites = false;
                            inRecents = false;
                            // Sections start at category position 2, so position 5 maps to
                            // favoriteEntries index 3.
                            ChannelSection channelSection = MediaLists.favoriteEntries.get(position - 2);

                            // Any section whose lowercased name contains "adult" needs the PIN
                            // dialog before its channels are added.
                            if (channelSection.name.toLowerCase().contains("adults") || channelSection.name.toLowerCase().contains("adult")) {
                                showLockDialog(channelSection);
                            } else {

                                visibleChannels.addAll(channelSection.items);
                                allChannels.addAll(channelSection.items);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        // Preselects the first channel when the list was filled here. After a
                        // locked section the list is still empty, so selectedChannel keeps its old
                        // value.
                        try {
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Plays the tapped channel, or, if it is the one already loaded, enlarges it or
            // resumes it.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // When enlarged, a tap on the list only shrinks the video back.
                        if (fullScreen) {
                            hideControls();
                            return;
                        }

                        // Taps are ignored while the long-press dialog is open. Each dialog button
                        // clears dialogOpen again.
                        if (dialogOpen) return;

                        ListItem tempItem = visibleChannels.get(position);

                        // Updated before the same-channel check, so next and previous continue
                        // from the tapped row in both cases.
                        currentIndex = position;

                        // Matched by title ignoring case. A playing channel is enlarged, while a
                        // stopped one is resumed without reopening the stream.
                        if (tempItem != null && currentChannel != null && currentChannel.title.equalsIgnoreCase(tempItem.title)) {

                            if (videoView.isPlaying()) {
                                showControls();
                            } else {
                                videoView.start();
                            }

                            return;
                        }

                        Log.d("Alex", "ijkVideoView Starts ");

                        ListItem item = visibleChannels.get(position);

                        playChannel(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Fires as D-pad focus moves over rows. It updates the preview caption without
            // starting playback.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");

                        hoveredChannel = visibleChannels.get(position);

                        selectedChannel = hoveredChannel;

                        viewingChannelText.setText(hoveredChannel.title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Opens a confirm dialog whose action depends on the current category: remove from
            // recents, remove from favourites, or add to favourites.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    Log.d("Alex", "long click pressed");

                    // Set before the dialog is built so a click arriving after the long press is
                    // dropped by the item-click listener.
                    dialogOpen = true;

                    ListItem item = visibleChannels.get(position);

                    if (item != null) {
                        // The title goes into a field that the dialog buttons read when pressed,
                        // and keys are built as the server user plus that title.
                        selectedName = item.title;
                        final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogLayout);

                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView fav_text = dialogLayout.findViewById(R.id.fav_text);
                        Button okayButton = dialogLayout.findViewById(R.id.dialog_okay);
                        Button cancelButton = dialogLayout.findViewById(R.id.dialog_cancel);

                        if (inRecents) {
                            okayButton.setText(getResources().getString(R.string.remove));

                            fav_text.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_recents));
                            // Not cancelable, so only the two buttons close the dialog, and both
                            // reset dialogOpen. A back-key dismiss would leave it set.
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the entry, then rebuilds the list in the same
                                        // newest-first order used by the category click.
                                        recents.removeLiveChHistory(AppConfig2.serverUser + selectedName);
                                        visibleChannels.clear();
                                        allChannels.clear();

                                        Vector<String> his = recents.getLiveChHistory();

                                        for (int i = his.size() - 1; i >= 0; i--) {

                                            String s = his.get(i);

                                            if (s.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                                visibleChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                                allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            }
                                        }

                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);

                                        dialogOpen = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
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
                                        dialogOpen = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (inFavourites) {
                            okayButton.setText(getResources().getString(R.string.remove));
                            fav_text.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the favourite, then rebuilds both lists with the
                                        // same prefix filter used when the favourites category
                                        // opens.
                                        favourites.removeFavourite(AppConfig2.serverUser + selectedName);
                                        visibleChannels.clear();
                                        allChannels.clear();

                                        for (String s : favourites.getFavourites()) {
                                            if (s.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())) != null) {
                                                visibleChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                                allChannels.add(ListItem.itemsByName.get(s.substring(AppConfig2.serverUser.length())));
                                            }

                                            Log.d("IjkMobileTvSectionAct", "onClick:1 " + s);
                                        }

                                        Log.d("IjkMobileTvSectionAct", "onClick: " + visibleChannels.size());

                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();

                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        dialogOpen = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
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
                                        dialogOpen = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            okayButton.setText(getResources().getString(R.string.add));
                            fav_text.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Adds the key only when it is not already stored, so the
                                        // same channel cannot appear twice in favourites.
                                        if (favourites.getFavourites().contains(AppConfig2.serverUser + selectedName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();

                                            Log.d("Alex", "exists");
                                        } else {
                                            Log.d("Alex", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedName);
                                            favourites.addFavourite(AppConfig2.serverUser + selectedName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }

                                        dialogOpen = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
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
                                        dialogOpen = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog.show();
                    }
                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });

            // First progress refresh runs 3 seconds after creation, and progressTask then
            // reschedules itself every 8 seconds.
            new Handler().postDelayed(progressTask, 3 * 1000);

            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);

            fadeOutAnim = AnimationUtils.loadAnimation(M3uClassicIjkMobileActivity.this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(M3uClassicIjkMobileActivity.this, R.anim.fade_in);


            // One Handler owns hideControlsTask, so the navigation buttons can cancel and re-arm
            // its 5 second timer.
            controlsHandler = new Handler();

            // The back arrow only does something while the video is enlarged.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fullScreen) {
                            hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each next or previous press restarts the 5 second countdown before the
                    // overlay buttons fade out.
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask, 5000);
                    playNext();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask, 5000);
                    playPrevious();
                }
            });

            long lastClickTime = System.currentTimeMillis();

            // A touch on the small video enlarges it. On the enlarged video it reveals the next,
            // previous and back controls, or extends their timer if they are already shown.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (fullScreen == false) {
                        showControls();
                    } else {

                        // Already visible: the pending hide is replaced, so the buttons stay up
                        // for 5 seconds after the latest touch.
                        if (nextButton.isShown()) {
                            Log.d("Kim", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsTask);
                            controlsHandler.postDelayed(hideControlsTask, 5000);
                        } else {
                            // Hidden: the buttons fade in and a single hide is scheduled 5 seconds
                            // out.
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            controlsHandler.postDelayed(hideControlsTask, 5000);
                        }

                    }

                    // Returning true consumes every touch event on the video view.
                    return true;
                }
            });

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Density here is densityDpi / 160, so at 480 dpi it is 3.0 and 200 * 3.0 gives a 600
            // px wide channel list. Densities other than 480 and 560 keep the XML sizes until
            // hideControls runs.
            if (metrics.densityDpi == 480) {
                //channel list
                ViewGroup.LayoutParams listParams = channelList.getLayoutParams();
                listParams.width = (int) (200 * metrics.density);
                channelList.setLayoutParams(listParams);

                //clock
                RelativeLayout.LayoutParams clockParams =
                        (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (200 * metrics.density);
                clockParams.leftMargin = (int) (395 * metrics.density);
                clockView.setLayoutParams(clockParams);

                //video window
                RelativeLayout.LayoutParams layParams =
                        (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                layParams.width = (int) (200 * metrics.density);
                layParams.height = (int) (106 * metrics.density);
                layParams.leftMargin = (int) (395 * metrics.density);
                videoView.setLayoutParams(layParams);

                //channel name
                RelativeLayout.LayoutParams texParams =
                        (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                texParams.width = (int) (200 * metrics.density);
                texParams.leftMargin = (int) (395 * metrics.density);
                viewingChannelText.setLayoutParams(texParams);

            }

            // At 560 dpi the density is 3.5, so the category list becomes 190 * 3.5 = 665 px and
            // the video 945 by 476 px.
            if (metrics.densityDpi == 560) {
                //cat list
                ViewGroup.LayoutParams listParams = categoryList.getLayoutParams();
                listParams.width = (int) (190 * metrics.density);
                categoryList.setLayoutParams(listParams);

                //clock
                RelativeLayout.LayoutParams clockParams =
                        (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (270 * metrics.density);
                clockParams.leftMargin = (int) (500 * metrics.density);
                clockView.setLayoutParams(clockParams);

                //channel
                RelativeLayout.LayoutParams channelLayParams =
                        (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                channelLayParams.width = (int) (275 * metrics.density);
                channelLayParams.leftMargin = (int) (215 * metrics.density);
                channelList.setLayoutParams(channelLayParams);

                //video window
                RelativeLayout.LayoutParams layParams =
                        (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                layParams.width = (int) (270 * metrics.density);
                layParams.height = (int) (136 * metrics.density);
                layParams.leftMargin = (int) (500 * metrics.density);
                videoView.setLayoutParams(layParams);

                //channel name
                RelativeLayout.LayoutParams texParams =
                        (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                texParams.width = (int) (270 * metrics.density);
                texParams.leftMargin = (int) (500 * metrics.density);
                texParams.topMargin = (int) (190 * metrics.density);
                viewingChannelText.setLayoutParams(texParams);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wired outside the big try block, so search still works if an earlier setup step threw.
        searchButton = findViewById(R.id.live_search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    /**
     * sampleHidden stops the polling once the sample image is gone, and lastShowTime is the uptime
     * of the latest channel change.
     */
    public boolean sampleHidden;
    public long lastShowTime;

    /**
     * Polls every 100 ms and hides the sample image once 500 ms pass with no new channel change. A
     * change at uptime 1000 with none after it hides the image on the first check after 1500.
     */
    public Runnable hideSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastShowTime > 500) {
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else if (!sampleHidden) {
                    // Keeps polling only while the image is meant to be visible. Once sampleHidden
                    // is true, this chain stops.
                    new Handler().postDelayed(hideSampleTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Called after each switch between the enlarged and small video, and once from onCreate on
     * tablets. Its body is empty here.
     */
    public void onControlsChanged() {

    }

    /**
     * Enlarges the video: it fills the parent, takes focus from both lists, sets fullScreen, and
     * shows the channel info panel with a 5 second auto-hide.
     */
    public void showControls() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // -1 is MATCH_PARENT, so the video covers the whole parent layout with no margins.
        layParams.width = -1;
        layParams.height = -1;
        layParams.alignWithParent = true;
        layParams.leftMargin = 0;
        layParams.topMargin = 0;
        layParams.rightMargin = 0;
        videoView.setLayoutParams(layParams);
        videoView.setFocusable(true);
        videoView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;

        // A panel that is already shown gets its idle timer refreshed. A hidden panel is shown and
        // a fresh poller is started for it.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1 * 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        onControlsChanged();
    }

    /**
     * lastTouchTime is the uptime of the last action that showed the info panel, and infoHidden
     * ends the hideInfoTask polling.
     */
    public long lastTouchTime;
    public boolean infoHidden;

    /**
     * Checks every second and hides the panel once 5 seconds pass since lastTouchTime. Shown at
     * uptime 10000 with no further action, it disappears on the first check after 15000.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else if (!infoHidden) {
                    new Handler().postDelayed(hideInfoTask, 1 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every post and removal of reconnectTask goes through this one Handler, so removeCallbacks
     * here cancels any pending retry.
     */
    public Handler handler = new Handler();

    /**
     * Replays whatever currentChannel is when it fires. Stalls arm it after 20 s, errors after 4
     * s, and a clean completion after 200 ms.
     */
    public Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When true, the next hideControls leaves the list selection alone. hideControls resets it to
     * false each time.
     */
    public boolean skipSelection = false;
    /**
     * Index into visibleChannels of the playing row, and -1 until a channel is chosen. next and
     * previous step from it.
     */
    public int currentIndex = -1;
    public boolean dialogOpen = false;
    /**
     * inFavourites and inRecents tell which category is open. The category click sets both
     * together, so at most one is true, and the long-press dialog chooses its action from them.
     */
    public boolean inFavourites = false;
    public boolean inRecents = false;
    public String selectedName = "";
    public boolean errorOccurred;
    public boolean showControlsPending;

    /**
     * Shows a text-entry dialog. A blank entry shows a toast and keeps the dialog open, while any
     * other text closes it and filters the channel list.
     */
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.live_mobile_search_dialog, null);

            final EditText channelName = (EditText) dialogLayout.findViewById(R.id.search_et);

            final Button search = dialogLayout.findViewById(R.id.search_ok_button);

            final Button cancel = dialogLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (channelName != null && LogFormatter.isBlank(channelName)) {
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The raw text is passed on, and filterChannels matches it against titles
                        // ignoring case.
                        M3uClassicIjkMobileActivity.applySearch(M3uClassicIjkMobileActivity.this, channelName.getText().toString());

                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Static bridge that forwards the text to filterChannels on the given instance.
     */
    public static void applySearch(M3uClassicIjkMobileActivity m3uClassicIjkMobileActivity, String trim) {
        m3uClassicIjkMobileActivity.filterChannels(trim);
    }

    /**
     * Set in onDestroy and checked by progressTask, which stops rescheduling itself once this is
     * true.
     */
    public boolean destroyed;

    /**
     * onPause stops playback, so returning to the activity reopens the last channel.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Flag set before stopping playback, so the next progressTask run ends its chain.
        destroyed = true;

        if (videoView != null) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    /**
     * Every 8 seconds it turns the first programme's start and end times plus the current clock
     * time into a 0 to 100 percent value for progressBar. Without a current channel or programme
     * data it only reschedules.
     */
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null && programs != null && !programs.isEmpty()) {

                    Log.d("IjkMobileTvSectionAct", "run: called...1");

                    Calendar cal = Calendar.getInstance();

                    if (programs.get(0).endTime.equalsIgnoreCase(timeFormat.format(cal.getTime()))) {
                        Log.d("IjkMobileTvSectionAct", "run: update please...");
                    }

                    if (!programs.isEmpty()) {

                        Log.d("IjkMobileTvSectionAct", "run: run 222...");
                        currentProgramStart = String.valueOf(programs.get(0).startTime);
                        nowTimeText = timeFormat.format(cal.getTime());
                        nextProgramEnd = String.valueOf(programs.get(0).endTime);
                        // Each string is parsed onto the same base date, so the differences below
                        // depend only on the clock times.
                        Date currentProgramStartDT = timeFormat.parse(currentProgramStart);
                        Date nowTimeTextDT = timeFormat.parse(nowTimeText);
                        Date nextProgramEndDT = timeFormat.parse(nextProgramEnd);

                        int progress;

                        if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                            // program started before midnight and the current time is after it
                            long diffMillis = currentProgramStartDT.getTime() - nowTimeTextDT.getTime();
                            int hours = (int) (diffMillis / 3600000L);
                            int minutes = (int) (diffMillis / 60000L) % 60;
                            long seconds = (int) (diffMillis / 1000L) % 60;

                            String elapsedTimeString = hours + ":" + minutes + ":" + seconds;

                            long elapsedSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);

                            diffMillis = nextProgramEndDT.getTime() - currentProgramStartDT.getTime();
                            hours = (int) (diffMillis / 3600000L);
                            minutes = (int) (diffMillis / 60000L) % 60;
                            seconds = (int) (diffMillis / 1000L) % 60;

                            long duration = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L, 1000L);

                            long elapsedTime = elapsedSeconds * 1000L;

                            programDuration = duration;
                            progress = progressCalculator.progressPercent(elapsedTime, duration);

                        } else {

                            long diffMillis = nowTimeTextDT.getTime() - currentProgramStartDT.getTime();
                            // Splits the elapsed time into parts. A difference of 5,430,000 ms
                            // gives 1 hour, 90 % 60 = 30 minutes and 5430 % 60 = 30 seconds.
                            int hours = (int) (diffMillis / 3600000L);
                            int minutes = (int) (diffMillis / 60000L) % 60;
                            long seconds = (int) (diffMillis / 1000L) % 60;

                            String elapsedTimeString = hours + ":" + minutes + ":" + seconds;

                            // Recombines the parts into seconds. A start of 20:00 and a clock of
                            // 20:30 give 1800 seconds, which is 1,800,000 ms below.
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                            // Programme length is end minus start on the same base date, so an end
                            // earlier than the start makes it negative.
                            diffMillis = nextProgramEndDT.getTime() - currentProgramStartDT.getTime();
                            hours = (int) (diffMillis / 3600000L);
                            minutes = (int) (diffMillis / 60000L) % 60;
                            seconds = (int) (diffMillis / 1000L) % 60;

                            long hoursInSeconds = TimeUnit.HOURS.toSeconds(hours);
                            long minutesInSeconds = TimeUnit.MINUTES.toSeconds(minutes);

                            long duration = LogFormatter.totalMillis(hoursInSeconds, minutesInSeconds, seconds, 1000L);

                            long elapsedTime = elapsedSeconds * 1000L;

                            // program runs past midnight
                            if (duration < 0L) {
                                // Rebuilds the length across midnight. For 23:00 to 01:00 it is
                                // (01:00 - 00:00) + (24:00 - 23:00) = 2 hours = 7,200,000 ms. A
                                // lenient parse of "24:00" gives the following midnight.
                                Date dayEnd = timeFormat.parse("24:00");
                                Date dayStart = timeFormat.parse("00:00");

                                long timeFor24 = dayEnd.getTime() - currentProgramStartDT.getTime();
                                duration = nextProgramEndDT.getTime() - dayStart.getTime() + timeFor24;
                            }

                            programDuration = duration;
                            progress = progressCalculator.progressPercent(elapsedTime, duration);
                        }

                        // Applies whichever branch's percentage was computed. Any exception above
                        // skips this, so the bar keeps its last value.
                        progressBar.setProgress(progress);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reschedules on a fresh Handler every 8 seconds until onDestroy sets destroyed.
            if (!destroyed) {
                new Handler().postDelayed(progressTask, 8 * 1000);
            }
        }
    };

    /**
     * Stores the prefixed name in history only when it is not already present, so replaying a
     * channel never adds a duplicate.
     */
    public final void addToRecents(String name) {
        try {
            if (recents != null) {
                Vector<String> his = recents.getLiveChHistory();

                if (his.contains(AppConfig2.serverUser + name) == false) {
                    recents.addLiveChHistory(AppConfig2.serverUser + name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogFormatter.log("onActivityResult req=", requestCode, ", res=", resultCode, "IjkMobileTvSectionAct");

        // Only this request code reopens the current channel, and any other result is just logged.
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down switch channels only while the video is enlarged. In list mode they fall
        // through to normal list navigation.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            playPrevious();
        }

        // In the enlarged view, back first hides the info panel, then on a second press shrinks
        // the video, and never closes the activity. In list mode it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    hideControls();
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
        // Drops any pending retry before stopping, so a reconnect cannot restart playback while
        // the activity is in the background.
        handler.removeCallbacks(reconnectTask);
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks for a PIN before showing a locked section. The correct PIN fills the lists, while a
     * wrong or empty one shows a toast and keeps the dialog open.
     */
    public void showLockDialog(final ChannelSection channelSection) {

        try {

            final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);

            final EditText pin = dialogLayout.findViewById(R.id.lock_et);

            final Button okayButton = dialogLayout.findViewById(R.id.lock_ok_button);

            final Button cancelButton = dialogLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (LogFormatter.equalsText(pin, "") || LogFormatter.isBlank(pin)) {
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (LogFormatter.equalsText(pin, AppConfig2.pinCode)) {
                        // The category click already cleared both lists, so this fills them with
                        // only this section.
                        visibleChannels.addAll(channelSection.items);
                        allChannels.addAll(channelSection.items);

                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            //cancel
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves the channel list empty, as it was cleared when the section
                    // was tapped.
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
     * Next, previous and back-arrow controls appear over the enlarged video and are hidden by
     * hideControlsTask or hideControls.
     */
    public ImageView nextButton, prevButton, backArrowImage;
    public LinearLayout backArrowLayout;


    public Handler controlsHandler = null;

    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;

    /**
     * Moves one row down in visibleChannels and plays it. With 5 channels and currentIndex 4, the
     * index stays 4 and the current channel is replayed.
     */
    public void playNext() {
        try {
            ListItem item = null;

            if (currentIndex + 1 < visibleChannels.size()) {
                currentIndex++;
                item = visibleChannels.get(currentIndex);
            } else {
                item = currentChannel;
            }

            playChannel(item);

            // When enlarged, shows the info panel for the new channel or refreshes its 5 second
            // idle timer.
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1 * 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one row up. At index 0, or with no channel chosen (-1), it replays currentChannel
     * instead.
     */
    public void playPrevious() {
        try {
            ListItem item = null;

            if (currentIndex - 1 >= 0) {
                currentIndex--;
                item = visibleChannels.get(currentIndex);
            } else {
                item = currentChannel;

            }

            playChannel(item);

            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1 * 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the video back: it restores the list selection, applies density-specific sizes,
     * returns focus to the lists and hides the overlay buttons.
     */
    public void hideControls() {

        // Scrolls the channel list to the playing row so leaving the enlarged view lands on the
        // current channel.
        if (!skipSelection) {
            try {
                if (currentIndex < visibleChannels.size()) {
                    channelList.setSelection(currentIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skipSelection = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Same sizes as onCreate for 480 and 560 dpi, plus a 50 dp top margin. For example, 50 *
        // 3.0 = 150 px at 480 dpi.
        if (metrics.densityDpi == 480) {
            //channel list
            ViewGroup.LayoutParams listParams = channelList.getLayoutParams();
            listParams.width = (int) (200 * metrics.density);
            channelList.setLayoutParams(listParams);

            //video window
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layParams.width = (int) (200 * metrics.density);
            layParams.height = (int) (106 * metrics.density);
            layParams.leftMargin = (int) (395 * metrics.density);
            layParams.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(layParams);

            //channel name
            RelativeLayout.LayoutParams texParams =
                    (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            texParams.width = (int) (200 * metrics.density);
            texParams.leftMargin = (int) (395 * metrics.density);
            viewingChannelText.setLayoutParams(texParams);

        } else if (metrics.densityDpi == 560) {
            //cat list
            ViewGroup.LayoutParams listParams = categoryList.getLayoutParams();
            listParams.width = (int) (190 * metrics.density);
            categoryList.setLayoutParams(listParams);

            //channel
            RelativeLayout.LayoutParams channelLayParams =
                    (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            channelLayParams.width = (int) (275 * metrics.density);
            channelLayParams.leftMargin = (int) (215 * metrics.density);
            channelList.setLayoutParams(channelLayParams);

            //video window
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layParams.width = (int) (270 * metrics.density);
            layParams.height = (int) (136 * metrics.density);
            layParams.leftMargin = (int) (500 * metrics.density);
            layParams.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(layParams);

            //channel name
            RelativeLayout.LayoutParams texParams =
                    (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            texParams.width = (int) (270 * metrics.density);
            texParams.leftMargin = (int) (500 * metrics.density);
            texParams.topMargin = (int) (190 * metrics.density);
            viewingChannelText.setLayoutParams(texParams);

        } else { //for any unknown screen

            //video window
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // Fallback for other densities: at 2.0 density the video becomes 460 by 232 px with an
            // 860 px left margin, and the info panel is hidden.
            layParams.width = (int) (230 * metrics.density);
            layParams.height = (int) (116 * metrics.density);
            layParams.leftMargin = (int) (430 * metrics.density);
            layParams.topMargin = (int) (50 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(layParams);
        }

        // Focus moves back from the video to the lists, reversing what showControls did.
        videoView.clearFocus();
        videoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullScreen = false;
        channelList.requestFocus();

        // Null-checked because these views are assigned late in onCreate's try block.
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        onControlsChanged();
    }

    /**
     * Fades out and hides the overlay buttons, but only while the video is still enlarged.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Kim", "here");
            if (fullScreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The context passed to the base class is whatever LocaleHelper.wrap returns, so resources
     * this activity loads resolve through it.
     */
    @Override
    public void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
