/*
 * Runs a live TV screen with category and channel lists, an IjkVideoView that switches to full
 * screen, a short program guide, and favourites and history. Choosing a category refills the
 * shared channels vector behind the channel adapter. playChannel records the channel, resolves one
 * redirect on a ResolveUrlTask thread, and plays the result on the UI thread only if no newer call
 * came in meanwhile. Category loads and guide fetches are debounced with uptime stamps, a visible
 * placeholder image and runnables that re-post themselves. onCreate must bind views, databases,
 * formats and listeners before restoreState replays the last saved channel or falls back to
 * loadFirstCategory.
 */
package com.dalvaria.bobplayerdk.OldLiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelListAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.network.RequestQueues;
import app.player.listeners.ONIjkTvClickListener;
import app.player.listeners.ONIjkTvKeyListener;
import app.player.listeners.ONIjkTvShowViewRunnable;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.storage.RecentChannelStore;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;

import com.dalvaria.bobplayerdk.HomeActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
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

/**
 * Nearly all state is kept in public fields that the anonymous listeners and runnables below
 * share. resolveRedirect is the one method this class runs on a thread of its own, through
 * ResolveUrlTask. Everything else is reached from view callbacks, player callbacks or Handler
 * posts created on the main thread.
 */
public class ONIjkTvPlayerActivity extends AppCompatActivity {

    /**
     * Display height in pixels, read in onCreate. Heights between 1000 and 1400 are stored as 1080
     * and heights between 650 and 800 as 720; any other height is stored as read. The field is
     * static, so the most recent onCreate of any instance sets it.
     */
    public static int screenHeight;
    /**
     * Display width in pixels, snapped the same way in onCreate: 1850 to 2000 becomes 1920 and
     * 1200 to 1350 becomes 1280. Any other width is kept.
     */
    public static int screenWidth;
    /**
     * Static so the database object outlives one activity instance; onCreate creates it only while
     * it is still null. Entries are stored as AppConfig2.serverUser followed by the channel name,
     * and every reader strips that prefix before looking the name up in Channel.channelsByName.
     */
    public static FavouritesDb favouritesDb = null;
    /**
     * Pattern behind dateFormat and, on API 26 and later, behind timeParseFormatter, which is
     * passed to Program.parseProgramZoned.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    /**
     * 24-hour pattern behind timeFormat, epgTimeFormat, timeParseFormat and localTimeFormat. The
     * progress arithmetic relies on start, now and end texts in this form all parsing to times on
     * one shared base day.
     */
    public static String timeFormatPattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * Placeholder shown while the highlighted channel's guide is pending. Its visibility doubles
     * as the debounce flag: a DPAD press while it is visible only moves lastKeyTime forward and
     * does not post another delayedChannelEpgRunnable.
     */
    public ImageView epgSampleImg;
    /**
     * Uptime in ms of the last DPAD up or down press handled by the channel list;
     * delayedChannelEpgRunnable waits until more than 700 ms have passed since it.
     */
    public long lastKeyTime;
    /**
     * Size of the current channels list, shown as the second number of the "(position / count)"
     * label and refreshed whenever a list is rebuilt.
     */
    public int channelCount;
    /**
     * Set once delayedChannelEpgRunnable has sent its fetch; while it is false, the runnable keeps
     * re-posting itself every 100 ms.
     */
    public boolean epgSampleHidden;
    /**
     * Text of the form "width x height", written by the prepared listener into resolutionView for
     * each new stream.
     */
    public String resolutionText;
    public TextView resolutionView;
    /**
     * Metrics captured in onCreate. Its densityDpi is passed to HomeActivity.isTvDevice throughout
     * the class, so layout, adapter and dialog choices stay in line with the start-up decision.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Placeholder shown during the 500 ms category debounce; while it is visible, a
     * delayedCategoryRunnable loop is already running and new selections only move
     * lastCatSelectTime.
     */
    public ImageView sampleImg;
    /**
     * Placeholder shown while the playing channel's guide is pending. It plays the same debounce
     * role as epgSampleImg, but is driven by playChannel rather than by key presses.
     */
    public ImageView playingSampleImg;
    /**
     * Uptime of the last category selection change, compared against 500 ms in
     * delayedCategoryRunnable.
     */
    public long lastCatSelectTime;
    /**
     * Uptime of the last playChannel call, compared against 700 ms in delayedCurrentEpgRunnable.
     */
    public long lastPlaySelectTime;
    /**
     * Stops the re-post loop of delayedCategoryRunnable once the category has been loaded.
     */
    public boolean catSampleHidden;
    /**
     * Stops the re-post loop of delayedCurrentEpgRunnable once the playing channel's guide has
     * been requested.
     */
    public boolean playingSampleHidden;
    /**
     * Position in catList. 0 means Favourite and 1 means History; any n of 2 or more maps to
     * MediaLists.favoriteGroups.get(n - 2), so position 5 reads element 3.
     */
    public int selectedCategoryIndex;
    public TextView viewingProgramView;
    public SeekBar progressBar;
    /**
     * Set in onDestroy. clockRunnable and progressRunnable check it before re-posting, so their
     * loops end after their next tick.
     */
    public boolean destroyed;
    public TextView viewingDescView;
    /**
     * Uptime of the last action that showed or refreshed the channel info overlay;
     * hideInfoRunnable hides the overlay once more than 5000 ms have passed since then.
     */
    public long lastInfoTouch;
    public TextView currentProgramDateView;
    public TextView nextProgramView;
    public TextView nextProgramDateView;
    /**
     * Bound in onCreate to either ShortEpgTvAdapter or ShortEpgAdapter over epgPrograms, and
     * invalidated after every guide response.
     */
    public ListView shortEpgList;
    public ListView catList;
    public View focusGuard;
    /**
     * onCreate creates only one of shortEpgAdapter and shortEpgTvAdapter, chosen by isTvDevice;
     * the fetches choose which one to notify with the same test, so the other one stays null.
     */
    public ShortEpgAdapter shortEpgAdapter;
    public ListView chanList;
    public ShortEpgTvAdapter shortEpgTvAdapter;
    /**
     * While true, onRestart does not replay. onActivityResult clears it for request code 12219 and
     * replays currentChannel.
     */
    public boolean waitingResult;
    /**
     * Adapter over the channels vector. restoreState, restoreHistory, restoreFavourite and
     * loadFirstCategory replace it; the other paths mutate channels in place and then only call
     * notifyDataSetChanged.
     */
    public ChannelListAdapter channelAdapter;
    /**
     * Volley queue, created lazily by the first guide fetch and reused by the later ones.
     */
    public RequestQueue requestQueue;
    /**
     * Zone named by AppConfig2.timeZone. It is set only on API 26 and later, where the zoned guide
     * parsers use it together with localZone.
     */
    public ZoneId serverZone;
    public TextView viewingChannelText;
    /**
     * Device default zone; the zoned parsers convert server times into it.
     */
    public ZoneId localZone;
    public ImageView channelFullLogo;
    /**
     * HH:mm formatter that the zoned parser uses to print the converted times.
     */
    public DateTimeFormatter localTimeFormat;
    public TextView channelFullName;
    /**
     * Built from dateFormatPattern, yyyy-MM-dd, and passed unchanged to Program.parseProgramZoned.
     */
    public DateTimeFormatter timeParseFormatter;
    public TextView channelFullProgram;
    /**
     * Today's date in dateFormatPattern. It is recomputed at the start of each guide fetch and
     * passed to the zoned parser.
     */
    public String currentDateText;
    public View channelInfoLayout;
    /**
     * Created in onCreate and used by every fetch to compute currentDateText.
     */
    public SimpleDateFormat dateFormat;
    public SeekBar progressBar2;
    public SimpleDateFormat timeFormat;
    public LinearLayout forwardBackwardLayout;
    public Calendar nowCalendar;
    public TimeFormatter timeFormatter;
    /**
     * Calendar snapshot taken when a fetch starts. The zoned parser receives it in the response,
     * so every program of one response is resolved against the moment the request was made.
     */
    public Calendar requestCalendar;
    public TextView categoryNameView;
    public TextView vodDateTimeView;
    /**
     * Current program line for viewingProgramView: start, " - ", end, five spaces, then the title,
     * e.g. "20:00 - 21:00     Evening News". It is reset to null before each playing-channel
     * fetch, so a response without a current program blanks the view.
     */
    public String epgTitleLine;
    public String epgDescription;
    /**
     * Set by the player's error listener and cleared by playChannel. While it is set, completion
     * does not schedule the 200 ms replay, because the error listener has already scheduled one
     * after 4000 ms.
     */
    public boolean errorOccurred;
    /**
     * Title of the current program. After a playing-channel fetch it becomes currentTimeText and
     * is copied into the channel's epgChannelId.
     */
    public String epgTime;
    /**
     * "start - end" range of the current program, shown in currentProgramDateView.
     */
    public String epgTitleRange;
    public boolean listLoading;
    /**
     * Title of the program at listing index 1, shown in nextProgramView.
     */
    public String nextEpgTime;
    /**
     * Container around the video. enterFullScreen stretches it to the parent and exitFullScreen
     * restores its dp size; the info listener sets it to GONE once rendering starts or buffering
     * ends.
     */
    public RelativeLayout videoViewLayout;
    /**
     * "start - end" range of the next program, shown in nextProgramDateView.
     */
    public String nextEpgTitleRange;
    /**
     * True while the player fills the screen. In this state DPAD up and down zap channels, and a
     * channel list click leaves full screen instead of playing.
     */
    public boolean fullScreen;
    /**
     * When true, the next non-null playChannel call enters full screen. playChannel clears it on
     * every call, including a call with a null channel.
     */
    public boolean pendingFullScreen;
    public String startTimeText;
    /**
     * Channel most recently passed to playChannel; replayRunnable, delayedCurrentEpgRunnable,
     * progressRunnable and onRestart all act on it.
     */
    public Channel currentChannel;
    public String nowTimeText;
    /**
     * Channel last highlighted in the list, or the first channel of a freshly loaded category.
     * Selecting it does not play it.
     */
    public Channel selectedChannel;
    /**
     * Length in ms of the current program, as last computed by progressRunnable, including the
     * case of a program that crosses midnight.
     */
    public long progressDuration;
    /**
     * Copied from AppConfig2 once in onCreate and used in the stream path that playChannel builds.
     * The guide URLs read AppConfig2 directly instead.
     */
    public String portalKeyValue;
    public String endTimeText;
    public String deviceIdValue;
    public String currentTimeText;
    /**
     * Stores the category id, category name and channel name of the last played channel;
     * restoreState reads all three back.
     */
    public RecentChannelStore recentStore;
    public Button searchButton;
    /**
     * categoryId and categoryName identify the loaded list: "0"/"Favourite", "1"/"History", or the
     * chosen group's id and name. playChannel, recordHistory, the long-press handler and onRestart
     * test categoryName to decide what to record or allow.
     */
    public String categoryId;
    public String categoryName;
    public HistoryDb historyDb;
    public RelativeLayout topLayout;
    public UiModeManager uiModeManager;
    /**
     * False until the first catList selection callback, which fires when the adapter is attached.
     * That first callback only updates the header; later callbacks start the debounced load.
     */
    public boolean catInitialized;
    public IjkVideoView videoView;
    public TextView channelsCountView;

    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Holds keyUpAction or keyDownAction so delayedChannelEpgRunnable can choose the matching
     * bounds check. It starts empty, which takes the up branch.
     */
    public String lastKeyAction = "";

