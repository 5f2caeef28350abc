/*
 * Runs the live TV screen: a category list, a channel list, an IjkPlayer video view and a
 * short-EPG panel for both the playing channel and the highlighted one. Picking a category refills
 * the shared channels Vector and refreshes the adapter built on it. Picking a channel goes through
 * playChannel, which builds the stream URL, resolves one redirect on a worker thread and plays the
 * result back on the UI thread. Volley fetches short EPG data into epgPrograms, which feeds the
 * EPG adapters and the progress bars. Several Runnables debounce D-pad and selection events by
 * polling a timestamp until input goes quiet, and other Runnables retry playback after errors or
 * long stalls.
 */
package com.dalvaria.bobplayerdk.OldLiveTv;

import android.app.ActionBar;
import android.app.Activity;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.LocaleHelper;
import app.player.listeners.IjkTvShowViewRunnable;
import app.player.listeners.IjkTvClickListener;
import app.player.listeners.IjkTvKeyListener;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelListAdapter;
import app.ui.MediaLists;
import app.ui.AppConfig2;
import app.ui.StalkerProtocol;
import app.storage.RecentChannelStore;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.TimeFormatter;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.util.LogFormatter;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
 * onCreate wires every view and listener and ends by calling restoreLastChannel. That call has to
 * come last, because it needs channelList, categoryList, the stores and the video listeners to be
 * in place before it can select and play a channel.
 */
