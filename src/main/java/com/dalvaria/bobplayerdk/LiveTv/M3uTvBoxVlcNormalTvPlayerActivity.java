/*
 * Runs a live-TV screen that pairs a category list and a channel list with a LibVLC player drawn
 * on a SurfaceView, shown either in a fixed window or fullscreen. Choosing a category fills
 * allChannels and visibleChannels from favourites, watch history or a section of MediaLists, and a
 * search narrows visibleChannels from allChannels. Playing a channel resolves one HTTP redirect on
 * a worker thread; StreamResolveTask then builds a fresh LibVLC and MediaPlayer on the UI thread
 * unless a newer request, a pause or a destroy came first. Overlays such as the preview images and
 * the channel info panel hide through self-reposting Handler runnables that wait for a quiet
 * period measured with SystemClock.uptimeMillis. A repeating runnable recomputes the current
 * program's progress bar from HH:mm times, including programs that cross midnight.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import app.ui.TimeFormatter;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.M3uVlcNormalButtonClickListener;
import app.listeners.M3uVlcNormalFavouriteClickListener;
import app.model.ChannelSection;
import app.model.ListItem;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui2.ChannelAdapter;
import app.util.LocaleHelper;

import com.bumptech.glide.Glide;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class M3uTvBoxVlcNormalTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Display size snapped to a standard resolution in onCreate; static, so shared by every
     * instance, and used as the window size handed to the VLC output in fullscreen.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Created in onCreate only when still null and then reused by later instances; its entries are
     * AppConfig2.serverUser followed by a channel title.
     */
    public static FavouritesDb favouriteManager = null;
    public static String dateFormatPattern = "yyyy-MM-dd";
    /**
     * Pattern for timeFormatter and the program times: 24-hour hours and minutes, e.g. 21:05.
     */
    public static String timeFormatPattern = "HH:mm";

    /**
     * Null until startVlcPlayback builds it and null again after releasePlayer, so callers test it
     * before use.
     */
    public MediaPlayer mediaPlayer = null;
    public RelativeLayout topLayout;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Window size in pixels given to the VLC output; set from dp values in updateVideoSize and
     * replaced by screenWidth and screenHeight in showFullscreen.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Visible picture size last reported by onNewVideoLayout; zero means nothing has been reported
     * yet.
     */
    public int videoLayoutWidth = 0;
    public int videoLayoutHeight = 0;
    public SurfaceView surfaceView;
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Set to keyDownAction or keyUpAction by the channel list key listener so epgHideRunnable can
     * tell which way the last arrow press went; compared with equals, so only those two strings
     * matter.
     */
    public String pendingKeyAction = "";
    /**
     * Each flag ends its matching poll loop once the overlay is hidden and is cleared only when a
     * new loop is started.
     */
    public boolean epgHideRequested, playingHideRequested;
    /**
     * Uptime of the latest key press or play request that kept the matching overlay up; the hide
     * runnables measure the quiet period from these.
     */
    public long lastEpgShowTime, lastPlayingShowTime;
    public ImageView playingSampleImage;
    public ImageView epgSampleImage;
    /**
     * Debounces the EPG preview image: each arrow press refreshes lastEpgShowTime, and this
     * runnable reposts itself every 100 ms until more than 500 ms pass with no press, then hides
     * the image. For presses at 0, 300 and 600 ms, the check at about 1200 ms is the first to see
     * 600 ms of quiet and hides it.
     */
    public Runnable epgHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastEpgShowTime > 500) {
                    epgHideRequested = true;
                    epgSampleImage.setVisibility(View.GONE);

                    try {

                        if (pendingKeyAction.equals(keyDownAction)) {
                            if (channelList != null) {
                                int currentSelected = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (visibleChannels != null && !visibleChannels.isEmpty()) {
                                        if (currentSelected + 1 < visibleChannels.size()) {
                                            currentSelected = currentSelected + 1;
                                        }
                                    }
                                } else {
                                    if (visibleChannels != null) {
                                        if (!visibleChannels.isEmpty()) {
                                            if (currentSelected + 1 < visibleChannels.size()) {
                                                currentSelected = currentSelected + 1;
                                            }
                                        }

                                    }

                                }
                            }
                        } else {
                            if (channelList != null) {
                                int currentSelected = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (visibleChannels != null) {
                                        if (!visibleChannels.isEmpty()) {
                                            if (currentSelected - 1 >= 0) {
                                                currentSelected = currentSelected - 1;
                                            }
                                        }
                                    }
                                } else {
                                    if (visibleChannels != null) {
                                        if (!visibleChannels.isEmpty()) {
                                            if (currentSelected - 1 >= 0) {
                                                currentSelected = currentSelected - 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Still inside the quiet window, so poll again; once a hide has happened the
                    // chain stops, and key presses only start a new chain while the image is
                    // hidden, which keeps one chain per showing.
                    if (!epgHideRequested) {
                        Handler handler = new Handler();
                        handler.postDelayed(epgHideRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Same 500 ms debounce as epgHideRunnable, applied to the image that playChannel shows on each
     * play request.
     */
    public Runnable playingHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingShowTime > 500) {
                    playingHideRequested = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else {
                    if (!playingHideRequested) {
                        Handler handler = new Handler();
                        handler.postDelayed(playingHideRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Channels currently listed; channelAdapter is built over this vector and list positions index
     * into it.
     */
    public Vector<ListItem> visibleChannels = new Vector<>();
    /**
     * Every channel of the loaded category, kept whole so each search starts again from the full
     * set.
     */
    public Vector<ListItem> allChannels = new Vector<>();
    public ListView categoryList;
    public ListView channelList;
    public TextView viewingChannelText;
    public Handler handler = new Handler();
    /**
     * Replays currentChannel when run; playChannel removes any pending post of it first so a
     * queued replay cannot follow a newer choice.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    public boolean categoryChanged;
    public TextView channelNameView, categoryNameView;
    /**
     * When true, the next hideFullscreen leaves the channel list selection alone; hideFullscreen
     * resets it to false each time.
     */
    public boolean skipCategorySelection = false;

    /**
     * Position in visibleChannels of the playing channel, -1 before any; playChannel labels the
     * channel with currentIndex + 1.
     */
    public int currentIndex = -1;
    /**
     * currentChannel is the one playing; selectedChannel follows the highlighted row of the
     * channel list.
     */
    public ListItem currentChannel, selectedChannel;
    public boolean fullscreen;
    public ImageView channelLogo;
    public View channelInfoLayout;
    public TimeFormatter progressCalculator;
    public SeekBar progressBar, epgProgressBar;
    public TextView dateTimeView;
    /**
     * When set, the next playChannel call with a non-null channel switches to fullscreen;
     * playChannel clears it on every call.
     */
    public boolean pendingFullscreen;
    /**
     * When true, clicks on the channel list are ignored.
     */
    public boolean channelLocked = false;
    public boolean showingFavourites = false;
    public TextView channelCountView;
    /**
     * 1-based position of the highlighted channel, shown in channelCountView as (position /
     * count).
     */
    public int channelPosition = 0;
    public int channelCount;
    public ImageView categoryPreviewImage;
    public Button searchButton, favouriteButton;
    /**
     * Filled only on Android O and later, since java.time needs API 26.
     */
    public ZoneId serverZone;
    public ZoneId deviceZone;
    /**
     * False until the category list's first selection event, which only flips it, so the selection
     * made during setup does not start a category load.
     */
    public boolean categoryReady;
    /**
     * Category index, selection uptime and hidden flag below drive the 500 ms debounce in
     * categoryHideRunnable.
     */
    public int selectedCategoryIndex;
    public long categorySelectTime;
    public boolean categoryPreviewHidden;
    /**
     * After more than 500 ms without a new category selection, hides the preview image and reloads
     * both channel vectors for selectedCategoryIndex: 0 loads favourites, 1 loads watch history,
     * and any higher index n loads section n - 2 of MediaLists.favoriteEntries. While fullscreen
     * the image is hidden but nothing is reloaded.
     */
    public Runnable categoryHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - categorySelectTime > 500) {
                    categoryPreviewHidden = true;
                    categoryPreviewImage.setVisibility(View.GONE);
                    try {
                        // Returning here still happens after the hidden flag is set, so the poll
                        // chain ends even when no reload follows.
                        if (fullscreen) return;
                        categoryChanged = true;
                        visibleChannels.clear();
                        allChannels.clear();
                        if (selectedCategoryIndex == 0) {
                            MediaLists.channelNames.clear();
                            showingFavourites = true;
                            showingRecent = false;
                            // Favourite entries are serverUser plus title: only entries of the
                            // current server user count, the prefix is stripped and the title
                            // looked up in ListItem.itemsByName, and titles no longer present are
                            // skipped. MediaLists.channelNames is rebuilt alongside.
                            for (String fav : favouriteManager.getFavourites()) {
                                try {
                                    if (fav.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())) != null) {
                                            visibleChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failing entry is logged and skipped so the remaining
                                    // favourites still load.
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (selectedCategoryIndex == 1) {
                            showingFavourites = false;
                            showingRecent = true;
                            Vector<String> favourites = favouriteList.getLiveChHistory();
                            // Walks the history from its last entry to its first, so the last
                            // stored entry is listed on top.
                            for (int i = favourites.size() - 1; i >= 0; i--) {
                                String fav = favourites.get(i);
                                if (fav.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())) != null) {
                                        visibleChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingRecent = false;
                            Log.d("M3uNormalVlcLiveTvBoxA", "run: else called...");
                            ChannelSection section = MediaLists.favoriteEntries.get(selectedCategoryIndex - 2);
                            // Section names containing adult or top xxx, in any case, are listed
                            // only after the PIN dialog accepts the code; until then both vectors
                            // stay empty.
                            if (section.name.toLowerCase().contains("adults") || section.name.toLowerCase().contains("adult") || section.name.toLowerCase().contains("top xxx")) {
                                showPinDialog(section);
                            } else {
                                visibleChannels.addAll(section.items);
                                allChannels.addAll(section.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {

                            // The first listed channel becomes the selection target; an empty
                            // category leaves selectedChannel as it was.
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The count part of the counter changes here; the position part
                            // changes when the channel list reports a selection.
                            channelCount = visibleChannels.size();
                            if (channelCountView != null) {
                                channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!categoryPreviewHidden) {
                        Handler handler = new Handler();
                        handler.postDelayed(categoryHideRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Redraws the HH:mm clock and reposts itself every 20 s; the chain ends once onDestroy sets
     * activityDestroyed.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar date = Calendar.getInstance();
                SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
                if (dateTimeView != null) {
                    dateTimeView.setText(tf.format(date.getTime()));
                }
                if (!activityDestroyed) new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception en) {
                Log.d("Bala", "Exception in setTime");
            }

        }
    };
    public boolean infoHideRequested = false;
    public long lastInfoShowTime;
    /**
     * Auto-hides the fullscreen channel info panel: polls once a second and hides it once more
     * than 5 s have passed since lastInfoShowTime, which channel changes refresh.
     */
    public Runnable infoHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // E.g. shown at 0 and refreshed at 3000 ms by a channel change: the 8000 ms poll
                // sees exactly 5000 ms, which is not more, so the panel goes at the 9000 ms poll.
                boolean hide = SystemClock.uptimeMillis() - lastInfoShowTime > 5000L;

                if (hide) {
                    infoHideRequested = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    stopFromEvent(M3uTvBoxVlcNormalTvPlayerActivity.this);
                } else if (!infoHideRequested) {
                    new Handler().postDelayed(infoHideRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Only one of the two is created, depending on whether the device counts as a TV; both are
     * built over epgPrograms.
     */
    public ShortEpgAdapter epgListAdapter;
    public ShortEpgTvAdapter epgGridAdapter;
    public ListView shortEpgList;
    public LinearLayout forwardBackwardLayout;
    public boolean showingRecent;
    public TextView resolutionView;
    /**
     * Watch history: addFavourite writes to it and category 1 reads from it.
     */
    public HistoryDb favouriteList;
    public SurfaceHolder surfaceHolder;
    public LibVLC libVlc;
    public RelativeLayout videoViewLayout;
    // EPG programs of the current channel
    public Vector<Program> epgPrograms = new Vector<>();
    /**
     * Parses and formats the HH:mm program times; SimpleDateFormat parses leniently by default,
     * which lets 24:00 parse as the following midnight in the midnight case below.
     */
    public SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormatPattern);
    /**
     * Start, current and end texts of the first program as last read by epgProgressRunnable.
     */
    public String programStartText, nowTimeText, programEndText;
    /**
     * Length in ms of the current program as last computed by epgProgressRunnable.
     */
    public long epgDurationMs;
    public ChannelAdapter channelAdapter;
    public UiModeManager uiModeManager;
    /**
     * Set in onDestroy; ends the repeating runnables and makes StreamResolveTask drop late
     * results.
     */
    public boolean activityDestroyed;
    /**
     * True between onPause and the next onResume; onResume replays currentChannel only when it is
     * set.
     */
    private boolean paused;
    /**
     * Incremented by each playChannel call; a StreamResolveTask starts playback only if this still
     * equals the id it captured.
     */
    private int playRequestId;

    /**
     * Every 8 s, first 3 s after onCreate, sets epgProgressBar from the first entry of
     * epgPrograms: the ms elapsed since its start and its total length go to
     * progressCalculator.progressPercent. Skipped while no channel is set or no programs are
     * known; reposting stops after destroy.
     */
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Calendar timeEpgCal = Calendar.getInstance();
                    if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormatter.format(timeEpgCal.getTime()))) {
                        Log.d("M3uNormalVlcLiveTvBoxA", "run: update please...");
                    }
                    try {
                        if (!epgPrograms.isEmpty()) {
                            programStartText = String.valueOf(epgPrograms.get(0).startTime);
                            String timeNow = timeFormatter.format(timeEpgCal.getTime());
                            nowTimeText = timeNow;
                            programEndText = String.valueOf(epgPrograms.get(0).endTime);
                            // All three parse to times on the same base day in the default zone,
                            // so differences between them are plain time-of-day gaps.
                            Date date7 = timeFormatter.parse(programStartText);
                            Date date8 = timeFormatter.parse(nowTimeText);
                            Date date9 = timeFormatter.parse(programEndText);

                            // program started in the evening and the clock has passed midnight
                            if ((programStartText.contains("PM") || programStartText.contains("pm"))
                                    && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                                // The start is taken as the previous evening: seconds elapsed are
                                // 86400 minus (start - now). E.g. start 23:00 and now 01:00 give
                                // start - now = 79200 s, so 86400 - 79200 = 7200 s have elapsed.
                                long difference = date7.getTime() - date8.getTime();
                                long diffHours2 = difference / (60 * 60 * 1000);
                                long diffMinutes2 = difference / (60 * 1000) % 60;
                                long diffSeconds2 = difference / 1000 % 60;
                                String startendtime2 = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                                long timeToEpgStart = 86400L - ((TimeUnit.HOURS.toSeconds(diffHours2)) + (TimeUnit.MINUTES.toSeconds(diffMinutes2)) + diffSeconds2);

                                long diffEpg = date9.getTime() - date7.getTime();
                                long diffHoursEpg = diffEpg / (60 * 60 * 1000);
                                long diffMinutesEpg = (diffEpg / (60 * 1000)) % 60;
                                long diffSecondsEpg = (diffEpg / 1000) % 60;
                                // A day is added to the end - start gap: 23:00 to 01:00 gives
                                // -79200 + 86400 = 7200 s, i.e. 7200000 ms.
                                long epgDurationMilis = ((TimeUnit.HOURS.toSeconds(diffHoursEpg)) + (TimeUnit.MINUTES.toSeconds(diffMinutesEpg)) + diffSecondsEpg + 86400L) * 1000;

                                long timeToEpgStartMilis = timeToEpgStart * 1000;
                                epgDurationMs = epgDurationMilis;
                                int progressPercent = progressCalculator.progressPercent(timeToEpgStartMilis, epgDurationMilis);
                                epgProgressBar.setProgress(progressPercent);
                            } else {
                                // Same-day case: elapsed = now - start, split into hours, minutes
                                // and seconds and summed back to seconds; e.g. start 20:00 and now
                                // 20:30 give 1800 s.
                                long difference = date8.getTime() - date7.getTime();
                                long diffHours2 = difference / (60 * 60 * 1000);
                                long diffMinutes2 = difference / (60 * 1000) % 60;
                                long diffSeconds2 = difference / 1000 % 60;
                                String startendtime2 = diffHours2 + ":" + diffMinutes2 + ":" + diffSeconds2;
                                long timeToEpgStart = (TimeUnit.HOURS.toSeconds(diffHours2)) + (TimeUnit.MINUTES.toSeconds(diffMinutes2)) + diffSeconds2;

                                long diffEpg = date9.getTime() - date7.getTime();
                                long diffHoursEpg = diffEpg / (60 * 60 * 1000);
                                long diffMinutesEpg = (diffEpg / (60 * 1000)) % 60;
                                long diffSecondsEpg = (diffEpg / 1000) % 60;
                                // Negative when the end time is earlier than the start time, which
                                // the branch below treats as a program crossing midnight; e.g.
                                // 20:00 to 21:00 gives 3600 s.
                                long epgDuration = (TimeUnit.HOURS.toSeconds(diffHoursEpg)) + (TimeUnit.MINUTES.toSeconds(diffMinutesEpg)) + diffSecondsEpg;
                                long epgDurationMilis = epgDuration * 1000;

                                long timeToEpgStartMilis = timeToEpgStart * 1000;

                                // program ends after midnight
                                if (epgDuration < 0) {
                                    // E.g. start 23:00, end 01:00: today = 24:00 - 23:00 = 3600000
                                    // ms, and the total = 01:00 - 00:00 + today = 7200000 ms.
                                    Date executeYesterdayTime = timeFormatter.parse("24:00");
                                    Date executeTodayTime = timeFormatter.parse("00:00");

                                    long today = executeYesterdayTime.getTime() - date7.getTime();
                                    long totalDurationMilis = date9.getTime() - executeTodayTime.getTime() + today;
                                    epgDurationMs = totalDurationMilis;
                                    int progressPercent = progressCalculator.progressPercent(timeToEpgStartMilis, totalDurationMilis);
                                    epgProgressBar.setProgress(progressPercent);

                                } else {
                                    epgDurationMs = epgDurationMilis;
                                    int progressPercent = progressCalculator.progressPercent(timeToEpgStartMilis, epgDurationMilis);
                                    epgProgressBar.setProgress(progressPercent);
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

            if (!activityDestroyed) new Handler().postDelayed(epgProgressRunnable, 8000);
        }
    };
    /**
     * Listener handed to each new MediaPlayer in startVlcPlayback.
     */
    public MediaPlayer.EventListener mediaPlayerListener = new VlcEventHandler(this);

    /**
     * Wraps the base context with LocaleHelper.wrap before any resource lookup of this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Makes one request without following redirects and returns the URL to play. For 301, 302 or
     * 303 it returns the Location header, prefixing a value that starts with / with the request's
     * scheme and authority; for 200 or any other status, or when anything throws, including a
     * missing Location, it returns inputUrl unchanged. Runs on the StreamResolveTask thread, as
     * Android forbids network calls on the main thread.
     */
    public String resolveRedirect(String inputUrl) {
        try {
            URL url = new URL(inputUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            // Turned off so the 3xx response itself is read and exactly one hop is resolved.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            Log.v("M3uNormalVlcLiveTvBoxA", " - Status: " + status);
            String newUrl = inputUrl;
            if (status != HttpURLConnection.HTTP_OK) {
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        newUrl = connection.getHeaderField("Location");
                        if (newUrl.startsWith("/")) {
                            newUrl = url.getProtocol() + "://" + url.getAuthority() + newUrl;
                        }
                        break;
                    default:
                        Log.d("M3uNormalVlcLiveTvBoxA", "- default call...");
                        break;
                }
            }

            connection.disconnect();
            return newUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputUrl;
    }

    /**
     * Starts playing a channel: clears the progress bar, cancels a pending replay, bumps
     * playRequestId and resolves the URL on a new thread, while the preview image, history entry,
     * favourite button label, name and logo update at once. Playback itself begins later in
     * StreamResolveTask. A null channel changes nothing but still clears pendingFullscreen.
     */
    public void playChannel(ListItem channel) {
        if (channel != null) {
            if (epgProgressBar != null) {
                epgProgressBar.setProgress(0);
            }
            // The label number is currentIndex + 1, so callers set currentIndex before calling;
            // e.g. index 4 shows as 5.
            int num = this.currentIndex + 1;

            handler.removeCallbacks(this.replayRunnable);
            String newUrl = channel.details;
            // Incremented before the task is built: the task copies playRequestId in its field
            // initializer, so it holds this new id and any later call makes it stale.
            playRequestId++;
            new Thread(new StreamResolveTask(this, newUrl)).start();
            Log.d("Bala", "ijkVideoView Actually Starts ");
            currentChannel = channel;
            // Shows the playing image or, when it is already up, only refreshes its timer, so one
            // hide loop runs.
            try {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastPlayingShowTime = SystemClock.uptimeMillis();
                } else {
                    playingHideRequested = false;
                    Handler handler = new Handler();
                    handler.postDelayed(playingHideRunnable, 100);
                    lastPlayingShowTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Records the channel in watch history.
                addFavourite(channel.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (currentChannel != null && favouriteManager != null) {
                    // The button text tells whether serverUser + title is stored as a favourite.
                    if (favouriteManager.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelNameView.setText(num + ". " + channel.title);
            try {
                // An empty iconUrl loads the placeholder drawable; a null iconUrl throws, is
                // caught, and the previous logo stays.
                if (channel.iconUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(this.channelLogo);
                } else {
                    Glide.with(this).load(channel.iconUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(this.channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.pendingFullscreen) {
                showFullscreen();
            }
            Log.d("Bala", "at the end of play LiveChannels ");
        }
        this.pendingFullscreen = false;
    }

    /**
     * Rebuilds visibleChannels from allChannels with the titles that contain search, ignoring
     * case, and refreshes the adapter; e.g. news matches World NEWS HD. An empty string leaves the
     * list unchanged.
     */
    public final void searchChannels(String search) {
        try {
            if (search.length() != 0) {
                visibleChannels.clear();
                for (ListItem tvItem : allChannels) {
                    if (tvItem.title.toLowerCase().contains(search.toLowerCase())) {
                        visibleChannels.add(tvItem);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds MediaLists.channelNames from stored favourites of the current serverUser whose
     * titles still exist in ListItem.itemsByName. Only a check of yes, in any case, also refreshes
     * the channel list; onCreate passes no, at a point where channelAdapter is not yet built.
     */
    public final void updateFavouriteNames(String check) {
        try {
            if (favouriteManager != null) {
                MediaLists.channelNames.clear();
                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChNameList: clear...");

                for (String fav : favouriteManager.getFavourites()) {
                    try {

                        if (fav.startsWith(AppConfig2.serverUser)) {
                            if (ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())) != null) {
                                MediaLists.channelNames.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())).title);
                                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (check.equalsIgnoreCase("yes")) {
                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Picks the TV or touch layout, sets window flags, snaps the screen size, wires views and
     * listeners, then loads the default category, which starts playback, and schedules the clock
     * and EPG loops. Most setup sits in one try, so an exception partway skips every step after
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uNormalVlcLiveTvBoxA", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // HomeActivity.isTvDevice decides the layout, adapters and windowed video size throughout
        // this class.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_vlc_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_vlc_normal_tv_player);
        }

        // Tablets also hide the action bar and system UI; both paths keep the screen on and set
        // the fullscreen flag.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView()
                    .setSystemUiVisibility(View.GONE);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            this.hideSystemUi();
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

        Log.d("M3uNormalVlcLiveTvBoxA", "metrics density: " + metrics.density);
        WindowManager appWinMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // snap the reported display size to the nearest standard resolution
        screenHeight = appWinMgr.getDefaultDisplay().getHeight();
        Log.d("M3uNormalVlcLiveTvBoxA", "Height: " + screenHeight);
        // E.g. a reported height of 1032 becomes 1080 and 704 becomes 720; heights outside both
        // ranges are kept as reported.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = appWinMgr.getDefaultDisplay().getWidth();
        Log.d("M3uNormalVlcLiveTvBoxA", "Width: " + screenWidth);
        // E.g. a width of 1904 becomes 1920 and 1232 becomes 1280; other widths are kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            epgGridAdapter = new ShortEpgTvAdapter(epgPrograms, this);
            shortEpgList.setAdapter(epgGridAdapter);
        } else {
            epgListAdapter = new ShortEpgAdapter(epgPrograms, this);
            shortEpgList.setAdapter(epgListAdapter);
        }

        // Kept unfocusable so D-pad focus skips the EPG list.
        shortEpgList.setFocusable(false);

        playingSampleImage = findViewById(R.id.playing_sample_img);

        epgSampleImage = findViewById(R.id.epg_sample_img);

        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new M3uVlcNormalButtonClickListener(this));
            // currentChannel is still null on a fresh create, so the button label is first set by
            // playChannel.
            if (currentChannel != null && favouriteManager != null) {
                if (favouriteManager.getFavourites().contains(AppConfig2.serverUser + currentChannel.title)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            favouriteButton.setOnClickListener(new M3uVlcNormalFavouriteClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }


        TextView playingProgram = findViewById(R.id.viewing_channel_program);

        TextView playingDesc = findViewById(R.id.viewing_channel_desc);

        viewingChannelText = findViewById(R.id.viewing_channel_text);

        this.channelCountView = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameView = findViewById(R.id.channel_full_name);
        TextView channelProgram = findViewById(R.id.channel_full_program);
        categoryNameView = findViewById(R.id.channels_category);

        TextView currentProgramTime = findViewById(R.id.current_program_date_time);
        TextView nextProgram = findViewById(R.id.channel_next_full_program);

        TextView nextProgramTime = findViewById(R.id.next_program_date_time);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        epgProgressBar = findViewById(R.id.progressBar2);
        epgProgressBar.setProgress(0);
        epgProgressBar.setMax(100);

        progressCalculator = new TimeFormatter();

        TextView secForwardAmount = findViewById(R.id.sec_forward);

        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);

        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipCategorySelection = false;
            String portalKey = AppConfig2.portalKey;
            String deviceId = AppConfig2.deviceId;
            showingFavourites = false;
            categoryReady = false;
            // Reuses the static FavouritesDb across instances.
            if (favouriteManager == null) {
                favouriteManager = new FavouritesDb(this);
            }

            favouriteList = new HistoryDb(this);

            updateFavouriteNames("no");

            // Sizes videoWidth and videoHeight before any player exists, since startVlcPlayback
            // passes them to the video output.
            updateVideoSize();

            surfaceView = findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();

            // The surface starts unfocusable; showFullscreen makes it focusable and hideFullscreen
            // reverts that.
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);

            // Tapping the video toggles between windowed and fullscreen.
            this.surfaceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!M3uTvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                        M3uTvBoxVlcNormalTvPlayerActivity.this.showFullscreen();
                    } else {
                        M3uTvBoxVlcNormalTvPlayerActivity.this.hideFullscreen();
                    }
                }
            });

            this.categoryList = findViewById(R.id.cat_list);
            this.channelList = findViewById(R.id.chan_list);
            categoryPreviewImage = (ImageView) findViewById(R.id.sample_img);
            this.resolutionView = findViewById(R.id.channel_resolution);
            videoViewLayout = findViewById(R.id.video_view_rl);
            try {
                dateTimeView = (TextView) findViewById(R.id.vod_date_time);
                Calendar date = Calendar.getInstance();
                SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
                // Shows the time at once; clockRunnable takes over after 20 s.
                dateTimeView.setText(tf.format(date.getTime()));
                Handler handler = new Handler();
                handler.postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat sdfTime = new SimpleDateFormat(timeFormatPattern);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // ZoneId.of throws for an id it does not know, which lands in the outer catch and
                // skips every later setup step.
                serverZone = ZoneId.of(AppConfig2.timeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);

                Log.d("M3uNormalVlcLiveTvBoxA", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + deviceZone);
            }

            // Right on a category moves focus to the first channel. Search and favourite buttons
            // are unfocusable for 500 ms meanwhile, and returning false lets the list handle the
            // key as well.
            this.categoryList.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);

                            Log.d("M3uNormalVlcLiveTvBoxA", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return false;
                }
            });
            this.channelList.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Left returns focus to the categories; down and up record the direction and
                    // start or extend the EPG image debounce. Every key returns false, so the list
                    // still moves its own selection.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // next channel
                    else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyAction = keyDownAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgShowTime = SystemClock.uptimeMillis();
                            } else {
                                epgHideRequested = false;
                                Handler handler = new Handler();
                                handler.postDelayed(epgHideRunnable, 100);
                                lastEpgShowTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // previous channel
                    else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyAction = keyUpAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgShowTime = SystemClock.uptimeMillis();
                            } else {
                                epgHideRequested = false;
                                Handler handler = new Handler();
                                handler.postDelayed(epgHideRunnable, 100);
                                lastEpgShowTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return false;
                }
            });

            visibleChannels.clear();
            allChannels.clear();

            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                // Category rows come from MediaLists.getFavoriteNames; the handlers treat row 0 as
                // favourites and row 1 as history, so row n maps to favoriteEntries index n - 2.
                this.categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteNames()));
            } else {
                this.categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteNames()));
            }

            Log.d("M3uNormalVlcLiveTvBoxA", "Fresh Load: 5");

            // Builds channelAdapter and starts the first channel; it runs after the list views are
            // found and before the listeners below use the adapter.
            loadDefaultCategory();

            // First EPG progress pass after 3 s; it then repeats every 8 s.
            new Handler().postDelayed(epgProgressRunnable, 3000);

            this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Updates the category title and, from the second selection event on, starts or
                // extends the debounced load in categoryHideRunnable. Row 0 is titled Favourite;
                // other rows copy the cat_name text of the selected view.
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("M3uNormalVlcLiveTvBoxA", "onItemSelected: catlist...");
                        TextView categoryName = view.findViewById(R.id.cat_name);
                        if (categoryName != null && categoryNameView != null) {
                            if (position == 0) {
                                categoryNameView.setText("Favourite");
                            } else {
                                categoryNameView.setText("" + categoryName.getText().toString());
                            }

                        }

                        if (categoryReady) {
                            selectedCategoryIndex = position;
                            if (categoryPreviewImage.getVisibility() == View.VISIBLE) {
                                categorySelectTime = SystemClock.uptimeMillis();
                            } else {
                                categoryPreviewHidden = false;
                                Handler handler = new Handler();
                                handler.postDelayed(categoryHideRunnable, 100);
                                categorySelectTime = SystemClock.uptimeMillis();
                                categoryPreviewImage.setVisibility(View.VISIBLE);
                            }

                        }

                        categoryReady = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // In fullscreen a click only leaves fullscreen; when locked it does nothing.
                // Clicking the channel already playing (same title, ignoring case) replays it if
                // no player exists, goes fullscreen if it plays, or resumes a paused player; any
                // other channel becomes currentIndex and plays.
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    try {
                        if (M3uTvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                            M3uTvBoxVlcNormalTvPlayerActivity.this.hideFullscreen();
                            return;
                        }
                        if (M3uTvBoxVlcNormalTvPlayerActivity.this.channelLocked) {
                            return;
                        }
                        ListItem currentItem = (ListItem) M3uTvBoxVlcNormalTvPlayerActivity.this.visibleChannels.get(arg2);
                        if (currentItem != null && M3uTvBoxVlcNormalTvPlayerActivity.this.currentChannel != null && M3uTvBoxVlcNormalTvPlayerActivity.this.currentChannel.title.equalsIgnoreCase(currentItem.title)) {
                            // mediaPlayer is null while a stream is still being resolved or after
                            // a release, so this issues a new play request.
                            if (M3uTvBoxVlcNormalTvPlayerActivity.this.mediaPlayer == null) {
                                M3uTvBoxVlcNormalTvPlayerActivity.this.playChannel(currentItem);
                            } else if (M3uTvBoxVlcNormalTvPlayerActivity.this.mediaPlayer.isPlaying()) {
                                M3uTvBoxVlcNormalTvPlayerActivity.this.showFullscreen();
                            } else {
                                M3uTvBoxVlcNormalTvPlayerActivity.this.mediaPlayer.play();
                            }
                            return;
                        }
                        Log.d("Bala", "ijkVideoView Starts ");
                        M3uTvBoxVlcNormalTvPlayerActivity.this.currentIndex = arg2;

                        ListItem clickedItem = (ListItem) M3uTvBoxVlcNormalTvPlayerActivity.this.visibleChannels.get(arg2);
                        M3uTvBoxVlcNormalTvPlayerActivity.this.playChannel(clickedItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Tracks the highlighted row: selectedChannel, the 1-based counter (row 0 of 25
                // shows (1 / 25)) and the name preview.
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        ListItem currentItem = (ListItem) M3uTvBoxVlcNormalTvPlayerActivity.this.visibleChannels.get(position);
                        selectedChannel = currentItem;
                        try {
                            M3uTvBoxVlcNormalTvPlayerActivity.this.channelPosition = position + 1;
                            if (M3uTvBoxVlcNormalTvPlayerActivity.this.channelCountView != null) {
                                M3uTvBoxVlcNormalTvPlayerActivity.this.channelCountView.setText("(" + M3uTvBoxVlcNormalTvPlayerActivity.this.channelPosition + " / " + M3uTvBoxVlcNormalTvPlayerActivity.this.channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ListItem item = selectedChannel;
                        M3uTvBoxVlcNormalTvPlayerActivity.this.viewingChannelText.setText(currentItem.title);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // Returning true consumes long presses so they do not also fire the click handler.
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    return true;
                }
            });

            this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Loads the clicked category at once, by the same rules as categoryHideRunnable;
                // ignored in fullscreen.
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    try {
                        if (M3uTvBoxVlcNormalTvPlayerActivity.this.fullscreen) {
                            return;
                        }
                        selectedCategoryIndex = arg2;

                        categoryChanged = true;

                        visibleChannels.clear();
                        allChannels.clear();
                        if (selectedCategoryIndex == 0) {
                            MediaLists.channelNames.clear();
                            showingFavourites = true;
                            showingRecent = false;
                            for (String fav : favouriteManager.getFavourites()) {
                                try {

                                    if (fav.startsWith(AppConfig2.serverUser)) {
                                        if (ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())) != null) {
                                            visibleChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                            allChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())).title);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (selectedCategoryIndex == 1) {
                            showingFavourites = false;
                            showingRecent = true;
                            Vector<String> favourites = favouriteList.getLiveChHistory();
                            for (int i = favourites.size() - 1; i >= 0; i--) {
                                String fav = favourites.get(i);
                                if (fav.startsWith(AppConfig2.serverUser)) {
                                    if (ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())) != null) {
                                        visibleChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                        allChannels.add(ListItem.itemsByName.get(fav.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingRecent = false;
                            Log.d("M3uNormalVlcLiveTvBoxA", "run: else called...");
                            ChannelSection section = MediaLists.favoriteEntries.get(selectedCategoryIndex - 2);
                            if (section.name.toLowerCase().contains("adults") || section.name.toLowerCase().contains("adult") || section.name.toLowerCase().contains("top xxx")) {
                                showPinDialog(section);
                            } else {
                                visibleChannels.addAll(section.items);
                                allChannels.addAll(section.items);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {

                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = visibleChannels.size();
                            if (channelCountView != null) {
                                channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Fills both vectors with the first MediaLists section, builds channelAdapter over
     * visibleChannels with the TV or touch row layout, highlights category row 2, which maps to
     * that section, and plays its first channel at index 0. An empty section is listed but nothing
     * plays; with no section at all, get(0) throws and the adapter is not built.
     */
    public final void loadDefaultCategory() {
        try {
            visibleChannels.clear();
            allChannels.clear();

            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryList.requestFocus();
            categoryList.setSelection(2);

            ChannelSection section = MediaLists.favoriteEntries.get(0);

            visibleChannels.addAll(section.items);
            allChannels.addAll(section.items);
            channelCount = section.items.size();

            UiModeManager uiModeManager = (UiModeManager) M3uTvBoxVlcNormalTvPlayerActivity.this.getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, visibleChannels);
            } else {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, visibleChannels);
            }

            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            if (section.items != null && !section.items.isEmpty()) {
                currentIndex = 0;
                playChannel(section.items.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tears down the current player in order: stop, remove this callback and detach the video
     * output, release the MediaPlayer, then the LibVLC instance. Only libVlc is tested, as
     * startVlcPlayback creates both together. Runs before each new playback, on EndReached, in
     * onPause and in onDestroy.
     */
    public final void releasePlayer() {
        if (libVlc == null) return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }

    /**
     * Windowed video size in pixels: 515 x 290 dp on TV devices, 622 x 350 dp elsewhere,
     * truncated; e.g. density 1.5 on a TV gives 772 x 435.
     */
    public final void updateVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            M3uTvBoxVlcNormalTvPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            uiModeManager = (UiModeManager) M3uTvBoxVlcNormalTvPlayerActivity.this.getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                float width = 515 * metrics.density;
                videoWidth = (int) width;
                float height = 290 * metrics.density;
                videoHeight = (int) height;
            } else {
                float width = 622 * metrics.density;
                videoWidth = (int) width;
                float height = 350 * metrics.density;
                videoHeight = (int) height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stretches the surface and its container to the parent, makes both lists unfocusable and
     * focuses the surface, sets the VLC window to the snapped screen size, and shows the info
     * panel with its 5 s auto-hide.
     */
    public void showFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        M3uTvBoxVlcNormalTvPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams videoRelativeParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

        videoRelativeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoRelativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoRelativeParams.alignWithParent = true;

        videoRelativeParams.leftMargin = 0;
        videoRelativeParams.topMargin = 0;
        videoRelativeParams.rightMargin = 0;
        surfaceView.setLayoutParams(videoRelativeParams);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.alignWithParent = true;
        videoViewLayoutParams.leftMargin = 0;
        videoViewLayoutParams.topMargin = 0;
        videoViewLayoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoViewLayoutParams);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreen = true;
        try {
            videoWidth = screenWidth;
            videoHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mediaPlayer != null) {
            // Without a player the new size still takes effect, as startVlcPlayback reads
            // videoWidth and videoHeight when it builds the next one.
            mediaPlayer.getVLCVout().setWindowSize(videoWidth, videoHeight);
        }

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoShowTime = SystemClock.uptimeMillis();
        } else {
            infoHideRequested = false;
            Handler handler = new Handler();
            handler.postDelayed(infoHideRunnable, 1000);
            lastInfoShowTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        hideSystemUi();
    }

    /**
     * Opens the search dialog in the TV or touch layout. Blank or whitespace-only input shows a
     * toast and keeps the dialog open; otherwise the dialog closes and the untrimmed text goes to
     * searchChannels.
     */
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(M3uTvBoxVlcNormalTvPlayerActivity.this);
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText search_et = dialogView.findViewById(R.id.search_et);

            Button okBtn = dialogView.findViewById(R.id.search_ok_button);
            Button cancelBtn = dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (search_et != null && search_et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannelsStatic(M3uTvBoxVlcNormalTvPlayerActivity.this, search_et.getText().toString());
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception ec) {
            ec.printStackTrace();

        }
    }

    /**
     * Asks for the PIN before a restricted section is listed. An empty entry or one unequal to
     * AppConfig2.pinCode shows a toast and keeps the dialog; an exact match appends the section's
     * items to both vectors, refreshes the list and closes. Cancel leaves both vectors empty as
     * the category handler left them.
     */
    public void showPinDialog(ChannelSection section) {
        try {

            final Dialog dialog = new Dialog(M3uTvBoxVlcNormalTvPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            EditText lock_et = dialogView.findViewById(R.id.lock_et);

            Button yesBtn = dialogView.findViewById(R.id.lock_ok_button);
            Button noBtn = dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (lock_et.getText().toString().equals("") || lock_et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lock_et.getText().toString().equals(AppConfig2.pinCode)) {
                        // Appends rather than replaces; the category handler cleared both vectors
                        // before opening this dialog.
                        visibleChannels.addAll(section.items);
                        allChannels.addAll(section.items);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } else {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception ec) {
            ec.printStackTrace();

        }
    }

    /**
     * Writes to the watch history in favouriteList, not to favouriteManager: stores serverUser +
     * title once and skips titles already present.
     */
    public final void addFavourite(String currentChannel) {
        try {
            if (this.favouriteList != null && !this.favouriteList.getLiveChHistory().contains(AppConfig2.serverUser + currentChannel)) {
                this.favouriteList.addLiveChHistory(AppConfig2.serverUser + currentChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Marks the activity destroyed first so the clock and EPG loops stop reposting and a stream
     * resolved later is dropped, then releases the player.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        activityDestroyed = true;


        releasePlayer();
        super.onDestroy();
    }

    /**
     * In fullscreen, up plays the next channel and down the previous. Back in fullscreen first
     * hides a visible info panel and on a later press leaves fullscreen, consuming the key both
     * times; outside fullscreen it finishes the activity. Other keys go on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (fullscreen) {
                nextChannel();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (fullscreen) {
                previousChannel();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    hideFullscreen();
                }
                return true;
            } else {
                finish();
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reacts to player events: Playing shows the video track's width x height, EndReached releases
     * the player, and EncounteredError calls stopFromEvent and shows a stream error toast. Other
     * events are ignored.
     */
    public class VlcEventHandler implements MediaPlayer.EventListener {
        public WeakReference<M3uTvBoxVlcNormalTvPlayerActivity> activityRef;

        public VlcEventHandler(M3uTvBoxVlcNormalTvPlayerActivity activity) {
            activityRef = new WeakReference<M3uTvBoxVlcNormalTvPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            final M3uTvBoxVlcNormalTvPlayerActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Playing: {
                    try {
                        String videoResolution = "";
                        // Reads the outer mediaPlayer; with no video track the resolution text is
                        // cleared.
                        Media.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
                        if (track != null) {
                            int i = track.width;
                            int videoHeight = track.height;
                            Log.d("M3uNormalVlcLiveTvBoxA", "ssf: sdfa" + track.width);
                            resolutionView.setText(i + " x " + videoHeight);

                        } else {
                            resolutionView.setText(videoResolution);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MediaPlayer.Event.EndReached:
                    releaseFromEvent(activity);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    stopFromEvent(M3uTvBoxVlcNormalTvPlayerActivity.this);
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by the VLC output when the picture layout changes; shows the visible size, or clears
     * the text while either side is 0.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (this.resolutionView != null) {
                videoLayoutWidth = visibleWidth;
                videoLayoutHeight = visibleHeight;


                Log.d("M3uNormalVlcLiveTvBoxA", "onNewVideoLayout: " + videoLayoutWidth + " " + videoLayoutHeight);

                String videoResolution = videoLayoutWidth != 0 && videoLayoutHeight != 0
                        ? videoLayoutWidth + " x " + videoLayoutHeight
                        : "";
                this.resolutionView.setText(videoResolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and sets paused, so an in-flight StreamResolveTask drops its result
     * instead of starting playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays currentChannel only after a pause, not on the first resume after onCreate, where
     * loadDefaultCategory already started playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Required by IVLCVout.Callback; both surface callbacks are left empty.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Returns to the windowed layout: restores the channel list selection to currentIndex unless
     * skipCategorySelection was set, shrinks surface and container to the dp window size, hides
     * the info panel, refocuses the channel list and resizes the VLC output to the values
     * updateVideoSize computes.
     */
    public void hideFullscreen() {
        if (!this.skipCategorySelection) {
            try {
                // Skips the selection when the list has shrunk below currentIndex through a
                // category change or search; e.g. currentIndex 12 with 5 channels listed keeps the
                // present selection.
                if (this.currentIndex < this.visibleChannels.size()) {
                    this.channelList.setSelection(this.currentIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.skipCategorySelection = false;

        UiModeManager uiModeManager = (UiModeManager) M3uTvBoxVlcNormalTvPlayerActivity.this.getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams videoRelativeParams;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            M3uTvBoxVlcNormalTvPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoRelativeParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            videoRelativeParams.width = (int) (515 * metrics.density);
            videoRelativeParams.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            M3uTvBoxVlcNormalTvPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoRelativeParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            videoRelativeParams.width = (int) (622 * metrics.density);
            videoRelativeParams.height = (int) (350 * metrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);
        this.surfaceView.setLayoutParams(videoRelativeParams);
        this.surfaceView.clearFocus();
        this.surfaceView.setFocusable(false);

        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            videoLayoutParams.width = (int) (515 * M3uTvBoxVlcNormalTvPlayerActivity.this.displayMetrics.density);
            videoLayoutParams.height = (int) (290 * M3uTvBoxVlcNormalTvPlayerActivity.this.displayMetrics.density);
        } else {
            videoLayoutParams.width = (int) (622 * M3uTvBoxVlcNormalTvPlayerActivity.this.displayMetrics.density);
            videoLayoutParams.height = (int) (350 * M3uTvBoxVlcNormalTvPlayerActivity.this.displayMetrics.density);
        }
        this.videoViewLayout.setLayoutParams(videoLayoutParams);
        this.categoryList.setFocusable(true);
        this.channelList.setFocusable(true);

        fullscreen = false;

        this.channelList.requestFocus();

        updateVideoSize();

        if (mediaPlayer != null) {
            M3uTvBoxVlcNormalTvPlayerActivity.this.mediaPlayer.getVLCVout().setWindowSize(videoWidth, videoHeight);
        }

        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    public final void onPlaybackStopped() {
    }

    /**
     * Moves to the next listed channel; at the end of visibleChannels it requests the current one
     * again, e.g. with 10 channels and currentIndex 9 the index stays 9. In fullscreen the info
     * panel is shown or its timer refreshed.
     */
    public void nextChannel() {
        try {
            int nextIndex = this.currentIndex + 1;
            ListItem item = this.currentChannel;
            if (nextIndex < this.visibleChannels.size()) {
                this.currentIndex = this.currentIndex + 1;
                item = this.visibleChannels.get(this.currentIndex);
            }
            this.playChannel(item);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoShowTime = SystemClock.uptimeMillis();
                } else {
                    infoHideRequested = false;
                    Handler handler = new Handler();
                    handler.postDelayed(infoHideRunnable, 1000);
                    lastInfoShowTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves to the previous listed channel; at index 0 or -1 it requests the current channel
     * again, which does nothing while currentChannel is null. In fullscreen the info panel is
     * shown or its timer refreshed.
     */
    public void previousChannel() {
        try {
            ListItem item = this.currentChannel;
            int i = this.currentIndex - 1;
            if (i >= 0) {
                this.currentIndex = i;
                item = this.visibleChannels.get(this.currentIndex);
            }
            this.playChannel(item);


            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoShowTime = SystemClock.uptimeMillis();
                } else {
                    infoHideRequested = false;
                    Handler handler = new Handler();
                    handler.postDelayed(infoHideRunnable, 1000);
                    lastInfoShowTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh LibVLC and MediaPlayer for url on the UI thread after releasing any previous
     * pair. Options select OpenSL ES audio, audio time stretching, verbose logging and the
     * android-display video output; two fixed request headers are set through setUserAgent. The
     * output is attached to surfaceView at videoWidth x videoHeight with this activity as
     * callback, then the media plays. A null url does nothing.
     */
    public void startVlcPlayback(String url) {
        if (url != null) {
            releasePlayer();
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            options.add("--vout=android-display");

            libVlc = new LibVLC(this, options);
            // surfaceHolder is nulled in onDestroy; the destroyed check in StreamResolveTask keeps
            // this from running after that.
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(mediaPlayerListener);
            mediaPlayer.setAspectRatio("16:9");
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.setWindowSize(videoWidth, videoHeight);
            vout.addCallback(this);
            vout.attachViews(this);

            Media media = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(media);
            // The player keeps its own reference to the media, so this local one is released right
            // away.
            media.release();
            mediaPlayer.play();
        }
    }

    /**
     * Only request code 12219 restarts the current channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uNormalVlcLiveTvBoxA", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }

    }


    /**
     * Static forwarder used by the search dialog's OK button.
     */
    public static void searchChannelsStatic(M3uTvBoxVlcNormalTvPlayerActivity m3uTvBoxVlcNormalTvPlayerActivity, String text) {
        m3uTvBoxVlcNormalTvPlayerActivity.searchChannels(text);
    }

    /**
     * Forwards to onPlaybackStopped; called by the info panel auto-hide and on player errors.
     */
    public static void stopFromEvent(M3uTvBoxVlcNormalTvPlayerActivity m3uTvBoxVlcNormalTvPlayerActivity) {
        m3uTvBoxVlcNormalTvPlayerActivity.onPlaybackStopped();
    }

    /**
     * Releases the player; called when playback reaches its end.
     */
    public static void releaseFromEvent(M3uTvBoxVlcNormalTvPlayerActivity m3uTvBoxVlcNormalTvPlayerActivity) {
        m3uTvBoxVlcNormalTvPlayerActivity.releasePlayer();
    }

    // resolves redirects off the main thread, then starts playback on the UI thread
    public class StreamResolveTask implements Runnable {
        public M3uTvBoxVlcNormalTvPlayerActivity activity;
        public String url;
        /**
         * Copied from playRequestId when the task is constructed, so it holds the increment
         * playChannel made just before.
         */
        private final int requestId = playRequestId;

        public StreamResolveTask(M3uTvBoxVlcNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // The blocking request runs here on the worker thread; startVlcPlayback touches views,
            // so it is posted back to the UI thread.
            final String mrl = resolveRedirect(url);
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Drops the result if the activity is gone or paused, or if a newer
                    // playChannel call changed playRequestId; e.g. after quick zaps from id 7 to 8
                    // only the id 8 task starts playback.
                    if (activityDestroyed || paused || requestId != playRequestId) return;
                    startVlcPlayback(mrl);
                }
            });
        }
    }
}