    // Delayed EPG runnables
    public Runnable delayedChannelEpgRunnable = new Runnable() {
        @Override
        public void run() {
            // Guide debounce while scrolling. Each DPAD press on chanList moves lastKeyTime
            // forward, and this runnable re-posts itself every 100 ms until 700 ms pass with no
            // press. Example: presses at 0, 300 and 600 ms start the loop at 100 ms, and the fetch
            // happens at the first check after 1300 ms, about 1400 ms, for the position selected
            // by then.
            try {
                if (SystemClock.uptimeMillis() - lastKeyTime > 700L) {
                    // enough gap since the last key event => hide sample and fetch EPG
                    epgSampleHidden = true;
                    // Hiding the placeholder lets the next key press start a new debounce loop.
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        String epgUrl;
                        // Both key directions build the same request. A down press refuses
                        // positions at or past the end of channels; an up press refuses negative
                        // positions, such as the -1 reported when nothing is selected.
                        if (lastKeyAction.equals(keyDownAction)) {
                            if (chanList != null) {
                                int currentListPosition = chanList.getSelectedItemPosition();
                                // API 26 and later use the java.time path, fetchEpgWithFallback;
                                // older releases use fetchEpgByChannel with SimpleDateFormat
                                // parsing. Both paths write the result for the highlighted
                                // channel, not for the playing one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channels == null || channels.isEmpty()) return;
                                    if (currentListPosition >= channels.size()) return;
                                    // The URL is serverUser + apiPathTertiary followed by the
                                    // query: username from AppConfig2.portalKey, password from
                                    // AppConfig2.deviceId, action get_short_epg, the channel's
                                    // streamId, and a limit of 50.
                                    epgUrl = AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + channels.get(currentListPosition).streamId
                                            + "&limit=50";
                                    fetchEpgWithFallback(epgUrl, channels.get(currentListPosition));
                                } else {
                                    if (channels == null || channels.isEmpty()) return;
                                    if (currentListPosition >= channels.size()) return;
                                    epgUrl = AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + channels.get(currentListPosition).streamId
                                            + "&limit=50";
                                    fetchEpgByChannel(epgUrl, channels.get(currentListPosition));
                                }
                            }
                        } else {
                            if (chanList != null) {
                                int currentListPosition = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channels == null || channels.isEmpty()) return;
                                    if (currentListPosition < 0) return;
                                    epgUrl = AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + channels.get(currentListPosition).streamId
                                            + "&limit=50";
                                    fetchEpgWithFallback(epgUrl, channels.get(currentListPosition));
                                } else {
                                    if (channels == null || channels.isEmpty()) return;
                                    if (currentListPosition < 0) return;
                                    epgUrl = AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + channels.get(currentListPosition).streamId
                                            + "&limit=50";
                                    fetchEpgByChannel(epgUrl, channels.get(currentListPosition));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Still inside the quiet window, so the runnable checks again in 100 ms unless
                    // a fetch has already happened.
                    if (!epgSampleHidden) {
                        new Handler().postDelayed(delayedChannelEpgRunnable, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Debounce for the playing channel's guide, keyed to lastPlaySelectTime, which playChannel
     * stamps. Fast zapping therefore sends one guide request, for whichever channel is playing 700
     * ms after the last zap.
     */
    public Runnable delayedCurrentEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlaySelectTime > 700L) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        // Both paths fill the full-screen overlay (current and next program), the
                        // viewing line and both progress bars, as well as the short guide list.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchEpgZoned(AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + currentChannel.streamId
                                            + "&limit=50",
                                    currentChannel);
                        } else {
                            fetchEpgLegacy(AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + currentChannel.streamId
                                            + "&limit=50",
                                    currentChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!playingSampleHidden) {
                        new Handler().postDelayed(delayedCurrentEpgRunnable, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The one list behind channelAdapter. The category, favourites, history, search and
     * lock-dialog paths all clear and refill it in place, so any adapter built over it sees the
     * change after notifyDataSetChanged.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * Shared handler used only for replayRunnable, so removeCallbacks on it cancels every pending
     * replay. All other delays use throwaway Handlers.
     */
    public Handler handler = new Handler();
    /**
     * Counts playChannel calls. Each ResolveUrlTask captures the value at creation and plays its
     * URL only if the value still matches. Example: zapping to A and then B sets the counter to 1
     * and then 2; if A's redirect resolves after B's task started, 1 differs from 2 and A's result
     * is dropped.
     */
    private int playGeneration = 0;
    /**
     * Restarts currentChannel through playChannel. It is scheduled 20 s after buffering starts, 4
     * s after an error, and 200 ms after an error-free completion. It is cancelled when rendering
     * starts or buffering ends, and at the start of every playChannel call.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * When true, exitFullScreen leaves the list highlight where it is; every exit resets it to
     * false.
     */
    public boolean skipScroll = false;
    /**
     * Index in channels of the channel being played, used by playNext and playPrevious. It stays
     * -1 until something is played from a list.
     */
    public int selectedIndex = -1;
    /**
     * Set by a long press so that an item click following it does nothing. It is cleared when the
     * favourites dialog closes, or 800 ms after a refused long press.
     */
    public boolean longPressing = false;
    /**
     * inFavourites and inHistory choose the long-press dialog: remove from favourites, remove from
     * recents, or add/remove for any other category.
     */
    public boolean inFavourites = false;
    public boolean inHistory = false;
    /**
     * Name of the long-pressed channel; the dialog buttons read it when they are clicked.
     */
    public String pressedChannelName = "";
    /**
     * 1-based position shown as the first number of the "(position / count)" label.
     */
    public int channelPosition = 0;

    /**
     * Loads the selected category 500 ms after the last selection change, checking every 100 ms
     * while the placeholder is up. Scrolling quickly through ten categories therefore loads only
     * the last one.
     */
    public Runnable delayedCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCatSelectTime > 500L) {
                    catSampleHidden = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // In full screen the placeholder is hidden but the channel list is left
                        // unchanged.
                        if (fullScreen) return;
                        listLoading = true;
                        // Clearing first means that a lookup miss or an exception leaves an empty
                        // list rather than the previous category's channels.
                        channels.clear();
                        // Favourite entries for another server, or naming a channel missing from
                        // Channel.channelsByName, are skipped. MediaLists.channelNames is rebuilt
                        // alongside so it stays in step with the favourites shown.
                        if (selectedCategoryIndex == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            inFavourites = true;
                            inHistory = false;

                            Vector<String> favouriteMedia = favouritesDb.getFavourites();
                            for (String favouriteName : favouriteMedia) {
                                try {
                                    if (favouriteName.startsWith(AppConfig2.serverUser)) {
                                        if (Channel.channelsByName.get(favouriteName
                                                .substring(AppConfig2.serverUser.length())) != null) {
                                            channels.add(Channel.channelsByName.get(
                                                    favouriteName.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(Channel.channelsByName.get(favouriteName
                                                    .substring(AppConfig2.serverUser.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // notifyDataSetChanged followed by setSelection(0) puts the highlight
                            // on the first row of the new list.
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else if (selectedCategoryIndex == 1) {
                            categoryId = "1";
                            categoryName = "History";
                            inFavourites = false;
                            inHistory = true;
                            // History is read from the last stored entry to the first, so the list
                            // shows the stored order reversed.
                            Vector<String> mediaList = historyDb.getLiveChHistory();
                            for (int index = mediaList.size() - 1; index >= 0; index--) {
                                String itemName = mediaList.get(index);
                                if (itemName.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName
                                            .get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                                        channels.add(Channel.channelsByName
                                                .get(itemName.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else {
                            inFavourites = false;
                            inHistory = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            // From position 2 upward, favoriteGroups is indexed with an offset of
                            // two; for example, position 2 is element 0.
                            Category selectedCategory = MediaLists.favoriteGroups.get(selectedCategoryIndex - 2);
                            categoryId = selectedCategory.categoryId;
                            categoryName = selectedCategory.categoryName;

                            // Lower-cased names containing "adult" (which also covers "adults") or
                            // "top xxx" open the PIN dialog. channels stays empty here and is
                            // filled only by showLockDialog after a correct PIN.
                            if (selectedCategory.categoryName.toLowerCase().contains("adults") ||
                                    selectedCategory.categoryName.toLowerCase().contains("adult") ||
                                    selectedCategory.categoryName.toLowerCase().contains("top xxx")) {
                                showLockDialog(selectedCategory);
                            } else {
                                channels.addAll(selectedCategory.channels);
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                    } catch (Exception e) {
                        // An exception ends the run before selectedChannel and the count label are
                        // updated.
                        e.printStackTrace();
                        return;
                    }
                    // For a locked category channels is still empty at this point, so
                    // selectedChannel keeps its previous value and the label shows a count of 0.
                    try {
                        if (!channels.isEmpty()) {
                            selectedChannel = channels.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        channelCount = channels.size();
                        if (channelsCountView != null) {
                            // channelPosition is not reset here, so the label pairs the previous
                            // position with the new count until a row is selected.
                            channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!catSampleHidden) {
                        new Handler().postDelayed(delayedCategoryRunnable, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the current HH:mm into the header clock and re-posts itself every 20 s until
     * destroyed is set, so the shown minute can lag the real clock by up to 20 s. onCreate sets
     * the first value and schedules the first run.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                if (vodDateTimeView != null)
                    vodDateTimeView.setText(timeFormat.format(calendar.getTime()));
                if (!destroyed)
                    new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                Log.d("Jordan", "Exception in setTime");
            }
        }
    };

    // ========== Auto-hide for channel info overlay ==========
    public boolean channelInfoHidden = false;
    /**
     * Hides the channel info overlay once more than 5000 ms have passed since lastInfoTouch,
     * checking every second. Example: if the overlay is shown at 0 ms with no further touches, the
     * checks at 1000 to 5000 ms fail (5000 is not greater than 5000), and the check near 6000 ms
     * hides it.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTouch > 5000L) {
                    channelInfoHidden = true;
                    if (channelInfoLayout != null) channelInfoLayout.setVisibility(View.GONE);
                    // Hook called after each automatic hide of the overlay.
                    onChannelInfoHidden();
                } else {
                    // channelInfoHidden ends the loop once the overlay is hidden; any caller that
                    // shows the overlay resets the flag and posts one new runnable.
                    if (!channelInfoHidden) new Handler().postDelayed(hideInfoRunnable, 1000L);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * Holds at most two programs, the current one at index 0 and the next at index 1. It is the
     * data list of both short-guide adapters, and each fetch clears it before refilling.
     */
    public Vector<Program> epgPrograms = new Vector<>();
    /**
     * firstEpgTitle and firstEpgDesc hold the highlighted channel's current program, kept apart
     * from the playing channel's epgTitleLine and epgDescription.
     */
    public String firstEpgTitle = null;
    public String firstEpgDesc = null;
    /**
     * epgTimeFormat is passed to Program.parseProgram on the pre-API-26 path; timeParseFormat is
     * used only for the progress arithmetic. Parsing bare HH:mm puts all three times on the same
     * base day, so their differences are plain durations.
     */
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timeFormatPattern);
    public SimpleDateFormat timeParseFormat = new SimpleDateFormat(timeFormatPattern);

    // Periodic progress updater for the current program
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every 8 s, starting 3 s after onCreate, and recomputes progressBar2 for
            // currentChannel from epgPrograms.
            try {
                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Calendar nowDate = Calendar.getInstance();
                    // When the current program's end minute equals the current minute, the playing
                    // channel's guide is fetched again so the list can move on to the next
                    // program. With an 8 s period, this match can hold on several ticks within the
                    // same minute.
                    if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeParseFormat.format(nowDate.getTime()))) {
                        Log.d("OExoTvPlayerAct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchEpgZoned(AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + currentChannel.streamId
                                            + "&limit=50",
                                    currentChannel);
                        } else {
                            fetchEpgLegacy(AppConfig2.serverUser
                                            + AppConfig2.apiPathTertiary
                                            + "?username=" + AppConfig2.portalKey
                                            + "&password=" + AppConfig2.deviceId
                                            + "&action=get_short_epg&stream_id="
                                            + currentChannel.streamId
                                            + "&limit=50",
                                    currentChannel);
                        }
                    }

                    // The refetch is asynchronous, so this tick still computes progress from the
                    // old list.
                    if (!epgPrograms.isEmpty()) {
                        // Reparsing the formatted texts drops the dates, so start, now and end
                        // become times of day on one base day.
                        startTimeText = String.valueOf(epgPrograms.get(0).startTime);
                        nowTimeText = timeParseFormat.format(nowDate.getTime());
                        endTimeText = String.valueOf(epgPrograms.get(0).endTime);
                        Date startDate = timeParseFormat.parse(startTimeText);
                        Date nowDateParsed = timeParseFormat.parse(nowTimeText);
                        Date endDate = timeParseFormat.parse(endTimeText);

                        int progress;
                        // The second branch is taken only when the start text contains PM and the
                        // current time text contains AM, as with a 12-hour program that began
                        // before midnight. Every other combination uses plain differences.
                        if (!startTimeText.contains("PM") && !startTimeText.contains("pm")
                                || !nowTimeText.contains("AM") && !nowTimeText.contains("am")) {
                            // Splitting into hours, minutes and seconds and adding them back gives
                            // the difference truncated to whole seconds. Example: start 20:00 and
                            // now 20:45 give 2,700,000 ms, which is 0 h 45 m 0 s, or 2700 s.
                            long diffMs = nowDateParsed.getTime() - startDate.getTime();
                            int hours = (int) (diffMs / 3600000L);
                            int minutes = (int) (diffMs / 60000L) % 60;
                            long seconds = (int) (diffMs / 1000L) % 60;
                            String diffText = hours + ":" + minutes + ":" + seconds;
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours)
                                    + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                            // The duration is computed the same way; 20:00 to 21:30 gives 5400 s,
                            // or 5,400,000 ms.
                            long endDiffMs = endDate.getTime() - startDate.getTime();
                            int endHours = (int) (endDiffMs / 3600000L);
                            int endMinutes = (int) (endDiffMs / 60000L) % 60;
                            long endSeconds = (int) (endDiffMs / 1000L) % 60;
                            long durationMs = (TimeUnit.HOURS.toSeconds(endHours)
                                    + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds) * 1000L;

                            long elapsedMs = elapsedSeconds * 1000L;
                            // Lenient SimpleDateFormat parsing, the default, puts 24:00 one day
                            // after 00:00. Example for 23:30 to 00:30: 24:00 minus 23:30 is 30
                            // min, and 00:30 minus 00:00 adds 30 min, giving 3,600,000 ms. At
                            // 23:45, progressPercent receives 900,000 of 3,600,000 ms.
                            if (durationMs < 0L) {
                                // program runs past midnight
                                Date midnightPlus24 = timeParseFormat.parse("24:00");
                                Date midnight = timeParseFormat.parse("00:00");
                                long offsetMs = midnightPlus24.getTime() - startDate.getTime();
                                long wrappedDurationMs = endDate.getTime() - midnight.getTime() + offsetMs;
                                // The wrapped length is stored, not the negative difference.
                                progressDuration = wrappedDurationMs;
                                progress = timeFormatter.progressPercent(elapsedMs, wrappedDurationMs);
                            } else {
                                progressDuration = durationMs;
                                progress = timeFormatter.progressPercent(elapsedMs, durationMs);
                            }
                        } else {
                            // started before midnight and it is now past midnight: wrap around the day
                            long diffMs = startDate.getTime() - nowDateParsed.getTime();
                            // Here the elapsed time is a full day, 86,400 s, minus the
                            // start-minus-now gap. The duration is end minus start plus a full
                            // day.
                            int hours = (int) (diffMs / 3600000L);
                            int minutes = (int) (diffMs / 60000L) % 60;
                            long seconds = (int) (diffMs / 1000L) % 60;
                            String diffText = hours + ":" + minutes + ":" + seconds;
                            long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours)
                                    + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                            long endDiffMs = endDate.getTime() - startDate.getTime();
                            int endHours = (int) (endDiffMs / 3600000L);
                            int endMinutes = (int) (endDiffMs / 60000L) % 60;
                            long endSeconds = (int) (endDiffMs / 1000L) % 60;
                            long durationMs = (TimeUnit.HOURS.toSeconds(endHours)
                                    + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds + 86400L) * 1000L;

                            progressDuration = durationMs;
                            progress = timeFormatter.progressPercent(elapsedSeconds * 1000L, durationMs);
                        }
                        // progressRunnable updates only progressBar2; progressBar is set by the
                        // helpers called at fetch time.
                        progressBar2.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The re-post sits outside the try, so the loop continues after a parse or layout
            // exception until destroyed is set.
            if (!destroyed)
                new Handler().postDelayed(progressRunnable, 8000L);
        }
    };

    // Restore state from RecentChannelStore; fallback to loadFirstCategory()
    public final void restoreState() {
        // Order of work: read the three saved values, send Favourite and History to their own
        // restorers, otherwise rebuild the saved category, then select and play the saved channel
        // in full screen. Most misses along the way fall through to loadFirstCategory.
        try {
            channels.clear();
            String lastCategoryId = recentStore.getCategoryId();
            if (lastCategoryId != null && !lastCategoryId.isEmpty()) {
                Log.d("OExoTvPlayerAct", "onCreate: reload...");
                String restoredCategoryId = recentStore.getCategoryId();
                String restoredCategoryName = recentStore.getCategoryName();
                String restoredChannelName = recentStore.getChannelName();

                // If a category id is stored but the name or channel is missing, the method
                // returns without the fallback, so no list is loaded and nothing plays.
                if (restoredCategoryId == null || restoredCategoryId.isEmpty()
                        || restoredCategoryName == null || restoredCategoryName.isEmpty()
                        || restoredChannelName == null || restoredChannelName.isEmpty()) {
                    return;
                }
                Log.d("OExoTvPlayerAct", "onCreate: " + restoredCategoryId);
                Log.d("OExoTvPlayerAct", "onCreate: " + restoredCategoryName);
                Log.d("OExoTvPlayerAct", "onCreate: " + restoredChannelName);

                // The names Favourite and History, matched ignoring case, are rebuilt from the
                // databases by their own methods, each of which has its own fallback.
                if (restoredCategoryName.equalsIgnoreCase("Favourite")) {
                    restoreFavourite(restoredChannelName);
                    return;
                }
                if (restoredCategoryName.equalsIgnoreCase("History")) {
                    restoreHistory(restoredChannelName);
                    return;
                }
                // An unknown id makes findById return null, which leads to the fresh load.
                Category restoredCategory = Category.findById(restoredCategoryId);
                if (restoredCategory != null) {
                    channels.addAll(restoredCategory.channels);
                    channelCount = restoredCategory.channels.size();
                    categoryId = restoredCategory.categoryId;
                    categoryName = restoredCategory.categoryName;

                    // The row layout depends on isTvDevice: text_item_androidtv on TV, text_item7
                    // otherwise.
                    UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (!HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item7, channels);
                    } else {
                        channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item_androidtv, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    chanList.setAdapter(channelAdapter);

                    // Finds the first channel whose name matches exactly. Names are compared, not
                    // stream ids, so a channel whose name changed is not found.
                    int restoredChannelIndex = -1;
                    if (channels != null) {
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).name.equals(restoredChannelName)) {
                                restoredChannelIndex = i;
                                break;
                            }
                        }
                        if (restoredChannelIndex != -1) {
                            Log.d("OExoTvPlayerAct", "onCreate channel index: " + restoredChannelIndex);
                            selectedIndex = restoredChannelIndex;
                            categoryNameView.setText("" + restoredCategory.categoryName);
                            try {
                                channelPosition = restoredChannelIndex + 1;
                                channelCount = channels.size();
                                if (channelsCountView != null)
                                    channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The index comes from the same name list the category adapter was
                            // built from, so it is directly an adapter position; -1 leaves the
                            // category highlight unchanged.
                            int catIndex = MediaLists.getFavoriteGroupNames().indexOf(restoredCategoryName);
                            Log.d("OExoTvPlayerAct", "onCreate: cat index: " + catIndex);
                            if (catIndex != -1) {
                                catList.setSelection(catIndex);
                            }
                            Channel targetChannel = channels.get(restoredChannelIndex);
                            if (targetChannel != null) {
                                chanList.setSelection(restoredChannelIndex);
                                // Full screen is entered before playChannel, so the restored
                                // channel starts on the large view.
                                enterFullScreen();
                                playChannel(targetChannel);
                                return;
                            }
                            Log.d("OExoTvPlayerAct", "Fresh Load: 1");
                        } else {
                            Log.d("OExoTvPlayerAct", "Fresh Load: 2");
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fresh Load: 3");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fresh Load: 4");
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fresh Load: 5");
            }
            // Fallback: fresh load of first category
            loadFirstCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the short EPG of the playing channel, with times converted from the server zone
    public final synchronized void fetchEpgZoned(String epgUrl, Channel channel) {
        // Requests the short guide for the channel being played. From the first two listings it
        // fills epgPrograms, the short-guide list, the full-screen current and next views, the
        // viewing line and both progress bars. The response is parsed only on API 26 and later,
        // because parseProgramZoned takes java.time arguments.
        try {
            // The request calendar and date text captured here are reused by the response parser,
            // so a request that crosses midnight still uses the day it was sent.
            requestCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) requestQueue = RequestQueues.create(this);
            // Cleared so that a response with no usable current program blanks the views instead
            // of keeping the previous channel's text.
            epgTitleLine = null;
            epgDescription = null;
            epgTime = null;
            epgTitleRange = null;
            nextEpgTime = null;
            nextEpgTitleRange = null;
            currentTimeText = "";

            Request<String> epgRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject root = new JSONObject(response);
                            // A body without epg_listings throws JSONException, which is caught
                            // below; epgPrograms and the views are then left as they were.
                            JSONArray listings = root.getJSONArray("epg_listings");
                            epgPrograms.clear();
                            for (int i = 0; i < listings.length(); i++) {
                                // parseProgramZoned converts from serverZone to localZone. A null
                                // result is skipped, and index 2 stops the loop after it has been
                                // parsed.
                                Program program = Program.parseProgramZoned(listings.getJSONObject(i),
                                        serverZone, localZone, requestCalendar, localTimeFormat,
                                        currentDateText, timeParseFormatter);
                                if (program != null) {
                                    if (i > 1) break;
                                    epgPrograms.add(program);
                                    // The current program also drives updateProgress, which sets
                                    // both bars.
                                    if (i == 0) {
                                        epgTitleLine = program.startTime + " - " + program.endTime + "     " + program.title;
                                        epgDescription = program.description;
                                        epgTime = program.title;
                                        epgTitleRange = program.startTime + " - " + program.endTime;
                                        updateProgress(program);
                                    }
                                    if (i == 1) {
                                        nextEpgTime = program.title;
                                        nextEpgTitleRange = program.startTime + " - " + program.endTime;
                                    }
                                }
                            }

                            // Notifies the adapter variant that onCreate chose with the same
                            // isTvDevice test.
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgTvAdapter.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();

                            // With no current program, the title, the range and both bars are
                            // cleared.
                            if (channelFullProgram != null && currentProgramDateView != null &&
                                    epgTime != null && epgTitleRange != null) {
                                channelFullProgram.setText(epgTime);
                                currentProgramDateView.setText(epgTitleRange);
                                currentTimeText = epgTime;
                            } else {
                                currentTimeText = epgTime;
                                channelFullProgram.setText("");
                                currentProgramDateView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                                if (progressBar2 != null) progressBar2.setProgress(0);
                            }

                            if (nextProgramView != null && nextProgramDateView != null &&
                                    nextEpgTime != null && nextEpgTitleRange != null) {
                                nextProgramView.setText(nextEpgTime);
                                nextProgramDateView.setText(nextEpgTitleRange);
                            } else {
                                nextProgramView.setText("");
                                nextProgramDateView.setText("");
                            }

                            if (viewingProgramView != null && epgTitleLine != null) {
                                viewingProgramView.setText(epgTitleLine);
                            } else {
                                viewingProgramView.setText("");
                            }

                            if (viewingDescView != null && epgDescription != null) {
                                viewingDescView.setText(epgDescription);
                            } else {
                                viewingDescView.setText("");
                            }

                            // The played channel's epgChannelId is overwritten with the current
                            // program title, and the list is redrawn so its row can show it.
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgChannelId = currentTimeText;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            // 4000 ms timeout, no retries and a backoff multiplier of 1.0. Caching is off, so each
            // call reaches the server.
            epgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            epgRequest.setShouldCache(false);
            requestQueue.add(epgRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the short EPG of a highlighted list channel, with times converted from the server zone
    public final synchronized void fetchEpgWithFallback(String epgUrl, Channel channel) {
        // Requests the short guide for a highlighted channel, which need not be the playing one.
        // It fills epgPrograms, the short-guide list, the viewing line and description,
        // progressBar, and the channel's position and epgChannelId, but leaves the full-screen
        // current and next views untouched.
        try {
            requestCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) requestQueue = RequestQueues.create(this);
            firstEpgTitle = null;
            firstEpgDesc = null;
            currentTimeText = "";

            Request<String> epgRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject root = new JSONObject(response);
                            JSONArray listings = root.getJSONArray("epg_listings");
                            epgPrograms.clear();
                            // Zero listings: clear the text, the bar and the channel's
                            // epgChannelId, and refresh both lists.
                            if (listings.length() == 0) {
                                currentTimeText = "";
                                viewingProgramView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                                viewingDescView.setText("");
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgTvAdapter.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                channel.epgChannelId = "";
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < listings.length(); i++) {
                                    // Only indices 0 and 1 are parsed here, because the index
                                    // check comes before parsing.
                                    if (i > 1) break;
                                    Program p = Program.parseProgramZoned(listings.getJSONObject(i), serverZone, localZone,
                                            requestCalendar, localTimeFormat, currentDateText, timeParseFormatter);
                                    if (p != null) {
                                        epgPrograms.add(p);
                                        if (i == 0) {
                                            firstEpgTitle = p.startTime + " - " + p.endTime + "     " + p.title;
                                            firstEpgDesc = p.description;
                                            currentTimeText = p.title;
                                            // Sets progressBar and stores the percentage in
                                            // channel.position for the list row.
                                            updateProgressAndPosition(p, channel);
                                        }
                                    }
                                }
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgTvAdapter.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();

                                if (viewingProgramView != null && firstEpgTitle != null) {
                                    viewingProgramView.setText(firstEpgTitle);
                                } else {
                                    // No current program: blank the line and reset the bar.
                                    currentTimeText = "";
                                    viewingProgramView.setText("");
                                    if (progressBar != null) progressBar.setProgress(0);
                                }

                                if (viewingDescView != null && firstEpgDesc != null) {
                                    viewingDescView.setText(firstEpgDesc);
                                } else {
                                    viewingDescView.setText("");
                                }

                                try {
                                    if (channel != null && channelAdapter != null) {
                                        channel.epgChannelId = currentTimeText;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("OExoTvPlayerAct", "onResponse: " + channel.name + " " + currentTimeText);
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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            epgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            epgRequest.setShouldCache(false);
            requestQueue.add(epgRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the short EPG of the playing channel on Android versions without java.time
    public final synchronized void fetchEpgLegacy(String epgUrl, Channel channel) {
        // Pre-API-26 version of fetchEpgZoned with the same outputs. Listings go through
        // Program.parseProgram with epgTimeFormat and no zone conversion, and the response is
        // handled on any API level.
        try {
            requestCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) requestQueue = RequestQueues.create(this);
            epgTitleLine = null;
            epgDescription = null;
            epgTime = null;
            epgTitleRange = null;
            nextEpgTime = null;
            nextEpgTitleRange = null;
            currentTimeText = "";

            Request<String> epgRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONArray listings = root.getJSONArray("epg_listings");
                        epgPrograms.clear();
                        for (int i = 0; i < listings.length(); i++) {
                            // parseProgram runs before the index check, so index 2 is parsed once
                            // and then stops the loop.
                            Program program = Program.parseProgram(listings.getJSONObject(i), epgTimeFormat);
                            if (program != null) {
                                if (i > 1) break;
                                epgPrograms.add(program);
                                if (i == 0) {
                                    epgTitleLine = program.startTime + " - " + program.endTime + "     " + program.title;
                                    epgDescription = program.description;
                                    epgTime = program.title;
                                    epgTitleRange = program.startTime + " - " + program.endTime;
                                    updateProgress(program);
                                }
                                if (i == 1) {
                                    nextEpgTime = program.title;
                                    nextEpgTitleRange = program.startTime + " - " + program.endTime;
                                }
                            }
                        }

                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            shortEpgTvAdapter.notifyDataSetChanged();
                        } else {
                            shortEpgAdapter.notifyDataSetChanged();
                        }
                        shortEpgList.invalidate();

                        if (channelFullProgram != null && currentProgramDateView != null &&
                                epgTime != null && epgTitleRange != null) {
                            channelFullProgram.setText(epgTime);
                            currentProgramDateView.setText(epgTitleRange);
                            currentTimeText = epgTime;
                        } else {
                            currentTimeText = epgTime;
                            channelFullProgram.setText("");
                            currentProgramDateView.setText("");
                            if (progressBar != null) progressBar.setProgress(0);
                            if (progressBar2 != null) progressBar2.setProgress(0);
                        }

                        if (nextProgramView != null && nextProgramDateView != null &&
                                nextEpgTime != null && nextEpgTitleRange != null) {
                            nextProgramView.setText(nextEpgTime);
                            nextProgramDateView.setText(nextEpgTitleRange);
                        } else {
                            nextProgramView.setText("");
                            nextProgramDateView.setText("");
                        }

                        if (viewingProgramView != null && epgTitleLine != null) {
                            viewingProgramView.setText(epgTitleLine);
                        } else {
                            viewingProgramView.setText("");
                        }

                        if (viewingDescView != null && epgDescription != null) {
                            viewingDescView.setText(epgDescription);
                        } else {
                            viewingDescView.setText("");
                        }

                        try {
                            if (channel != null && channelAdapter != null) {
                                channel.epgChannelId = currentTimeText;
                                channelAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            epgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            epgRequest.setShouldCache(false);
            requestQueue.add(epgRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the short EPG of a highlighted list channel on Android versions without java.time
    public final synchronized void fetchEpgByChannel(String epgUrl, Channel channel) {
        // Pre-API-26 version of fetchEpgWithFallback with the same outputs and the same
        // empty-listing handling. Times are parsed by Program.parseProgram without zone
        // conversion.
        try {
            requestCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            currentDateText = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) requestQueue = RequestQueues.create(this);
            firstEpgTitle = null;
            firstEpgDesc = null;
            currentTimeText = "";

            Request<String> epgRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONArray listings = root.getJSONArray("epg_listings");
                        epgPrograms.clear();
                        if (listings.length() == 0) {
                            currentTimeText = "";
                            viewingProgramView.setText("");
                            if (progressBar != null) progressBar.setProgress(0);
                            viewingDescView.setText("");
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgTvAdapter.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            channel.epgChannelId = "";
                            channelAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < listings.length(); i++) {
                                if (i > 1) break;
                                Program p = Program.parseProgram(listings.getJSONObject(i), epgTimeFormat);
                                if (p != null) {
                                    epgPrograms.add(p);
                                    if (i == 0) {
                                        firstEpgTitle = p.startTime + " - " + p.endTime + "     " + p.title;
                                        firstEpgDesc = p.description;
                                        currentTimeText = p.title;
                                        updateProgressAndPosition(p, channel);
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgTvAdapter.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();

                            if (viewingProgramView != null && firstEpgTitle != null) {
                                viewingProgramView.setText(firstEpgTitle);
                            } else {
                                currentTimeText = "";
                                viewingProgramView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                            }

                            if (viewingDescView != null && firstEpgDesc != null) {
                                viewingDescView.setText(firstEpgDesc);
                            } else {
                                viewingDescView.setText("");
                            }

                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgChannelId = currentTimeText;
                                    channelAdapter.notifyDataSetChanged();
                                    Log.d("OExoTvPlayerAct", "onResponse: " + channel.name + " " + currentTimeText);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            epgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            epgRequest.setShouldCache(false);
            requestQueue.add(epgRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the History list, newest stored entry first, highlights category position 1, and
     * replays the saved channel in full screen. An empty history, or a saved name that is not in
     * it, falls back to loadFirstCategory.
     */
    public final void restoreHistory(String restoredChannelName) {
        try {
            inFavourites = false;
            inHistory = true;
            channels.clear();
            categoryId = "1";
            categoryName = "History";
            categoryNameView.setText("History");

            if (historyDb != null) {
                Vector<String> mediaList = historyDb.getLiveChHistory();
                for (int index = mediaList.size() - 1; index >= 0; index--) {
                    String itemName = mediaList.get(index);
                    if (itemName.startsWith(AppConfig2.serverUser)
                            && Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                        channels.add(Channel.channelsByName
                                .get(itemName.substring(AppConfig2.serverUser.length())));
                    }
                }
                // A new adapter is built only when something was found; otherwise
                // loadFirstCategory builds one.
                if (channels != null && !channels.isEmpty()) {
                    UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (!HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item7, channels);
                    } else {
                        channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item_androidtv, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    chanList.setAdapter(channelAdapter);

                    int restoredChannelIndex = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(restoredChannelName)) {
                            restoredChannelIndex = i;
                            break;
                        }
                    }
                    if (restoredChannelIndex != -1) {
                        selectedIndex = restoredChannelIndex;
                        catList.setSelection(1); // Second item is History
                        Channel targetChannel = channels.get(restoredChannelIndex);
                        if (targetChannel != null) {
                            chanList.setSelection(restoredChannelIndex);
                            enterFullScreen();
                            playChannel(targetChannel);
                            try {
                                channelPosition = restoredChannelIndex + 1;
                                channelCount = channels.size();
                                if (channelsCountView != null)
                                    channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 1");
                    } else {
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                }
            } else {
                Log.d("OExoTvPlayerAct", "His Fresh Load: 5");
            }
            loadFirstCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Filter all channels by name, case-insensitive
    public final void filterChannels(String query) {
        // Replaces the list contents with every channel in MediaLists.channelGroups whose name
        // contains the query, ignoring case; "news" matches "World News HD". An empty query leaves
        // the list unchanged. categoryName and selectedIndex are not touched, so zapping and
        // long-press rules still follow the previous category.
        try {
            if (query.length() != 0) {
                channels.clear();
                for (Channel channel : MediaLists.channelGroups) {
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) channels.add(channel);
                }
                // The adapter is only notified; the highlight and the count label keep their old
                // values.
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites database, keeping only entries for the
     * current server whose channel is known. Passing "yes", in any case, also redraws the channel
     * list; onCreate passes "no" because channelAdapter does not exist yet at that point.
     */
    public final void refreshFavouriteNames(String notifyList) {
        try {
            if (favouritesDb != null) {
                MediaLists.channelNames.clear();
                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String itemName : favouritesDb.getFavourites()) {
                    try {
                        if (itemName.startsWith(AppConfig2.serverUser)
                                && Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                            MediaLists.channelNames.add(Channel.channelsByName
                                    .get(itemName.substring(AppConfig2.serverUser.length())).name);
                            Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (notifyList.equalsIgnoreCase("yes")) {
                Log.d("OExoTvPlayerAct", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The set-up order matters. The layout is chosen first, then views are bound and databases,
     * formats and listeners are created; restoreState runs last because it depends on all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet comes from a boolean resource and decides the window flags below.
        isTablet = getResources().getBoolean(com.playsupremetvapk.live.R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("OExoTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // isTvDevice, given the screen density, chooses the TV or the handheld layout; the same
        // test later chooses adapters and dialog layouts.
        if (!HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(com.playsupremetvapk.live.R.layout.activity_on_ijk_tv_player);
        } else {
            setContentView(com.playsupremetvapk.live.R.layout.activity_on_ijk_tv_player_tv);
        }

        // Both branches keep the screen on and go full screen; tablets also hide the action bar
        // and the system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
            topLayout = (RelativeLayout) findViewById(com.playsupremetvapk.live.R.id.top_relative_layout);
            // The background image is loaded asynchronously; a solid colour is shown while it
            // loads and if it fails.
            Glide.with(this).load(com.playsupremetvapk.live.R.drawable.live_tv_back).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(ONIjkTvPlayerActivity.this, com.playsupremetvapk.live.R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(ONIjkTvPlayerActivity.this, com.playsupremetvapk.live.R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(ONIjkTvPlayerActivity.this, com.playsupremetvapk.live.R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("OExoTvPlayerAct", "metrics density: " + metrics.density);

        // ======= Screen size, snapped to HD / FHD =======
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights near the common 720 and 1080 are snapped to them: 1200 becomes 1080 and 768
        // becomes 720. Other heights are kept.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("OExoTvPlayerAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080; // FHD
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720; // HD
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("OExoTvPlayerAct", "Width: " + screenWidth);
        // Widths near 1920 and 1280 are snapped the same way; for example, 1900 becomes 1920.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920; // FHD
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280; // HD
        }

        shortEpgList = (ListView) findViewById(com.playsupremetvapk.live.R.id.short_epg);
        // Both adapters share epgPrograms, so the fetches only need to refill that vector and
        // notify.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            shortEpgTvAdapter = new ShortEpgTvAdapter(epgPrograms, this);
            shortEpgList.setAdapter(shortEpgTvAdapter);
        } else {
            shortEpgAdapter = new ShortEpgAdapter(epgPrograms, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }

        // Not focusable, so DPAD focus does not land on the guide list.
        shortEpgList.setFocusable(false);

        playingSampleImg = (ImageView) findViewById(com.playsupremetvapk.live.R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(com.playsupremetvapk.live.R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(com.playsupremetvapk.live.R.id.search_button);
            // The button starts invisible, and a ONIjkTvShowViewRunnable is posted for 1300 ms
            // later. Click and key handling go to their listener classes.
            searchButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new ONIjkTvShowViewRunnable(this), 1300L);
            searchButton.setOnClickListener(new ONIjkTvClickListener(this));
            searchButton.setOnKeyListener(new ONIjkTvKeyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ======= Channel info bindings (IJK overlay) =======
        viewingProgramView = findViewById(com.playsupremetvapk.live.R.id.viewing_channel_program);
        viewingDescView = findViewById(com.playsupremetvapk.live.R.id.viewing_channel_desc);
        viewingChannelText = findViewById(com.playsupremetvapk.live.R.id.viewing_channel_text);
        channelsCountView = findViewById(com.playsupremetvapk.live.R.id.channels_count);
        channelInfoLayout = findViewById(com.playsupremetvapk.live.R.id.channel_info_layout);
        channelFullLogo = findViewById(com.playsupremetvapk.live.R.id.channel_full_logo);
        channelFullName = findViewById(com.playsupremetvapk.live.R.id.channel_full_name);
        channelFullProgram = findViewById(com.playsupremetvapk.live.R.id.channel_full_program);
        categoryNameView = findViewById(com.playsupremetvapk.live.R.id.channels_category);
        currentProgramDateView = findViewById(com.playsupremetvapk.live.R.id.current_program_date_time);
        nextProgramView = findViewById(com.playsupremetvapk.live.R.id.channel_next_full_program);
        nextProgramDateView = findViewById(com.playsupremetvapk.live.R.id.next_program_date_time);
        progressBar = findViewById(com.playsupremetvapk.live.R.id.progressBar);
        // Both bars take values from 0 to 100, which the progress helpers fill from
        // TimeFormatter.progressPercent.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = findViewById(com.playsupremetvapk.live.R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        timeFormatter = new TimeFormatter();
        TextView forwardBackwardView = (TextView) findViewById(com.playsupremetvapk.live.R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(com.playsupremetvapk.live.R.id.forward_backward_layout);
        // The forward/backward controls start hidden.
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            // Preferences / DBs
            skipScroll = false;
            waitingResult = false;
            // Credential copies used for the stream path; a later change to AppConfig2 is not seen
            // until the next onCreate.
            portalKeyValue = AppConfig2.portalKey;
            deviceIdValue = AppConfig2.deviceId;

            inFavourites = false;
            catInitialized = false;
            // The favourites database is kept across instances; the history and recent stores are
            // recreated each time.
            if (favouritesDb == null) favouritesDb = new FavouritesDb(this);
            historyDb = new HistoryDb(this);
            recentStore = new RecentChannelStore(this);

            // Fills MediaLists.channelNames before any list is shown, without touching the adapter
            // that does not exist yet.
            refreshFavouriteNames("no");

            // ======= IJK video view =======
            videoView = (IjkVideoView) findViewById(com.playsupremetvapk.live.R.id.video_window);
            // The video view starts unfocusable so the lists get DPAD focus; enterFullScreen makes
            // it focusable.
            videoView.clearFocus();
            videoView.setFocusable(false);

            // Runs when a stream has been prepared: shows its resolution, then installs an info
            // listener on that player instance.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    try {
                        if (resolutionView != null) {
                            resolutionText = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }
                        try {
                            String quality = StalkerProtocol.resolutionName(iMediaPlayer.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                String hevcQuality = quality + "  HEVC";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, final int i, int i1) {
                            // Video or audio rendering started, or buffering ended: hide
                            // videoViewLayout and cancel any pending replay.
                            switch (i) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewLayout != null) videoViewLayout.setVisibility(View.GONE);
                                            handler.removeCallbacks(replayRunnable);
                                        }
                                    });
                                    break;

                                // Buffering started: replay after 20 s unless a rendering or
                                // buffering-end event cancels it first.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(replayRunnable, 20000L);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + i + " extra=" + i1);
                            // Returning false leaves the event unconsumed.
                            return false;
                        }
                    });
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, final int what, int extra) {
                    // An error schedules a replay after 4 s and shows the info overlay for 2 s if
                    // it was hidden; the system UI is hidden again 3 s later.
                    errorOccurred = true;
                    handler.postDelayed(replayRunnable, 4000L);
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onChannelInfoHidden();
                            }
                        }, 2000L);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    ONIjkTvPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(ONIjkTvPlayerActivity.this);
                                }
                            }, 3000L);
                        }
                    });
                    return false;
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + errorOccurred);
                    // An error-free end of stream replays after 200 ms; after an error, the 4 s
                    // replay is already pending.
                    if (!errorOccurred) handler.postDelayed(replayRunnable, 200L);
                }
            });

            // Click on player toggles fullscreen
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the video toggles between full screen and the windowed layout.
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });

            catList = findViewById(com.playsupremetvapk.live.R.id.cat_list);
            focusGuard = catList;
            chanList = findViewById(com.playsupremetvapk.live.R.id.chan_list);
            sampleImg = (ImageView) findViewById(com.playsupremetvapk.live.R.id.sample_img);
            resolutionView = (TextView) findViewById(com.playsupremetvapk.live.R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(com.playsupremetvapk.live.R.id.video_view_rl);

            // Clock in header / player overlay
            try {
                // The clock shows HH:mm at once, and clockRunnable refreshes it every 20 s.
                vodDateTimeView = (TextView) findViewById(com.playsupremetvapk.live.R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                vodDateTimeView.setText(timeFormat.format(calendar.getTime()));
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ======= Time formats =======
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);

            // Zone ids are used only on API 26 and later. ZoneId.of throws for an unknown
            // AppConfig2.timeZone, and that exception skips the rest of this block, including the
            // listeners below and restoreState.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                localTimeFormat = DateTimeFormatter.ofPattern(timeFormatPattern);
                timeParseFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("OExoTvPlayerAct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + localZone);
            }

            // DPAD right moves focus to the first row of the channel list. The search button is
            // made unfocusable for 500 ms so focus does not jump to it, and returning false lets
            // the default key handling run as well.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                }
                            }, 500L);
                            chanList.setSelection(0);
                            chanList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // Left returns focus to the categories. Up and down record the direction and feed the
            // guide debounce; this handler runs before the list moves its selection, which is why
            // the runnable reads the position later rather than here.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyAction = keyDownAction;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgSampleHidden = false;
                                new Handler().postDelayed(delayedChannelEpgRunnable, 100L);
                                lastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyAction = keyUpAction;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgSampleHidden = false;
                                new Handler().postDelayed(delayedChannelEpgRunnable, 100L);
                                lastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // The category adapter follows the same TV or handheld choice as the layout.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                catList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteGroupNames()));
            } else {
                catList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteGroupNames()));
            }

            // The first progress tick comes 3 s after start, and it then re-posts every 8 s.
            new Handler().postDelayed(progressRunnable, 3000L);

            // Each selection updates the header name at once; the channel list is reloaded by
            // delayedCategoryRunnable 500 ms after scrolling stops.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("OExoTvPlayerAct", "onItemSelected: catlist...");
                        TextView catName = (TextView) view.findViewById(com.playsupremetvapk.live.R.id.cat_name);
                        if (catName != null && categoryNameView != null)
                            categoryNameView.setText("" + catName.getText().toString());

                        // The first callback, fired when the adapter is attached, is skipped so
                        // that start-up does not replace the restored list.
                        if (catInitialized) {
                            selectedCategoryIndex = position;
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                lastCatSelectTime = SystemClock.uptimeMillis();
                            } else {
                                catSampleHidden = false;
                                new Handler().postDelayed(delayedCategoryRunnable, 100L);
                                lastCatSelectTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        catInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A row tapped in full screen only exits full screen. Otherwise the channel already
            // playing is recognised by an equal number plus a contained name, or by an equal name
            // ignoring case; it goes to full screen if playing and is started if not. Any other
            // row is played and becomes selectedIndex.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) {
                            exitFullScreen();
                            return;
                        }
                        if (longPressing) return;

                        Channel clickedChannel = channels.get(position);
                        if (clickedChannel != null && currentChannel != null &&
                                ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(clickedChannel.number)
                                        && currentChannel.name.toLowerCase().contains(clickedChannel.name.toLowerCase()))
                                        || currentChannel.name.equalsIgnoreCase(clickedChannel.name))) {
                            if (videoView.isPlaying()) {
                                enterFullScreen();
                            } else {
                                videoView.start();
                            }
                        } else {
                            Log.d("Jordan", "ijkVideoView Starts ");
                            selectedIndex = position;
                            Channel selected = channels.get(position);
                            playChannel(selected);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Highlighting a row updates selectedChannel, the position label and the channel name
            // text; it does not start playback.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Channel channel = channels.get(position);
                        selectedChannel = channel;

                        try {
                            channelPosition = position + 1;
                            if (channelsCountView != null)
                                channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A long press opens the favourites dialog unless the category name marks adult
            // content. Returning false leaves the event unconsumed, and longPressing keeps any
            // click that follows from playing the row.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    longPressing = true;

                    // These are case-sensitive contains tests plus two exact comparisons that
                    // ignore case. A refused press shows a toast and clears longPressing after 800
                    // ms.
                    if (categoryName.contains("adults") || categoryName.contains("adult") ||
                            categoryName.contains("ADULT") || categoryName.contains("ADULTS") ||
                            categoryName.contains("xxx") || categoryName.contains("XXX") ||
                            categoryName.contains("porn") || categoryName.contains("PORN") ||
                            categoryName.contains("18+") || categoryName.equalsIgnoreCase("FOR ADULTS") ||
                            categoryName.equalsIgnoreCase("ADULTS")) {
                        Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(com.playsupremetvapk.live.R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressing = false;
                            }
                        }, 800L);
                        return true;
                    }

                    Channel longPressedChannel = channels.get(position);
                    if (longPressedChannel != null) {
                        pressedChannelName = longPressedChannel.name;

                        final Dialog dialog = new Dialog(ONIjkTvPlayerActivity.this);
                        View dialogView = getLayoutInflater().inflate(com.playsupremetvapk.live.R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView dialogText = (TextView) dialogView.findViewById(com.playsupremetvapk.live.R.id.fav_text);
                        Button okButton = (Button) dialogView.findViewById(com.playsupremetvapk.live.R.id.dialog_okay);
                        Button cancelButton = (Button) dialogView.findViewById(com.playsupremetvapk.live.R.id.dialog_cancel);

                        // In History the dialog removes the channel from recents.
                        if (inHistory) {
                            okButton.setText(ONIjkTvPlayerActivity.this.getResources().getString(com.playsupremetvapk.live.R.string.remove));
                            dialogText.setText(ONIjkTvPlayerActivity.this.getResources().getString(com.playsupremetvapk.live.R.string.do_you_want_to_remove_channels)
                                    + pressedChannelName + ONIjkTvPlayerActivity.this.getResources().getString(com.playsupremetvapk.live.R.string.from_recents));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes the serverUser-prefixed name, then rebuilds the
                                        // History list newest first, highlights the top row and
                                        // resets the count.
                                        historyDb.removeLiveChHistory(AppConfig2.serverUser + pressedChannelName);
                                        channels.clear();
                                        Vector<String> mediaList = historyDb.getLiveChHistory();
                                        for (int index = mediaList.size() - 1; index >= 0; index--) {
                                            String itemName = mediaList.get(index);
                                            if (itemName.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                                                    channels.add(Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        chanList.setSelection(0);

                                        try {
                                            channelPosition = 1;
                                            channelCount = channels.size();
                                            if (channelsCountView != null)
                                                channelsCountView.setText(channelPosition + " / " + channelCount);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        longPressing = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (inFavourites) {
                            okButton.setText(ONIjkTvPlayerActivity.this.getResources().getString(com.playsupremetvapk.live.R.string.remove));
                            dialogText.setText(ONIjkTvPlayerActivity.this.getResources().getString(com.playsupremetvapk.live.R.string.do_you_want_to_remove_channels)
                                    + pressedChannelName + ONIjkTvPlayerActivity.this.getResources().getString(com.playsupremetvapk.live.R.string.from_favourites));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes the favourite and rebuilds both the channel list
                                        // and MediaLists.channelNames from the database.
                                        favouritesDb.removeFavourite(AppConfig2.serverUser + pressedChannelName);
                                        channels.clear();
                                        MediaLists.channelNames.clear();
                                        Vector<String> mediaList = favouritesDb.getFavourites();
                                        for (String itemName : mediaList) {
                                            if (itemName.startsWith(AppConfig2.serverUser)) {
                                                if (Channel.channelsByName
                                                        .get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                                                    channels.add(Channel.channelsByName
                                                            .get(itemName.substring(AppConfig2.serverUser.length())));
                                                    MediaLists.channelNames.add(Channel.channelsByName
                                                            .get(itemName.substring(AppConfig2.serverUser.length())).name);
                                                }
                                            }
                                        }
                                        Log.d("OExoTvPlayerAct", "onClick: " + channels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(com.playsupremetvapk.live.R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        longPressing = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // For other categories, the button text depends on whether serverUser
                            // plus the channel name is already a favourite.
                            Vector<String> favouritesList = favouritesDb.getFavourites();
                            if (favouritesList.contains(AppConfig2.serverUser + pressedChannelName)) {
                                okButton.setText(getResources().getString(com.playsupremetvapk.live.R.string.remove));
                                dialogText.setText(getResources().getString(com.playsupremetvapk.live.R.string.do_you_want_to_remove_channels)
                                        + pressedChannelName + getResources().getString(com.playsupremetvapk.live.R.string.from_favourites));
                            } else {
                                okButton.setText(getResources().getString(com.playsupremetvapk.live.R.string.add));
                                dialogText.setText(getResources().getString(com.playsupremetvapk.live.R.string.do_you_want_to_add_channel)
                                        + pressedChannelName + getResources().getString(com.playsupremetvapk.live.R.string.to_favourite));
                            }
                            // setCancelable(false) forces a button press, and only the buttons
                            // clear longPressing.
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Toast toast;
                                        // Membership is checked again at click time, so the button
                                        // toggles whatever state is stored then.
                                        if (favouritesDb.getFavourites().contains(AppConfig2.serverUser + pressedChannelName)) {
                                            favouritesDb.removeFavourite(AppConfig2.serverUser + pressedChannelName);
                                            toast = Toast.makeText(getBaseContext(), getResources().getString(com.playsupremetvapk.live.R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                        } else {
                                            Log.d("Jordan", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + pressedChannelName);
                                            favouritesDb.addFavourite(AppConfig2.serverUser + pressedChannelName);
                                            toast = Toast.makeText(getBaseContext(), getResources().getString(com.playsupremetvapk.live.R.string.added_to_favourites), Toast.LENGTH_LONG);
                                        }
                                        toast.show();
                                        // Refreshes channelNames and redraws the list so the row
                                        // shows the change.
                                        refreshFavouriteNames("yes");

                                        longPressing = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog.show();
                    }
                    return false;
                }
            });

            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Touch path for choosing a category. It does the same loading as
                    // delayedCategoryRunnable, but at once and using the clicked position, and is
                    // ignored in full screen.
                    try {
                        if (fullScreen) return;
                        selectedCategoryIndex = position;
                        listLoading = true;
                        channels.clear();
                        if (position == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            inFavourites = true;
                            inHistory = false;

                            Vector<String> mediaList = favouritesDb.getFavourites();
                            for (String itemName : mediaList) {
                                try {
                                    if (itemName.startsWith(AppConfig2.serverUser)) {
                                        if (Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                                            channels.add(Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else if (position == 1) {
                            categoryId = "1";
                            categoryName = "History";
                            inFavourites = false;
                            inHistory = true;
                            Vector<String> mediaList = historyDb.getLiveChHistory();
                            for (int index = mediaList.size() - 1; index >= 0; index--) {
                                String itemName = mediaList.get(index);
                                if (itemName.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                                        channels.add(Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else {
                            inFavourites = false;
                            inHistory = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            Category selectedCategory = MediaLists.favoriteGroups.get(position - 2);
                            categoryId = selectedCategory.categoryId;
                            categoryName = selectedCategory.categoryName;

                            if (selectedCategory.categoryName.toLowerCase().contains("adults") ||
                                    selectedCategory.categoryName.toLowerCase().contains("adult") ||
                                    selectedCategory.categoryName.toLowerCase().contains("top xxx")) {
                                showLockDialog(selectedCategory);
                            } else {
                                channels.addAll(selectedCategory.channels);
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = channels.size();
                            if (channelsCountView != null)
                                channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            restoreState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load the first category and play its first channel (fresh load)
    public final void loadFirstCategory() {
        // Fresh load: highlights the first real category, fills the list with favoriteGroups
        // element 0, builds a new adapter and plays that group's first channel. An empty
        // favoriteGroups throws, which is caught and leaves the list empty.
        try {
            channels.clear();
            catList.requestFocus();
            // Position 2, because positions 0 and 1 are Favourite and History.
            catList.setSelection(2);
            Category defaultCategory = MediaLists.favoriteGroups.get(0);
            channels.addAll(defaultCategory.channels);
            channelCount = defaultCategory.channels.size();
            categoryId = defaultCategory.categoryId;
            categoryName = defaultCategory.categoryName;

            UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (!HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
                channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item7, channels);
            } else {
                channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item_androidtv, channels);
            }
            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);

            if (defaultCategory.channels != null && !defaultCategory.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(defaultCategory.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null channel only clears pendingFullScreen. Otherwise the steps are: reset the bar, the
     * error flag and any pending replay; save the channel as recent; start URL resolution; mark it
     * current; debounce its guide fetch; record history; and fill the overlay's name and logo.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            if (progressBar2 != null) progressBar2.setProgress(0);
            errorOccurred = false;
            // Cancelling here stops an earlier channel's scheduled replay from replacing this one.
            handler.removeCallbacks(replayRunnable);

            String name = channel.name;
            // categoryName is lower-cased and tested for adult, xxx and porn, and tested literally
            // for 18+. A matching category is neither saved as recent nor, through recordHistory,
            // added to history.
            try {
                // Don't record adult-category channels into "recent"
                if (recentStore != null && categoryId != null && categoryName != null && name != null
                        && !categoryName.toLowerCase().contains("adult")
                        && !categoryName.toLowerCase().contains("xxx")
                        && !categoryName.toLowerCase().contains("porn")
                        && !categoryName.contains("18+")) {
                    recentStore.saveRecentChannel(categoryId, categoryName, name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String streamId = channel.streamId;
            // The stream path is serverHost/portalKey/deviceId/streamId; stream 42 gives
            // <serverHost>/<key>/<device>/42.
            String uriPath = AppConfig2.serverHost + "/" + portalKeyValue + "/" + deviceIdValue + "/" + streamId;

            // Incremented before the task is built, so the task captures the new value.
            playGeneration++;
            new Thread(new ResolveUrlTask(this, uriPath)).start();
            Log.d("Jordan", "ijkVideoView Actually Starts ");
            // currentChannel switches now, before playback starts; replayRunnable and the guide
            // fetch use it.
            currentChannel = channel;

            // show the loading indicator and fetch the EPG once the selection settles
            try {
                // Same placeholder-based debounce as the list guide: rapid calls only move
                // lastPlaySelectTime forward.
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    lastPlaySelectTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(delayedCurrentEpgRunnable, 100L);
                    lastPlaySelectTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // record history (non-adult categories)
            try {
                recordHistory(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullName.setText(channel.number + ". " + channel.name);
            try {
                // An empty icon URL shows the placeholder drawable directly; otherwise the
                // placeholder is used while loading and on error.
                if (channel.streamIcon.isEmpty()) {
                    Glide.with(this).load(com.playsupremetvapk.live.R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Glide.with(this).load(channel.streamIcon)
                            .placeholder(com.playsupremetvapk.live.R.drawable.placefinal2)
                            .error(com.playsupremetvapk.live.R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call consumes pendingFullScreen whatever its value.
            if (pendingFullScreen) enterFullScreen();
            Log.d("Jordan", "at the end of play LiveChannels ");
        }
        pendingFullScreen = false;
    }

    // Plays the restored channel from the Favourites list
    public final void restoreFavourite(String restoredChannelName) {
        // Rebuilds the Favourite list in stored order together with MediaLists.channelNames,
        // highlights category position 0, and replays the saved channel in full screen. No
        // favourites, or no matching name, falls back to loadFirstCategory.
        try {
            inFavourites = true;
            inHistory = false;
            channels.clear();
            MediaLists.channelNames.clear();
            categoryId = "0";
            categoryName = "Favourite";
            categoryNameView.setText("Favourite");

            if (favouritesDb != null) {
                for (String itemName : favouritesDb.getFavourites()) {
                    try {
                        if (itemName.startsWith(AppConfig2.serverUser)
                                && Channel.channelsByName.get(itemName.substring(AppConfig2.serverUser.length())) != null) {
                            channels.add(Channel.channelsByName
                                    .get(itemName.substring(AppConfig2.serverUser.length())));
                            MediaLists.channelNames.add(Channel.channelsByName
                                    .get(itemName.substring(AppConfig2.serverUser.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (channels != null && !channels.isEmpty()) {
                    UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (!HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item7, channels);
                    } else {
                        channelAdapter = new ChannelListAdapter(this, com.playsupremetvapk.live.R.layout.text_item_androidtv, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    chanList.setAdapter(channelAdapter);

                    int restoredChannelIndex = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(restoredChannelName)) {
                            restoredChannelIndex = i;
                            break;
                        }
                    }
                    if (restoredChannelIndex != -1) {
                        selectedIndex = restoredChannelIndex;
                        catList.setSelection(0); // first item is Favourite
                        Channel targetChannel = channels.get(restoredChannelIndex);
                        if (targetChannel != null) {
                            chanList.setSelection(restoredChannelIndex);
                            enterFullScreen();
                            playChannel(targetChannel);
                            try {
                                channelPosition = restoredChannelIndex + 1;
                                channelCount = channels.size();
                                if (channelsCountView != null)
                                    channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d("OExoTvPlayerAct", "Fav Fresh Load: 1");
                    } else {
                        Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fav Fresh Load: 5");
            }
            // if nothing restored, load the first category
            loadFirstCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress for a highlighted channel's current program. It uses the same HH:mm arithmetic as
     * updateProgress but writes progressBar, and, outside the wrap branch, channel.position,
     * instead of progressBar2. Nothing happens if either argument is null.
     */
    public final void updateProgressAndPosition(Program program, Channel channel) {
        if (program != null && channel != null) {
            try {
                Calendar nowCalendar = Calendar.getInstance();
                startTimeText = String.valueOf(program.startTime);
                nowTimeText = timeParseFormat.format(nowCalendar.getTime());
                endTimeText = String.valueOf(program.endTime);
                Date startDate = timeParseFormat.parse(startTimeText);
                Date nowDate = timeParseFormat.parse(nowTimeText);
                Date endDate = timeParseFormat.parse(endTimeText);

                if (!startTimeText.contains("PM") && !startTimeText.contains("pm")
                        || !nowTimeText.contains("AM") && !nowTimeText.contains("am")) {
                    long diffMs = nowDate.getTime() - startDate.getTime();
                    int hours = (int) (diffMs / 3600000L);
                    int minutes = (int) (diffMs / 60000L) % 60;
                    long seconds = (int) (diffMs / 1000L) % 60;
                    String diffText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long endDiffMs = endDate.getTime() - startDate.getTime();
                    int endHours = (int) (endDiffMs / 3600000L);
                    int endMinutes = (int) (endDiffMs / 60000L) % 60;
                    long endSeconds = (int) (endDiffMs / 1000L) % 60;
                    long durationMs = (TimeUnit.HOURS.toSeconds(endHours)
                            + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds) * 1000L;

                    long elapsedMs = elapsedSeconds * 1000L;
                    int progress;
                    if (durationMs < 0L) {
                        // program runs past midnight
                        Date midnightPlus24 = timeParseFormat.parse("24:00");
                        Date midnight = timeParseFormat.parse("00:00");
                        long offsetMs = midnightPlus24.getTime() - startDate.getTime();
                        long wrappedDurationMs = endDate.getTime() - midnight.getTime() + offsetMs;
                        progress = timeFormatter.progressPercent(elapsedMs, wrappedDurationMs);
                    } else {
                        progress = timeFormatter.progressPercent(elapsedMs, durationMs);
                    }
                    progressBar.setProgress(progress);
                    // Stored on the channel so its list row can show the percentage.
                    channel.position = progress;
                    return;
                }

                // started before midnight and it is now past midnight: wrap around the day
                long diffMs = startDate.getTime() - nowDate.getTime();
                // In this branch progressBar is set, but channel.position keeps its earlier value.
                int hours = (int) (diffMs / 3600000L);
                int minutes = (int) (diffMs / 60000L) % 60;
                long seconds = (int) (diffMs / 1000L) % 60;
                String diffText = hours + ":" + minutes + ":" + seconds;
                long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                long endDiffMs = endDate.getTime() - startDate.getTime();
                int endHours = (int) (endDiffMs / 3600000L);
                int endMinutes = (int) (endDiffMs / 60000L) % 60;
                long endSeconds = (int) (endDiffMs / 1000L) % 60;
                long durationMs = (TimeUnit.HOURS.toSeconds(endHours)
                        + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds + 86400L) * 1000L;

                int progress = timeFormatter.progressPercent(elapsedSeconds * 1000L, durationMs);
                progressBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress for the playing channel's current program. Start, now and end are HH:mm texts
     * parsed onto one base day; elapsed is now minus start and the duration is end minus start,
     * with the midnight cases handled as in progressRunnable. The percentage goes to both bars.
     */
    public final void updateProgress(Program program) {
        if (program != null) {
            try {
                Calendar nowCalendar = Calendar.getInstance();
                startTimeText = String.valueOf(program.startTime);
                nowTimeText = timeParseFormat.format(nowCalendar.getTime());
                endTimeText = String.valueOf(program.endTime);
                Date startDate = timeParseFormat.parse(startTimeText);
                Date nowDate = timeParseFormat.parse(nowTimeText);
                Date endDate = timeParseFormat.parse(endTimeText);

                int progress;
                if (!startTimeText.contains("PM") && !startTimeText.contains("pm")
                        || !nowTimeText.contains("AM") && !nowTimeText.contains("am")) {
                    long diffMs = nowDate.getTime() - startDate.getTime();
                    int hours = (int) (diffMs / 3600000L);
                    int minutes = (int) (diffMs / 60000L) % 60;
                    long seconds = (int) (diffMs / 1000L) % 60;
                    String diffText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long endDiffMs = endDate.getTime() - startDate.getTime();
                    int endHours = (int) (endDiffMs / 3600000L);
                    int endMinutes = (int) (endDiffMs / 60000L) % 60;
                    long endSeconds = (int) (endDiffMs / 1000L) % 60;
                    long durationMs = (TimeUnit.HOURS.toSeconds(endHours)
                            + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds) * 1000L;

                    long elapsedMs = elapsedSeconds * 1000L;
                    if (durationMs < 0L) {
                        // program runs past midnight
                        Date midnightPlus24 = timeParseFormat.parse("24:00");
                        Date midnight = timeParseFormat.parse("00:00");
                        long offsetMs = midnightPlus24.getTime() - startDate.getTime();
                        long wrappedDurationMs = endDate.getTime() - midnight.getTime() + offsetMs;
                        progress = timeFormatter.progressPercent(elapsedMs, wrappedDurationMs);
                    } else {
                        progress = timeFormatter.progressPercent(elapsedMs, durationMs);
                    }
                    progressBar.setProgress(progress);
                } else {
                    // started before midnight and it is now past midnight: wrap around the day
                    long diffMs = startDate.getTime() - nowDate.getTime();
                    // Day-wrap arithmetic, the same as in progressRunnable.
                    int hours = (int) (diffMs / 3600000L);
                    int minutes = (int) (diffMs / 60000L) % 60;
                    long seconds = (int) (diffMs / 1000L) % 60;
                    String diffText = hours + ":" + minutes + ":" + seconds;
                    long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    long endDiffMs = endDate.getTime() - startDate.getTime();
                    int endHours = (int) (endDiffMs / 3600000L);
                    int endMinutes = (int) (endDiffMs / 60000L) % 60;
                    long endSeconds = (int) (endDiffMs / 1000L) % 60;
                    long durationMs = (TimeUnit.HOURS.toSeconds(endHours)
                            + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds + 86400L) * 1000L;

                    progress = timeFormatter.progressPercent(elapsedSeconds * 1000L, durationMs);
                    progressBar.setProgress(progress);
                }
                // progressBar2 is set after either branch.
                progressBar2.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves selectedIndex one step back and plays that channel; at index 0 or below it replays
     * currentChannel instead. In full screen the info overlay is shown, or its auto-hide timer is
     * refreshed.
     */
    public void playPrevious() {
        try {
            Channel targetChannel;
            if ((selectedIndex - 1) >= 0) {
                selectedIndex--;
                targetChannel = channels.get(selectedIndex);
            } else {
                targetChannel = currentChannel;
            }
            playChannel(targetChannel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                    lastInfoTouch = SystemClock.uptimeMillis();
                else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog layout depends on isTvDevice. OK with text closes the dialog and filters the list
     * across all channels; OK with empty text only shows a toast.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(com.playsupremetvapk.live.R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(com.playsupremetvapk.live.R.layout.live_search_dialog, null);
            }
            final EditText searchEditText = (EditText) dialogView.findViewById(com.playsupremetvapk.live.R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(com.playsupremetvapk.live.R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(com.playsupremetvapk.live.R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                        Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(com.playsupremetvapk.live.R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                        filterChannels(searchEditText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PIN gate for locked categories. The caller has already cleared channels, so until a correct
     * PIN is entered, or after cancel, the list stays empty.
     */
    public void showLockDialog(final Category selectedCategory) {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(com.playsupremetvapk.live.R.layout.lock_dialog, null);
            final EditText lockEditText = (EditText) dialogView.findViewById(com.playsupremetvapk.live.R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(com.playsupremetvapk.live.R.id.lock_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(com.playsupremetvapk.live.R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean validPinEntered = true;
                    if (lockEditText.getText().toString().equals("") || lockEditText.getText().toString().isEmpty()) {
                        validPinEntered = false;
                        Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(com.playsupremetvapk.live.R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // The entered text must equal AppConfig2.pinCode exactly. On success the
                        // category's channels are appended and the first row is highlighted.
                        String pinCode = AppConfig2.pinCode;
                        if (!lockEditText.getText().toString().equals(pinCode)) {
                            validPinEntered = false;
                            Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(com.playsupremetvapk.live.R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (validPinEntered) {
                        channels.addAll(selectedCategory.channels);
                        channelAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds serverUser plus the name to live history unless the category name looks adult or the
     * entry is already present, so this method never adds a duplicate. A null categoryName throws
     * inside the try, and nothing is recorded.
     */
    public final void recordHistory(String channelName) {
        try {
            if (historyDb != null && !categoryName.toLowerCase().contains("adult")
                    && !categoryName.toLowerCase().contains("xxx")
                    && !categoryName.toLowerCase().contains("porn")
                    && !categoryName.contains("18+")
                    && !historyDb.getLiveChHistory().contains(AppConfig2.serverUser + channelName)) {
                historyDb.addLiveChHistory(AppConfig2.serverUser + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base context is wrapped by LocaleHelper before the activity is attached.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(app.util.LocaleHelper.wrap(newBase));
    }

    // Follow HTTP redirects before handing to IJK
    public String resolveRedirect(String urlString) {
        // Runs on the ResolveUrlTask thread. It makes one request without following redirects. For
        // 301, 302 or 303 it returns the Location header; for any other status, or any exception,
        // it returns the input unchanged, so at most one hop is followed.
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Sends the same User-Agent value that playUrl sends with the stream.
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            // Set after connect, before the response code is read.
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            Log.v("OExoTvPlayerAct", " - Status: " + status);
            switch (status) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // A missing Location header makes startsWith throw; the catch then returns the
                    // original URL.
                    String location = conn.getHeaderField("Location");
                    if (location.startsWith("/")) {
                        location = url.getProtocol() + "://" + url.getAuthority() + location;
                    }
                    urlString = location;
                    break;
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    Log.d("OExoTvPlayerAct", "- default call...");
                    break;
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlString;
    }

    // Small helper to play any HTTP URL
    public final void playUrl(String urlString) {
        // Stops any running stream, sets the new URI with a User-Agent header and starts it;
        // ResolveUrlTask calls it on the UI thread.
        try {
            if (videoView.isPlaying()) videoView.stopPlayback();
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");
            videoView.setVideoURI(Uri.parse(urlString), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 12219 clears waitingResult and replays the current channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OExoTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            waitingResult = false;
            playChannel(currentChannel);
        }
    }

    /**
     * destroyed ends the clock and progress loops at their next tick; playback stops before the
     * activity is torn down.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }

    // DPAD up/down zap channels in full screen; back leaves full screen or closes
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, DPAD up plays the next list entry and DPAD down the previous one; these
        // events still go on to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            playPrevious();
        }

        // Back in full screen first hides a visible overlay, leaves full screen on a second press,
        // and is consumed; outside full screen it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the activity pauses; onRestart starts it again.
        try {
            if (videoView != null) videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            // Replays the current channel unless a result is awaited. Categories named exactly FOR
            // ADULTS or ADULTS, ignoring case, reload the first category instead of resuming.
            if (!waitingResult && currentChannel != null) {
                if (categoryName != null) {
                    if (categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                        loadFirstCategory();
                    } else {
                        playChannel(currentChannel);
                    }
                } else {
                    playChannel(currentChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void enterFullScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The video and its container are stretched to the parent with zero left, top and right
        // margins. The lists lose focusability so DPAD keys reach the video view and onKeyDown.
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        videoParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        videoParams.alignWithParent = true;
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoParams.rightMargin = 0;
        videoView.setLayoutParams(videoParams);
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        containerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        containerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        containerParams.alignWithParent = true;
        containerParams.leftMargin = 0;
        containerParams.topMargin = 0;
        containerParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(containerParams);

        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullScreen = true;

        // Shows the info overlay with its 5 s auto-hide, or refreshes the timer if the overlay is
        // already visible.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) lastInfoTouch = SystemClock.uptimeMillis();
        else {
            channelInfoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000L);
            lastInfoTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemUi();
    }

    public void exitFullScreen() {
        // Unless skipScroll is set, the list highlight returns to the playing channel's row.
        if (!skipScroll) {
            try {
                if (selectedIndex < channels.size()) chanList.setSelection(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipScroll = false;

        UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams videoParams;
        // The windowed size is 622 x 350 dp on phones and tablets and 515 x 290 dp on TV,
        // converted with density. At density 2.0 that is 1244 x 700 px or 1030 x 580 px.
        if (!HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
            videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoParams.width = (int) (622 * displayMetrics2.density);
            videoParams.height = (int) (350 * displayMetrics2.density);
        } else {
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
            videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoParams.width = (int) (515 * displayMetrics2.density);
            videoParams.height = (int) (290 * displayMetrics2.density);
        }

        // The overlay is hidden, the lists become focusable again, and focus returns to the
        // channel list.
        channelInfoLayout.setVisibility(View.GONE);
        videoView.setLayoutParams(videoParams);
        videoView.clearFocus();
        videoView.setFocusable(false);

        if (!HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            containerParams.width = (int) (622 * displayMetrics.density);
            containerParams.height = (int) (350 * displayMetrics.density);
            videoViewLayout.setLayoutParams(containerParams);
        } else {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            containerParams.width = (int) (515 * displayMetrics.density);
            containerParams.height = (int) (290 * displayMetrics.density);
            videoViewLayout.setLayoutParams(containerParams);
        }

        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullScreen = false;
        chanList.requestFocus();
        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    // Called when the small channel info overlay disappears
    public final void onChannelInfoHidden() {
    }

    /**
     * Moves selectedIndex one step forward and plays that channel; at the last entry it replays
     * currentChannel. Overlay handling matches playPrevious.
     */
    public void playNext() {
        try {
            Channel targetChannel;
            if ((selectedIndex + 1) < channels.size()) {
                selectedIndex++;
                targetChannel = channels.get(selectedIndex);
            } else {
                targetChannel = currentChannel;
            }
            playChannel(targetChannel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                    lastInfoTouch = SystemClock.uptimeMillis();
                else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves redirects off the UI thread, then plays the result on it
    public class ResolveUrlTask implements Runnable {
        /**
         * activity is used to post back to the UI thread. As an inner class, the task also reads
         * playGeneration and calls resolveRedirect and playUrl on the enclosing instance.
         */
        public ONIjkTvPlayerActivity activity;
        public String url;
        /**
         * Initialised when the task is constructed, right after playChannel has incremented
         * playGeneration.
         */
        public int generation = playGeneration;

        public ResolveUrlTask(ONIjkTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // The network round trip happens here, off the UI thread.
            final String resolved = resolveRedirect(url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A newer playChannel call has changed playGeneration, so this stale result is
                    // dropped.
                    if (generation == playGeneration) playUrl(resolved);
                }
            });
        }
    }
}