public class OIjkTvPlayerActivity extends AppCompatActivity {
    /**
     * Both sizes are static and are written in onCreate from the default display. Near-standard
     * values are snapped to 720/1080 and 1280/1920, so other classes reading them get a rounded
     * value rather than the raw pixel count.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so one favourites store is shared by every instance of this activity in the process;
     * onCreate creates it only when it is still null.
     */
    public static FavouritesDb favouriteStore = null;
    /**
     * Used by dateTimeFormat and epgDateFormatter to build the "today" string handed to the zoned
     * program parser.
     */
    public static String epgDatePattern = "yyyy-MM-dd";
    /**
     * A 24-hour pattern with no AM/PM marker. The progress maths parses "24:00" with it, and a
     * lenient SimpleDateFormat (the default) rolls that over to midnight of the next day.
     */
    public static String epgTimePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * Holds live-channel history keys of the form serverUser + channel name. It is read in reverse
     * to build the History list.
     */
    public HistoryDb historyStore;
    /**
     * Remembers the last category id, category name and channel name, so restoreLastChannel can
     * resume playback on the next launch.
     */
    public RecentChannelStore lastChannelStore;
    public UiModeManager uiModeManager;
    public IjkVideoView videoView;
    /**
     * "0" with "Favourite" and "1" with "History" mark the two built-in lists; any other value is
     * a real category id.
     */
    public String currentCategoryId;
    /**
     * playChannel and addToHistory test this name for adult-like words to decide whether to record
     * the channel at all.
     */
    public String currentCategoryName;
    /**
     * Null until restoreLastChannel, a restore helper or loadDefaultCategory builds it over the
     * channels Vector. Listener code that runs earlier must tolerate that.
     */
    public ChannelListAdapter channelAdapter;
    /**
     * Created lazily by the first EPG fetch and reused after that.
     */
    public RequestQueue requestQueue;
    /**
     * Only one of the two EPG adapters is created, chosen by the same isTvDevice test that the
     * fetch callbacks repeat before calling notifyDataSetChanged.
     */
    public ShortEpgAdapter shortEpgAdapter;
    public ShortEpgTvAdapter shortEpgAdapterTv;
    public ListView shortEpgList;
    /**
     * While true, the category and channel lists lose focus, category loads are skipped and the
     * up/down keys zap channels.
     */
    public boolean fullScreen;
    /**
     * The two marker strings are compared by equals against pendingKeyAction to tell which D-pad
     * direction started the EPG debounce.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Set by the channel list key listener before the channel-info debounce starts.
     */
    public String pendingKeyAction = "";
    /**
     * Playing-channel EPG debounce: every playChannel refreshes this time, and the EPG fetch waits
     * until 700 ms pass with no new zap.
     */
    public long playingTouchTime;
    /**
     * Set once the debounce has fired, so the polling loop stops.
     */
    public boolean playingSampleHidden;
    /**
     * Its visibility doubles as an "already polling" flag. While it is visible, new zaps only push
     * the timestamp forward instead of starting a second polling chain.
     */
    public ImageView playingSampleImage;
    public ImageView epgSampleImage;
    /**
     * Debounces channel-list scrolling. It polls every 100 ms and, once 700 ms pass without a key
     * press, fetches the short EPG for the row under the cursor through the checked fetch methods.
     * Example: presses at 0, 300 and 600 ms move channelTouchTime to 600, so the fetch happens on
     * the first poll after 1300 ms.
     */
    public Runnable channelInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Measured from the most recent key press, not from the first one, so a steady
                // stream of presses keeps postponing the fetch.
                long duration = SystemClock.uptimeMillis() - channelTouchTime;
                if (duration > 700) {
                    channelInfoHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        String epgURL = "";
                        // The down and up branches differ only in which bound of the selected
                        // index they check before using it.
                        if (pendingKeyAction.equals(keyDownAction)) {
                            if(channelList==null)
                            {
                                return;
                            }
                            int selectedIndex = channelList.getSelectedItemPosition();
                            // The zoned parser needs the java.time formatters and zones that
                            // onCreate creates only on Android 8.0 (API 26) and later, so older
                            // devices take the legacy SimpleDateFormat path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if(channels==null || channels.isEmpty()||selectedIndex>=channels.size())
                                {
                                    return;
                                }
                                // Player-API style query with action get_short_epg for one stream
                                // id and limit=50. The response handlers keep at most the first
                                // two listings.
                                epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(selectedIndex).streamId + "&limit=50";
                                fetchShortEpgChecked(epgURL, channels.get(selectedIndex));
                            } else {
                                if(channels==null || channels.isEmpty()||selectedIndex>=channels.size())
                                {
                                    return;
                                }
                                epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(selectedIndex).streamId + "&limit=50";
                                fetchShortEpgLegacyChecked(epgURL, channels.get(selectedIndex));
                            }
                        } else {
                            if(channelList==null)
                            {
                                return;
                            }
                            int selectedIndex = channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // In this branch the index is checked only against being negative
                                // before channels.get is called.
                                if(channels==null || channels.isEmpty()||selectedIndex<0)
                                {
                                    return;
                                }
                                epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(selectedIndex).streamId + "&limit=50";
                                fetchShortEpgChecked(epgURL, channels.get(selectedIndex));
                            } else {
                                if(channels==null || channels.isEmpty()||selectedIndex<0)
                                {
                                    return;
                                }
                                epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(selectedIndex).streamId + "&limit=50";
                                fetchShortEpgLegacyChecked(epgURL, channels.get(selectedIndex));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Once the fetch has run, channelInfoHidden is true and the chain stops
                    // reposting itself.
                    if (channelInfoHidden == true) {

                    } else {
                        // Each new Handler here is bound to the main looper, because this Runnable
                        // is only posted from the UI thread.
                        new Handler().postDelayed(channelInfoRunnable, 100);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same debounce as channelInfoRunnable, but for the playing channel. It waits 700 ms after the
     * last playChannel and then runs the non-checked fetch, which also fills the full-screen info
     * panel and progressBar2.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long duration = SystemClock.uptimeMillis() - playingTouchTime;
                if (duration > 700) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Uses currentChannel rather than the list selection, so it follows
                            // whatever was actually played last.
                            String epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchShortEpg(epgURL, currentChannel);
                        } else {
                            String epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";

                            fetchShortEpgLegacy(epgURL, currentChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (playingSampleHidden == true) {

                    } else {
                        // Keeps polling every 100 ms until the quiet period passes or a fetch has
                        // already run.
                        new Handler().postDelayed(playingSampleRunnable, 100);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Stop flag for channelInfoRunnable; it is reset to false whenever a new polling chain starts.
     */
    public boolean channelInfoHidden;
    /**
     * Time of the last up/down press on the channel list, on the SystemClock.uptimeMillis clock.
     */
    public long channelTouchTime;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public TextView channelFullProgram;
    public TextView viewingChannelName;
    /**
     * "Today" as text in epgDatePattern. Each fetch writes it just before sending the request, and
     * the response handler passes it to the zoned parser.
     */
    public String nowDateString;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat timeFormat;
    /**
     * Each fetch replaces both calendars with the current time. nowCalendar is handed to
     * Program.parseProgramZoned.
     */
    public Calendar nowCalendar, epgCalendar;
    public TextView categoryNameText;
    public TextView currentProgramTimeText, nextProgramText;
    public TextView nextProgramTimeText;
    /**
     * Written by the checked fetches and applyEpgProgressWithChannel for the highlighted channel,
     * and also by applyEpgProgress.
     */
    public SeekBar progressBar;
    public LinearLayout forwardBackwardLayout;
    /**
     * Now-line and description for the highlighted channel. They are kept apart from nowTitleLine
     * and nowDesc, which the playing-channel fetches use.
     */
    public String epgNowTitle = null, epgNowDesc = null;
    /**
     * Progress of the playing channel. playChannel resets it, epgRefreshRunnable recomputes it,
     * and applyEpgProgress sets it.
     */
    public SeekBar progressBar2;
    public TimeFormatter progressCalculator;
    /**
     * Passed to the legacy Program.parseProgram on devices below Android 8.0.
     */
    public SimpleDateFormat epgFormatter = new SimpleDateFormat(epgTimePattern);
    /**
     * Program length in milliseconds, written only by epgRefreshRunnable.
     */
    public long progressMillis;
    public String epgStartText, epgNowTime, epgEndText;
    /**
     * Used for all the progress maths: it formats the current time as HH:mm and parses start, now
     * and end onto the same 1970-01-01 base, so the differences between them are plain durations.
     */
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(epgTimePattern);
    /**
     * Filled by the playing-channel fetches: the time range plus title, the description, the bare
     * title and the bare time range of the current program.
     */
    public String nowTitleLine, nowDesc, nowProgramTime, nowTitleFull;
    /**
     * Title and time range of the next program (listing index 1).
     */
    public String nextProgramTimeValue, nextTitleFull;
    /**
     * The current title. Both kinds of fetch write it, and it is copied into the channel's
     * epgChannelId for the list rows.
     */
    public String currentProgramName;
    public TextView viewingDescText;
    public TextView viewingProgramText;
    public String resolutionText;
    public TextView resolutionView;
    /**
     * Category debounce. Selection changes refresh this time, and categoryLoadRunnable loads
     * channels once 500 ms pass without another change.
     */
    public long categoryTouchTime;
    public boolean categoryLoadPending;
    /**
     * Visible while a category polling chain is running; new selections then only refresh
     * categoryTouchTime.
     */
    public ImageView categorySampleImage;
    public ListView categoryList;
    public ListView channelList;
    public RelativeLayout categoryListLayout;
    public RelativeLayout videoContainer;
    public RelativeLayout topLayout;
    public View channelInfoLayout;
    public TextView channelCountText;
    public Button searchButton;
    /**
     * The single list that every channel adapter in this activity is built on. The code clears and
     * refills it in place and then calls notifyDataSetChanged, so replacing the Vector object
     * would leave the adapter showing the old one.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * The channel passed to the last playChannel call. Its channelsByName map is also the lookup
     * used to turn favourite and history keys back into Channel objects.
     */
    public Channel currentChannel;
    /**
     * The channel under the list cursor, updated by selection events and category loads.
     */
    public Channel selectedChannel;
    /**
     * Copied from AppConfig2 in onCreate and put into the stream URL path by playChannel.
     */
    public String userName;
    public String password;
    /**
     * Set for the duration of a long press or its dialog, so the item click that follows a long
     * press is ignored.
     */
    public boolean longPressing = false;
    /**
     * At most one of favouriteMode and historyMode is true. Together they decide which remove/add
     * dialog a long press shows.
     */
    public boolean favouriteMode = false;
    public boolean historyMode = false;
    /**
     * Name of the long-pressed channel. The dialog buttons read this field instead of the
     * position, because the list can change while the dialog is open.
     */
    public String longPressName = "";
    /**
     * Positions start at 1 so the "(pos / count)" label reads naturally. Category loads do not
     * reset this value.
     */
    public int channelPosition = 0;
    public int channelCount;
    /**
     * One-shot request to enter full screen on the next playChannel. playChannel clears it on
     * every call, even when the channel is null.
     */
    public boolean fullScreenOnPlay;
    /**
     * Set in onDestroy. The clock and EPG refresh loops check it before reposting themselves.
     */
    public boolean destroyed;
    /**
     * Zone of the EPG server taken from AppConfig2.timeZone, and the device's own zone. Both are
     * set only on Android 8.0 and later.
     */
    public ZoneId epgZone;
    public ZoneId localZone;
    public DateTimeFormatter epgTimeFormatter;
    public DateTimeFormatter epgDateFormatter;
    /**
     * Debounced category load triggered by selection changes. After 500 ms with no new selection
     * it fills channels for selectedCategoryIndex, in the same way as the category click listener.
     * Position 0 is Favourites, 1 is History, and n ≥ 2 maps to MediaLists.favoriteGroups at n −
     * 2.
     */
    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
        try {
            long duration = SystemClock.uptimeMillis() - categoryTouchTime;
            // Example: selections at 0 and 400 ms make it fire on the first poll after 900 ms.
            if (duration > 500) {
                categoryLoadPending = true;
                categorySampleImage.setVisibility(View.GONE);
                try {
                    // categoryLoadPending is already true at this point, so in full screen the
                    // load is dropped rather than retried.
                    if (fullScreen) {
                        return;
                    }
                    categoryLoading = true;
                    channels.clear();
                    // Favourites are rebuilt from the store, which holds serverUser + channel
                    // name. Keys for other servers are skipped, and names with no match in
                    // channelsByName are dropped.
                    if (selectedCategoryIndex == 0) {
                        currentCategoryId = "0";
                        currentCategoryName = "Favourite";
                        MediaLists.channelNames.clear();
                        favouriteMode = true;
                        historyMode = false;
                        // MediaLists.channelNames is rebuilt alongside channels so that it holds
                        // exactly the names of the favourites currently loaded.
                        for (String key : favouriteStore.getFavourites()) {
                            try {
                                if (key.startsWith(AppConfig2.serverUser)) {
                                    // Each key gets its own try, so one failing lookup does not
                                    // stop the other favourites from loading.
                                    if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                        channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                        MediaLists.channelNames.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())).name);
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
                        currentCategoryId = "1";
                        currentCategoryName = "History";
                        favouriteMode = false;
                        historyMode = true;
                        Vector<String> chList = historyStore.getLiveChHistory();
                        // Walks the stored history from its last entry to its first, so the list
                        // shows it in reverse of stored order.
                        for (int i = chList.size() - 1; i >= 0; i--) {
                            String key = chList.get(i);
                            if (key.startsWith(AppConfig2.serverUser)) {
                                if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                    channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                }
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                    } else {
                        favouriteMode = false;
                        historyMode = false;
                        Log.d("OExoTvPlayerAct", "run: else called...");
                        // The category list has two built-in rows in front of the real groups,
                        // hence the offset of 2.
                        Category category = MediaLists.favoriteGroups.get(selectedCategoryIndex - 2);
                        currentCategoryId = category.categoryId;
                        currentCategoryName = category.categoryName;
                        // Adult-like names go through showPinDialog, and channels stays empty
                        // until the right PIN is entered there.
                        if (currentCategoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")) {
                            showPinDialog(category);
                        } else {
                            channels.addAll(category.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                    }
                    try {
                        if (channels.isEmpty() == false) {
                            // Makes the first row the selected channel whenever the new list has
                            // any rows.
                            selectedChannel = channels.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Only the count is refreshed here; channelPosition keeps its previous
                        // value until the next selection event.
                        channelCount = channels.size();
                        if (channelCountText != null) {
                            channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A load has already run for this chain, so polling stops.
                if (categoryLoadPending) {

                } else {
                    new Handler().postDelayed(categoryLoadRunnable, 100);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        }
    };
    /**
     * The one Handler used to post and cancel retryRunnable. removeCallbacks only cancels posts
     * made through the same Handler, so every retry post must go through this field.
     */
    public Handler handler = new Handler();
    /**
     * Updates the HH:mm clock every 20 s, so the shown time can run up to 20 s behind a minute
     * change.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (dateTimeText != null) {
                    dateTimeText.setText(sdf.format(cal.getTime()));
                }
                if (!destroyed) {
                    // Stops rescheduling once onDestroy has set destroyed.
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Jorin", "Exception in setTime");
            }
        }
    };
    public TextView dateTimeText;
    /**
     * Auto-hide for the full-screen channel info overlay. Zaps and entering full screen refresh
     * overlayTouchTime, and the overlay hides after 5 s with no refresh.
     */
    public boolean overlayHidden = false;
    public long overlayTouchTime;
    public Runnable overlayHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long duration = SystemClock.uptimeMillis() - overlayTouchTime;
                // Polls every second, so the overlay actually disappears between 5 and 6 s after
                // the last refresh.
                if (duration > 5000) {
                    overlayHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    hideChannelInfo();
                } else {
                    if (overlayHidden) {

                    } else {
                        new Handler().postDelayed(overlayHideRunnable, 1000);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Read for densityDpi by every isTvDevice call and for density when sizing the windowed video
     * container.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Row index in the category list, set by selection and click. It uses the same two-row offset
     * as the loaders.
     */
    public int selectedCategoryIndex;
    /**
     * The current program and the next one for whichever channel was fetched last. The same Vector
     * is passed to the EPG adapter in onCreate and refilled in place by the fetch callbacks.
     */
    public Vector<Program>epgPrograms=new Vector<>();
    /**
     * Runs every 8 s from 3 s after onCreate. When the current program's end time equals the
     * current HH:mm it refetches the playing channel's EPG, and on every run it recomputes the
     * playing progress into progressBar2.
     */
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null) {
                    if (epgPrograms != null && !epgPrograms.isEmpty()) {
                        Calendar epgCal = Calendar.getInstance();
                        String epgTime = epgPrograms.get(0).endTime;
                        String currentTime = epgTimeParser.format(epgCal.getTime());
                        // Compares minute strings, so during the matching minute the refetch can
                        // fire up to eight times (60 / 8) before the new listing has moved on.
                        if (epgTime.equalsIgnoreCase(currentTime)) {
                            Log.d("OExoTvPlayerAct", "run: update please...");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                                fetchShortEpg(epgURL, currentChannel);
                            } else {
                                String epgURL = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                                fetchShortEpgLegacy(epgURL, currentChannel);
                            }
                        }
                        if (epgPrograms.isEmpty()) {

                        } else {
                            // The comparison uses the list as it stands on this pass; the refetch
                            // above only lands later, through Volley's callback.
                            epgStartText = String.valueOf(epgPrograms.get(0).startTime);
                            epgNowTime = epgTimeParser.format(epgCal.getTime());
                            epgEndText = String.valueOf(epgPrograms.get(0).endTime);
                            Date epgStartTime = epgTimeParser.parse(epgStartText);
                            Date epgNowDate = epgTimeParser.parse(epgNowTime);
                            Date epgEndTime = epgTimeParser.parse(epgEndText);
                            int progressPercent;
                            // A start time marked PM with a now time marked AM is read as a
                            // program that began before midnight. The elapsed part is then built
                            // from start − now and passed, with 86400 s, to
                            // LogFormatter.daySeconds.
                            if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (epgNowTime.contains("AM") || epgNowTime.contains("am"))) {
                                long difference = epgStartTime.getTime() - epgNowDate.getTime();
                                int hours = (int) (difference / 3600000L);
                                int minutes = (int) (difference / 60000L) % 60;
                                long seconds = (int) (difference / 1000L) % 60;
                                String timeRemaining = hours + ":" + minutes + ":" + seconds;
                                long startInSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                                difference = epgEndTime.getTime() - epgStartTime.getTime();
                                hours = (int) (difference / 3600000L);
                                minutes = (int) (difference / 60000L) % 60;
                                seconds = (int) (difference / 1000L) % 60;
                                long endInSecondsFinal = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L, 1000L);
                                progressMillis = endInSecondsFinal;
                                progressPercent = progressCalculator.progressPercent(startInSeconds * 1000L, endInSecondsFinal);
                            } else {
                                // Ordinary case. Example: start 20:00, now 20:30, end 21:00 gives
                                // 1,800,000 ms elapsed, so startInSeconds = 1800. The span of
                                // 3,600,000 ms splits into 1 h 0 m 0 s, which goes to
                                // LogFormatter.totalMillis with a 1000 factor.
                                long difference = epgNowDate.getTime() - epgStartTime.getTime();
                                int hours = (int) (difference / 3600000L);
                                int minutes = (int) (difference / 60000L) % 60;
                                long seconds = (int) (difference / 1000L) % 60;
                                String timeRemaining = hours + ":" + minutes + ":" + seconds;
                                long startInSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                difference = epgEndTime.getTime() - epgStartTime.getTime();
                                hours = (int) (difference / 3600000L);
                                minutes = (int) (difference / 60000L) % 60;
                                seconds = (int) (difference / 1000L) % 60;
                                long endInSecondsFinal = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 1000L);
                                // A negative span means the end text is earlier than the start.
                                // Example: 23:00 to 01:00 gives 24:00 − 23:00 = 1 h plus 01:00 −
                                // 00:00 = 1 h, so 7,200,000 ms.
                                if (endInSecondsFinal < 0) {
                                    // the program runs past midnight
                                    Date dayEnd = epgTimeParser.parse("24:00");
                                    Date dayStart = epgTimeParser.parse("00:00");
                                    long difference1 = dayEnd.getTime() - epgStartTime.getTime();
                                    endInSecondsFinal = epgEndTime.getTime() - dayStart.getTime() + difference1;
                                }
                                // Keeps the program length for other code; this Runnable is the
                                // only writer.
                                progressMillis = endInSecondsFinal;
                                // Elapsed milliseconds and total length go to
                                // TimeFormatter.progressPercent, and the result is set on a bar
                                // whose max onCreate sets to 100.
                                progressPercent = progressCalculator.progressPercent(startInSeconds * 1000L, endInSecondsFinal);
                            }
                            progressBar2.setProgress(progressPercent);
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Sits outside the try, so the refresh loop keeps running even after a parse failure.
            if(!destroyed) {
                new Handler().postDelayed(epgRefreshRunnable, 8000);
            }
        }
    };
    /**
     * Replays the current channel. It is posted through handler after errors, long buffering and
     * stream completion, and is cancelled when rendering starts or a new channel is played.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Set by the error listener and cleared by playChannel. While it is true, completion does not
     * queue a second retry.
     */
    public boolean playbackError;
    /**
     * One-shot flag: when true, the next exitFullScreen leaves the list selection where it is.
     */
    public boolean skipNextSelect = false;
    /**
     * Index of the playing channel within channels, or -1 before anything is played. nextChannel
     * and previousChannel step from it.
     */
    public int currentIndex = -1;
    /**
     * False until the category list reports its first selection. That first event, which comes
     * from the initial layout, only updates the category label and does not load anything.
     */
    public boolean categoryFocusSeen;
    public boolean categoryLoading;
    public boolean returnedFromSettings;
    /**
     * Incremented for each playChannel. A resolver captures the value when it is created and plays
     * its URL only if no newer request has started since.
     */
    private int playRequestId;

    /**
     * Resumes the saved channel. Favourites and History are rebuilt from their stores; any other
     * category is looked up by id, the channel is found by exact name, the list is selected and
     * playback starts in full screen. Every miss, including blank saved fields, falls back to
     * loadDefaultCategory, except the blank case, which returns without loading anything.
     */
    public final void restoreLastChannel()
    {
        try {
            channels.clear();
            String categoryId = lastChannelStore.getCategoryId();
            if (categoryId != null && categoryId.isEmpty() == false) {
                Log.d("OExoTvPlayerAct", "onCreate: reload...");
                String catId = lastChannelStore.getCategoryId();
                String catName = lastChannelStore.getCategoryName();
                String chName = lastChannelStore.getChannelName();
                // All three saved values must be non-empty. Otherwise it returns before any
                // adapter exists, leaving the lists unfilled.
                if (catId == null || catId.isEmpty() || catName == null || catName.isEmpty() || chName == null || chName.isEmpty()) {
                    return;
                }
                Log.d("OExoTvPlayerAct", "onCreate: " + catId);
                Log.d("OExoTvPlayerAct", "onCreate: " + catName);
                Log.d("OExoTvPlayerAct", "onCreate: " + chName);
                // The built-in lists are matched by their saved names, not their ids.
                if (catName.equalsIgnoreCase("Favourite")) {
                    restoreFavouriteChannel(chName);
                } else if (catName.equalsIgnoreCase("History")) {
                    restoreHistoryChannel(chName);
                } else {
                    Category category = Category.findById(catId);
                    if (category != null) {
                        channels.addAll(category.channels);
                        channelCount = category.channels.size();
                        currentCategoryId = category.categoryId;
                        currentCategoryName = category.categoryName;
                        // Each of the channel loaders chooses the row layout with the same
                        // isTvDevice test.
                        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                            channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item_androidtv, channels);
                        } else {
                            channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item7, channels);
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.setAdapter(channelAdapter);
                        int channelIndex = -1;
                        if (channels != null) {
                            for (int i = 0; i < channels.size(); i++) {
                                // The match is an exact, case-sensitive comparison of names; the
                                // first matching channel wins.
                                if ((channels.get(i).name.equals(chName))) {
                                    channelIndex = i;
                                    break;
                                }
                            }
                            if (channelIndex != -1) {
                                Log.d("OExoTvPlayerAct", "onCreate channel index: " + channelIndex);
                                currentIndex = channelIndex;
                                categoryNameText.setText("" + category.categoryName);
                                try {
                                    channelPosition = channelIndex + 1;
                                    channelCount = channels.size();
                                    if (channelCountText != null) {
                                        channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The label index in the group-name list is used directly as the
                                // row to select in the category list.
                                int index = MediaLists.getFavoriteGroupNames().indexOf(catName);
                                Log.d("OExoTvPlayerAct", "onCreate: cat index: " + index);
                                if (index != -1) {
                                    categoryList.setSelection(index);
                                }
                                Channel channel = channels.get(channelIndex);
                                if (channel != null) {
                                    channelList.setSelection(channelIndex);
                                    // Enters full screen before playing, so the restored channel
                                    // opens over the full screen with the info overlay showing.
                                    enterFullScreen();
                                    playChannel(channel);
                                } else {
                                    Log.d("OExoTvPlayerAct", "Fresh Load: 1");
                                    loadDefaultCategory();
                                }
                            } else {
                                Log.d("OExoTvPlayerAct", "Fresh Load: 2");
                                loadDefaultCategory();
                            }
                        } else {
                            Log.d("OExoTvPlayerAct", "Fresh Load: 3");
                            loadDefaultCategory();
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fresh Load: 4");
                        loadDefaultCategory();
                    }
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fresh Load: 5");
                loadDefaultCategory();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the short EPG for the playing channel and, on Android 8.0 and later, parses it with
     * zone conversion. It fills epgPrograms with the current and next program, sets progress
     * through applyEpgProgress, and updates the full-screen panel, the viewing texts and the
     * channel row. Volley calls back on the main thread, so synchronized here only covers building
     * and queueing the request.
     */
    public final synchronized void fetchShortEpg(String epgUrl, Channel channel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            // Taken right before sending, so the parser converts times against the moment of the
            // request.
            nowDateString = dateTimeFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            // Cleared first, so any field the response does not fill ends up as blank text instead
            // of showing the previous channel's data.
            nowTitleLine = null;
            nowDesc = null;
            nowProgramTime = null;
            nowTitleFull = null;
            nextProgramTimeValue = null;
            nextTitleFull = null;

            currentProgramName = "";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // Repeats the version check because parseProgramZoned depends on the
                        // java.time fields.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject object = new JSONObject(response);
                            JSONArray epgListings = object.getJSONArray("epg_listings");
                            epgPrograms.clear();
                            for (int i = 0; i < epgListings.length(); i++) {
                                JSONObject program = epgListings.getJSONObject(i);
                                Program p = Program.parseProgramZoned(program, epgZone, localZone, nowCalendar, epgTimeFormatter, nowDateString, epgDateFormatter);
                                if(p!=null)
                                {
                                    // The check comes after parsing, and i counts raw listing
                                    // entries. Only entries 0 and 1 can ever be added. If entry 0
                                    // fails to parse, no "now" values are set and entry 1 still
                                    // becomes "next".
                                    if (i > 1) break;
                                    epgPrograms.add(p);
                                    if (i == 0) {
                                        // Example: start 20:00, end 21:00, title News gives "20:00
                                        // - 21:00     News".
                                        nowTitleLine = p.startTime + " - " + p.endTime + "     " + p.title;
                                        nowDesc = p.description;
                                        nowProgramTime = p.title;
                                        nowTitleFull = p.startTime + " - " + p.endTime;
                                        applyEpgProgress(p);
                                    }
                                    if (i == 1) {
                                        nextProgramTimeValue = p.title;
                                        nextTitleFull = p.startTime + " - " + p.endTime;
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            // When any current-program value or view is missing, both progress
                            // bars are zeroed and the full-screen texts are blanked.
                            if (channelFullProgram != null && currentProgramTimeText != null && nowProgramTime != null && nowTitleFull != null) {
                                channelFullProgram.setText(nowProgramTime);
                                currentProgramTimeText.setText(nowTitleFull);
                                currentProgramName = nowProgramTime;
                            } else {
                                currentProgramName = nowProgramTime;
                                channelFullProgram.setText("");
                                currentProgramTimeText.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                                if (progressBar2 != null) {
                                    progressBar2.setProgress(0);
                                }
                            }
                            // The next-program row is blanked unless both the title and the time
                            // range of entry 1 are present.
                            if(nextProgramText!=null && nextProgramTimeText!=null && nextProgramTimeValue!=null &&nextTitleFull!=null)
                            {
                                nextProgramText.setText(nextProgramTimeValue);
                                nextProgramTimeText.setText(nextTitleFull);
                            }else
                            {
                                nextProgramText.setText("");
                                nextProgramTimeText.setText("");
                            }
                            if (viewingProgramText != null && nowTitleLine != null) {
                                viewingProgramText.setText(nowTitleLine);
                            } else {
                                viewingProgramText.setText("");
                            }

                            if (viewingDescText != null && nowDesc != null) {
                                viewingDescText.setText(nowDesc);
                            } else {
                                viewingDescText.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    // Writes the current title into the channel's epgChannelId
                                    // field, then refreshes the channel list so its row can show
                                    // the title.
                                    channel.epgChannelId = currentProgramName;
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
            // A 4 s timeout with zero retries, and no response cache, so every poll goes to the
            // network. Errors are only printed.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Same request as fetchShortEpg, but for the channel under the list cursor. It updates only
     * the viewing title and description, progressBar and that channel's row, and not the
     * full-screen panel. An empty listing clears those views and the row title instead.
     */
    public final synchronized void fetchShortEpgChecked(String epgUrl, Channel channel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            nowDateString = dateTimeFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            // Resets only the highlighted-channel fields, so a playing-channel fetch in flight
            // keeps its own now/next values.
            epgNowTitle = null;
            epgNowDesc = null;

            currentProgramName = "";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject object = new JSONObject(response);
                            JSONArray epgListings = object.getJSONArray("epg_listings");
                            epgPrograms.clear();
                            // With no listings at all, the row's title is set to the empty string
                            // and the adapter is refreshed so the old title disappears.
                            if (epgListings.length() == 0) {
                                currentProgramName = "";
                                viewingProgramText.setText("");
                                if(progressBar!=null)
                                {
                                    progressBar.setProgress(0);
                                }
                                viewingDescText.setText("");
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                channel.epgChannelId = "";
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < epgListings.length(); i++) {
                                    // Here the limit of two is checked before parsing, so at most
                                    // two entries are parsed.
                                    if (i > 1) break;
                                    JSONObject program = epgListings.getJSONObject(i);
                                    Program p = Program.parseProgramZoned(program, epgZone, localZone, nowCalendar, epgTimeFormatter, nowDateString, epgDateFormatter);
                                    if(p!=null)
                                    {
                                        epgPrograms.add(p);
                                        if (i == 0) {
                                            epgNowTitle = p.startTime + " - " + p.endTime + "     " + p.title;
                                            epgNowDesc = p.description;
                                            currentProgramName = p.title;
                                            // Also records the progress percent on the channel
                                            // itself, so the list row can show it.
                                            applyEpgProgressWithChannel(p, channel);
                                        }
                                    }
                                }
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                // When entry 0 did not parse, the title is cleared and progressBar
                                // is zeroed, so stale progress from another channel does not
                                // remain.
                                if (viewingProgramText != null && epgNowTitle != null) {
                                    viewingProgramText.setText(epgNowTitle);
                                } else {
                                    currentProgramName = "";
                                    viewingProgramText.setText("");
                                    if(progressBar!=null)
                                    {
                                        progressBar.setProgress(0);
                                    }
                                }

                                if (viewingDescText != null && epgNowDesc != null) {
                                    viewingDescText.setText(epgNowDesc);
                                } else {
                                    viewingDescText.setText("");
                                }
                                try {
                                    if (channel != null && channelAdapter != null) {
                                        channel.epgChannelId = currentProgramName;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("OExoTvPlayerAct", "onResponse: " + channel.name + " " + currentProgramName);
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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Android 7.x-and-below version of fetchShortEpg. It uses Program.parseProgram with the HH:mm
     * SimpleDateFormat and skips zone conversion, and it updates the same views and fields.
     */
    public final synchronized void fetchShortEpgLegacy(String epgUrl, Channel channel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            nowDateString = dateTimeFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            nowTitleLine = null;
            nowDesc = null;
            nowProgramTime = null;
            nowTitleFull = null;
            nextProgramTimeValue = null;
            nextTitleFull = null;

            currentProgramName = "";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                            JSONObject object = new JSONObject(response);
                            JSONArray epgListings = object.getJSONArray("epg_listings");
                            epgPrograms.clear();
                            for (int i = 0; i < epgListings.length(); i++) {
                                JSONObject program = epgListings.getJSONObject(i);
                                // Without zone conversion, times are taken as the parser reads
                                // them from the listing.
                                Program p = Program.parseProgram(program, epgFormatter);
                                if(p!=null)
                                {
                                    if (i > 1) break;
                                    epgPrograms.add(p);
                                    if (i == 0) {
                                        nowTitleLine = p.startTime + " - " + p.endTime + "     " + p.title;
                                        nowDesc = p.description;
                                        nowProgramTime = p.title;
                                        nowTitleFull = p.startTime + " - " + p.endTime;
                                        applyEpgProgress(p);
                                    }
                                    if (i == 1) {
                                        nextProgramTimeValue = p.title;
                                        nextTitleFull = p.startTime + " - " + p.endTime;
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            if (channelFullProgram != null && currentProgramTimeText != null && nowProgramTime != null && nowTitleFull != null) {
                                channelFullProgram.setText(nowProgramTime);
                                currentProgramTimeText.setText(nowTitleFull);
                                currentProgramName = nowProgramTime;
                            } else {
                                currentProgramName = nowProgramTime;
                                channelFullProgram.setText("");
                                currentProgramTimeText.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                                if (progressBar2 != null) {
                                    progressBar2.setProgress(0);
                                }
                            }
                            if(nextProgramText!=null && nextProgramTimeText!=null && nextProgramTimeValue!=null &&nextTitleFull!=null)
                            {
                                nextProgramText.setText(nextProgramTimeValue);
                                nextProgramTimeText.setText(nextTitleFull);
                            }else
                            {
                                nextProgramText.setText("");
                                nextProgramTimeText.setText("");
                            }
                            if (viewingProgramText != null && nowTitleLine != null) {
                                viewingProgramText.setText(nowTitleLine);
                            } else {
                                viewingProgramText.setText("");
                            }

                            if (viewingDescText != null && nowDesc != null) {
                                viewingDescText.setText(nowDesc);
                            } else {
                                viewingDescText.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgChannelId = currentProgramName;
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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Android 7.x-and-below version of fetchShortEpgChecked, with the same empty-listing handling
     * and the same limit of two parsed entries.
     */
    public final synchronized void fetchShortEpgLegacyChecked(String epgUrl, Channel channel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            nowDateString = dateTimeFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            epgNowTitle = null;
            epgNowDesc = null;

            currentProgramName = "";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, epgUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray epgListings = object.getJSONArray("epg_listings");
                        epgPrograms.clear();
                        if (epgListings.length() == 0) {
                            currentProgramName = "";
                            viewingProgramText.setText("");
                            if(progressBar!=null)
                            {
                                progressBar.setProgress(0);
                            }
                            viewingDescText.setText("");
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            channel.epgChannelId = "";
                            channelAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < epgListings.length(); i++) {
                                if (i > 1) break;
                                JSONObject program = epgListings.getJSONObject(i);
                                // Parsed with epgFormatter; a null result is skipped without
                                // taking its slot in epgPrograms.
                                Program p = Program.parseProgram(program, epgFormatter);
                                if(p!=null)
                                {
                                    epgPrograms.add(p);
                                    if (i == 0) {
                                        epgNowTitle = p.startTime + " - " + p.endTime + "     " + p.title;
                                        epgNowDesc = p.description;
                                        currentProgramName = p.title;
                                        applyEpgProgressWithChannel(p, channel);
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            if (viewingProgramText != null && epgNowTitle != null) {
                                viewingProgramText.setText(epgNowTitle);
                            } else {
                                currentProgramName = "";
                                viewingProgramText.setText("");
                                if(progressBar!=null)
                                {
                                    progressBar.setProgress(0);
                                }
                            }

                            if (viewingDescText != null && epgNowDesc != null) {
                                viewingDescText.setText(epgNowDesc);
                            } else {
                                viewingDescText.setText("");
                            }
                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.epgChannelId = currentProgramName;
                                    channelAdapter.notifyDataSetChanged();
                                    Log.d("OExoTvPlayerAct", "onResponse: " + channel.name + " " + currentProgramName);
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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the History list from the store, newest first, then finds chName in it, selects it
     * and plays it in full screen. If the store is missing, the list is empty or the name is
     * absent, it falls through to loadDefaultCategory.
     */
    public final void restoreHistoryChannel(String chName) {
        try {
            favouriteMode = false;
            historyMode = true;
            channels.clear();
            currentCategoryId = "1";
            currentCategoryName = "History";
            categoryNameText.setText("History");
            if (historyStore != null) {
                Vector<String> chList = historyStore.getLiveChHistory();
                for (int i = chList.size() - 1; i >= 0; i--) {
                    String key = chList.get(i);
                    if (key.startsWith(AppConfig2.serverUser)) {
                        if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                            channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                        }
                    }
                }
                if (channels != null && channels.isEmpty() == false) {
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item7, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    int channelIndex = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if ((channels.get(i).name.equals(chName))) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        currentIndex = channelIndex;
                        // History is always the second row of the category list.
                        categoryList.setSelection(1);
                        Channel channel = channels.get(channelIndex);
                        if (channel != null) {
                            channelList.setSelection(channelIndex);
                            enterFullScreen();
                            playChannel(channel);
                            try {
                                channelPosition = channelIndex + 1;
                                channelCount = channels.size();
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returns after playing so loadDefaultCategory does not replace the
                            // restored channel.
                            return;
                        }
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 1");
                    } else {
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                }
            } else
            {
                Log.d("OExoTvPlayerAct", "His Fresh Load: 5");
            }
            loadDefaultCategory();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Case-insensitive substring search over every channel in MediaLists.channelGroups. An empty
     * query leaves the current list untouched. The count label is not recomputed, and the search
     * is not undone when a category is chosen afterwards.
     */
    public final void filterChannels(String str) {
        try {
            if (str.length() != 0) {
                channels.clear();
                for (Channel ch : MediaLists.channelGroups) {
                    if (ch.name.toLowerCase().contains(str.toLowerCase())) {
                        channels.add(ch);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Recomputes MediaLists.channelNames from the favourites store without changing channels. Pass
     * "yes" only once channelAdapter exists, since that branch calls it directly.
     */
    public final void refreshFavouriteList(String refresh)
    {
        try {
            if (favouriteStore != null) {
                MediaLists.channelNames.clear();
                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String key : favouriteStore.getFavourites()) {
                    try {
                        if (key.startsWith(AppConfig2.serverUser)) {
                            if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                MediaLists.channelNames.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())).name);
                                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if(refresh.equalsIgnoreCase("yes")) {
                Log.d("OExoTvPlayerAct", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the TV or phone layout, sizes the window, creates the stores, attaches the player
     * listeners and the list listeners, starts the clock and EPG loops, and finally resumes the
     * last channel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // LogFormatter.describe is handed the display and the displayMetrics field; the isTvDevice
        // calls and exitFullScreen read densityDpi and density from that same field later on.
        Log.d("OExoTvPlayerAct", LogFormatter.describe(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate 11: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
        uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
        // This TV-versus-phone decision picks the layout here. The adapters and dialogs repeat the
        // same call, so both sides must agree on it.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_oijk_tv_player_tv);
        } else {
            setContentView(R.layout.activity_oijk_tv_player);

        }
        if(isTablet)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            hideSystemBars();
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // The background image loads asynchronously. Until it is ready, or if it fails, the
            // top layout shows the solid settings background colour.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.live_tv_back))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable background = (Drawable) resource;
                            topLayout.setBackground(background);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(OIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(OIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });

        }catch (Exception ex)
        {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        Log.d("OExoTvPlayerAct", "metrics density: "+m.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Snapping examples: a reported height of 1200 becomes 1080 and 700 becomes 720; a width
        // of 1900 becomes 1920 and 1300 becomes 1280. Values outside those ranges are kept as they
        // are.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("OExoTvPlayerAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("OExoTvPlayerAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = findViewById(R.id.short_epg);
        // Uses freshly read metrics here, while the other isTvDevice calls use the displayMetrics
        // field.
        if (HomeActivity.isTvDevice(uiModeManager, m.densityDpi)) {
            shortEpgAdapterTv = new ShortEpgTvAdapter(epgPrograms,this);
            shortEpgList.setAdapter(shortEpgAdapterTv);
        }
        else
        {
            shortEpgAdapter=new ShortEpgAdapter(epgPrograms,this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        // The EPG list stays out of D-pad focus, so navigation moves only between the category and
        // channel lists.
        shortEpgList.setFocusable(false);
        playingSampleImage=findViewById(R.id.playing_sample_img);
        epgSampleImage=findViewById(R.id.epg_sample_img);
        try {
            searchButton = findViewById(R.id.search_button);
            // The search button starts invisible. Its delayed runnable and both listeners come
            // from separate classes that receive this activity.
            searchButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new IjkTvShowViewRunnable(this), 1300);
            searchButton.setOnClickListener(new IjkTvClickListener(this));
            searchButton.setOnKeyListener(new IjkTvKeyListener(this));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        viewingProgramText = findViewById(R.id.viewing_channel_program);
        viewingDescText = findViewById(R.id.viewing_channel_desc);
        viewingChannelName = findViewById(R.id.viewing_channel_text);
        channelCountText = findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        categoryNameText = findViewById(R.id.channels_category);

        currentProgramTimeText = findViewById(R.id.current_program_date_time);
        nextProgramText = findViewById(R.id.channel_next_full_program);
        nextProgramTimeText = findViewById(R.id.next_program_date_time);
        progressBar = findViewById(R.id.progressBar);
        // Both bars are given a maximum of 100, so the values from TimeFormatter.progressPercent
        // are shown as percentages.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        progressCalculator = new TimeFormatter();
        TextView forwardCount = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            skipNextSelect = false;
            returnedFromSettings = false;
            userName = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            favouriteMode = false;
            categoryFocusSeen = false;
            // Creating the store only when it is missing keeps one shared instance across activity
            // recreations.
            if (favouriteStore == null) {
                favouriteStore = new FavouritesDb(this);
            }

            historyStore = new HistoryDb(this);
            lastChannelStore = new RecentChannelStore(this);
            // Uses "no" because channelAdapter has not been built yet at this point.
            refreshFavouriteList("no");
            videoView = (IjkVideoView) findViewById(R.id.video_window);
            // The video view takes no focus until enterFullScreen, so the D-pad starts on the
            // lists.
            videoView.clearFocus();
            videoView.setFocusable(false);
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionView != null) {
                            // Example: a 1920×1080 stream shows "1920 x 1080".
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }
                        try {
                            String tempResolution = StalkerProtocol.resolutionName(mp.getVideoWidth());
                            if (currentChannel.name.contains("HEVC"))
                                tempResolution = tempResolution + "  HEVC";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The info listener is installed on every prepare, so each newly prepared
                    // stream gets it.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            // Rendering start or the end of buffering means playback is running:
                            // the loading container is hidden and any pending retry is cancelled.
                            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ||
                                    what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START ||
                                    what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoContainer != null) videoContainer.setVisibility(View.GONE);
                                        handler.removeCallbacks(retryRunnable);
                                    }
                                });
                            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                // A buffering stall that lasts 20 s with no buffering-end event
                                // restarts the channel through retryRunnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(retryRunnable, 20000);
                                    }
                                });
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            // Returning false leaves the player free to handle the info event as
                            // well.
                            return false;
                        }
                    });
                }
            });
            // After an error the channel is replayed in 4 s. If the info overlay was hidden it is
            // shown for 2 s, and the system bars are hidden again after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    playbackError = true;
                    handler.postDelayed(retryRunnable, 4000);
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                hideChannelInfo();
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi((Activity) OIjkTvPlayerActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });

            // A live stream that ends on its own is restarted after 200 ms. When an error has
            // already queued a retry, playbackError stops a second one being added.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
                    if (!playbackError) handler.postDelayed(retryRunnable, 200);
                }
            });
            // Tapping the video toggles between full screen and the windowed layout.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });
            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);
            categoryListLayout = findViewById(R.id.cat_list_layout);
            categorySampleImage = findViewById(R.id.sample_img);
            resolutionView = findViewById(R.id.channel_resolution);
            // The container shown while a stream loads; the info listener hides it once rendering
            // begins.
            videoContainer = findViewById(R.id.video_view_rl);
            try{
                dateTimeText = findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                dateTimeText.setText(sdf.format(cal.getTime()));
                // The first tick is shown straight away and the loop starts 20 s later.
                new Handler().postDelayed(clockRunnable, 20000);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            dateTimeFormat = new SimpleDateFormat(epgDatePattern);
            timeFormat = new SimpleDateFormat(epgTimePattern);
            // ZoneId.of with AppConfig2.timeZone throws for an unknown zone id; the surrounding
            // catch would then skip all the setup after this point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                epgZone = ZoneId.of(AppConfig2.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                epgTimeFormatter = DateTimeFormatter.ofPattern(epgTimePattern);
                epgDateFormatter = DateTimeFormatter.ofPattern(epgDatePattern);
                Log.d("OExoTvPlayerAct", "onCreate: "+AppConfig2.timeZone+" "+epgZone+" "+localZone);
            }
            // Right and left on the category list both close the panel and move focus to the first
            // channel. They return false so the list still sees the key.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // For 500 ms after right is pressed the search button cannot take
                            // focus, so the focus move lands on the channel list.
                            searchButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                }
                            }, 500);
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Left toggles the category panel in windowed mode. Up and down record the direction
            // and start, or extend, the EPG debounce for the row under the cursor. Every branch
            // returns false so the list still moves its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (fullScreen) {
                                return false;
                            }
                            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                                categoryListLayout.setVisibility(View.GONE);
                                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryListLayout.startAnimation(bottomDown);
                            } else {
                                categoryListLayout.setVisibility(View.VISIBLE);
                                Animation bottomup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                categoryListLayout.startAnimation(bottomup);
                                categoryList.requestFocus();
                            }
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyAction = keyDownAction;
                            // A visible sample image means a polling chain is already running, so
                            // only the timestamp is moved forward.
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                channelTouchTime = SystemClock.uptimeMillis();

                            } else {
                                channelInfoHidden = false;
                                new Handler().postDelayed(channelInfoRunnable, 100);
                                channelTouchTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyAction = keyUpAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                channelTouchTime = SystemClock.uptimeMillis();

                            } else {
                                channelInfoHidden = false;
                                new Handler().postDelayed(channelInfoRunnable, 100);
                                channelTouchTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // The category adapters get the favourite group names. The loaders above place
            // Favourites and History at rows 0 and 1 in front of them.
            if (HomeActivity.isTvDevice(uiModeManager, m.densityDpi)) {
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteGroupNames()));
            }
            else
            {
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteGroupNames()));
            }
            // The first EPG refresh runs 3 s after creation; after that it repeats every 8 s.
            new Handler().postDelayed(epgRefreshRunnable, 3000);
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                            Log.d("OExoTvPlayerAct", "onItemSelected: catlist...");
                            TextView msgTv = view.findViewById(R.id.cat_name);
                            if (msgTv != null) {
                                if (categoryNameText != null) {
                                    categoryNameText.setText("" + msgTv.getText().toString());
                                }
                            }
                            // The first selection event only updates the label. Later ones start
                            // or extend the 500 ms category debounce.
                            if (categoryFocusSeen) {
                                selectedCategoryIndex = i;
                                if (categorySampleImage.getVisibility() == View.VISIBLE) {
                                    categoryTouchTime = SystemClock.uptimeMillis();
                                } else {
                                    categoryLoadPending = false;
                                    new Handler().postDelayed(categoryLoadRunnable, 100);
                                    categoryTouchTime = SystemClock.uptimeMillis();
                                    categorySampleImage.setVisibility(View.VISIBLE);
                                }
                            }
                            categoryFocusSeen = true;
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // In full screen a click only leaves full screen. A click that follows a long press is
            // ignored. Clicking the channel already playing either enters full screen or resumes
            // the player.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, android.view.View view, int position, long id) {
                    try {
                        if (fullScreen) {
                            exitFullScreen();
                            return;
                        }
                        if (longPressing == true) {
                            return;
                        }
                        Channel channel = channels.get(position);
                        if (channel != null && currentChannel != null) {
                            // Counts as the same channel when the numbers match and the current
                            // name contains the clicked name, ignoring case, or when the names are
                            // equal ignoring case.
                            if ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(channel.number) && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase())) || (currentChannel.name.equalsIgnoreCase(channel.name))) {
                                if ((videoView.isPlaying())) {
                                    enterFullScreen();
                                } else {
                                    videoView.start();
                                }
                                return;
                            }
                        }
                        Log.d("Jorin", "ijkVideoView Starts ");
                        currentIndex = position;
                        // Records the clicked position before playing, so nextChannel and
                        // previousChannel step from this row.
                        Channel selectedChannel = channels.get(position);
                        playChannel(selectedChannel);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Tracks the highlighted row: the selected channel, the "(pos / count)" label using
            // the count from the last load, and the name shown in the viewing panel.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                            Channel ch = channels.get(i);
                            selectedChannel = ch;
                            try {
                                channelPosition = i + 1;
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            viewingChannelName.setText(ch.name);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Long press opens a favourites or history dialog for the row. Categories whose names
            // look adult are refused with a toast. It returns false in the dialog case, so the
            // click that may follow is ignored through longPressing instead.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    longPressing = true;
                    // This test uses case-sensitive contains and a few exact names, unlike the
                    // lower-cased checks in the loaders.
                    if (currentCategoryName.contains("adults") || currentCategoryName.contains("adult") || currentCategoryName.contains("ADULT") || currentCategoryName.contains("ADULTS") || currentCategoryName.contains("xxx") || currentCategoryName.contains("XXX")
                            || currentCategoryName.contains("porn") || currentCategoryName.contains("PORN") || currentCategoryName.contains("18+") || currentCategoryName.equalsIgnoreCase("FOR ADULTS") || currentCategoryName.equalsIgnoreCase("ADULTS")) {
                        Toast.makeText(OIjkTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Released after 800 ms, long enough to swallow the click that
                                // ends the long press.
                                longPressing = false;
                            }
                        }, 800);
                        return true;
                    } else {
                        final Channel channel = channels.get(position);
                        if (channel != null) {
                            longPressName = channel.name;
                            final Dialog faveDialog = new Dialog(OIjkTvPlayerActivity.this);
                            View mView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                            faveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            faveDialog.setContentView(mView);
                            try {
                                faveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            TextView textView = (TextView) mView.findViewById(R.id.fav_text);
                            Button ok = (Button) mView.findViewById(R.id.dialog_okay);
                            Button cancel = (Button) mView.findViewById(R.id.dialog_cancel);
                            // In History the dialog can only remove the channel from history,
                            // after which the list is rebuilt from the store, newest first.
                            if (historyMode) {
                                ok.setText(getResources().getString(R.string.remove));
                                textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + longPressName + getResources().getString(R.string.from_recents));
                                faveDialog.setCancelable(false);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Store keys are serverUser + name, so the prefix has
                                            // to be added back before removing.
                                            historyStore.removeLiveChHistory(AppConfig2.serverUser + longPressName);
                                            channels.clear();
                                            Vector<String> chList = historyStore.getLiveChHistory();
                                            for (int i = chList.size() - 1; i >= 0; i--) {
                                                String key = chList.get(i);
                                                if (key.startsWith(AppConfig2.serverUser)) {
                                                    if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                                        channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                                    }
                                                }
                                            }
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            channelList.setSelection(0);
                                            try {
                                                channelPosition = 1;
                                                channelCount = channels.size();
                                                if (channelCountText != null) {
                                                    channelCountText.setText(channelPosition + " / " + channelCount);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            longPressing = false;
                                            if (faveDialog.isShowing()) {
                                                faveDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressing = false;
                                            if (faveDialog.isShowing()) {
                                                faveDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (favouriteMode) {
                                ok.setText(getResources().getString(R.string.remove));
                                textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + longPressName + getResources().getString(R.string.from_favourites));
                                faveDialog.setCancelable(false);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            favouriteStore.removeFavourite(AppConfig2.serverUser + longPressName);
                                            channels.clear();
                                            MediaLists.channelNames.clear();
                                            for (String key : favouriteStore.getFavourites()) {
                                                if (key.startsWith(AppConfig2.serverUser)) {
                                                    if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                                        channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                                        MediaLists.channelNames.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())).name);
                                                    }
                                                }
                                            }
                                            Log.d("OExoTvPlayerAct", "onClick: "+channels.size());
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            categoryList.clearFocus();
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            longPressing = false;
                                            if (faveDialog.isShowing()) {
                                                faveDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressing = false;
                                            if (faveDialog.isShowing()) {
                                                faveDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                Vector<String> favList = favouriteStore.getFavourites();
                                // In any other category the dialog text offers Remove or Add,
                                // depending on whether serverUser + name is already a favourite.
                                if (LogFormatter.isInList(new StringBuilder().append(AppConfig2.serverUser), longPressName, favList)) {
                                    ok.setText(getResources().getString(R.string.remove));
                                    textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + longPressName + getResources().getString(R.string.from_favourites));
                                } else {
                                    ok.setText(getResources().getString(R.string.add));
                                    textView.setText(getResources().getString(R.string.do_you_want_to_add_channel) + longPressName + getResources().getString(R.string.to_favourite));
                                }
                                faveDialog.setCancelable(false);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Rechecks the store when the button is pressed, so
                                            // the action toggles on the current state rather than
                                            // on the text built when the dialog opened.
                                            if (favouriteStore.getFavourites().contains(AppConfig2.serverUser + longPressName)) {
                                                favouriteStore.removeFavourite(AppConfig2.serverUser + longPressName);
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            } else {
                                                Log.d("Jorin", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + longPressName);
                                                favouriteStore.addFavourite(AppConfig2.serverUser + longPressName);
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                            }
                                            // Refreshes only the favourite name list and the rows;
                                            // channels is unchanged because this is not the
                                            // Favourites view.
                                            refreshFavouriteList("yes");
                                            longPressing = false;
                                            if (faveDialog.isShowing()) {
                                                faveDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressing = false;
                                            if (faveDialog.isShowing()) {
                                                faveDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            faveDialog.show();
                        }
                        return false;
                    }
                }
            });
            // Immediate version of categoryLoadRunnable with the same row mapping. It is ignored
            // in full screen. The click position also becomes selectedCategoryIndex.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, android.view.View view, int position, long id) {
                    try {
                        if (fullScreen) {
                            return;
                        }
                        selectedCategoryIndex = position;
                        categoryLoading = true;
                        channels.clear();
                        if (position == 0) {
                            currentCategoryId = "0";
                            currentCategoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            favouriteMode = true;
                            historyMode = false;
                            for (String key : favouriteStore.getFavourites()) {
                                try {
                                    if (key.startsWith(AppConfig2.serverUser)) {
                                        if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                            channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            currentCategoryId = "1";
                            currentCategoryName = "History";
                            favouriteMode = false;
                            historyMode = true;
                            Vector<String> chList = historyStore.getLiveChHistory();
                            for (int i = chList.size() - 1; i >= 0; i--) {
                                String key = chList.get(i);
                                if (key.startsWith(AppConfig2.serverUser)) {
                                    if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                        channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouriteMode = false;
                            historyMode = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            Category category = MediaLists.favoriteGroups.get(position - 2);
                            currentCategoryId = category.categoryId;
                            currentCategoryName = category.categoryName;
                            if (currentCategoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")) {
                                showPinDialog(category);
                            } else {
                                channels.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            if (channels.isEmpty() == false) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = channels.size();
                            if (channelCountText != null) {
                                channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Runs last in onCreate, so it can rely on every view, adapter container and listener
            // set up above.
            restoreLastChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback start: shows the category panel, selects row 2 (the first real group), loads
     * MediaLists.favoriteGroups.get(0) into a new adapter and plays its first channel if it has
     * any. An empty group list throws inside get and is caught.
     */
    public final void loadDefaultCategory()
    {
        try {
            channels.clear();
            categoryListLayout.setVisibility(View.VISIBLE);
            // Only the bottom-up animation is started on the panel; the zoom-in animation is
            // loaded but not used.
            Animation tvListZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryListLayout.startAnimation(bottomUp);
            categoryList.requestFocus();
            categoryList.setSelection(2);
            Category category = MediaLists.favoriteGroups.get(0);
            channels.addAll(category.channels);
            channelCount = category.channels.size();
            currentCategoryId = category.categoryId;
            currentCategoryName = category.categoryName;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item_androidtv, channels);
            } else {
                channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item7, channels);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            if (category.channels != null && category.channels.isEmpty() == false) {
                currentIndex = 0;
                playChannel(category.channels.get(0));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Starts playback of ch. It resets progress and any pending retry, saves the channel as the
     * last one unless its category looks adult, builds the stream URL and resolves it off the UI
     * thread, then updates currentChannel, history, the title and the logo. A null channel only
     * clears fullScreenOnPlay.
     */
    public void playChannel(Channel ch) {
        if (ch != null) {
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
            playbackError = false;
            handler.removeCallbacks(retryRunnable);
            String streamName=ch.name;
            try {
                    // The last-channel record skips categories whose lower-cased name contains
                    // adult, xxx or porn, or whose name contains 18+. The same test guards
                    // addToHistory.
                    if (lastChannelStore != null && currentCategoryId != null && currentCategoryName!=null && streamName != null && currentCategoryName.toLowerCase().contains("adult")==false
                            && currentCategoryName.toLowerCase().contains("xxx")==false
                            && currentCategoryName.toLowerCase().contains("porn")==false
                            && currentCategoryName.contains("18+")==false) {
                        lastChannelStore.saveRecentChannel(currentCategoryId, currentCategoryName, streamName);
                    }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            String streamId = ch.streamId;
            // The URL is joined from the server host, the user name, the password and the stream
            // id. Its redirect is then resolved on a new thread, because network access is not
            // allowed on the main thread.
            String url = LogFormatter.join(new StringBuilder().append(AppConfig2.serverHost).append("/").append(userName).append("/"), password, "/", streamId);
            // The increment must happen before StreamUrlResolver is built, because its field
            // initialiser copies playRequestId. Example: zapping A then B gives ids 1 and 2, and
            // A's late result is dropped when it sees 1 ≠ 2.
            playRequestId++;
            Thread thread = new Thread(new StreamUrlResolver(this, url));
            thread.start();
            Log.d("Jorin", "ijkVideoView Actually Starts ");
            // Set while the resolver is still running, so the EPG debounce and retries already
            // refer to the new channel.
            currentChannel = ch;
            try {
                // Starts, or extends, the 700 ms debounce that fetches this channel's EPG once
                // zapping stops.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingTouchTime = SystemClock.uptimeMillis();

                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(playingSampleRunnable, 100);
                    playingTouchTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                addToHistory(ch.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The full-screen name label shows the channel number, ". " and then the name.
            LogFormatter.setTitle(new StringBuilder().append(ch.number).append(". "), ch.name, channelFullName);
            try {
                // Channels with no icon URL show the placeholder drawable; failed icon loads show
                // it as well.
                if (ch.streamIcon.isEmpty() == false) {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                            .load(ch.streamIcon)
                            .placeholder(R.drawable.placefinal2))
                            .error(R.drawable.placefinal2))
                            .into(channelFullLogo);
                } else {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelFullLogo);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            if (fullScreenOnPlay) {
                enterFullScreen();
            }
            Log.d("Jorin", "at the end of play LiveChannels ");
        }
        fullScreenOnPlay = false;
    }
    /**
     * Runs on the UI thread with the resolved URL. It stops any current playback and starts the
     * new URI with a fixed User-Agent header.
     */
    public final void playUrl(String url) {
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Map<String, String> headers = new HashMap<>();
            String userAgent = "cardimumtea";
            headers.put("User-Agent", userAgent);
            videoView.setVideoURI(Uri.parse(url),headers);
            videoView.start();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as restoreHistoryChannel, but for favourites in store order. It also rebuilds
     * MediaLists.channelNames and selects category row 0.
     */
    public final void restoreFavouriteChannel(String chName) {
        try {
            favouriteMode = true;
            historyMode = false;
            channels.clear();
            MediaLists.channelNames.clear();
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            categoryNameText.setText("Favourite");
            if (favouriteStore != null) {
                for (String key : favouriteStore.getFavourites()) {
                    try {
                        if (key.startsWith(AppConfig2.serverUser)) {
                            if (currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())) != null) {
                                channels.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())));
                                MediaLists.channelNames.add(currentChannel.channelsByName.get(key.substring(AppConfig2.serverUser.length())).name);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (channels != null && channels.isEmpty() == false) {
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelListAdapter(OIjkTvPlayerActivity.this, R.layout.text_item7, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    int channelIndex = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if ((channels.get(i).name.equals(chName))) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        currentIndex = channelIndex;
                        categoryList.setSelection(0);
                        Channel channel = channels.get(channelIndex);
                        if (channel != null) {
                            channelList.setSelection(channelIndex);
                            enterFullScreen();
                            playChannel(channel);
                            try {
                                channelPosition = channelIndex + 1;
                                channelCount = channels.size();
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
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
            } else{
                Log.d("OExoTvPlayerAct", "Fav Fresh Load: 5");
            }
            loadDefaultCategory();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Progress for the highlighted channel: sets progressBar and stores the percent in
     * channel.position, except in the PM-to-AM branch, which returns before storing it. A null
     * program or channel does nothing.
     */
    public final void applyEpgProgressWithChannel(Program p, Channel channel) {
        if(p==null || channel==null)
        {
            return;
        }
        try {
            Calendar epgCal = Calendar.getInstance();
            epgStartText = String.valueOf(p.startTime);
            epgNowTime = epgTimeParser.format(epgCal.getTime());
            epgEndText = String.valueOf(p.endTime);
            int progressPercent;
            Date epgStartTime = epgTimeParser.parse(epgStartText);
            Date epgNowDate = epgTimeParser.parse(epgNowTime);
            Date epgEndTime = epgTimeParser.parse(epgEndText);
            // The same PM/AM test and midnight handling as epgRefreshRunnable. Both use the shared
            // epgStartText, epgNowTime and epgEndText fields.
            if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (epgNowTime.contains("AM") || epgNowTime.contains("am"))) {
                long difference = epgStartTime.getTime() - epgNowDate.getTime();
                int hours = (int) (difference / 3600000L);
                int minutes = (int) (difference / 60000L) % 60;
                long seconds = (int) (difference / 1000L) % 60;
                String timeRemaining = hours + ":" + minutes + ":" + seconds;
                long startInSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                difference = epgEndTime.getTime() - epgStartTime.getTime();
                hours = (int) (difference / 3600000L);
                minutes = (int) (difference / 60000L) % 60;
                seconds = (int) (difference / 1000L) % 60;
                long endInSecondsFinal = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L, 1000L);
                progressPercent = progressCalculator.progressPercent(startInSeconds * 1000L, endInSecondsFinal);
                progressBar.setProgress(progressPercent);
                return;
            }
            long difference = epgNowDate.getTime() - epgStartTime.getTime();
            int hours = (int) (difference / 3600000L);
            int minutes = (int) (difference / 60000L) % 60;
            long seconds = (int) (difference / 1000L) % 60;
            String timeRemaining = hours + ":" + minutes + ":" + seconds;
            long startInSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
            difference = epgEndTime.getTime() - epgStartTime.getTime();
            hours = (int) (difference / 3600000L);
            minutes = (int) (difference / 60000L) % 60;
            seconds = (int) (difference / 1000L) % 60;
            long endInSecondsFinal = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 1000L);
            // Example: 22:30 to 00:30 gives 1.5 h before midnight plus 0.5 h after, so 7,200,000
            // ms.
            if (endInSecondsFinal < 0) {
                // the program runs past midnight
                Date dayEnd = epgTimeParser.parse("24:00");
                Date dayStart = epgTimeParser.parse("00:00");
                difference = dayEnd.getTime() - epgStartTime.getTime();
                endInSecondsFinal = epgEndTime.getTime() - dayStart.getTime() + difference;
            }
            progressPercent = progressCalculator.progressPercent(startInSeconds * 1000L, endInSecondsFinal);
            progressBar.setProgress(progressPercent);
            // Stored so the channel list can show per-row progress; it is written only on the
            // normal path.
            channel.position=progressPercent;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Progress for the playing channel's current program. The same result is written to both
     * progressBar and progressBar2.
     */
    public final void applyEpgProgress(Program p) {
        try {
            if(p==null)
            {
                return;
            }
            Calendar epgCal = Calendar.getInstance();
                epgStartText = String.valueOf(p.startTime);
                epgNowTime = epgTimeParser.format(epgCal.getTime());
                epgEndText = String.valueOf(p.endTime);
                int progressPercent;
                Date epgStartTime = epgTimeParser.parse(epgStartText);
                Date epgNowDate = epgTimeParser.parse(epgNowTime);
                Date epgEndTime = epgTimeParser.parse(epgEndText);
                if ((epgStartText.contains("PM") || epgStartText.contains("pm")) && (epgNowTime.contains("AM") || epgNowTime.contains("am"))) {
                    long difference = epgStartTime.getTime() - epgNowDate.getTime();
                    int hours = (int) (difference / 3600000L);
                    int minutes = (int) (difference / 60000L) % 60;
                    long seconds = (int) (difference / 1000L) % 60;
                    String timeRemaining = hours + ":" + minutes + ":" + seconds;
                    long startInSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                    difference = epgEndTime.getTime() - epgStartTime.getTime();
                    hours = (int) (difference / 3600000L);
                    minutes = (int) (difference / 60000L) % 60;
                    seconds = (int) (difference / 1000L) % 60;
                    long endInSecondsFinal = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L, 1000L);
                    progressPercent = progressCalculator.progressPercent(startInSeconds * 1000L, endInSecondsFinal);
                } else {
                    long difference = epgNowDate.getTime() - epgStartTime.getTime();
                    int hours = (int) (difference / 3600000L);
                    int minutes = (int) (difference / 60000L) % 60;
                    long seconds = (int) (difference / 1000L) % 60;
                    String timeRemaining = hours + ":" + minutes + ":" + seconds;
                    long startInSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    difference = epgEndTime.getTime() - epgStartTime.getTime();
                    hours = (int) (difference / 3600000L);
                    minutes = (int) (difference / 60000L) % 60;
                    seconds = (int) (difference / 1000L) % 60;
                    long endInSecondsFinal = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 1000L);
                    if (endInSecondsFinal < 0) {
                        // the program runs past midnight
                        Date dayEnd = epgTimeParser.parse("24:00");
                        Date dayStart = epgTimeParser.parse("00:00");
                        difference = dayEnd.getTime() - epgStartTime.getTime();
                        endInSecondsFinal = epgEndTime.getTime() - dayStart.getTime() + difference;
                    }
                    // Example: start 18:00, now 18:15, end 19:00 gives 900 s elapsed (900,000 ms)
                    // out of a 45-minute span.
                    progressPercent = progressCalculator.progressPercent(startInSeconds * 1000L, endInSecondsFinal);
                }
                progressBar.setProgress(progressPercent);
                progressBar2.setProgress(progressPercent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point so the search dialog callback can run the filter on a given activity.
     */
    public static void filterChannelsFor(OIjkTvPlayerActivity activity, String query) {
        activity.filterChannels(query);
    }

    /**
     * Steps to the previous row, or replays the current channel at the top of the list. In full
     * screen it shows the info overlay or extends its 5 s auto-hide.
     */
    public void previousChannel() {
        try {
            Channel channel = null;
            if (currentIndex - 1 >= 0) {
                currentIndex -= 1;
                channel = channels.get(currentIndex);
            } else {
                channel = currentChannel;
            }
            playChannel(channel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    overlayTouchTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    new Handler().postDelayed(overlayHideRunnable, 1000);
                    overlayTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Search dialog that uses the TV or phone layout. A blank query shows a toast and keeps the
     * dialog open; otherwise it closes the dialog and filters the channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View mView;
            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                mView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            }
            else
            {
                mView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText input = (EditText) mView.findViewById(R.id.search_et);
            Button ok = (Button) mView.findViewById(R.id.search_ok_button);
            Button cancel = (Button) mView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(mView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(input!=null && LogFormatter.isBlank(input))
                    {
                        Toast.makeText(OIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        filterChannelsFor(OIjkTvPlayerActivity.this, input.getText().toString());
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * PIN gate for adult-like categories. The channels are added only when the input matches
     * AppConfig2.pinCode. An empty or blank input, or a wrong PIN, shows a toast and leaves the
     * dialog open; Cancel leaves the list empty.
     */
    public void showPinDialog(final Category category) {
        try{
        final Dialog pinDialog = new Dialog(OIjkTvPlayerActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
        final EditText input = (EditText) mView.findViewById(R.id.lock_et);
        Button ok = (Button) mView.findViewById(R.id.lock_ok_button);
        Button cancel = (Button) mView.findViewById(R.id.lock_cancel_button);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(mView);
        try {
            pinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Both the empty-string check and the blank check are done before comparing against
            // the configured PIN.
            if(LogFormatter.equalsText(input,"")||LogFormatter.isBlank(input))
            {
                Toast.makeText(OIjkTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            String pin = AppConfig2.pinCode;
            if (LogFormatter.equalsText(input, pin)) {
                channels.addAll(category.channels);
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelection(0);
                if (pinDialog.isShowing()) {
                    pinDialog.dismiss();
                }
            } else {
                Toast.makeText(OIjkTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
            }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinDialog.isShowing()) {
                    pinDialog.dismiss();
                }
            }
        });
        pinDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Records the channel in history as serverUser + name, unless its category looks adult or the
     * key is already stored, so a replayed channel keeps its earlier place.
     */
    public final void addToHistory(String name) {
        try {
            if (historyStore != null) {
                if(currentCategoryName.toLowerCase().contains("adult")==false
                        && currentCategoryName.toLowerCase().contains("xxx")==false
                        && currentCategoryName.toLowerCase().contains("porn")==false
                        && currentCategoryName.contains("18+")==false)
                {
                    if (historyStore.getLiveChHistory().contains(AppConfig2.serverUser + name) == false) {
                        historyStore.addLiveChHistory(AppConfig2.serverUser + name);
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so its
        // resources come from the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Makes one request without following redirects. For 301, 302 or 303 it returns the Location
     * header, and a path that starts with "/" gets the request's protocol, "://" and authority put
     * in front. Other status codes, 200, or any exception return the input URL unchanged.
     */
    public String resolveRedirect(String url) {
        try {
            URL urlConvertion = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlConvertion.openConnection();
            String userAgent = "cardimumtea";
            con.setRequestProperty("User-Agent", userAgent);
            // Only one hop is resolved; a Location that redirects again is handed to the player as
            // it is.
            con.setInstanceFollowRedirects(false);
            con.connect();
            con.setReadTimeout(5000);
            int responseCode = con.getResponseCode();
            Log.v("OExoTvPlayerAct", " - Status: " + responseCode);
            String resolved;
            if (responseCode != HttpURLConnection.HTTP_OK) {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        resolved = con.getHeaderField("Location");
                        if (resolved.startsWith("/")) {
                            resolved = urlConvertion.getProtocol() + "://" + urlConvertion.getAuthority() + resolved;
                        }
                        break;
                    default:
                        Log.d("OExoTvPlayerAct", "- default call...");
                        resolved = url;
                        break;
                }
            } else {
                resolved = url;
            }
            con.disconnect();
            url = resolved;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return url;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OExoTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only this request code leads to the current channel being replayed when the started
        // activity returns.
        if (requestCode == 12219 ) {
            returnedFromSettings = false;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {

        // Set before playback stops, so the clock and EPG loops end at their next tick instead of
        // reposting.
        destroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
    /**
     * In full screen, up plays the next channel and down the previous one. Back first hides the
     * overlay, then leaves full screen; in windowed mode it closes the category panel, and
     * otherwise finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The zapping keys do not return here, so they still reach the default key handling at the
        // end.
        if(keyCode==KeyEvent.KEYCODE_DPAD_UP&&fullScreen)
        {
            nextChannel();
        }else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&fullScreen)
        {
            previousChannel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            }else
            {
                // With the panel open, Back closes it and returns focus to the first channel
                // without leaving the screen.
                if(categoryListLayout.getVisibility() == View.VISIBLE){
                    try {
                        Log.d("OExoTvPlayerAct", "onKey: calls");
                        channelList.setSelection(0);
                        channelList.requestFocus();
                        categoryListLayout.setVisibility(View.GONE);
                        Animation tvListZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        categoryListLayout.startAnimation(bottomDown);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }else {
                    finish();
                }
            }
        }
        // Keys not consumed above, including the zapping keys, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops whenever the activity is paused; onRestart starts it again.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On coming back from the stopped state the current channel is replayed, unless
     * returnedFromSettings is set.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if(!returnedFromSettings)
        {
            if(currentChannel!=null)
            {
                playChannel(currentChannel);
            }
            Log.d("OExoTvPlayerAct", "onRestart: called");
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Stretches the video view and its container to match the parent (-1 is MATCH_PARENT) with
     * zero margins, moves focus to the video and takes focus away from both lists. It then shows
     * the info overlay with the 5 s auto-hide.
     */
    public void enterFullScreen() {
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        param.width = -1;
        param.height = -1;
        param.alignWithParent=true;
        param.leftMargin = 0;
        param.topMargin = 0;
        param.rightMargin = 0;
        videoView.setLayoutParams(param);
        videoView.setFocusable(true);
        videoView.requestFocus();
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        param2.width = -1;
        param2.height = -1;
        param2.alignWithParent=true;
        param2.leftMargin = 0;
        param2.topMargin = 0;
        param2.rightMargin = 0;
        videoContainer.setLayoutParams(param2);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        // A visible overlay means an auto-hide chain is already running, so only the timestamp is
        // refreshed.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            overlayTouchTime = SystemClock.uptimeMillis();
        } else {
            overlayHidden = false;
            new Handler().postDelayed(overlayHideRunnable, 1000);
            overlayTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        hideSystemBars();
    }
    /**
     * Returns to the windowed layout: restores the list selection to the playing row unless
     * skipNextSelect is set, and sizes the video by density-independent units. For example, on a
     * TV with density 2.0 the size is 515×290 dp, which is 1030×580 px.
     */
    public void exitFullScreen() {
        // skipNextSelect is consumed here, so it skips exactly one restore.
        if(!skipNextSelect)
        {
            try {
                if (currentIndex < channels.size()) {
                    channelList.setSelection(currentIndex);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        skipNextSelect=false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV size is 515×290 dp and the phone and tablet size is 622×350 dp. The video view
        // uses freshly read metrics, while the container uses the displayMetrics field.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            param.width = (int) (515 * (m.density));
            param.height = (int) (290 * (m.density));
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(param);
            videoView.clearFocus();
            videoView.setFocusable(false);
            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            param2.width = (int) (515 * (displayMetrics.density));
            param2.height = (int) (290 * (displayMetrics.density));
            videoContainer.setLayoutParams(param2);
        }

        else
        {
            DisplayMetrics m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            param.width = (int) (622 * m.density);
            param.height = (int) (350 * m.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(param);
            videoView.clearFocus();

            videoView.setFocusable(false);
            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            param2.width = (int) (622 * displayMetrics.density);
            param2.height = (int) (350 * displayMetrics.density);
            videoContainer.setLayoutParams(param2);
        }
        // Gives focus back to the lists and puts it on the channel list, so the D-pad scrolls
        // channels again.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        channelList.requestFocus();
        hideSystemBars();
    }

    public void hideSystemBars() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    public final void hideChannelInfo() {
    }
    /**
     * Steps to the next row, or replays the current channel at the end of the list. In full screen
     * it shows the info overlay or extends its 5 s auto-hide.
     */
    public void nextChannel() {
        try {
            Channel channel = null;
            if (currentIndex + 1 < channels.size()) {
                currentIndex += 1;
                channel = channels.get(currentIndex);
            } else {
                channel = currentChannel;
            }
            playChannel(channel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    overlayTouchTime = SystemClock.uptimeMillis();

                } else {
                    overlayHidden = false;
                    new Handler().postDelayed(overlayHideRunnable, 1000);
                    overlayTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Worker that resolves the stream redirect off the main thread and then plays the result on
     * the UI thread, but only if no newer playChannel has started in the meantime.
     */
    public class StreamUrlResolver implements Runnable {

        public OIjkTvPlayerActivity owner;
        public String url;
        /**
         * Copied from playRequestId when the resolver is constructed; this is the ticket compared
         * on the UI thread.
         */
        private final int requestId = playRequestId;

        public StreamUrlResolver(OIjkTvPlayerActivity owner, String url) {
            this.owner = owner;
            this.url = url;
        }

        @Override
        public void run() {
            // Runs on the worker thread, because resolveRedirect does a blocking network request.
            String newUrl = resolveRedirect(url);
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A stale resolution, from a channel zapped away from before its redirect
                    // returned, is dropped, so only the last requested channel reaches playUrl.
                    if (requestId == playRequestId) {
                        playUrl(newUrl);
                    }
                }
            });
        }
    }

}
