/*
 * Runs a live TV screen that lists categories and channels from local databases, plays the chosen
 * stream in an IjkVideoView and shows short EPG data fetched over HTTP. Choosing a category
 * refills the shared channels vector through loadChannels, loadFavourites or loadHistory. Clicking
 * a channel leads to playChannel, which records the recent and history rows, resolves one redirect
 * on a worker thread through RedirectResolveTask and then calls playUrl on the UI thread. Several
 * Runnables debounce D-pad focus changes by re-posting themselves every 100 ms until a quiet
 * period has passed, using a sample image's visibility as the pending flag. The clock and EPG
 * progress loops repeat until onDestroy sets destroyed, and rearranged orders are saved by two
 * AsyncTasks when edit mode ends.
 */
package com.dalvaria.bobplayerdk.LiveTv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.leanback.widget.BaseGridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.adapters.CategoryRecyclerAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.listeners.TvBoxIjkNormalClickListener;
import app.listeners.TvBoxIjkNormalFavouriteClickListener;
import app.listeners.TvBoxIjkNormalShowControlsTask;
import app.model.CategoryNode;
import app.model.LiveChannel;
import app.model.Program;
import app.recycler.click.ItemClickSupport;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.storage.RecentChannelStore;
import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvCat;
import com.dalvaria.bobplayerdk.Rearrange.RearrangeLiveTvChannels;
import com.playsupremetvapk.live.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class TvBoxIjkNormalTvPlayerActivity extends AppCompatActivity {

    /**
     * Display size in pixels, snapped in onCreate: heights above 1000 and below 1400 become 1080,
     * heights above 650 and below 800 become 720, widths above 1850 and below 2000 become 1920,
     * and widths above 1200 and below 1350 become 1280. A measured height of 1200 is stored as
     * 1080, while 900 is kept as measured.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Patterns shared by the SimpleDateFormat and DateTimeFormatter fields; times formatted with
     * timePattern are 24-hour clock text with no date, so EPG start, now and end are compared only
     * within one day.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    public boolean isTablet;
    public RelativeLayout topLayout;
    public RearrangeLiveTvCat categoryList;
    public RearrangeLiveTvChannels channelList;
    public LinearLayout rearrangeInfoLayout;
    public ListView epgListView;
    public View channelInfoLayout;
    public String startTimeText;
    public String nowTimeText;
    public String endTimeText;
    /**
     * Holds at most two programs for the channel whose EPG arrived last: index 0 is the first
     * listing, treated as the current program, and index 1 the next. Both EPG list adapters are
     * built on this same vector, so the loaders clear and refill it in place instead of replacing
     * it.
     */
    public Vector<Program> epgList = new Vector<>();
    public ShortEpgAdapter epgAdapter;
    public ShortEpgTvAdapter epgAdapterTablet;
    /**
     * Created in initCategoryAndChannelLists; stores the category id, category display name and
     * channel name of the last channel played, which onCreate reads to reopen that channel.
     */
    public RecentChannelStore playbackStore;
    public CategoryDatabase2 categoryDb;
    /**
     * One ChannelDatabase serves favourites, history and every category's channel rows. Each table
     * key is AppConfig2.serverPass, an underscore, and then Favourite, History or the category id
     * with all spaces removed.
     */
    public ChannelDatabase favouriteDb;
    /**
     * Visible while the focused channel's EPG fetch is still being debounced;
     * channelSampleRunnable hides it when it fires, and the channel focus listener treats a
     * visible image as a loop already in flight.
     */
    public ImageView epgSampleImg;
    /**
     * Same role as epgSampleImg but for the playing channel: visible from playChannel until
     * playingSampleRunnable fires its EPG request.
     */
    public ImageView playingSampleImg;
    /**
     * Display name of the focused or clicked category, looked up with MediaLists.findItemByName to
     * get its CategoryNode; starts empty after initCategoryAndChannelLists.
     */
    public String currentCategory;
    public CategoryRecyclerAdapter categoryAdapter;
    public LiveChannelAdapter channelAdapter;
    /**
     * The channel most recently passed to playChannel; reloads, restarts and the periodic EPG
     * refresh all act on this one, not on the list selection.
     */
    public LiveChannel currentChannel;
    public LiveChannel firstChannel;
    public TextView channelsCountView;
    /**
     * One-based position shown in the "(n / total)" counter; focus and restore set it to the list
     * index plus one.
     */
    public int currentChannelNumber = 0;
    public int channelCount;
    public RelativeLayout videoContainer;
    public TextView categoryNameView;
    public ImageView samplePlaceholderImg;
    public TextView channelNameView;
    public TextView programTitleView;
    public TextView descView;
    public TextView channelFullNameView;
    public TextView channelFullProgramView;
    public TextView resolutionView;
    public ImageView channelLogoView;
    /**
     * Index into channels of the channel being played, or -1 before anything plays;
     * selectNextChannel from -1 moves to index 0.
     */
    public int currentChannelIndex = -1;
    /**
     * True while the video fills the screen; list clicks, D-pad up and down, and Back all branch
     * on it.
     */
    public boolean fullscreen;
    /**
     * Lets the category focus listener skip the very first focus event, which comes from the
     * initial requestFocus, so opening the screen does not start a category load.
     */
    public boolean firstCategorySelected;
    /**
     * These two are crossed against their names: currentCategoryName holds the category id and
     * currentCategoryKey holds the display name; playChannel saves them to playbackStore in that
     * order and onCreate reads them back the same way.
     */
    public String currentCategoryName;
    public String currentCategoryKey;
    public Vector<String> categoryNames = new Vector<>();
    /**
     * Categories whose name is on the stored hidden list; kept out of the visible list but written
     * back by CategoryOrderSaveTask so a reorder does not drop them.
     */
    public Vector<CategoryNode> hiddenCategories = new Vector<>();
    public IjkVideoView videoView;
    public String resolutionText;
    public TextView clockView;
    /**
     * Channels currently shown in the channel list; the adapter wraps this vector, so every loader
     * clears and refills it in place before notifying the adapter.
     */
    public Vector<LiveChannel> channels = new Vector<>();
    /**
     * The unsorted row list from the last loadChannels call; filterChannels searches it,
     * resetChannelList may play its first entry, and ChannelOrderSaveTask re-adds entries a search
     * removed from channels.
     */
    public Vector<LiveChannel> searchResults;
    public RequestQueue requestQueue;
    /**
     * Today's date as yyyy-MM-dd, refreshed at the start of each EPG request and passed to the
     * zoned program parser.
     */
    public String todayDate;
    public String username;
    public String password;
    public boolean favouriteMode = false;
    public boolean historyMode;
    /**
     * When true, onRestart does not replay the current channel; onActivityResult clears it for its
     * request code.
     */
    public boolean resumeFlag;
    public boolean categorySwitched;
    /**
     * When set, the next exitFullscreen leaves the channel list selection alone; exitFullscreen
     * resets it to false on each call.
     */
    public boolean skipSelection = false;
    /**
     * Asks the next playChannel call to enter fullscreen; playChannel clears it at its end, and
     * also when it is given null.
     */
    public boolean pendingFullscreen;
    /**
     * Set by the error listener and cleared by playChannel; while set, the completion listener
     * adds no reload because the error path has already queued one.
     */
    public boolean errorOccurred;
    /**
     * Set in onDestroy; the clock and EPG refresh loops stop re-posting themselves once it is
     * true.
     */
    public boolean destroyed;
    /**
     * URL of the latest playChannel request; RedirectResolveTask plays its resolved URL only if
     * its own URL still equals this, so a slow lookup for an earlier channel is dropped.
     */
    private String pendingStreamUrl;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public Button searchButton;
    public Button favouriteButton;
    public long playingTouchTime;
    public boolean playingShown;
    public boolean epgShown;
    public long epgTouchTime;
    /**
     * Debounces EPG loading for the channel under focus. Each focus change refreshes epgTouchTime;
     * this runnable re-posts every 100 ms until more than 700 ms pass with no further change, then
     * fetches the selected position's short EPG. Example: focus changes at 0 ms and 400 ms; the
     * loop started at 0 keeps waiting while under 700 ms have passed since 400, and the check near
     * 1200 ms loads EPG for the second channel only.
     */
    public Runnable channelSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - epgTouchTime;
                if (diff <= 700) {
                    // Stops re-posting if a pass of this loop has already fired.
                    if (!epgShown) {
                        Handler handler = new Handler();
                        handler.postDelayed(channelSampleRunnable, 100);
                    }
                    return;
                }
                epgShown = true;
                epgSampleImg.setVisibility(View.GONE);
                try {
                    if (channelList == null) return;
                    if (channels == null || channels.isEmpty()) return;
                    // The selected position indexes channels directly, so it has to match the
                    // vector behind the adapter; an index out of range throws and is only logged.
                    int selectedPosition = channelList.getSelectedPosition();
                    LiveChannel selectedChannel = channels.get(selectedPosition);
                    if (selectedChannel == null) return;
                    // API 26 and later use the loader that passes the server and device ZoneIds to
                    // Program.parseProgramZoned; older devices parse with the HH:mm epgParser.
                    // Both request get_short_epg with limit 50, though the loaders keep only the
                    // first two listings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + selectedChannel.streamId + "&limit=50";
                        loadShortEpgChecked(url, selectedChannel);
                    } else {
                        String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + selectedChannel.streamId + "&limit=50";
                        loadShortEpgLegacyChecked(url, selectedChannel);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same debounce as channelSampleRunnable but for the playing channel: playChannel refreshes
     * playingTouchTime, and more than 700 ms after the last switch this fetches EPG for
     * currentChannel through the unchecked loaders, which fill the fullscreen panel and both
     * progress bars.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - playingTouchTime;
                if (diff > 700) {
                    playingShown = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            loadShortEpg(url, currentChannel);
                        } else {
                            String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            loadShortEpgLegacy(url, currentChannel);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } else {
                    if (!playingShown) {
                        Handler handler = new Handler();
                        handler.postDelayed(playingSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared handler used for reloadRunnable so removeCallbacks on it can cancel a queued reload;
     * other delays in this class use new Handler instances, which this removeCallbacks does not
     * reach.
     */
    public Handler handler = new Handler();
    // replays the current channel
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    public boolean channelSwitchDone;
    public long categoryTouchTime;
    /**
     * Debounces loading of a focused category with a 500 ms quiet period, polling every 100 ms
     * like the channel debounce. It does nothing in fullscreen, then dispatches on the display
     * name: Favourite and History read their own tables, names containing adult or top xxx go
     * through the PIN dialog, and any other category loads its table with the first row selected.
     */
    public Runnable categoryClickRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - categoryTouchTime;
                if (diff <= 500) {
                    if (!channelSwitchDone) {
                        Handler handler = new Handler();
                        handler.postDelayed(categoryClickRunnable, 100);
                    }
                    return;
                }
                channelSwitchDone = true;
                samplePlaceholderImg.setVisibility(View.GONE);
                try {
                    if (fullscreen)
                        return;
                    categorySwitched = true;

                    // Emptied before dispatch, so a PIN-locked category shows no channels until
                    // the PIN is accepted.
                    channels.clear();

                    CategoryNode selected = MediaLists.findItemByName(currentCategory);
                    currentCategoryName = selected.categoryId;
                    currentCategoryKey = selected.categoryName;
                    if (currentCategoryKey != null) {
                        if (currentCategoryKey.equals("Favourite")) {
                            favouriteMode = true;
                            historyMode = false;
                            loadFavourites();
                        } else if (selected.categoryName.equals("History")) {
                            favouriteMode = false;
                            historyMode = true;
                            loadHistory();
                        } else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d("NormalExoTvAPlayerct", "run: else called...");

                            // Lock the adult categories..
                            if (selected.categoryName.toLowerCase().contains("adults") || selected.categoryName.toLowerCase().contains("adult") || selected.categoryName.toLowerCase().contains("top xxx")) {
                                showPinDialog(selected);
                            } else {
                                // Table key is serverPass, an underscore and the id with every
                                // space removed; id "Sports HD" gives serverPass + "_SportsHD".
                                String categoryKey = AppConfig2.serverPass + "_" + selected.categoryId.replace(" ", "").trim();
                                loadChannels(categoryKey, true);
                            }
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return;
                }
                try {
                    if (!channels.isEmpty()) {
                        firstChannel = channels.get(0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // After a switch the counter starts at 1, matching selection of the first row.
                    channelCount = channels.size();
                    if (channelsCountView != null) {
                        channelsCountView.setText("(" + 1 + " / " + channelCount + ")");
                    }
                } catch (Exception ee2) {
                    ee2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Updates the HH:mm clock every 20 seconds; onCreate sets the first value and queues the first
     * run, and the loop ends once destroyed is set.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (clockView != null) {
                    clockView.setText(sdf.format(calendar.getTime()));
                }

                if (!destroyed) {
                    Handler handler = new Handler();
                    handler.postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e3) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };
    public boolean infoHidden = false;
    public long infoShownTime;
    /**
     * Hides the channel info panel more than 5 seconds after infoShownTime, checking once a
     * second. Callers that find the panel already visible only refresh infoShownTime, which
     * extends the timeout without starting a second loop; shown at 0 s and refreshed at 3 s, it
     * hides on the first check past 8 s, about 9 s.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - infoShownTime;
                if (diff > 5000) {
                    infoHidden = true;

                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onInfoTimeout();
                } else {
                    if (!infoHidden) {
                        Handler handler = new Handler();
                        handler.postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public SeekBar progressBar;
    public SeekBar progressBar2;
    /**
     * Jump amounts collected before a seek; seekRunnable consumes them and resets both to zero.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean forwardPending;
    public boolean backwardPending;
    public TextView secForwardView;
    public LinearLayout forwardBackwardLayout;
    public TextView currentProgramTimeView;
    public TextView nextProgramView;
    public TextView nextProgramTimeView;
    /**
     * Receives elapsed time and slot length in milliseconds; its result goes straight into the two
     * progress bars, whose maximum is 100.
     */
    public TimeFormatter progressCalc;
    public boolean seekDone;
    public long forwardTouchTime;
    /**
     * Applies a pending forward or backward jump more than 1 second after the last press recorded
     * in forwardTouchTime, polling every 100 ms. Afterwards it zeroes both amounts and flags,
     * hides the seek overlay and shows the channel info panel. Nothing happens unless
     * secForwardView exists.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long diff = SystemClock.uptimeMillis() - forwardTouchTime;
                if (diff > 1000) {
                    seekDone = true;
                    if (secForwardView != null) {
                        if (forwardPending && videoView != null) {
                            long currentPosition = videoView.getCurrentPosition();
                            if (currentPosition + forwardSeconds <= videoView.getDuration()) {
                                forwardSeconds = forwardSeconds * 1000;
                                videoView.seekTo((int) (currentPosition + forwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }

                        if (backwardPending && videoView != null) {
                            long currentPosition = videoView.getCurrentPosition();
                            if (currentPosition + backwardSeconds <= videoView.getDuration()) {
                                backwardSeconds = backwardSeconds * 1000;
                                videoView.seekTo((int) (currentPosition + backwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }

                        forwardSeconds = 0;
                        backwardSeconds = 0;

                        forwardPending = false;
                        backwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);

                        showChannelInfo();
                    }
                } else {
                    if (!seekDone) {
                        Handler handler = new Handler();
                        handler.postDelayed(seekRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Filled by the checked loaders from the first listing as "start - end     title", the summary
     * line for the focused channel.
     */
    public String firstEpgInfo = null;
    public String firstEpgDesc = null;
    /**
     * Slot length in milliseconds last computed by epgRefreshRunnable, including the
     * midnight-crossing adjustment.
     */
    public long epgOffset;
    /**
     * Set in onCreate only on API 26 and later, from AppConfig2.timeZone and the device default;
     * the zoned EPG parser takes both.
     */
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;
    /**
     * Both parse and format HH:mm with a default, lenient SimpleDateFormat, so parsed times fall
     * on 1 January 1970 and only their differences matter; lenient parsing reads 24:00 as the
     * following midnight.
     */
    public SimpleDateFormat epgParser = new SimpleDateFormat(timePattern);
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(timePattern);
    public String currentEpgTitle;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar epgCalendar;
    public Calendar nowCalendar;
    public String currentProgramInfo;
    public String currentProgramDesc;
    public String currentProgramDate;
    public String currentProgramRange;
    public String nextProgramDate;
    public String nextProgramRange;

    /**
     * Runs 3 seconds after onCreate and then every 8 seconds until destroyed. When the first
     * listing's end time equals the current HH:mm it refetches the playing channel's EPG, and on
     * each pass it recomputes epgOffset and the secondary progress bar from epgList entry 0.
     */
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgList != null && !epgList.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    if (epgList.get(0).endTime.equalsIgnoreCase(epgTimeParser.format(calendar.getTime()))) {
                        // current program has ended, reload the short epg of the playing channel
                        Log.d("NormalExoTvAPlayerct", "run: update please...");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            loadShortEpg(url, currentChannel);
                        } else {
                            String url = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            loadShortEpgLegacy(url, currentChannel);
                        }
                    }
                    // Uses whatever epgList holds right now; the refetch above completes
                    // asynchronously, so new listings only count on a later pass.
                    if (!epgList.isEmpty()) {
                        startTimeText = String.valueOf(epgList.get(0).startTime);
                        nowTimeText = epgTimeParser.format(calendar.getTime());
                        endTimeText = String.valueOf(epgList.get(0).endTime);
                        if (!startTimeText.isEmpty() && !nowTimeText.isEmpty() && !endTimeText.isEmpty()) {
                            Date startDate = epgTimeParser.parse(startTimeText);
                            Date nowDate = epgTimeParser.parse(nowTimeText);
                            Date endDate = epgTimeParser.parse(endTimeText);
                            int progress;
                            if ((startTimeText.contains("PM") || startTimeText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                                // program started before midnight and now is after midnight
                                long diff = startDate.getTime() - nowDate.getTime();
                                int hours = (int) (diff / 3600000L);
                                int minutes = (int) (diff / 60000L) % 60;
                                long seconds = (int) (diff / 1000L) % 60;
                                String remaining = hours + ":" + minutes + ":" + seconds;
                                long duration = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                                long diff2 = endDate.getTime() - startDate.getTime();
                                hours = (int) (diff2 / 3600000L);
                                minutes = (int) (diff2 / 60000L) % 60;
                                seconds = (int) (diff2 / 1000L) % 60;
                                long remaining2 = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L) * 1000L;
                                epgOffset = remaining2;
                                progress = progressCalc.progressPercent(duration * 1000L, remaining2);
                            } else {
                                // Normal case, e.g. start 20:00, now 20:30, end 21:00: elapsed is
                                // 30 minutes, so duration is 1800 s, and the slot length
                                // remaining2 is 3600 s × 1000 = 3,600,000 ms; progressPercent
                                // receives 1,800,000 and 3,600,000.
                                long diff = nowDate.getTime() - startDate.getTime();
                                int hours = (int) (diff / 3600000L);
                                int minutes = (int) (diff / 60000L) % 60;
                                long seconds = (int) (diff / 1000L) % 60;
                                String remaining = hours + ":" + minutes + ":" + seconds;
                                long duration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                long diff2 = endDate.getTime() - startDate.getTime();
                                hours = (int) (diff2 / 3600000L);
                                minutes = (int) (diff2 / 60000L) % 60;
                                seconds = (int) (diff2 / 1000L) % 60;
                                long remaining2 = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000L;
                                // An end before the start, e.g. 23:00 to 01:00, gives a slot
                                // length of −22 h; the slot is then measured as (24:00 − 23:00) +
                                // (01:00 − 00:00) = 2 h, or 7,200,000 ms.
                                if (remaining2 < 0) {
                                    // epg slot crosses midnight
                                    Date endOfDay = epgTimeParser.parse("24:00");
                                    Date today = epgTimeParser.parse("00:00");
                                    long diff12 = endOfDay.getTime() - startDate.getTime();
                                    long diff3 = endDate.getTime() - today.getTime() + diff12;
                                    epgOffset = diff3;
                                    progress = progressCalc.progressPercent(duration * 1000L, diff3);
                                } else {
                                    epgOffset = remaining2;
                                    progress = progressCalc.progressPercent(duration * 1000L, remaining2);
                                }
                            }
                            // Only the secondary bar is changed here; the main bar is set by the
                            // EPG loaders.
                            progressBar2.setProgress(progress);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posting sits outside the try, so an exception on one pass does not end the loop.
            if (!destroyed) {
                Handler handler = new Handler();
                handler.postDelayed(epgRefreshRunnable, 8000);
            }
        }
    };

    /**
     * Replaces channels with the Favourite table sorted by each row's index and reloads
     * MediaLists.channelNames from the same table, then resets the selection to the first row.
     * searchResults is not touched here.
     */
    public final void loadFavourites() {
        try {
            channels.clear();
            MediaLists.channelNames.clear();
            String categoryKey = AppConfig2.serverPass + "_Favourite";
            channels.addAll(favouriteDb.getChannels(categoryKey));
            MediaLists.channelNames.addAll(favouriteDb.getChannelNames(categoryKey));

            // sort the channels using the sort order...
            Collections.sort(channels, (o1, o2) -> o1.index - o2.index);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadFavourites but for the History table, kept in stored order with no sort and without
     * touching MediaLists.channelNames.
     */
    public final void loadHistory() {
        try {
            channels.clear();
            String categoryKey = AppConfig2.serverPass + "_History";
            channels.addAll(favouriteDb.getChannels(categoryKey));
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the short EPG for the playing channel and fills the fullscreen panel: current and
     * next titles and time ranges, the summary and description lines, and both progress bars. The
     * fields are nulled before the request, so an empty reply leaves blank text rather than the
     * previous channel's. The response arrives later on the main thread, after the synchronized
     * method has returned, so the lock covers only building the request.
     */
    public final synchronized void loadShortEpg(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            // The queue is created on first use and reused by all four loaders.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            currentProgramInfo = null;
            currentProgramDesc = null;
            currentProgramDate = null;
            currentProgramRange = null;
            nextProgramDate = null;
            nextProgramRange = null;

            currentEpgTitle = "";
            Request<String> jsonObjectRequest = new StringRequest(Request.Method.GET, url, response -> {
                String alldata = response;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JSONObject jsonObject = new JSONObject(alldata);
                        JSONArray eSportsArray = jsonObject.getJSONArray("epg_listings");
                        epgList.clear();
                        for (int i = 0; i < eSportsArray.length(); i++) {
                            // Non-null listings at indexes 0 and 1 are kept; the loop breaks at
                            // the first non-null listing past index 1, and a null at index 0 or 1
                            // just leaves that slot out.
                            Program item = Program.parseProgramZoned(eSportsArray.getJSONObject(i), serverZone, deviceZone, epgCalendar, timeFormatter, todayDate, dateFormatter);
                            if (item != null) {
                                if (i <= 1) {
                                    epgList.add(item);
                                    if (i == 0) {
                                        currentProgramInfo = item.startTime + " - " + item.endTime + "     " + item.title;
                                        currentProgramDesc = item.description;
                                        currentProgramDate = item.title;
                                        currentProgramRange = item.startTime + " - " + item.endTime;
                                        updateSeekBarFromEpg(item);
                                    }
                                    if (i == 1) {
                                        nextProgramDate = item.title;
                                        nextProgramRange = item.startTime + " - " + item.endTime;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        // Notifies whichever adapter onCreate attached, using the same TV test.
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            epgAdapterTablet.notifyDataSetChanged();
                        } else {
                            epgAdapter.notifyDataSetChanged();
                        }

                        epgListView.invalidate();

                        if (channelFullProgramView != null && currentProgramTimeView != null && currentProgramDate != null && currentProgramRange != null) {
                            channelFullProgramView.setText(currentProgramDate);
                            currentProgramTimeView.setText(currentProgramRange);
                            currentEpgTitle = currentProgramDate;
                        } else {
                            currentEpgTitle = currentProgramDate;
                            channelFullProgramView.setText("");
                            currentProgramTimeView.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            if (progressBar2 != null) {
                                progressBar2.setProgress(0);
                            }
                        }
                        if (nextProgramView != null && nextProgramTimeView != null && nextProgramDate != null && nextProgramRange != null) {
                            nextProgramView.setText(nextProgramDate);
                            nextProgramTimeView.setText(nextProgramRange);
                        } else {
                            nextProgramView.setText("");
                            nextProgramTimeView.setText("");
                        }

                        if (programTitleView != null && currentProgramInfo != null) {
                            programTitleView.setText(currentProgramInfo);
                        } else {
                            programTitleView.setText("");
                        }
                        if (descView != null && currentProgramDesc != null) {
                            descView.setText(currentProgramDesc);
                        } else {
                            descView.setText("");
                        }

                        try {
                            if (channel != null) {
                                if (channelAdapter != null) {
                                    // The current title is stored in the channel object's extra
                                    // field, only while a channel adapter exists.
                                    channel.extra = currentEpgTitle;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
            });
            // 4000 ms timeout, zero retries and backoff multiplier 1: a slow server fails after
            // one attempt, and the error is only logged.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    1f
            ));

            jsonObjectRequest.setShouldCache(false);

            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the short EPG for the channel under focus in the list rather than the one playing.
     * It fills only the summary line, description, main progress bar and channel.extra, and calls
     * updateSeekBarWithChannel, which also stores the progress in channel.order. An empty
     * epg_listings array clears those views and sets extra to an empty string.
     */
    public final synchronized void loadShortEpgChecked(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            firstEpgInfo = null;
            firstEpgDesc = null;
            currentEpgTitle = "";
            Request<String> jsonObjectRequest = new StringRequest(Request.Method.GET, url, response -> {
                String alldata = response;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JSONObject jsonObject = new JSONObject(alldata);
                        JSONArray eSportsArray = jsonObject.getJSONArray("epg_listings");
                        epgList.clear();
                        if (eSportsArray.length() == 0) {
                            currentEpgTitle = "";
                            programTitleView.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            descView.setText("");
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                epgAdapterTablet.notifyDataSetChanged();
                            } else {
                                epgAdapter.notifyDataSetChanged();
                            }
                            epgListView.invalidate();

                            channel.extra = "";

                        } else {
                            // Looks at indexes 0 and 1 only, whether or not those entries parse.
                            for (int i = 0; i < eSportsArray.length() && i <= 1; i++) {
                                Program item = Program.parseProgramZoned(eSportsArray.getJSONObject(i), serverZone, deviceZone, epgCalendar, timeFormatter, todayDate, dateFormatter);
                                if (item != null) {
                                    epgList.add(item);
                                    if (i == 0) {
                                        firstEpgInfo = item.startTime + " - " + item.endTime + "     " + item.title;
                                        firstEpgDesc = item.description;
                                        currentEpgTitle = item.title;
                                        updateSeekBarWithChannel(item, channel);
                                    }
                                }
                            }

                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                epgAdapterTablet.notifyDataSetChanged();
                            } else {
                                epgAdapter.notifyDataSetChanged();
                            }
                            epgListView.invalidate();

                            // The title is kept only if programTitleView exists and a first
                            // listing parsed; otherwise currentEpgTitle is blanked and the main
                            // bar reset.
                            if (programTitleView != null && firstEpgInfo != null) {
                                programTitleView.setText(firstEpgInfo);
                            } else {
                                currentEpgTitle = "";
                                programTitleView.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                            }
                            if (descView != null && firstEpgDesc != null) {
                                descView.setText(firstEpgDesc);
                            } else {
                                descView.setText("");
                            }
                            try {
                                if (channel != null) {
                                    if (channelAdapter != null) {
                                        channel.extra = currentEpgTitle;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    1f
            ));

            jsonObjectRequest.setShouldCache(false);

            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 counterpart of loadShortEpg with the same view updates, but listings are parsed
     * by Program.parseProgram with the HH:mm epgParser, and the response is handled without an SDK
     * check.
     */
    public final synchronized void loadShortEpgLegacy(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            currentProgramInfo = null;
            currentProgramDesc = null;
            currentProgramDate = null;
            currentProgramRange = null;
            nextProgramDate = null;
            nextProgramRange = null;
            currentEpgTitle = "";
            Request<String> jsonObjectRequest = new StringRequest(Request.Method.GET, url, response -> {
                String alldata = response;
                try {
                    JSONObject jsonObject = new JSONObject(alldata);
                    JSONArray eSportsArray = jsonObject.getJSONArray("epg_listings");
                    epgList.clear();
                    for (int i = 0; i < eSportsArray.length(); i++) {
                        Program item = Program.parseProgram(eSportsArray.getJSONObject(i), epgParser);
                        if (item != null) {
                            if (i <= 1) {
                                epgList.add(item);
                                if (i == 0) {
                                    currentProgramInfo = item.startTime + " - " + item.endTime + "     " + item.title;
                                    currentProgramDesc = item.description;
                                    currentProgramDate = item.title;
                                    currentProgramRange = item.startTime + " - " + item.endTime;
                                    updateSeekBarFromEpg(item);
                                }
                                if (i == 1) {
                                    nextProgramDate = item.title;
                                    nextProgramRange = item.startTime + " - " + item.endTime;
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        epgAdapterTablet.notifyDataSetChanged();
                    } else {
                        epgAdapter.notifyDataSetChanged();
                    }
                    epgListView.invalidate();

                    if (channelFullProgramView != null && currentProgramTimeView != null && currentProgramDate != null && currentProgramRange != null) {
                        channelFullProgramView.setText(currentProgramDate);
                        currentProgramTimeView.setText(currentProgramRange);
                        currentEpgTitle = currentProgramDate;
                    } else {
                        currentEpgTitle = currentProgramDate;
                        channelFullProgramView.setText("");
                        currentProgramTimeView.setText("");
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        if (progressBar2 != null) {
                            progressBar2.setProgress(0);
                        }
                    }
                    if (nextProgramView != null && nextProgramTimeView != null && nextProgramDate != null && nextProgramRange != null) {
                        nextProgramView.setText(nextProgramDate);
                        nextProgramTimeView.setText(nextProgramRange);
                    } else {
                        nextProgramView.setText("");
                        nextProgramTimeView.setText("");
                    }

                    if (programTitleView != null && currentProgramInfo != null) {
                        programTitleView.setText(currentProgramInfo);
                    } else {
                        programTitleView.setText("");
                    }
                    if (descView != null && currentProgramDesc != null) {
                        descView.setText(currentProgramDesc);
                    } else {
                        descView.setText("");
                    }

                    try {
                        if (channel != null) {
                            if (channelAdapter != null) {
                                channel.extra = currentEpgTitle;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    1f
            ));

            jsonObjectRequest.setShouldCache(false);

            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 counterpart of loadShortEpgChecked, parsing with epgParser; same empty-list
     * handling and the same two-entry limit.
     */
    public final synchronized void loadShortEpgLegacyChecked(String url, LiveChannel channel) {
        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            firstEpgInfo = null;
            firstEpgDesc = null;
            currentEpgTitle = "";
            Request<String> jsonObjectRequest = new StringRequest(Request.Method.GET, url, response -> {
                String alldata = response;
                try {
                    JSONObject jsonObject = new JSONObject(alldata);
                    JSONArray eSportsArray = jsonObject.getJSONArray("epg_listings");
                    epgList.clear();
                    if (eSportsArray.length() == 0) {
                        currentEpgTitle = "";
                        programTitleView.setText("");
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        descView.setText("");
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            epgAdapterTablet.notifyDataSetChanged();
                        } else {
                            epgAdapter.notifyDataSetChanged();
                        }
                        epgListView.invalidate();

                        channel.extra = "";
                    } else {
                        for (int i = 0; i < eSportsArray.length() && i <= 1; i++) {
                            Program item = Program.parseProgram(eSportsArray.getJSONObject(i), epgParser);
                            if (item != null) {
                                epgList.add(item);
                                if (i == 0) {
                                    firstEpgInfo = item.startTime + " - " + item.endTime + "     " + item.title;
                                    firstEpgDesc = item.description;
                                    currentEpgTitle = item.title;
                                    updateSeekBarWithChannel(item, channel);
                                }
                            }
                        }
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            epgAdapterTablet.notifyDataSetChanged();
                        } else {
                            epgAdapter.notifyDataSetChanged();
                        }
                        epgListView.invalidate();

                        if (programTitleView != null && firstEpgInfo != null) {
                            programTitleView.setText(firstEpgInfo);
                        } else {
                            currentEpgTitle = "";
                            programTitleView.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                        }
                        if (descView != null && firstEpgDesc != null) {
                            descView.setText(firstEpgDesc);
                        } else {
                            descView.setText("");
                        }
                        try {
                            if (channel != null) {
                                if (channelAdapter != null) {
                                    channel.extra = currentEpgTitle;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    4000,
                    0,
                    1f
            ));

            jsonObjectRequest.setShouldCache(false);

            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads MediaLists.channelNames from the Favourite table, then redraws the channel list only
     * when answer is yes in any letter case; any other answer only refreshes the names.
     */
    public final void onFavouriteChanged(String answer) {
        try {
            if (favouriteDb != null) {
                String categoryKey = AppConfig2.serverPass + "_Favourite";
                MediaLists.channelNames.clear();
                MediaLists.channelNames.addAll(favouriteDb.getChannelNames(categoryKey));
            }
            if (answer.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in a fixed order: layout by device type, window flags, views and player
     * listeners, clock, time zones, the category and channel lists, then the restore of the last
     * watched channel. initCategoryAndChannelLists must run before the restore block because it
     * creates playbackStore and favouriteDb. With no saved category it ends in resetChannelList; a
     * saved category with a missing name or channel returns right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV test chooses the layout here, and the same test later chooses the EPG adapter,
        // the search layout and the windowed video size, so all of them stay consistent.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_box_ijk_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_tv_box_ijk_normal_tv_player);
        }

        // Both branches keep the screen on and set FLAG_FULLSCREEN; tablets also hide the action
        // bar and the system bars.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // hide status bar and set fullscreen mode
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background loads asynchronously; until it arrives, or if it fails, the top
            // layout shows the plain settings colour.
            Glide.with(this)
                    .load(R.drawable.live_tv_back)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("NormalExoTvAPlayerct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("NormalExoTvAPlayerct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        epgListView = findViewById(R.id.short_epg);
        // Uses the metrics measured just above rather than displayMetrics; both come from the
        // default display.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            epgAdapterTablet = new ShortEpgTvAdapter(epgList, this);
            epgListView.setAdapter(epgAdapterTablet);
        } else {
            epgAdapter = new ShortEpgAdapter(epgList, this);
            epgListView.setAdapter(epgAdapter);
        }
        // Kept out of focus so D-pad moves between the category and channel lists and never lands
        // on the EPG list.
        epgListView.setFocusable(false);
        playingSampleImg = findViewById(R.id.playing_sample_img);
        epgSampleImg = findViewById(R.id.epg_sample_img);

        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            // Both buttons start invisible; TvBoxIjkNormalShowControlsTask is run 1.3 seconds
            // later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            Handler showHandler = new Handler();
            showHandler.postDelayed(new TvBoxIjkNormalShowControlsTask(this), 1300);
            searchButton.setOnClickListener(new TvBoxIjkNormalClickListener(this));

            String categoryKey = AppConfig2.serverPass + "_Favourite";
            if (currentChannel != null && favouriteDb != null) {
                if (favouriteDb.getChannelNames(categoryKey).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            // The favourite listener receives the Favourite table key built above.
            favouriteButton.setOnClickListener(new TvBoxIjkNormalFavouriteClickListener(this, categoryKey));

        } catch (Exception e) {
            e.printStackTrace();
        }
        programTitleView = findViewById(R.id.viewing_channel_program);
        descView = findViewById(R.id.viewing_channel_desc);
        channelNameView = findViewById(R.id.viewing_channel_text);
        channelsCountView = findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);

        channelLogoView = findViewById(R.id.channel_full_logo);
        channelFullNameView = findViewById(R.id.channel_full_name);
        channelFullProgramView = findViewById(R.id.channel_full_program);

        categoryNameView = findViewById(R.id.channels_category);

        currentProgramTimeView = findViewById(R.id.current_program_date_time);
        nextProgramView = findViewById(R.id.channel_next_full_program);
        nextProgramTimeView = findViewById(R.id.next_program_date_time);
        progressBar = findViewById(R.id.progressBar);
        // Both bars use a range of 0 to 100; the EPG code writes progressPercent results into
        // them.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        progressCalc = new TimeFormatter();
        forwardSeconds = 0;
        backwardSeconds = 0;
        forwardPending = false;
        backwardPending = false;

        secForwardView = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipSelection = false;
            resumeFlag = false;
            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;

            favouriteMode = false;
            firstCategorySelected = false;

            onFavouriteChanged("no");
            // The video view starts unfocusable so the lists own D-pad focus until enterFullscreen
            // hands focus to the video.
            videoView = findViewById(R.id.video_window);
            videoView.clearFocus();
            videoView.setFocusable(false);

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionView != null) {
                            // Shows the stream's pixel size, e.g. "1920 x 1080", once the player
                            // is prepared.
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }

                        try {
                            String advanceResolution = StalkerProtocol.resolutionName(mp.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                advanceResolution = advanceResolution + "  HEVC";
                            }
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Installed on each prepared player. Rendering start, buffering end and code
                    // 10002 hide the loading container and cancel any queued reload. Buffering
                    // start queues reloadRunnable for 20 seconds, so a stall longer than that
                    // restarts the current channel, while buffering that ends in time cancels it.
                    // Returning false does not consume the event.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case 10002:
                                    // View changes and the shared reload handler are run through
                                    // runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoContainer != null) {
                                                videoContainer.setVisibility(View.GONE);
                                            }
                                            handler.removeCallbacks(reloadRunnable);
                                        }
                                    });
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(reloadRunnable, 20000);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }
            });

            // On a player error: flags errorOccurred, queues a replay of the current channel after
            // 4 seconds, shows the info panel for 2 seconds if it was hidden, and hides the system
            // UI again after 3 seconds.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    errorOccurred = true;
                    handler.postDelayed(reloadRunnable, 4000);
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onInfoTimeout();
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi((Activity) TvBoxIjkNormalTvPlayerActivity.this);
                                }
                            }, 3000);

                        }
                    });
                    return false;
                }
            });

            // A stream that ends without an error is restarted 200 ms later; after an error the
            // error listener's reload is already queued, so none is added here.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + errorOccurred);
                    if (!errorOccurred) {
                        handler.postDelayed(reloadRunnable, 200);
                    }
                }
            });

            // Tapping the video toggles between fullscreen and the windowed layout.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            samplePlaceholderImg = findViewById(R.id.sample_img);
            resolutionView = findViewById(R.id.channel_resolution);
            videoContainer = findViewById(R.id.video_view_rl);

            rearrangeInfoLayout = findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {
                clockView = findViewById(R.id.vod_date_time);

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                clockView.setText(sdf.format(calendar.getTime()));
                Handler handler = new Handler();
                handler.postDelayed(clockRunnable, 20000); // 20 seconds delay for the first call
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);

            // java.time classes are available only from API 26, so on older devices the zones and
            // formatters stay null and only the legacy EPG loaders run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.serverZone = ZoneId.of(AppConfig2.timeZone);
                this.deviceZone = ZoneId.of(TimeZone.getDefault().getID()); // Get the current device's time zone

                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("NormalExoTvAPlayerct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + deviceZone);
            }

            Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            resetChannelList();
            Handler refreshHandler = new Handler();
            // First EPG refresh pass after 3 seconds; the runnable then repeats every 8 seconds on
            // its own.
            refreshHandler.postDelayed(epgRefreshRunnable, 3000);

            initCategoryAndChannelLists();

            String prevCat = playbackStore.getCategoryId();
            if (prevCat != null && !prevCat.isEmpty()) {
                Log.d("NormalExoTvAPlayerct", "onCreate: reload...");
                String reloadCat = playbackStore.getCategoryId();
                String reloadCatName = playbackStore.getCategoryName();
                String reloadChannelName = playbackStore.getChannelName();

                if (reloadCat == null || reloadCat.isEmpty() || reloadCatName == null || reloadCatName.isEmpty() || reloadChannelName == null || reloadChannelName.isEmpty()) {
                    return;
                }
                Log.d("NormalExoTvAPlayerct", "onCreate1: " + reloadCat);
                Log.d("NormalExoTvAPlayerct", "onCreate2: " + reloadCatName);
                Log.d("NormalExoTvAPlayerct", "onCreate4: " + reloadChannelName);
                // Favourite is restored through its own path because it is not a regular category
                // table.
                if (reloadCatName.equalsIgnoreCase("Favourite")) {
                    restoreFavouriteChannel(reloadChannelName);
                    return;
                }
                // The saved category is reloaded only when more than two categories are listed;
                // false skips the adapter refresh because a fresh adapter is attached just below.
                if (MediaLists.items.size() > 2) {
                    String prevKey = AppConfig2.serverPass + "_" + reloadCat.replace(" ", "").trim();
                    loadChannels(prevKey, false);
                    currentCategoryName = reloadCat;
                    currentCategoryKey = reloadCatName;
                }

                channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, metrics.densityDpi);
                channelList.setAdapter(channelAdapter);

                // Find current channel and play...
                String loadState;
                if (channels != null) {
                    int channelIndex = -1;
                    // Exact, case-sensitive name match, first match wins; a saved "News HD"
                    // matches only a row named exactly that.
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(reloadChannelName)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        Log.d("NormalExoTvAPlayerct", "onCreate channel index: " + channelIndex);
                        currentChannelIndex = channelIndex;
                        categoryNameView.setText("" + reloadCatName);
                        try {
                            currentChannelNumber = channelIndex + 1;
                            channelCount = channels.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // falls back to the default category position when not found
                        int categoryIndex = 2;
                        for (int i = 0; i < MediaLists.items.size(); i++) {
                            if (MediaLists.items.get(i).categoryName.equals(currentCategoryKey)) {
                                categoryIndex = i;
                                break;
                            }
                        }
                        Log.d("NormalExoTvAPlayerct", "onCreate: cat index: " + categoryIndex);
                        if (categoryIndex != -1) {
                            categoryList.setSelectedPosition(categoryIndex);
                        }

                        LiveChannel ch = channels.get(channelIndex);
                        if (ch != null) {
                            channelList.setSelectedPosition(channelIndex);
                            // Fullscreen is entered before playback starts so the restored channel
                            // opens full screen.
                            enterFullscreen();
                            playChannel(ch);
                            return;
                        }
                        loadState = "Fresh Load: 1";
                    } else {
                        loadState = "Fresh Load: 2";
                    }
                } else {
                    loadState = "Fresh Load: 3";
                }
                Log.d("NormalExoTvAPlayerct", loadState);
            } else {
                Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            }
            // Reached when nothing was saved or the saved channel was not found; shows the default
            // category instead.
            resetChannelList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the three stores, rebuilds the visible and hidden category lists, and wires the
     * click, long-click, focus and key listeners on both lists. It clears MediaLists.items and
     * channels first, so calling it again discards the lists currently shown.
     */
    public final void initCategoryAndChannelLists() {
        try {
            playbackStore = new RecentChannelStore(this); // For recent save/restore
            categoryDb = new CategoryDatabase2(this);
            favouriteDb = new ChannelDatabase(this);

            // Load all categories
            categoryNames.clear();
            hiddenCategories.clear();
            MediaLists.items.clear();
            channels.clear();

            currentCategory = "";

            Vector<String> cats = new PlayerCategoryDatabase(this).getTvCategories("catptable");
            if (!cats.isEmpty()) {
                for (String catName : cats) {
                    // Only names stored for the current server count, with the serverPass prefix
                    // stripped; serverPass + "Kids" becomes "Kids".
                    if (catName.startsWith(AppConfig2.serverPass)) {
                        String catNamePure = catName.substring(AppConfig2.serverPass.length());
                        categoryNames.add(catNamePure);
                    }
                }
            }

            // Initiate lists...
            categoryList = findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);
            channelList = findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            // Category long click listener....
            ItemClickSupport.get(categoryList).itemLongClickListener = (recyclerView, position, v) -> {

                // Switch to edit mode...
                Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                // A long press on a category turns on rearrange mode for the category list; a
                // later click or Back ends it and saves.
                enableCategoryEdit();

                return true;
            };

            // A click while rearranging ends edit mode and saves the order. Otherwise, outside
            // fullscreen, it loads the clicked category at once, with the same dispatch as
            // categoryClickRunnable but without the debounce and without changing historyMode.
            ItemClickSupport.get(categoryList).itemClickListener = (recyclerView, position, v) -> {
                if (categoryList.isReArrangeMode()) {
                    disableCategoryEdit();
                } else {
                    try {
                        if (!fullscreen) {
                            // Update category name
                            if (v != null) {
                                TextView textView = v.findViewById(R.id.cat_name);
                                if (textView != null && categoryNameView != null) {
                                    categoryNameView.setText("" + textView.getText().toString());
                                    currentCategory = textView.getText().toString();
                                }
                            }

                            channels.clear();
                            CategoryNode selected = MediaLists.findItemByName(currentCategory);
                            currentCategoryName = selected.categoryId;
                            currentCategoryKey = selected.categoryName;
                            if (currentCategoryKey != null) {
                                if (currentCategoryKey.equals("Favourite")) {
                                    favouriteMode = true;
                                    loadFavourites();
                                } else if (selected.categoryName.equals("History")) {
                                    favouriteMode = false;
                                    loadHistory();
                                } else {
                                    favouriteMode = false;
                                    Log.d("NormalExoTvAPlayerct", "run: else called...");

                                    // Lock the adult categories..
                                    if (selected.categoryName.toLowerCase().contains("adults") || selected.categoryName.toLowerCase().contains("adult") || selected.categoryName.toLowerCase().contains("top xxx")) {
                                        showPinDialog(selected);
                                    } else {
                                        String categoryKey = AppConfig2.serverPass + "_" + selected.categoryId.replace(" ", "").trim();
                                        loadChannels(categoryKey, true);
                                    }
                                }
                            }

                            try {
                                if (!channels.isEmpty()) {
                                    LiveChannel firstChannel = channels.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                channelCount = channels.size();
                                if (channelsCountView != null) {
                                    channelsCountView.setText("(" + 1 + " / " + channelCount + ")");
                                }
                            } catch (Exception ee2) {
                                ee2.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Focus only updates the category label at once; loading waits for
            // categoryClickRunnable. A visible placeholder means a debounce loop is already
            // polling, so only the touch time is refreshed; otherwise a new loop starts and the
            // placeholder is shown.
            ItemClickSupport.get(categoryList).itemFocusListener = (recyclerView, position, v, hasFocus) -> {
                if (hasFocus) {
                    try {
                        Log.d("NormalExoTvAPlayerct", "categoryItemSelected: " + position);
                        TextView textView = v.findViewById(R.id.cat_name);
                        if (textView != null && categoryNameView != null) {
                            categoryNameView.setText("" + textView.getText().toString());
                            currentCategory = textView.getText().toString();
                        }

                        if (firstCategorySelected) {
                            // Load the category channels after the selection settles
                            if (samplePlaceholderImg.getVisibility() == View.VISIBLE) {
                                categoryTouchTime = SystemClock.uptimeMillis();
                            } else {
                                channelSwitchDone = false;
                                Handler handler = new Handler();
                                handler.postDelayed(categoryClickRunnable, 100);
                                categoryTouchTime = SystemClock.uptimeMillis();
                                samplePlaceholderImg.setVisibility(View.VISIBLE);
                            }
                        }

                        firstCategorySelected = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Channel long click listener....
            ItemClickSupport.get(channelList).itemLongClickListener = (recyclerView, position, v) -> {

                // Switch to edit mode...
                Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                enableChannelEdit();

                return true;
            };

            // In rearrange mode a click ends editing and saves the order; in fullscreen a click
            // returns to the windowed view. Otherwise a click on the channel already playing goes
            // fullscreen, or restarts it if stopped, and any other channel is played.
            ItemClickSupport.get(channelList).itemClickListener = (recyclerView, position, v) -> {
                if (channelList.isReArrangeMode()) {
                    disableChannelEdit();
                } else {
                    // play channel
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                        } else {
                            LiveChannel selectedChannel = channels.get(position);
                            currentChannelIndex = position;
                            // "Same channel" means a matching num ignoring case with the current
                            // name containing the clicked name, or equal names ignoring case; &&
                            // binds tighter than ||, so the name-only test stands on its own.
                            if (selectedChannel != null && currentChannel != null && (currentChannel.num != null && currentChannel.num.equalsIgnoreCase(selectedChannel.num) && currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(selectedChannel.name))) {
                                if (videoView.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    videoView.start();
                                }
                            } else {
                                playChannel(channels.get(position));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // update channel name (focus listener)
            ItemClickSupport.get(channelList).itemFocusListener = (recyclerView, position, v, hasFocus) -> {
                if (hasFocus) {
                    try {
                        LiveChannel liveChannel = channels.get(position);
                        try {
                            currentChannelNumber = position + 1;
                            if (channelsCountView != null) {
                                channelsCountView.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        channelNameView.setText(liveChannel.num + ". " + liveChannel.name);

                        if (epgSampleImg.getVisibility() == View.VISIBLE) {
                            epgTouchTime = SystemClock.uptimeMillis();
                        } else {
                            epgShown = false;
                            Handler handler = new Handler();
                            handler.postDelayed(channelSampleRunnable, 100);
                            epgTouchTime = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // set category data...
            Vector<CategoryNode> items = categoryDb.getCategories(AppConfig2.serverPass);
            for (CategoryNode item : items) {
                if (item != null && categoryNames.contains(item.categoryName)) {
                    hiddenCategories.add(item);
                } else {
                    MediaLists.items.add(item);
                }
            }
            Collections.sort(MediaLists.items, (o1, o2) -> o1.position - o2.position);
            categoryAdapter = new CategoryRecyclerAdapter(this, MediaLists.items, uiModeManager, displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);
            categoryList.requestFocus();
            // Position 2 is the default selection, the same index resetChannelList loads.
            categoryList.setSelectedPosition(2);

            try {
                // D-pad right on the category list makes the search and favourite buttons
                // unfocusable for 500 ms so focus moves into the channel list at its first row
                // rather than onto a button. Returning false leaves the key to the grid's own
                // handling.
                categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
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
                                channelList.setSelectedPosition(0);
                                channelList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return false;
                    }
                });

                searchButton.setNextFocusLeftId(R.id.live_tv_channels_list_view);
                searchButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
                favouriteButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
            } catch (Exception ee4) {
                ee4.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the third category (index 2) when it exists, attaches a fresh adapter and keeps the
     * channel list invisible for 1.5 seconds. loadChannels also stores that category's rows in
     * searchResults, so when the category has channels its first one starts playing here.
     */
    public final void resetChannelList() {
        try {
            if (MediaLists.items.size() > 2) {
                String categoryKey = AppConfig2.serverPass + "_" + MediaLists.items.get(2).categoryId.replace(" ", "").trim();
                loadChannels(categoryKey, false);
                currentCategoryName = MediaLists.items.get(2).categoryId;
                currentCategoryKey = MediaLists.items.get(2).categoryName;
            }

            Handler channelListHandler = new Handler();
            channelListHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);

            try {
                // on first loading show the channel text with list
                if (channels != null && !channels.isEmpty()) {
                    channelCount = channels.size();
                    if (channelsCountView != null) {
                        channelsCountView.setText("(" + 1 + " / " + channelCount + ")");
                    }

                    channelNameView.setText(channels.get(0).num + ". " + channels.get(0).name);
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }

            if (searchResults != null && !searchResults.isEmpty()) {
                currentChannelIndex = 0;
                LiveChannel selectedChannel = searchResults.get(0);
                playChannel(selectedChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens a saved channel from the Favourite table: selects category position 0, attaches a
     * new adapter, finds the channel by exact name, enters fullscreen and plays it. An empty table
     * or a missing name falls back to resetChannelList. The id "0" stored here is what playChannel
     * saves back for Favourite.
     */
    public final void restoreFavouriteChannel(String reloadChannelName) {
        try {
            favouriteMode = true;
            currentCategoryName = "0";
            currentCategoryKey = "Favourite";

            // Update category name
            categoryNameView.setText("Favourite");

            if (favouriteDb != null) {
                channels.clear();
                MediaLists.channelNames.clear();
                String categoryKey = AppConfig2.serverPass + "_Favourite";
                channels.addAll(favouriteDb.getChannels(categoryKey));
                MediaLists.channelNames.addAll(favouriteDb.getChannelNames(categoryKey));

                // sort the channels using the sort order...
                Collections.sort(channels, (o1, o2) -> o1.index - o2.index);
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = new LiveChannelAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    // Find current channel and play...
                    int channelIndex = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(reloadChannelName)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        currentChannelIndex = channelIndex;
                        categoryList.setSelectedPosition(0);
                        LiveChannel ch = channels.get(channelIndex);
                        if (ch != null) {
                            channelList.setSelectedPosition(channelIndex);
                            enterFullscreen();
                            playChannel(ch);
                            try {
                                currentChannelNumber = channelIndex + 1;
                                channelCount = channels.size();
                                if (channelsCountView != null) {
                                    channelsCountView.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 1");
                    } else {
                        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                }

            } else {
                Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 5");
            }
            resetChannelList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel and records it. pendingStreamUrl is set before the redirect lookup thread
     * starts, so only the latest request reaches playUrl. It then sets currentChannel, debounces
     * the EPG fetch through playingSampleRunnable, adds the channel to History if its name is not
     * there, updates the favourite button text and logo, and enters fullscreen if
     * pendingFullscreen asked for it.
     */
    public void playChannel(LiveChannel liveChannel) {
        if (liveChannel == null) {
            pendingFullscreen = false;
            return;
        }

        if (progressBar2 != null) {
            progressBar2.setProgress(0);
        }

        errorOccurred = false;
        // Drops a retry queued by the error, completion or buffering paths so it does not restart
        // playback right after this switch.
        handler.removeCallbacks(reloadRunnable);

        String chName = liveChannel.name;
        try {
            // Channels from categories whose display name contains adult, xxx, porn or 18+ are not
            // saved as the recent channel, so the start-up restore does not reopen them.
            if (playbackStore != null && currentCategoryName != null && currentCategoryKey != null && chName != null
                    && !currentCategoryKey.toLowerCase().contains("adult") && !currentCategoryKey.toLowerCase().contains("xxx")
                    && !currentCategoryKey.toLowerCase().contains("porn") && !currentCategoryKey.contains("18+")) {

                Log.d("NormalExoTvAPlayerct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryName + " " + currentCategoryKey + " " + chName);
                playbackStore.saveRecentChannel(currentCategoryName, currentCategoryKey, chName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String streamId = liveChannel.streamId;
        // Path is serverHost, username, password and streamId joined by slashes; this exact string
        // is also the value RedirectResolveTask compares against.
        String correctUrl = AppConfig2.serverHost + "/" + username + "/" + password + "/" + streamId;
        pendingStreamUrl = correctUrl;
        Thread streamLinkThread = new Thread(new RedirectResolveTask(this, correctUrl));
        streamLinkThread.start();
        Log.d("Bala", "ijkVideoView Actually Starts ");

        currentChannel = liveChannel;
        try {
            if (playingSampleImg.getVisibility() == View.VISIBLE) {
                playingTouchTime = SystemClock.uptimeMillis();
            } else {
                playingShown = false;
                Handler handler = new Handler();
                handler.postDelayed(playingSampleRunnable, 100);
                playingTouchTime = SystemClock.uptimeMillis();
                playingSampleImg.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        try {
            String categoryKey = AppConfig2.serverPass + "_History";
            // History skips adult and top xxx categories but accepts a null category key; the name
            // check keeps one row per channel name.
            if (currentChannel != null && favouriteDb != null && (currentCategoryKey == null
                    || (!currentCategoryKey.toLowerCase().contains("adult") && !currentCategoryKey.toLowerCase().contains("top xxx")))) {
                if (!favouriteDb.getChannelNames(categoryKey).contains(currentChannel.name)) {
                    favouriteDb.insertChannelCapped(currentChannel, categoryKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String categoryKey = AppConfig2.serverPass + "_Favourite";
            if (currentChannel != null && favouriteDb != null) {
                if (favouriteDb.getChannelNames(categoryKey).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        channelFullNameView.setText(liveChannel.num + ". " + liveChannel.name);

        try {
            // An empty icon URL loads the placeholder directly; a failing URL falls back to the
            // same placeholder.
            if (liveChannel.streamIcon.isEmpty()) {
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogoView);
            } else {
                Glide.with(this).load(liveChannel.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pendingFullscreen) {
            enterFullscreen();
        }
        Log.d("Bala", "at the end of play NewLiveChannels ");

        pendingFullscreen = false;
    }

    /**
     * Case-insensitive substring search over searchResults written into channels; "news" matches
     * "BBC News". searchResults is set only by loadChannels, so the search covers the last
     * category loaded through it. An empty keyword leaves the list unchanged.
     */
    public final void filterChannels(String keyword) {
        try {
            if (keyword.length() != 0) {
                channels.clear();
                for (LiveChannel channel : searchResults) {
                    if (channel.name.toLowerCase().contains(keyword.toLowerCase())) {
                        channels.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the main progress bar from a program's HH:mm start and end and the current time, with
     * the same arithmetic as epgRefreshRunnable, including the midnight-crossing case; in the
     * normal branch it also stores the value in channel.order. Returns at once if either argument
     * is null.
     */
    public final void updateSeekBarWithChannel(Program currentProgram, LiveChannel channel) {
        if (currentProgram == null) return;
        if (channel == null) return;
        try {
            Calendar calendar = Calendar.getInstance();

            startTimeText = String.valueOf(currentProgram.startTime);
            nowTimeText = epgTimeParser.format(calendar.getTime());
            endTimeText = String.valueOf(currentProgram.endTime);
            Date startDate = epgTimeParser.parse(startTimeText);
            Date nowDate = epgTimeParser.parse(nowTimeText);
            Date endDate = epgTimeParser.parse(endTimeText);
            if ((startTimeText.contains("PM") || startTimeText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                // program started before midnight and now is after midnight
                long diff = startDate.getTime() - nowDate.getTime();
                int hours = (int) (diff / 3600000L);
                int minutes = (int) (diff / 60000L) % 60;
                long seconds = (int) (diff / 1000L) % 60;
                String remaining = hours + ":" + minutes + ":" + seconds;
                long duration = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                long diff2 = endDate.getTime() - startDate.getTime();
                hours = (int) (diff2 / 3600000L);
                minutes = (int) (diff2 / 60000L) % 60;
                seconds = (int) (diff2 / 1000L) % 60;
                long remaining2 = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L) * 1000L;

                int progress = progressCalc.progressPercent(duration * 1000L, remaining2);
                progressBar.setProgress(progress);
            } else {
                long diff = nowDate.getTime() - startDate.getTime();
                int hours = (int) (diff / 3600000L);
                int minutes = (int) (diff / 60000L) % 60;
                long seconds = (int) (diff / 1000L) % 60;
                String remaining = hours + ":" + minutes + ":" + seconds;
                long duration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                long diff2 = endDate.getTime() - startDate.getTime();
                hours = (int) (diff2 / 3600000L);
                minutes = (int) (diff2 / 60000L) % 60;
                seconds = (int) (diff2 / 1000L) % 60;
                long remaining2 = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000L;

                int progress;
                if (remaining2 < 0) {
                    // epg slot crosses midnight
                    Date endOfDay = epgTimeParser.parse("24:00");
                    Date today = epgTimeParser.parse("00:00");
                    long diff12 = endOfDay.getTime() - startDate.getTime();
                    long diff3 = endDate.getTime() - today.getTime() + diff12;
                    progress = progressCalc.progressPercent(duration * 1000L, diff3);
                } else {
                    progress = progressCalc.progressPercent(duration * 1000L, remaining2);
                }
                progressBar.setProgress(progress);
                channel.order = progress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one category table into searchResults and a sorted copy into channels; a null result
     * leaves channels as it was. With setFirstItem true it also redraws the list and selects row
     * 0; callers passing false attach a fresh adapter themselves.
     */
    public final void loadChannels(String categoryKey, boolean setFirstItem) {
        try {
            if (favouriteDb != null) {
                searchResults = favouriteDb.getChannels(categoryKey);
                if (searchResults != null) {
                    channels.clear();
                    channels.addAll(searchResults);
                    // sort the channels using the sort order...
                    Collections.sort(channels, (o1, o2) -> o1.index - o2.index);
                    if (setFirstItem) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like updateSeekBarWithChannel but writes both progress bars and takes no channel; the
     * loaders for the playing channel call it for the first listing.
     */
    public final void updateSeekBarFromEpg(Program currentProgram) {
        if (currentProgram == null) return;
        try {
            Calendar calendar = Calendar.getInstance();

            startTimeText = String.valueOf(currentProgram.startTime);
            nowTimeText = epgTimeParser.format(calendar.getTime());
            endTimeText = String.valueOf(currentProgram.endTime);
            Date startDate = epgTimeParser.parse(startTimeText);
            Date nowDate = epgTimeParser.parse(nowTimeText);
            Date endDate = epgTimeParser.parse(endTimeText);
            int progress;
            if ((startTimeText.contains("PM") || startTimeText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                // program started before midnight and now is after midnight
                long diff = startDate.getTime() - nowDate.getTime();
                int hours = (int) (diff / 3600000L);
                int minutes = (int) (diff / 60000L) % 60;
                long seconds = (int) (diff / 1000L) % 60;
                String remaining = hours + ":" + minutes + ":" + seconds;
                long duration = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                long diff2 = endDate.getTime() - startDate.getTime();
                hours = (int) (diff2 / 3600000L);
                minutes = (int) (diff2 / 60000L) % 60;
                seconds = (int) (diff2 / 1000L) % 60;
                long remaining2 = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L) * 1000L;

                progress = progressCalc.progressPercent(duration * 1000L, remaining2);
                progressBar.setProgress(progress);
            } else {
                long diff = nowDate.getTime() - startDate.getTime();
                int hours = (int) (diff / 3600000L);
                int minutes = (int) (diff / 60000L) % 60;
                long seconds = (int) (diff / 1000L) % 60;
                String remaining = hours + ":" + minutes + ":" + seconds;
                long duration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                long diff2 = endDate.getTime() - startDate.getTime();
                hours = (int) (diff2 / 3600000L);
                minutes = (int) (diff2 / 60000L) % 60;
                seconds = (int) (diff2 / 1000L) % 60;
                long remaining2 = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000L;

                if (remaining2 < 0) {
                    // epg slot crosses midnight
                    Date endOfDay = epgTimeParser.parse("24:00");
                    Date today = epgTimeParser.parse("00:00");
                    long diff12 = endOfDay.getTime() - startDate.getTime();
                    long diff3 = endDate.getTime() - today.getTime() + diff12;
                    progress = progressCalc.progressPercent(duration * 1000L, diff3);
                } else {
                    progress = progressCalc.progressPercent(duration * 1000L, remaining2);
                }
                progressBar.setProgress(progress);
            }
            progressBar2.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one position down the list and plays it; at the last position it replays the current
     * channel rather than wrapping. From index -1 the first channel is chosen. In fullscreen it
     * shows the info panel or extends its 5-second timer.
     */
    public void selectNextChannel() {
        try {
            LiveChannel nextChannel;
            if (channels.size() > currentChannelIndex + 1) {
                currentChannelIndex = currentChannelIndex + 1;
                nextChannel = channels.get(currentChannelIndex);
            } else {
                nextChannel = currentChannel;
            }

            playChannel(nextChannel);
            // show channel info...
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler handler = new Handler();
                    handler.postDelayed(hideInfoRunnable, 1000);
                    infoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of selectNextChannel: at index 0 or -1 it replays the current channel instead of
     * wrapping to the end.
     */
    public void selectPreviousChannel() {
        try {
            LiveChannel previousChannel;
            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex = currentChannelIndex - 1;
                previousChannel = channels.get(currentChannelIndex);
            } else {
                previousChannel = currentChannel;
            }

            playChannel(previousChannel);

            // show channel info...
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler handler = new Handler();
                    handler.postDelayed(hideInfoRunnable, 1000);
                    infoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info panel and starts hideInfoRunnable, or only restarts its 5-second countdown
     * when the panel is already visible; the same pattern appears inline in enterFullscreen and
     * the channel-step methods.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                infoShownTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                Handler handler = new Handler();
                handler.postDelayed(hideInfoRunnable, 1000);
                infoShownTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the search dialog with the TV or non-TV layout; OK with empty text shows a toast and
     * keeps the dialog open, otherwise it closes and filters the channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogLayout;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                LayoutInflater inflater = getLayoutInflater();
                dialogLayout = inflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                dialogLayout = inflater.inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchInput = dialogLayout.findViewById(R.id.search_et);
            final Button okButton = dialogLayout.findViewById(R.id.search_ok_button);
            final Button cancelButton = dialogLayout.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchInput != null) {
                        if (searchInput.getText().toString().isEmpty()) {
                            Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    filterChannels(searchInput.getText().toString());
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show(); // show it
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the category list into rearrange mode and shows the hint layout; the new order is saved
     * only when disableCategoryEdit runs.
     */
    public void enableCategoryEdit() {
        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(true);

        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    public void enableChannelEdit() {
        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(true);

        rearrangeInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves rearrange mode and saves the visible and hidden categories in the background.
     */
    public void disableCategoryEdit() {
        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);

        rearrangeInfoLayout.setVisibility(View.GONE);
        new CategoryOrderSaveTask().execute();
    }

    /**
     * Leaves rearrange mode and saves the current category's channel order in the background; the
     * task copies channels and searchResults when it is constructed here on the UI thread.
     */
    public void disableChannelEdit() {
        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);

        rearrangeInfoLayout.setVisibility(View.GONE);
        new ChannelOrderSaveTask().execute();
    }

    // Follows a single redirect of the stream url and returns the final location
    public String getRedirectUrl(String streamUrl) {
        // Opens a network connection, so it runs on the worker thread started by playChannel. Any
        // exception, including a redirect with no Location header, returns the input URL
        // unchanged.
        try {
            URL url = new URL(streamUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int responseCode = connection.getResponseCode();
            Log.v("NormalExoTvAPlayerct", " - Status: " + responseCode);
            String resolvedUrl;
            if (responseCode != 200) {
                switch (responseCode) {
                    case 301:
                    case 302:
                    case 303: {
                        String location = connection.getHeaderField("Location");
                        resolvedUrl = location.startsWith("/") ? url.getProtocol() + "://" + url.getAuthority() + location
                                : location;
                        break;
                    }
                    default:
                        resolvedUrl = streamUrl;
                        break;
                }
            } else {
                resolvedUrl = streamUrl;
            }
            connection.disconnect();
            streamUrl = resolvedUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamUrl;
    }

    /**
     * Asks for a PIN before loading a locked category. A match with AppConfig2.pinCode loads the
     * category with its first row selected and closes the dialog; a mismatch or an empty field
     * shows a toast and leaves it open.
     */
    public void showPinDialog(final CategoryNode selected) {
        try {
            Resources res = getResources();
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);

            final EditText pinInput = dialogLayout.findViewById(R.id.lock_et);
            final Button okButton = dialogLayout.findViewById(R.id.lock_ok_button);

            final Button cancelButton = dialogLayout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!pinInput.getText().toString().equals("") && !pinInput.getText().toString().isEmpty()) {

                        if (pinInput.getText().toString().equals(AppConfig2.pinCode)) {
                            String categoryKey = AppConfig2.serverPass + "_" + selected.categoryId.replace(" ", "").trim();
                            loadChannels(categoryKey, true);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, res.getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, res.getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show(); // show it
            // the list was emptied for the locked category
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with LocaleHelper before the activity uses resources, so strings
     * resolve through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Stops any current playback and starts the given URL with the same User-Agent header that
     * getRedirectUrl sends; RedirectResolveTask calls it on the UI thread.
     */
    public final void playUrl(String correctUrl) {
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");
            videoView.setVideoURI(Uri.parse(correctUrl), headers);
            videoView.start();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // For request code 12219, clears resumeFlag and replays currentChannel; playChannel
        // returns at once if nothing has played yet.
        if (requestCode == 12219) {
            resumeFlag = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Stops the clock and EPG loops through destroyed and drops a queued reload before stopping
     * the player.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(reloadRunnable);
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * In fullscreen, D-pad up plays the next list position and down the previous. Back first hides
     * a visible info panel, then leaves fullscreen, then ends either rearrange mode, and only then
     * finishes the activity. Other keys, and a Back that finishes, go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            selectNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            selectPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            if (categoryList != null && categoryList.isReArrangeMode()) {
                disableCategoryEdit();
                return true;
            }
            if (channelList != null && channelList.isReArrangeMode()) {
                disableChannelEdit();
                return true;
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback stops whenever the screen leaves the foreground; onRestart starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception wd) {
            wd.printStackTrace();
        }
    }

    /**
     * Replays the current channel after the activity comes back, unless resumeFlag is set.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!resumeFlag) {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
            Log.d("NormalExoTvAPlayerct", "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stretches the video view and its container to fill the parent, takes D-pad focus from both
     * lists and gives it to the video so up, down and Back reach onKeyDown. It shows the info
     * panel with its 5-second timer and hides the system bars.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);

        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.alignWithParent = true;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.rightMargin = 0;
        videoContainer.setLayoutParams(params2);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoShownTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            Handler handler = new Handler();
            handler.postDelayed(hideInfoRunnable, 1000);
            infoShownTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        hideSystemUi();
    }

    /**
     * Restores the windowed size: 515 × 290 dp on TV devices and 622 × 350 dp otherwise, scaled by
     * the display density, so at density 2.0 the TV window is 1030 × 580 pixels. It reselects the
     * playing channel in the list unless skipSelection is set, hides the info panel and returns
     * focus to the channel list.
     */
    public void exitFullscreen() {
        if (!skipSelection) {
            try {
                if (currentChannelIndex < channels.size()) {
                    channelList.setSelectedPosition(currentChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipSelection = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        // The video view uses freshly measured metrics, while the container below uses
        // displayMetrics from onCreate; both come from the same display.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);

        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            params2.width = (int) (515 * displayMetrics.density);
            params2.height = (int) (290 * displayMetrics.density);

            videoContainer.setLayoutParams(params2);
        } else {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            params2.width = (int) (622 * displayMetrics.density);
            params2.height = (int) (350 * displayMetrics.density);

            videoContainer.setLayoutParams(params2);
        }

        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreen = false;

        channelList.requestFocus();

        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    public final void onInfoTimeout() {
    }

    /**
     * Saves the rearranged channel order of the current category in the background. Both vectors
     * are copied when the task object is built on the UI thread, so later list changes do not
     * reach this save. Channels a search hid are appended after the shown ones, so the table keeps
     * every row. The table key follows the same Favourite, History or category id rule as the
     * loaders.
     */
    public class ChannelOrderSaveTask extends AsyncTask<String, Void, String> {

        public String categoryKey = "";
        private final Vector<LiveChannel> shownChannels = new Vector<>(channels);
        private final Vector<LiveChannel> listedChannels = searchResults != null ? new Vector<LiveChannel>(searchResults) : new Vector<LiveChannel>();

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (favouriteDb != null && channels != null && !channels.isEmpty() && currentCategory != null) {
                    CategoryNode selected = MediaLists.findItemByName(currentCategory);

                    if (selected != null) {
                        if (selected.categoryName != null) {
                            if (selected.categoryName.equals("Favourite")) {
                                categoryKey = AppConfig2.serverPass + "_Favourite";
                            } else if (selected.categoryName.equals("History")) {
                                categoryKey = AppConfig2.serverPass + "_History";
                            } else {
                                categoryKey = AppConfig2.serverPass + "_" + selected.categoryId.replace(" ", "").trim();
                            }
                            // keep the channels a search left out of the list
                            for (LiveChannel channel : listedChannels) {
                                if (!shownChannels.contains(channel)) {
                                    shownChannels.add(channel);
                                }
                            }
                            // Clears the table, then writes the merged list, so the new insertion
                            // replaces the old rows completely.
                            favouriteDb.clearTable(categoryKey);
                            favouriteDb.insertChannels(shownChannels, categoryKey);

                            SharedPreferences.Editor editor;
                            // Writes the category id, spaces removed, under its table key in the
                            // SortManagementPref preferences; for Favourite and History the key is
                            // still built from the node's categoryId.
                            SharedPreferences sharedPref = getSharedPreferences("SortManagementPref", MODE_PRIVATE);
                            editor = sharedPref.edit();
                            String categoryKey2 = AppConfig2.serverPass + "_" + selected.categoryId.replace(" ", "").trim();
                            editor.putString(categoryKey2, selected.categoryId.replace(" ", "").trim());
                            editor.apply();
                        }
                    }
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Rewrites the server's category table: cleared and filled with the visible categories in
     * their current order, then the hidden ones appended. If the visible list is empty the table
     * is not cleared, but any hidden categories are still inserted.
     */
    public class CategoryOrderSaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (categoryDb != null && MediaLists.items != null && !MediaLists.items.isEmpty()) {
                    categoryDb.clearTable(AppConfig2.serverPass);
                    categoryDb.insertCategories(MediaLists.items, AppConfig2.serverPass);
                }

                if (categoryDb != null && hiddenCategories != null && !hiddenCategories.isEmpty()) {
                    categoryDb.insertCategories(hiddenCategories, AppConfig2.serverPass);
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Worker-thread job started by playChannel: resolves one redirect of its URL, then posts to
     * the UI thread and plays the result only if pendingStreamUrl still equals its URL. Switching
     * from channel A to B quickly starts two tasks; if A's lookup finishes last, its URL no longer
     * matches and is ignored.
     */
    public class RedirectResolveTask implements Runnable {
        public TvBoxIjkNormalTvPlayerActivity activity;
        public String url;

        public RedirectResolveTask(TvBoxIjkNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            String resolvedUrl = TvBoxIjkNormalTvPlayerActivity.this.getRedirectUrl(url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!url.equals(pendingStreamUrl)) return;
                    TvBoxIjkNormalTvPlayerActivity.this.playUrl(resolvedUrl);
                }
            });
        }
    }
}
