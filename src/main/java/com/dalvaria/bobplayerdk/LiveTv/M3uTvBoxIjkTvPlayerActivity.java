/*
 * Runs a live TV screen built from a category list, a channel list and an IjkVideoView, and plays
 * the channel the user picks. Choosing a category fills currentChannels from favourites, history
 * or a playlist section; currentChannels is the list the ChannelAdapter displays. Choosing a
 * channel calls playChannel, which follows one HTTP redirect on a background thread and then
 * starts the stream on the UI thread through UrlResolverTask and startStream. Several overlays
 * share one pattern: a timestamp field refreshed on each trigger, a hidden flag, and a Runnable
 * that re-posts itself every 100 ms or 1000 ms until the timestamp is old enough. Errors, stalls
 * and completion post retryPlayTask on uiHandler to replay currentChannel, and the clock and
 * EPG-progress tasks repeat until destroyed is set.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.M3uIjkButtonClickListener;
import app.listeners.M3uIjkFavouriteClickListener;
import app.listeners.M3uIjkKeyListener;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui2.ChannelAdapter;
import app.util.LocaleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class M3uTvBoxIjkTvPlayerActivity extends AppCompatActivity {
    /**
     * Each *ShownAt field holds SystemClock.uptimeMillis() from the last time its overlay was
     * shown or its trigger repeated. The matching hide task compares the current uptime against
     * it, so repeated triggers push the hide time back instead of starting a second timer.
     * categoryShownAt also delays loading of the newly selected category.
     */
    public long categoryShownAt;
    /**
     * seekFinishTask applies the accumulated seek only after more than 1000 ms have passed since
     * this time.
     */
    public long seekTapTime;
    public long infoShownAt;
    public long playingSampleShownAt;
    /**
     * Channel under the list cursor, set by the channel list's selection listener and reset to the
     * first item after a category load. It differs from currentChannel, which playChannel sets and
     * which the retry, restart and favourite-label code all use.
     */
    public ListItem selectedChannel;
    public ListItem currentChannel;
    public DisplayMetrics displayMetrics;
    public Button searchButton;
    public Button favouriteButton;
    public boolean isTablet;
    public LinearLayout forwardBackwardLayout;
    public RelativeLayout categoryLayout;
    public TextView categoryNameText;
    public TextView secForwardText;
    public TextView selectedChannelText;
    public TextView channelsCountText;
    public TextView resolutionView;

    public TextView channelNameText;
    public ImageView channelLogo;
    public View channelInfoLayout;
    public RelativeLayout videoViewLayout;
    public RelativeLayout topLayout;
    public ImageView playingSampleView;
    public ImageView categorySampleView;
    public ImageView arrowHintView;
    /**
     * Screen size in pixels, read in onCreate and snapped to 1080/720 and 1920/1280 when close to
     * those values. The fields are static, so every instance shares the last values read.
     */
    public static int screenHeight, screenWidth;

    public TextView clockText;
    public SeekBar progressBar;
    public SeekBar programProgressBar;
    public ListView shortEpgList;

    public String keyUpTag = "keyUpPress";
    public String keyDownTag = "keyDownPress";
    /**
     * Holds keyUpTag or keyDownTag, set by the channel list's up/down key handling before the
     * arrow hint is shown.
     */
    public String pendingKey = "";

    public ShortEpgAdapter shortEpgAdapter;
    public ShortEpgTvAdapter shortEpgTabletAdapter;

    public UiModeManager uiModeManager;

    public String resolutionText;

    public boolean destroyed;

    /**
     * Built in the constructor because its body reads timeFormat, which the constructor creates
     * first.
     */
    public Runnable epgUpdateTask;
    public long programDuration;
    /**
     * When true, exitFullScreen leaves the channel list selection where it is instead of moving it
     * to channelIndex; exitFullScreen resets the flag to false each time.
     */
    public boolean keepSelection = false;
    /**
     * When true, onRestart does not replay currentChannel; onActivityResult clears it for its
     * request code before replaying.
     */
    public boolean returnedFromSettings;

    public String programStart, nowString, programEnd;

    /**
     * channelCount and selectedIndex form the "(selectedIndex / channelCount)" counter;
     * selectedIndex is 1-based, and selection position 0 shows as 1.
     */
    public int channelCount;
    public int selectedIndex = 0;

    /**
     * Static, so it is shared across activity instances and is created only by the first onCreate
     * that finds it null.
     */
    public static FavouritesDb favouritesStore = null;
    public HistoryDb recentStore;

    public IjkVideoView videoView;
    /**
     * currentChannels is the same Vector that the ChannelAdapter is built on, so it must be
     * changed in place (clear/add) and never reassigned, or the list stops updating. allChannels
     * keeps the unfiltered contents of the current category, which filterChannels searches.
     */
    public Vector<ListItem> currentChannels = new Vector<>();
    public Vector<ListItem> allChannels = new Vector<>();

    public ListView categoryList, channelList;

    public ChannelAdapter channelAdapter;

    /**
     * Position of the playing channel in currentChannels, or -1 before anything plays; nextChannel
     * and previousChannel step it, and playChannel shows it plus one in the channel name label.
     */
    public int channelIndex = -1;
    public boolean fullScreen;
    public boolean listLoading;
    public boolean errorOccurred;
    /**
     * 0 means favourites, 1 means history, and any n from 2 up means
     * MediaLists.favoriteEntries.get(n - 2).
     */
    public int selectedCategory;
    /**
     * While true, taps on channels outside full screen are ignored.
     */
    public boolean playbackLocked = false;

    public boolean playingSampleHidden;
    public boolean categoryHidden;

    public boolean favouriteListShown = false;
    public boolean historyListShown;
    /**
     * False until the category list's first selection event, which only flips this flag, so the
     * initial automatic selection does not reload channels that loadDefaultCategory already
     * loaded.
     */
    public boolean categoryReady;

    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * Formats the current time and parses EPG times with HH:mm, so every parsed time falls on the
     * same base day and differences are plain millisecond offsets within it.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Read and then cleared by playChannel; when set, the next played channel opens in full
     * screen.
     */
    public boolean enterFullScreenPending;
    public long arrowShownAt;
    public boolean arrowHintHidden;

    static {
        new LinkedList<>();
    }

    public Runnable hideArrowHintTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // Hides the arrow hint only after more than 500 ms with no further up/down key
                // press; until then, and while not hidden, it checks again every 100 ms.
                if (currentTime - arrowShownAt > 500) {
                    arrowHintHidden = true;
                    arrowHintView.setVisibility(View.GONE);
                    try {
                        if (pendingKey.equals(keyDownTag)) {
                            if (channelList != null) {
                                int channelIndex = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT > 25) {
                                    if (currentChannels != null && !currentChannels.isEmpty()) {
                                        int count = currentChannels.size();
                                    }
                                } else {
                                    if (currentChannels != null && !currentChannels.isEmpty()) {
                                        int count = currentChannels.size();
                                    }
                                }
                            }

                        } else {
                            if (channelList != null) {
                                int channelIndex = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT > 25) {
                                    if (currentChannels != null) {
                                        boolean value = currentChannels.isEmpty();
                                    }
                                } else {
                                    if (currentChannels != null) {
                                        boolean value = currentChannels.isEmpty();
                                    }
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!arrowHintHidden) {
                    // A fresh Handler re-posts this same task; once arrowHintHidden is true the
                    // else-branch is skipped and polling stops.
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(hideArrowHintTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable hidePlayingSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // Same debounce as the arrow hint: the playing-sample image goes away 500 ms after
                // the last playChannel call, and the task polls every 100 ms until then.
                if (currentTime - playingSampleShownAt > 500) {
                    playingSampleHidden = true;
                    playingSampleView.setVisibility(View.GONE);
                    try {
                        int sdkVersion = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!playingSampleHidden) {
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(hidePlayingSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable hideCategorySampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // Debounced category load: the channel list is refilled only after more than 500
                // ms without another category selection. For example, three selections 200 ms
                // apart each refresh categoryShownAt, so only one load runs, about 500 to 600 ms
                // after the last one.
                if (currentTime - categoryShownAt > 500) {
                    categoryHidden = true;
                    categorySampleView.setVisibility(View.GONE);
                    try {
                        // In full screen the sample image is hidden but the channel list is left
                        // unchanged.
                        if (fullScreen) {
                            return;
                        }
                        listLoading = true;

                        // Both lists are emptied before refilling; the adapter reads
                        // currentChannels, so it shows the new contents once notifyDataSetChanged
                        // runs.
                        currentChannels.clear();
                        allChannels.clear();

                        // Favourite keys are stored as AppConfig2.serverUser followed by the
                        // channel title. Only keys with the current user prefix whose title is in
                        // ListItem.itemsByName are shown; for example, with prefix "u1", key
                        // "u1News" looks up "News". MediaLists.channelNames is rebuilt from the
                        // same matches.
                        if (selectedCategory == 0) {
                            MediaLists.channelNames.clear();
                            favouriteListShown = true;
                            historyListShown = false;

                            for (String key : favouritesStore.getFavourites()) {
                                try {
                                    if (key.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                            currentChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())).title);

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (selectedCategory == 1) {
                            favouriteListShown = false;
                            historyListShown = true;
                            Vector<String> channelIds = recentStore.getLiveChHistory();
                            // History is walked from the last stored entry to the first, so the
                            // most recently appended channels come first in the list.
                            for (int historyIndex = channelIds.size() - 1; historyIndex >= 0; historyIndex--) {
                                String key = channelIds.get(historyIndex);

                                if (key.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                        currentChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));

                                    }
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            favouriteListShown = false;
                            historyListShown = false;
                            Log.d("IjkClassicTvPlayerAct", "run: else called...");
                            // Positions 0 and 1 are favourites and history, so playlist sections
                            // start at category position 2; position 2 maps to section 0.
                            ChannelSection playlist = MediaLists.favoriteEntries.get((selectedCategory - 2));
                            // Sections whose lower-cased name contains these words go through
                            // showPinDialog, which adds their channels only after the correct PIN.
                            // Until then the list stays empty, and the count below becomes 0.
                            if (playlist.name.toLowerCase().contains("adults") ||
                                    playlist.name.toLowerCase().contains("adult") ||
                                    playlist.name.toLowerCase().contains("top xxx")) {
                                showPinDialog(playlist);

                            } else {
                                currentChannels.addAll(playlist.items);
                                allChannels.addAll(playlist.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);

                            }
                        }

                    } catch (Exception e) {
                        // A failure while filling the list returns before selectedChannel and the
                        // counter are updated.
                        e.printStackTrace();
                        return;
                    }
                    try {
                        if (!currentChannels.isEmpty()) {
                            // An empty category leaves selectedChannel pointing at the previous
                            // category's channel.
                            selectedChannel = currentChannels.get(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        channelCount = currentChannels.size();
                        if (channelsCountText != null) {
                            // selectedIndex is not reset here, so the counter keeps the old
                            // position until the channel list's selection listener fires again.
                            channelsCountText.setText("(" + selectedIndex + " / " + channelCount + ")");
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } else if (!categoryHidden) {
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(hideCategorySampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Narrows currentChannels to those allChannels entries whose title contains keyword, ignoring
     * case; for example, "bbc" keeps "BBC One". An empty keyword returns without touching the
     * list, so it does not restore the full list; a null keyword throws and the exception is only
     * printed.
     */
    public final void filterChannels(String keyword) {

        try {
            if (keyword.length() != 0) {
                currentChannels.clear();
                for (ListItem c : allChannels) {
                    if (c.title.toLowerCase().contains(keyword.toLowerCase())) {
                        currentChannels.add(c);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites store using the same serverUser-prefix
     * rule as the favourites category. The adapter is refreshed only when refreshList equals "yes"
     * in any case; onCreate passes "no" because channelAdapter does not exist yet at that point.
     */
    public final void refreshFavourites(String refreshList) {
        try {
            if (favouritesStore != null) {
                MediaLists.channelNames.clear();
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String key : favouritesStore.getFavourites()) {
                    try {
                        if (key.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                            MediaLists.channelNames.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())).title);
                            Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refreshList.equalsIgnoreCase("yes")) {
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // The info panel stays for more than 5000 ms after the last showing and is checked
                // once per second, so it disappears roughly 5 to 6 seconds after the last trigger.
                if (currentTime - infoShownAt > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    hideInfoOverlay();

                } else if (!infoHidden) {
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(hideInfoTask, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public boolean infoHidden = false;

    public final void hideInfoOverlay() {
    }

    /**
     * Shared handler for retryPlayTask. Every retry is posted through it, so
     * uiHandler.removeCallbacks(retryPlayTask) cancels any pending retry; tasks posted through the
     * fresh Handlers elsewhere cannot be cancelled this way.
     */
    public Handler uiHandler = new Handler();
    /**
     * Replays currentChannel through playChannel, which resolves the stream URL again from
     * channel.details.
     */
    public Runnable retryPlayTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            // Shows the time as HH:mm and re-posts itself every 20 seconds until onDestroy sets
            // destroyed; onCreate sets the first text and posts the first run.
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(simpleDateFormat.format(calendar.getTime()));
                }
                if (!destroyed) {
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(clockTask, (20 * 1000));
                }

            } catch (Exception exception) {
                Log.d("Mirel", "Exception in setTime");
            }
        }
    };

    public M3uTvBoxIjkTvPlayerActivity() {
        new SimpleDateFormat(timePattern);
        // Created here, before epgUpdateTask is built, because that task formats and parses with
        // it.
        timeFormat = new SimpleDateFormat(timePattern);
        epgUpdateTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Works only while a channel is playing and epgList has entries; element 0 is
                    // treated as the current programme.
                    if (currentChannel != null && epgList != null && !epgList.isEmpty()) {
                        Calendar calendar = Calendar.getInstance();
                        if (epgList.get(0).endTime.equalsIgnoreCase(timeFormat.format(calendar.getTime()))) {
                            Log.d("IjkClassicTvPlayerAct", "run: update please...");
                            int sdkVersion = Build.VERSION.SDK_INT;
                        }
                        if (!epgList.isEmpty()) {
                            programStart = String.valueOf(epgList.get(0).startTime);
                            nowString = timeFormat.format(calendar.getTime());
                            programEnd = String.valueOf(epgList.get(0).endTime);
                            // All three strings are parsed with HH:mm onto the same base day. A
                            // string that does not parse throws into the catch below, which skips
                            // this update but still lets the task reschedule.
                            Date startDate = timeFormat.parse(programStart);
                            Date nowDate = timeFormat.parse(nowString);
                            Date endDate = timeFormat.parse(programEnd);
                            int progress;
                            // The first branch is taken unless the programme start contains PM and
                            // the current time string contains AM.
                            if (!programStart.contains("PM") && !programStart.contains("pm")
                                    || !nowString.contains("AM") && !nowString.contains("am")) {
                                // Elapsed time is split into hours, minutes and seconds and
                                // rebuilt as whole seconds, dropping milliseconds. For example,
                                // start 20:00 and now 20:30 give 1,800,000 ms, that is 0 h 30 min
                                // 0 s, so elapsedSeconds is 1800 and elapsedMillis is 1,800,000.
                                long elapsed = nowDate.getTime() - startDate.getTime();
                                int hours = (int) (elapsed / 3600000L);
                                int minutes = (int) (elapsed / 60000L) % 60;
                                long seconds = (int) (elapsed / 1000L) % 60;
                                String elapsedText = hours + ":" + minutes + ":" + seconds;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                // Programme length is rebuilt the same way; 20:00 to 21:00 gives
                                // 3,600,000 ms.
                                long length = endDate.getTime() - startDate.getTime();
                                int lengthHours = (int) (length / 3600000L);
                                int lengthMinutes = (int) (length / 60000L) % 60;
                                long lengthSeconds = (int) (length / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(lengthHours)
                                        + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000L;
                                long elapsedMillis = elapsedSeconds * 1000L;
                                // A negative length means the end time is earlier in the day than
                                // the start. For example, 23:00 to 01:00 gives -79,200,000 ms.
                                if (durationMillis < 0L) {
                                    // The programme runs past midnight
                                    Date dayEnd = timeFormat.parse("24:00");
                                    Date dayStart = timeFormat.parse("00:00");
                                    long beforeMidnight = dayEnd.getTime() - startDate.getTime();
                                    long overnightDuration = endDate.getTime() - dayStart.getTime() + beforeMidnight;
                                    programDuration = overnightDuration;
                                    // programDuration keeps the computed length, and the
                                    // TimeFormatter turns elapsed and total milliseconds into the
                                    // value for a seek bar whose maximum is 100.
                                    progress = programProgressCalculator.progressPercent(elapsedMillis, overnightDuration);
                                } else {
                                    programDuration = durationMillis;
                                    progress = programProgressCalculator.progressPercent(elapsedMillis, durationMillis);
                                }
                            } else {
                                // This branch treats the start as belonging to the previous day:
                                // elapsed seconds are a full day minus the time until the parsed
                                // start, and 86,400 s are added to the length. For example, a
                                // start parsed 2 h after now gives 86,400 - 7,200 = 79,200 elapsed
                                // seconds.
                                long untilStart = startDate.getTime() - nowDate.getTime();
                                int hours = (int) (untilStart / 3600000L);
                                int minutes = (int) (untilStart / 60000L) % 60;
                                long seconds = (int) (untilStart / 1000L) % 60;
                                String untilStartText = hours + ":" + minutes + ":" + seconds;
                                long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                                long length = endDate.getTime() - startDate.getTime();
                                int lengthHours = (int) (length / 3600000L);
                                int lengthMinutes = (int) (length / 60000L) % 60;
                                long lengthSeconds = (int) (length / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(lengthHours)
                                        + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds + 86400L) * 1000L;
                                long elapsedMillis = elapsedSeconds * 1000L;
                                programDuration = durationMillis;
                                progress = programProgressCalculator.progressPercent(elapsedMillis, durationMillis);
                            }
                            programProgressBar.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reschedules every 8 seconds until destroyed, including after an exception above;
                // onCreate posts the first run 3 seconds after start.
                if (!destroyed) {
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(epgUpdateTask, 8000);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet comes from a boolean resource, so its value depends on the resource qualifiers
        // the device matches.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("IjkClassicTvPlayerAct", "onCreate 11: " +
                isTablet + " " +
                displayMetrics.densityDpi + " " +
                displayMetrics.density + " " +
                displayMetrics.widthPixels + " " +
                displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV and non-TV layouts must both define every view id looked up below, since the same
        // lookups run for either one.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_ijk_tv_player_tv);

        } else {
            setContentView(R.layout.activity_m3u_tv_box_ijk_tv_player);

        }
        // On tablets the action bar is also hidden and applyLayoutFlags hides the system UI; other
        // devices only get full-screen and keep-screen-on window flags.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyLayoutFlags();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("IjkClassicTvPlayerAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("IjkClassicTvPlayerAct", "Height: " + screenHeight);
        // Heights close to common panel sizes are snapped: 1104 becomes 1080 and 768 becomes 720,
        // while 1600 stays 1600.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("IjkClassicTvPlayerAct", "Width: " + screenWidth);
        // Widths snap the same way: 1904 becomes 1920 and 1280 stays 1280; values outside both
        // ranges are kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        // Both short EPG adapters are built on epgList, the same Vector that epgUpdateTask reads,
        // so entries added to it appear once the adapter is notified.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            shortEpgTabletAdapter = new ShortEpgTvAdapter(epgList, this);
            shortEpgList.setAdapter(shortEpgTabletAdapter);

        } else {
            shortEpgAdapter = new ShortEpgAdapter(epgList, this);
            shortEpgList.setAdapter(shortEpgAdapter);

        }
        // Made non-focusable so D-pad navigation moves between the lists and buttons rather than
        // into the EPG rows.
        shortEpgList.setFocusable(false);
        playingSampleView = findViewById(R.id.playing_sample_img);
        arrowHintView = findViewById(R.id.epg_sample_img);
        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            // The click and key listeners are separate classes that receive this activity, so they
            // can call its public members such as showSearchDialog.
            searchButton.setOnClickListener(new M3uIjkButtonClickListener(this));
            searchButton.setOnKeyListener(new M3uIjkKeyListener(this));
            // In a new activity currentChannel is still null here, so the favourite button label
            // is first set by playChannel.
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new M3uIjkFavouriteClickListener(this));

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        final TextView programTitle = findViewById(R.id.viewing_channel_program);
        final TextView programDetails = findViewById(R.id.viewing_channel_desc);
        selectedChannelText = findViewById(R.id.viewing_channel_text);
        channelsCountText = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);
        final TextView channelProgram = findViewById(R.id.channel_full_program);
        categoryNameText = findViewById(R.id.channels_category);

        final TextView currentProgramStart = findViewById(R.id.current_program_date_time);
        final TextView nextChProgramName = findViewById(R.id.channel_next_full_program);
        final TextView nextChProgramStart = findViewById(R.id.next_program_date_time);
        // Both seek bars run from 0 to 100; programProgressBar is driven by epgUpdateTask and
        // reset to 0 by each playChannel.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        programProgressBar = findViewById(R.id.progressBar2);
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        // Created before epgUpdateTask first runs, which is 3 seconds after onCreate posts it.
        programProgressCalculator = new TimeFormatter();

        // Forward backward
        secForward = 0;
        secBackward = 0;
        forwardPending = false;
        backwardPending = false;
        secForwardText = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            keepSelection = false;
            returnedFromSettings = false;
            String server = AppConfig2.portalKey;
            String user = AppConfig2.deviceId;

            favouriteListShown = false;
            categoryReady = false;
            // The favourites store is reused if an earlier instance already created it; the
            // history store is new for each instance.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(this);
            }
            recentStore = new HistoryDb(this);
            // Fills MediaLists.channelNames before the channel adapter exists; "no" keeps it from
            // touching channelAdapter, which is still null.
            refreshFavourites("no");
            videoView = findViewById(R.id.video_window);
            // The video view is non-focusable outside full screen so the D-pad stays on the lists;
            // enterFullScreen makes it focusable and exitFullScreen reverses that.
            videoView.clearFocus();
            videoView.setFocusable(false);
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    try {
                        if (resolutionView != null) {
                            // The resolution label shows the decoded size as "width x height", for
                            // example "1920 x 1080".
                            resolutionText = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }
                        try {
                            String resolution = StalkerProtocol.resolutionName(iMediaPlayer.getVideoWidth());
                            if (currentChannel.title.contains("HEVC")) {
                                resolution = resolution + "  HEVC";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onInfoListener
                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer player, final int what, final int extra) {
                            switch (what) {
                                // Once video or audio starts rendering, or buffering ends, the
                                // loading layout is hidden and any pending stall retry is
                                // cancelled. This runs through runOnUiThread because it changes
                                // views and uiHandler callbacks.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewLayout != null) {
                                                videoViewLayout.setVisibility(View.GONE);
                                            }
                                            uiHandler.removeCallbacks(retryPlayTask);
                                        }
                                    });
                                    Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                                    break;
                                // A buffering stall schedules a replay in 20 seconds. If
                                // BUFFERING_END or rendering start arrives first, that retry is
                                // removed; otherwise, for example with a stall at t = 0 and no
                                // recovery by t = 20 s, playChannel(currentChannel) runs again.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uiHandler.postDelayed(retryPlayTask, 20 * 1000);
                                        }
                                    });

                                    Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                                    break;
                                default:
                                    Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                                    break;
                            }
                            // Returning false reports the info event as not handled by this
                            // listener.
                            return false;
                        }
                    });
                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
                    // Marks the error so that a following onCompletion does not queue a second
                    // retry; playChannel clears the flag.
                    errorOccurred = true;
                    // A failed stream is retried 4 seconds later by replaying currentChannel.
                    uiHandler.postDelayed(retryPlayTask, 4000);

                    // If the info panel was hidden, it is shown for 2 seconds and then hidden
                    // directly, bypassing hideInfoTask and its timestamp.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                hideInfoOverlay();
                            }
                        }, 2000);

                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    // System UI is hidden again 3 seconds after an error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uTvBoxIjkTvPlayerActivity.this);
                                }
                            }, 3000);
                        }
                    });

                    return false;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + errorOccurred);
                    // A normal end of stream replays the channel after 200 ms; after an error the
                    // 4-second retry is already pending.
                    if (!errorOccurred) {
                        uiHandler.postDelayed(retryPlayTask, 200);
                    }
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the video toggles between the windowed and full-screen layouts.
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });
            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);
            categoryLayout = findViewById(R.id.cat_list_layout);
            categorySampleView = findViewById(R.id.sample_img);
            resolutionView = findViewById(R.id.channel_resolution);
            videoViewLayout = findViewById(R.id.video_view_rl);
            try {
                clockText = findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                clockText.setText(simpleDateFormat.format(calendar.getTime()));
                Handler messageHandler = new Handler();
                messageHandler.postDelayed(clockTask, (20 * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat dateformat = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeformat = new SimpleDateFormat(timePattern);
            // java.time is used only above API level 25. ZoneId.of throws for an unknown
            // AppConfig2.timeZone id, which would land in the outer catch and skip all listener
            // setup after this point.
            if (Build.VERSION.SDK_INT > 25) {
                serverZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("IjkClassicTvPlayerAct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + localZone);
            }

            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Right on the category list moves focus to the first channel and slides the
                    // category panel away. The search and favourite buttons are made non-focusable
                    // for 500 ms so that this key press cannot move focus onto them.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);
                            Log.d("IjkClassicTvPlayerAct", "onKey: calls");


                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            final Animation zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            final Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(bottomDown);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // Returning false lets the list also process the key after this handling.
                        return false;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            final Animation zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            final Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(bottomDown);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }
            });
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Outside full screen, left on the channel list toggles the category panel,
                    // and focus moves to the category list when the panel opens.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (!fullScreen) {
                                if (categoryLayout.getVisibility() == View.VISIBLE) {
                                    categoryLayout.setVisibility(View.GONE);
                                    final Animation zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                    final Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                    categoryLayout.startAnimation(bottomDown);
                                } else {
                                    categoryLayout.setVisibility(View.VISIBLE);
                                    final Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                    final Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                    categoryLayout.startAnimation(bottomUp);
                                    categoryList.requestFocus();
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // Up and down record the direction and show the arrow hint. The hide
                            // poll is started only when the hint was hidden; otherwise only the
                            // timestamp moves, so a single poll loop runs at a time.
                            pendingKey = keyDownTag;
                            if (arrowHintView.getVisibility() == View.VISIBLE) {
                                arrowShownAt = SystemClock.uptimeMillis();
                            } else {
                                arrowHintHidden = false;
                                Handler messageHandler = new Handler();
                                messageHandler.postDelayed(hideArrowHintTask, 100);
                                arrowShownAt = SystemClock.uptimeMillis();
                                arrowHintView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKey = keyUpTag;
                            if (arrowHintView.getVisibility() == View.VISIBLE) {
                                arrowShownAt = SystemClock.uptimeMillis();
                            } else {
                                arrowHintHidden = false;
                                Handler messageHandler = new Handler();
                                messageHandler.postDelayed(hideArrowHintTask, 100);
                                arrowShownAt = SystemClock.uptimeMillis();
                                arrowHintView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }
            });

            // Both lists start empty before the category adapter and the default category are set
            // up.
            currentChannels.clear();
            allChannels.clear();

            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                // Both category adapters take the same MediaLists.getFavoriteNames() list, whose
                // positions must match the 0 = favourites, 1 = history, n = section n - 2 mapping
                // used by the listeners.
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteNames()));
            } else {
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteNames()));
            }
            Log.d("IjkClassicTvPlayerAct", "Fresh Load: 5");
            // Must run after channelList and categoryList are looked up, since it creates
            // channelAdapter and attaches it; the category listeners below rely on that adapter.
            loadDefaultCategory();

            // Short EPG update
            Handler h1 = new Handler();
            // First short-EPG progress update 3 seconds after start; the task reschedules itself
            // every 8 seconds after that.
            h1.postDelayed(epgUpdateTask, 3000);
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Log.d("IjkClassicTvPlayerAct", "onItemSelected: catlist...");
                        TextView categoryName = view.findViewById(R.id.cat_name);
                        if (categoryName != null) {
                            if (categoryNameText != null) {
                                // Position 0 is labelled "Favourite"; other positions copy the
                                // text of the row's cat_name view.
                                if (i == 0) {
                                    categoryNameText.setText("Favourite");
                                } else {
                                    categoryNameText.setText(categoryName.getText().toString() + "");
                                }
                            }
                        }

                        // The first selection event, caused by loadDefaultCategory's
                        // setSelection(2), only sets categoryReady. Later events record the
                        // category and start or extend the 500 ms debounce in
                        // hideCategorySampleTask.
                        if (categoryReady) {
                            selectedCategory = i;
                            if (categorySampleView.getVisibility() == View.VISIBLE) {
                                categoryShownAt = SystemClock.uptimeMillis();
                            } else {
                                categoryHidden = false;
                                Handler messageHandler = new Handler();
                                messageHandler.postDelayed(hideCategorySampleTask, 100);
                                categoryShownAt = SystemClock.uptimeMillis();
                                categorySampleView.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryReady = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In full screen a tap on the channel list only leaves full screen.
                        if (fullScreen) {
                            exitFullScreen();

                        } else {
                            if (playbackLocked) {
                                return;
                            }
                            ListItem channelItem = currentChannels.get(position);
                            // Channels are compared by title, ignoring case. Choosing the playing
                            // channel again opens full screen if it is playing, or resumes it
                            // otherwise, without reloading the stream.
                            if (channelItem != null && currentChannel != null && currentChannel.title.equalsIgnoreCase(channelItem.title)) {
                                if (videoView.isPlaying()) {
                                    enterFullScreen();
                                } else {
                                    videoView.start();
                                }
                                return;
                            }
                            Log.d("Mirel", "ijkVideoView Starts ");
                            // channelIndex is updated before playChannel so the "N. title" label
                            // and next/previous stepping use the new position.
                            channelIndex = position;
                            final ListItem channel = currentChannels.get(position);

                            playChannel(channel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        final ListItem selectedName = currentChannels.get(i);
                        selectedChannel = selectedName;
                        try {
                            // Position i is shown 1-based; for example, position 4 in a list of
                            // 120 shows "(5 / 120)".
                            selectedIndex = (i + 1);
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedIndex + " / " + channelCount + ")");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        selectedChannelText.setText(selectedName.title);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Long presses are consumed so they do not also fire the item click.
                    return true;
                }
            });
            // A click loads the category at once, without the selection debounce. The loading
            // branches match those in hideCategorySampleTask, so a change to one needs the same
            // change in the other.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (fullScreen) {
                            return;
                        }
                        selectedCategory = i;
                        listLoading = true;

                        currentChannels.clear();
                        allChannels.clear();

                        // Favourites: same serverUser-prefix lookup as in hideCategorySampleTask,
                        // rebuilding MediaLists.channelNames as well.
                        if (i == 0) {
                            MediaLists.channelNames.clear();
                            favouriteListShown = true;
                            historyListShown = false;

                            for (String key : favouritesStore.getFavourites()) {
                                try {
                                    if (key.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                            currentChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())).title);

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (i == 1) {
                            favouriteListShown = false;
                            historyListShown = true;
                            Vector<String> channelIds = recentStore.getLiveChHistory();
                            // History shows the newest appended entries first.
                            for (int historyIndex = channelIds.size() - 1; historyIndex >= 0; historyIndex--) {
                                String key = channelIds.get(historyIndex);

                                if (key.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                        currentChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(key.substring(AppConfig2.serverUser.length())));

                                    }
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            favouriteListShown = false;
                            historyListShown = false;
                            Log.d("IjkClassicTvPlayerAct", "run: else called...");
                            // Category positions from 2 onward map to favoriteEntries index i - 2.
                            ChannelSection playlist = MediaLists.favoriteEntries.get((i - 2));
                            if (playlist.name.toLowerCase().contains("adults") ||
                                    playlist.name.toLowerCase().contains("adult") ||
                                    playlist.name.toLowerCase().contains("top xxx")) {
                                // The PIN dialog does not block, so the code below runs right away
                                // and sets channelCount to 0 until the PIN is accepted.
                                showPinDialog(playlist);

                            } else {
                                currentChannels.addAll(playlist.items);
                                allChannels.addAll(playlist.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);

                            }
                        }
                        try {
                            if (!currentChannels.isEmpty()) {
                                selectedChannel = currentChannels.get(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = currentChannels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + selectedIndex + " / " + channelCount + ")");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the category panel, selects category position 2 and loads favoriteEntries.get(0),
     * which that position maps to. It then builds the ChannelAdapter on currentChannels and plays
     * the first channel. If favoriteEntries is empty, get(0) throws into the catch and
     * channelAdapter stays null.
     */
    public final void loadDefaultCategory() {
        try {
            currentChannels.clear();
            allChannels.clear();

            categoryLayout.setVisibility(View.VISIBLE);
            final Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            final Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryLayout.startAnimation(bottomUp);
            categoryList.requestFocus();
            categoryList.setSelection(2);

            // The first category is loaded and played on start
            final ChannelSection channelType = MediaLists.favoriteEntries.get(0);
            currentChannels.addAll(channelType.items);
            allChannels.addAll(channelType.items);
            // channelCount matches the section size here, since currentChannels was cleared just
            // before.
            channelCount = channelType.items.size();
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                // The row layout depends on the device type; both adapters share currentChannels
                // as their backing list.
                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, currentChannels);

            } else {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, currentChannels);

            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            // Only a non-empty section starts playback; channelIndex 0 makes the label read "1.
            // title".
            if (channelType.items != null && (!channelType.items.isEmpty())) {
                channelIndex = 0;
                playChannel(channelType.items.get(0));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Setting destroyed stops clockTask and epgUpdateTask from rescheduling; a run that is
        // already posted still executes once.
        destroyed = true;
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Static entry point used by the search dialog to apply the typed keyword to this activity.
     */
    public static void searchChannels(M3uTvBoxIjkTvPlayerActivity activity, String keyword) {
        activity.filterChannels(keyword);
    }

    /**
     * Static entry point used by UrlResolverTask to start the resolved stream on this activity.
     */
    public static void playStream(M3uTvBoxIjkTvPlayerActivity activity, String str) {
        activity.startStream(str);
    }

    /**
     * Shows the channel info panel or, if it is already visible, restarts its 5-second hide
     * countdown by refreshing infoShownAt.
     */
    public final void showChannelInfo() {

        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                infoShownAt = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                Handler messageHandler = new Handler();
                messageHandler.postDelayed(hideInfoTask, 1000);
                infoShownAt = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Steps to the previous list entry. At the first entry (index 0 or -1) it replays
     * currentChannel instead of wrapping. In full screen it also shows or extends the info panel.
     */
    public void previousChannel() {

        try {
            if ((channelIndex - 1 >= 0)) {
                channelIndex--;
                playChannel(currentChannels.get(channelIndex));

            } else {
                playChannel(currentChannel);
            }
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(hideInfoTask, 1000);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps to the next list entry. At the last entry it replays currentChannel instead of
     * wrapping; the full-screen info handling matches previousChannel.
     */
    public void nextChannel() {

        try {
            if ((channelIndex + 1 < currentChannels.size())) {
                channelIndex++;
                playChannel(currentChannels.get(channelIndex));

            } else {
                playChannel(currentChannel);
            }
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(hideInfoTask, 1000);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playChannel(final ListItem channel) {
        // A null channel only clears enterFullScreenPending, so retries and restarts with nothing
        // played do nothing.
        if (channel == null) {
            enterFullScreenPending = false;
            return;
        }

        if (programProgressBar != null) {
            programProgressBar.setProgress(0);
        }
        // Callers set channelIndex before calling, so the label uses the new position; retries and
        // restarts reuse the current one.
        int currentChIndex = channelIndex + 1;

        // Clears the error flag and any pending retry so the new stream starts with no retry
        // queued.
        errorOccurred = false;
        uiHandler.removeCallbacks(retryPlayTask);
        // channel.details holds the stream link. The network call runs on a new thread, and
        // UrlResolverTask posts the resolved URL back to the UI thread.
        String streamLink = channel.details;
        Thread thread = new Thread(new UrlResolverTask(this, streamLink));
        thread.start();
        Log.d("Mirel", "ijkVideoView Actually Starts ");

        // currentChannel is set on the UI thread right after the thread starts, before the
        // resolver's posted runnable can run, so that runnable's check always compares against
        // this channel.
        currentChannel = channel;
        try {
            if (playingSampleView.getVisibility() == View.VISIBLE) {
                playingSampleShownAt = SystemClock.uptimeMillis();
            } else {
                playingSampleHidden = false;
                Handler messageHandler = new Handler();
                messageHandler.postDelayed(hidePlayingSampleTask, 100);
                playingSampleShownAt = SystemClock.uptimeMillis();
                playingSampleView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adding playable live channel to the history
        try {
            // addFavourite records the channel in the live history store, not in favourites.
            addFavourite(channel.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The favourite button label reflects whether serverUser + title is in the favourites
            // store.
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        channelNameText.setText(currentChIndex + ". " + channel.title);
        try {
            // A channel with an icon URL loads it with a placeholder and error image; an empty URL
            // shows the placeholder. A null iconUrl throws into the catch and leaves the previous
            // logo.
            if (!channel.iconUrl.isEmpty()) {
                ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.iconUrl)
                        .placeholder(R.drawable.placefinal2))
                        .error(R.drawable.placefinal2)).into(channelLogo);
            } else {
                Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A pending full-screen request is honoured once and then cleared below.
        if (enterFullScreenPending) {
            enterFullScreen();
        }
        Log.d("Mirel", "at the end of play LiveChannels ");

        enterFullScreenPending = false;
    }

    /**
     * Stops any playing stream, then sets the new URI with a User-Agent header and starts it; it
     * runs on the UI thread via UrlResolverTask.
     */
    public final void startStream(String streamLink) {
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            HashMap<String, String> headers = new HashMap<>();
            // resolveRedirect sends the same User-Agent value, so the redirect check and playback
            // present the same client string.
            headers.put("User-Agent", "cardimumtea");
            videoView.setVideoURI(Uri.parse(streamLink), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog whose layout depends on the device type. An empty query shows a toast
     * and keeps the dialog open; otherwise the dialog closes and filterChannels narrows the
     * current channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            final View inflatedView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                inflatedView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                inflatedView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEditText = inflatedView.findViewById(R.id.search_et);
            final Button searchOkButton = inflatedView.findViewById(R.id.search_ok_button);
            final Button searchCancelButton = inflatedView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflatedView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannels(M3uTvBoxIjkTvPlayerActivity.this, searchEditText.getText().toString());

                    }
                }
            });
            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks for a PIN before showing a section. A match with AppConfig2.pinCode appends the
     * section's items to the already-cleared lists and closes the dialog. A wrong PIN shows a
     * toast and keeps the dialog open, and Cancel leaves the list empty.
     */
    public void showPinDialog(final ChannelSection playlist) {
        try {
            final Dialog dialog = new Dialog(this);
            final View inflatedView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockEditText = inflatedView.findViewById(R.id.lock_et);
            final Button lockOkButton = inflatedView.findViewById(R.id.lock_ok_button);
            final Button lockCancelButton = inflatedView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflatedView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            lockOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry shows a toast instead of being compared.
                    if (lockEditText.getText().toString().equals("") || lockEditText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();

                    } else {
                        if (lockEditText.getText().toString().equals(AppConfig2.pinCode)) {

                            currentChannels.addAll(playlist.items);
                            allChannels.addAll(playlist.items);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });
            lockCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Appends serverUser + channelId to the live history only if absent, so replaying a channel
     * never adds a duplicate and this method does not move an existing entry.
     */
    public final void addFavourite(String channelId) {
        try {
            if (recentStore != null && !recentStore.getLiveChHistory().contains(AppConfig2.serverUser + channelId)) {
                recentStore.addLiveChHistory(AppConfig2.serverUser + channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources
        // resolve with that helper's locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Follows at most one redirect by hand: automatic following is off, and for 301, 302 or 303
     * the Location header becomes the result. For 200, any other status or any exception the
     * request URL is returned unchanged; a missing Location header throws and so also returns the
     * request URL.
     */
    public String resolveRedirect(String requestUrl) {
        String responseUrl = requestUrl;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            Log.v("IjkClassicTvPlayerAct", " - Status: " + responseCode);
            switch (responseCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String newUrl = conn.getHeaderField("Location");
                    if (newUrl.startsWith("/")) {
                        newUrl = url.getProtocol() + "://" + url.getAuthority() + newUrl;
                    }
                    responseUrl = newUrl;
                    break;
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    Log.d("IjkClassicTvPlayerAct", "- default call...");
                    break;
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseUrl;
    }

    /**
     * Resolves the stream URL on a worker thread and hands the result to the UI thread for
     * playback.
     */
    public class UrlResolverTask implements Runnable {
        public M3uTvBoxIjkTvPlayerActivity activity;
        public String url;

        public UrlResolverTask(M3uTvBoxIjkTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            final String resolvedUrl = resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops a stale result. If the user switched from channel A to B before A's
                    // redirect came back, url no longer equals B's details, so A's stream is not
                    // started.
                    if (activity.currentChannel != null && !TextUtils.equals(url, activity.currentChannel.details)) {
                        return;
                    }
                    playStream(M3uTvBoxIjkTvPlayerActivity.this, resolvedUrl);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Playback stops when the activity leaves the foreground; onRestart starts it again unless
        // returnedFromSettings is set.
        super.onPause();
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Cancels a pending retry so a stalled or failed stream is not replayed while the activity
        // is stopped.
        uiHandler.removeCallbacks(retryPlayTask);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // In full screen, up plays the next channel and down the previous one; outside full screen
        // these keys reach the focused list.
        if (i == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            nextChannel();
        } else if (i == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            previousChannel();
        } else if (i == KeyEvent.KEYCODE_BACK) {
            // Back in full screen first hides a visible info panel, then on a second press leaves
            // full screen, and consumes the key both times.
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            } else {
                // Outside full screen, back first closes an open category panel and moves focus to
                // the channel list.
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    try {
                        Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                        channelList.setSelection(0);
                        channelList.requestFocus();
                        categoryLayout.setVisibility(View.GONE);
                        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        final Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        categoryLayout.startAnimation(bottomDown);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return true;
                }
                // With no panel open, back finishes the activity and then also passes the key to
                // the default handling.
                finish();
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After a normal stop, the channel that was playing is started again, since onPause
        // stopped playback.
        if (!returnedFromSettings) {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
            Log.d("IjkClassicTvPlayerAct", "onRestart: called");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("IjkClassicTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // For this request code the flag is cleared and currentChannel is replayed.
        if (requestCode == 12219) {
            returnedFromSettings = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Expands both the video view and its container to fill the parent with zero margins. The
     * lists become non-focusable, so D-pad keys reach onKeyDown for channel stepping, and the info
     * panel is shown or its countdown extended.
     */
    public void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        vl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        vl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        vl.alignWithParent = true;
        vl.leftMargin = 0;
        vl.topMargin = 0;
        vl.rightMargin = 0;
        videoViewLayout.setLayoutParams(vl);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoShownAt = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            Handler messageHandler = new Handler();
            messageHandler.postDelayed(hideInfoTask, 1000);
            infoShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyLayoutFlags();

    }

    public void exitFullScreen() {
        // Unless keepSelection is set, the channel list cursor returns to the playing channel; an
        // index of -1 passes the size check and is handed to setSelection as is.
        if (!keepSelection) {
            try {
                if (channelIndex < currentChannels.size()) {
                    channelList.setSelection(channelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        keepSelection = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams relativeLayoutLayoutParams;
        RelativeLayout.LayoutParams relativeLayoutLayoutParamsForVideoView;
        // Windowed size in dp times density: 515 x 290 on TV devices, 622 x 350 otherwise. For
        // example, density 2.0 gives 1030 x 580 or 1244 x 700 pixels.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            relativeLayoutLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relativeLayoutLayoutParams.width = (int) (metrics.density * 515.0f);
            relativeLayoutLayoutParams.height = (int) (metrics.density * 290.0f);
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            relativeLayoutLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            relativeLayoutLayoutParams.width = (int) (metrics.density * 622.0f);
            relativeLayoutLayoutParams.height = (int) (metrics.density * 350.0f);
        }
        channelInfoLayout.setVisibility(View.GONE);
        videoView.setLayoutParams(relativeLayoutLayoutParams);
        videoView.clearFocus();
        videoView.setFocusable(false);
        // The container uses the displayMetrics captured in onCreate, while the video view uses
        // metrics read just now; both give the same size unless the density changed meanwhile.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            relativeLayoutLayoutParamsForVideoView = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            relativeLayoutLayoutParamsForVideoView.width = (int) (displayMetrics.density * 515.0f);
            relativeLayoutLayoutParamsForVideoView.height = (int) (displayMetrics.density * 290.0f);
        } else {
            relativeLayoutLayoutParamsForVideoView = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            relativeLayoutLayoutParamsForVideoView.width = (int) (displayMetrics.density * 622.0f);
            relativeLayoutLayoutParamsForVideoView.height = (int) (displayMetrics.density * 350.0f);
        }
        videoViewLayout.setLayoutParams(relativeLayoutLayoutParamsForVideoView);
        // The lists become focusable again and focus returns to the channel list, so D-pad keys
        // drive the lists instead of channel stepping.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        channelList.requestFocus();
        applyLayoutFlags();
    }

    public int secForward;
    public int secBackward;
    /**
     * Seek accumulation state: the amounts in seconds, which direction is waiting to be applied,
     * and whether seekFinishTask has finished.
     */
    public boolean forwardPending, backwardPending, seekDone;

    public Runnable seekFinishTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // Applies the accumulated seek once more than 1000 ms have passed since the last
                // seek tap, and polls every 100 ms while not done. If secForwardText is null, only
                // seekDone is set.
                if (currentTime - seekTapTime > 1000) {
                    seekDone = true;
                    if (secForwardText != null) {
                        if (forwardPending) {
                            if (videoView != null) {
                                long cTime = videoView.getCurrentPosition();
                                if (cTime + secForward <= videoView.getDuration()) {
                                    // The forward amount is converted from seconds to milliseconds
                                    // and added to the current position; the other branch seeks to
                                    // getDuration().
                                    secForward = secForward * 1000;
                                    videoView.seekTo((int) (cTime + secForward));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        if (backwardPending) {
                            if (videoView != null) {
                                long cTime = videoView.getCurrentPosition();
                                if (cTime + secBackward <= videoView.getDuration()) {
                                    // The backward amount is converted and added to the current
                                    // position in the same way.
                                    secBackward = secBackward * 1000;
                                    videoView.seekTo((int) (cTime + secBackward));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        // Counters and flags are reset, the seek layout is hidden and the channel
                        // info panel is shown, so the next gesture starts from zero.
                        secForward = 0;
                        secBackward = 0;
                        forwardPending = false;
                        backwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo();

                    }

                } else if (!seekDone) {
                    Handler messageHandler = new Handler();
                    messageHandler.postDelayed(seekFinishTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-applies HomeActivity.hideSystemUi; it is called on tablet start-up and on each change
     * into or out of full screen.
     */
    public void applyLayoutFlags() {
        HomeActivity.hideSystemUi(M3uTvBoxIjkTvPlayerActivity.this);
    }

    // For shortEpg
    // TimeZone
    public ZoneId serverZone;
    /**
     * Set in onCreate only on API levels above 25, so both zones stay null on older devices.
     */
    public ZoneId localZone;
    /**
     * Programme list for the playing channel, shared by the short EPG adapters and epgUpdateTask,
     * which treats element 0 as the current programme.
     */
    public Vector<Program> epgList = new Vector<>();
    /**
     * Converts elapsed and total programme milliseconds into the value used for
     * programProgressBar; epgUpdateTask needs it to be set before its first run.
     */
    public TimeFormatter programProgressCalculator;

}
