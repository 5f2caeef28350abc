/*
 * Drives a live TV screen in which a category list and a channel list sit beside a small video
 * surface that can be expanded to full screen. Picking a channel resolves its stream address on a
 * worker thread, then plays it through ExoPlayer, while programme guide listings are fetched with
 * Volley and shown as titles and progress bars. The shared state is the channels vector, which is
 * rebuilt in place for favourites, history, a category, a search or a PIN-unlocked group and then
 * pushed to channelAdapter, plus currentChannel, focusedChannel and the epgEntries vector behind
 * the short-guide list. Several Runnables form polling loops on the main looper: a key press or
 * selection change stamps a time, and the loop acts only after a quiet period, which debounces
 * guide requests, category loads and overlay hiding. onCreate must find every view and wire the
 * listeners before restoreLastChannel runs, and playStream rebuilds the player whenever onPause
 * has released it.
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
import android.view.SurfaceView;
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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.ui.TrackEntry;
import app.adapters.CategoryCardAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelListAdapter;
import app.adapters.ShortEpgAdapter;
import app.adapters.ShortEpgTvAdapter;
import app.player.listeners.ONExoTvClickListener;
import app.player.listeners.ONExoTvKeyListener;
import app.player.listeners.ONExoTvShowViewRunnable;
import app.model.Category;
import app.model.Channel;
import app.model.Program;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.storage.RecentChannelStore;
import app.util.LocaleHelper;
import app.util.LogFormatter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;
import java.net.URL;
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

import okhttp3.OkHttpClient;

public class ONExoTvPlayerActivity extends AppCompatActivity {
    /**
     * Screen height in pixels read in onCreate, then snapped: a value strictly between 1000 and
     * 1400 becomes 1080, one strictly between 650 and 800 becomes 720, and anything else is kept
     * as read. It is static, so it holds whatever the most recently created instance wrote.
     */
    public static int screenHeight;
    /**
     * Screen width in pixels read in onCreate, snapped to 1920 when strictly between 1850 and 2000
     * and to 1280 when strictly between 1200 and 1350; other widths are kept. Static like
     * screenHeight, so the last instance to run onCreate decides its value.
     */
    public static int screenWidth;
    /**
     * Favourites store shared by every instance because it is static; the static initializer sets
     * it to null when the class loads and onCreate creates it only while it is still null, so
     * later instances reuse the first one's store.
     */
    public static FavouritesDb favouritesStore;
    /**
     * Date pattern for guide times; onCreate builds dateFormat from it and, on API 26 and later,
     * epgDateFormatter as well.
     */
    public static String dateFormatPattern;
    /**
     * Hour:minute pattern used to format and parse guide times. The epgEntryParser and
     * epgTimeFormat field initializers read it when an instance is constructed, so it must already
     * be set by then, which the static initializer ensures.
     */
    public static String timeFormatPattern;
    /**
     * Indicator shown while a guide fetch for the highlighted list row is pending. Its visibility
     * doubles as the flag that tells the channel-list key listener whether a debounce loop is
     * already running.
     */
    public ImageView epgSampleImage;
    public String nextEpgFullRange;
    /**
     * Uptime of the most recent up or down key in the channel list; epgSelectionRunnable fires
     * only once more than 700 ms have passed since this stamp.
     */
    public long epgSampleShownAt;
    /**
     * Set when the list-row debounce has fired, so the 100 ms polling loop stops reposting itself;
     * the key listener clears it when it starts a new loop.
     */
    public boolean epgSampleTimedOut;
    public String currentProgramStart;
    public RelativeLayout topLayout;
    public String nowTimeText;
    /**
     * False until the category list reports its first selection; that first event is ignored so it
     * cannot replace the channels restoreLastChannel loaded at startup.
     */
    public boolean categoryFirstSelected;
    /**
     * Length in milliseconds of the playing channel's current programme as last computed by
     * epgProgressRunnable, after any past-midnight correction.
     */
    public long programDurationMs;
    public TextView channelCountText;
    public String currentProgramEnd;
    /**
     * Indicator for a pending guide fetch of the playing channel; while it is visible,
     * epgFetchRunnable's loop is already running and playChannel only pushes the timestamp back.
     */
    public ImageView playingSampleImage;
    public String currentEpgText;
    /**
     * Uptime of the most recent playChannel call; epgFetchRunnable waits until more than 700 ms
     * have passed since it.
     */
    public long playingSampleShownAt;
    /**
     * Number of entries in channels when the counter caption was last refreshed; it is the
     * denominator of the "(position / count)" caption.
     */
    public int channelCount;
    /**
     * Set once the playing-channel debounce has fired so its loop stops reposting; playChannel
     * clears it when starting a new loop.
     */
    public boolean playingSampleTimedOut;
    public String resolutionText;
    public Button searchButton;
    public TextView channelResolutionText;
    public TextView programTitleText;
    public DisplayMetrics displayMetrics;
    public SeekBar programProgressBar;
    public boolean isTablet;
    public TextView channelDescText;
    public ImageView sampleImage;
    public TextView currentProgramTimeText;
    /**
     * Uptime of the most recent category highlight change; categoryLoadRunnable rebuilds the
     * channel list only after 500 ms without another change.
     */
    public long categorySwitchTime;
    public TextView nextProgramText;
    /**
     * Set when the category debounce has fired; until then the loop keeps polling every 100 ms,
     * and the highlight listener uses the sample image's visibility to decide whether a loop is
     * already running.
     */
    public boolean categorySampleHidden;
    public TextView nextProgramTimeText;
    /**
     * Row of the category list: 0 is favourites, 1 is history, and any higher row r maps to
     * MediaLists.favoriteGroups index r - 2.
     */
    public int selectedCategoryIndex;
    public ListView categoryList;
    public ListView channelList;
    public View focusGuard;
    /**
     * While true, onRestart does not restart playback; onActivityResult clears it when request
     * code 12219 returns.
     */
    public boolean resultPending;
    /**
     * Set in onDestroy; it ends the clock and guide-progress loops and makes any RedirectResolver
     * result that arrives afterwards be dropped.
     */
    public boolean destroyed;
    public ChannelListAdapter channelAdapter;
    /**
     * Uptime when the channel info overlay was last shown or refreshed; hideInfoRunnable hides the
     * overlay once more than 5 s have passed since it.
     */
    public long infoShownAt;
    public TextView channelNameText;
    public ImageView channelLogo;
    public TextView channelFullNameText;
    /**
     * Gate checked by playStream before preparing a source. onPause clears it and onResume,
     * onRestart and onActivityResult set it again, so a redirect that resolves while the activity
     * is paused does not start playback.
     */
    public boolean resumeAllowed;
    public TextView channelFullProgramText;
    /**
     * Null before the first stream and again after releasePlayer; playStream calls initPlayer
     * whenever it finds it null, so nothing else needs to recreate it.
     */
    public SimpleExoPlayer player;
    public View channelInfoLayout;
    public SurfaceView videoSurface;
    public SeekBar secondaryProgressBar;
    /**
     * Kept as a field so onRenderedFirstFrame can read the current mapped track info and pass it
     * to buildTrackLists.
     */
    public DefaultTrackSelector trackSelector;
    public LinearLayout seekLayout;
    /**
     * Audio tracks found by buildTrackLists after the first frame renders, each stored with its
     * group index, track groups, renderer index and a language label.
     */
    public ArrayList<TrackEntry> audioTracks;
    public TextView seekForwardText;
    /**
     * Text tracks from buildTrackLists; when any exist, index 0 holds the placeholder entry and
     * the real tracks follow from index 1.
     */
    public ArrayList<TrackEntry> textTracks;
    /**
     * Seek amount collected from key presses and consumed by seekRunnable, which resets it to zero
     * after applying it.
     */
    public int forwardSeconds;
    public ArrayList<TrackEntry> videoTracks;
    public int backwardSeconds;
    public ListView shortEpgList;
    public boolean forwardPending;
    public ShortEpgAdapter shortEpgAdapter;
    public boolean backwardPending;
    public ShortEpgTvAdapter shortEpgTabletAdapter;
    /**
     * Uptime of the most recent seek key; seekRunnable applies the queued seek once more than one
     * second has passed since it.
     */
    public long seekKeyTime;
    public boolean seekDone;
    /**
     * Volley queue created lazily by the first guide fetch and then shared by all four fetch
     * methods.
     */
    public RequestQueue volleyRequest;
    /**
     * Its progressPercent result is written straight to the guide bars, whose maximum is set to
     * 100 in onCreate.
     */
    public TimeFormatter timeProgressMapper;
    /**
     * Zone of the guide server, built from AppConfig2.timeZone. It is set only on API 26 and
     * later, which is why only the API 26 fetchers pass it to Program.parseProgramZoned.
     */
    public ZoneId serverZone;
    public TextView categoryText;
    /**
     * Device's default zone, set on API 26 and later; the zoned parser receives it together with
     * serverZone to convert listing times.
     */
    public ZoneId deviceZone;
    public TextView clockText;
    /**
     * java.time formatter for guide times, created only on API 26 and later for the zoned parser.
     */
    public DateTimeFormatter epgTimeFormatter;
    public DateTimeFormatter epgDateFormatter;
    /**
     * Today's date text, refreshed by every guide fetch before its request is queued and passed to
     * the zoned parser when the response arrives.
     */
    public String currentDate;
    public SimpleDateFormat dateFormat;
    public boolean categoryLoading;
    public SimpleDateFormat timeFormat;
    public Calendar epgCalendar;
    public RelativeLayout videoLayout;
    /**
     * When true, playStream makes videoLayout visible while a new stream starts; onCreate sets it
     * to false.
     */
    public boolean videoViewVisible;
    public Calendar nowCalendar;
    /**
     * True while the video fills the screen. In that state category changes are ignored, a
     * channel-row click only leaves full screen, and up and down keys change channel through
     * onKeyDown.
     */
    public boolean fullscreen;
    /**
     * Holds the last played category id, category name and channel name; playChannel writes it and
     * restoreLastChannel reads it at startup.
     */
    public RecentChannelStore recentChannelsStore;
    public String categoryId;
    /**
     * One-shot request for playChannel to expand the video after starting a stream; playChannel
     * clears it on every call, even for a null channel.
     */
    public boolean pendingFullscreen;
    public String channelEpgFullText;
    public String categoryName;
    /**
     * Channel being played. It differs from focusedChannel, which only follows the list highlight;
     * replays, the guide loops and the retry runnable all read this one.
     */
    public Channel currentChannel;
    public String channelEpgDescription;
    public HistoryDb historyStore;
    /**
     * Channel under the list highlight, updated by the channel-list selection listener and set to
     * the first row when a category loads.
     */
    public Channel focusedChannel;
    public String channelEpgTimeText;
    public String username;
    public String channelEpgRange;
    public UiModeManager uiModeManager;
    public String password;
    public String nextEpgTimeText;
    /**
     * Delay in milliseconds before retryPlayRunnable restarts the current channel after a player
     * error, a buffering state or the end of the stream.
     */
    public int retryDelayMs = 5000;
    /**
     * Marker strings stored in pendingKeyAction so epgSelectionRunnable knows which direction the
     * last list key moved; they are compared with equals, not by reference.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Direction of the last up or down key in the channel list; empty until the first such key.
     */
    public String pendingKeyAction = "";
    /**
     * Debounced guide fetch for the highlighted channel. Each run either fires, once more than 700
     * ms have passed since the last key, or reposts itself for 100 ms later, so a burst of key
     * presses sends one request for the row where the highlight stops. Example: keys at 0, 200 and
     * 400 ms start one loop at 100 ms; polls up to 1100 ms see at most 700 ms elapsed, and the
     * first poll after that fetches.
     */
    public Runnable epgSelectionRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - epgSampleShownAt > 700L) {
                    // Marked as fired and hidden before fetching; the hidden indicator tells the
                    // key listener to start a new loop on the next key press rather than extend
                    // this one.
                    epgSampleTimedOut = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        String urlAddress;
                        if (pendingKeyAction.equals(keyDownAction)) {
                            if (channelList == null) {
                                return;
                            }
                            // Read when the debounce fires, after the list has already moved its
                            // highlight, so the request is for the row the user settled on.
                            int currentPosition = channelList.getSelectedItemPosition();
                            // The zoned parser relies on java.time types and on serverZone and
                            // deviceZone, which onCreate sets only on API 26 and later; older
                            // devices take the plain parser instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channels == null || channels.isEmpty() || currentPosition >= channels.size()) {
                                    return;
                                }
                                // Query carries AppConfig2.portalKey and AppConfig2.deviceId as
                                // the account fields, the row's stream id and a limit of 50
                                // listings; the response handler keeps at most the first two.
                                urlAddress = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(currentPosition).streamId + "&limit=50";
                                fetchShortEpgApi26(urlAddress, channels.get(currentPosition));
                                return;
                            }
                            if (channels == null || channels.isEmpty() || currentPosition >= channels.size()) {
                                return;
                            }
                            urlAddress = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(currentPosition).streamId + "&limit=50";
                            // Pre-API-26 path with the same request, whose response is parsed
                            // without zone conversion.
                            fetchShortEpgPlain(urlAddress, channels.get(currentPosition));
                        } else {
                            if (channelList == null) {
                                return;
                            }
                            // Up-key path mirrors the down-key path; only the bounds check on the
                            // position differs.
                            int currentPosition = channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channels == null || channels.isEmpty() || currentPosition < 0) {
                                    return;
                                }
                                urlAddress = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(currentPosition).streamId + "&limit=50";
                                fetchShortEpgApi26(urlAddress, channels.get(currentPosition));
                                return;
                            }
                            if (channels == null || channels.isEmpty() || currentPosition < 0) {
                                return;
                            }
                            urlAddress = AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + channels.get(currentPosition).streamId + "&limit=50";
                            fetchShortEpgPlain(urlAddress, channels.get(currentPosition));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgSampleTimedOut) {
                    // reschedule the change
                    new Handler().postDelayed(epgSelectionRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Debounced guide fetch for the playing channel. playChannel stamps playingSampleShownAt, and
     * the request goes out once more than 700 ms pass without another channel change, so zapping
     * through channels sends one request for the channel where the user stops. Unlike the list-row
     * version, its fetchers also fill the next-programme texts and both bars.
     */
    public Runnable epgFetchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - playingSampleShownAt > 700L) {
                    // Marked and hidden before fetching so the next playChannel call starts a
                    // fresh loop.
                    playingSampleTimedOut = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Reads currentChannel at fire time, which is the last channel
                            // started, not necessarily the one that began this loop.
                            fetchCurrentEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            fetchShortEpgLegacy(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!playingSampleTimedOut) {
                    // reschedule the change
                    new Handler().postDelayed(epgFetchRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Backing list of the channel list. Every mode, whether favourites, history, a category, a
     * search or an unlocked group, clears and refills this one vector in place and then notifies
     * channelAdapter, so indexes taken from the list view index into it.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * Main-looper handler that owns retryPlayRunnable; removeCallbacks on it cancels every queued
     * replay, while the other loops post through their own Handler instances.
     */
    public Handler handler = new Handler();
    /**
     * Address most recently requested by playChannel. A RedirectResolver plays its result only if
     * its own address still equals this one, so a slow resolution for an earlier channel is
     * discarded.
     */
    private String pendingStreamUrl;
    /**
     * Restarts the current channel from the beginning of playChannel. The player listener posts it
     * on error, buffering and end, and it is removed on ready, first frame, playChannel, onPause
     * and onDestroy.
     */
    public Runnable retryPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * One-shot flag: when true, exitFullscreen leaves the list highlight where it is instead of
     * moving it back to selectedChannelIndex, then clears the flag.
     */
    public boolean skipChannelSelection = false;
    /**
     * Index in channels of the channel last chosen for playback, or -1 before any choice;
     * playNextChannel and playPreviousChannel step from it.
     */
    public int selectedChannelIndex = -1;
    /**
     * Set while a long-press dialog is open, or for 800 ms after a refused long press; channel
     * clicks are ignored while it is set.
     */
    public boolean longPressActive = false;
    /**
     * Together with historyMode, records which special list channels holds; the long-press dialog
     * uses them to choose between remove from favourites, remove from history, or add/remove.
     */
    public boolean favouriteMode = false;
    public boolean historyMode = false;
    /**
     * Name of the long-pressed channel, read later by the dialog buttons; the favourites and
     * history stores keep it prefixed with AppConfig2.serverUser.
     */
    public String selectedChannelName = "";
    /**
     * One-based position shown as the numerator of the counter caption, so the first row shows as
     * 1.
     */
    public int channelPosition = 0;
    /**
     * Debounced category load. Category highlight changes stamp categorySwitchTime, and the
     * channel list is rebuilt once more than 500 ms pass without another change, polling every 100
     * ms. Its body matches the category click handler, which loads at once.
     */
    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Still inside the quiet period: repoll in 100 ms unless the loop has already
                // fired.
                if (SystemClock.uptimeMillis() - categorySwitchTime <= 500L) {
                    if (!categorySampleHidden) {
                        // reschedule the change in 100 ms
                        new Handler().postDelayed(categoryLoadRunnable, 100L);
                    }
                    return;
                }
                categorySampleHidden = true;
                sampleImage.setVisibility(View.GONE);
                try {
                    // Loading is skipped in full screen, where enterFullscreen made the lists
                    // unfocusable; the sample image is still hidden first so the next change
                    // starts a new loop.
                    if (fullscreen) {
                        return;
                    }
                    categoryLoading = true;
                    // Cleared before every branch; when the adult branch shows the PIN dialog
                    // instead, the list stays empty until the PIN is accepted.
                    channels.clear();
                    if (selectedCategoryIndex == 0) {
                        categoryId = "0";
                        categoryName = "Favourite";
                        // MediaLists.channelNames mirrors the favourite channel names and is
                        // rebuilt together with channels so the two agree.
                        MediaLists.channelNames.clear();
                        favouriteMode = true;
                        historyMode = false;
                        // Stored ids are AppConfig2.serverUser followed by the channel name. Ids
                        // with another prefix are skipped, and the rest are looked up in
                        // Channel.channelsByName after removing the prefix. Example: with prefix
                        // P, the id "PNews One" looks up "News One"; a name missing from the map
                        // is dropped.
                        for (String channelId : favouritesStore.getFavourites()) {
                            try {
                                if (channelId.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                        channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                        MediaLists.channelNames.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())).name);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        // Highlight the first row so focus and the counter start at the top of the
                        // new list.
                        channelList.setSelection(0);
                    } else if (selectedCategoryIndex == 1) {
                        categoryId = "1";
                        categoryName = "History";
                        favouriteMode = false;
                        historyMode = true;
                        Vector<String> channelIds = historyStore.getLiveChHistory();
                        // Walks the stored history from last to first, so the list shows entries
                        // in the reverse of the store's order.
                        for (int i = channelIds.size() - 1; i >= 0; i--) {
                            String channelId = channelIds.get(i);
                            if (channelId.startsWith(AppConfig2.serverUser)) {
                                if (Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                    channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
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
                        // the first two rows of the category list are favourites and history
                        Category category = MediaLists.favoriteGroups.get(selectedCategoryIndex - 2);
                        categoryId = category.categoryId;
                        categoryName = category.categoryName;
                        // Lower-cased names containing adults, adult or top xxx go through the PIN
                        // dialog, which adds the group's channels only after a correct PIN.
                        if (categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")) {
                            showLockDialog(category);
                        } else {
                            channels.addAll(category.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                    }

                    try {
                        // Guarded because favourites, history or a locked group can leave channels
                        // empty.
                        if (!channels.isEmpty()) {
                            focusedChannel = channels.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Count is refreshed here, but channelPosition keeps its previous value
                        // until the channel list reports a new selection.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the time as HH:mm every 20 s and reposts itself until destroyed is set; onCreate
     * writes the first value directly and posts the first run.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(sdf.format(cal.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception e1) {
                Log.d("Jorn", "Exception in setTime");
            }
        }
    };
    public boolean infoHidden = false;
    /**
     * Hides the channel info overlay once more than 5 s have passed since infoShownAt, polling
     * every second. Callers that find the overlay already visible only refresh infoShownAt, which
     * pushes the hide back without starting a second loop. Example: shown at 0 s and refreshed at
     * 3 s, polls up to 8 s see at most 5 s elapsed, so the overlay goes at about 9 s.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - infoShownAt > 5000L) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    // Hook called each time the timeout hides the overlay.
                    onInfoHidden();
                } else if (!infoHidden) {
                    // reschedule the change
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Applies queued seek amounts once more than one second has passed since the last seek key,
     * polling every 100 ms. It then clears both amounts and flags, hides the seek panel and shows
     * channel info; nothing is applied while seekForwardText is missing.
     */
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - seekKeyTime > 1000L) {
                    seekDone = true;
                    if (seekForwardText != null) {
                        if (forwardPending && player != null) {
                            long ctime = player.getCurrentPosition();
                            // A target past the player's duration is clamped to the duration.
                            if (forwardSeconds + ctime <= player.getDuration()) {
                                forwardSeconds *= 1000;
                                player.seekTo(ctime + forwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        if (backwardPending && player != null) {
                            long ctime = player.getCurrentPosition();
                            if (backwardSeconds + ctime <= player.getDuration()) {
                                backwardSeconds *= 1000;
                                player.seekTo(ctime + backwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardPending = false;
                        backwardPending = false;
                        seekLayout.setVisibility(View.GONE);
                        showChannelInfo();
                    }
                } else if (!seekDone) {
                    // reschedule the change
                    new Handler().postDelayed(seekRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Up to two parsed listings for the last guide response, current first and next second. The
     * short-guide adapters were built on this vector, and the fetchers clear and refill it before
     * notifying them.
     */
    public Vector<Program> epgEntries = new Vector<>();
    public String currentEpgTitle = null;
    public String currentEpgDescription = null;
    /**
     * Built from timeFormatPattern at construction, so it parses hour:minute texts with the
     * pattern the static initializer set.
     */
    public SimpleDateFormat epgEntryParser = new SimpleDateFormat(ONExoTvPlayerActivity.timeFormatPattern);
    /**
     * Formats the clock and parses programme start and end texts with one pattern, so all three
     * Dates fall on the same day and only their differences matter.
     */
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(ONExoTvPlayerActivity.timeFormatPattern);
    /**
     * Every 8 s, recomputes the playing programme's progress from the first entry of epgEntries
     * and writes it to secondaryProgressBar. When that programme's end text equals the current
     * HH:mm text, it also requests a fresh guide for the playing channel.
     */
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {
                    Calendar cal = Calendar.getInstance();
                    // Minute texts are compared, so an end of "21:30" matches whenever the clock
                    // reads 21:30.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeFormat.format(cal.getTime()))) {
                        Log.d("OExoTvPlayerAct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchCurrentEpg(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            fetchShortEpgLegacy(AppConfig2.serverUser + AppConfig2.apiPathTertiary + "?username=" + AppConfig2.portalKey + "&password=" + AppConfig2.deviceId + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        }
                    }
                    // Checked again because the request above only queues; the old entries remain
                    // until its response clears and refills the vector.
                    if (!epgEntries.isEmpty()) {
                        currentProgramStart = String.valueOf(epgEntries.get(0).startTime);
                        nowTimeText = epgTimeFormat.format(cal.getTime());
                        currentProgramEnd = String.valueOf(epgEntries.get(0).endTime);
                        Date startTimeDate = epgTimeFormat.parse(currentProgramStart);
                        Date nowTimeDate = epgTimeFormat.parse(nowTimeText);
                        Date endTimeDate = epgTimeFormat.parse(currentProgramEnd);
                        int progress;
                        // The second branch runs only when the start text contains PM and the
                        // current text contains AM, that is for 12-hour texts of an evening
                        // programme seen after midnight. With the HH:mm pattern the current text
                        // has no AM, so the first branch runs.
                        if (!currentProgramStart.contains("PM") && !currentProgramStart.contains("pm")
                                || !nowTimeText.contains("AM") && !nowTimeText.contains("am")) {
                            // Splits the elapsed time into hours, minutes and seconds and rebuilds
                            // whole seconds from them; for a non-negative difference this equals
                            // the difference truncated to seconds. Example: 5,430,000 ms gives 1 h
                            // 30 min 30 s and then 5,430 s.
                            long difference = nowTimeDate.getTime() - startTimeDate.getTime();
                            int hours = (int) (difference / 3600000L);
                            int minutes = (int) (difference / 60000L) % 60;
                            long second = (int) (difference / 1000L) % 60;
                            String strDifference = hours + ":" + minutes + ":" + second;
                            long currentProgressSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + second;
                            long duration = endTimeDate.getTime() - startTimeDate.getTime();
                            int durationHours = (int) (duration / 3600000L);
                            int durationMinutes = (int) (duration / 60000L) % 60;
                            long durationSecond = (int) (duration / 1000L) % 60;
                            long durationMillis = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(durationHours),
                                    TimeUnit.MINUTES.toSeconds(durationMinutes), durationSecond, 1000L);
                            long currentProgressMillis = currentProgressSeconds * 1000L;
                            // A negative duration means the end text is earlier than the start
                            // text, so the programme crosses midnight. Example: 23:30 to 00:30
                            // gives -23 h; lenient parsing puts "24:00" at the next day's
                            // midnight, so 30 min before midnight plus 30 min after gives a
                            // 60-minute duration.
                            if (durationMillis < 0L) {
                                // programme runs past midnight
                                Date dayEnd = epgTimeFormat.parse("24:00");
                                Date dayStart = epgTimeFormat.parse("00:00");
                                long beforeMidnight = dayEnd.getTime() - startTimeDate.getTime();
                                long wrappedDuration = endTimeDate.getTime() - dayStart.getTime() + beforeMidnight;
                                programDurationMs = wrappedDuration;
                                progress = timeProgressMapper.progressPercent(currentProgressMillis, wrappedDuration);
                            } else {
                                programDurationMs = durationMillis;
                                progress = timeProgressMapper.progressPercent(currentProgressMillis, durationMillis);
                            }
                        } else {
                            // Start-to-now difference and duration are passed to
                            // LogFormatter.daySeconds and LogFormatter.dayMillis together with the
                            // 86400 seconds of a day.
                            long difference = startTimeDate.getTime() - nowTimeDate.getTime();
                            int hours = (int) (difference / 3600000L);
                            int minutes = (int) (difference / 60000L) % 60;
                            long second = (int) (difference / 1000L) % 60;
                            String strDifference = hours + ":" + minutes + ":" + second;
                            long currentProgressSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours),
                                    TimeUnit.MINUTES.toSeconds(minutes), second, 86400L);
                            long duration = endTimeDate.getTime() - startTimeDate.getTime();
                            int durationHours = (int) (duration / 3600000L);
                            int durationMinutes = (int) (duration / 60000L) % 60;
                            long durationSecond = (int) (duration / 1000L) % 60;
                            long durationMillis = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(durationHours),
                                    TimeUnit.MINUTES.toSeconds(durationMinutes), durationSecond, 86400L, 1000L);
                            long currentProgressMillis = currentProgressSeconds * 1000L;
                            programDurationMs = durationMillis;
                            progress = timeProgressMapper.progressPercent(currentProgressMillis, durationMillis);
                        }
                        // Only the secondary bar is written here; the primary bar is set by the
                        // guide response handlers.
                        secondaryProgressBar.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts even after an exception and stops only once destroyed is set.
            if (!destroyed) {
                new Handler().postDelayed(epgProgressRunnable, 8000L);
            }
        }
    };

    static {
        new LinkedList<>();
        favouritesStore = null;
        // Runs once when the class loads, before any instance field initializer, so the formatters
        // built from these patterns see them set.
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    /**
     * Stops and releases the player and drops the reference so the next playStream builds a new
     * one through initPlayer; calling it again with no player does nothing.
     */
    public void releasePlayer() {
        SimpleExoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Reopens the category and channel that playChannel saved and plays that channel full screen,
     * handing the Favourite and History rows to their own selectors. A missing category or an
     * unmatched name falls back to loadDefaultCategory. onCreate calls it last, after the lists,
     * adapters for the guide and all listeners exist.
     */
    public final void restoreLastChannel() {
        try {
            channels.clear();
            String lastCat = recentChannelsStore.getCategoryId();
            if (lastCat != null && !lastCat.isEmpty()) {
                Log.d("OExoTvPlayerAct", "onCreate: reload...");
                String catId = recentChannelsStore.getCategoryId();
                String catName = recentChannelsStore.getCategoryName();
                String chName = recentChannelsStore.getChannelName();
                // All three saved values must be non-empty; otherwise the method returns without
                // restoring anything and without loading the default category.
                if (catId == null || catId.isEmpty() || catName == null || catName.isEmpty() || chName == null || chName.isEmpty()) {
                    return;
                }
                Log.d("OExoTvPlayerAct", "onCreate: " + catId);
                Log.d("OExoTvPlayerAct", "onCreate: " + catName);
                Log.d("OExoTvPlayerAct", "onCreate: " + chName);
                // Favourite and History are matched by the names playChannel saves for them, not
                // by a category id.
                if (catName.equalsIgnoreCase("Favourite")) {
                    selectFavouriteChannel(chName);
                    return;
                }
                if (catName.equalsIgnoreCase("History")) {
                    selectHistoryChannel(chName);
                    return;
                }
                // A saved id that Category.findById cannot resolve falls through to the default
                // category.
                Category category = Category.findById(catId);
                if (category != null) {
                    channels.addAll(category.channels);
                    channelCount = category.channels.size();
                    categoryId = category.categoryId;
                    categoryName = category.categoryName;
                    // New adapter over channels, using the TV row layout or the phone row layout
                    // as HomeActivity.isTvDevice decides.
                    channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                            ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels)
                            : new ChannelListAdapter(this, R.layout.text_item7, channels);
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    if (channels != null) {
                        int chNameIndex = -1;
                        // Exact-name search; the first match wins if names repeat.
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).name.equals(chName)) {
                                chNameIndex = i;
                                break;
                            }
                        }
                        if (chNameIndex != -1) {
                            Log.d("OExoTvPlayerAct", "onCreate channel index: " + chNameIndex);
                            selectedChannelIndex = chNameIndex;
                            categoryText.setText("" + category.categoryName);
                            try {
                                // selectedChannelIndex starts from 0
                                channelPosition = chNameIndex + 1;
                                channelCount = channels.size();
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Category row is looked up by name in
                            // MediaLists.getFavoriteGroupNames(); a result of -1 leaves the
                            // category highlight unchanged.
                            int categoryIndex = MediaLists.getFavoriteGroupNames().indexOf(catName);
                            Log.d("OExoTvPlayerAct", "onCreate: cat index: " + categoryIndex);
                            if (categoryIndex != -1) {
                                categoryList.setSelection(categoryIndex);
                            }
                            Channel selectedChannel = channels.get(chNameIndex);
                            if (selectedChannel != null) {
                                channelList.setSelection(chNameIndex);
                                enterFullscreen();
                                playChannel(selectedChannel);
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
            // Reached by every path that could not restore and play a channel.
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the audio, video and text track lists from the selector's mapped track info; null
     * info leaves all three empty. Renderer type 1 is audio labelled by language, 2 is video
     * labelled by bitrate, and 3 is text labelled by language; other renderer types are skipped.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    // Asked for every track, but the answer depends only on the renderer index.
                    int rendererType = player.getRendererType(rendererIndex);
                    switch (rendererType) {
                        case 1:
                            audioTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                            break;
                        case 2:
                            videoTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                            break;
                        case 3:
                            // CEA-608 caption tracks are left out of the text list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                textTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                            }
                            break;
                    }
                }
            }
        }
        // placeholder entry at the head of the text track list
        if (textTracks.size() > 0) {
            // Added only when some text track was found, so the real text tracks then start at
            // index 1.
            textTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Guide fetch for a row highlighted in the channel list on API 26 and later. It clears the
     * title fields, queues a GET and, on the response, keeps the first two listings converted from
     * serverZone to deviceZone. The first listing sets the title, description and that channel's
     * progress through applyChannelEpg, and its title is stored on the channel so its row can show
     * it. synchronized covers only the request setup; Volley delivers the response later on the
     * main thread.
     */
    public final synchronized void fetchShortEpgApi26(String url, Channel curChannel) {
        try {
            // Fresh calendars and date text per request, captured before it is queued and used
            // when its response is parsed.
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            // Created on first use and reused by every fetch method.
            if (volleyRequest == null) {
                volleyRequest = Volley.newRequestQueue(this);
            }
            currentEpgTitle = null;
            currentEpgDescription = null;
            currentEpgText = "";
            Request jsonObjectRequest1 = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray epgResponse = new JSONObject(response).getJSONArray("epg_listings");
                            epgEntries.clear();
                            // An empty listing clears the title, the description and the channel's
                            // stored title, and resets the primary bar.
                            if (epgResponse.length() == 0) {
                                currentEpgText = "";
                                programTitleText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                channelDescText.setText("");
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgTabletAdapter.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                curChannel.epgChannelId = "";
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                // i counts raw listings, so only indexes 0 and 1 are examined; a
                                // listing that fails to parse still uses up its slot.
                                for (int i = 0; i < epgResponse.length() && i <= 1; i++) {
                                    Program data = Program.parseProgramZoned(epgResponse.getJSONObject(i), serverZone, deviceZone,
                                            nowCalendar, epgTimeFormatter, currentDate, epgDateFormatter);
                                    if (data != null) {
                                        epgEntries.add(data);
                                        if (i == 0) {
                                            currentEpgTitle = data.startTime + " - " + data.endTime + "     " + data.title;
                                            currentEpgDescription = data.description;
                                            currentEpgText = data.title;
                                            applyChannelEpg(ONExoTvPlayerActivity.this, data, curChannel);
                                        }
                                    }
                                }
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgTabletAdapter.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }
                                shortEpgList.invalidate();
                                // With no parsed first listing, currentEpgTitle stays null and the
                                // title and primary bar are reset.
                                if (programTitleText != null && currentEpgTitle != null) {
                                    programTitleText.setText(currentEpgTitle);
                                } else {
                                    currentEpgText = "";
                                    programTitleText.setText("");
                                    if (programProgressBar != null) {
                                        programProgressBar.setProgress(0);
                                    }
                                }
                                if (channelDescText != null && currentEpgDescription != null) {
                                    channelDescText.setText(currentEpgDescription);
                                } else {
                                    channelDescText.setText("");
                                }
                                try {
                                    if (curChannel != null && channelAdapter != null) {
                                        // The channel's epgChannelId field holds the current
                                        // programme title for the list adapter; the notify makes
                                        // the row redraw with it.
                                        curChannel.epgChannelId = currentEpgText;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("OExoTvPlayerAct", "onResponse: " + curChannel.name + " " + currentEpgText);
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
            // 4 s timeout, zero retries and a backoff multiplier of 1; a timeout reaches only the
            // error listener, which logs it.
            jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            // Response caching is off so each request returns current listings.
            jsonObjectRequest1.setShouldCache(false);
            volleyRequest.add(jsonObjectRequest1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 guide fetch for the playing channel. It parses listings with epgEntryParser
     * without zone conversion, keeps the first two, fills the current and next programme texts,
     * and drives both bars through applyEpgBars. Apart from the parser, its response handling
     * matches fetchCurrentEpg.
     */
    public final synchronized void fetchShortEpgLegacy(String url, Channel curChannel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (volleyRequest == null) {
                volleyRequest = Volley.newRequestQueue(this);
            }
            // Every current and next text is nulled first, so a response with fewer than two
            // listings leaves the missing ones blank instead of showing the previous channel's.
            channelEpgFullText = null;
            channelEpgDescription = null;
            channelEpgTimeText = null;
            channelEpgRange = null;
            nextEpgTimeText = null;
            nextEpgFullRange = null;
            currentEpgText = "";
            Request jsonObjectRequest1 = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    try {
                        JSONArray epgResponse = new JSONObject(response).getJSONArray("epg_listings");
                        epgEntries.clear();
                        for (int i = 0; i < epgResponse.length(); i++) {
                            Program data = Program.parseProgram(epgResponse.getJSONObject(i), epgEntryParser);
                            if (data != null) {
                                // Stops after the second raw listing: index 0 is the current
                                // programme and index 1 the next.
                                if (i > 1) {
                                    break;
                                }
                                epgEntries.add(data);
                                if (i == 0) {
                                    channelEpgFullText = data.startTime + " - " + data.endTime + "     " + data.title;
                                    channelEpgDescription = data.description;
                                    channelEpgTimeText = data.title;
                                    channelEpgRange = data.startTime + " - " + data.endTime;
                                    applyEpgBars(ONExoTvPlayerActivity.this, data);
                                }
                                if (i == 1) {
                                    nextEpgTimeText = data.title;
                                    nextEpgFullRange = data.startTime + " - " + data.endTime;
                                }
                            }
                        }
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            shortEpgTabletAdapter.notifyDataSetChanged();
                        } else {
                            shortEpgAdapter.notifyDataSetChanged();
                        }
                        shortEpgList.invalidate();
                        // Title and start - end text need both views and both values; otherwise
                        // both views are blanked and both bars reset.
                        if (channelFullProgramText != null && currentProgramTimeText != null && channelEpgTimeText != null && channelEpgRange != null) {
                            channelFullProgramText.setText(channelEpgTimeText);
                            currentProgramTimeText.setText(channelEpgRange);
                            currentEpgText = channelEpgTimeText;
                        } else {
                            currentEpgText = channelEpgTimeText;
                            channelFullProgramText.setText("");
                            currentProgramTimeText.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            if (secondaryProgressBar != null) {
                                secondaryProgressBar.setProgress(0);
                            }
                        }
                        // Next programme needs a second parsed listing; without one its two views
                        // are blanked.
                        if (nextProgramText != null && nextProgramTimeText != null && nextEpgTimeText != null && nextEpgFullRange != null) {
                            nextProgramText.setText(nextEpgTimeText);
                            nextProgramTimeText.setText(nextEpgFullRange);
                        } else {
                            nextProgramText.setText("");
                            nextProgramTimeText.setText("");
                        }
                        if (programTitleText != null && channelEpgFullText != null) {
                            programTitleText.setText(channelEpgFullText);
                        } else {
                            programTitleText.setText("");
                        }
                        if (channelDescText != null && channelEpgDescription != null) {
                            channelDescText.setText(channelEpgDescription);
                        } else {
                            channelDescText.setText("");
                        }
                        try {
                            if (curChannel != null && channelAdapter != null) {
                                curChannel.epgChannelId = currentEpgText;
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
            jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            jsonObjectRequest1.setShouldCache(false);
            volleyRequest.add(jsonObjectRequest1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API-26 counterpart of fetchShortEpgApi26 for the highlighted row: the same clearing,
     * request settings and first-two-listings handling, with listings parsed by epgEntryParser
     * without zone conversion.
     */
    public final synchronized void fetchShortEpgPlain(String url, Channel curChannel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (volleyRequest == null) {
                volleyRequest = Volley.newRequestQueue(this);
            }
            currentEpgTitle = null;
            currentEpgDescription = null;
            currentEpgText = "";
            Request jsonObjectRequest1 = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    try {
                        JSONArray oldEpgResponse = new JSONObject(response).getJSONArray("epg_listings");
                        epgEntries.clear();
                        if (oldEpgResponse.length() == 0) {
                            currentEpgText = "";
                            programTitleText.setText("");
                            if (programProgressBar != null) {
                                programProgressBar.setProgress(0);
                            }
                            channelDescText.setText("");
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgTabletAdapter.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            curChannel.epgChannelId = "";
                            channelAdapter.notifyDataSetChanged();
                        } else {
                            for (int k = 0; k < oldEpgResponse.length() && k <= 1; k++) {
                                Program data2 = Program.parseProgram(oldEpgResponse.getJSONObject(k), epgEntryParser);
                                if (data2 != null) {
                                    epgEntries.add(data2);
                                    if (k == 0) {
                                        currentEpgTitle = data2.startTime + " - " + data2.endTime + "     " + data2.title;
                                        currentEpgDescription = data2.description;
                                        currentEpgText = data2.title;
                                        applyChannelEpg(ONExoTvPlayerActivity.this, data2, curChannel);
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgTabletAdapter.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            if (programTitleText != null && currentEpgTitle != null) {
                                programTitleText.setText(currentEpgTitle);
                            } else {
                                currentEpgText = "";
                                programTitleText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                            }
                            if (channelDescText != null && currentEpgDescription != null) {
                                channelDescText.setText(currentEpgDescription);
                            } else {
                                channelDescText.setText("");
                            }
                            try {
                                if (curChannel != null && channelAdapter != null) {
                                    curChannel.epgChannelId = currentEpgText;
                                    channelAdapter.notifyDataSetChanged();
                                    Log.d("OExoTvPlayerAct", "onResponse: " + curChannel.name + " " + currentEpgText);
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
            jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            jsonObjectRequest1.setShouldCache(false);
            volleyRequest.add(jsonObjectRequest1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds channels from the history store in reverse store order, finds the named channel,
     * highlights the history row and the channel, then expands the video, plays it and updates the
     * counter. A missing store, an empty list or an unknown name falls back to
     * loadDefaultCategory.
     */
    public final void selectHistoryChannel(String channelName) {
        try {
            int chNameIndex = 0;
            favouriteMode = false;
            historyMode = true;
            channels.clear();
            categoryId = "1";
            categoryName = "History";
            categoryText.setText("History");
            if (historyStore != null) {
                Vector<String> channelIds = historyStore.getLiveChHistory();
                for (int i = channelIds.size() - 1; i >= 0; i--) {
                    String channelId = channelIds.get(i);
                    if (channelId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                        channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                    }
                }
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                            ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels)
                            : new ChannelListAdapter(this, R.layout.text_item7, channels);
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    // Exact-name search that leaves -1 when no entry matches.
                    while (true) {
                        if (chNameIndex >= channels.size()) {
                            chNameIndex = -1;
                            break;
                        }
                        if (channels.get(chNameIndex).name.equals(channelName)) {
                            break;
                        }
                        chNameIndex++;
                    }
                    if (chNameIndex != -1) {
                        selectedChannelIndex = chNameIndex;
                        // Row 1 of the category list is the history row.
                        categoryList.setSelection(1);
                        Channel selectedChannel = channels.get(chNameIndex);
                        if (selectedChannel != null) {
                            channelList.setSelection(chNameIndex);
                            enterFullscreen();
                            playChannel(selectedChannel);
                            try {
                                channelPosition = chNameIndex + 1;
                                channelCount = channels.size();
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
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
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces channels with every entry of MediaLists.channelGroups whose name contains the
     * search text, ignoring case; an empty search leaves the list unchanged. Example: "news"
     * matches "World NEWS HD". categoryId and categoryName are not changed, so later saves and
     * long-press checks still use the previous category.
     */
    public final void filterChannels(String search) {
        try {
            if (search.length() != 0) {
                channels.clear();
                for (Channel lc : MediaLists.channelGroups) {
                    if (lc.name.toLowerCase().contains(search.toLowerCase())) {
                        channels.add(lc);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds MediaLists.channelNames from the favourites store, keeping ids that carry the
     * AppConfig2.serverUser prefix and whose channel is still in Channel.channelsByName. With
     * "yes", in any case, it also redraws the channel list.
     */
    public final void refreshFavourites(String value) {
        try {
            if (favouritesStore != null) {
                MediaLists.channelNames.clear();
                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String channelId : favouritesStore.getFavourites()) {
                    try {
                        if (channelId.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                            MediaLists.channelNames.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())).name);
                            Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (value.equalsIgnoreCase("yes")) {
                Log.d("OExoTvPlayerAct", "updateFavouriteChIdsList: called... " + MediaLists.channelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the TV or phone layout, sets the full-screen and keep-screen-on flags, finds the
     * views, opens the stores, builds the formatters (the zoned ones on API 26 and later), starts
     * the clock and guide-progress loops, wires the list listeners and finally calls
     * restoreLastChannel, which needs all of these in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Log.d("OExoTvPlayerAct",
                LogFormatter.describe(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate 11: ").append(isTablet).append(" ")
                .append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ")
                .append(displayMetrics.heightPixels).toString());
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                ? R.layout.activity_on_exo_tv_player_tv
                : R.layout.activity_on_exo_tv_player);
        // Tablets also hide the action bar and enter immersive mode; both paths keep the screen
        // on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyImmersiveMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background image asynchronously; the setting background colour shows while
            // it loads or if it fails, and onLoadCleared leaves whatever is already set.
            Glide.with(this).load(Integer.valueOf(R.drawable.live_tv_back))
                    .into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(ONExoTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(ONExoTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("OExoTvPlayerAct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        LogFormatter.logValue(LogFormatter.builder("Height: "), screenHeight, "OExoTvPlayerAct");
        // Snaps near-standard heights: 1200 becomes 1080, 768 becomes 720, and 900 stays 900. The
        // bounds are exclusive, so exactly 1000 or 1400 is kept as read.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        LogFormatter.logValue(LogFormatter.builder("Width: "), screenWidth, "OExoTvPlayerAct");
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280, while 1600 stays.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        // Only one short-guide adapter is created, chosen by the device check; the fetchers repeat
        // that check to notify the one that exists.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            shortEpgTabletAdapter = new ShortEpgTvAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgTabletAdapter);
        } else {
            shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        // Not focusable, so D-pad focus moves only between the category list, the channel list and
        // the search button.
        shortEpgList.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            // Search button starts invisible; ONExoTvShowViewRunnable is posted to run 1300 ms
            // later.
            searchButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new ONExoTvShowViewRunnable(this), 1300L);
            searchButton.setOnClickListener(new ONExoTvClickListener(this));
            searchButton.setOnKeyListener(new ONExoTvKeyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        programTitleText = (TextView) findViewById(R.id.viewing_channel_program);
        channelDescText = (TextView) findViewById(R.id.viewing_channel_desc);
        channelNameText = (TextView) findViewById(R.id.viewing_channel_text);
        channelCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullNameText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgramText = (TextView) findViewById(R.id.channel_full_program);
        categoryText = (TextView) findViewById(R.id.channels_category);
        currentProgramTimeText = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeText = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars run from 0 to 100; the secondary bar is written only for the playing channel.
        programProgressBar = (SeekBar) findViewById(R.id.progressBar);
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);
        timeProgressMapper = new TimeFormatter();
        forwardSeconds = 0;
        backwardSeconds = 0;
        forwardPending = false;
        backwardPending = false;
        seekForwardText = (TextView) findViewById(R.id.sec_forward);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        try {
            skipChannelSelection = false;
            resultPending = false;
            username = AppConfig2.portalKey;
            password = AppConfig2.deviceId;
            favouriteMode = false;
            resumeAllowed = true;
            categoryFirstSelected = false;
            // Created once while the class stays loaded, because the field is static.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesDb(this);
            }
            historyStore = new HistoryDb(this);
            recentChannelsStore = new RecentChannelStore(this);
            // Fills MediaLists.channelNames before any list is shown; "no" skips the redraw
            // because channelAdapter has not been created yet.
            refreshFavourites("no");
            videoSurface = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("OExoTvPlayerAct", "onCreate: " + screenWidth * 9 / 16);
            // Surface stays unfocusable outside full screen so D-pad focus remains on the lists;
            // enterFullscreen makes it focusable.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            // Tapping the video toggles between the embedded and full-screen layouts.
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            focusGuard = categoryList;
            channelList = (ListView) findViewById(R.id.chan_list);
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            channelResolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            videoViewVisible = false;
            try {
                clockText = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                clockText.setText(sdf.format(cal.getTime()));
                // First value is shown at once; the loop then refreshes the clock every 20 s.
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            // Zones and java.time formatters exist only on API 26 and later, matching the branches
            // that call the zoned fetchers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConfig2.timeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                epgTimeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                epgDateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("OExoTvPlayerAct", "onCreate: " + AppConfig2.timeZone + " " + serverZone + " " + deviceZone);
            }
            // D-pad right from the categories jumps to the first channel. The search button is
            // unfocusable for 500 ms so focus does not land on it during the move, and returning
            // false lets the list run its own key handling too.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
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
                            channelList.setSelection(0);
                            channelList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // D-pad left gives focus back to the category list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Up or down records the direction and either extends the running
                        // debounce, when the indicator is visible, or starts a new one. The list
                        // still moves its highlight because the listener returns false.
                        try {
                            pendingKeyAction = keyDownAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                epgSampleShownAt = SystemClock.uptimeMillis();
                            } else {
                                epgSampleTimedOut = false;
                                new Handler().postDelayed(epgSelectionRunnable, 100L);
                                epgSampleShownAt = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKeyAction = keyUpAction;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                epgSampleShownAt = SystemClock.uptimeMillis();
                            } else {
                                epgSampleTimedOut = false;
                                new Handler().postDelayed(epgSelectionRunnable, 100L);
                                epgSampleShownAt = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Rows come from MediaLists.getFavoriteGroupNames(); the handlers treat row 0 as
            // favourites and row 1 as history.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                categoryList.setAdapter(new CategoryTvAdapter(this, MediaLists.getFavoriteGroupNames()));
            } else {
                categoryList.setAdapter(new CategoryCardAdapter(this, MediaLists.getFavoriteGroupNames()));
            }
            // First guide-progress run 3 s after creation; it then repeats every 8 s.
            new Handler().postDelayed(epgProgressRunnable, 3000L);
            // Highlight changes update the category caption at once but load channels only through
            // the 500 ms debounce.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("OExoTvPlayerAct", "onItemSelected: catlist...");
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (textView != null && categoryText != null) {
                            categoryText.setText("" + textView.getText().toString());
                        }
                        // First selection after creation is ignored, so the list's initial
                        // highlight does not replace what restoreLastChannel loaded.
                        if (categoryFirstSelected) {
                            selectedCategoryIndex = position;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                categorySwitchTime = SystemClock.uptimeMillis();
                            } else {
                                categorySampleHidden = false;
                                new Handler().postDelayed(categoryLoadRunnable, 100L);
                                categorySwitchTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryFirstSelected = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Click on a channel row: in full screen it only leaves full screen, during a long
            // press it is ignored, on the channel already playing it enters full screen once the
            // player is ready, and otherwise it plays the row.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (longPressActive) {
                            return;
                        }
                        Channel lc = channels.get(position);
                        // Same channel when the numbers match ignoring case and the playing name
                        // contains the clicked name in lower case, or when the names match
                        // ignoring case.
                        if (lc != null && currentChannel != null
                                && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(lc.number) && currentChannel.name.toLowerCase().contains(lc.name.toLowerCase())
                                || currentChannel.name.equalsIgnoreCase(lc.name))) {
                            // 3 is ExoPlayer's STATE_READY; while the stream is still buffering a
                            // repeat click does nothing.
                            if (player.getPlaybackState() == 3) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("Jorn", "ijkVideoView Starts ");
                        selectedChannelIndex = position;
                        Channel selectedChannel = channels.get(position);
                        playChannel(selectedChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Highlight, not click: updates focusedChannel, the counter and the name caption;
            // nothing is played.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Channel lc = channels.get(position);
                        focusedChannel = lc;
                        try {
                            channelPosition = position + 1;
                            if (channelCountText != null) {
                                channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Channel fctChannel = focusedChannel;
                        channelNameText.setText(lc.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Long press opens a favourites or history dialog for the row. Categories whose name
            // contains one of the listed adult markers get a refusal toast instead, keep
            // longPressActive for 800 ms and return true to consume the event. The dialog path
            // returns false, so a click can follow; onItemClick ignores it while longPressActive
            // is set.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long l) {
                    longPressActive = true;
                    if (!categoryName.contains("adults") && !categoryName.contains("adult")
                            && !categoryName.contains("ADULT") && !categoryName.contains("ADULTS")
                            && !categoryName.contains("xxx") && !categoryName.contains("XXX")
                            && !categoryName.contains("porn") && !categoryName.contains("PORN")
                            && !categoryName.contains("18+") && !categoryName.equalsIgnoreCase("FOR ADULTS")
                            && !categoryName.equalsIgnoreCase("ADULTS")) {
                        Channel lc = channels.get(index);
                        if (lc != null) {
                            selectedChannelName = lc.name;
                            final Dialog dialog = new Dialog(ONExoTvPlayerActivity.this);
                            View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dialogView);
                            try {
                                //remove background
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TextView channelName = (TextView) dialogView.findViewById(R.id.fav_text);
                            Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                            Button cnclButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
                            View.OnClickListener cancelListener;
                            // OK action depends on the list shown: remove from history, remove
                            // from favourites, or add/remove in any other category.
                            if (historyMode) {
                                okButton.setText(getResources().getString(R.string.remove));
                                channelName.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Removes by the prefixed id, then rebuilds channels
                                            // from the store in the same reversed order used when
                                            // the history row opens.
                                            historyStore.removeLiveChHistory(AppConfig2.serverUser + selectedChannelName);
                                            channels.clear();
                                            Vector<String> channelIds = historyStore.getLiveChHistory();
                                            for (int i = channelIds.size() - 1; i >= 0; i--) {
                                                String channelId = channelIds.get(i);
                                                if (channelId.startsWith(AppConfig2.serverUser)) {
                                                    if (Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                                        channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                                    }
                                                }
                                            }
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            channelList.setSelection(0);
                                            try {
                                                // Highlight returns to the first row, so the counter
                                                // restarts at 1.
                                                channelPosition = 1;
                                                channelCount = channels.size();
                                                if (channelCountText != null) {
                                                    channelCountText.setText(channelPosition + " / " + channelCount);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            } else if (favouriteMode) {
                                okButton.setText(getResources().getString(R.string.remove));
                                channelName.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Removes the prefixed id, then rebuilds channels and
                                            // MediaLists.channelNames from the store so both stay
                                            // in step.
                                            favouritesStore.removeFavourite(AppConfig2.serverUser + selectedChannelName);
                                            channels.clear();
                                            MediaLists.channelNames.clear();
                                            for (String channelId : favouritesStore.getFavourites()) {
                                                if (channelId.startsWith(AppConfig2.serverUser)) {
                                                    if (Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                                        channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                                        MediaLists.channelNames.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())).name);
                                                    }
                                                }
                                            }
                                            Log.d("OExoTvPlayerAct", "onClick: " + channels.size());
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            categoryList.clearFocus();
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            } else {
                                Vector<String> channelIds = favouritesStore.getFavourites();
                                // LogFormatter.isInList picks the dialog wording from the prefixed
                                // name and the stored ids; the OK handler checks membership itself
                                // again before acting.
                                if (LogFormatter.isInList(new StringBuilder().append(AppConfig2.serverUser), selectedChannelName, channelIds)) {
                                    okButton.setText(getResources().getString(R.string.remove));
                                    channelName.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                                } else {
                                    okButton.setText(getResources().getString(R.string.add));
                                    channelName.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                                }
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Toast toast;
                                            // Toggles membership: a stored id is removed and a
                                            // missing one added, then refreshFavourites("yes")
                                            // rebuilds the name list and redraws the rows.
                                            if (favouritesStore.getFavourites().contains(AppConfig2.serverUser + selectedChannelName)) {
                                                favouritesStore.removeFavourite(AppConfig2.serverUser + selectedChannelName);
                                                toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                            } else {
                                                Log.d("Jorn", "channel is added to Db " + AppConfig2.serverUser.length() + " " + AppConfig2.serverUser + selectedChannelName);
                                                favouritesStore.addFavourite(AppConfig2.serverUser + selectedChannelName);
                                                toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG);
                                            }
                                            toast.show();
                                            refreshFavourites("yes");
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            }
                            // Each mode has its own cancel listener, and each clears
                            // longPressActive before dismissing.
                            cnclButton.setOnClickListener(cancelListener);
                            dialog.show();
                        }
                        return false;
                    }
                    Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longPressActive = false;
                        }
                    }, 800L);
                    return true;
                }
            });
            // Click on a category loads it immediately, without the debounce, through the same
            // branches as categoryLoadRunnable; clicks are ignored in full screen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            return;
                        }
                        // Stored so the debounce runnable and this handler agree on the current
                        // row.
                        selectedCategoryIndex = position;
                        categoryLoading = true;
                        channels.clear();
                        if (position == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            MediaLists.channelNames.clear();
                            favouriteMode = true;
                            historyMode = false;
                            for (String channelId : favouritesStore.getFavourites()) {
                                try {
                                    if (channelId.startsWith(AppConfig2.serverUser)) {
                                        if (Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                            channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
                                            MediaLists.channelNames.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())).name);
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
                            categoryId = "1";
                            categoryName = "History";
                            favouriteMode = false;
                            historyMode = true;
                            Vector<String> channelIds = historyStore.getLiveChHistory();
                            for (int i = channelIds.size() - 1; i >= 0; i--) {
                                String channelId = channelIds.get(i);
                                if (channelId.startsWith(AppConfig2.serverUser)) {
                                    if (Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())) != null) {
                                        channels.add(Channel.channelsByName.get(channelId.substring(AppConfig2.serverUser.length())));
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
                            // the first two rows of the category list are favourites and history
                            Category category = MediaLists.favoriteGroups.get(position - 2);
                            categoryId = category.categoryId;
                            categoryName = category.categoryName;
                            if (categoryName.toLowerCase().contains("adults") || category.categoryName.toLowerCase().contains("adult") || category.categoryName.toLowerCase().contains("top xxx")) {
                                showLockDialog(category);
                            } else {
                                channels.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!channels.isEmpty()) {
                                focusedChannel = channels.get(0);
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Last step, because it sets adapters and selections, may enter full screen and starts
            // playback through the views, stores and listeners created above.
            restoreLastChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the player with an adaptive track selector, a time-prioritised load control and
     * extension decoders preferred, attaches it to the surface and registers listeners that
     * schedule or cancel retryPlayRunnable. playStream calls it when player is null.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Buffers at least 15 s and at most 50 s, starts playback once 2.5 s are buffered and
        // resumes after a rebuffer at 5 s; time thresholds take priority over byte-size limits.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000).setPrioritizeTimeOverSizeThresholds(true).build();
        // EXTENSION_RENDERER_MODE_PREFER puts extension decoders, when bundled, ahead of the
        // platform decoders.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView(videoSurface);
        SimpleExoPlayer eventPlayer = player;
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("OExoTvPlayerAct", "onPlayerError: called ");
                // On error, shows channel info for 2 s if it was hidden and schedules a full
                // replay after retryDelayMs.
                if (player != null && currentChannel != null) {
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onInfoHidden();
                            }
                        }, 2000L);
                    }
                    handler.postDelayed(retryPlayRunnable, retryDelayMs);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 2 is STATE_BUFFERING and 4 is STATE_ENDED; both schedule a replay after
                // retryDelayMs, so a stall longer than that restarts the channel. 3 is
                // STATE_READY, which cancels pending replays, hides the loading layout and shows
                // the video size.
                switch (playbackState) {
                    case 2:
                        if (player != null && currentChannel != null) {
                            Log.d("OExoTvPlayerAct", "state buffer...: ");
                            handler.postDelayed(retryPlayRunnable, retryDelayMs);
                        }
                        break;
                    case 4:
                        if (player != null && currentChannel != null) {
                            Log.d("OExoTvPlayerAct", "state end...: ");
                            handler.postDelayed(retryPlayRunnable, retryDelayMs);
                        }
                        break;
                    case 3:
                        // removeCallbacks drops every queued copy, since each buffering or end
                        // event posts another.
                        handler.removeCallbacks(retryPlayRunnable);
                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                        }
                        if (player != null && channelResolutionText != null) {
                            try {
                                // Caption in width x height form, for example "1920 x 1080".
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                channelResolutionText.setText(resolutionText);
                                try {
                                    if (currentChannel != null) {
                                        String res = StalkerProtocol.resolutionName(player.getVideoFormat().width);
                                        if (currentChannel.name.contains("HEVC")) {
                                            String hevcRes = res + "  HEVC";
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        eventPlayer.addListener(eventListener);
        SimpleExoPlayer videoPlayer = player;
        // First rendered frame cancels pending replays, hides the loading layout and lists the
        // tracks from the selector's current mapping.
        VideoListener videoListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e("OExoTvPlayerAct", "play");
                handler.removeCallbacks(retryPlayRunnable);
                if (videoLayout != null) {
                    videoLayout.setVisibility(View.GONE);
                }
                buildTrackLists(trackSelector.getCurrentMappedTrackInfo());
            }
        };
        videoPlayer.addVideoListener(videoListener);
    }

    /**
     * Fallback to the first group: highlights category row 2, which maps to favoriteGroups entry
     * 0, builds a new adapter over its channels and plays the first one without entering full
     * screen. An empty group shows an empty list and plays nothing.
     */
    public final void loadDefaultCategory() {
        try {
            channels.clear();
            categoryList.requestFocus();
            categoryList.setSelection(2);
            Category category = MediaLists.favoriteGroups.get(0);
            channels.addAll(category.channels);
            channelCount = category.channels.size();
            categoryId = category.categoryId;
            categoryName = category.categoryName;
            channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                    ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels)
                    : new ChannelListAdapter(this, R.layout.text_item7, channels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            Vector<Channel> categoryChannels = category.channels;
            if (categoryChannels != null && !categoryChannels.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an already resolved address. It creates the player if it was released, stops the
     * previous stream, picks the media source from the last path segment and prepares it only
     * while resumeAllowed is set. Example: "101.m3u8" gives HLS, "index.mpd" gives DASH, and "101"
     * or "101.ts" gives a progressive source.
     */
    public final void playStream(String url) {
        try {
            if (videoViewVisible && videoLayout != null) {
                videoLayout.setVisibility(View.VISIBLE);
            }
            if (player == null) {
                initPlayer();
            }
            player.stop();
            // Media reads go through OkHttp with a fixed User-Agent string, the same one
            // resolveRedirect sends.
            OkHttpClient client = new OkHttpClient();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client, "cardimumtea"));
            String fileName = Uri.parse(url).getLastPathSegment();
            // An address without a path segment is treated as empty and so plays as a progressive
            // source.
            if (fileName == null) fileName = "";
            MediaSource videoSource;
            if (!fileName.contains("m3u8") && !fileName.contains("m3u")
                    && !fileName.contains("M3U8") && !fileName.contains("M3U")) {
                if (!fileName.contains("mpd") && !fileName.contains("MPD")) {
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                    Uri uri = Uri.parse(url);
                    // Progressive sources use the default extractors and recheck whether to keep
                    // loading every 1 MiB.
                    videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                            .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(uri));
                } else {
                    videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
                }
            } else {
                DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
                videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory).createMediaSource(Uri.parse(url));
            }
            // While paused nothing is prepared; onRestart or onActivityResult replays the channel
            // later.
            if (resumeAllowed) {
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds channels and MediaLists.channelNames from the favourites store, finds the named
     * channel, highlights the favourites row and the channel, then expands the video, plays it and
     * updates the counter. A missing store, an empty list or an unknown name falls back to
     * loadDefaultCategory.
     */
    public final void selectFavouriteChannel(String value) {
        try {
            favouriteMode = true;
            historyMode = false;
            channels.clear();
            MediaLists.channelNames.clear();
            categoryId = "0";
            categoryName = "Favourite";
            categoryText.setText("Favourite");
            if (favouritesStore != null) {
                for (String ch : favouritesStore.getFavourites()) {
                    try {
                        if (ch.startsWith(AppConfig2.serverUser) && Channel.channelsByName.get(ch.substring(AppConfig2.serverUser.length())) != null) {
                            channels.add(Channel.channelsByName.get(ch.substring(AppConfig2.serverUser.length())));
                            MediaLists.channelNames.add(Channel.channelsByName.get(ch.substring(AppConfig2.serverUser.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)
                            ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels)
                            : new ChannelListAdapter(this, R.layout.text_item7, channels);
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                    int chNameIndex = 0;
                    // Exact-name search that leaves -1 when no favourite matches.
                    while (true) {
                        if (chNameIndex >= channels.size()) {
                            chNameIndex = -1;
                            break;
                        }
                        if (channels.get(chNameIndex).name.equals(value)) {
                            break;
                        }
                        chNameIndex++;
                    }
                    if (chNameIndex != -1) {
                        selectedChannelIndex = chNameIndex;
                        // Row 0 of the category list is the favourites row.
                        categoryList.setSelection(0);
                        Channel selectedChannel = channels.get(chNameIndex);
                        if (selectedChannel != null) {
                            channelList.setSelection(chNameIndex);
                            enterFullscreen();
                            playChannel(selectedChannel);
                            try {
                                channelPosition = chNameIndex + 1;
                                channelCount = channels.size();
                                if (channelCountText != null) {
                                    channelCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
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
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 26 guide fetch for the playing channel: the same flow as fetchShortEpgLegacy, but
     * listings go through the zoned parser with serverZone and deviceZone. It fills the current
     * and next programme texts, drives both bars and stores the current title on the channel.
     */
    public final synchronized void fetchCurrentEpg(String url, Channel curChannel) {
        try {
            nowCalendar = Calendar.getInstance();
            epgCalendar = Calendar.getInstance();
            currentDate = dateFormat.format(epgCalendar.getTime());
            timeFormat.format(epgCalendar.getTime());
            if (volleyRequest == null) {
                volleyRequest = Volley.newRequestQueue(this);
            }
            channelEpgFullText = null;
            channelEpgDescription = null;
            channelEpgTimeText = null;
            channelEpgRange = null;
            nextEpgTimeText = null;
            nextEpgFullRange = null;
            currentEpgText = "";
            Request jsonObjectRequest1 = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray epgResponse = new JSONObject(response).getJSONArray("epg_listings");
                            epgEntries.clear();
                            for (int i = 0; i < epgResponse.length(); i++) {
                                Program data = Program.parseProgramZoned(epgResponse.getJSONObject(i), serverZone, deviceZone,
                                        nowCalendar, epgTimeFormatter, currentDate, epgDateFormatter);
                                if (data != null) {
                                    // Stops after the second raw listing; a listing that fails to
                                    // parse still uses up its index.
                                    if (i > 1) {
                                        break;
                                    }
                                    epgEntries.add(data);
                                    if (i == 0) {
                                        channelEpgFullText = data.startTime + " - " + data.endTime + "     " + data.title;
                                        channelEpgDescription = data.description;
                                        channelEpgTimeText = data.title;
                                        channelEpgRange = data.startTime + " - " + data.endTime;
                                        applyEpgBars(ONExoTvPlayerActivity.this, data);
                                    }
                                    if (i == 1) {
                                        nextEpgTimeText = data.title;
                                        nextEpgFullRange = data.startTime + " - " + data.endTime;
                                    }
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgTabletAdapter.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            if (channelFullProgramText != null && currentProgramTimeText != null && channelEpgTimeText != null && channelEpgRange != null) {
                                channelFullProgramText.setText(channelEpgTimeText);
                                currentProgramTimeText.setText(channelEpgRange);
                                currentEpgText = channelEpgTimeText;
                            } else {
                                currentEpgText = channelEpgTimeText;
                                channelFullProgramText.setText("");
                                currentProgramTimeText.setText("");
                                if (programProgressBar != null) {
                                    programProgressBar.setProgress(0);
                                }
                                if (secondaryProgressBar != null) {
                                    secondaryProgressBar.setProgress(0);
                                }
                            }
                            if (nextProgramText != null && nextProgramTimeText != null && nextEpgTimeText != null && nextEpgFullRange != null) {
                                nextProgramText.setText(nextEpgTimeText);
                                nextProgramTimeText.setText(nextEpgFullRange);
                            } else {
                                nextProgramText.setText("");
                                nextProgramTimeText.setText("");
                            }
                            if (programTitleText != null && channelEpgFullText != null) {
                                programTitleText.setText(channelEpgFullText);
                            } else {
                                programTitleText.setText("");
                            }
                            if (channelDescText != null && channelEpgDescription != null) {
                                channelDescText.setText(channelEpgDescription);
                            } else {
                                channelDescText.setText("");
                            }
                            try {
                                if (curChannel != null && channelAdapter != null) {
                                    curChannel.epgChannelId = currentEpgText;
                                    channelAdapter.notifyDataSetChanged();
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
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
            jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
            jsonObjectRequest1.setShouldCache(false);
            volleyRequest.add(jsonObjectRequest1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel. It cancels pending replays, saves the channel as the recent one, builds
     * the stream address and resolves redirects on a new thread whose result plays only if still
     * current, then starts the debounced guide fetch, adds the channel to history and shows its
     * number, name and logo. A null channel only clears pendingFullscreen.
     */
    public void playChannel(Channel lc) {
        if (lc != null) {
            if (secondaryProgressBar != null) {
                secondaryProgressBar.setProgress(0);
            }
            handler.removeCallbacks(retryPlayRunnable);
            String chName = lc.name;
            try {
                // Channels in categories whose name has an adult marker are not saved, so
                // restoreLastChannel does not reopen them.
                if (recentChannelsStore != null && categoryId != null && categoryName != null && chName != null
                        && !categoryName.toLowerCase().contains("adult") && !categoryName.toLowerCase().contains("xxx")
                        && !categoryName.toLowerCase().contains("porn") && !categoryName.contains("18+")) {
                    recentChannelsStore.saveRecentChannel(categoryId, categoryName, chName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String streamId = lc.streamId;
            // Address is built by LogFormatter.join from AppConfig2.serverHost, the stored user
            // and password and the stream id, with "/" separators.
            String url = LogFormatter.join(new StringBuilder().append(AppConfig2.serverHost).append("/").append(username).append("/"), password, "/", streamId);
            pendingStreamUrl = url;
            // Android does not allow network access on the main thread, so redirect resolution
            // runs on a new thread and RedirectResolver hands the result back to the UI thread.
            new Thread(new RedirectResolver(this, url)).start();
            Log.d("Jorn", "ijkVideoView Actually Starts ");
            // Set right after the thread starts; the replay, guide loops and click handler read it
            // from here on.
            currentChannel = lc;
            try {
                // Visible indicator means a guide debounce is already running, so only its
                // timestamp is pushed back.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingSampleShownAt = SystemClock.uptimeMillis();
                } else {
                    playingSampleTimedOut = false;
                    new Handler().postDelayed(epgFetchRunnable, 100L);
                    playingSampleShownAt = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                addToHistory(lc.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogFormatter.setTitle(new StringBuilder().append(lc.number).append(". "), lc.name, channelFullNameText);
            // Logo falls back to the placeholder drawable when the channel has no icon, while the
            // image loads and on a load error.
            try {
                (lc.streamIcon.isEmpty() ? Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2))
                        : (RequestBuilder) ((RequestBuilder) Glide.with(this).load(lc.streamIcon)
                        .placeholder(R.drawable.placefinal2))
                        .error(R.drawable.placefinal2)).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Jorn", "at the end of play LiveChannels ");
        }
        // Cleared on every call so a full-screen request never carries over to a later channel.
        pendingFullscreen = false;
    }

    /**
     * Computes how far the clock is into the given programme and writes it to the primary bar and,
     * in the 24-hour branch, to the channel's position field. The time arithmetic, including the
     * past-midnight correction, matches epgProgressRunnable.
     */
    public final void updateChannelProgress(Program programData, Channel curChannel) {
        if (programData != null && curChannel != null) {
            try {
                Calendar cal = Calendar.getInstance();
                currentProgramStart = String.valueOf(programData.startTime);
                nowTimeText = epgTimeFormat.format(cal.getTime());
                currentProgramEnd = String.valueOf(programData.endTime);
                Date startTimeDate = epgTimeFormat.parse(currentProgramStart);
                Date nowTimeDate = epgTimeFormat.parse(nowTimeText);
                Date endTimeDate = epgTimeFormat.parse(currentProgramEnd);
                if (!currentProgramStart.contains("PM") && !currentProgramStart.contains("pm")
                        || !nowTimeText.contains("AM") && !nowTimeText.contains("am")) {
                    long difference = nowTimeDate.getTime() - startTimeDate.getTime();
                    int hours = (int) (difference / 3600000L);
                    int minutes = (int) (difference / 60000L) % 60;
                    long second = (int) (difference / 1000L) % 60;
                    String strDifference = hours + ":" + minutes + ":" + second;
                    long currentProgressSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + second;
                    long duration = endTimeDate.getTime() - startTimeDate.getTime();
                    int durationHours = (int) (duration / 3600000L);
                    int durationMinutes = (int) (duration / 60000L) % 60;
                    long durationSecond = (int) (duration / 1000L) % 60;
                    long durationMillis = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(durationHours),
                            TimeUnit.MINUTES.toSeconds(durationMinutes), durationSecond, 1000L);
                    long currentProgressMillis = currentProgressSeconds * 1000L;
                    int progress;
                    if (durationMillis < 0L) {
                        // programme runs past midnight
                        Date dayEnd = epgTimeFormat.parse("24:00");
                        Date dayStart = epgTimeFormat.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - startTimeDate.getTime();
                        long wrappedDuration = endTimeDate.getTime() - dayStart.getTime() + beforeMidnight;
                        progress = timeProgressMapper.progressPercent(currentProgressMillis, wrappedDuration);
                    } else {
                        progress = timeProgressMapper.progressPercent(currentProgressMillis, durationMillis);
                    }
                    programProgressBar.setProgress(progress);
                    // Stored only in this branch; the 12-hour branch leaves the channel's position
                    // unchanged.
                    curChannel.position = progress;
                } else {
                    long difference = startTimeDate.getTime() - nowTimeDate.getTime();
                    int hours = (int) (difference / 3600000L);
                    int minutes = (int) (difference / 60000L) % 60;
                    long second = (int) (difference / 1000L) % 60;
                    String strDifference = hours + ":" + minutes + ":" + second;
                    long currentProgressSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours),
                            TimeUnit.MINUTES.toSeconds(minutes), second, 86400L);
                    long duration = endTimeDate.getTime() - startTimeDate.getTime();
                    int durationHours = (int) (duration / 3600000L);
                    int durationMinutes = (int) (duration / 60000L) % 60;
                    long durationSecond = (int) (duration / 1000L) % 60;
                    long durationMillis = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(durationHours),
                            TimeUnit.MINUTES.toSeconds(durationMinutes), durationSecond, 86400L, 1000L);
                    long currentProgressMillis = currentProgressSeconds * 1000L;
                    int progress = timeProgressMapper.progressPercent(currentProgressMillis, durationMillis);
                    programProgressBar.setProgress(progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same progress calculation as updateChannelProgress, for the playing channel; the result goes
     * to both bars and is not stored on any channel.
     */
    public final void updateEpgBars(Program programData) {
        if (programData != null) {
            try {
                Calendar cal = Calendar.getInstance();
                currentProgramStart = String.valueOf(programData.startTime);
                nowTimeText = epgTimeFormat.format(cal.getTime());
                currentProgramEnd = String.valueOf(programData.endTime);
                Date startTimeDate = epgTimeFormat.parse(currentProgramStart);
                Date nowTimeDate = epgTimeFormat.parse(nowTimeText);
                Date endTimeDate = epgTimeFormat.parse(currentProgramEnd);
                int progress;
                if (!currentProgramStart.contains("PM") && !currentProgramStart.contains("pm")
                        || !nowTimeText.contains("AM") && !nowTimeText.contains("am")) {
                    long difference = nowTimeDate.getTime() - startTimeDate.getTime();
                    int hours = (int) (difference / 3600000L);
                    int minutes = (int) (difference / 60000L) % 60;
                    long second = (int) (difference / 1000L) % 60;
                    String strDifference = hours + ":" + minutes + ":" + second;
                    long currentProgressSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + second;
                    long duration = endTimeDate.getTime() - startTimeDate.getTime();
                    int durationHours = (int) (duration / 3600000L);
                    int durationMinutes = (int) (duration / 60000L) % 60;
                    long durationSecond = (int) (duration / 1000L) % 60;
                    long durationMillis = LogFormatter.totalMillis(TimeUnit.HOURS.toSeconds(durationHours),
                            TimeUnit.MINUTES.toSeconds(durationMinutes), durationSecond, 1000L);
                    long currentProgressMillis = currentProgressSeconds * 1000L;
                    if (durationMillis < 0L) {
                        // programme runs past midnight
                        Date dayEnd = epgTimeFormat.parse("24:00");
                        Date dayStart = epgTimeFormat.parse("00:00");
                        long beforeMidnight = dayEnd.getTime() - startTimeDate.getTime();
                        long wrappedDuration = endTimeDate.getTime() - dayStart.getTime() + beforeMidnight;
                        progress = timeProgressMapper.progressPercent(currentProgressMillis, wrappedDuration);
                        programProgressBar.setProgress(progress);
                    } else {
                        progress = timeProgressMapper.progressPercent(currentProgressMillis, durationMillis);
                        programProgressBar.setProgress(progress);
                    }
                } else {
                    long difference = startTimeDate.getTime() - nowTimeDate.getTime();
                    int hours = (int) (difference / 3600000L);
                    int minutes = (int) (difference / 60000L) % 60;
                    long second = (int) (difference / 1000L) % 60;
                    String strDifference = hours + ":" + minutes + ":" + second;
                    long currentProgressSeconds = LogFormatter.daySeconds(TimeUnit.HOURS.toSeconds(hours),
                            TimeUnit.MINUTES.toSeconds(minutes), second, 86400L);
                    long duration = endTimeDate.getTime() - startTimeDate.getTime();
                    int durationHours = (int) (duration / 3600000L);
                    int durationMinutes = (int) (duration / 60000L) % 60;
                    long durationSecond = (int) (duration / 1000L) % 60;
                    long durationMillis = LogFormatter.dayMillis(TimeUnit.HOURS.toSeconds(durationHours),
                            TimeUnit.MINUTES.toSeconds(durationMinutes), durationSecond, 86400L, 1000L);
                    long currentProgressMillis = currentProgressSeconds * 1000L;
                    progress = timeProgressMapper.progressPercent(currentProgressMillis, durationMillis);
                    programProgressBar.setProgress(progress);
                }
                secondaryProgressBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarder used by the guide response listeners to update both bars.
     */
    public static void applyEpgBars(ONExoTvPlayerActivity activity, Program programData) {
        activity.updateEpgBars(programData);
    }

    /**
     * Forwarder used by the list-row response listeners to update the primary bar and the
     * channel's position.
     */
    public static void applyChannelEpg(ONExoTvPlayerActivity activity, Program programData, Channel curChannel) {
        activity.updateChannelProgress(programData, curChannel);
    }

    /**
     * Forwarder used by the search dialog to filter channels.
     */
    public static void applyFilter(ONExoTvPlayerActivity activity, String value) {
        activity.filterChannels(value);
    }

    /**
     * D-pad up in full screen: moves to the next index and plays it, or replays the current
     * channel at the last index. In full screen it then shows the info overlay or extends its
     * timeout.
     */
    public void playNextChannel() {
        try {
            Channel lc;
            if (selectedChannelIndex + 1 < channels.size()) {
                selectedChannelIndex++;
                lc = channels.get(selectedChannelIndex);
            } else {
                lc = currentChannel;
            }
            playChannel(lc);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * D-pad down in full screen: moves to the previous index and plays it; at index 0 it replays
     * the current channel. In full screen it then shows or extends the info overlay.
     */
    public void playPreviousChannel() {
        try {
            Channel lc;
            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex--;
                lc = channels.get(selectedChannelIndex);
            } else {
                lc = currentChannel;
            }
            playChannel(lc);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000L);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info overlay and starts its 5 s auto-hide, or only pushes the timeout back when it
     * is already visible.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                infoShownAt = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(hideInfoRunnable, 1000L);
                infoShownAt = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search prompt with a TV or phone layout chosen by the device check; the entered text filters
     * channels across all groups.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEt = (EditText) dialogView.findViewById(R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cnclButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                //remove background
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input keeps the dialog open with a toast; otherwise the dialog closes
                    // and the text is applied as a filter.
                    if (searchEt != null && LogFormatter.isBlank(searchEt)) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        applyFilter(ONExoTvPlayerActivity.this, searchEt.getText().toString());
                    }
                }
            });
            cnclButton.setOnClickListener(new View.OnClickListener() {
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
     * PIN prompt for adult-marked groups. The callers have already cleared channels, so cancelling
     * leaves the list empty, a wrong PIN shows a toast and keeps the dialog open, and a PIN equal
     * to AppConfig2.pinCode adds the group's channels and highlights the first row.
     */
    public void showLockDialog(Category cat) {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockEt = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cnclButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                //remove background
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty and blank inputs are rejected before the comparison with the
                    // configured PIN.
                    if (!LogFormatter.equalsText(lockEt, "") && !LogFormatter.isBlank(lockEt)) {
                        if (LogFormatter.equalsText(lockEt, AppConfig2.pinCode)) {
                            channels.addAll(cat.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cnclButton.setOnClickListener(new View.OnClickListener() {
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
     * Adds the prefixed name to live history unless the category name has an adult marker or the
     * id is already stored, so each channel appears at most once.
     */
    public final void addToHistory(String channelName) {
        try {
            if (historyStore != null && !categoryName.toLowerCase().contains("adult") && !categoryName.toLowerCase().contains("xxx")
                    && !categoryName.toLowerCase().contains("porn") && !categoryName.contains("18+")
                    && !historyStore.getLiveChHistory().contains(AppConfig2.serverUser + channelName)) {
                historyStore.addLiveChHistory(AppConfig2.serverUser + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Context from LocaleHelper.wrap becomes this activity's base context, so resources are
        // looked up through it.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Follows at most one redirect by hand. It requests the address with automatic redirects off
     * and, for 301, 302 or 303, returns the Location header; any other status, or any exception,
     * returns the input unchanged. It blocks, so it runs on RedirectResolver's thread.
     */
    public String resolveRedirect(String url) {
        try {
            URL ivURL = new URL(url);
            HttpURLConnection ivConn = (HttpURLConnection) ivURL.openConnection();
            ivConn.setRequestProperty("User-Agent", "cardimumtea");
            // Redirects are not followed automatically so the Location header can be read and
            // passed on to playStream.
            ivConn.setInstanceFollowRedirects(false);
            ivConn.connect();
            ivConn.setReadTimeout(5000);
            int responseStatusCode = ivConn.getResponseCode();
            Log.v("OExoTvPlayerAct", " - Status: " + responseStatusCode);
            String actualUrl;
            if (responseStatusCode != HttpURLConnection.HTTP_OK) {
                switch (responseStatusCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        actualUrl = ivConn.getHeaderField("Location");
                        // Path-only Location values are made absolute: "/live/7.ts" becomes the
                        // original scheme, "://", the original host and port, then "/live/7.ts".
                        if (actualUrl.startsWith("/")) {
                            actualUrl = ivURL.getProtocol() + "://" + ivURL.getAuthority() + actualUrl;
                        }
                        break;
                    default:
                        Log.d("OExoTvPlayerAct", "- default call...");
                        actualUrl = url;
                        break;
                }
            } else {
                actualUrl = url;
            }
            ivConn.disconnect();
            url = actualUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogFormatter.log("onActivityResult req=", requestCode, ", res=", resultCode, "OExoTvPlayerAct");
        if (requestCode == 12219) {
            resultPending = false;
            resumeAllowed = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the clock and progress loops stop reposting and late resolver results are
        // dropped.
        destroyed = true;
        handler.removeCallbacks(retryPlayRunnable);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPreviousChannel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Closes the resume gate before releasing, so a redirect resolving during the pause does
        // not recreate the player.
        super.onPause();
        try {
            resumeAllowed = false;
            handler.removeCallbacks(retryPlayRunnable);
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            if (!resultPending && currentChannel != null) {
                if (categoryName != null) {
                    if (categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                        loadDefaultCategory();
                        return;
                    }
                    resumeAllowed = true;
                } else {
                    resumeAllowed = true;
                }
                playChannel(currentChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the gate that onPause closed, so later playStream calls prepare their sources
        // again.
        resumeAllowed = true;
    }

    /**
     * Stretches the surface and its container to fill the parent, gives focus to the surface and
     * makes both lists unfocusable, so up and down keys are not taken by the lists. It then shows
     * the info overlay with its 5 s auto-hide and reapplies immersive mode.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoSurface.setLayoutParams(params);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params1.alignWithParent = true;
        params1.leftMargin = 0;
        params1.topMargin = 0;
        params1.rightMargin = 0;
        videoLayout.setLayoutParams(params1);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoShownAt = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000L);
            infoShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyImmersiveMode();
    }

    /**
     * Returns to the embedded layout: restores the list highlight to the playing index unless
     * skipChannelSelection is set, sizes the surface and its container to 515 x 290 dp on TV
     * devices or 622 x 350 dp otherwise, hides the info overlay and gives focus back to the
     * channel list. Example: at density 2.0 the TV size is 1030 x 580 px.
     */
    public void exitFullscreen() {
        if (!skipChannelSelection) {
            try {
                // Skipped when the list has fewer entries than the stored index.
                if (selectedChannelIndex < channels.size()) {
                    channelList.setSelection(selectedChannelIndex);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        skipChannelSelection = false;
        UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        float height;
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            float density = metrics.density;
            params.width = (int) (density * 515.0F);
            height = density * 290.0F;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            float density = metrics.density;
            params.width = (int) (density * 622.0F);
            height = density * 350.0F;
        }
        params.height = (int) height;
        channelInfoLayout.setVisibility(View.GONE);
        videoSurface.setLayoutParams(params);
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);
        RelativeLayout.LayoutParams params1;
        float height1;
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            params1 = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            float density = displayMetrics.density;
            params1.width = (int) (515.0F * density);
            height1 = density * 290.0F;
        } else {
            params1 = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            float density = displayMetrics.density;
            params1.width = (int) (622.0F * density);
            height1 = density * 350.0F;
        }
        params1.height = (int) height1;
        videoLayout.setLayoutParams(params1);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        applyImmersiveMode();
    }

    /**
     * Reapplied after each layout switch through HomeActivity.hideSystemUi.
     */
    public void applyImmersiveMode() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    /**
     * Empty hook called whenever the info overlay is hidden.
     */
    public final void onInfoHidden() {
    }

    // redirect is resolved in a separate thread
    // before playing stream again in the UI thread
    public class RedirectResolver implements Runnable {
        /**
         * Activity whose UI thread receives the result; being an inner class, the resolver also
         * reaches the enclosing instance directly.
         */
        public ONExoTvPlayerActivity activity;
        /**
         * Unresolved address, also compared with pendingStreamUrl to tell whether this request is
         * still the latest.
         */
        public String url;

        public RedirectResolver(ONExoTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // Blocking network call on this worker thread.
            final String playUrl = ONExoTvPlayerActivity.this.resolveRedirect(url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the result if the activity was destroyed or another address was
                    // requested since. Example: start A, then B; if A resolves last,
                    // pendingStreamUrl holds B's address, so A is ignored.
                    if (!destroyed && url.equals(ONExoTvPlayerActivity.this.pendingStreamUrl)) {
                        ONExoTvPlayerActivity.this.playStream(playUrl);
                    }
                }
            });
        }
    }
}
